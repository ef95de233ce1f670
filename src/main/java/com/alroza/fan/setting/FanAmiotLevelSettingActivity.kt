/*
 * Lets the user pick a fan's aimot level on a seekbar and saves it when they leave the screen.
 * Launcher.start passes the device and the starting level as intent extras. On back press, a
 * changed level makes the screen fetch the fan's current report from FanApi, set the new level on
 * it, and publish it over MQTT through MqttFanManager. The screen closes whether this succeeds or
 * fails.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api2.FanApi
import com.alroza.fan.widget.AimotLevelSeekbar
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class FanAmiotLevelSettingActivity : ToolbarStatusBarActivity() {

    private lateinit var mDevice: Device
    /**
     * Level shown at launch, 5 when the extra is missing; back press compares the seekbar against
     * it to decide whether anything needs saving.
     */
    private var initialLevel = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_amiot_level_setting)
        (intent.getSerializableExtra("bundle_key_device_detail") as? Device)?.let {
            mDevice = it
            initialLevel = intent.getIntExtra("bundle_key_aimot_level", 5)
            findViewById<AimotLevelSeekbar>(R.id.aimot_level_seekbar).level = initialLevel
        } ?: run {
            ToastUtils.show("参数无效")
            finish()
        }
    }

    override fun onBackPressed() {
        val curLevel = findViewById<AimotLevelSeekbar>(R.id.aimot_level_seekbar).level
        // Back exits at once only when the level is unchanged (for example, launched at 5 and
        // still 5); otherwise saveLevel's callbacks close the screen once the save finishes.
        if (curLevel == initialLevel) super.onBackPressed()
        else saveLevel(curLevel)
    }

    // Fetches the latest report, applies the chosen level and sends it as a setting.
    private fun saveLevel(curLevel: Int) {
        showDefaultLoading()
        // The full report is fetched first so the outgoing setting keeps the device's other
        // current values alongside the new level; disposables holds the subscription.
        disposables.add(FanApi().getFanReport(mDevice.id).subscribe(Consumer { report ->
            sendSetting(report.apply { this.aimotLevel = curLevel })
        }, Consumer {
            // A failed fetch drops the chosen level, but the screen still closes.
            cancelLoadingMessage()
            ToastUtils.show(R.string.xinfeng_control_msg_status_fail)
            finish()
        }))
    }

    private fun sendSetting(report: FanReport) {
        MqttFanManager.getInstance().sendMessage(
            report.toMqttFanSetting(mDevice.id, mDevice.key),
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    ToastUtils.show(R.string.xinfeng_control_msg_status_success)
                    finish()
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    ToastUtils.show(R.string.xinfeng_control_msg_status_fail)
                    finish()
                }
            })
        // The loading dialog is dismissed as soon as the message is handed to the MQTT manager,
        // before the listener reports the outcome.
        cancelLoadingMessage()

    }

    companion object Launcher {

        /**
         * These extra keys must match the ones read in onCreate.
         */
        fun start(context: Context, device: Device, amiotLevel: Int) {
            context.startActivity(
                Intent(
                    context,
                    FanAmiotLevelSettingActivity::class.java
                ).apply {
                    putExtra("bundle_key_device_detail", device)
                    putExtra("bundle_key_aimot_level", amiotLevel)
                })
        }
    }
}
