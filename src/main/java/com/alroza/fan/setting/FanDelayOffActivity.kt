/*
 * Lets the user turn a fan's delayed power-off on or off, choose the delay in 15-minute steps on a
 * two-wheel picker, and send that choice over MQTT. The Device, the current delay in minutes and
 * the isC6 flag come from the launching intent. The switch calls updateTimerViews, which shows or
 * hides the wheel and rebuilds it through setupTimePicker. Wheel selections are written back into
 * delayOffTime by TimeSelectListener. A five-second timer keeps the projected off-time text
 * current, and the action button sends either 0 or the chosen minutes.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.listener.OnCustomViewListener
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener
import com.alroza.lib.pickerview.lib.WheelView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanDelayPowerOff
import com.alroza.xinfeng.util.LocationDateUtils
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class FanDelayOffActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    /**
     * Null until the switch is first shown as on, and replaced on every later updateTimerViews
     * call while the switch is on.
     */
    private var pickerView: PickerView<Any>? = null
    private var countDownTimer: CountDownTimer? = null
    private lateinit var device: Device
    private val handler = Handler(Looper.getMainLooper())

    // 当前选择的延时时间(分钟)
    private var delayOffTime: Int = -1
    /**
     * When true the hour wheel runs 0–12, otherwise 0–8. It also decides whether the off-time text
     * and the extra tip are visible.
     */
    private var isC6: Boolean = false

    companion object {
        /**
         * These extra keys must match the ones onCreate reads. Any delayOffTime of 0 or less opens
         * the screen with the switch off.
         */
        fun start(context: Context, deviceDetail: Device, delayOffTime: Int, isC6: Boolean) {
            context.startActivity(Intent(context, FanDelayOffActivity::class.java).apply {
                putExtra("bundle_key_device_detail", deviceDetail)
                putExtra("bundle_key_delay_off_time", delayOffTime)
                putExtra("bundle_key_delay_is_c6", isC6)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_delay_off)

        // Without a Device extra the screen closes at once, and the return keeps the rest of the
        // setup from running on a finishing activity.
        intent.getSerializableExtra("bundle_key_device_detail").let {
            if (it !is Device) {
                ToastUtils.show("参数无效")
                finish()
                return
            }
            this.device = it
        }

        delayOffTime = intent.getIntExtra("bundle_key_delay_off_time", -1)
        isC6 = intent.getBooleanExtra("bundle_key_delay_is_c6", false)


        findViewById<SwitchView>(R.id.timerSettingSwitchView).setState(delayOffTime > 0)
        findViewById<SwitchView>(R.id.timerSettingSwitchView).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                // A negative value means no timer is set. Setting it to 0 makes both the preview
                // text and the wheel fall back to 15 minutes.
                if (delayOffTime < 0) {
                    delayOffTime = 0
                }
                updateTimerViews()
            }

            override fun onSwitchedOff() {
                updateTimerViews()
            }
        })


        updateTimerViews()
        // With the switch off, 0 is sent to clear the timer. Otherwise the wheel's selection is
        // requested, and delayOffTime, which TimeSelectListener writes, must be positive before it
        // is sent.
        findViewById<RoundTextView>(R.id.fanDelayOffAction).setOnClickListener {
            if (!findViewById<SwitchView>(R.id.timerSettingSwitchView).isChecked) {
                sendDelayOff(0)
            } else {
                pickerView?.returnData()
                if (delayOffTime <= 0) {
                    ToastUtils.show("延时时间必须大于0")
                    return@setOnClickListener
                }
                sendDelayOff(delayOffTime)
            }
        }

        startCountDown()
    }

    /**
     * Converts hours and minutes to milliseconds. For example, 2 h 15 min gives 7,200,000 +
     * 900,000 = 8,100,000. It never returns null.
     */
    fun computeDelayMillis(hours: Long, minutes: Long): Long? {
        val totalMillis = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000)
        return totalMillis
    }

    private fun setupTimePicker() {
        // This runs on every switch change, so the container is emptied first and each rebuild
        // starts from nothing.
        findViewById<FrameLayout>(R.id.fanDelayOffTimePicker).removeAllViews()
        val builder = PickerView.Builder(this, TimeSelectListener())
        builder.setTitleText("")
        builder.setDecorView(findViewById<View>(R.id.fanDelayOffTimePicker) as ViewGroup)
        builder.setSubmitTextSize(9)
        builder.setCancelTextSize(0)
        builder.setDividerType(WheelView.DividerType.FILL)
        builder.setDividerColor(Color.parseColor("#363c4b"))
        builder.setTextColorCenter(Color.parseColor("#cccccc"))
        builder.setTextColorOut(Color.parseColor("#666666"))
        builder.setContentTextSize(21)
        builder.setCyclic(true)
        builder.setLinkage(false, false, false)
        builder.isCenterLabel(false)
        builder.setLineSpacingMultiplier(0f)
        builder.setLayoutRes(R.layout.pickerview_empty_options, EmptyViewListener)
        builder.setOutSideCancelable(false)
        val pickerViewBuilder: PickerView<Any> = builder.build() as PickerView<Any>
        pickerView = pickerViewBuilder

        // Data and the initial selection are applied before show().
        updatePickerSelection()

        pickerView!!.show()
    }

    private fun updatePickerSelection() {
        val hours: MutableList<String> = ArrayList()
        val minutes: MutableList<MutableList<String>> = ArrayList()
        if (isC6) {
            fillPickerData(12, hours, minutes)
        } else {
            fillPickerData(8, hours, minutes)
        }
        pickerView!!.setPicker(hours, minutes, null)
        // Maps delayOffTime onto wheel indices. For 135 min: h 2, m 15, timerM 1, so "2" and "15"
        // are selected. For 45 min: h 0, timerM 3, so index 2 is selected, because hour 0's list
        // starts at "15". Values from -1 to 14 give h 0 and timerM 0, since integer division
        // truncates toward zero, and they select 0 h 15 min.
        val h = delayOffTime / 60
        val m = delayOffTime % 60
        val timerM = m / 15
        var defaultTime15M = false
        if (h == 0 && timerM == 0) {
            defaultTime15M = true
        }
        // 0 小时的分钟列表没有 "00"，下标需要前移一位
        if (h == 0) {
            pickerView!!.setSelectOptions(h, if (defaultTime15M) 0 else timerM - 1)
        } else {
            pickerView!!.setSelectOptions(h, timerM)
        }
    }

    /**
     * The custom layout needs no extra setup.
     */
    private object EmptyViewListener : OnCustomViewListener {
        override fun customLayout(v: View?) {
        }
    }

    inner class TimeSelectListener : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
            // Reverses fillPickerData's layout. The top hour holds only "00", so it yields 0
            // minutes. Hour 0's list starts at "15", so its index is shifted up by 15. For
            // example, 0 h index 2 gives 45, and 3 h index 2 gives 210. The 60→45 clamp keeps hour
            // 0 at its last entry.
            var t = if (isC6) {
                if (options1 == 12) 0 else option2 * 15
            } else {
                if (options1 == 8) 0 else option2 * 15
            }
            if (options1 == 0) {
                t += 15
                if (t == 60) {
                    t = 45
                }
            }
            delayOffTime = options1 * 60 + t
            // Refreshes the preview with now plus the chosen delay, labelled by day through
            // LocationDateUtils.
            val delayedTime = computeDelayMillis(options1.toLong(), t.toLong())
            val targetTime = delayedTime?.plus(System.currentTimeMillis())
            findViewById<TextView>(R.id.fanDelayTime).text = "设备将在${LocationDateUtils.getDayLabel(targetTime!!)} ${formatTime(targetTime)} 关闭"
        }
    }

    private fun sendDelayOff(time: Int) {
        val control = MqttFanManager.getInstance().control
        // Nothing is sent while the fan's last known power is 0, and no loading dialog is shown in
        // that case.
        if (control.power == 0) {
            ToastUtils.show("关机状态下无法设置延时关机")
            return
        }
        showDefaultLoading()
        MqttFanManager.getInstance().sendMessage(MqttFanDelayPowerOff(device.id, device.key).apply {
            setDelayOffTimer(time)
        }, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                ToastUtils.show(R.string.toast_set_success)
                // The loading dialog closes and the screen finishes 500 ms later. If the activity
                // is already destroyed, onDestroy's removeCallbacksAndMessages drops this post.
                delayOffTime = time
                handler.postDelayed({
                    cancelLoadingMessage()
                    finish()
                }, 500L)
            }

            override fun onFailure(asyncActionToken: IMqttToken?, e: Throwable?) {
                // On failure the screen stays open. The loading dialog clears after the same 500
                // ms delay.
                handler.postDelayed({
                    cancelLoadingMessage()
                }, 500L)
                ToastUtils.show(R.string.toast_network_error)
            }
        })
    }

    /**
     * Builds hour labels from 0 to max inclusive, with one minute list per hour. Hour 0 gets
     * 15/30/45, the middle hours get 00/15/30/45, and the top hour gets only 00. The selectable
     * range is therefore 15 minutes up to exactly max hours; for max 8 that is 9 hour entries.
     */
    private fun fillPickerData(max: Int, hours: MutableList<String>, minutes: MutableList<MutableList<String>>) {
        for (i in 0..max) {
            hours.add(i.toString())
            val minuteList: MutableList<String> = ArrayList()
            if (i != 0) {
                minuteList.add("00")
            }
            if (i != max) {
                minuteList.add("15")
                minuteList.add("30")
                minuteList.add("45")
            }
            minutes.add(minuteList)
        }
    }

    private fun updateTimerViews() {
        // Off hides the wheel, the off-time text and the tip. On shows the wheel, and shows the
        // text and tip only when isC6 is set.
        if (!findViewById<SwitchView>(R.id.timerSettingSwitchView).isChecked) {
            findViewById<FrameLayout>(R.id.fanDelayOffTimePicker).visibility = View.GONE
            findViewById<TextView>(R.id.fanDelayTime).visibility = View.GONE
            findViewById<TextView>(R.id.c6DelayTimeTip).visibility = View.GONE
        } else {
            if (isC6) {
                findViewById<TextView>(R.id.fanDelayTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.c6DelayTimeTip).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.fanDelayTime).visibility = View.GONE
                findViewById<TextView>(R.id.c6DelayTimeTip).visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.fanDelayOffTimePicker).visibility = View.VISIBLE

            val h = delayOffTime / 60
            val m = delayOffTime % 60
            // A delayOffTime of 0, as right after the switch turns on, is previewed as 15 minutes
            // to match the wheel's default selection. At 10:00 that shows 10:15.
            val delayedTime = computeDelayMillis(h.toLong(), if (delayOffTime == 0) 15L else m.toLong())
            val targetTime = delayedTime?.plus(System.currentTimeMillis())
            findViewById<TextView>(R.id.fanDelayTime).text = "设备将在${LocationDateUtils.getDayLabel(targetTime!!)} ${formatTime(targetTime)} 关闭"

            // The wheel is rebuilt from the current delayOffTime every time this branch runs.
            setupTimePicker()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the 100-day timer and drops pending loading and finish posts, so none of them runs
        // on a destroyed activity.
        countDownTimer?.cancel()
        countDownTimer = null
        handler.removeCallbacksAndMessages(null)
    }

    fun formatTime(timeMillis: Long): String {
        // Formats as a 24-hour clock in the default locale and time zone.
        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(Date(timeMillis))
    }

    fun startCountDown() {
        // Runs for 100 days and ticks every 5 s. Each tick recomputes now plus delayOffTime, with
        // 0 treated as 15 min, so the shown off-time moves along with the clock. The text is
        // updated even while it is hidden.
        countDownTimer = object : CountDownTimer(100L * 24 * 60 * 60 * 1000, 5000L) {
            override fun onTick(millisUntilFinished: Long) {
                val h = delayOffTime / 60
                val m = delayOffTime % 60
                val delayedTime = computeDelayMillis(h.toLong(), if (delayOffTime == 0) 15L else m.toLong())
                val targetTime = delayedTime?.plus(System.currentTimeMillis())
                findViewById<TextView>(R.id.fanDelayTime).text = "设备将在${LocationDateUtils.getDayLabel(targetTime!!)} ${formatTime(targetTime)} 关闭"
            }

            override fun onFinish() {
            }
        }
        countDownTimer?.start()
    }
}
