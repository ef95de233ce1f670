/*
 * Runs a local simulation of the air-water unit's control panel: each button press or wind drag
 * edits one in-memory MqttAwReport, and then the whole panel is redrawn from it. loadData builds
 * the two pager pages, wires the page indicator, the seek bar and the toggle listeners, seeds the
 * water level and height, and does a first refresh. Because of this, loadData must run before
 * anything else touches controlView1 or controlView2. onToggle and the seek bar listener route
 * into applyMode, togglePower, applyWind or the lock branch, and each of these ends in
 * refreshControls. Messages for the user are handed out through messageListener rather than shown
 * here.
 */
package com.alroza.xinfeng.ui.experience

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alroza.airwater.widget.AwWaterProgressView
import com.alroza.airwater.widget.AwWindSeekBar
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.BaseViewFragment
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class AirWaterControlFragment : BaseViewFragment(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * The only state the panel is drawn from; each action edits it and then calls refreshControls,
     * which stores it back here.
     */
    private var report = MqttAwReport(0L, "")
    private val handler = Handler()
    /**
     * The mode saved when mode 4 is applied, read back by restoreModeTask.
     */
    private var lastMode = 0
    /**
     * True between onTrackingStart and onTrackingStop; while it is set, updateWindSeekBar leaves
     * the bar alone so a refresh cannot move it under the user's finger.
     */
    private var seekDragging = false
    private var messageListener: ((String) -> Unit)? = null
    private lateinit var controlView1: View
    private lateinit var controlView2: View

    override fun getLayoutId(): Int {
        return R.layout.fragment_aw_control
    }

    override fun initViews() {
    }

    fun setMessageListener(listener: ((String) -> Unit)?) {
        this.messageListener = listener
    }

    /**
     * Uses requireView, so the fragment's view must exist, and fills the lateinit page fields, so
     * it must run before refreshControls or onToggle. Three page-2 buttons are hidden; Setting
     * stays wired on page 1 but only yields a message.
     */
    private fun initControlViews() {
        controlView1 = View.inflate(context, R.layout.layout_aw_a2_control_page1, null)
        controlView2 = View.inflate(context, R.layout.layout_aw_control_page2, null)

        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).visibility = View.GONE
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).visibility = View.GONE
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting).visibility = View.GONE

        val views = arrayListOf(controlView1, controlView2)
        val viewPager = requireView().findViewById<ViewPager>(R.id.airWaterControlsViewPager)
        viewPager.adapter = ControlPagerAdapter(views)

        val circleNavigator = DrawableCircleNavigator(context).apply {
            setCircleCount(2)
        }
        requireView().findViewById<MagicIndicator>(R.id.airWaterControlsMagicIndicator).navigator = circleNavigator
        requireView().findViewById<MagicIndicator>(R.id.airWaterControlsMagicIndicator).onPageSelected(0)
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.airWaterControlsMagicIndicator),
            requireView().findViewById<ViewPager>(R.id.airWaterControlsViewPager)
        )

        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
            .setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting)
            .setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock)
            .setOnToggleActionListener(this)
    }

    /**
     * Re-applies the mode saved in lastMode; it is cancelled by any applyMode call with a mode
     * other than 4 and when the view is destroyed.
     */
    private val restoreModeTask = Runnable {
        applyMode(lastMode)
    }

    /**
     * Any mode also switches power on. Modes 1, 2 and 3 pick a fixed wind level; for example,
     * applyMode(1) sets cadr to 3, and refreshControls then opens only the AI button. Other modes,
     * such as 4, keep the current cadr.
     */
    private fun applyMode(mode: Int) {
        // mode 4 remembers the current mode so it can be restored later
        if (mode == 4) {
            lastMode = report.mode
        } else {
            handler.removeCallbacks(restoreModeTask)
        }
        report.power = 1
        report.mode = mode
        when (mode) {
            2 -> report.cadr = 2
            1 -> report.cadr = 3
            3 -> report.cadr = 7
        }

        refreshControls(report)
    }

    private fun togglePower() {
        report.power = if (report.power == 1) 0 else 1
        refreshControls(report)
    }

    /**
     * A wind drag means manual control: mode 0 matches neither case in refreshControls, so AI and
     * sleep both show closed.
     */
    private fun applyWind(wind: Int) {
        report.power = 1
        report.mode = 0
        report.cadr = wind
        refreshControls(report)
    }

    /**
     * AI and sleep are closed first so that at most one of them ends up open, chosen by mode.
     * Power off drives the bar to 0 but leaves report.cadr unchanged, so powering on again
     * restores the earlier wind level.
     */
    private fun refreshControls(report: MqttAwReport) {
        this.report = report

        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).setOpen(report.lock == 1)

        if (report.power == 1) {
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setOpen(true)
            when (report.mode) {
                2 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOpen(true)
                1 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOpen(true)
            }
            updateWindSeekBar(report.cadr, true)
        } else {
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setOpen(false)
            updateWindSeekBar(0, false)
        }

        updateWater(report.water, report.h, true)
    }

    private fun updateWater(water: Int, height: Int, animate: Boolean) {
        // The height is divided by 100 and rounded half up: the seeded 5000 shows 50, 5049 shows
        // 50 and 5050 shows 51.
        requireView().findViewById<TextView>(R.id.airWaterCurrentH).text =
            (height / 100f).roundToInt().toString()
        requireView().findViewById<AwWaterProgressView>(R.id.airWaterProgress).setProgress(water)
    }

    private fun updateWindSeekBar(value: Int, animate: Boolean) {
        // Returns early while the user drags the bar. With animate false, the bar goes to 0
        // whatever value is passed.
        if (seekDragging) {
            return
        }
        if (animate) {
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).setProgress(value)
        } else {
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).setProgress(0)
        }
    }

    override fun loadData() {
        initControlViews()
        // The bar starts at 0 before its listener is attached.
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).setProgress(0)
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).setOnSeekBarChangeListener(
            object : AwWindSeekBar.SeekBarListener {
                override fun onProgressChange(seekBar: AwWindSeekBar, value: Int, fromUser: Boolean) {
                }

                override fun onTrackingStop(seekBar: AwWindSeekBar) {
                    // The flag is cleared before applyWind so that the refresh it triggers is
                    // allowed to set the bar.
                    seekDragging = false
                    applyWind(seekBar.getProgress())
                }

                override fun onTrackingStart(seekBar: AwWindSeekBar) {
                    seekDragging = true
                }
            })
        // Fixed water level and height for display, since nothing else in this fragment sets them.
        report.water = 50
        report.h = 5000
        refreshControls(report)
    }

    override fun onToggle(view: View) {
        // Rapid repeated taps are dropped as a whole, before any branch runs.
        if (!ClickThrottle.allowClick()) {
            return
        }

        // The tapped view is matched against each button looked up again; View does not override
        // equals, so this is an identity match.
        when (view) {
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower) -> {
                togglePower()
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi) -> {
                applyMode(1)
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep) -> {
                applyMode(2)
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting) -> {
                // Setting is not available in this mode, so only a message is passed out.
                messageListener?.invoke("体验模式无法使用“设置”功能")
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock) -> {
                // Turning the lock on also powers the unit on and tells the user through
                // messageListener; turning it off only clears the lock.
                if (report.lock != 1) {
                    report.power = 1
                    report.lock = 1
                    messageListener?.invoke("童锁已启用，操作机身按键将无反应，您可以通过手机 app 解锁，切断电源也可以关闭童锁。")
                } else {
                    report.lock = 0
                }
                refreshControls(report)
            }
        }
    }

    /**
     * The pages are the two inflated views themselves, each used as its own key object, so
     * isViewFromObject compares by identity.
     */
    inner class ControlPagerAdapter(private var views: ArrayList<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending restoreModeTask so it cannot run against views that are gone.
        handler.removeCallbacks(restoreModeTask)
    }
}
