/*
 * Each row opens a child screen. The timer and AI rows pass along a MqttEagleSetting built from
 * report, so the child starts from the values last fetched. report is fetched with a loading
 * indicator in onCreate. It is fetched again silently whenever MqttEagleManager delivers a
 * MqttEagleSetting message, through a listener added in onCreate and removed in onDestroy. The
 * monitor row picks its target from the manager's onlineStatus, and onActivityResult writes the
 * pairing state back to the manager when the pairing screens return.
 */
package com.alroza.xinfeng.ui.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttEagleSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.EagleHasBindSnow
import com.alroza.xinfeng.model.EagleStatusReport
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.alroza.xinfeng.ui.device.AIExceptSettingActivity
import com.alroza.xinfeng.ui.bindairmx.BindDeviceActivity
import com.alroza.xinfeng.ui.snow.BindStatusApi
import com.alroza.xinfeng.ui.snow.SelectBindSnowActivity
import com.alroza.xinfeng.ui.snow.SnowAlreadyBindedActivity
import com.alroza.xinfeng.ui.snow.SnowNavigator
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_eagle_setting.*
import retrofit2.Call
import retrofit2.Response

/**
 * Settings screen for one Pro: its three timers, its AI thresholds, its air monitor and its firmware. The timers and
 * thresholds open with the timer and threshold fields of the Pro's status report. It closes itself
 * in onCreate when the intent carries no Device under "bundle_key_device_detail".
 */
class EagleSettingActivity : ToolbarStatusBarActivity(), View.OnClickListener {
    /**
     * This is assigned only after the extra check. The click and MQTT listeners that read it are
     * registered after that point, so a screen that finishes early never reads it.
     */
    private lateinit var device: Device

    /**
     * Starts as an empty report so the rows open with defaults until fetchReport returns.
     */
    private var report = EagleStatusReport()

