/*
 * Shows an on/off switch for a fan's anion feature, with description text chosen by device type,
 * and sends the chosen state to the device. Launcher.start passes the device, current state and
 * device type as extras. On save, the screen fetches the latest report from FanApi and sets its
 * anion field. It then converts the report to an MQTT control message and publishes it through
 * MqttFanManager. Success closes the screen, while a failed fetch or publish leaves it open so the
 * user can retry.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api2.FanApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanControl
import com.alroza.xinfeng.convert.toMqttFanReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class FanAnionSettingActivity : ToolbarStatusBarActivity() {

    private lateinit var mDevice: Device
    /**
     * Anion state as an int flag: 1 shows the switch on, and any other value shows it off.
     */
    private var curStatus: Int = 0
    /**
     * Device type code, 3 by default. A value of 20 selects the C6 form for both the report
     * request and the control message, while the description text only tells 3 apart from
     * everything else.
     */
    private var deviceType = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_simple_setting)
        (intent.getSerializableExtra("bundle_key_device_detail") as? Device)?.let {
            mDevice = it
            curStatus = intent.getIntExtra("bundle_key_cur_status", 0)
            deviceType = intent.getIntExtra("bundle_key_device_type", 3)
            findViewById<SwitchView>(R.id.simpleSettingSwitchView).setState(curStatus == 1)
            findViewById<RoundTextView>(R.id.simpleSettingSaveAction).setOnClickListener {
                // The switch is read at click time, so the submitted value is whatever the user
                // left it at, mapped to 1 or 0.
                val status = if (findViewById<SwitchView>(R.id.simpleSettingSwitchView).isChecked) 1 else 0
                submitStatus(status)
            }
            // Type 3 gets the H6 heater text; every other type, 20 included, gets the C6
            // circulator text.
            if (deviceType == 3) {
                findViewById<TextView>(R.id.simpleSettingMsg).setText("在自然界中，森林、湿地是产生空气负离子的主要场所，H6 暖风机产生的负离子不仅可以净化空气，而且兼顾杀菌的作用，空气负离子可以破坏细菌病毒电荷的屏障及细菌细胞活性酶的活性，使细菌病毒灭活。\n开启后，H6 暖风机会向房间内释放负离子净化室内空气；呼吸更顺畅，环境更舒适。")
            } else {
                findViewById<TextView>(R.id.simpleSettingMsg).setText("在自然界中，森林、湿地是产生空气负离子的主要场所，C6 空气循环扇产生的负离子不仅可以净化空气，而且兼顾杀菌的作用，空气负离子可以破坏细菌病毒电荷的屏障及细菌细胞活性酶的活性，使细菌病毒灭活。\n开启后，C6 空气循环扇会向房间内释放负离子净化室内空气；呼吸更顺畅，环境更舒适。")
            }
            findViewById<TextView>(R.id.simpleSettingTitle).setText("负离子")
        } ?: run {
            ToastUtils.show("参数无效")
            finish()
        }
    }

    // Fetches the latest report, applies the anion state and sends it as a control message.
    private fun submitStatus(status: Int) {
        showDefaultLoading()
        // Fetching the report first keeps the control's other fields equal to the device's current
        // state; the boolean requests the C6 form when deviceType is 20.
        disposables.add(FanApi().getFanReport(mDevice.id, deviceType == 20).subscribe(Consumer { report ->
            sendAnionControl(report.apply { this.anion = status })
        }, Consumer {
            // Unlike the level screen, a failed fetch keeps the activity open.
            cancelLoadingMessage()
            ToastUtils.show(R.string.xinfeng_control_msg_status_fail)
        }))
    }

    private fun sendAnionControl(report: FanReport) {
        // Conversion takes two steps: first to an MQTT report carrying the device id and key, then
        // to a control message.
        val control = report.toMqttFanReport(mDevice.id, mDevice.key).toMqttFanControl()
        // isC6 is set after conversion, so the flag follows deviceType rather than anything the
        // report carried.
        control.isC6 = deviceType == 20
        MqttFanManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.xinfeng_control_msg_status_success)
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                // Failure only shows a toast and keeps the screen open for another attempt.
                ToastUtils.show(R.string.xinfeng_control_msg_status_fail)
            }
        })
        // Loading is cleared right after publishing is requested, before either listener callback
        // runs.
        cancelLoadingMessage()

    }

    companion object Launcher {

        /**
         * status sets the initial switch state and type becomes deviceType; the keys must match
         * those read in onCreate.
         */
        fun start(context: Context, device: Device, status: Int, type: Int) {
            context.startActivity(
                Intent(
                    context,
                    FanAnionSettingActivity::class.java
                ).apply {
                    putExtra("bundle_key_device_detail", device)
                    putExtra("bundle_key_cur_status", status)
                    putExtra("bundle_key_device_type", type)
                })
        }
    }
}
