/*
 * Passes a run-mode report request for one device straight to a new ApiRequester; the result
 * reaches the caller only through the callback.
 */
package com.alroza.xinfeng.ui.detail;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.RunModeReport;
import com.briroza.core.net.ApiRequester;

/**
 * 设备详情相关接口
 */
public class DetailApi {

    /**
     * eagleId, mode, cadr and current go to getModeReport as given, and the callback receives the
     * RunModeReport response.
     */
    public static void requestRunModeReport(long eagleId, int mode, int cadr, int current,
                                            ApiCallback<ApiResponse<RunModeReport>> callback) {
        new ApiRequester().getModeReport(eagleId, mode, cadr, current, callback);
    }
}
