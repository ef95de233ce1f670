/*
 * Saves one Eagle timer by copying the switch state and the start and stop minutes into the fan,
 * heat or silent fields of the incoming MqttEagleSetting, fixing six pm fields to set values, and
 * publishing the whole object through MqttEagleManager. On success the screen closes after one
 * second; on failure it stays open.
 */
package com.alroza.xinfeng.ui.setting

import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import java.io.Serializable

class EagleTimerSettingActivity : TimerSettingBaseActivity() {

    override fun saveSetting(oldSetting: Serializable, timerType: Int, on: Boolean, start: Int, stop: Int) {
        // Any other setting type returns here, before the loading indicator shows, so nothing is
        // sent.
        if (oldSetting !is MqttEagleSetting) return
        showDefaultLoading()
        // A timerType outside 1 to 3 changes no timer field, but the message is still sent.
        when (timerType) {
            1 -> oldSetting.apply {
                // The switch state is sent as 1 for on and 0 for off.
                fanTimer = if (on) 1 else 0
                fanStart = start
                fanStop = stop
            }
            2 -> oldSetting.apply {
                heatTimer = if (on) 1 else 0
                heatStart = start
                heatStop = stop
            }
            3 -> oldSetting.apply {
                silentTimer = if (on) 1 else 0
                silentStart = start
                silentStop = stop
            }
        }
        // These six fields are overwritten on every save, whatever the timerType, so any values
        // carried in oldSetting are replaced.
        oldSetting.apply {
            pm25Avg = 50
            pm10Avg = 80
            pm25HepaFactor = 70
            pm10HepaFactor = 160
            pm25G4Factor = 70
            pm10G4Factor = 160
        }

        MqttEagleManager.getInstance().sendMessage(oldSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                // The toast, the loading dismissal and finish run one second after the publish
                // succeeds. With no window, the block is never posted.
                window?.decorView?.postDelayed({
                    ToastUtils.show("保存成功")
                    cancelLoadingMessage()
                    finish()
                }, 1000)

            }

            // The activity stays open with the user's edits, so Save can be tapped again.
            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                cancelLoadingMessage()
                ToastUtils.show("保存失败")
            }
        })
    }

}
