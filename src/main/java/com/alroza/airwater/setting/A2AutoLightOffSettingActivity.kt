/*
 * Settings screen for the A2 automatic indicator-light-off feature, offering a mute-lamp mode or a
 * timed mode with a start and a stop time. Launcher.start packs the device, the times, the mode
 * flags and the previous MqttAwSetting into the intent. onCreate reads them, wires the switch, the
 * mode buttons and the time fields, then builds the picker. nightLight, clearTimer, startMinutes
 * and stopMinutes hold the user's choices until saveSetting copies them into the previous setting
 * and sends it over MQTT.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.util.DateUtils
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import java.io.Serializable

/**
 * A2自动熄灭指示灯设置
 */
class A2AutoLightOffSettingActivity : ToolbarStatusBarActivity() {

    /**
     * Raw times from the intent; onCreate copies them into startMinutes and stopMinutes, which are
     * the values the screen edits.
     */
    private var timerStart: Int = 0
    private var timerStop: Int = 0
    private var clearTimer: Int = 0
    private var nightLight: Int = 0
    /**
     * Set only in onCreate after a valid Device extra. saveSetting casts it to MqttAwSetting, and
     * the cast holds because the save button is wired only after that type check.
     */
    private lateinit var oldSetting: Serializable
    /**
     * These defaults are replaced in onCreate by the intent times, which fall back to 0 when the
     * extras are missing.
     */
    private var startMinutes = 22 * 60
    private var stopMinutes = 8 * 60
    /**
     * 0 means the picker edits the start time, 1 the stop time.
     */
    private var pickingTarget: Int = 0
    /**
     * Assigned in setupTimePicker; fillPickerOptions and selectPickingTarget throw if they run
     * earlier.
     */
    private lateinit var optionPicker: PickerView<Any>

