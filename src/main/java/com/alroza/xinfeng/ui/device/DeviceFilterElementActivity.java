/*
 * Shows the remaining life of a device's three filter slots, called G4, carbon and HEPA here.
 * onCreate reads the device id from the intent, binds the three item views, then loads a status
 * report. With id 0 the report is built locally as sample data; otherwise it is fetched from
 * DeviceApi, and on failure a toast is shown and the activity finishes. showReport passes each
 * slot's id, used percentage and time to bindFilterItem. That method turns the used percentage
 * into the remaining percentage and picks the status text, colour and progress drawable.
 */
package com.alroza.xinfeng.ui.device;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api2.DeviceApi;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.EagleStatusReport;
import com.alroza.xinfeng.util.DateUtils;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.disposables.Disposable;

public class DeviceFilterElementActivity extends ToolbarStatusBarActivity implements View.OnClickListener {
    private View g4View;
    private View carbonView;
    private View hepaView;

    /**
     * Stays 0 when the intent has no id extra, which switches loadReport to the sample report.
     */
    private long deviceId;

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    /**
     * Slot codes passed to bindFilterItem to choose each slot's name and id strings.
     */
    private int typeG4 = 1;
    private int typeCarbon = 2;
    private int typeHepa = 3;

    private void loadReport() {
        // Sample data when no device id was passed
        if (deviceId == 0) {
            EagleStatusReport report = new EagleStatusReport();
            report.setG4Id("g4Id");
            // Times are in seconds: now minus seven days (604800 s), cast to int for the report
            // field.
            report.setG4Time((int) (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60));
            report.setG4Percent(34);

            report.setCarbonId("carbonId");
            report.setCarbonTime((int) (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60));
            report.setCarbonPercent(10);

            report.setHepaId("hepaId");
            report.setHepaTime((int) (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60));
            report.setHepaPercent(11);
            showReport(report);
            return;
        }
        showDefaultLoading();
        // The loading indicator is cancelled in both callbacks before the result or the error is
        // handled.
        Disposable disposable = new DeviceApi().getEagleStatusReport(deviceId, 1)
                .subscribe(reports -> {
                    cancelLoadingMessage();
                    showReport(reports);
                }, throwable -> {
                    cancelLoadingMessage();
                    ToastUtils.show("获取滤芯信息失败");
                    finish();
                });
        // Kept in the inherited disposables collection with the screen's other subscriptions.
        disposables.add(disposable);
    }

    private void bindViews() {
        g4View = findViewById(R.id.view_device_filter_1);
        carbonView = findViewById(R.id.view_device_filter_2);
        hepaView = findViewById(R.id.view_device_filter_3);
    }

    /**
     * rate is the used percentage and validTime is in seconds, so it is multiplied by 1000 for the
     * millisecond-based date formatter.
     */
    private void bindFilterItem(final int index, final String id, View view, int rate, long validTime) {
        String name = null;
        String wechatId = null;
        DateUtils.formatDate(validTime * 1000, "yyyy-MM-dd");

        // A code other than 1, 2 or 3 leaves name and wechatId null, and both text views get null.
        if (index == typeG4) {
            name = getString(R.string.filter_g4);
            wechatId = getString(R.string.filter_g4_id);
        } else if (index == typeCarbon) {
            name = getString(R.string.filter_carbon);
            wechatId = getString(R.string.filter_carbon_id);
        } else if (index == typeHepa) {
            name = getString(R.string.filter_hepa);
            wechatId = getString(R.string.filter_hepa_id);
        }

        TextView nameText = ((TextView) view.findViewById(R.id.tv_filter_name));
        nameText.setText(name);
        ((TextView) view.findViewById(R.id.tv_filter_wechat_id)).setText(wechatId);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_filter);
        TextView lifeText = (TextView) view.findViewById(R.id.progress_text_filter);
        TextView statusText = (TextView) view.findViewById(R.id.tv_filter_status);

        // A missing id, including the literal text "null", shows the notification_content_fan_init
        // string in red and clears the life text. It returns before the progress bar is touched.
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            statusText.setText(R.string.notification_content_fan_init);
            statusText.setTextColor(getResources().getColor(R.color.colorSecondaryRed));
            lifeText.setText("");
            return;
        }

        // Example: rate 34 gives 66 remaining, the normal drawable and an empty status; rate 90
        // gives 10, orange with the warning drawable; rate 98 gives 2, red with the no-effect
        // drawable.
        int remainingRate = 100 - rate;
        int progressDrawable = R.drawable.progress_bar_drawable_normal;
        if (remainingRate < 3) {
            statusText.setText("需要更换");
            statusText.setTextColor(getResources().getColor(R.color.colorSecondaryRed));
            progressDrawable = R.drawable.progress_bar_drawable_no_effect;
        } else if (remainingRate <= 20) {
            statusText.setText("请及时更换");
            statusText.setTextColor(getResources().getColor(R.color.orange));
            progressDrawable = R.drawable.progress_bar_drawable_warning;
        } else {
            statusText.setText("");
        }
        progressBar.setProgress(remainingRate);
        Drawable drawable = this.getResources().getDrawable(progressDrawable);
        // Bounds are set to the drawable's minimum size before it is handed to the progress bar.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        progressBar.setProgressDrawable(drawable);

        lifeText.setText(remainingRate + "%");
    }

    private void showReport(EagleStatusReport report) {
        bindFilterItem(typeG4, report.getG4Id(), g4View, report.getG4Percent(), report.getG4Time());
        bindFilterItem(typeCarbon, report.getCarbonId(), carbonView, report.getCarbonPercent(), report.getCarbonTime());
        bindFilterItem(typeHepa, report.getHepaId(), hepaView, report.getHepaPercent(), report.getHepaTime());
    }



    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_filter);

        if (getIntent() != null) {
            deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        }

        // Views must be bound before loadReport, because the sample path calls showReport at once
        // and uses g4View and the other two views.
        bindViews();
        loadReport();
    }
}
