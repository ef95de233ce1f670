/*
 * Static form of the user-info request that builds a fresh ApiRequester on each call, so callers
 * need no instance to hold.
 */
package com.alroza.xinfeng.ui.account;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.UserInfo;
import com.briroza.core.net.ApiRequester;

/**
 * 用户信息接口
 */
public class UserService {

    public static void getUserInfo(long uid, ApiCallback<ApiResponse<UserInfo>> callback) {
        new ApiRequester().getUserInfo(uid, callback);
    }
}
