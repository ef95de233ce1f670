/*
 * Drives the fan detail screen: user taps and seek-bar drags edit the MqttFanControl held by
 * MqttFanManager and publish it, while incoming control and status reports redraw the toggles,
 * speed bar, temperature and status text. Every command follows the same cycle: the control's
 * pending spinner is switched on, sendControl publishes, a successful publish starts a 10 second
 * timeout, and the next onControlReport cancels that timeout and clears every spinner. While any
 * spinner is pending, isControlBusy turns away further toggle commands. The visible flag, set
 * through setOnlineState and cleared whenever controls are disabled, decides whether reports
 * repaint real values or zeros.
 */
package com.alroza.fan.detail

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.alroza.airwater.k.ChildLockDialog
import com.alroza.fan.FanSpeedConverter
import com.alroza.fan.setting.FanSettingActivity
import com.alroza.fan.widget.FanWindSeekBar
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanControl
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.PreferenceStore
import kotlinx.android.synthetic.main.fragment_fan_controls.*
import kotlinx.android.synthetic.main.item_fan_controls1.view.*
import kotlinx.android.synthetic.main.item_fan_controls2.view.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import kotlin.math.roundToInt

class FanControlFragment : FanDetailPresenter(), ControlSwitcherButton.OnToggleActionListener {
    private var device: Device? = null
    private lateinit var controlView1: View
    private lateinit var controlView2: View
    private lateinit var mRotationAnim: AnimatorSet
    private var seeking = false
    var toastListener: ((String, String?, Long) -> Unit)? = null
    private val handler = Handler()
    /**
     * Runs when no control report arrives within 10 seconds of a successful publish, and also
     * straight away when a publish fails; either way the spinners are cleared so the user can
     * retry.
     */
    private val timeoutRunnable = Runnable {
        toastListener?.invoke("网络不太通畅，请重试", null, 5000)
        setControlsIdle()
    }
    /**
     * Shown in the AI mode toast; setMode changes it only for values from 16 to 30, so it starts
     * at 21.
     */
    private var targetTemperature = 21
    /**
     * False makes updateReport show zeros and onControlReport skip repainting.
     * setControlsEnabled(false) clears it, but only setOnlineState sets it back to true.
     */
    private var visible: Boolean = true

    private fun initControlViews() {
        controlView1 = View.inflate(context, R.layout.item_fan_controls1, null)
        controlView2 = View.inflate(context, R.layout.item_fan_controls2, null)
        val views = arrayListOf(controlView1, controlView2)
        fanControlsViewPager.adapter = ControlPagerAdapter(views)
        // The circle count of 2 matches the two pages handed to the adapter.
        val drawableCircleNavigator = DrawableCircleNavigator(context)
        drawableCircleNavigator.setCircleCount(2)
        fanControlsMagicIndicator.navigator = drawableCircleNavigator
        // Marks the first dot before the indicator is bound, so the first page starts out
        // highlighted.
        fanControlsMagicIndicator.onPageSelected(0)
        ViewPagerHelper.bind(fanControlsMagicIndicator,
                fanControlsViewPager)
        controlView1.fanControlPower.setOnToggleActionListener(this)
        controlView1.fanControlAi.setOnToggleActionListener(this)
        controlView1.fanControlSleep.setOnToggleActionListener(this)
        controlView1.fanControlShake.setOnToggleActionListener(this)

        controlView2.fanControlSetting.setOnToggleActionListener(this)
        controlView2.fanControlLock.setOnToggleActionListener(this)
        controlView2.fanControlCold.setOnToggleActionListener(this)

    }

