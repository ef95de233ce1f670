/*
 * Static wrappers over ApiRequester for phone binding, verify codes and profile updates. Each call
 * builds a new requester and passes the caller's callback straight through, so results and errors
 * arrive exactly as ApiRequester reports them.
 */
package com.alroza.xinfeng.ui.user;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.ResponseVerifyCode;
import com.briroza.core.net.ApiRequester;

/**
 * 用户资料、手机号绑定接口
 */
public class UserApi {

    public static void bindPhone(long uid, String phone, String verifyCode, int type, ApiCallback<ApiResponse> callback) {
        new ApiRequester().modifyPhone(uid, phone, verifyCode, type, callback);
    }

    public static void sendVerifyCode(String phone, int type, ApiCallback<ApiResponse<ResponseVerifyCode>> callback) {
        new ApiRequester().getVerifyCode(phone, type, callback);
    }

    public static void updateUserInfo(String nickName, int standard, ApiCallback<ApiResponse> callback) {
        new ApiRequester().modifyUserInfo(nickName, standard, callback);
    }
}
