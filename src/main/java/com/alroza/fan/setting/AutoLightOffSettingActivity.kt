/*
 * Lets the user turn the fan's night-time automatic indicator-light shutoff on or off. onCreate
 * reads the Device, the current status (0 or 1) and the device type from the intent, then sets the
 * switch and the explanatory text and shows or hides the notes as the switch changes. Saving
 * fetches the latest FanReport and sets autoLightOff to the chosen flag. It then converts the
 * report into an MqttFanSetting and publishes it over MQTT, closing the screen on success.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api2.FanApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_fan_simple_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

/**
 * 夜间自动熄灭指示灯设置
 */
class AutoLightOffSettingActivity : ToolbarStatusBarActivity() {
    private lateinit var mDevice: Device
    /**
     * The starting status from the intent. It only sets the initial switch and note state and is
     * never written back.
     */
    private var curStatus: Int = 0
    // 3: H6 暖风机，20: C6 空气循环扇
    private var deviceType = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_simple_setting)
        val deviceDetail = intent.getSerializableExtra(KEY_DEVICE_DETAIL)
        deviceType = intent.getIntExtra(KEY_DEVICE_TYPE, 3)
        // A missing or wrong-typed device extra ends the screen with a toast. The device type
        // falls back to 3 when its extra is absent.
        if (deviceDetail == null || deviceDetail !is Device) {
            ToastUtils.show("参数无效")
            finish()
            return
        } else {
            mDevice = deviceDetail
        }
        curStatus = intent.getIntExtra(KEY_CUR_STATUS, LIGHT_OFF_OFF)
        simpleSettingSwitchView.setState(curStatus == LIGHT_OFF_ON)
        if (curStatus == LIGHT_OFF_ON) {
            simpleSettingMsg.visibility = View.VISIBLE
            // The extra C6 note is shown only for type 20, both here and when the switch opens.
            // onSwitchedOff hides it unconditionally, which is harmless for other types.
            if (deviceType == 20) {
                c6SimpleSettingMsg.visibility = View.VISIBLE
            }
        } else {
            // When starting off, only simpleSettingMsg is hidden here, and c6SimpleSettingMsg
            // keeps whatever visibility the layout gives it.
            simpleSettingMsg.visibility = View.GONE
        }
        simpleSettingSaveAction.setOnClickListener {
            // The switch state at the moment of the tap decides the flag that is sent, not
            // curStatus.
            saveLightOff(if (simpleSettingSwitchView.isChecked) LIGHT_OFF_ON else LIGHT_OFF_OFF)
        }
        simpleSettingSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                simpleSettingMsg.visibility = View.VISIBLE
                if (deviceType == 20) {
                    c6SimpleSettingMsg.visibility = View.VISIBLE
                }
            }

            override fun onSwitchedOff() {
                simpleSettingMsg.visibility = View.GONE
                c6SimpleSettingMsg.visibility = View.GONE
            }
        })
        // Only type 3 gets the H6 wording. Every other type, not just 20, gets the C6 wording.
        if (deviceType == 3) {
            simpleSettingMsg.text = "开启后，H6 暖风机会在夜间 22:00-7:00自动熄灭指示灯。"
        } else {
            simpleSettingMsg.text = "开启后，C6 空气循环扇会在夜间 22:00-7:00自动熄灭指示灯。"
        }
        simpleSettingTitle.text = "夜间自动熄灭指示灯"
    }

    private fun saveLightOff(flag: Int) {
        showDefaultLoading()
        // The second argument is true only for type 20. Only autoLightOff is changed on the
        // fetched report, so every other field goes back to the device as reported.
        disposables.add(FanApi().getFanReport(mDevice.id, deviceType == 20).subscribe({
            it.autoLightOff = flag
            sendSetting(it)
        }, {
            cancelLoadingMessage()
            ToastUtils.show(R.string.fan_appoint_failure)
        }))
    }

    private fun sendSetting(reportInfo: FanReport) {
        val newSetting = reportInfo.toMqttFanSetting(mDevice.id, mDevice.key)
        // isC6 follows the same type check as the fetch, so a report fetched as C6 is also sent as
        // C6.
        newSetting.isC6 = deviceType == 20

        MqttFanManager.getInstance().sendMessage(newSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.fan_appoint_success)
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                ToastUtils.show(R.string.fan_appoint_failure)
            }
        })
        // Loading is cleared as soon as the publish is handed off. The listener later either shows
        // success and closes, or shows failure and leaves the screen open.
        cancelLoadingMessage()
    }

    companion object Starter {
        private const val KEY_DEVICE_DETAIL = "bundle_key_device_detail"

        private const val KEY_CUR_STATUS = "bundle_key_cur_status" // 0/1
        private const val KEY_DEVICE_TYPE = "bundle_key_device_type"

        /**
         * These are the values of the switch flag and of the curStatus extra.
         */
        private const val LIGHT_OFF_ON = 1
        private const val LIGHT_OFF_OFF = 0

        /**
         * Any curStatus other than 1 starts the switch off.
         */
        fun start(context: Context, device: Device, curStatus: Int, deviceType: Int) {
            val intent = Intent(context, AutoLightOffSettingActivity::class.java)
            intent.putExtra(KEY_DEVICE_DETAIL, device)
            intent.putExtra(KEY_CUR_STATUS, curStatus)
            intent.putExtra(KEY_DEVICE_TYPE, deviceType)
            context.startActivity(intent)
        }
    }
}
