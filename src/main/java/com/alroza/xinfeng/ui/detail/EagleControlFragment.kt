/*
 * Shows a device's power, mode, heat, denoise and wind state, and sends MQTT control messages when
 * the user taps a button or drags the wind slider. The state lives in one MqttEagleStatusReport.
 * updateReport, onControlEcho and each send's success callback write into it and call
 * renderReport, which repaints views only while visible is true. Every send converts the report
 * with toMqttEagleControl, changes some fields, and on success posts timeoutTask for ten seconds.
 * A later echo or report removes that task and clears the loading states. loadData must run before
 * the other view methods, because it inflates the two button pages held in controlsView1 and
 * controlsView2.
 */
package com.alroza.xinfeng.ui.detail

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.common.widgets.WindSeekBar
import com.alroza.xinfeng.convert.toMqttEagleControl
import com.alroza.xinfeng.event.Payload
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.RunModeReport
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.msg.MqttEagleControl
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.ui.device.DeviceRunReportActivity
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.alroza.xinfeng.ui.setting.EagleSettingActivity
import com.briroza.core.base.BaseViewFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Implements OnToggleActionListener so that taps on every ControlSwitcherButton of both pages
 * reach onToggle.
 */
class EagleControlFragment : BaseViewFragment(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * Callbacks to the host. In this fragment showError always gets a null detail. onModeSelected
     * gets aiMode when the AI button hands the choice to the host instead of sending mode 1.
     */
    interface ControlListener {
        fun showError(msg: String?, detail: String?)
        fun onModeSelected(mode: Int)
    }

    /**
     * Gate for renderReport: while false, reports are stored but not drawn. setVisibleState sets
     * it, and setControlsEnabled(false) clears it.
     */
    private var visible = false
    /**
     * Last known device state. initViews seeds it with an empty report, so a send made before any
     * update still has something to convert.
     */
    private lateinit var report: MqttEagleStatusReport

    /**
     * Current slider animation. animateWindTo cancels it if it is running before starting a new
     * one.
     */
    private var windAnimator: ValueAnimator? = null

    /**
     * Last savings percentages fetched by loadRunReport. updateSaveLabel clamps them to 0..100
     * only for display.
     */
    private var electricPercent = 0
    private var noisePercent = 0

    /**
     * Roots of the two pager pages. Button lookups go through these roots rather than
     * requireView(), so they work whether or not the pager has attached the page.
     */
    private lateinit var controlsView1: View
    private lateinit var controlsView2: View

    /**
     * True while the user drags the wind slider. animateWindTo returns early then, so incoming
     * reports don't move the thumb under the finger.
     */
    private var tracking = false
    /**
     * Set after denoise is successfully turned on. The next updateReport runs showRegionNotice
     * once and clears the flag.
     */
    private var needProvinceCheck = false

    private var listener: ControlListener? = null
    /**
     * Set by setDefaultMode. When it is 1, the AI button sends mode 1 itself; otherwise the host
     * is asked through onModeSelected.
     */
    private var aiMode = 1
    /**
     * Top of the displayed wind value range [50, windMax]. setMaxWind replaces non-positive input
     * with 550.
     */
    private var windMax = 550
    private val handler = Handler()
    /**
     * Runs ten seconds after a successful send if no echo or report arrives first, and runs at
     * once when a send fails. It reports a network error to the host and clears every loading
     * state.
     */
    private val timeoutTask = object : Runnable {
        override fun run() {
            listener?.showError("网络不太通畅，请重试", null)
            resetControls()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_eagle_control

    override fun initViews() {
        report = MqttEagleStatusReport(0, "")
    }

    /**
     * Builds the pager and resets the progress bar, wind label and slider to zero. It then wires
     * the slider and leaves all controls disabled until setVisibleState(true).
     */
    override fun loadData() {
        initControlViews()
        val runningPb: ProgressBar = requireView().findViewById(R.id.eagleControlRunningPb)
        runningPb.visibility = View.GONE
        val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        windSeek.max = 100
        val windValue: TextView = requireView().findViewById(R.id.eagleControlWindValue)
        windValue.text = "0"
        val windSeekBar: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        windSeekBar.progress = 0
        requireView().findViewById<WindSeekBar>(R.id.eagleControlWindSeekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // Maps progress 0..100 linearly onto [50, windMax] for the label. With
                        // windMax 550, progress 40 gives 40/100*500 = 200, shown as 250.
                        val displayValue = (progress / 100f * computeWindRange()).roundToInt()
                        showWindValue(displayValue + 50)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    tracking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    tracking = false
                    // Converts the released position into a percentage of windMax before sending.
                    // With windMax 550, progress 40 gives a real value of 250, and 250/550*100
                    // rounds to 45, which setWindLevel sends as cadr 45.
                    val realValue =
                        (50 + (seekBar.progress / 100f * computeWindRange())).roundToInt()
                    // 区间是[50-windMax]，换算成百分比
                    val index = (realValue.toFloat() / windMax * 100).roundToInt()
                    setWindLevel(index)
                }
            })
        setControlsEnabled(false)
    }

    /**
     * Removes a pending timeout, so timeoutTask doesn't call requireView after the fragment leaves
     * its activity.
     */
    override fun onDetach() {
        super.onDetach()
        handler.removeCallbacks(timeoutTask)
    }

    /**
     * Width of the wind value range above its fixed floor of 50; this is 500 with the default
     * windMax.
     */
    private fun computeWindRange(): Int {
        return windMax - 50
    }

    /**
     * Enables or disables the slider and all seven buttons, including the setting button.
     * Disabling also clears visible and hides the running progress bar, so later reports are
     * stored but not drawn until setVisibleState(true).
     */
    fun setControlsEnabled(set: Boolean) {
        if (!set) {
            visible = false
            val runningPb: ProgressBar = requireView().findViewById(R.id.eagleControlRunningPb)
            runningPb.visibility = View.GONE
        }
        val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        windSeek.isEnabled = set
        val power: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlPower)
        power.isEnabled = set
        val toggleAuto: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlAI)
        toggleAuto.isEnabled = set
        val sleep: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlSleep)
        sleep.isEnabled = set
        val powerful: ControlSwitcherButton =
            controlsView1.findViewById(R.id.eagleControlPowerFull)
        powerful.isEnabled = set
        val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
        heat.isEnabled = set
        val denoise: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlDenoise)
        denoise.isEnabled = set
        val setting: ControlSwitcherButton =
            controlsView2.findViewById(R.id.eagleControlSetting)
        setting.isEnabled = set
    }

    fun setListener(listener: ControlListener) {
        this.listener = listener
    }

    /**
     * Inflates both button pages with no parent and registers this fragment as the toggle listener
     * for every button. It then hands the pages to the pager and binds a two-dot indicator,
     * matching the two pages, so the indicator follows swipes.
     */
    private fun initControlViews() {
        controlsView1 = View.inflate(context, R.layout.layout_eagle_control_page1, null)
        val power: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlPower)
        power.setOnToggleActionListener(this)
        val toggleAuto: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlAI)
        toggleAuto.setOnToggleActionListener(this)
        val sleep: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlSleep)
        sleep.setOnToggleActionListener(this)
        val powerful: ControlSwitcherButton =
            controlsView1.findViewById(R.id.eagleControlPowerFull)
        powerful.setOnToggleActionListener(this)
        controlsView2 = View.inflate(context, R.layout.layout_eagle_control_page2, null)
        val denoise: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlDenoise)
        denoise.setOnToggleActionListener(this)
        val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
        heat.setOnToggleActionListener(this)
        val setting: ControlSwitcherButton =
            controlsView2.findViewById(R.id.eagleControlSetting)
        setting.setOnToggleActionListener(this)
        val views: ArrayList<View> = arrayListOf(controlsView1, controlsView2)
        val viewPager: ViewPager = requireView().findViewById(R.id.eagleControlViewPager)
        viewPager.adapter = ControlPagerAdapter(views)
        val navigator = DrawableCircleNavigator(context)
        navigator.setCircleCount(2)
        val indicator: MagicIndicator = requireView().findViewById(R.id.eagleControlIndicator)
        indicator.navigator = navigator
        // Marks the first dot before binding, so the indicator starts on page 0.
        requireView().findViewById<MagicIndicator>(R.id.eagleControlIndicator).onPageSelected(0)
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.eagleControlIndicator),
            requireView().findViewById(R.id.eagleControlViewPager)
        )
    }

    /**
     * Serves a fixed list of views that are already inflated. Each page object is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    inner class ControlPagerAdapter(private val views: ArrayList<View>) :
        PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Adds the stored view instead of inflating a new one, so a page removed by
            // destroyItem comes back with the same buttons and listeners.
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            container.removeView(o as View)
        }
    }

    /**
     * Handles the device's echo of a control message. It cancels the timeout and copies the echoed
     * fields into report, but repaints only when cadr is positive; loading states are cleared
     * either way.
     */
    fun onControlEcho(control: MqttEagleControl) {
        handler.removeCallbacks(timeoutTask)

        report.power = control.power
        report.heatStatus = control.heatStatus
        report.mode = control.mode
        report.denoise = control.denoise
        report.cadr = control.cadr.toFloat()
        if (report.cadr > 0) {
            renderReport(report)
        }
        resetControls()
    }

    /**
     * Points the report at a new device and resets the per-device UI: first pager page, empty
     * timer label, and a hidden, empty savings label. The denoise button is shown only when
     * isDenoise is 1. Other report fields are left as they were.
     */
    fun bindDevice(device: Device) {
        report.deviceId = device.id
        report.deviceKey = device.key
        val viewPager: ViewPager = requireView().findViewById(R.id.eagleControlViewPager)
        viewPager.currentItem = 0
        val timerInfo: TextView = requireView().findViewById(R.id.eagleControlTimerInfo)
        timerInfo.text = ""
        val runSave: TextView = requireView().findViewById(R.id.eagleControlRunSave)
        runSave.visibility = View.GONE
        val runSave1: TextView = requireView().findViewById(R.id.eagleControlRunSave)
        runSave1.text = ""
        // 只有支持降噪的设备才显示降噪按钮
        if (device.isDenoise == 1) {
            val denoise: ControlSwitcherButton =
                controlsView2.findViewById(R.id.eagleControlDenoise)
            denoise.visibility = View.VISIBLE
        } else {
            val denoise: ControlSwitcherButton =
                controlsView2.findViewById(R.id.eagleControlDenoise)
            denoise.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the control state. Becoming visible enables the controls and paints the
     * stored report at once.
     */
    fun setVisibleState(v: Boolean) {
        visible = v
        setControlsEnabled(visible)
        if (visible) {
            renderReport(report)
        }
    }

    /**
     * Applies a full status report. It cancels the timeout, repaints (which also replaces the
     * stored report) and clears loading states, then chooses the savings label by mode. Mode 1
     * fetches electricity savings and mode 2 fetches noise reduction. Any other mode makes the
     * label INVISIBLE, which keeps its space, unlike the GONE used in bindDevice and at power-off.
     */
    fun updateReport(report: MqttEagleStatusReport) {
        handler.removeCallbacks(timeoutTask)
        renderReport(report)
        resetControls()

        when (report.mode) {
            1 -> {
                val electricPercentText: TextView =
                    requireView().findViewById(R.id.eagleControlRunSave)
                electricPercentText.visibility = View.VISIBLE
                loadRunReport(1, report.deviceId, report.cadr.toInt())
            }
            2 -> {
                val noisePercentText: TextView =
                    requireView().findViewById(R.id.eagleControlRunSave)
                noisePercentText.visibility = View.VISIBLE
                loadRunReport(2, report.deviceId, report.cadr.toInt())
            }
            3 -> {
                val runSave: TextView = requireView().findViewById(R.id.eagleControlRunSave)
                runSave.visibility = View.INVISIBLE
            }
            else -> {
                val runSave: TextView = requireView().findViewById(R.id.eagleControlRunSave)
                runSave.visibility = View.INVISIBLE
            }
        }
        // Runs only after a successful denoise-on send. It reads the province from the globally
        // selected device, not from report.deviceId.
        if (needProvinceCheck) {
            DeviceState.getInstance().selectedDevice?.let {
                showRegionNotice(it.province)
            }
            needProvinceCheck = false
        }
    }

    /**
     * Stores the report even when not visible, so the next setVisibleState(true) paints it. When
     * visible, power sets the ring click, spinner and power button. The three mode buttons are all
     * closed, then at most one is reopened from mode: 1 is AI, 2 is sleep, 3 is powerful, and any
     * other value opens none. Denoise and heat follow their flags only while powered.
     */
    private fun renderReport(report: MqttEagleStatusReport) {
        this.report = report
        if (!visible) {
            return
        }
        // set power button
        if (report.power == 1) {
            // While powered, tapping the ring opens the run report for the selected device. Mode
            // and cadr are read from the stored report at tap time, not at render time.
            requireView().findViewById<View>(R.id.eagleControlRingContainer)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (ClickThrottle.allowClick()) {
                            DeviceState.getInstance().selectedDevice?.let {
                                DeviceRunReportActivity.start(
                                    activity,
                                    it.id,
                                    this@EagleControlFragment.report.mode,
                                    this@EagleControlFragment.report.cadr.toInt(),
                                    windMax
                                )
                            }
                        }
                    }
                })
            val runningPb: ProgressBar = requireView().findViewById(R.id.eagleControlRunningPb)
            runningPb.visibility = View.VISIBLE
            val power: ControlSwitcherButton =
                controlsView1.findViewById(R.id.eagleControlPower)
            power.isOpen = true
        } else {
            requireView().findViewById<View>(R.id.eagleControlRingContainer)
                .setOnClickListener(null)
            val runningPb: ProgressBar = requireView().findViewById(R.id.eagleControlRunningPb)
            runningPb.visibility = View.GONE
            val power: ControlSwitcherButton =
                controlsView1.findViewById(R.id.eagleControlPower)
            power.isOpen = false
            // Powered off: the savings label is hidden and emptied.
            val runSave: TextView = requireView().findViewById(R.id.eagleControlRunSave)
            runSave.visibility = View.GONE
            val runSave1: TextView = requireView().findViewById(R.id.eagleControlRunSave)
            runSave1.text = ""
        }
        // set all buttons to false and then render
        val toggleAuto: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlAI)
        toggleAuto.isOpen = false
        val sleep: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlSleep)
        sleep.isOpen = false
        val powerful: ControlSwitcherButton =
            controlsView1.findViewById(R.id.eagleControlPowerFull)
        powerful.isOpen = false
        // power on
        if (report.power == 1) {
            val denoise: ControlSwitcherButton =
                controlsView2.findViewById(R.id.eagleControlDenoise)
            denoise.isOpen = report.denoise == 1
            val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
            heat.isOpen = report.heatStatus == 1
            // mode
            when (report.mode) {
                1 -> {
                    val toggleAuto1: ControlSwitcherButton =
                        controlsView1.findViewById(R.id.eagleControlAI)
                    toggleAuto1.isOpen = true
                }
                2 -> {
                    val sleep1: ControlSwitcherButton =
                        controlsView1.findViewById(R.id.eagleControlSleep)
                    sleep1.isOpen = true
                }
                3 -> {
                    val powerful1: ControlSwitcherButton =
                        controlsView1.findViewById(R.id.eagleControlPowerFull)
                    powerful1.isOpen = true
                }
                else -> {
                }
            }
            // cadr 是百分比，windSeekBar 的 progress 范围是[0,100]
            animateWindTo(report.cadr.toFloat(), true)
        } else {
            val denoise: ControlSwitcherButton =
                controlsView2.findViewById(R.id.eagleControlDenoise)
            denoise.isOpen = false
            val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
            heat.isOpen = false
            // wind
            animateWindTo(0f, false)
        }
    }

    /**
     * Fetches the run report for a mode and cadr. If the response carries data, it stores the
     * percentage for that mode and refreshes the label; a null body or null data leaves everything
     * unchanged.
     */
    private fun loadRunReport(mode: Int, deviceId: Long, cadr: Int) {
        DetailApi.requestRunModeReport(
            deviceId,
            mode,
            cadr,
            2,
            object : ApiCallback<ApiResponse<RunModeReport?>?>() {
                override fun onSuccess(
                    call: Call<ApiResponse<RunModeReport?>?>,
                    response: Response<ApiResponse<RunModeReport?>?>
                ) {
                    super.onSuccess(call, response)
                    val data: RunModeReport? = response.body()?.data
                    if (null != data) {
                        if (mode == 1) {
                            electricPercent = data.effect.electricPercent
                        } else if (mode == 2) {
                            noisePercent = data.effect.noisePercent
                        }
                        updateSaveLabel()
                    }
                }
            })
    }

    /**
     * Chooses the text from the button states, not from the mode that was fetched. If AI is open
     * it shows SAVE, else if sleep is open it shows REDUCE, else the label is left alone. For
     * example, an electricPercent of 130 shows SAVE 100%.
     */
    private fun updateSaveLabel() {
        val toggleAuto: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlAI)
        if (toggleAuto.isOpen) {
            val electricPercentText: TextView =
                requireView().findViewById(R.id.eagleControlRunSave)
            electricPercentText.text = "SAVE " + clampPercent(electricPercent) + "%"
        } else {
            val sleep: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlSleep)
            if (sleep.isOpen) {
                val noisePercentText: TextView =
                    requireView().findViewById(R.id.eagleControlRunSave)
                noisePercentText.text = "REDUCE " + clampPercent(noisePercent) + "%"
            }
        }
    }

    /**
     * Bounds a fetched percentage to 0..100: -5 becomes 0 and 130 becomes 100.
     */
    private fun clampPercent(percent: Int): Int {
        return when {
            percent > 100 -> 100
            percent < 0 -> 0
            else -> percent
        }
    }

    /**
     * Moves the slider to a cadr percentage, and does nothing while the user is dragging. With
     * animate set, the percentage becomes a wind value and then slider progress: 60% with windMax
     * 550 gives 330, and (330-50)/500*100 = 56. The label is set at once. The thumb jumps if it
     * moves fewer than 5 steps, and otherwise animates. Without animate, the label and slider both
     * go to 0.
     */
    private fun animateWindTo(percentWind: Float, animate: Boolean) {
        if (tracking) {
            return
        }
        if (animate) {
            windAnimator?.run {
                if (isRunning) {
                    cancel()
                }
            }
            windAnimator = null

            // percent --> value
            val windResistance = (percentWind / 100f * windMax).roundToInt()
            // value --> progress
            val progress =
                (((windResistance - 50).toFloat() / computeWindRange()) * 100).roundToInt()
            val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
            // The animation starts from the thumb's current position, so a move interrupted midway
            // continues from where the thumb stopped.
            val oldProgress = windSeek.progress
            showWindValue(windResistance)
            if (oldProgress == progress) {
                return
            }

            val delta = progress - oldProgress
            if (abs(delta) < 5) {
                val windSeek1: WindSeekBar =
                    requireView().findViewById(R.id.eagleControlWindSeekBar)
                windSeek1.progress = progress
                return
            }
            // About 3 ms per progress step, capped at 300 ms: a delta of 40 gives 120 ms, and a
            // delta of 100 or more gives 300 ms.
            val duration = min((abs(delta) / 100f * 300).toInt(), 300)

            windAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(duration.toLong()).apply {
                    interpolator = SineInterpolator
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        // Avoids setting the same progress twice in a row. It starts at 0, so a
                        // first frame that rounds to 0 is not written.
                        private var lastProgress = 0
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val progress = animation.animatedValue as Float
                            val newProgress =
                                (oldProgress + progress * delta).roundToInt()
                            if (lastProgress != newProgress) {
                                lastProgress = newProgress
                                // Looks the view up each frame through the nullable view, so
                                // frames that run after the view is destroyed do nothing.
                                this@EagleControlFragment.view
                                    ?.findViewById<WindSeekBar>(R.id.eagleControlWindSeekBar)
                                    ?.progress = lastProgress
                            }
                        }
                    })
                    start()
                }
        } else {
            val windValue: TextView = requireView().findViewById(R.id.eagleControlWindValue)
            windValue.text = "0"
            val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
            windSeek.progress = 0
        }
    }

    /**
     * Routes a tap by comparing the tapped view with each button found in the two pages; taps
     * refused by ClickThrottle are ignored. Mode buttons check isBusy and set their own loading
     * here before setMode, while power, denoise and heat do both inside their toggle methods. The
     * setting button opens EagleSettingActivity with the selected device and sends nothing.
     */
    override fun onToggle(v: View) {
        if (!ClickThrottle.allowClick()) {
            return
        }
        if (v == controlsView1.findViewById<View>(R.id.eagleControlPower)) {
            togglePower()
        } else if (v == controlsView1.findViewById<View>(R.id.eagleControlAI)) {
            if (isBusy()) {
                return
            }
            //默认进托管模式
            if (report.mode == 1 || aiMode == 1) {
                val toggleAuto: ControlSwitcherButton =
                    controlsView1.findViewById(R.id.eagleControlAI)
                toggleAuto.setLoading(true)
                setMode(1)
            } else {
                listener?.onModeSelected(aiMode)
            }
        } else if (v == controlsView1.findViewById<View>(R.id.eagleControlSleep)) {
            if (isBusy()) {
                return
            }
            val sleep: ControlSwitcherButton =
                controlsView1.findViewById(R.id.eagleControlSleep)
            sleep.setLoading(true)
            setMode(2)
        } else if (v == controlsView1.findViewById<View>(R.id.eagleControlPowerFull)) {
            if (isBusy()) {
                return
            }
            val powerful: ControlSwitcherButton =
                controlsView1.findViewById(R.id.eagleControlPowerFull)
            powerful.setLoading(true)
            setMode(3)
        } else if (v == controlsView2.findViewById<View>(R.id.eagleControlDenoise)) {
            toggleDenoise()
        } else if (v == controlsView2.findViewById<View>(R.id.eagleControlHeat)) {
            toggleHeat()
        } else if (v == controlsView2.findViewById<View>(R.id.eagleControlSetting)) {
            DeviceState.getInstance().selectedDevice?.let {
                val intent = Intent(activity, EagleSettingActivity::class.java)
                intent.putExtra("bundle_key_device_detail", it)
                startActivity(intent)
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // -------------------------------- 操作 --------------------------------
    // -------------------------------------------------------------------------------------------
    private fun isBusy(): Boolean {
        val windSeekBar: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        if (!windSeekBar.isLoading()) {
            val power: ControlSwitcherButton =
                controlsView1.findViewById(R.id.eagleControlPower)
            if (!power.isPending) {
                val toggleAuto: ControlSwitcherButton =
                    controlsView1.findViewById(R.id.eagleControlAI)
                if (!toggleAuto.isPending) {
                    val sleep: ControlSwitcherButton =
                        controlsView1.findViewById(R.id.eagleControlSleep)
                    if (!sleep.isPending) {
                        val powerful: ControlSwitcherButton =
                            controlsView1.findViewById(R.id.eagleControlPowerFull)
                        if (!powerful.isPending) {
                            val denoise: ControlSwitcherButton =
                                controlsView2.findViewById(R.id.eagleControlDenoise)
                            if (!denoise.isPending) {
                                val heat: ControlSwitcherButton =
                                    controlsView2.findViewById(R.id.eagleControlHeat)
                                if (!heat.isPending) {
                                    return false
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Posts an empty Payload on the default EventBus only when the province name contains one of
     * the four listed regions and LocationDateUtils reports the date is outside the heating
     * season. A null or empty province posts nothing.
     */
    private fun showRegionNotice(province: String?) {
        if (!province.isNullOrEmpty() && (province.contains("黑龙江")
                    || province.contains("吉林")
                    || province.contains("辽宁")
                    || province.contains("内蒙古"))
            && LocationDateUtils.isOutOfHeatingSeason()
        ) {
            EventBus.getDefault().post(Payload())
        }
    }

    /**
     * Clamps the value to [50, windMax] before display: with the default max, 30 shows 50 and 600
     * shows 550.
     */
    private fun showWindValue(value: Int) {
        val windValue: TextView = requireView().findViewById(R.id.eagleControlWindValue)
        windValue.text = when {
            value < 50 -> {
                50
            }
            value > windMax -> {
                windMax
            }
            else -> {
                value
            }
        }.toString()
    }

    /**
     * Clears loading on the slider and the six toggles. It is called after every echo, report and
     * timeout, and after every failed send.
     */
    private fun resetControls() {
        val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        windSeek.setLoading(false)
        val power: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlPower)
        power.setLoading(false)
        val toggleAuto: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlAI)
        toggleAuto.setLoading(false)
        val sleep: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlSleep)
        sleep.setLoading(false)
        val powerful: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlPowerFull)
        powerful.setLoading(false)
        val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
        heat.setLoading(false)
        val denoise: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlDenoise)
        denoise.setLoading(false)
    }

    /**
     * Computes heat from the stored report. Only when power is on and heat is on does it send heat
     * 0; in every other case it sends 1, and power is forced to 1 either way. On success the
     * report is updated before any echo, repainted, and the timeout starts. On failure the timeout
     * runs at once.
     */
    private fun toggleHeat() {
        if (isBusy()) {
            return
        }
        val heat: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlHeat)
        heat.setLoading(true)

        val control = report.toMqttEagleControl()
        control.heatStatus = if (control.power == 1 && control.heatStatus != 0) 0 else 1
        control.power = 1
        MqttEagleManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                report.power = control.power
                report.heatStatus = control.heatStatus
                renderReport(report)
                handler.postDelayed(timeoutTask, 10000)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutTask.run()
            }
        })
    }

    /**
     * Sends a manual wind level with power on, mode 0 and cadr set to the slider's percentage. No
     * isBusy check happens here; the slider itself shows loading until an echo, report or timeout.
     */
    private fun setWindLevel(level: Int) {
        val windSeek: WindSeekBar = requireView().findViewById(R.id.eagleControlWindSeekBar)
        windSeek.setLoading(true)
        val control = report.toMqttEagleControl()
        control.power = 1
        control.mode = 0
        control.cadr = level
        MqttEagleManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                report.power = control.power
                report.mode = control.mode
                report.cadr = level.toFloat()
                renderReport(report)
                handler.postDelayed(timeoutTask, 10000)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutTask.run()
            }
        })
    }

    /**
     * Works like toggleHeat but for denoise. A successful switch to 1 also arms needProvinceCheck
     * for the next updateReport.
     */
    private fun toggleDenoise() {
        if (isBusy()) {
            return
        }
        val denoise: ControlSwitcherButton = controlsView2.findViewById(R.id.eagleControlDenoise)
        denoise.setLoading(true)
        val control = report.toMqttEagleControl()
        control.denoise = if (control.power == 1 && control.denoise != 0) 0 else 1
        control.power = 1
        MqttEagleManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                report.power = control.power
                report.denoise = control.denoise
                renderReport(report)
                if (control.denoise == 1) {
                    needProvinceCheck = true
                }
                handler.postDelayed(timeoutTask, 10000)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutTask.run()
            }
        })
    }

    /**
     * Turns power on and, for mode 3, also forces cadr to 100. Callers have already checked isBusy
     * and put their button into loading.
     */
    private fun setMode(mode: Int) {
        val control = report.toMqttEagleControl()
        control.mode = mode
        // 主动切换模式都打开电源
        control.power = 1
        if (mode == 3) {
            control.cadr = 100
        }
        MqttEagleManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                report.power = control.power
                report.mode = control.mode
                report.cadr = control.cadr.toFloat()
                renderReport(report)
                handler.postDelayed(timeoutTask, 10000)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutTask.run()
            }
        })
    }

    /**
     * Flips only power; all other fields go out as they are in the stored report.
     */
    private fun togglePower() {
        if (isBusy()) {
            return
        }
        val power: ControlSwitcherButton = controlsView1.findViewById(R.id.eagleControlPower)
        power.setLoading(true)
        val control = report.toMqttEagleControl()
        control.power = if (control.power == 1) 0 else 1
        MqttEagleManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                report.power = control.power
                renderReport(report)
                handler.postDelayed(timeoutTask, 10000)
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                timeoutTask.run()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the timer line with FanTimingSummary's text for the given setting.
     */
    fun showSetting(eagleSetting: MqttEagleSetting) {
        val timerInfo: TextView = requireView().findViewById(R.id.eagleControlTimerInfo)
        timerInfo.text = FanTimingSummary.buildSummary(eagleSetting)
    }

    /**
     * Changes only the scale used by later conversions; the slider already shown is not redrawn
     * until the next render.
     */
    fun setMaxWind(maxWind: Int) {
        windMax = if (maxWind <= 0) 550 else maxWind
    }

    fun setDefaultMode(mode: Int) {
        aiMode = mode
    }
}
