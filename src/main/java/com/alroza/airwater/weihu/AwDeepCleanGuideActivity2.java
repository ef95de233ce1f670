/*
 * Runs a deep-clean guide for an air-water device as pages swapped into one FrameLayout: a
 * water-type choice, two instruction steps, a power-off step, a one-hour countdown and a
 * completion page. onCreate reads a per-device start time from PreferenceStore and then resumes
 * the countdown, jumps to completion, or starts at the water-type page when none is stored.
 * handler5, countdownRunnable, countdownSeconds and countdownText together drive the countdown,
 * and setting countdownText to null stops it. Completion sends the water type to the server,
 * broadcasts a Message2 and finishes. Stopping the countdown clears the start time and also
 * finishes.
 */
package com.alroza.airwater.weihu;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api2.DeviceApi;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.Message2;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.msg.MqttAwControl;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.PreferenceStore;
import com.flyco.roundview.RoundTextView;
import com.briroza.core.base.ToolbarStatusBarActivity;

import org.greenrobot.eventbus.EventBus;

public class AwDeepCleanGuideActivity2 extends ToolbarStatusBarActivity {

    private FrameLayout containerLayout;

    private long deviceId;

    /**
     * Built with the activity on the main thread, so its ticks run where they can update views.
     */
    private Handler handler5 = new Handler();

    private TextView countdownText;
    private int countdownSeconds;
    /**
     * Each tick formats countdownSeconds as mm:ss, decrements it and reposts itself after 1000 ms;
     * at 0 it clears the label and shows completion. Example: 61 gives second 1 as "01" and minute
     * 1 as "01", so the label reads "01:01".
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // A null label ends the chain, because nothing is reposted.
            if (countdownText == null) return;
            if (countdownSeconds > 0) {
                String sec = "";
                int second = countdownSeconds % 60;
                if (second > 9) {
                    sec += second;
                } else {
                    sec += "0" + second;
                }
                String min = "";
                int minute = (countdownSeconds / 60) % 60;
                if (minute > 9) {
                    min += minute;
                } else {
                    min += "0" + minute;
                }
                countdownText.setText(min + ":" + sec + " 后自动关闭深度清洁模式");
                countdownSeconds--;
                handler5.postDelayed(countdownRunnable, 1000);
            } else {
                // Nulled before the page switch so that any tick still queued stops at the null
                // check.
                countdownText = null;
                showCompletePage();
            }
        }
    };

    private void showWaterTypePage() {
        View waterTypeView = View.inflate(this, R.layout.view_aw_deep_clean_guide_water_type, null);
        waterTypeView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> showStepTwoPage());
        RoundTextView tapText = waterTypeView.findViewById(R.id.tv_tap);
        RoundTextView purifyText = waterTypeView.findViewById(R.id.tv_purify);
        // Reads the shared choice (default 2) so the highlight matches the last pick. Each tap
        // saves 1 or 2 at once under the same key that saveCleanRecord reads.
        updateWaterTypeButtons(tapText, purifyText, PreferenceStore.getInstance().getInt("deep_clean_water_type", 2));
        tapText.setOnClickListener(v -> {
            PreferenceStore.getInstance().putInt("deep_clean_water_type", 1);
            updateWaterTypeButtons(tapText, purifyText, 1);
        });
        purifyText.setOnClickListener(v -> {
            PreferenceStore.getInstance().putInt("deep_clean_water_type", 2);
            updateWaterTypeButtons(tapText, purifyText, 2);
        });
        containerLayout.removeAllViews();
        containerLayout.addView(waterTypeView);
    }

    private void showStepTwoPage() {
        View stepTwoView = View.inflate(this, R.layout.view_aw_deep_clean_guide_step2, null);
        stepTwoView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> showStepThreePage());
        containerLayout.removeAllViews();
        containerLayout.addView(stepTwoView);
    }

    private void showStepThreePage() {
        View stepThreeView = View.inflate(this, R.layout.view_aw_deep_clean_guide_step3, null);
        stepThreeView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> showPowerOffPage());
        containerLayout.removeAllViews();
        containerLayout.addView(stepThreeView);
    }

    private void showPowerOffPage() {
        View powerOffView = View.inflate(this, R.layout.view_aw_deep_clean_guide_power_off, null);
        powerOffView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> {
            // Without a current control message the tap is ignored. Otherwise power is set to 0
            // and the message is sent with a DeepCleanStartListener2 that is given this activity.
            MqttAwControl control = MqttAwManager.getInstance().getControl();
            if (control == null) return;
            control.setPower(0);
            MqttAwManager.getInstance().sendMessage(control, new DeepCleanStartListener2(this));
        });
        containerLayout.removeAllViews();
        containerLayout.addView(powerOffView);
    }

    /**
     * Not private, unlike the other page methods. Clearing pending ticks first keeps two runnables
     * from decrementing the same counter. Milliseconds are cut to whole seconds, so 1,500 becomes
     * 1.
     */
    final void showCountdownPage(int leftTimeMillis) {
        handler5.removeCallbacks(countdownRunnable);
        countdownSeconds = leftTimeMillis / 1000;
        // Posted rather than run inline, so on the main thread the first tick sees the
        // countdownText assigned below.
        handler5.post(countdownRunnable);
        View countdownView = View.inflate(this, R.layout.view_aw_deep_clean_guide_countdown, null);
        countdownText = (TextView) countdownView.findViewById(R.id.tv_btn_next);
        countdownText.setOnClickListener(v -> showCompletePage());
        // Stop ends the ticking, resets the stored start time to -1 and closes the activity.
        countdownView.findViewById(R.id.tv_stop).setOnClickListener(v -> {
            countdownText = null;
            PreferenceStore.getInstance().putLong(getStartTimeKey(), -1);
            finish();
        });
        containerLayout.removeAllViews();
        containerLayout.addView(countdownView);
    }

