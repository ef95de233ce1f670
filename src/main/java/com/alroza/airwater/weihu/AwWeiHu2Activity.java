/*
 * Shows maintenance guidance for an air-water device's wet film, with a switch that turns the
 * device's clean-notify setting on or off. onCreate reads the device, the last wash time and the
 * notify flag from the intent. It then shows, hides or swaps images and texts according to
 * device.getAirWaterType(), the anion flag and the firmware version. The first toggle fetches the
 * device's full report, maps it into an MqttAwSetting and caches it in awSetting; later toggles
 * reuse the cached setting. Each change is sent over MQTT, and updateNotifyViews switches between
 * the notify prompt and the done text to match.
 */
package com.alroza.airwater.weihu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api2.DeviceApi;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.SwitchView;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.convert.MqttMapper;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.DeviceModelUtil;
import com.alroza.xinfeng.ui.H5Activity;
import com.briroza.core.base.ToolbarStatusBarActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class AwWeiHu2Activity extends ToolbarStatusBarActivity {

    /**
     * Null until the first toggle fetches the report; after that it is reused for every send.
     */
    private MqttAwSetting awSetting;

    /**
     * The last wash time as text in DateUtils.DATE_PATTERN; it may be null.
     */
    private String washTime;

    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        washTime = getIntent().getStringExtra("bundle_key_wash_time");
        device = (Device) getIntent().getSerializableExtra("BUNDLE_KEY_DEVICE");
        // A local flag that the type checks below may force to true before updateNotifyViews uses
        // it.
        boolean cleanNotify = getIntent().getBooleanExtra("bundle_key_clean_notify", false);
        setContentView(R.layout.activity_aw_weihu2);
        String modelName = DeviceModelUtil.getModelName(device);
        View wetFilmTimeRootLayout = findViewById(R.id.wet_film_time_root_layout);
        TextView wetFilmWashTimeText = findViewById(R.id.wet_film_wash_time_text);
        SwitchView cleanNotifySwitch = findViewById(R.id.switch_clean_notify);
        cleanNotifySwitch.setState(cleanNotify);
        ImageView wetFilmAImageView = findViewById(R.id.img_aw_weihu_wet_film_a);
        ImageView swingBarAImageView = findViewById(R.id.img_aw_weihu_swing_bar_a);
        TextView blowOffText = findViewById(R.id.tv_blow_off);
        ImageView blowOffImage = findViewById(R.id.img_aw_weihu_swing_bar_b);
        TextView blowOffTextSec = findViewById(R.id.tv_blow_off_text_prompt);
        blowOffText.setText(getString(R.string.activity_aw_weihu_title, modelName));
        TextView cleanTipText = findViewById(R.id.clean_wet_film_tv);
        ImageView anionImageView = findViewById(R.id.img_aw_weihu_anion_infrared);
        cleanTipText.setText(getString(R.string.activity_aw_weihu_prompt, modelName, modelName));
        TextView cleanNotifyText = findViewById(R.id.clean_notify_tv);
        // Type 30 hides the notify prompt here, and updateNotifyViews never shows it again for
        // that type.
        if (device.getAirWaterType() == 30) {
            cleanNotifyText.setVisibility(View.GONE);
            anionImageView.setVisibility(View.VISIBLE);
            blowOffImage.setVisibility(View.VISIBLE);
        } else {
            cleanNotifyText.setText(getString(R.string.activity_aw_weihu_notify_prompt, modelName));
        }
        // For types 20, 21 and 30, anion devices hide the switch and force the done text.
        // Non-anion type 30 hides the switch and most wet-film views. The remaining devices keep
        // the switch and may hide the wash time depending on firmware.
        if (device.getAirWaterType() == 20 || device.getAirWaterType() == 21 || device.getAirWaterType() == 30) {
            if (device.isAnion()) {
                cleanNotifySwitch.setVisibility(View.GONE);
                wetFilmAImageView.setImageResource(R.drawable.img_aw_weihu_wet_film_anion_a);
                cleanNotify = true;
            } else if (device.getAirWaterType() == 30) {
                cleanNotifySwitch.setVisibility(View.GONE);
                blowOffText.setVisibility(View.GONE);
                blowOffTextSec.setVisibility(View.GONE);
                swingBarAImageView.setVisibility(View.GONE);
                wetFilmAImageView.setVisibility(View.GONE);
            } else {
                // String compareTo is lexicographic, so versions are only ordered correctly when
                // they share the zero-padded NN.NN.NN form; for example, "00.00.42" compares below
                // "00.00.43".
                if (device.getVersion().compareTo("00.00.43") <= 0) {
                    // Firmware 00.00.43 and older: hide the wash time views
                    wetFilmTimeRootLayout.setVisibility(View.GONE);
                    wetFilmWashTimeText.setVisibility(View.GONE);
                }
                wetFilmAImageView.setImageResource(R.drawable.img_aw_weihu_wet_film_a);
            }
            // Set for every type in this group, including non-anion type 30, whose branch above
            // has already hidden this view.
            swingBarAImageView.setImageResource(R.drawable.img_aw_weihu_swing_bar_a);
        } else if (device.getAirWaterType() == 11) {
            cleanNotifySwitch.setVisibility(View.GONE);
            wetFilmAImageView.setImageResource(R.drawable.img_aw_weihu_wetfilm_6560);
            swingBarAImageView.setImageResource(R.drawable.img_aw_weihu_swing_bar_6560);
            cleanNotify = true;
        }
        showLastWashTime(wetFilmWashTimeText);
        updateNotifyViews(cleanNotify);
        // The listener passes on the requested state; if the change fails later, the switch is set
        // back.
        cleanNotifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onSwitchedOn() {
                onCleanNotifyToggled(cleanNotifySwitch, true);
            }

            @Override
            public void onSwitchedOff() {
                onCleanNotifyToggled(cleanNotifySwitch, false);
            }
        });
        // The help page depends on the type: 11, 21 and 30 each have their own page, and any other
        // type gets the default one.
        findViewById(R.id.tv_how_to_clean).setOnClickListener(v -> {
            Intent intent = new Intent(this, H5Activity.class);
            if (device.getAirWaterType() == 11) {
                intent.putExtra("bundle_key_url", "https://www.device-vendor.example/NewAirwaterA5/wetfilm/clean.html");
            } else if (device.getAirWaterType() == 21) {
                intent.putExtra("bundle_key_url", "https://www.device-vendor.example/airwaterA3S/wetfilm/clean.html");
            } else if (device.getAirWaterType() == 30) {
                intent.putExtra("bundle_key_url", "https://support.device-vendor.example/video.html?code=0d460b44e6e04141dadad18cf8eff798");
            } else {
                intent.putExtra("bundle_key_url", "https://www.device-vendor.example/airwaterA3/wetfilm/clean.html");
            }
            startActivity(intent);
        });
    }

    /**
     * A null or empty value, or one that fails to parse, leaves the text view at its layout
     * visibility. A wash in the current calendar year shows only month and day; older washes also
     * show the year.
     */
    private void showLastWashTime(TextView wetFilmWashTimeText) {
        if (!TextUtils.isEmpty(washTime)) {
            try {
                Date date = DateUtils.parseDate(washTime, DateUtils.DATE_PATTERN);
                String lastWashTime;
                // Date.getYear() counts from 1900
                if (date.getYear() + 1900 == Calendar.getInstance().get(Calendar.YEAR)) {
                    lastWashTime = DateUtils.formatDate(date.getTime(), "MM-dd");
                } else {
                    lastWashTime = DateUtils.formatDate(date.getTime(), "yyyy-MM-dd");
                }
                wetFilmWashTimeText.setVisibility(View.VISIBLE);
                wetFilmWashTimeText.setText(getString(R.string.fragment_wet_film_last_wash_value, lastWashTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading dialog is shown only on the fetch path. If the report cannot be fetched, the
     * switch is set back to its previous state, an offline toast is shown and nothing is sent.
     */
    private void onCleanNotifyToggled(SwitchView view, boolean on) {
        if (awSetting == null) {
            showLoading(getString(R.string.waiting_device_set_result));
            disposables.add(new DeviceApi().getAwFullReport(device.getId())
                    .subscribe(awFullReportData -> {
                        cancelLoadingMessage();
                        // Built from the report together with the device id and key, then cached
                        // so that later toggles skip the fetch.
                        awSetting = MqttMapper.toMqttAwSetting(awFullReportData, device.getId(), device.getKey());
                        awSetting.setCleanNotify(on ? 1 : 0);
                        sendCleanNotifySetting(view, awSetting);
                    }, throwable -> {
                        view.setState(!on);
                        cancelLoadingMessage();
                        ToastUtils.show(R.string.aw_device_offline);
                    }));
        } else {
            awSetting.setCleanNotify(on ? 1 : 0);
            sendCleanNotifySetting(view, awSetting);
        }
    }

    /**
     * Handles the outcome of the MQTT send. Success shows a toast and refreshes the texts from the
     * flag in setting. Failure shows a toast, sets the switch opposite to the requested flag (a
     * requested 1 turns it off) and hides any loading dialog.
     */
    private void sendCleanNotifySetting(SwitchView view, MqttAwSetting setting) {
        MqttAwManager.getInstance().sendMessage(setting, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                ToastUtils.show(R.string.message_modify_success);
                updateNotifyViews(setting.getCleanNotify() == 1);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                ToastUtils.show(R.string.aw_device_offline);
                view.setState(setting.getCleanNotify() != 1);
                cancelLoadingMessage();
            }
        });
    }

    /**
     * When on, this hides the prompt and shows the done text. When off, it shows the prompt except
     * for type 30 and hides the done text.
     */
    private void updateNotifyViews(boolean cleanNotify) {
        View wetFilmText = findViewById(R.id.clean_wet_film_done_tv);
        View notifyRootView = findViewById(R.id.clean_notify_tv);
        if (cleanNotify) {
            notifyRootView.setVisibility(View.GONE);
            wetFilmText.setVisibility(View.VISIBLE);
        } else {
            if(device.getAirWaterType() != 30){
                notifyRootView.setVisibility(View.VISIBLE);
            }

            wetFilmText.setVisibility(View.GONE);
        }
    }
}
