/*
 * Lets the user pick a fan oscillation angle and pushes it to the device. The launcher passes a
 * Device, a starting angle and a flag type through the Intent. onCreate sets the angle view and
 * makes the four preset buttons act as a single-choice group by disabling the selected one. Saving
 * fetches a fresh FanReport from FanApi, replaces only its shakeAngle, converts it to an MQTT
 * setting and sends it through MqttFanManager. The shared handler delays closing after the MQTT
 * result, and onDestroy clears its pending posts.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.api2.FanApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_fan_shake_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class FanShakeSettingActivity : ToolbarStatusBarActivity() {

    /**
     * Assigned only after onCreate confirms the extra is a Device, so every later use depends on
     * onCreate having returned normally.
     */
    private lateinit var mDevice: Device

    /**
     * Starting angle from the Intent, 120 when the extra is absent; saving reads the view's
     * current angle rather than this field.
     */
    private var shakeAngle = 0

    // 20 marks a C6 device
    private var flagType = 10

    /**
     * Bound to the main looper so the delayed work posted from MQTT callbacks runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_shake_setting)

        val obj = intent.getSerializableExtra("bundle_key_device_detail")
        flagType = intent.getIntExtra("bundle_key_flag_type", 10)
        // A missing or wrong-typed extra closes the screen before mDevice is ever read.
        if (obj == null || obj !is Device) {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        this.mDevice = obj

        shakeAngle = intent.getIntExtra("bundle_key_sRhake_angle", 120)
        fanShakeAngleView.angle = shakeAngle
        shakeSettingSaveAction.setOnClickListener {
            // The view's angle is what gets saved, so preset taps take effect only by changing the
            // view.
            val shakeAngle = fanShakeAngleView.angle
            saveShakeAngle(shakeAngle)
        }

        // Each preset re-enables all four buttons and then disables itself, so the disabled button
        // shows the current choice.
        fanShake30.setOnClickListener {
            enableAngleButtons()
            fanShake30.isEnabled = false
            fanShakeAngleView.angle = 30
        }
        fanShake60.setOnClickListener {
            enableAngleButtons()
            fanShake60.isEnabled = false
            fanShakeAngleView.angle = 60
        }
        fanShake90.setOnClickListener {
            enableAngleButtons()
            fanShake90.isEnabled = false
            fanShakeAngleView.angle = 90
        }
        fanShake120.setOnClickListener {
            enableAngleButtons()
            fanShake120.isEnabled = false
            fanShakeAngleView.angle = 120
        }

        enableAngleButtons()
        // Maps the starting angle onto the first preset at or above it: 45 disables the 60 button,
        // 30 or below disables 30, and anything above 90 disables 120.
        when {
            shakeAngle <= 30 -> fanShake30.isEnabled = false
            shakeAngle <= 60 -> fanShake60.isEnabled = false
            shakeAngle <= 90 -> fanShake90.isEnabled = false
            else -> fanShake120.isEnabled = false
        }
        
        // C6 devices show extra tip views and a different centre label.
        if (flagType == 20) {
            c6Top1Tip.visibility = View.VISIBLE
            c6TopTip.visibility = View.VISIBLE
            c6BottomTip.visibility = View.VISIBLE
            c6CenterTip.text = "左右"
        }
    }
    
    private fun enableAngleButtons() {
        fanShake30.isEnabled = true
        fanShake60.isEnabled = true
        fanShake90.isEnabled = true
        fanShake120.isEnabled = true
    }

    private fun saveShakeAngle(shakeAngle: Int) {
        showDefaultLoading()
        // The second argument passes whether the device is a C6.
        val disposable = FanApi().getFanReport(mDevice.id, flagType == 20)
            .subscribe({
                // Only the angle is replaced; the rest of the report goes back unchanged, so the
                // device keeps its other settings.
                it.shakeAngle = shakeAngle
                sendSettingToDevice(it)
            }, {
                cancelLoadingMessage()
                ToastUtils.show(R.string.device_setting_failed)
            })
        disposables.add(disposable)
    }

    private fun sendSettingToDevice(report: FanReport) {
        val fanSetting = report.toMqttFanSetting(mDevice.id, mDevice.key)
        fanSetting.isC6 = (flagType == 20)
        MqttFanManager.getInstance().sendMessage(fanSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.device_setting_success)
                // The success toast shows at once; the spinner and the screen close 500 ms later.
                handler.postDelayed({
                    cancelLoadingMessage()
                    finish()
                }, 500L)
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                // On failure the screen stays open for another try, and only the spinner is
                // dismissed.
                handler.postDelayed({
                    cancelLoadingMessage()
                }, 500L)
                ToastUtils.show(R.string.device_setting_failed)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads.
         */
        fun start(context: Context, device: Device, shakeAngle: Int, flagType: Int) {
            val intent = Intent(context, FanShakeSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_sRhake_angle", shakeAngle)
            intent.putExtra("bundle_key_flag_type", flagType)
            context.startActivity(intent)
        }
    }

}
