/*
 * Starts or cancels a device's delayed power-off. When minutes remain, it shows a shutdown hint
 * and a cancel button and counts the minutes down once a minute on a handler. Otherwise it shows
 * hour and minute wheels, up to 11:59, with a start button that is enabled only for a selection
 * above zero. The action button sends MqttAwDelayPowerOff with the chosen minutes, or -1 to
 * cancel. On success remainingDelay takes the sent value and updateView redraws, switching between
 * the two modes.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.listener.OnCustomViewListener
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener
import com.alroza.lib.pickerview.lib.WheelView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwDelayPowerOff
import com.alroza.xinfeng.util.DateUtils
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwDelayOffActivity : ToolbarStatusBarActivity() {
    private lateinit var device: Device
    private val handler: Handler = Handler()
    /**
     * Minutes left before power off; zero or below, such as the launch default -1 or -1 after a
     * cancel, selects picker mode.
     */
    private var remainingDelay = -1
    /**
     * Null while the countdown is shown; it is built only in picker mode.
     */
    private var picker: PickerView<Any>? = null
    /**
     * Minutes chosen in the picker, hour * 60 + minute.
     */
    private var pickedMinutes = 0
    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_activity_delay_off)
        // The device arrives as a Serializable extra, and anything else ends the screen.
        val s = intent.getSerializableExtra("bundle_key_device_detail")
        if (s != null && s is Device) {
            device = s
            remainingDelay = intent.getIntExtra("bundle_key_aw_delay_off_time", -1)
            updateView()
        } else {
            ToastUtils.show("参数无效")
            finish()
        }
    }

    private fun updateView() {
        // Only one countdown tick may be pending at a time.
        handler.removeCallbacks(taskUi)
        if (remainingDelay > 0) {
            val awDelayOffTime = findViewById<TextView>(R.id.awDelayOffTime)
            awDelayOffTime.visibility = View.VISIBLE
            val delayOffTimePicker = findViewById<FrameLayout>(R.id.awDelayOffTimePicker)
            delayOffTimePicker.visibility = View.GONE
            // The picker views are removed and the reference is dropped, so a later switch to
            // picker mode builds a fresh picker.
            findViewById<FrameLayout>(R.id.awDelayOffTimePicker).removeAllViews()
            picker = null
            val awDelayOffTime1 = findViewById<TextView>(R.id.awDelayOffTime)
            awDelayOffTime1.text = DateUtils.buildShutdownHint(remainingDelay)
            val roundTextView = findViewById<RoundTextView>(R.id.awDelayOffAction)
            roundTextView.setText(R.string.delay_off_cancel)
            // Schedules the next tick in one minute; taskUi lowers remainingDelay and calls
            // updateView, which posts again while the count stays positive. Example: 3 shows 3,
            // then 2, then 1, and at 0 the picker appears.
            handler.postDelayed(taskUi, 60 * 1000.toLong())
        } else {
            val awDelayOffTime = findViewById<TextView>(R.id.awDelayOffTime)
            awDelayOffTime.visibility = View.GONE
            val delayOffTimePicker = findViewById<FrameLayout>(R.id.awDelayOffTimePicker)
            delayOffTimePicker.visibility = View.VISIBLE
            // The picker is rebuilt every time updateView runs in this branch.
            setupTimePicker()
            val roundTextView = findViewById<RoundTextView>(R.id.awDelayOffAction)
            roundTextView.setText(R.string.delay_off_start)
            val roundTextView1 = findViewById<RoundTextView>(R.id.awDelayOffAction)
            // Stays disabled until the picker reports a selection above zero.
            roundTextView1.isEnabled = false
        }
        val roundTextView = findViewById<RoundTextView>(R.id.awDelayOffAction)
        // The listener is replaced on every redraw and reads remainingDelay at click time, so the
        // same button cancels or starts depending on the current mode.
        roundTextView.setOnClickListener {
            if (remainingDelay > 0) {
                pickedMinutes = 0
                // -1 asks for a cancel, and on success remainingDelay becomes -1, so the picker
                // shows again.
                sendDelayOff(-1)
            } else {
                if (picker != null) {
                    // Reading the picker's data runs TimeSelectListener, so pickedMinutes matches
                    // the wheels before it is checked.
                    picker!!.returnData()
                }
                // Rejects 00:00, because a delay of zero minutes cannot start a countdown.
                if (pickedMinutes <= 0) {
                    ToastUtils.show("延时时间必须大于0")
                    return@setOnClickListener
                }
                sendDelayOff(pickedMinutes)
            }
        }
    }

    // Counts the remaining minutes down once per minute.
    private val taskUi = object : Runnable {
        override fun run() {
            // Posted only from the countdown branch of updateView.
            remainingDelay -= 1
            updateView()
        }
    }

    private fun setupTimePicker() {
        val pickerContainer = findViewById<FrameLayout>(R.id.awDelayOffTimePicker)
        // Clears any earlier picker, so repeated switches into picker mode do not stack copies.
        pickerContainer.removeAllViews()
        val builder = PickerView.Builder(this, TimeSelectListener())
        builder.setTitleText("")
            .setDecorView(findViewById(R.id.awDelayOffTimePicker)).setVisibleItemCount(9)
            .setBgColor(0).setDividerType(WheelView.DividerType.FILL).setDividerColor(Color.parseColor("#363c4b"))
            .setTextColorCenter(Color.parseColor("#cccccc")).setTextColorOut(Color.parseColor("#666666")).setContentTextSize(21)
            .setRestoreItem(true).setCyclic(true, true, true).setOutSideCancelable(false).setLineSpacingMultiplier(0f)
            .setLayoutRes(R.layout.aw_layout_delay_off_custom, OnCustomViewListener { }).isCenterLabel(false)
        picker = builder.build()
        fillTimeOptions()
        picker!!.show()
    }

    // Hours 00-11, each with minutes 00-59.
    private fun fillTimeOptions() {
        val hourItems: MutableList<String?> = ArrayList()
        val minuteItems: MutableList<MutableList<String>?> = ArrayList()
        // Twelve hours, so the longest delay is 11 * 60 + 59 = 719 minutes.
        for (i in 0..11) {
            if (i < 10) hourItems.add("0$i") else hourItems.add(i.toString() + "")
            val minutes: MutableList<String> = ArrayList()
            for (j in 0..59) {
                if (j < 10) minutes.add("0$j") else minutes.add(j.toString() + "")
            }
            minuteItems.add(minutes)
        }
        picker!!.setPicker(hourItems, minuteItems, null)
    }

    inner class TimeSelectListener : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
            // Example: 1 hour and 15 minutes gives 75.
            pickedMinutes = options1 * 60 + options2
            val roundTextView = findViewById<RoundTextView>(R.id.awDelayOffAction)
            roundTextView.isEnabled = pickedMinutes > 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tick, so updateView does not run after the screen is destroyed.
        handler.removeCallbacks(taskUi)
    }

    private fun sendDelayOff(time: Int) {
        val deviceId = device.id
        val deviceKey = device.key
        // The message is built from the device's id and key on each send.
        val mqttAwDelayPowerOff = MqttAwDelayPowerOff(deviceId, deviceKey)
        mqttAwDelayPowerOff.setDelayOffTimer(time)
        MqttAwManager.getInstance().sendMessage(mqttAwDelayPowerOff, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                ToastUtils.show("设置成功")
                // Adopting the sent value switches the mode: a positive time starts the countdown
                // from that many minutes, and -1 returns to the picker.
                remainingDelay = time
                updateView()
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                ToastUtils.show("设置失败")
            }
        })
    }


    companion object {
        /**
         * airPowerOffTimer is the remaining minutes, and a value of zero or below opens the
         * picker.
         */
        fun start(context: Context, device: Device, airPowerOffTimer: Int) {
            val intent = Intent(context, AwDelayOffActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            intent.putExtra("bundle_key_aw_delay_off_time", airPowerOffTimer)
            context.startActivity(intent)
        }
    }
}
