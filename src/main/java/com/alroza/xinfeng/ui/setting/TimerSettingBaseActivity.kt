/*
 * Edits one device timer. The screen reads the timer type, the switch state, the start and stop
 * minutes, the device tag and the device's current setting from the launching Intent, and shows an
 * hour and minute picker inside its own layout. Start and stop are kept as minutes since midnight.
 * Tapping a label sets editTarget, and the picker listener writes each selection into that time
 * and refreshes the labels. On Save, the subclass's saveSetting gets the values. The companion
 * start method builds the Intent and picks the subclass to launch.
 */
package com.alroza.xinfeng.ui.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alroza.airwater.setting.AwTimerSettingActivity
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.listener.OnCustomViewListener
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.util.DateUtils
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import java.io.Serializable

abstract class TimerSettingBaseActivity : ToolbarStatusBarActivity() {

    /**
     * This is the device setting from the Intent. It goes unchanged to saveSetting, where the
     * subclass checks its type and edits it.
     */
    private lateinit var oldSetting: Serializable

    /**
     * 0 means the picker edits startTime and 1 means it edits stopTime. Only setEditTarget changes
     * this value.
     */
    private var editTarget: Int = 0

    /**
     * 1, 2 and 3 choose the fan, heat and silent titles in setupViews. The value is 1 when the
     * extra is missing.
     */
    private var timerType: Int = 1

    private var timerOn = false
    /**
     * These keep the times from the Intent and are used only to seed startTime and stopTime.
     */
    private var savedStartTime = 0
    private var savedStopTime = 0
    /**
     * These are minutes since midnight. Values set from the picker range from 0 (00:00) to 23 * 60
     * + 59 = 1439.
     */
    private var startTime: Int = 0
    private var stopTime: Int = 0
    private var deviceTag: String? = null

    /**
     * setupPicker builds this. setupViews calls setupPicker first, so setEditTarget can use the
     * picker.
     */
    private lateinit var picker: PickerView<Any>

    override fun getToolbarTitleResId(): Int = 0

    abstract fun saveSetting(oldSetting: Serializable, timerType: Int, on: Boolean, start: Int, stop: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When an extra is missing, the type is 1, the switch is off and both times are 0, which
        // is midnight.
        timerType = intent.getIntExtra(BUNDLE_KEY_TIMER_TYPE, 1)
        timerOn = intent.getBooleanExtra(BUNDLE_KEY_TIMER_ON, false)
        savedStartTime = intent.getIntExtra(BUNDLE_KEY_TIMER_START, 0)
        savedStopTime = intent.getIntExtra(BUNDLE_KEY_TIMER_STOP, 0)
        deviceTag = intent.getStringExtra(BUNDLE_KEY_DEVICE_TAG)
        // The !! throws when the Intent has no setting.
        oldSetting = intent.getSerializableExtra(
            TimerSettingBaseActivity.BUNDLE_KEY_OLD_SETTING
        )!!
        // The working copies start from the saved times, so the wheels and labels first show the
        // current timer.
        startTime = savedStartTime
        stopTime = savedStopTime
        if (oldSetting == null) {
            ToastUtils.show("无效参数")
            finish()
            return
        }
        // The layout must be set before setupViews, because every step there looks up views by id.
        setContentView(R.layout.activity_timer_setting)
        setupViews()
    }

    private fun setupPicker() {
        val builder =
            PickerView.Builder(this, PickerTimeListener())
        builder.setTitleText("")
        // The picker is drawn into the layout's timerSettingPickerContainer. With outside cancel
        // off, no dimming and auto dismiss off, it stays on screen.
        builder.setDecorView(findViewById<FrameLayout>(R.id.timerSettingPickerContainer))
        builder.setContentTextSize(9)
        builder.setDefaultIndex(0)
        builder.setTextColorCenter(Color.parseColor("#222222"))
        builder.setDividerColor(Color.parseColor("#cccccc"))
        builder.setTextColorOut(Color.parseColor("#666666"))
        builder.setContentTextSize(21)
        // With cyclic wheels, scrolling past 23 wraps to 00, and past 59 wraps to 00.
        builder.setCyclic(true)
        builder.setWheelEnabled(true, true, true)
        builder.setOutSideCancelable(false)
        builder.setDimAmount(0f)
        builder.setLayoutRes(
            R.layout.pickerview_time,
            object : NoOpPickerListener() {

            }
        )
        builder.setAutoDismiss(false)
        picker = builder.build()
        // The options must be filled before setSelectOptions in setEditTarget sets the wheels to
        // hour and minute indexes.
        fillPickerOptions()
        picker.show()
    }

