/*
 * Lets the user switch a device's autoShakeEnable flag and send it over MQTT as a setting message.
 * The launcher passes the device and current value as extras, and onCreate shows that value on the
 * switch. On save, the switch becomes 1 or 0. updateAutoClear fetches the device's full report and
 * overwrites only autoShakeEnable. sendAutoClearSetting converts the report with the device id and
 * key and sends it, finishing only when the send succeeds.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwAutoClearSettingActivity : ToolbarStatusBarActivity() {

    private lateinit var device: Device
    /**
     * Value passed in through the bundle_key_auto_shake extra, where 1 means enabled; any other
     * value shows the switch off.
     */
    private var autoShake = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_auto_clear_setting)
        val deviceObj = intent.getSerializableExtra("bundle_key_device_detail")
        // Without a Device extra the screen closes at once, and the return keeps the lateinit
        // device from being read unset.
        if (deviceObj == null || deviceObj !is Device) {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        device = deviceObj
        autoShake = intent.getIntExtra("bundle_key_auto_shake", 0)
        findViewById<SwitchView>(R.id.settingSwitchView).setState(autoShake == 1)
        findViewById<RoundTextView>(R.id.settingSaveAction).setOnClickListener {
            val autoShakeValue = if (findViewById<SwitchView>(R.id.settingSwitchView).isChecked) 1 else 0
            updateAutoClear(autoShakeValue)
        }
    }

    private fun updateAutoClear(autoShakeValue: Int) {
        showDefaultLoading()
        // The whole report is fetched before sending, so the setting message carries every other
        // field as fetched with only autoShakeEnable replaced.
        val subscribe = DeviceApi().getAwFullReport(device.id)
                .subscribe(Consumer { awReport ->
                    awReport.autoShakeEnable = autoShakeValue
                    sendAutoClearSetting(awReport)
                }, Consumer {
                    cancelLoadingMessage()
                    ToastUtils.show("设置失败")
                })
        disposables.add(subscribe)
    }

    private fun sendAutoClearSetting(awReport: AwReport) {
        // The report goes straight to a setting message here, not through the report-then-control
        // conversion.
        MqttAwManager.getInstance().sendMessage(awReport.toMqttAwSetting(device.id, device.key), object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show("设置成功")
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                ToastUtils.show("设置失败")
            }
        })
        // The loading indicator is cleared right after the send is queued, not inside the
        // listener, so the success or failure toast can appear after it.
        cancelLoadingMessage()
    }

    companion object Launcher {
        /**
         * autoShake should be 1 for enabled; any other value starts the switch off.
         */
        fun start(context: Context, device: Device, autoShake: Int) {
            val intent = Intent(context, AwAutoClearSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_auto_shake", autoShake)
            context.startActivity(intent)
        }
    }
}
