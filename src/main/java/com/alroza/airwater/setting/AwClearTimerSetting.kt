/*
 * Edits a device's clear timer: an on/off switch plus a start time picked on hour and minute
 * wheels embedded in the screen. The launch intent, built by start(), carries the device id and
 * key, the current switch state and the start time in minutes after midnight. Picker selections
 * update clearStart, and both the switch and the picker re-check whether the save button is
 * enabled by comparing against the launch values. Saving reads the picker, writes the switch state
 * and clearStart into the setting object held by MqttAwManager, sends it, and closes the screen on
 * success.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.listener.OnCustomViewListener
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener
import com.alroza.lib.pickerview.lib.WheelView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwClearTimerSetting : ToolbarStatusBarActivity() {
    private var deviceId = 0L
    private var deviceKey: String? = null
    /**
     * Start time received at launch, in minutes after midnight (hour * 60 + minute); never
     * changed, so edits can be compared against it.
     */
    private var timerStart = 0
    /**
     * Switch state at launch, compared with the current switch state to decide whether saving is
     * needed.
     */
    private var timerOn = false
    /**
     * Start time currently chosen in the picker, in the same minute encoding; it begins equal to
     * timerStart.
     */
    private var clearStart = 0
    private lateinit var optionPicker: PickerView<Any>
    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_f211_fragment_clear_timer)
        val intent = intent
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        deviceKey = intent.getStringExtra("bundle_key_device_key")
        timerStart = intent.getIntExtra("bundle_key_timer_start", 0)
        timerOn = intent.getBooleanExtra("bundle_key_timer_on", false)
        // A missing id or key ends the screen before any view is wired, so later code never has to
        // handle them.
        if (deviceId <= 0 || TextUtils.isEmpty(deviceKey)) {
            ToastUtils.show("无效参数")
            finish()
            return
        }
        bindListeners()
    }

    private fun bindListeners() {
        // Building the picker first sets clearStart to timerStart before any switch callback
        // compares them in updateSaveButton.
        setupOptionPicker()
        val mSwitchView = findViewById<SwitchView>(R.id.awClearTimerSwitchView)
        mSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                val timerPickerContainer = findViewById<FrameLayout>(R.id.awClearTimerPickerContainer)
                timerPickerContainer.visibility = View.VISIBLE
                updateSaveButton(true)
            }

            override fun onSwitchedOff() {
                val timerPickerContainer = findViewById<FrameLayout>(R.id.awClearTimerPickerContainer)
                timerPickerContainer.visibility = View.GONE
                updateSaveButton(false)
            }
        })
        // Restores the switch to the state the screen was launched with.
        mSwitchView.setState(timerOn)
        val saveAction = findViewById<RoundTextView>(R.id.awClearTimerSaveAction)
        saveAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendSettings()
            }
        })
    }

    private fun setupOptionPicker() {
        // The picker is placed inside the awClearTimerPickerContainer layout, which the switch
        // shows and hides, and all its wheels are cyclic.
        val builder = PickerView.Builder(this, TimeSelectListener())
        builder.setTitleText("")
            .setDecorView(findViewById(R.id.awClearTimerPickerContainer)).setVisibleItemCount(9)
            .setBgColor(0).setDividerType(WheelView.DividerType.FILL).setDividerColor(Color.parseColor("#363c4b"))
            .setTextColorCenter(Color.parseColor("#cccccc")).setTextColorOut(Color.parseColor("#666666")).setContentTextSize(21)
            .setRestoreItem(true).setCyclic(true, true, true).setOutSideCancelable(false).setLineSpacingMultiplier(0f)
            .setLayoutRes(R.layout.pickerview_custom_time, OnCustomViewListener { }).isCenterLabel(false)
        optionPicker = builder.build()
        fillTimeOptions()
        clearStart = timerStart
        // Example: timerStart 510 selects hour 8 (510 / 60) and minute 30 (510 % 60).
        optionPicker.setSelectOptions(timerStart / 60, timerStart % 60)
        optionPicker.show()
    }

    // Hours 00-23, each with minutes 00-59.
    private fun fillTimeOptions() {
        val hourItems: MutableList<String> = ArrayList()
        val minuteItems: MutableList<MutableList<String>> = ArrayList()
        for (i in 0..23) {
            // Each label's index equals its hour or minute value (index 7 is "07"), which the
            // selection listener relies on when it turns indices back into minutes.
            if (i < 10) hourItems.add("0" + i) else hourItems.add(i.toString() + "")
            val minutes: MutableList<String> = ArrayList()
            for (j in 0..59) {
                if (j < 10) minutes.add("0" + j) else minutes.add(j.toString() + "")
            }
            minuteItems.add(minutes)
        }
        // The same 00-59 minute list is repeated for every hour, and there is no third wheel.
        optionPicker.setPicker(hourItems, minuteItems, null)
    }

    private fun updateSaveButton(switchOn: Boolean) {
        val saveAction = findViewById<TextView>(R.id.awClearTimerSaveAction)
        // Example: launched with the switch on at 510, keeping it on at 510 disables the button,
        // while turning it off or choosing 08:31 enables it.
        saveAction.isEnabled = (switchOn != timerOn) || timerStart != clearStart
    }

    private fun sendSettings() {
        // Reading the picker's data first runs the selection callback, so clearStart matches the
        // wheels before it is sent.
        optionPicker.returnData()
        val awManager = MqttAwManager.getInstance()
        val mqttAwSetting = awManager.setting
        // If the manager holds no setting object, nothing is sent and no message is shown.
        if (mqttAwSetting != null) {
            val awSwitchView = findViewById<SwitchView>(R.id.awClearTimerSwitchView)
            // The clear timer is sent as 1 for on and 0 for off.
            mqttAwSetting.setClearTimer(if (awSwitchView.isChecked) 1 else 0)
            mqttAwSetting.setClearStart(clearStart)
            MqttAwManager.getInstance().sendMessage(mqttAwSetting, object : IMqttActionListener {
                override fun onSuccess(iMqttToken: IMqttToken?) {
                    ToastUtils.show("设置成功")
                    // The screen closes only after the send reports success; on failure it stays
                    // open so the user can retry.
                    finish()
                }

                override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                    ToastUtils.show("设置失败")
                }
            })
        }
    }

    inner class TimeSelectListener : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
            // Example: hour index 8 and minute index 30 give clearStart 510.
            clearStart = options1 * 60 + options2
            val mSwitchView = findViewById<SwitchView>(R.id.awClearTimerSwitchView)
            updateSaveButton(mSwitchView.isChecked)
        }
    }

    companion object {
        /**
         * timerStart is in minutes after midnight, and the extra keys must match those read in
         * onCreate.
         */
        fun start(
            context: Context,
            deviceId: Long,
            deviceKey: String,
            timerOn: Boolean,
            timerStart: Int
        ) {
            val intent = Intent(context, AwClearTimerSetting::class.java)
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_device_key", deviceKey)
            intent.putExtra("bundle_key_timer_on", timerOn)
            intent.putExtra("bundle_key_timer_start", timerStart)
            context.startActivity(intent)
        }
    }
}