    /** A setting the Pro takes back (its eagleSet answer) changes the report the rows open with, fetched silently. */
    private val settingListener = object : MqttListenerAdapter() {
        // Any other message kind is ignored. The fetch passes false, so no spinner covers the
        // screen, but a failure still closes it.
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            if (mbm is MqttEagleSetting) {
                fetchReport(false)
            }
        }
    }

    override fun getToolbarTitleResId(): Int = R.string.setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before the extra check. onDestroy still runs after an early finish and puts
        // it back to 0.
        foregroundState = 1
        setContentView(R.layout.activity_eagle_setting)
        val serializableExtra = intent.getSerializableExtra("bundle_key_device_detail")
        // A missing flag counts as online, so the rows keep their normal colour.
        val online = intent.getBooleanExtra("device_is_online_flag", true)
        if (serializableExtra == null || serializableExtra !is Device) {
            finish()
            return
        }
        device = serializableExtra
        setting_item_start_timing.setOnClickListener(this)
        setting_item_heating_timing.setOnClickListener(this)
        setting_item_silent_timing.setOnClickListener(this)
        setting_item_ai_except.setOnClickListener(this)
        setting_item_device_update.setOnClickListener(this)
        setting_item_snow_state.setOnClickListener(this)
        setting_item_setting_wifi.setOnClickListener(this)
        // Offline devices get their rows greyed with #444750, as on the other settings screens.
        if (!online) {
            // Only the text colour changes; the rows still respond to taps while offline.
            listOf(setting_item_start_timing, setting_item_heating_timing, setting_item_silent_timing, setting_item_ai_except, setting_item_snow_state, setting_item_setting_wifi, setting_item_device_update)
                .forEach { it.setTextColor(Color.parseColor("#444750")) }
        }
        // This is registered only on the path that has a device, while onDestroy removes it on
        // every path.
        MqttEagleManager.getInstance().addListener(settingListener)
        fetchReport(true)
    }

    /**
     * Type 2 asks for just the timer and threshold fields, the ones the rows pass on.
     */
    private fun fetchReport(showLoading: Boolean) {
        if (showLoading) {
            showDefaultLoading()
        }
        disposables.add(
            DeviceApi().getEagleStatusReport(device.id, 2)
                .subscribe({
                    cancelLoadingMessage()
                    // The whole object is replaced, so each row tap builds its setting from
                    // whichever report arrived last.
                    report = it
                }, {
                    // The child screens would send settings built from defaults, so a failed
                    // fetch closes the screen.
                    cancelLoadingMessage()
                    ToastUtils.show("获取信息失败")
                    finish()
                })
        )
    }

    override fun onClick(v: View) {
        when (v) {
            setting_item_start_timing -> {
                // The sixth argument tells the three timer rows apart: 1 here, 2 for heating and 3
                // for silent. The on flag is true only when the report's timer field equals 1, so
                // 0 or any other value opens the timer as off.
                TimerSettingBaseActivity.start(
                    this, 1, device.deviceShortName, device.id, device.key, 1,
                    report.fanTimer == 1, report.fanStart, report.fanStop,
                    report.toMqttEagleSetting(device.id, device.key)
                )
            }
            setting_item_heating_timing -> {
                TimerSettingBaseActivity.start(
                    this, 1, device.deviceShortName, device.id, device.key, 2,
                    report.heatTimer == 1, report.heatStart, report.heatStop,
                    report.toMqttEagleSetting(device.id, device.key)
                )
            }
            setting_item_silent_timing -> {
                TimerSettingBaseActivity.start(
                    this, 1, device.deviceShortName, device.id, device.key, 3,
                    report.silentTimer == 1, report.silentStart, report.silentStop,
                    report.toMqttEagleSetting(device.id, device.key)
                )
            }
            setting_item_ai_except -> {
                // The AI row receives only the setting built from the report with the device's id
                // and key.
                AIExceptSettingActivity.start(this, report.toMqttEagleSetting(device.id, device.key))
            }
            setting_item_snow_state -> {
                // Online status 2 is a Pro with no monitor paired (DeviceDetailViewModel).
                if (MqttEagleManager.getInstance().onlineStatus == 2) {
                    SnowNavigator.openBindPage(this, device.id, device.key, device.version)
                } else {
                    SnowAlreadyBindedActivity.launchAlreadyBinded(this)
                }
            }
            setting_item_setting_wifi -> {
                BindDeviceActivity.launchEagleRestHint(this, 1)
            }
            setting_item_device_update -> {
                val intent = Intent(this, UpdateActivity::class.java)
                // The updater gets the version the Device carried when this screen opened, not a
                // version from the report.
                intent.putExtra("bundle_key_device_id", device.id)
                intent.putExtra("bundle_key_eagle_version", device.version)
                startActivity(intent)
            }
        }
    }

    /** The pairing screens closed: the monitor's state is read again (app/GET/eagle/snowBind), as the dashboard reads it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pairing screens' request code triggers this check. resultCode is not looked at,
        // so the state is read again even when pairing was cancelled.
        if (requestCode == SelectBindSnowActivity.requestCode) {
            BindStatusApi.queryEagleHasBindSnow(device.id, object : ApiCallback<ApiResponse<EagleHasBindSnow>>() {
                override fun onSuccess(call: Call<ApiResponse<EagleHasBindSnow>>?, response: Response<ApiResponse<EagleHasBindSnow>>?) {
                    // A missing response, body or data returns here and leaves the manager's state
                    // unchanged.
                    val data = response?.body()?.data ?: return
                    // Example: isBind 1 with onlineStatus 2 sets the retry limit from devType and
                    // the status to 0. isBind 1 with any other status only sets the retry limit.
                    // Any other isBind forces status 2.
                    if (data.isBind == 1) {
                        MqttEagleManager.getInstance().setMaxRetry(data.devType)
                        if (MqttEagleManager.getInstance().onlineStatus == 2) {
                            MqttEagleManager.getInstance().setOnlineStatus(0)
                        }
                    } else {
                        MqttEagleManager.getInstance().setOnlineStatus(2)
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        foregroundState = 0
        // Removing the listener stops later MqttEagleSetting messages from starting fetches for a
        // destroyed screen.
        MqttEagleManager.getInstance().removeListener(settingListener)
        super.onDestroy()
    }

    companion object {
        /**
         * 1 from this screen's creation to its destruction, else 0. BindDanyActivity reads it to
         * wait before finishing back to this screen.
         */
        @JvmField
        var foregroundState = 0
    }
}