    private void showCompletePage() {
        View completeView = View.inflate(this, R.layout.view_aw_deep_clean_guide_complete, null);
        completeView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> saveCleanRecord());
        containerLayout.removeAllViews();
        containerLayout.addView(completeView);
    }

    /**
     * 1 highlights tap water in white and greys out purified water; every other value does the
     * reverse.
     */
    private void updateWaterTypeButtons(RoundTextView tapText, RoundTextView purifyText, int waterType) {
        if (waterType == 1) {
            tapText.getDelegate().setStrokeColor(Color.WHITE);
            tapText.setTextColor(Color.WHITE);
            purifyText.getDelegate().setStrokeColor(Color.parseColor("#545A6C"));
            purifyText.setTextColor(Color.parseColor("#545A6C"));
        } else {
            tapText.getDelegate().setStrokeColor(Color.parseColor("#545A6C"));
            tapText.setTextColor(Color.parseColor("#545A6C"));
            purifyText.getDelegate().setStrokeColor(Color.WHITE);
            purifyText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Success broadcasts the current time and the water type, clears the start time and finishes.
     * Failure hides the loading dialog and shows a toast, leaving the completion page up for
     * another try.
     */
    private void saveCleanRecord() {
        showDefaultLoading();
        final int waterType = PreferenceStore.getInstance().getInt("deep_clean_water_type", 2);
        DeviceApi deviceApi = new DeviceApi();
        disposables.add(deviceApi.setWaterType(deviceId, waterType)
                .subscribe(o -> {
                    EventBus.getDefault().post(new Message2(DateUtils.formatDate(System.currentTimeMillis(), DateUtils.DATE_PATTERN), waterType));
                    PreferenceStore.getInstance().putLong(getStartTimeKey(), -1);
                    cancelLoadingMessage();
                    finish();
                }, throwable -> {
                    cancelLoadingMessage();
                    ToastUtils.show("记录清洁时间失败");
                }));
    }

    /**
     * The device id plus a fixed suffix gives each device its own stored start time.
     */
    final String getStartTimeKey() {
        return deviceId + "deep_clean_start_time";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("bundle_key_last_clean_time");
        deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        getIntent().getStringExtra("bundle_key_device_key");
        setContentView(R.layout.activity_content_container);
        containerLayout = findViewById(R.id.fl_content_container);
        long startTime = PreferenceStore.getInstance().getLong(getStartTimeKey(), -1);
        if (startTime != -1) {
            long now = System.currentTimeMillis();
            // This is the time elapsed since the start. Example: 50 minutes is 3,000,000 ms, under
            // the hour, so 600,000 ms remain and the countdown begins at "10:00". A start in the
            // future, or an hour or more elapsed, goes straight to completion.
            long leftTime = now - startTime;
            if (startTime > now || leftTime >= 60 * 60 * 1000) {
                showCompletePage();
            } else {
                showCountdownPage((int) (60 * 60 * 1000 - leftTime));
            }
        } else {
            showWaterTypePage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops queued ticks from touching views after the activity is destroyed.
        handler5.removeCallbacks(countdownRunnable);
    }
}