    /**
     * The throttle check runs before the when block, so a rapid second tap on any control is
     * dropped before it reaches a handler.
     */
    override fun onToggle(view: View) {
        if (!ClickThrottle.allowClick()) {
            return
        }
        // Branches compare view identity against the inflated page children. AI and sleep both go
        // through switchMode with codes 1 and 2.
        when (view) {
            controlView1.fanControlPower -> togglePower()
            controlView1.fanControlAi -> switchMode(1)
            controlView1.fanControlSleep -> switchMode(2)
            controlView1.fanControlShake -> toggleShake()
            controlView2.fanControlLock -> toggleLock(true)
            controlView2.fanControlCold -> toggleCold()
            controlView2.fanControlSetting -> {
                // Opens settings only when a device is selected; otherwise the tap does nothing.
                DeviceState.getInstance().selectedDevice?.let {
                    val intent = Intent(activity, FanSettingActivity::class.java)
                    intent.putExtra("bundle_key_device_detail", it)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * True while the seek bar or any toggle waits for a report. fanControlSetting is not checked
     * because it never starts loading.
     */
    private fun isControlBusy(): Boolean {
        return fanWindSeekBar.mIsLoading ||
                controlView1.fanControlPower.isPending ||
                controlView1.fanControlAi.isPending ||
                controlView1.fanControlSleep.isPending ||
                controlView1.fanControlShake.isPending ||
                controlView2.fanControlLock.isPending ||
                controlView2.fanControlCold.isPending
    }

    /**
     * With confirm true, switching the lock on first asks for the per-device notice flag, which
     * defaults to true, and opens the dialog instead of sending. The dialog calls back with
     * confirm false, which skips that check. After the first successful lock publish, sendControl
     * stores false for the flag, so later lock-on taps send at once.
     */
    private fun toggleLock(confirm: Boolean) {
        if (isControlBusy()) {
            return
        }
        // Switching the lock off never needs the dialog, so the notice check applies only while
        // lock is 0.
        val control = MqttFanManager.getInstance().control ?: return
        if (control.lock == 0 && confirm) {
            val pref = String.format("SHOW_child_lock_notice_%s", device?.id)
            val show = PreferenceStore.getInstance().getBoolean(pref, true)
            if (show) {
                showChildLockDialog()
                return
            }
        }
        MqttFanManager.getInstance().control?.apply {
            this.lock = if (this.lock == 0) 1 else 0
            controlView2.fanControlLock.setLoading(true)
            sendControl(this)
        }
    }

    private fun setControlsIdle() {
        fanWindSeekBar.setLoading(false)
        controlView1.fanControlPower.setLoading(false)
        controlView1.fanControlAi.setLoading(false)
        controlView1.fanControlSleep.setLoading(false)
        controlView1.fanControlShake.setLoading(false)

        controlView2.fanControlSetting.setLoading(false)
        controlView2.fanControlLock.setLoading(false)
        controlView2.fanControlCold.setLoading(false)
    }


    override fun getLayoutId() = R.layout.fragment_fan_controls

    override fun initViews() {
        // The animator is started and then paused at once, so that refreshControls can later call
        // resume and pause to turn the spinning running indicator on and off.
        mRotationAnim = AnimatorInflater.loadAnimator(context, R.animator.rotating_drawable) as AnimatorSet
        mRotationAnim.setTarget(fanControlRunningPb)
        mRotationAnim.start()
        mRotationAnim.pause()
        fanCurrentT.text = createTemperatureText(0)
        initControlViews()
        fanWindSeekBar.progress = 0
        fanWindSeekBar.setScaleCount(1)
        fanWindSeekBar.setOnSeekBarChangeListener(object : FanWindSeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: FanWindSeekBar, progress: Int, fromUser: Boolean) {}

            // While seeking is true, refreshControls leaves the bar's progress alone, so a report
            // cannot move the thumb under the user's finger.
            override fun onStartTrackingTouch(seekBar: FanWindSeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: FanWindSeekBar) {
                seeking = false
                // The bar works in percent; FanSpeedConverter turns the final position into the
                // raw cadr value sent to the device.
                val cadr = FanSpeedConverter.percentToRaw(seekBar.progress)
                setCadr(cadr)
            }

        })
        // Every control starts disabled, and this also clears visible until setOnlineState(true)
        // runs.
        setControlsEnabled(false)
    }

    override fun loadData() {
    }

    override fun setMode(mode: Int) {
        if (mode in 16..30) {
            targetTemperature = mode
        }
    }

    /**
     * Flips power between 1 and 0, treating any value other than 1 as off.
     */
    private fun togglePower() {
        if (isControlBusy()) {
            return
        }
        MqttFanManager.getInstance().control?.apply {
            this.power = if (this.power == 1) 0 else 1
            controlView1.fanControlPower.setLoading(true)
            sendControl(this)
        }
    }

    /**
     * Any cold change forces power to 1. Turning cold on also sets mode 0, because switchMode
     * refuses AI and sleep while cold is 1.
     */
    private fun toggleCold() {
        if (isControlBusy()) {
            return
        }
        MqttFanManager.getInstance().control?.apply {
            this.cold = if (this.cold == 1) 0 else 1
            this.power = 1
            if (this.cold == 1) {
                this.mode = 0
            }
            controlView2.fanControlCold.setLoading(true)
            sendControl(this)
        }
    }

    /**
     * mode 0 手动风量（拖动档位时设置）
     * mode 1 AI 模式，按目标温度运行
     * mode 2 静音模式
     */
    private fun switchMode(mode: Int) {
        if (isControlBusy()) {
            return
        }
        // When cold is 1 the method toasts and returns before any spinner is set or a message is
        // sent, so nothing is left pending.
        MqttFanManager.getInstance().control?.apply {
            if (this.cold == 1) {
                when (mode) {
                    1 -> toastListener?.invoke("当前为冷风模式，无法运行 AI 模式", null, 2500)
                    2 -> toastListener?.invoke("当前为冷风模式，无法运行静音模式", null, 2500)
                }
                return
            }
            when (mode) {
                1 -> {
                    controlView1.fanControlAi.setLoading(true)
                    toastListener?.invoke("AI模式已开启，将按照目标温度 ${targetTemperature}℃ 运行", null, 2500)
                }
                2 -> controlView1.fanControlSleep.setLoading(true)
            }
            // Choosing a mode always switches power on as well.
            this.power = 1
            this.mode = mode
            sendControl(this)
        }
    }

    /**
     * Turning shake on forces power to 1; turning it off leaves power as it was.
     */
    private fun toggleShake() {
        if (isControlBusy()) {
            return
        }
        MqttFanManager.getInstance().control?.apply {
            this.shake = if (this.shake == 1) 0 else 1
            if (this.shake == 1) {
                this.power = 1
            }
            controlView1.fanControlShake.setLoading(true)
            sendControl(this)
        }
    }

    override fun setPower(open: Boolean) {
        setControlsEnabled(open)
    }

    /**
     * The lock flag is passed on unchanged as the online state.
     */
    override fun setLock(lock: Boolean) {
       setOnlineState(lock)
    }

    /**
     * Skips the busy check that toggles use. A drag always means manual speed: power 1, mode 0 and
     * the new cadr.
     */
    private fun setCadr(cadr: Int) {
        val control = MqttFanManager.getInstance().control ?: return
        control.power = 1
        control.mode = 0
        control.cadr = cadr
        fanWindSeekBar.setLoading(true)
        sendControl(control)
    }

    override fun onFanReport(report: MqttFanReport) {
        updateReport(report)
    }

    /**
     * The stored device supplies the id in the lock notice preference key; the pager also goes
     * back to its first page.
     */
    override fun onDeviceUpdate(device: Device) {
        this.device = device
        fanControlsViewPager.currentItem = 0
    }

    /**
     * Cancels the pending timeout first, so a reply after a successful publish stops the retry
     * toast.
     */
    override fun onControlReport(control: MqttFanControl) {
        handler.removeCallbacks(timeoutRunnable)
        if (visible) {
            refreshControls(control)
        }
        setControlsIdle()
    }

    /**
     * Every toggle is cleared and then set again from this control. Mode and shake are shown only
     * while power is 1, and the shake button is disabled while power is off. Example: power 1,
     * mode 2, cold 0 opens power and sleep and closes AI and cold.
     */
    private fun refreshControls(control: MqttFanControl) {
        controlView1.fanControlAi.setOpen(false)
        controlView1.fanControlSleep.setOpen(false)
        controlView1.fanControlShake.setOpen(false)

        controlView2.fanControlCold.setOpen(false)
        controlView2.fanControlLock.setOpen(control.lock != 0)

        fanControlRunningPb.setImageResource(if (control.cold == 1) R.drawable.pb_running_cold else R.drawable.pb_running)
        controlView2.fanControlCold.setOpen(control.cold == 1)
        val powerOn = control.power == 1
        controlView1.fanControlShake.isEnabled = powerOn
        if (powerOn) {
            when (control.mode) {
                1 -> controlView1.fanControlAi.setOpen(true)
                2 -> controlView1.fanControlSleep.setOpen(true)
            }
            controlView1.fanControlShake.setOpen(control.shake == 1)
            mRotationAnim.resume()
        } else {
            mRotationAnim.pause()
        }
        controlView1.fanControlPower.setOpen(powerOn)
        if (!seeking) {
            if (powerOn) {
                // When powered, the bar shows the cadr converted to percent; when off it drops to
                // 0 whatever cadr holds.
                fanWindSeekBar.progress = FanSpeedConverter.rawToPercent(control.cadr)
            } else {
                fanWindSeekBar.progress = 0
            }
        }
    }

    /**
     * Removes the timeout so it cannot fire against the views after they are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Disabling also clears visible and stops the rotation. Enabling sets only the enabled state,
     * so setOnlineState is needed to make reports display again.
     */
    fun setControlsEnabled(enabled: Boolean) {
        if (!enabled) {
            visible =false
            mRotationAnim.pause()
        }
        fanWindSeekBar.isEnabled = enabled
        controlView1.fanControlPower.isEnabled = enabled
        controlView1.fanControlAi.isEnabled = enabled
        controlView1.fanControlSleep.isEnabled = enabled
        controlView1.fanControlShake.isEnabled = enabled

        controlView2.fanControlSetting.isEnabled = enabled
        controlView2.fanControlLock.isEnabled = enabled
        controlView2.fanControlCold.isEnabled = enabled
    }

    /**
     * While not visible, the readout is forced to power 0, temperature 0 and anion and sleep off.
     */
    private fun updateReport(report: MqttFanReport) {
        if (!visible) {
            updateStatus(0, 0.0f, 0, 0)
            return
        }
        updateStatus(report.power, report.t, report.anion, report.sleepCurveStatus)
    }

    private fun updateStatus(power: Int, t: Float, anionVal: Int, sleepVal: Int) {
        // 负离子状态
        if (anionVal.toInt() == 1) {
            fanAnionStatus.setTextColor(Color.parseColor("#008EFF"))
            fanAnionStatus.text = "负离子运行中"
        } else {
            fanAnionStatus.setTextColor(Color.parseColor("#545A6C"))
            fanAnionStatus.text = "负离子未开启"
        }

        // 温度显示
        if (power == 1) {
            // A reading that rounds to 99999 or more is shown as 0℃; otherwise the rounded value
            // is shown, for example 24.6 becomes 25℃.
            if (t.roundToInt() >= 99999) {
                fanCurrentT.text = createTemperatureText(0)
            } else {
                fanCurrentT.text = createTemperatureText(t.roundToInt())
            }
            // ai睡眠控制
            if (sleepVal == 1) {
                fanAISleepStatus.visibility = View.VISIBLE
            } else {
                fanAISleepStatus.visibility = View.GONE
            }
        } else {
            // While powered off, the anion line is replaced by a prompt and the sleep badge is
            // hidden, whatever the report says.
            fanCurrentT.text = createTemperatureText(0)
            fanAnionStatus.setTextColor(Color.parseColor("#545A6C"))
            fanAnionStatus.text = "开机后查看室内温度"
            fanAISleepStatus.visibility = View.GONE
        }
    }

    /**
     * The span covers only the last character, the ℃ sign. For 25 the text "25℃" has length 3, so
     * the span runs from 2 to 3 and draws the sign at 0.2 times the size.
     */
    fun createTemperatureText(temperature: Int): SpannableString {
        val temperatureText = "$temperature℃"
        val spannableString = SpannableString(temperatureText)
        spannableString.setSpan(
            RelativeSizeSpan(.2f),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * Pager adapter for ViewPager.
     */
    inner class ControlPagerAdapter(private var pages: ArrayList<View>) : PagerAdapter() {

        /**
         * Fixed at 2, so it has to match the two views built in initControlViews.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Adds the same pre-inflated view each time rather than a new one. isViewFromObject
         * therefore matches by identity, and destroyItem only detaches it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages[position])
            return pages[position]
        }
    }

    private fun showChildLockDialog() {
        val dialog = ChildLockDialog(context)
        dialog.setListener(object : ChildLockDialog.ChildLockListener {
            override fun onConfirm(dialog: ChildLockDialog, confirmed: Boolean) {
                // The confirmed value is not read; any onConfirm call goes back into toggleLock
                // with confirm false, which sends the lock command.
                toggleLock(false)
            }
        })
        dialog.show()
    }


    private fun sendControl(control: MqttFanControl) {
        // Sets the isC6 flag to false on every outgoing control before it is published.
        control.isC6 = false
        MqttFanManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken) {
                // Applies only to a lock-on command: the toast appears only if the notice flag was
                // already false, meaning the dialog was skipped. The flag is then written false,
                // so the dialog appears once per device id.
                if (controlView2.fanControlLock.isPending && control.lock != 0) {
                    val pref = String.format("SHOW_child_lock_notice_%s", control.deviceId)
                    if (!PreferenceStore.getInstance().getBoolean(pref, true)) {
                        toastListener?.invoke("童锁已启用，操作机身按键将无反应，您可以通过手机 app 解锁，切断电源也可以关闭童锁。",
                                null, 5000)
                    }
                    PreferenceStore.getInstance().putBoolean(String.format("SHOW_child_lock_notice_%s", control.deviceId), false)
                }
                // Success only means the publish went through; the timeout waits for the device's
                // control report.
                handler.postDelayed(timeoutRunnable, 10000)
                // Redraws the toggles optimistically from the values just sent, before the device
                // confirms them.
                refreshControls(control)
            }

            override fun onFailure(iMqttToken: IMqttToken, throwable: Throwable) {
                timeoutRunnable.run()
            }
        })
    }

    /**
     * Going online replays the last cached report and control through MqttFanManager, so the
     * screen fills in without waiting for new messages.
     */
    fun setOnlineState(isOnline: Boolean) {
        visible = isOnline
        setControlsEnabled(isOnline)
        if (isOnline) {
            MqttFanManager.getInstance().report?.let { updateReport(it) }
            MqttFanManager.getInstance().control?.let { refreshControls(it) }
        }
    }
}
