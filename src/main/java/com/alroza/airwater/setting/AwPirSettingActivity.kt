/*
 * Turns a device's PIR lock on or off. It reads the device and the current value from the intent
 * and shows them on a switch. Saving fetches the device's full report through DeviceApi, replaces
 * only pirLock, converts the report into an MQTT setting and sends it through MqttAwManager. The
 * loading indicator runs from the fetch until the send has been issued.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import app.api2.DeviceApi
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwPirSettingActivity : ToolbarStatusBarActivity() {
    private lateinit var device: Device
    /**
     * 1 shows the switch on, and any other value shows it off.
     */
    private var pirValue = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_f211_fragment_pir_setting)
        val s = intent.getSerializableExtra("bundle_key_device_detail")
        if (s != null && s is Device) {
            device = s
            pirValue = intent.getIntExtra("bundle_key_pir", 0)
            findViewById<SwitchView>(R.id.settingSwitchView).setState(pirValue == 1)
            val roundTextView = findViewById<RoundTextView>(R.id.settingSaveAction)
            // The switch is read at click time and sent as 1 for on and 0 for off.
            roundTextView.setOnClickListener { fetchAndUpdatePir(if (findViewById<SwitchView>(R.id.settingSwitchView).isChecked) 1 else 0) }
        } else {
            ToastUtils.show("参数无效")
            finish()
        }
    }

    // Loads the full report first so the other settings are sent back unchanged.
    private fun fetchAndUpdatePir(pir: Int) {
        showDefaultLoading()
        val flowableSetDevice = DeviceApi().getAwFullReport(device.id)
        val subscribe =
            flowableSetDevice.subscribe({ awReport ->
                awReport.pirLock = pir
                // The report's pirLock is replaced before conversion, so every other field keeps
                // the value the device reported.
                sendSettings(awReport)
            }
            ) { throwable: Throwable? ->
                cancelLoadingMessage()
                // If the fetch fails, loading stops and nothing is sent.
                ToastUtils.show("设置失败")
            }
        disposables.add(subscribe)
    }

    private fun sendSettings(awReport: AwReport) {
        val deviceId = device.id
        val deviceKey = device.key
        // The id and key come from the launched device, not from the report.
        val mqttAwSetting = awReport.toMqttAwSetting(deviceId, deviceKey)
        MqttAwManager.getInstance().sendMessage(mqttAwSetting, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                ToastUtils.show("设置成功")
                finish()
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                ToastUtils.show("设置失败")
            }
        })
        // Loading is hidden as soon as the send is issued, before its result arrives; on success
        // the screen closes.
        cancelLoadingMessage()
    }

    companion object {
        fun start(context: Context, device: Device, pir: Int) {
            val intent = Intent(context, AwPirSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_pir", pir)
            context.startActivity(intent)
        }
    }
}
