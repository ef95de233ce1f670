/*
 * Lets the user pick a target humidity from 20 to 70 percent for an air-water device and applies
 * it. onCreate reads the device and old value from the extras that start puts in, clamps the
 * value, and wires a seek bar whose progress is mapped to a percentage for the labels. On confirm,
 * the experience device stores the value locally. Any other device goes through saveTargetH, which
 * fetches the full report, sets the new threshold and passes it to sendSetting to publish over
 * MQTT. The targetH field holds the last confirmed value, and the UI falls back to it on any
 * failure.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api2.DeviceApi
import com.alroza.airwater.widget.TargetHSettingSeekBar
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.ui.experience.AirWaterExperienceFragment
import com.alroza.xinfeng.util.AirLevelHelper
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.saw_activity_aw_target_h_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwTargetHSettingActivity : ToolbarStatusBarActivity() {
    override fun getToolbarTitleResId() = 0

    private var device: Device? = null
    /**
     * Last confirmed target humidity. After onCreate it stays within 20..70, and the UI is
     * restored to it when saving fails.
     */
    private var targetH = 20

    companion object {
        /**
         * The extra keys must match those read in onCreate, where the device is read back with
         * getSerializableExtra.
         */
        fun start(context: Context, device: Device, oldTargetH: Int) {
            val intent = Intent(context, AwTargetHSettingActivity::class.java)
            intent.putExtra("bundle_key_device_info", device)
            intent.putExtra("bundle_key_old_target_h", oldTargetH)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.saw_activity_aw_target_h_setting)

        intent?.apply {

            (getSerializableExtra("bundle_key_device_info") as? Device)?.let {
                device = it
            }

            targetH = getIntExtra("bundle_key_old_target_h", 20)

            // Clamps an out-of-range stored value, so 15 becomes 20 and 80 becomes 70, keeping the
            // first display and any rollback in range.
            if (targetH < 20) {
                targetH = 20
            } else if (targetH > 70) {
                targetH = 70
            }
        }

        // A missing or wrong-typed device extra closes the screen here, which is what lets the
        // click handler below use device!!.
        if (device == null) {
            ToastUtils.show("无效参数")
            finish()
            return
        }

        awCurTargetH.text = AirLevelHelper.percentSpan(targetH)
        awCurTargetHSeekBar.setProgress(targetH)
        // Values 40, 45 and 50 show a placeholder in the seek label instead of a number, while the
        // text above still shows the percentage.
        awCurTargetHSeekNum.text = if (targetH == 40) {
            "--"
        } else if (targetH == 45) {
            "--"
        } else if (targetH == 50) {
            "--"
        } else {
            targetH.toString() + "%"
        }
        awCurTargetHSeekBar.setOnSeekBarChangeListener(object :
            TargetHSettingSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: TargetHSettingSeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Maps progress linearly onto 20..70. For example, 37 gives 37/100*50+20 = 38.5,
                // truncated to 38. The clamp covers progress above 100.
                var h = (progress / 100f * 50 + 20).toInt()
                if (h > 70) h = 70
                awCurTargetH.text = AirLevelHelper.percentSpan(h)
                awCurTargetHSeekNum.text = if (h == 40) {
                    "--"
                } else if (h == 45) {
                    "--"
                } else if (h == 50) {
                    "--"
                } else {
                    h.toString() + "%"
                }
            }

            override fun onTouchStart(seekBar: TargetHSettingSeekBar) {
            }

            override fun onTouchEnd(seekBar: TargetHSettingSeekBar?) {
            }
        })
        awTargetHSetting.setOnClickListener {
            // Recomputes the value from the bar with the same mapping as onProgressChanged rather
            // than reading targetH, which only changes after a successful send.
            var h = (awCurTargetHSeekBar.getProgress() / 100f * 50 + 20).toInt()
            if (h > 70) {
                h = 70
            }
            val device = device!!
            // A device id of 0 is the experience device; its value is kept locally
            if (device.id == 0L) {
                AirWaterExperienceFragment.targetHumidity = h
                ToastUtils.show("设置成功")
                finish()
            } else {
                saveTargetH(h)
            }
        }
    }

    /**
     * Fetches the report first so the outgoing setting is built from the device's current values,
     * with only hThreshold replaced by the new value.
     */
    private fun saveTargetH(targetH: Int) {
        showDefaultLoading()
        disposables.add(
            DeviceApi().getAwFullReport(device!!.id)
                .subscribe({ report: AwReport ->
                    cancelLoadingMessage()
                    report.hThreshold = targetH
                    val mqttAwSetting =
                        report.toMqttAwSetting(device!!.id, device!!.key)
                    sendSetting(mqttAwSetting)
                }, {
                    cancelLoadingMessage()
                    // this.targetH is required because the parameter of the same name shadows the
                    // field. The bar and text roll back to the last confirmed value.
                    awCurTargetHSeekBar.setProgress(this.targetH)
                    awCurTargetH.text = AirLevelHelper.percentSpan(this.targetH)
                    ToastUtils.show("设置失败")
                })
        )
    }

    private fun sendSetting(awSetting: MqttAwSetting) {
        MqttAwManager.getInstance()
            .sendMessage(awSetting, object : IMqttActionListener {
                override fun onSuccess(iMqttToken: IMqttToken) {
                    ToastUtils.show("设置成功")
                    // Only after a successful publish does the field take the new value, read back
                    // from the message that was sent.
                    targetH = awSetting.gethThreshold()
                    awCurTargetHSeekBar.setProgress(targetH)
                    awCurTargetH.text = AirLevelHelper.percentSpan(targetH)
                    finish()
                }

                override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable) {
                    ToastUtils.show("设置失败")
                    // Leaves the screen open showing the previous value so the user can try again.
                    awCurTargetHSeekBar.setProgress(targetH)
                    awCurTargetH.text = AirLevelHelper.percentSpan(targetH)
                }
            })
    }
}