    private fun setupViews() {
        setupPicker()

        // Toggling the switch only changes what is visible. Its state is read again when Save is
        // tapped.
        findViewById<SwitchView>(R.id.timerSettingSwitchView).setOnStateChangedListener(object :
            SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                updateContentVisibility()
            }

            override fun onSwitchedOff() {
                updateContentVisibility()
            }

        })

        when (timerType) {
            1 -> {
                findViewById<TextView>(R.id.timerSettingTitle).setText(R.string.timing_fan_title)
            }

            // For heat and silent, the description gets the device tag and a space in front when a
            // tag is set. For example, tag "A1" gives "A1 " followed by the text. With no tag, the
            // text shows alone.
            2 -> {
                findViewById<TextView>(R.id.timerSettingTitle).setText(R.string.timing_heat_title)
                val desc = getString(R.string.timing_heat_desc)
                val deviceTag = deviceTag
                val deviceName = if (TextUtils.isEmpty(deviceTag)) "" else deviceTag + " "
                val timerDesc = deviceName + desc
                findViewById<TextView>(R.id.timerSettingDesc).text = timerDesc
            }

            3 -> {
                findViewById<TextView>(R.id.timerSettingTitle).setText(R.string.timing_silent_title)
                val desc = getString(R.string.timing_silent_desc)
                val deviceTag = deviceTag
                val deviceName = if (TextUtils.isEmpty(deviceTag)) "" else deviceTag + " "
                val timerDesc = deviceName + desc
                findViewById<TextView>(R.id.timerSettingDesc).text = timerDesc
            }
        }
        findViewById<TextView>(R.id.timerSettingStartTime).setOnClickListener {
            setEditTarget(0)
        }
        findViewById<TextView>(R.id.timerSettingStopTime).setOnClickListener {
            setEditTarget(1)
        }
        // This passes the switch's current state, not timerOn, along with the edited times.
        findViewById<RoundTextView>(R.id.timerSettingSaveAction).setOnClickListener {
            saveSetting(
                oldSetting,
                timerType,
                findViewById<SwitchView>(R.id.timerSettingSwitchView).isChecked,
                startTime,
                stopTime
            )
        }


        // The start label is selected first. Then the labels and the visibility are set once, so
        // the screen matches the Intent's values.
        findViewById<SwitchView>(R.id.timerSettingSwitchView).setState(timerOn)
        setEditTarget(0)
        updateTimeLabels()
        updateContentVisibility()
    }

    /**
     * This highlights the chosen label, clears the other and moves the wheels to that time. For
     * example, stopTime 1350 selects hour 22 (1350 / 60) and minute 30 (1350 % 60).
     */
    private fun setEditTarget(target: Int) {
        editTarget = target
        if (editTarget == 0) {
            findViewById<TextView>(R.id.timerSettingStartTime).setBackgroundColor(
                resources.getColor(R.color.color_1a4ae9ff)
            )
            findViewById<TextView>(R.id.timerSettingStopTime).background = null
            picker.setSelectOptions(startTime / 60, startTime % 60)
        } else {
            findViewById<TextView>(R.id.timerSettingStartTime).background = null
            findViewById<TextView>(R.id.timerSettingStopTime).setBackgroundColor(
                resources.getColor(R.color.color_1a4ae9ff)
            )
            picker.setSelectOptions(stopTime / 60, stopTime % 60)
        }
    }

    /**
     * 填充选择器的小时与分钟选项
     */
    private fun fillPickerOptions() {
        // There are 24 hour labels and one 60-entry minute list per hour, as the linked second
        // wheel needs. Each index equals its number, so the index maths in setEditTarget and
        // PickerTimeListener holds.
        val hoursList = mutableListOf<Any>()
        val minutesList = mutableListOf<MutableList<Any>>()
        for (i in 0..23) { // 循环添加0-23 小时
            if (i < 10) {
                hoursList += "0$i"
            } else {
                hoursList += "$i"
            }
            val minutes = mutableListOf<Any>()
            for (j in 0..59) { // 循环添加60分钟
                if (j < 10) {
                    minutes.add("0$j")
                } else {
                    minutes.add(j.toString() + "")
                }
            }
            minutesList += minutes
        }

        // The third level is null, so the picker shows only two wheels.
        picker.setPicker(hoursList, minutesList, null)
    }

    private fun updateTimeLabels() {
        findViewById<TextView>(R.id.timerSettingStartTime).text =
            "从  " + DateUtils.formatMinutesOfDay(startTime) + "  开启"
        findViewById<TextView>(R.id.timerSettingStopTime).text =
            "至  " + DateUtils.formatMinutesOfDay(stopTime) + "  关闭"
    }

    /**
     * When on, this shows the container and, except for the fan timer, the description. When off,
     * it hides both.
     */
    private fun updateContentVisibility() {
        if (findViewById<SwitchView>(R.id.timerSettingSwitchView).isChecked) {
            if (timerType != 1) {
                findViewById<TextView>(R.id.timerSettingDesc).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.timerSettingContainer).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.timerSettingDesc).visibility = View.GONE
            findViewById<LinearLayout>(R.id.timerSettingContainer).visibility = View.GONE
        }
    }

    /**
     * This turns wheel indexes into minutes. For example, hour 8 and minute 15 give 8 * 60 + 15 =
     * 495. options3 is ignored.
     */
    inner class PickerTimeListener : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
            val timeMinutes = options1 * 60 + options2
            if (editTarget == 0) {
                startTime = timeMinutes
            } else if (editTarget == 1) {
                stopTime = timeMinutes
            }
            updateTimeLabels()
        }

    }

    companion object {
        // bundle key
        const val BUNDLE_KEY_DEVICE_ID = "bundle_key_device_id"
        const val BUNDLE_KEY_DEVICE_TAG = "bundle_key_device_tag"
        const val BUNDLE_KEY_DEVICE_KEY = "bundle_key_device_key"
        const val BUNDLE_KEY_OLD_SETTING = "bundle_key_old_setting"
        const val BUNDLE_KEY_TIMER_TYPE = "bundle_key_timer_type"
        const val BUNDLE_KEY_TIMER_ON = "bundle_key_timer_on"
        const val BUNDLE_KEY_TIMER_START = "bundle_key_timer_start"
        const val BUNDLE_KEY_TIMER_STOP = "bundle_key_timer_stop"

        /**
         * deviceType 1 launches EagleTimerSettingActivity, and any other value launches
         * AwTimerSettingActivity. oldSetting must be given, because onCreate needs it.
         */
        fun start(
            context: Context,
            deviceType: Int,
            deviceTag: String,
            deviceId: Long,
            deviceKey: String,
            timerType: Int,
            timerOn: Boolean,
            timerStart: Int,
            timerStop: Int,
            oldSetting: Serializable
        ) {
            val clazz =
                if (deviceType == 1) EagleTimerSettingActivity::class.java else AwTimerSettingActivity::class.java
            val intent = Intent(context, clazz).apply {
                putExtra(BUNDLE_KEY_DEVICE_ID, deviceId)
                putExtra(BUNDLE_KEY_DEVICE_TAG, deviceTag)
                putExtra(BUNDLE_KEY_DEVICE_KEY, deviceKey)
                putExtra(BUNDLE_KEY_TIMER_TYPE, timerType)
                putExtra(BUNDLE_KEY_TIMER_ON, timerOn)
                putExtra(BUNDLE_KEY_TIMER_START, timerStart)
                putExtra(BUNDLE_KEY_TIMER_STOP, timerStop)
                putExtra(BUNDLE_KEY_OLD_SETTING, oldSetting)
            }
            context.startActivity(intent)

        }
    }

    /**
     * customLayout does nothing, so the picker's custom layout gets no extra handlers.
     */
    private open class NoOpPickerListener : OnCustomViewListener {
        override fun customLayout(v: View?) {
        }

    }

}
