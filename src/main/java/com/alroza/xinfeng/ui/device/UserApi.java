/*
 * Sends a Device to the server through ApiRequester.modifyEagle, passing updateLatLon and the
 * callback through unchanged.
 */
package com.alroza.xinfeng.ui.device;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.Device;
import com.briroza.core.net.ApiRequester;

/**
 * 设备位置相关接口
 */
public class UserApi {

    public static void updateDeviceLocation(Device device, boolean updateLatLon, ApiCallback<ApiResponse> callback) {
        new ApiRequester().modifyEagle(device, updateLatLon, callback);
    }
}
