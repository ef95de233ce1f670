/*
 * Guides the user through deep-cleaning an air-water device as a series of pages swapped into one
 * FrameLayout: a start page, a water-type choice, two instruction steps, a power-off step, a
 * one-hour countdown and a completion page. Each page method inflates its layout, wires its next
 * button to the following page and replaces the container's children. A per-device start time in
 * PreferenceStore lets onCreate resume the countdown or jump straight to completion when the
 * activity is reopened. handler4, countdownRunnable, countdownSeconds and countdownText together
 * drive the countdown, and setting countdownText to null stops it. On completion the chosen water
 * type is sent to the server and the result is broadcast over EventBus.
 */
package com.alroza.airwater.weihu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.alroza.xinfeng.ui.H5Activity;
import com.flyco.roundview.RoundTextView;
import com.briroza.core.base.ToolbarStatusBarActivity;

import java.text.ParseException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AwDeepCleanGuideActivity extends ToolbarStatusBarActivity {

    private String lastCleanTime;
    private FrameLayout containerLayout;

    private long deviceId;

    /**
     * Created while the activity is constructed on the main thread, so its ticks run on the UI
     * thread, where they can update views.
     */
    private Handler handler4 = new Handler();

    private TextView countdownText;
    /**
     * Seconds still to show; each tick decrements it by one.
     */
    private int countdownSeconds;
    /**
     * Each tick shows the remaining time as mm:ss, decrements the count and reposts itself after
     * 1000 ms. When the count reaches 0 it clears countdownText and shows the completion page.
     * Example: 125 gives second 5, shown as "05", and minute 2, shown as "02", so the label reads
     * "02:05". A count of 1 reads "00:01", and the next tick sees 0 and finishes.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // A null label means the countdown was stopped or has finished; returning without a
            // repost ends the chain.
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
                // Minutes are taken modulo 60, so hours are not shown.
                int minute = (countdownSeconds / 60) % 60;
                if (minute > 9) {
                    min += minute;
                } else {
                    min += "0" + minute;
                }
                countdownText.setText(min + ":" + sec + " 后自动关闭深度清洁模式");
                countdownSeconds--;
                handler4.postDelayed(countdownRunnable, 1000);
            } else {
                // Cleared before the page switch so that any tick still queued returns at the null
                // check.
                countdownText = null;
                showCompletePage();
            }
        }
    };

    private void showStartPage() {
        View startView = View.inflate(this, R.layout.view_aw_deep_clean_guide_start, null);
        startView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> showWaterTypePage());
        TextView lastCleanText = startView.findViewById(R.id.tv_last_clean_time);
        // A null or empty last-clean time hides the label. A value that fails to parse prints a
        // stack trace and leaves the label at its layout visibility.
        if (TextUtils.isEmpty(lastCleanTime)) {
            lastCleanText.setVisibility(View.GONE);
        } else {
            try {
                Date date = DateUtils.parseDate(lastCleanTime, DateUtils.DATE_PATTERN);
                lastCleanText.setText("上次清洁时间：" + DateUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
                lastCleanText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View howToUseText = startView.findViewById(R.id.tv_how_to_use);
        // Opens the deep-cleaning help page in H5Activity, passing its address under the
        // bundle_key_url extra.
        howToUseText.setOnClickListener(v -> {
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("bundle_key_url", "https://www.device-vendor.example/airwater/deepcleaning.html");
            startActivity(intent);
        });
        containerLayout.removeAllViews();
        containerLayout.addView(startView);
    }

    private void showWaterTypePage() {
        View waterTypeView = View.inflate(this, R.layout.view_aw_deep_clean_guide_water_type, null);
        waterTypeView.findViewById(R.id.tv_btn_next).setOnClickListener(v -> showStepTwoPage());
        RoundTextView tapText = waterTypeView.findViewById(R.id.tv_tap);
        RoundTextView purifyText = waterTypeView.findViewById(R.id.tv_purify);
        // The water type is stored under one preference key for all devices, not per device. 1
        // highlights tap water, and any other value (default 2) highlights purified water. Each
        // tap saves the choice at once, and saveCleanRecord reads it back.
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
            // Uses the manager's current control message; if there is none, the tap does nothing.
            // Otherwise power is set to 0 and the message is sent with a DeepCleanStartListener
            // that is given this activity.
            MqttAwControl control = MqttAwManager.getInstance().getControl();
            if (control == null) return;
            control.setPower(0);
            MqttAwManager.getInstance().sendMessage(control, new DeepCleanStartListener(this));
        });
        containerLayout.removeAllViews();
        containerLayout.addView(powerOffView);
    }

    /**
     * Package-visible, unlike the other page methods. Pending ticks are removed first so that a
     * repeated call does not start a second chain counting down at double speed. The millisecond
     * argument is truncated to whole seconds: 2,400,000 becomes 2400, first shown as "40:00".
     */
    final void showCountdownPage(int leftTimeMillis) {
        handler4.removeCallbacks(countdownRunnable);
        countdownSeconds = leftTimeMillis / 1000;
        // Posted rather than run inline, so when this is called on the main thread the first tick
        // runs after countdownText is assigned below.
        handler4.post(countdownRunnable);
        View countdownView = View.inflate(this, R.layout.view_aw_deep_clean_guide_countdown, null);
        countdownText = (TextView) countdownView.findViewById(R.id.tv_btn_next);
        countdownText.setOnClickListener(v -> showCompletePage());
        // Stop nulls countdownText to end the ticks and resets the stored start time to -1, so a
        // later onCreate shows the start page again.
        countdownView.findViewById(R.id.tv_stop).setOnClickListener(v -> {
            countdownText = null;
            PreferenceStore.getInstance().putLong(getStartTimeKey(), -1);
            showStartPage();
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
     * The selected button gets a white stroke and white text, and the other gets the grey
     * "#545A6C". Any waterType other than 1 selects purified water.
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
     * On success, posts a Message2 carrying the current time in DateUtils.DATE_PATTERN and the
     * water type, resets the start time to -1 and finishes. On failure it only hides the loading
     * dialog and shows a toast, so the user stays on the completion page and can press again. The
     * subscription is added to the base class's disposables.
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
     * The device id prefix gives each device its own start time. With no device id extra, deviceId
     * is 0 and the key begins with "0".
     */
    final String getStartTimeKey() {
        return deviceId + "deep_clean_start_time";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastCleanTime = getIntent().getStringExtra("bundle_key_last_clean_time");
        deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        getIntent().getStringExtra("bundle_key_device_key");
        setContentView(R.layout.activity_content_container);
        containerLayout = findViewById(R.id.fl_content_container);
        // -1 means no clean is in progress.
        long startTime = PreferenceStore.getInstance().getLong(getStartTimeKey(), -1);
        if (startTime != -1) {
            long now = System.currentTimeMillis();
            // This is the time elapsed since the stored start. A start in the future, or a full
            // hour (3,600,000 ms) elapsed, counts as finished. Otherwise the remainder is passed
            // on: 20 minutes elapsed gives 3,600,000 − 1,200,000 = 2,400,000 ms. The remainder is
            // under one hour, so the int cast cannot overflow.
            long leftTime = now - startTime;
            if (startTime > now || leftTime >= 60 * 60 * 1000) {
                showCompletePage();
            } else {
                showCountdownPage((int) (60 * 60 * 1000 - leftTime));
            }
        } else {
            showStartPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so the runnable cannot update views after the activity is destroyed.
        handler4.removeCallbacks(countdownRunnable);
    }
}
