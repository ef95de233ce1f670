/*
 * Lets the user choose a target temperature from 16 to 30 and send it to the fan. onCreate reads
 * the Device and the previous target from the Intent, clamps the target, syncs the seek bar and
 * the large label, and updates the label while the bar is dragged. Saving is blocked while the
 * cached MQTT report shows the sleep curve active. Otherwise it fetches a fresh FanReport,
 * replaces aimt and publishes the result through MqttFanManager. targetT holds the last confirmed
 * value: any failure resets the bar and label to it, while success stores the new value and closes
 * the screen.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import app.api2.FanApi
import com.alroza.airwater.widget.TargetTSettingSeekBar
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_fan_target_t_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class FanTargetTSettingActivity : ToolbarStatusBarActivity() {

    private lateinit var mDevice: Device

    /**
     * Last confirmed target, kept within 16..30; failures restore the UI to this value.
     */
    private var targetT = 21

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_target_t_setting)
        intent?.let {
            val obj = intent.getSerializableExtra("bundle_key_device_info")
            // A non-Device extra leaves mDevice uninitialized, and the isInitialized check below
            // catches that.
            if (obj is Device) {
                mDevice = obj
            }
            // Clamping examples: 35 becomes 30, 10 becomes 16, and 21 stays 21.
            targetT = intent.getIntExtra("bundle_key_old_target_h", 21)
            // keep the target within 16..30
            if (targetT < 16) {
                targetT = 16
            } else if (targetT > 30) {
                targetT = 30
            }
        }
        // This check is the only guard; without it, the first access to mDevice would throw.
        if (!::mDevice.isInitialized) {
            ToastUtils.show("无效参数")
            finish()
            return
        }
        fanCurTargetT.text = buildTemperatureText(targetT)
        fanCurTargetTSeekBar.targetT = targetT
        fanCurTargetTSeekBar.setOnSeekBarChangeListener(object : TargetTSettingSeekBar.OnTargetChangeListener {
            // The label follows every bar change, but targetT stays unchanged until the device
            // confirms.
            override fun onValueChanged(seekBar: TargetTSettingSeekBar?, progress: Int, fromUser: Boolean) {
                fanCurTargetT.text = buildTemperatureText(progress)
            }

            override fun onTouchStart(seekBar: TargetTSettingSeekBar?) {
            }

            override fun onTouchEnd(seekBar: TargetTSettingSeekBar?) {
            }
        })
        fanTargetTSetting.setOnClickListener {
            // A device id of 0 reports success and closes without sending anything.
            if (mDevice.id == 0L) {
                ToastUtils.show(R.string.device_setting_success)
                finish()
                return@setOnClickListener
            }
            val progress = fanCurTargetTSeekBar.targetT
            sendTargetToDevice(progress)
        }

        // The report is read once at start to disable the button; sendTargetToDevice reads it
        // again at click time.
        val fanReport = MqttFanManager.getInstance().report
        if (fanReport != null && fanReport.sleepCurveStatus == 1) {
            fanTargetTSetting.isEnabled = false
            fanTargetTSettingDisable.visibility = View.VISIBLE
        }
    }

    private fun buildTemperatureText(progress: Int): SpannableString {
        // For 24 this gives "24℃", and the span covers index 2 to 3, the ℃ sign, at 30% size.
        val spanText = SpannableString("$progress℃")
        spanText.setSpan(RelativeSizeSpan(0.3f), spanText.length - 1, spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanText
    }

    private fun sendTargetToDevice(progress: Int) {
        val fanReport = MqttFanManager.getInstance().report
        if (fanReport != null && fanReport.sleepCurveStatus == 1) {
            ToastUtils.show("请先退出睡眠温度曲线再修改目标温度")
            return
        }
        showDefaultLoading()
        val disposable = FanApi().getFanReport(mDevice.id)
            .subscribe({
                // The spinner is dismissed before the MQTT publish, so the publish runs without
                // one.
                cancelLoadingMessage()
                it.aimt = progress
                val fanSetting = it.toMqttFanSetting(mDevice.id, mDevice.key)
                sendTargetSetting(fanSetting)
            }, {
                cancelLoadingMessage()
                // The fetch failed, so the bar and label go back to the last confirmed target.
                fanCurTargetTSeekBar.targetT = targetT
                fanCurTargetT.text = buildTemperatureText(targetT)
                ToastUtils.show(R.string.device_setting_failed)
            })
        disposables.add(disposable)
    }

    private fun sendTargetSetting(fanSetting: MqttFanSetting) {
        MqttFanManager.getInstance().sendMessage(fanSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.device_setting_success)
                // aimt here is the progress written into the report, so it becomes the new
                // confirmed target.
                targetT = fanSetting.aimt
                fanCurTargetTSeekBar.targetT = targetT
                fanCurTargetT.text = buildTemperatureText(targetT)
                // Unlike the failure path, success closes the screen at once.
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                ToastUtils.show(R.string.device_setting_failed)
                fanCurTargetTSeekBar.targetT = targetT
                fanCurTargetT.text = buildTemperatureText(targetT)
            }
        })
    }

    companion object {
        /**
         * Any int is accepted for oldTargetT because onCreate clamps it on read.
         */
        fun start(context: Context, device: Device, oldTargetT: Int) {
            val intent = Intent(context, FanTargetTSettingActivity::class.java)
            intent.putExtra("bundle_key_device_info", device)
            intent.putExtra("bundle_key_old_target_h", oldTargetT)
            context.startActivity(intent)
        }
    }

}
