/*
 * Simulates the controls of a device in an experience mode, and the shown code exchanges no
 * messages with a device: a locally held MqttEagleStatusReport is the only state. Each button
 * press goes through onToggle, changes that report and re-renders it through bindReport.
 * bindReport drives the power ring, the mode labels, the two control pages and an animated wind
 * seek bar. Releasing the seek bar converts its position back to a percent and sends it through
 * the same report-and-bind path. loadData must build the control pages before bindReport or any
 * toggle runs, because those lateinit views are read there.
 */
package com.alroza.xinfeng.ui.experience

import android.annotation.SuppressLint
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.viewpager.widget.PagerAdapter

import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport
import com.alroza.xinfeng.ui.device.DeviceRunReportActivity
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.BaseViewFragment

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.android.synthetic.main.fragment_eagle_control.*
import kotlinx.android.synthetic.main.item_eagle_controls1.view.*
import kotlinx.android.synthetic.main.item_eagle_controls2.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper

class EagleControlFragment : BaseViewFragment(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * Local device state. initViews gives it a powered-off default, and each toggle edits it in
     * place before re-binding.
     */
    private lateinit var mReport: MqttEagleStatusReport
    private lateinit var mControlsView1: View
    private lateinit var mControlsView2: View
    /**
     * Receives the message shown when a control that the experience mode does not support is
     * pressed. When it is null, the press does nothing.
     */
    private var unsupportedHandler: ((String) -> Unit)? = null

    /**
     * Only one wind animation runs at a time, because setWindPercent cancels the old one and
     * replaces it.
     */
    private var windAnimator: ValueAnimator? = null
    /**
     * True while the user drags the seek bar, so that report updates do not move the thumb under
     * the finger.
     */
    private var tracking: Boolean = false

    /**
     * Highest wind value. With the floor of 50 it gives a range 500 wide, spread over seek bar
     * progress 0..100.
     */
    private val maxWind = 550

    // Wind values run from 50 to maxWind and map onto seek bar progress 0..100
    private fun getWindRange(): Int = maxWind - 50

    /**
     * With power on, tapping the ring opens the run report screen with the current mode, the wind
     * percent truncated to an Int, and maxWind. With power off the listener is removed, so the
     * ring does nothing. The progress indicator and the power button's selected state follow the
     * same flag.
     */
    private fun updatePowerState(power: Int) {
        if (power == 1) {
            eagleControlRingContainer.setOnClickListener {
                if (!ClickThrottle.allowClick()) return@setOnClickListener
                DeviceRunReportActivity.start(activity, 0, mReport.mode, mReport.cadr.toInt(), maxWind)
            }
            eagleControlRunningPb.visibility = View.VISIBLE
            mControlsView1.eagleControlPower.isSelected = true
        } else {
            eagleControlRingContainer.setOnClickListener(null)
            eagleControlRunningPb.visibility = View.GONE
            mControlsView1.eagleControlPower.isSelected = false
        }
    }

    private fun updateHeatState(state: Int) {
        mControlsView2.eagleControlHeat.isSelected = state == 1
    }

    private fun updateDenoiseState(state: Int) {
        mControlsView2.eagleControlDenoise.isSelected = state == 1
    }

    /**
     * Clears all three mode buttons first, so at most one ends up selected. Modes 1 and 2 also
     * show a savings label and mode 3 hides it. Any other mode, including the manual wind mode 0,
     * selects nothing.
     */
    @SuppressLint("SetTextI18n")
    private fun updateModeLabels(mode: Int) {
        mControlsView1.eagleControlAI.isSelected = false
        mControlsView1.eagleControlSleep.isSelected = false
        mControlsView1.eagleControlPowerFull.isSelected = false
        when (mode) {
            1 -> {
                eagleControlRunSave.visibility = View.VISIBLE
                eagleControlRunSave.text = "SAVE 80%"
                mControlsView1.eagleControlAI.isSelected = true
            }
            2 -> {
                eagleControlRunSave.visibility = View.VISIBLE
                eagleControlRunSave.text = "SAVE 50%"
                mControlsView1.eagleControlSleep.isSelected = true
            }
            3 -> {
                eagleControlRunSave.visibility = View.INVISIBLE
                mControlsView1.eagleControlPowerFull.isSelected = true
            }
            else -> {
                eagleControlRunSave.visibility = View.INVISIBLE
            }
        }
    }

    fun bindReport(report: MqttEagleStatusReport?) {
        // A null report is ignored and leaves the screen as it was.
        report ?: return
        mReport = report
        updatePowerState(mReport.power)
        if (report.power == 1) {
            updateHeatState(mReport.heatStatus)
            updateDenoiseState(mReport.denoise)
            updateModeLabels(mReport.mode)
            setWindPercent(mReport.cadr, true)
        } else {
            updateDenoiseState(0)
            updateHeatState(0)
            updateModeLabels(0)
            setWindPercent(0f, false)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setWindPercent(percent: Float, anim: Boolean) {
        // Skipped while the user drags, so the thumb is not pulled away. onStopTrackingTouch
        // clears the flag before it feeds the new value back in.
        if (tracking) return
        if (anim) {
            windAnimator?.let {
                if (it.isRunning) {
                    it.cancel()
                }
            }
            windAnimator = null
            // Percent maps to a wind value, then to progress. For example, 54.545456% gives 300,
            // and (300 - 50) / 500 * 100 gives progress 50; 100% gives 550 and progress 100.
            val value = (percent / 100 * maxWind).roundToInt()
            val progress = ((value - 50).toFloat() / getWindRange() * 100).toInt()
            val current = eagleControlWindSeekBar.progress
            // The seek bar is already at the target, so the label is also left as it is.
            if (current == progress) return
            updateWindLabel(value)
            val delta = progress - current
            val offset = abs(delta.toFloat())
            // Steps smaller than 5 jump straight to the target. Larger ones animate at 3 ms per
            // progress step, capped at 300 ms, so a delta of 50 takes 150 ms.
            if (abs(delta) < 5) {
                eagleControlWindSeekBar.progress = progress
            } else {
                val duration = min((offset / 100 * 300).toInt(), 300).toLong()
                windAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration)
                windAnimator?.apply {
                    interpolator = WindInterpolator()
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        // Remembers the last progress written, so the seek bar is only set when
                        // the integer value changes between frames.
                        private var lastProgress = 0
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val fraction = animation.animatedValue as Float
                            val progress = (current + delta * fraction).toInt()
                            if (lastProgress != progress) {
                                lastProgress = progress
                                eagleControlWindSeekBar.progress = lastProgress
                            }
                        }
                    })
                    start()
                }
            }
        } else {
            // Not animated: the label and the seek bar both reset to 0, which bindReport uses for
            // power off.
            eagleControlWindValue.text = "0"
            eagleControlWindSeekBar.progress = 0
        }
    }

    /**
     * Clamps to 50..maxWind before showing the value, so 30 displays as 50 and 600 as 550. The
     * clamped value is returned.
     */
    private fun updateWindLabel(value: Int): Int {
        var wind = value
        val minWind = 50
        if (wind < minWind) {
            wind = minWind
        }
        val maxWind = this.maxWind
        if (wind > maxWind) {
            wind = maxWind
        }
        eagleControlWindValue.text = wind.toString()
        return wind
    }

    /**
     * Covers the seek bar and every toggle except the settings button.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        eagleControlWindSeekBar.isEnabled = enabled
        mControlsView1.eagleControlPower.isEnabled = enabled
        mControlsView1.eagleControlAI.isEnabled = enabled
        mControlsView1.eagleControlSleep.isEnabled = enabled
        mControlsView1.eagleControlPowerFull.isEnabled = enabled
        mControlsView2.eagleControlDenoise.isEnabled = enabled
        mControlsView2.eagleControlHeat.isEnabled = enabled
    }

    /**
     * Builds the two control pages once and registers this fragment as their toggle listener. It
     * then wires the pager, the two-dot indicator and the binding between them, so the dots follow
     * page swipes.
     */
    private fun inflateControls() {
        mControlsView1 = View.inflate(context, R.layout.item_eagle_controls1, null)
        mControlsView1.eagleControlPower.setOnToggleActionListener(this)
        mControlsView1.eagleControlAI.setOnToggleActionListener(this)
        mControlsView1.eagleControlSleep.setOnToggleActionListener(this)
        mControlsView1.eagleControlPowerFull.setOnToggleActionListener(this)

        mControlsView2 = View.inflate(context, R.layout.item_eagle_controls2, null)
        mControlsView2.eagleControlDenoise.setOnToggleActionListener(this)
        mControlsView2.eagleControlHeat.setOnToggleActionListener(this)
        mControlsView2.eagleControlSetting.setOnToggleActionListener(this)
        val views = arrayListOf(mControlsView1, mControlsView2)
        eagleControlViewPager.adapter = ControlPagerAdapter(views)
        val circleNavigator = DrawableCircleNavigator(context)
        circleNavigator.circleCount = 2
        eagleControlIndicator.navigator = circleNavigator
        // Marks the first dot before binding, since the pager starts on page 0.
        eagleControlIndicator.onPageSelected(0)
        ViewPagerHelper.bind(eagleControlIndicator, eagleControlViewPager)
    }

    /**
     * Any feature toggle also forces power on, so pressing heat or denoise while the device is off
     * turns it on.
     */
    private fun toggleDenoise() {
        mReport.power = 1
        mReport.denoise = if (mReport.denoise == 1) 0 else 1
        bindReport(mReport)
    }

    private fun toggleHeat() {
        mReport.power = 1
        mReport.heatStatus = if (mReport.heatStatus == 1) 0 else 1
        bindReport(mReport)
    }

    /**
     * Each preset mode carries a fixed wind percent, which setWindPercent turns into 300 for mode
     * 1, 210 for mode 2 and 550 for mode 3. Any other mode keeps the current cadr.
     */
    private fun setMode(mode: Int) {
        mReport.power = 1
        mReport.mode = mode
        when (mode) {
            1 -> mReport.cadr = 54.545456f
            2 -> mReport.cadr = 38.181816f
            3 -> mReport.cadr = 100f
        }
        bindReport(mReport)
    }

    /**
     * Manual wind is stored as mode 0, which clears every mode button in updateModeLabels.
     */
    private fun setWindSpeed(cadr: Int) {
        mReport.power = 1
        mReport.mode = 0
        mReport.cadr = cadr.toFloat()
        bindReport(mReport)
    }

    /**
     * Only power toggles both ways. Turning it off keeps the other fields for the next power on.
     */
    private fun togglePower() {
        mReport.power = if (mReport.power == 1) 0 else 1
        bindReport(mReport)
    }

    /**
     * Throttled, so rapid taps are dropped. The pressed view is matched against the known buttons,
     * and the settings button only passes a fixed message to unsupportedHandler.
     */
    override fun onToggle(v: View) {
        if (!ClickThrottle.allowClick()) return
        when (v) {
            mControlsView1.eagleControlPower -> {
                togglePower()
            }
            mControlsView1.eagleControlAI -> {
                setMode(1)
            }
            mControlsView1.eagleControlSleep -> {
                setMode(2)
            }
            mControlsView1.eagleControlPowerFull -> {
                setMode(3)
            }
            mControlsView2.eagleControlHeat -> {
                toggleHeat()
            }
            mControlsView2.eagleControlDenoise -> {
                toggleDenoise()
            }
            mControlsView2.eagleControlSetting -> {
                unsupportedHandler?.invoke("体验模式无法使用“设置”功能")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_eagle_control
    }

    /**
     * Starts from a powered-off report, so toggles work before any report is bound.
     */
    override fun initViews() {
        mReport = MqttEagleStatusReport(0, "")
    }

    /**
     * The seek bar runs 0..100 and starts at 0 with the label "0", matching the powered-off state.
     */
    override fun loadData() {
        eagleControlRunningPb.visibility = View.GONE
        inflateControls()
        eagleControlWindValue.text = "0"
        eagleControlWindSeekBar.max = 100
        eagleControlWindSeekBar.progress = 0
        eagleControlWindSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label here; programmatic changes get their label from
                // setWindPercent. For example, progress 50 shows 50 + 250 = 300.
                if (fromUser) {
                    val value = (progress / 100.0f * getWindRange()).roundToInt()
                    eagleControlWindValue.text = "${value + 50}"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tracking = true
            }

            // Clears tracking first, then converts progress to a wind value and that value to a
            // percent of maxWind. For example, progress 50 gives 300, and 300 / 550 * 100 rounds
            // to 55, which setWindSpeed binds as mode 0.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                val progress = (50 + seekBar.progress / 100.0f * getWindRange()).toInt()
                setWindSpeed((progress.toFloat() / maxWind * 100).roundToInt())
            }
        })
        setControlsEnabled(true)
    }

    fun setUnsupportedHandler(handler: ((String) -> Unit)?) {
        unsupportedHandler = handler
    }


    /**
     * The pages are the prebuilt views themselves, so each page's key object is its own view.
     */
    inner class ControlPagerAdapter(private val views: ArrayList<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        /**
         * This equality check works because instantiateItem returns the same view it adds.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        /**
         * The same two prebuilt views are reused for every instantiation. Each view is removed
         * again in destroyItem so that it is never added to two parents at once.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            container.removeView(o as View)
        }

    }

    /**
     * Eases out to the halfway point, then eases back in. For example, 0.25 maps to about 0.354,
     * 0.5 to 0.5 and 0.75 to about 0.646, reaching 1 at the end.
     */
    inner class WindInterpolator : TimeInterpolator {
        /**
         * @param input    [0,1]
         * @return interpolation
         */
        override fun getInterpolation(input: Float): Float {
            return if (input <= 0.5) {
                (sin(Math.PI * input)).toFloat() / 2
            } else {
                ((2 - sin(Math.PI * input)).toFloat()) / 2
            }
        }

    }
}
