/*
 * A fan control screen that turns taps and slider drags into MQTT control commands and repaints
 * its widgets from the device's control and status reports. Each action reads the shared control
 * object from MqttFanManager, changes fields on it, marks its button as loading and passes it to
 * sendControl. sendControl repaints the controls right away and starts a 10-second timeout, which
 * onControlReport cancels when the device confirms. The active flag, set through applyActive or
 * cleared by setControlsEnabled(false), decides whether incoming reports are drawn. loadData must
 * run before any other method, because it creates the pager pages, the animation and the listeners
 * that everything else uses.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alroza.airwater.k.ChildLockDialog
import com.alroza.fan.FanSpeedConverter
import com.alroza.fan.setting.FanSettingActivity
import com.alroza.fan.widget.C6WindSeekBar
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanControl
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.util.PreferenceStore
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class C6FanControlFragment : FanDetailPresenter(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * The two pages of the control pager. They are inflated in initControlViews, so touching them
     * before loadData throws UninitializedPropertyAccessException.
     */
    private lateinit var controlView1: View
    private lateinit var controlView2: View

    /**
     * The spinning indicator shown while the fan runs. updateControls resumes it and
     * setControlsEnabled pauses it, so it must already have been started once in loadData.
     */
    private lateinit var mRotationAnim: AnimatorSet
    /**
     * True while the user is dragging the wind slider. updateControls reads it so an incoming
     * report never moves the bar out from under the finger.
     */
    private var seekBarTracking: Boolean = false
    private var device: Device? = null
    private var toastCallback: ((message: String, subMessage: String?, autoCloseDelayMillSecond: Long) -> Unit)? =
        null
    /**
     * Mode last reported by the device. setGear uses it to tell whether natural mode is already
     * running, and only then advances the natural level.
     */
    private var fieldMode: Int = 0

    /**
     * Gates whether reports are drawn. setControlsEnabled(false) clears it, and only applyActive
     * sets it back to true.
     */
    private var active = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_fan_c6_controls
    }

    override fun initViews() {
    }

    override fun loadData() {
        // The animator is started and then paused at once, because AnimatorSet.resume only acts on
        // an animator that has been started. Later calls can then simply resume or pause it.
        mRotationAnim =
            AnimatorInflater.loadAnimator(context, R.animator.anim_rotate_loading) as AnimatorSet
        mRotationAnim.setTarget(requireView().findViewById<ImageView>(R.id.fanControlRunningPb))
        mRotationAnim.start()
        mRotationAnim.pause()
        requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text =
            formatWindSpeed(0)

        initControlViews()

        requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).progress = 0

        requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar)
            .setOnSeekBarChangeListener(object : C6WindSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: C6WindSeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Maps progress 0..100 linearly onto a CADR of 35..100. For example, progress
                    // 50 gives 35 + round(32.5) = 68.
                    val cadr = 35 + (progress.toFloat() / 100 * 65).roundToInt()
                    // Maps the clamped CADR 35..100 onto the shown value 67..211. For example,
                    // CADR 68 gives round(33 × 2.2153847) + 67 = 73 + 67 = 140. The same formula
                    // appears in updateControls and updateStatus.
                    val text = ((clampCadr(cadr) - 35) * 2.2153847f).roundToInt() + 67
                    requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text =
                        formatWindSpeed(text)
                    requireView().findViewById<TextView>(R.id.fanCurrentWindCard).textSize = 60f
                    requireView().findViewById<TextView>(R.id.c6WindText).text = "出风量"
                }

                override fun onStartTrackingTouch(seekBar: C6WindSeekBar) {
                    seekBarTracking = true
                }

                override fun onStopTrackingTouch(seekBar: C6WindSeekBar) {
                    seekBarTracking = false
                    // The command is sent only when the finger lifts, not on every progress
                    // change. It uses the same progress-to-CADR mapping as the live preview.
                    setWindSpeed(35 + (seekBar.progress / 100f * 65).roundToInt())
                }

            })

        setControlsEnabled(false)
    }

    /**
     * Limits a CADR to 35..100 so that the display formula cannot go below 67 or above 211.
     */
    fun clampCadr(v: Int): Int {
        if (v < 35) return 35
        if (v > 100) return 100
        return v
    }

    /**
     * Serves the two prebuilt control pages to the ViewPager. The page view itself is the key
     * object, so isViewFromObject is an identity check.
     */
    inner class ControlPagerAdapter(private val pages: ArrayList<View>) : PagerAdapter() {
        override fun getCount(): Int {
            // The count is fixed at 2, so the pages list must hold at least two views or
            // instantiateItem will index out of range.
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is added back into the container when it is instantiated and removed in
            // destroyItem. Because the same view objects are reused, they keep their state and
            // listeners across swipes.
            container.addView(pages[position])
            return pages[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }

    private fun initControlViews() {
        // The pages are inflated with no parent. They get their parent only when the adapter adds
        // them to the pager.
        controlView1 = View.inflate(context, R.layout.item_c6_controls1, null)
        controlView2 = View.inflate(context, R.layout.item_c6_controls2, null)

        val pages = arrayListOf<View>()
        pages.add(controlView1)
        pages.add(controlView2)

        requireView().findViewById<ViewPager>(R.id.fanControlsViewPager).adapter =
            ControlPagerAdapter(pages)

        val indicator = DrawableCircleNavigator(context)
        indicator.circleCount = 2
        requireView().findViewById<MagicIndicator>(R.id.fanControlsMagicIndicator)
            .navigator = indicator
        // The indicator is put on the first page before it is bound, so it starts in step with the
        // pager, which opens on page 0.
        requireView().findViewById<MagicIndicator>(R.id.fanControlsMagicIndicator).onPageSelected(0)
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.fanControlsMagicIndicator),
            requireView().findViewById(R.id.fanControlsViewPager)
        )

        // Every switch button reports to this fragment's onToggle, which tells the buttons apart
        // by comparing the tapped view with each one.
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake)
            .setOnToggleActionListener(this)

        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSetting)
            .setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock)
            .setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
            .setOnToggleActionListener(this)
    }


    /**
     * Returns true while any control is still waiting on a previous command. Callers use it to
     * drop new taps until the outstanding command is answered or times out.
     */
    private fun isControlBusy(): Boolean {
        return requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).mIsLoading ||
                controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower).isPending ||
                controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural).isPending ||
                controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep).isPending ||
                controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake).isPending ||
                controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown).isPending ||
                controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock).isPending
    }


    /**
     * When global is true, a first-time lock may show the notice dialog and return early. The
     * dialog calls back with global false, which skips that check and goes straight to flipping
     * the lock.
     */
    private fun toggleChildLock(global: Boolean) {
        if (isControlBusy()) {
            return
        }
        if (MqttFanManager.getInstance().control != null) {
            var control = MqttFanManager.getInstance().control
            // The notice appears only when the lock is going from off to on and the per-device
            // preference has not yet been cleared. The preference defaults to true, so a device
            // with no stored value shows it.
            var lock = control.lock
            if (lock == 0 && global) {
                // open child lock
                if (PreferenceStore.getInstance()
                        .getBoolean(String.format("SHOW_child_lock_notice_%s", device?.id), true)
                ) {
                    showChildLockDialog()
                    return
                }
            }

            // The control is read again because the dialog path returns early and comes back
            // through a second call.
            control = MqttFanManager.getInstance().control
            if (control != null) {
                control.lock = if (control.lock == 0) 1 else 0
                controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock)
                    .setLoading(true)
                sendControl(control)
            }
        }
    }

    /**
     * Natural-wind level, from 1 to 3. It is refreshed from each fan report and cycled by setGear.
     * It starts at 2 and falls back to 2 whenever it is 0.
     */
    private var windLevel = 2
    /**
     * Any value other than 2 or 3, including 1, gets the third label.
     */
    private fun getWindModeName(): String {
        return when (windLevel) {
            3 -> "和风"
            2 -> "微风"
            else -> "轻风"
        }
    }

    /**
     * Gear 1 is natural mode and gear 2 is sleep mode. Both force the power on and send the
     * current windLevel as the level. Only natural mode changes windLevel.
     */
    private fun setGear(gear: Int) {
        if (isControlBusy()) {
            return
        }
        val control = MqttFanManager.getInstance().control
        if (control != null) {
            when (gear) {
                1 -> {
                    if (control.power != 1) {
                        if (windLevel == 0) {
                            windLevel = 2
                        }
                    } else {
                        // Tapping natural while natural is already running steps the level as 1 →
                        // 2 → 3 → 1. For example, a windLevel of 3 with fieldMode 1 becomes 4 and
                        // then wraps to 1. If natural is not yet running, the current level is
                        // kept.
                        if (windLevel == 0) {
                            windLevel = 2
                        } else if (fieldMode == gear) {
                            windLevel += 1
                        }
                        if (windLevel == 4) {
                            windLevel = 1
                        }
                    }
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setLoading(true)
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setNaturalGear(windLevel)
                    toastCallback?.invoke("自然风模式正在运行${getWindModeName()}", null, 2000)
                }
                2 -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep)
                        .setLoading(true)
                    toastCallback?.invoke("睡眠风模式正在运行，美美睡一觉吧", null, 2000)
                }
            }
            // These assignments change the shared control object in MqttFanManager itself, so
            // later reads of it see the requested values even before the device confirms them.
            control.power = 1
            control.mode = gear
            control.level = windLevel
            sendControl(control)
        }
    }

    private fun togglePower() {
        if (isControlBusy()) {
            return
        }
        val control = MqttFanManager.getInstance().control
        if (control != null) {
            control.power = if (control.power == 1) 0 else 1
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower)
                .setLoading(true)
            sendControl(control)
        }
    }

    /**
     * Sends the command and, on success, repaints the controls from the requested values without
     * waiting for the device. The 10-second timeout runs the timeoutRunnable unless
     * onControlReport removes it first. A failed send runs the timeout logic at once.
     */
    private fun sendControl(b: MqttFanControl) {
        b.isC6 = true

        MqttFanManager.getInstance().sendMessage(b, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                // Runs only for a lock-on command whose lock button is still pending. The toast
                // appears only when the notice preference was already cleared, so the first lock,
                // which went through the dialog, gets no toast. The preference is then cleared
                // either way.
                if (controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock).isPending
                    && b.lock != 0
                ) {
                    if (!PreferenceStore.getInstance()
                            .getBoolean(
                                String.format(
                                    "SHOW_child_lock_notice_%s",
                                    b.deviceId
                                ), true
                            )
                    ) {
                        toastCallback?.invoke(
                            "童锁已启用，操作机身按键将无反应，您可以通过手机 app 解锁，切断电源也可以关闭童锁。",
                            null,
                            5000
                        )
                    }
                    PreferenceStore.getInstance()
                        .putBoolean(String.format("SHOW_child_lock_notice_%s", b.deviceId), false)
                }
                // Each success posts another copy of the runnable. Handler.removeCallbacks in
                // onControlReport and onDestroyView removes all pending copies at once.
                handler.postDelayed(timeoutRunnable, 10 * 1000L)
                updateControls(b)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutRunnable.run()
            }
        })
    }

    /**
     * Unlike the other actions, this has no busy check. It switches to mode 0 with the power on
     * and sends the CADR chosen on the slider.
     */
    private fun setWindSpeed(targetSpeed: Int) {
        val control = MqttFanManager.getInstance().control
        if (control != null) {
            control.power = 1
            control.mode = 0
            control.cadr = targetSpeed
            requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).setLoading(true)
            sendControl(control)
        }
    }

    /**
     * majorSwing picks the nod axis (the up-down button); otherwise it uses the shake axis.
     * Turning either axis on also forces the power on, but turning one off leaves the power as it
     * is.
     */
    private fun toggleShake(majorSwing: Boolean) {
        if (isControlBusy()) {
            return
        }
        val control = MqttFanManager.getInstance().control
        if (control != null) {
            if (majorSwing) {
                controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
                    .setLoading(true)
                control.nod = if (control.nod != 1) 1 else 0
            } else {
                control.shake = if (control.shake != 1) 1 else 0
                controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake)
                    .setLoading(true)
            }
            if (control.shake == 1 || control.nod == 1) {
                control.power = 1
            }
            sendControl(control)
        }
    }

    /**
     * The confirm callback re-enters toggleChildLock with global false, so the notice check is
     * skipped on the way back.
     */
    private fun showChildLockDialog() {
        val dialog = ChildLockDialog(context)
        dialog.setListener(object : ChildLockDialog.ChildLockListener {
            override fun onConfirm(dialog: ChildLockDialog, confirmed: Boolean) {
                toggleChildLock(false)
            }
        })
        dialog.show()
    }

    /**
     * Clears every loading indicator, including those of buttons that were not pending. It is used
     * both when a report arrives and when the timeout fires.
     */
    private fun resetControlsLoading() {
        requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake).setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
            .setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSetting).setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock).setLoading(false)
    }

    /**
     * Resets every mode toggle to closed first, then opens the ones matching the control. It also
     * enables the two swing buttons only while the power is on, and moves the slider unless the
     * user is dragging it.
     */
    private fun updateControls(control: MqttFanControl) {
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
            .setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep)
            .setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake)
            .setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
            .setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock)
            .setOpen(control.lock != 0)

        val powerOpen = control.power == 1
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake)
            .isEnabled = powerOpen
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
            .isEnabled = powerOpen
        requireView().findViewById<TextView>(R.id.fanCurrentWindCard).textSize = 60f
        if (powerOpen) {
            when (control.mode) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.c6WindText).text = "自然风"
                    // The card shows the label for the locally cached windLevel, while the button
                    // gear comes from control.level. The two agree only once a report has updated
                    // windLevel.
                    requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text =
                        getWindModeName()
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setOpen(true)
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setNaturalGear(control.level)
                    // Set after the shared 60f above, so only natural mode shows the smaller text
                    // size.
                    requireView().findViewById<TextView>(R.id.fanCurrentWindCard).textSize = 32f
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.c6WindText).text = "出风量"

                    val v = ((clampCadr(control.cadr) - 35) * 2.2153847f).roundToInt() + 67
                    requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text =
                        formatWindSpeed(v)
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep)
                        .setOpen(true)

                    // Leaving natural mode still passes windLevel to the button, so it keeps the
                    // last natural level.
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setCloseNatural(windLevel)
                }
                else -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                        .setCloseNatural(windLevel)
                    requireView().findViewById<TextView>(R.id.c6WindText).text = "出风量"
                }
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake).setOpen(
                control.shake == 1
            )
            controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown)
                .setOpen(control.nod == 1)
            mRotationAnim.resume()
        } else {
            requireView().findViewById<TextView>(R.id.c6WindText).text = "出风量"

            mRotationAnim.pause()
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural)
                .setCloseNatural(windLevel)
        }
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower).setOpen(powerOpen)
        // The slider is mapped back by truncation, not rounding. For example, CADR 68 gives (33 /
        // 65 × 100).toInt() = 50, while CADR 35 gives 0. In natural mode, the level is converted
        // by FanSpeedConverter instead.
        if (!seekBarTracking) {
            if (powerOpen) {
                if (control.mode == 1) {
                    requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar)
                        .progress = FanSpeedConverter.levelToPercent(control.level)
                } else {
                    requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar)
                        .progress = (((control.cadr - 35) / 65f) * 100).toInt()
                }
            } else {

                requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).progress = 0
                requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text =
                    formatWindSpeed(0)
            }
        }
    }


    /**
     * Draws the status line from a fan report. The anion label is always made visible while the
     * power is on. With the power off, the card shows 0 and both status labels are hidden.
     */
    private fun updateStatus(
        power: Int,
        cadr: Int,
        anion: Int,
        delayOffTimer: Int,
        dateTimer: Long
    ) {
        if (anion == 1) {
            requireView().findViewById<TextView>(R.id.fanAnionStatus)
                .setTextColor(Color.parseColor("#008EFF"))
            requireView().findViewById<TextView>(R.id.fanAnionStatus).text = "负离子运行中"
            requireView().findViewById<TextView>(R.id.fanAnionStatus).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.fanAnionStatus)
                .setTextColor(Color.parseColor("#545A6C"))
            requireView().findViewById<TextView>(R.id.fanAnionStatus).text = "负离子未开启"
            requireView().findViewById<TextView>(R.id.fanAnionStatus).visibility = View.VISIBLE
        }

        if (power == 1) {
            // map the clamped CADR onto the airflow shown in m³/h
            val speed = ((clampCadr(cadr) - 35) * 2.2153847f).roundToInt() + 67
            requireView().findViewById<TextView>(R.id.fanCurrentWindCard)
                .text = formatWindSpeed(speed)

            // delayOffTimer is in minutes. For example, 90 gives 1 h 30 min, or 5,400,000 ms. That
            // offset from the current time picks the day label, while the clock text comes from
            // dateTimer + 5400, scaled by 1000 before formatting.
            if (delayOffTimer > 0) {
                requireView().findViewById<TextView>(R.id.fanDelayOffStatus).visibility =
                    View.VISIBLE
                val hours: Int = delayOffTimer / 60
                val minutes: Int = delayOffTimer % 60
                val millis =
                    hoursMinutesToMillis(hours.toLong(), if (delayOffTimer == 0) 15L else minutes.toLong())
                val date = millis?.plus(System.currentTimeMillis())
                val timerOff = dateTimer + delayOffTimer * 60

                requireView().findViewById<TextView>(R.id.fanDelayOffStatus).text =
                    "C6 将在${LocationDateUtils.getDayLabel(date!!)} ${DateUtils.formatDate(
                        timerOff * 1000,
                        "HH:mm"
                    )} 关闭"
            } else {
                requireView().findViewById<TextView>(R.id.fanDelayOffStatus).visibility =
                    View.INVISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.fanCurrentWindCard).text = formatWindSpeed(0)
            requireView().findViewById<TextView>(R.id.fanAnionStatus)
                .setTextColor(Color.parseColor("#545A6C"))
            requireView().findViewById<TextView>(R.id.fanDelayOffStatus).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.fanAnionStatus).visibility = View.INVISIBLE
        }
    }

    /**
     * Converts to milliseconds with Long arithmetic. For example, 1 h and 30 min give 3,600,000 +
     * 1,800,000 = 5,400,000. The result is never null, despite the nullable return type.
     */
    fun hoursMinutesToMillis(hours: Long, minutes: Long): Long? {
        return hours * 60L * 60L * 1000L + minutes * 60L * 1000L
    }

    fun formatWindSpeed(windSpeed: Int): SpannableString {
        var windSpeed = windSpeed
        if (windSpeed == 0) {
            windSpeed = 0
        }
        // A leading space is added, and the last four characters "m³/h" are drawn at 0.2 size. For
        // example, 140 gives " 140m³/h", whose span covers indices 4 to 8.
        val windSpeedText = SpannableString(" ${windSpeed}m³/h")
        windSpeedText.setSpan(
            RelativeSizeSpan(0.2f),
            windSpeedText.length - 4,
            windSpeedText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return windSpeedText
    }

    /**
     * Disabling also clears active and pauses the animation, so reports stop being drawn. Enabling
     * only re-enables the widgets and leaves active unchanged. Use applyActive to turn drawing
     * back on.
     */
    public fun setControlsEnabled(enabled: Boolean) {
        if (!enabled) {
            active = false
            mRotationAnim.pause()
        }
        requireView().findViewById<C6WindSeekBar>(R.id.fanWindSeekBar).isEnabled = enabled
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower).isEnabled =
            enabled
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural).isEnabled =
            enabled
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep).isEnabled = enabled
        controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake).isEnabled = enabled
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown).isEnabled =
            enabled
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSetting).isEnabled =
            enabled
        controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock).isEnabled = enabled
    }

    fun getToastCallback(): ((String, String?, Long) -> Unit)? {
        return toastCallback
    }

    fun setToastCallback(toastCallback: ((String, String?, Long) -> Unit)?) {
        this.toastCallback = toastCallback
    }

    /**
     * After the flag is set, the screen is repainted at once from the report and control cached in
     * MqttFanManager. This way, turning active on does not wait for the next message.
     */
    fun applyActive(active: Boolean) {
        this.active = active
        setControlsEnabled(active)
        if (active) {
            val report = MqttFanManager.getInstance().report
            if (report != null) {
                updateFromReport(report)
            }
            val control = MqttFanManager.getInstance().control
            if (control != null) {
                updateControls(control)
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so the timeout runs
     * on that thread.
     */
    private val handler = Handler()

    /**
     * Runs when no control report arrives within 10 seconds of a send, or straight away when a
     * send fails. It shows a network hint and clears all loading states.
     */
    private val timeoutRunnable = Runnable {
        toastCallback?.invoke(
            "网络不太通畅，请重试",
            null,
            5000
        )

        resetControlsLoading()
    }

    /**
     * Cancels the pending timeout and always clears the loading states. The controls are redrawn
     * only while active.
     */
    override fun onControlReport(control: MqttFanControl) {
        handler.removeCallbacks(timeoutRunnable)

        if (active) {
            updateControls(control)
        }
        resetControlsLoading()
    }

    override fun onFanReport(report: MqttFanReport) {
        updateFromReport(report)
    }

    /**
     * When inactive, a zeroed status is drawn instead of the report. windLevel and fieldMode are
     * also updated only while active, and setGear depends on both.
     */
    private fun updateFromReport(report: MqttFanReport) {
        if (!active) {
            updateStatus(0, 0, 0, 0, 0)
        } else {
            updateStatus(
                report.power,
                report.cadr,
                report.anion,
                report.delayOffTimer,
                report.dateTimer
            )
            windLevel = report.level
            fieldMode = report.mode
        }
    }

    /**
     * A lock change is routed into applyActive, so true turns drawing and input back on and false
     * turns them off.
     */
    override fun setLock(lock: Boolean) {
        applyActive(lock)
    }

    override fun setMode(mode: Int) {
    }

    /**
     * Only enables or disables the widgets. Passing true does not set active, so reports stay
     * hidden until applyActive(true).
     */
    override fun setPower(power: Boolean) {
        setControlsEnabled(power)
    }

    /**
     * The device is kept for the per-device child-lock preference key, and the pager jumps back to
     * its first page.
     */
    override fun onDeviceUpdate(device: Device) {
        this.device = device
        requireView().findViewById<ViewPager>(R.id.fanControlsViewPager).currentItem = 0
    }

    override fun onToggle(view: View) {
        // Taps refused by ClickThrottle are dropped before any lookup or command.
        if (!ClickThrottle.allowClick()) return

        when (view) {
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlPower) -> {
                togglePower()
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlNatural) -> {
                setGear(1)
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSleep) -> {
                setGear(2)
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.fanC6ControlShake) -> {
                toggleShake(false)
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.fanControlShakeUpDown) -> {
                toggleShake(true)
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlLock) -> {
                toggleChildLock(true)
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.fanC6ControlSetting) -> {
                // The settings screen gets the selected device from DeviceState, not the device
                // stored here, and opens nothing when that device is null.
                val device = DeviceState.getInstance().selectedDevice
                device?.let {
                    val intent = Intent(activity, FanSettingActivity::class.java)
                    intent.putExtra("bundle_key_device_detail", device)
                    intent.putExtra("bundle_key_device_type", 20)
                    startActivity(intent)
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the runnable keeps the timeout from calling requireView after the view is gone,
        // which would throw IllegalStateException.
        handler.removeCallbacks(timeoutRunnable)
    }
}
