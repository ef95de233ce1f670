/*
 * Lets the user turn a device's anion flag on or off and push the change over MQTT. The launcher
 * passes the device and its current value as intent extras, and onCreate shows that value on the
 * switch. On save, the switch becomes 1 or 0. updateAnion then fetches the device's full report
 * and overwrites only anion. sendAnionControl turns that report into a control message and sends
 * it, closing the screen only when the send succeeds.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwControl
import com.alroza.xinfeng.convert.toMqttAwReport
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwAnionSettingActivity : ToolbarStatusBarActivity() {

    private lateinit var device: Device
    /**
     * Anion state passed in by the launcher, where 1 means on; any other value, 0 included, shows
     * the switch off.
     */
    private var anion = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_anion_setting)
        val deviceObj = intent.getSerializableExtra("bundle_key_device_detail")
        // A missing or non-Device extra ends the screen here, and the return stops device, a
        // lateinit, from being read while unset.
        if (deviceObj == null || deviceObj !is Device) {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        device = deviceObj
        anion = intent.getIntExtra("bundle_key_anion", 0)
        findViewById<SwitchView>(R.id.settingSwitchView).setState(anion == 1)
        findViewById<RoundTextView>(R.id.settingSaveAction).setOnClickListener {
            val anionValue = if (findViewById<SwitchView>(R.id.settingSwitchView).isChecked) 1 else 0
            updateAnion(anionValue)
        }
    }

    private fun updateAnion(anionValue: Int) {
        showDefaultLoading()
        // The full report is fetched first so the control message keeps the device's other values
        // as fetched and changes only anion.
        val subscribe = DeviceApi().getAwFullReport(device.id)
                .subscribe(Consumer { awReport ->
                    awReport.anion = anionValue
                    sendAnionControl(awReport)
                }, Consumer {
                    cancelLoadingMessage()
                    ToastUtils.show("设置失败")
                })
        disposables.add(subscribe)
    }

    private fun sendAnionControl(awReport: AwReport) {
        // The report is first built into a report message carrying the device id and key, and that
        // message is then converted into a control message.
        MqttAwManager.getInstance().sendMessage((awReport.toMqttAwReport(device.id, device.key)).toMqttAwControl(), object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show("设置成功")
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                ToastUtils.show("设置失败")
            }
        })
        // Loading is dismissed as soon as the send is issued, and the listener reports the outcome
        // later; on failure the screen stays open so the user can save again.
        cancelLoadingMessage()
    }

    companion object Launcher {
        fun start(context: Context, device: Device, anion: Int) {
            val intent = Intent(context, AwAnionSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_anion", anion)
            context.startActivity(intent)
        }
    }
}
