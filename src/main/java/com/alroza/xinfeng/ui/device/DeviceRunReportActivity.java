/*
 * Shows one device's run-mode report. start packs the device id, mode and cadr into the intent,
 * and onCreate reads them back. loadReport then fetches the report once and hands it, with the
 * mode, to the RunReport view that fills the whole screen. A loading indicator covers that single
 * request and is cancelled whichever way it ends. A failure only shows a toast and leaves the view
 * without a report.
 */
package com.alroza.xinfeng.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.RunModeReport;
import com.alroza.xinfeng.ui.layout.RunReport;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.net.ApiRequester;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 运行模式报告：当前模式节省的滤芯寿命和电能（静音模式为降低的噪声）以及风量曲线
 */
public class DeviceRunReportActivity extends ToolbarStatusBarActivity {

    private RunReport runReport;
    private long deviceId;
    private int mode;
    private int cadr;

    /**
     * maxWind is what the control screen has at hand; the report needs only the device, mode and cadr
     */
    public static void start(Activity activity, long deviceId, int mode, int cadr, int maxWind) {
        // A null activity makes start return without doing anything, instead of throwing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DeviceRunReportActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        intent.putExtra("bundle_key_mode", mode);
        intent.putExtra("bundle_key_cadr", cadr);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runReport = new RunReport(this);
        setContentView(runReport);

        // The keys must match those start writes. Missing extras fall back to device 0, mode 1 and
        // cadr 0, and these defaults are sent to the server as they are.
        deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        mode = getIntent().getIntExtra("bundle_key_mode", 1);
        cadr = getIntent().getIntExtra("bundle_key_cadr", 0);
        loadReport();
    }

    /**
     * type 1 asks for the current run with its points; the control screen asks for 2, the effect only
     */
    private void loadReport() {
        showDefaultLoading();
        new ApiRequester().getModeReport(deviceId, mode, cadr, 1, new ApiCallback<ApiResponse<RunModeReport>>() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                cancelLoadingMessage();
                ToastUtils.show("获取运行报告失败");
            }

            @Override
            public void onSuccess(Call<ApiResponse<RunModeReport>> call, Response<ApiResponse<RunModeReport>> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                // The mode passed here comes from the intent, not from the response, so the view
                // shows the report for the mode the caller asked about.
                runReport.showReport(mode, response.body().data);
            }
        });
    }
}
