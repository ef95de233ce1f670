/*
 * Lets the user edit a fan's AI sleep curve: an on/off switch, a start and end time, three values
 * read from seekbars, and a maximum CADR level. onCreate reads the Device and MqttFanSetting
 * passed in by start(), fills the widgets through applySettings, and keeps startTime and endTime
 * in step with the time seek view. Saving first fetches a fresh FanReport and turns it into an
 * MqttFanSetting. It then overwrites only the sleep fields from the widgets and publishes the
 * result over MQTT, closing the screen when the publish succeeds.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api2.FanApi
import com.alroza.fan.FanSpeedConverter
import com.alroza.fan.widget.AISleepTimeSeekView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.normalizeMinute
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_fan_ai_sleep_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

/**
 * 空气循环扇的 AI 睡眠设置
 */
class AISleepSettingActivity : ToolbarStatusBarActivity() {

    /**
     * Set only after both extras pass the type checks in onCreate, and every later method relies
     * on them.
     */
    private lateinit var mDevice: Device
    private lateinit var mSetting: MqttFanSetting

    /**
     * Start and end of the sleep window in minutes of the day, after normalizeMinute. They are
     * written only by the time seek listener and read when the message is built.
     */
    private var startTime = 0
    private var endTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_ai_sleep_setting)

        val deviceDetail = intent.getSerializableExtra(KEY_DEVICE_DETAIL)
        val wrapper = intent.getSerializableExtra(KEY_FAN_SETTING)
        // Both extras must be present and of the right type. Otherwise the screen shows a toast
        // and closes before any view is wired.
        if (deviceDetail == null || deviceDetail !is Device || wrapper == null || wrapper !is MqttFanSetting) {
            ToastUtils.show("参数无效")
            finish()
            return
        } else {
            mDevice = deviceDetail
            mSetting = wrapper
        }

        aiSleepSettingSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                updateCurveVisibility(1)
            }

            override fun onSwitchedOff() {
                updateCurveVisibility(0)
            }
        })
        // The stored sleepCurve picks the starting layout, and only the value 1 shows the curve
        // controls.
        updateCurveVisibility(mSetting.sleepCurve)
        aiSleepSettingSwitchView.setState(mSetting.sleepCurve == 1)

        aiSleepTimeSeekView.setOnTimeChangedListener(object : AISleepTimeSeekView.OnTimeChangedListener {
            override fun onTimeChanged(startTimeMin: Int, endTimeMin: Int) {
                // The normalized values are kept for saving, while the labels below are formatted
                // from the raw minutes.
                startTime = startTimeMin.normalizeMinute()
                endTime = endTimeMin.normalizeMinute()

                aiSleepStartTime.text = DateUtils.formatMinutesOfDay(startTimeMin)
                aiSleepEndTime.text = DateUtils.formatMinutesOfDay(endTimeMin)
                // Each time gets labels 30 minutes before and after it, matching the outer edges
                // of the first and third curve segments that sendSetting builds.
                aiSleepStartTimeBefore.text = DateUtils.formatMinutesOfDay(startTimeMin - 30)
                aiSleepStartTimeAfter.text = DateUtils.formatMinutesOfDay(startTimeMin + 30)
                aiSleepEndTimeBefore.text = DateUtils.formatMinutesOfDay(endTimeMin - 30)
                aiSleepEndTimeAfter.text = DateUtils.formatMinutesOfDay(endTimeMin + 30)

                //时长不足 300 分钟时显示提示
                val duration = (endTimeMin - startTimeMin).normalizeMinute()
                if (duration < 300) {
                    aiSleepTimeTips.visibility = View.VISIBLE
                    //如果开关开起，则不能提交
                    if (aiSleepSettingSwitchView.isChecked) {
                        aiSleepSaveAction.isEnabled = false
                    }
                } else {
                    // With a window of at least 300 minutes, save is enabled whatever the switch
                    // state.
                    aiSleepTimeTips.visibility = View.GONE
                    aiSleepSaveAction.isEnabled = true
                }
            }
        })

        aiSleepResetAction.setOnClickListener {
            showResetDialog()
        }

        aiSleepSaveAction.setOnClickListener {
            loadReport()
        }

        val defaultStartTime: Int
        val defaultEndTime: Int
        // A stored window of 0 and 0 counts as unset and gets 23:00 to 07:30. Otherwise the window
        // is rebuilt from the middle segment, which sendSetting stores as start+30 to end-30. For
        // example, a saved start of 1380 was stored as sleepStart2 1410, and 1410 - 30 brings back
        // 1380.
        if (mSetting.sleepStart2 == 0 && mSetting.sleepEnd2 == 0) {
            defaultStartTime = 23 * 60
            defaultEndTime = 7 * 60 + 30
        } else {
            defaultStartTime = mSetting.sleepStart2 - 30
            defaultEndTime = mSetting.sleepEnd2 + 30
        }
        applySettings(defaultStartTime, defaultEndTime, mSetting.sleepT1, mSetting.sleepT2, mSetting.sleepT3, mSetting.sleepMaxCadr)
    }

    private fun loadReport() {
        showDefaultLoading()
        // A fresh report is fetched so that the message carries the device's current values for
        // every field this screen does not touch. On error the loading indicator is cleared and a
        // failure toast is shown.
        disposables.add(FanApi().getFanReport(mDevice.id).subscribe({
            sendSetting(it)
        }, {
            cancelLoadingMessage()
            ToastUtils.show(R.string.fan_appoint_failure)
        }))
    }

    private fun sendSetting(reportInfo: FanReport) {
        val newSetting = reportInfo.toMqttFanSetting(mDevice.id, mDevice.key)
        newSetting.sleepCurve = if (aiSleepSettingSwitchView.isChecked) 1 else 0
        // The window becomes three adjoining segments: start ±30, start+30 to end-30, and end ±30.
        // For 23:00 to 07:30 (1380 and 450) these are 1350–1410, 1410–420 and 420–480, each passed
        // through normalizeMinute.
        newSetting.sleepStart1 = (startTime - 30).normalizeMinute()
        newSetting.sleepEnd1 = (startTime + 30).normalizeMinute()
        newSetting.sleepStart2 = newSetting.sleepEnd1
        newSetting.sleepEnd2 = (endTime - 30).normalizeMinute()
        newSetting.sleepStart3 = newSetting.sleepEnd2
        newSetting.sleepEnd3 = (endTime + 30).normalizeMinute()

        newSetting.sleepT1 = aiSleepStartTimeTSeekbar.getProgress()
        newSetting.sleepT2 = aiSleepRangeTimeTSeekbar.getProgress()
        newSetting.sleepT3 = aiSleepEndTimeTSeekbar.getProgress()
        // The widget works in levels and the message in raw values, which is the reverse of the
        // conversion in applySettings.
        newSetting.sleepMaxCadr = FanSpeedConverter.levelToRaw(aiSleepMaxCadrView.getMaxCadr())
        newSetting.isC6 = false

        // On success the screen shows a toast and closes. On failure it only shows a toast, so the
        // user can try again.
        MqttFanManager.getInstance().sendMessage(newSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.fan_appoint_success)
                finish()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                ToastUtils.show(R.string.fan_appoint_failure)
            }
        })
        // The loading indicator is cleared as soon as the publish is handed off, before either
        // callback runs.
        cancelLoadingMessage()
    }

    private fun updateCurveVisibility(curve: Int) {
        if (curve == 1) {
            aiSleepSettingMsg.visibility = View.GONE
            aiSleepSettingContainer.visibility = View.VISIBLE
            // Showing the curve hands the current window back to the time seek view.
            aiSleepTimeSeekView.setTimeRange(startTime.toInt(), endTime.toInt())
        } else {
            aiSleepSettingMsg.visibility = View.VISIBLE
            aiSleepSettingContainer.visibility = View.GONE
            // With the curve off, the time window no longer blocks saving, so save is enabled
            // again.
            aiSleepSaveAction.isEnabled = true
        }
    }

    private fun showResetDialog() {
        val builder = CommonDialog.DialogBuilder(this)
        builder.setMessage("是否要恢复默认值？")
        builder.setConfirmTextColor(R.color.text_color_yellow)
        builder.setConfirmListener(object : CommonDialog.DialogConfirmListener {
            override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                if (confirm) {
                    // Default values are 23:00 to 07:30, sleepT1 to sleepT3 of 21, 22 and 26, and
                    // a raw max CADR of 72. The switch state is left as it is.
                    applySettings(23 * 60, 7 * 60 + 30, 21, 22, 26, 72)
                }
                dialog.dismiss()
            }
        })
        builder.build().show()
    }

    /**
     * Pushes values into the widgets only. startTime and endTime are set by the time seek
     * listener, not here.
     */
    private fun applySettings(startTimeMin: Int, endTimeMin: Int, sleepT1: Int, sleepT2: Int, sleepT3: Int, sleepMaxCadr: Int) {
        aiSleepTimeSeekView.setTimeRange(startTimeMin, endTimeMin)
        aiSleepStartTimeTSeekbar.setProgress(sleepT1)
        aiSleepRangeTimeTSeekbar.setProgress(sleepT2)
        aiSleepEndTimeTSeekbar.setProgress(sleepT3)
        aiSleepMaxCadrView.setLevel(FanSpeedConverter.rawToLevel(sleepMaxCadr))
    }

    companion object Starter {
        private const val KEY_DEVICE_DETAIL = "bundle_key_device_detail"

        private const val KEY_FAN_SETTING = "bundle_key_fan_setting"

        /**
         * Packs the device and the current setting as serializable extras under the keys that
         * onCreate reads back.
         */
        fun start(context: Context, device: Device, setting: MqttFanSetting) {
            val intent = Intent(context, AISleepSettingActivity::class.java)
            intent.putExtra(KEY_DEVICE_DETAIL, device)
            intent.putExtra(KEY_FAN_SETTING, setting)
            context.startActivity(intent)
        }
    }
}
