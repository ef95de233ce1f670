/*
 * A static pass-through that queries getSnowBind for one device id with a fresh ApiRequester,
 * handing the EagleHasBindSnow result to the caller's callback.
 */
package com.alroza.xinfeng.ui.snow;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.EagleHasBindSnow;
import com.briroza.core.net.ApiRequester;

/**
 * 空气检测仪绑定状态接口
 */
public class BindStatusApi {

    public static void queryEagleHasBindSnow(long deviceId, ApiCallback<ApiResponse<EagleHasBindSnow>> callback) {
        new ApiRequester().getSnowBind(deviceId, callback);
    }
}