    inner class TimePickListener : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
            // The two picker columns give hour and minute indexes, so 22 and 30 make 1350 minutes.
            val curMinutes = options1 * 60 + options2
            if (pickingTarget == 0) {
                startMinutes = curMinutes
            } else if (pickingTarget == 1) {
                stopMinutes = curMinutes
            }
            showTimeLabels()
        }
    }

    private fun setupTimePicker() {
        PickerView.Builder(this, TimePickListener())
            .setTitleText("")
            .setDecorView(findViewById<FrameLayout>(R.id.a2TimerSettingPickerContainer))
            .setVisibleItemCount(9)
            .setBgColor(0)
            .setTextColorCenter(Color.parseColor("#222222"))
            .setDividerColor(Color.parseColor("#cccccc"))
            .setTextColorOut(Color.parseColor("#666666"))
            .setContentTextSize(21)
            .isCenterLabel(true)
            .setCyclic(true, true, true)
            .setOutSideCancelable(false)
            .setLineSpacingMultiplier(0f)
            .setLayoutRes(R.layout.picker_view_custom_center, NoOpListener)
            .isDialog(false)
            .build().run {
                // Must be assigned before fillPickerOptions, which fills optionPicker.
                this.also { optionPicker = it }
                fillPickerOptions()
                show()
            }
    }

    /**
     * Copies the mode flags into the previous setting. The clear window is overwritten only in
     * timed mode, so in other modes the old clearStart and clearStop are kept.
     */
    private fun saveSetting() {
        showDefaultLoading()
        (oldSetting as MqttAwSetting).apply {
            nightLight = this@A2AutoLightOffSettingActivity.nightLight
            clearTimer = this@A2AutoLightOffSettingActivity.clearTimer
            if (this@A2AutoLightOffSettingActivity.clearTimer == 1) {
                clearStart = startMinutes
                clearStop = stopMinutes
            }
            sendSetting(this)
        }
    }

    /**
     * Highlights the chosen field and moves the picker to its value, e.g. 1350 selects hour 22,
     * minute 30.
     */
    private fun selectPickingTarget(target: Int) {
        pickingTarget = target
        if (pickingTarget == 0) {
            findViewById<TextView>(R.id.a2TimerSettingStartTime)
                .setBackgroundColor(resources.getColor(R.color.mySubBlue))
            findViewById<TextView>(R.id.a2TimerSettingStopTime).background = null
            optionPicker.setSelectOptions(startMinutes / 60, startMinutes % 60)
        } else {
            findViewById<TextView>(R.id.a2TimerSettingStartTime).background = null
            findViewById<TextView>(R.id.a2TimerSettingStopTime)
                .setBackgroundColor(resources.getColor(R.color.mySubBlue))
            optionPicker.setSelectOptions(stopMinutes / 60, stopMinutes % 60)
        }
    }

    /**
     * On success a toast is shown and the screen closes; on failure only a toast is shown and the
     * screen stays open.
     */
    private fun sendSetting(setting: MqttAwSetting) {
        MqttAwManager.getInstance().sendMessage(setting,
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    ToastUtils.show(R.string.setting_save_success)
                    finish()
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    ToastUtils.show(R.string.setting_save_fail)
                }
            })
        // Runs as soon as sendMessage returns, before either callback.
        cancelLoadingMessage()
    }

    private fun fillPickerOptions() {
        val hourList = ArrayList<String>()
        val minuteList = ArrayList<ArrayList<String>>()
        // Twenty-four zero-padded hours, each paired with its own list of sixty zero-padded
        // minutes, for the picker's two linked columns.
        for (i in 0..23) {
            if (i < 10) {
                hourList.add("0$i")
            } else {
                hourList.add("$i")
            }
            val minute = ArrayList<String>()
            for (j in 0..59) {
                if (j < 10) {
                    minute.add("0$j")
                } else {
                    minute.add("$j")
                }
            }
            minuteList.add(minute)
        }
        // The third column is null, so the picker shows only hours and minutes.
        optionPicker.setPicker(hourList, minuteList, null)
    }

    /**
     * Mute mode hides the time range and clears clearTimer, so saving leaves the clear window
     * untouched.
     */
    private fun selectMuteLamp() {
        findViewById<ImageView>(R.id.a2MuteLampIv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.a2TimeLampIv).visibility = View.GONE
        findViewById<LinearLayout>(R.id.a2TimerSettingContainer).visibility = View.GONE
        nightLight = 1
        clearTimer = 0
    }

    /**
     * Timed mode shows the time range; the two modes always set nightLight and clearTimer to
     * opposite values.
     */
    private fun selectTimeLamp() {
        findViewById<ImageView>(R.id.a2MuteLampIv).visibility = View.GONE
        findViewById<ImageView>(R.id.a2TimeLampIv).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.a2TimerSettingContainer).visibility = View.VISIBLE
        nightLight = 0
        clearTimer = 1
    }

    private fun showTimeLabels() {
        findViewById<TextView>(R.id.a2TimerSettingStartTime).text =
            "从  " + DateUtils.formatMinutesOfDay(startMinutes) + "  开启"
        findViewById<TextView>(R.id.a2TimerSettingStopTime).text =
            "至  " + DateUtils.formatMinutesOfDay(stopMinutes) + "  关闭"
    }

    /**
     * prevState is stored under the nightLight key. oldSetting must be an MqttAwSetting, or
     * onCreate stops before wiring the screen.
     */
    companion object Launcher {
        fun start(
            context: Context,
            device: Device,
            timeStart: Int,
            timeStop: Int,
            clearTimer: Int,
            prevState: Int,
            oldSetting: Serializable
        ) {
            val intent = Intent(context, A2AutoLightOffSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_timer_start", timeStart)
            intent.putExtra("bundle_key_timer_stop", timeStop)
            intent.putExtra("bundle_key_cleartimer", clearTimer)
            intent.putExtra("bundle_key_nightLight", prevState)
            intent.putExtra("BUNDLE_KEY_OLD_SETTING", oldSetting)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_a2_simple_setting)
        val device = intent.getSerializableExtra("bundle_key_device_detail")
        // Without a Device extra, the screen shows an error toast and closes.
        if (device != null && device is Device) {
            // The !! throws if the old-setting extra is missing.
            oldSetting = intent.getSerializableExtra("BUNDLE_KEY_OLD_SETTING")!!
            timerStart = intent.getIntExtra("bundle_key_timer_start", 0)
            timerStop = intent.getIntExtra("bundle_key_timer_stop", 0)
            nightLight = intent.getIntExtra("bundle_key_nightLight", 0)
            clearTimer = intent.getIntExtra("bundle_key_cleartimer", 0)
            // A setting of another type leaves the layout on screen with no listeners attached.
            if (oldSetting !is MqttAwSetting) {
                return
            }
            startMinutes = timerStart
            stopMinutes = timerStop
            // The switch starts on when either mode was active.
            findViewById<SwitchView>(R.id.simpleSettingSwitchView).setState(
                nightLight == 1 || clearTimer == 1)
            if (nightLight == 1 || clearTimer == 1) {
                findViewById<TextView>(R.id.simpleSettingMsg).visibility = View.GONE
                findViewById<LinearLayout>(R.id.a2LampLl).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.simpleSettingMsg).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.a2LampLl).visibility = View.GONE
            }
            findViewById<RoundTextView>(R.id.simpleSettingSaveAction).setOnClickListener {
                saveSetting()
            }
            findViewById<SwitchView>(R.id.simpleSettingSwitchView).setOnStateChangedListener(
                object : SwitchView.OnStateChangedListener {
                    // Switching on sets nightLight without touching clearTimer or the mode icons.
                    override fun onSwitchedOn() {
                        findViewById<TextView>(R.id.simpleSettingMsg).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.a2LampLl).visibility =
                            View.VISIBLE
                        nightLight = 1
                    }

                    // Switching off clears both flags, so saving afterwards turns off both modes.
                    override fun onSwitchedOff() {
                        findViewById<TextView>(R.id.simpleSettingMsg).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.a2LampLl).visibility = View.GONE
                        nightLight = 0
                        clearTimer = 0
                    }
                })
            findViewById<TextView>(R.id.simpleSettingMsg).text =
                "开启后，A2 加湿器将在符合条件的时候自动关闭指示灯，同时调低按键灯亮度。当有操作时指示灯亮起，无操作30秒指示灯再次关闭。"
            findViewById<TextView>(R.id.simpleSettingTitle).text = "自动熄灭指示灯"
            findViewById<TextView>(R.id.a2MuteLampTv).setOnClickListener {
                selectMuteLamp()
            }
            findViewById<TextView>(R.id.a2TimeLampTv).setOnClickListener {
                selectTimeLamp()
            }
            findViewById<TextView>(R.id.a2TimerSettingStartTime).setOnClickListener {
                selectPickingTarget(0)
            }
            findViewById<TextView>(R.id.a2TimerSettingStopTime).setOnClickListener {
                selectPickingTarget(1)
            }
            // If both flags arrive as 1, selectTimeLamp runs last, which leaves nightLight at 0
            // and clearTimer at 1.
            if (nightLight == 1) {
                selectMuteLamp()
            }
            if (clearTimer == 1) {
                selectTimeLamp()
            }
            // Must come before selectPickingTarget, which uses optionPicker.
            setupTimePicker()
            selectPickingTarget(0)
            showTimeLabels()
        } else {
            ToastUtils.show("参数无效")
            finish()
        }
    }
}
