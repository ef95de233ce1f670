/*
 * Saves a timer for an air-water device by writing the chosen start, stop and on/off values into
 * the existing MQTT setting and publishing it through MqttAwManager.
 */
package com.alroza.airwater.setting

import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.ui.setting.TimerSettingBaseActivity
import java.io.Serializable
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwTimerSettingActivity : TimerSettingBaseActivity() {

    override fun saveSetting(
        oldSetting: Serializable,
        timerType: Int,
        timerOn: Boolean,
        startTime: Int,
        stopTime: Int
    ) {
        // Any other setting type returns before the loading indicator appears, so nothing is sent.
        if (oldSetting !is MqttAwSetting) {
            return
        }
        showDefaultLoading()
        // Type 1 edits the fan timer and type 3 the silent timer, and any other type sends the
        // setting unchanged. Fields are changed on the passed object itself.
        when (timerType) {
            1 -> {
                oldSetting.fanTimer = if (timerOn) 1 else 0
                oldSetting.fanStart = startTime
                oldSetting.fanStop = stopTime
            }
            3 -> {
                oldSetting.silentTimer = if (timerOn) 1 else 0
                oldSetting.silentStart = startTime
                oldSetting.silentStop = stopTime
            }
        }
        MqttAwManager.getInstance()
            .sendMessage(oldSetting, object : IMqttActionListener {
                override fun onSuccess(iMqttToken: IMqttToken) {
                    // Success is reported after a 1000 ms delay. If window is null, nothing is
                    // posted and the loading indicator stays.
                    window?.decorView?.postDelayed({
                        ToastUtils.show("保存成功")
                        cancelLoadingMessage()
                        finish()
                    }, 1000)
                }

                override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable) {
                    // Unlike success, failure keeps the screen open so the user can retry.
                    cancelLoadingMessage()
                    ToastUtils.show("保存失败")
                }
            })
    }
}
