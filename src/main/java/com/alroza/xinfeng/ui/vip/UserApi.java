/*
 * A single static pass-through: getInviteInfo builds a new ApiRequester per call and hands it uid,
 * vipType and the caller's callback unchanged.
 */
package com.alroza.xinfeng.ui.vip;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.InviteInfo;
import com.briroza.core.net.ApiRequester;

/**
 * 会员引荐相关接口
 */
public class UserApi {

    public static void getInviteInfo(long uid, int vipType, ApiCallback<ApiResponse<InviteInfo>> callback) {
        new ApiRequester().getInviteInfo(uid, vipType, callback);
    }
}
