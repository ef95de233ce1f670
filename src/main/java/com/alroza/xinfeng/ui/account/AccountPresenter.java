/*
 * Forwards account calls, under other names, to one ApiRequester kept for the presenter's life:
 * bindWeChat to bindWeixin, unbindWeChat to deleteAccBind, mergeByPhone to modifyPhone. Every
 * argument passes through unchanged, and results come back only through the given callback.
 */
package com.alroza.xinfeng.ui.account;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.UserInfo;
import com.briroza.core.net.ApiRequester;

/**
 * 账号设置、账号合并的接口
 */
public class AccountPresenter {

    private final ApiRequester requester = new ApiRequester();

    public void getUserInfo(long uid, ApiCallback<ApiResponse<UserInfo>> callback) {
        requester.getUserInfo(uid, callback);
    }

    public void bindWeChat(long uid, String openId, String accessToken, int type, ApiCallback<ApiResponse> callback) {
        requester.bindWeixin(uid, openId, accessToken, type, callback);
    }

    public void unbindWeChat(long uid, ApiCallback<ApiResponse> callback) {
        requester.deleteAccBind(uid, callback);
    }

    public void mergeByPhone(long uid, String phone, String verifyCode, int type, ApiCallback<ApiResponse> callback) {
        requester.modifyPhone(uid, phone, verifyCode, type, callback);
    }
}
