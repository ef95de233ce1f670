/*
 * Drives the control panel of an air-water device screen: two swipeable pages of toggle buttons
 * plus a wind-speed seek bar, fed by callbacks inherited from AwDetailListener. A tap edits the
 * shared MqttAwManager control object in place, marks its button as loading and sends the whole
 * object through sendControl. An incoming control in onControl then cancels the pending timeout,
 * repaints the buttons and clears every loading state. Report and setting callbacks update the
 * humidity, water level and timer text. loadData must run before any other callback, because it
 * inflates the two pages held by the lateinit controlView1 and controlView2.
 */
package com.alroza.airwater.detail

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alroza.airwater.k.ChildLockDialog
import com.alroza.airwater.setting.AwSettingActivity
import com.alroza.airwater.widget.AwWaterProgressView
import com.alroza.airwater.widget.AwWindSeekBar
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.common.widgets.WindSeekBar
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwControl
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AirWaterControlFragment : AwDetailListener(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * Created without an explicit Looper, so it posts to the thread that builds the fragment; it
     * runs the timeout and clean check tasks below, and onDestroyView removes both.
     */
    private val handler = Handler()
    /**
     * Mode and wind speed saved when cleaning (mode 4) starts, so that cleaning can restore them;
     * onControl resets them to 0 and 1 whenever an incoming control has a mode other than 4.
     */
    private var previousMode = 0
    private var savedCadr = 1

    /**
     * Gates repainting from reports and controls; cleared when going offline, and set from
     * onForbiddenChanged.
     */
    private var updatesEnabled = true
    /**
     * While true, updateControlViews leaves the seek bar's position alone, so an incoming control
     * doesn't move it under the finger.
     */
    private var userDragging = false
    /**
     * Set by onLoadingChanged; when true the sleep button sends mode 6 instead of 2.
     */
    private var sleepMode = false

    /**
     * Id-to-view cache for findCachedViewById, created on the first lookup and cleared in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Called with a message, an optional second string and a display time in milliseconds; every
     * call here passes null as the second argument.
     */
    var toastListener: ((String, String?, Long) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_aw_control

    private lateinit var controlView1: View
    private lateinit var controlView2: View

    /**
     * Posted 10 s after a send succeeds and cancelled when onControl arrives, so it fires only
     * when no control comes back in time; onFailure runs it at once. Either way it shows a toast
     * and clears every loading state, so the buttons accept taps again.
     */
    private val networkTimeoutTask = Runnable {
        toastListener?.invoke("网络不太通畅，请重试", null, 5000L)
        resetButtonStates()
    }

    /**
     * Posted 20 s after cleaning starts. If the control is still in mode 4 at that point, it
     * restores the wind speed and mode saved by applyMode(4) and sends them.
     */
    private val cleanCheckTask = Runnable {
        val control = MqttAwManager.getInstance().control
        if (control != null && control.mode == 4) {
            control.cadr = savedCadr
            applyMode(previousMode)
        }
    }

    override fun initViews() {}

    /**
     * initControlViews must come first, since every later line that touches a page relies on
     * controlView1 and controlView2 being set. The screen starts with the custom seek bar at 0,
     * the other seek bar hidden, and all controls disabled.
     */
    override fun loadData() {
        initControlViews()
        (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).setProgress(0)
        (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).visibility = View.VISIBLE
        (findCachedViewById(R.id.a2ControlWindSeekBar) as WindSeekBar).visibility = View.GONE

        (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).setOnSeekBarChangeListener(object : AwWindSeekBar.SeekBarListener {
            // The speed is sent when tracking stops; userDragging holds while a touch lasts.
            override fun onTrackingStop(seekBar: AwWindSeekBar) {
                userDragging = false
                applyWindSpeed(seekBar.getProgress())
            }

            override fun onProgressChange(seekBar: AwWindSeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onTrackingStart(seekBar: AwWindSeekBar) {
                userDragging = true
            }
        })

        // Starting offline disables every control and also clears updatesEnabled, which stays
        // false until onForbiddenChanged sets it.
        onOnlineChanged(false)
    }

    /**
     * Enables or disables the seek bar and all eight buttons together. Going online here does not
     * set updatesEnabled back to true.
     */
    override fun onOnlineChanged(online: Boolean) {
        if (!online) {
            // Disable state updates while offline
            updatesEnabled = false
        }
        (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).isEnabled = online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).isEnabled = online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).isEnabled = online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).isEnabled = online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).isEnabled = online
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).isEnabled = online
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).isEnabled = online
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isEnabled = online
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting).isEnabled = online
    }

    /**
     * Any incoming control cancels the 10 s timeout. A mode other than 4 means cleaning is over,
     * so the pending clean check is dropped and the saved values return to their defaults. Loading
     * states clear even when updatesEnabled blocks the repaint.
     */
    override fun onControl(control: MqttAwControl) {
        handler.removeCallbacks(networkTimeoutTask)
        if (control.mode != 4) {
            handler.removeCallbacks(cleanCheckTask)
            previousMode = 0
            savedCadr = 1
        }
        if (updatesEnabled) {
            updateControlViews(control)
        }
        resetButtonStates()
    }

    /**
     * Returns to the first page and clears the timer text for the new device. The lock button is
     * shown only when device.version compares as a string at least "00.00.57": "00.00.60" shows it
     * and "00.00.41" hides it. The comparison is character by character, not numeric.
     */
    override fun onDeviceChanged(device: Device) {
        (findCachedViewById(R.id.airWaterControlsViewPager) as ViewPager).currentItem = 0
        (findCachedViewById(R.id.airWaterTimingInfo) as TextView).text = ""
        if ("00.00.57".compareTo(device.version) <= 0) {
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).visibility = View.VISIBLE
        } else {
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).visibility = View.GONE
        }
    }

    /**
     * Uses the same flag for both updatesEnabled and the enabled state of the controls. When the
     * flag turns true, the screen is repainted at once from the report and control that
     * MqttAwManager already holds, provided both exist.
     */
    override fun onForbiddenChanged(isForbidden: Boolean) {
        updatesEnabled = isForbidden
        onOnlineChanged(isForbidden)
        if (isForbidden) {
            if (MqttAwManager.getInstance().report != null && MqttAwManager.getInstance().control != null) {
                updateFromReport(MqttAwManager.getInstance().report!!)
                updateControlViews(MqttAwManager.getInstance().control!!)
            }
        }
    }

    override fun onSetting(setting: MqttAwSetting) {
        (findCachedViewById(R.id.airWaterTimingInfo) as TextView).text = TimerSummary.describeTimers(setting)
    }

    override fun onReport(awReport: MqttAwReport) {
        updateFromReport(awReport)
    }

    override fun onLoadingChanged(loading: Boolean) {
        sleepMode = loading
    }

    /**
     * Drops the report while updatesEnabled is false, so the shown readings keep their old values.
     */
    private fun updateFromReport(report: MqttAwReport) {
        if (!updatesEnabled) {
            return
        }
        updateReadings(report.water, report.h)
    }

    private fun updateReadings(water: Int, humidity: Int) {
        // Humidity arrives scaled by 100 and is shown rounded, for example 2549 becomes 25. Negative
        // values and values above 9900 are shown as 0.
        if (humidity >= 99999 || humidity < 0 || humidity > 9900) {
            (findCachedViewById(R.id.airWaterCurrentH) as TextView).text = "0"
        } else {
            (findCachedViewById(R.id.airWaterCurrentH) as TextView).text = (humidity / 100f).roundToInt().toString()
        }
        // Water values outside 0..110 (both ends inclusive) leave the progress view at its
        // previous value rather than resetting it.
        if (water in 0..110) {
            (findCachedViewById(R.id.airWaterProgress) as AwWaterProgressView).setProgress(water)
        }
    }

    /**
     * Builds the two pages and wires a two-dot indicator to the pager. It also makes this fragment
     * the toggle listener for all eight buttons, so onToggle handles every tap.
     */
    private fun initControlViews() {
        controlView1 = View.inflate(context, R.layout.layout_aw_control_page1, null)
        controlView2 = View.inflate(context, R.layout.layout_aw_control_page2, null)

        (findCachedViewById(R.id.airWaterControlsViewPager) as ViewPager).adapter = ControlPagerAdapter(arrayListOf(controlView1, controlView2))
        (findCachedViewById(R.id.airWaterControlsMagicIndicator) as MagicIndicator).setNavigator(DrawableCircleNavigator(context).apply {
            circleCount = 2
        })
        (findCachedViewById(R.id.airWaterControlsMagicIndicator) as MagicIndicator).onPageSelected(0)
        ViewPagerHelper.bind(
            findCachedViewById(R.id.airWaterControlsMagicIndicator) as MagicIndicator,
            findCachedViewById(R.id.airWaterControlsViewPager) as ViewPager
        )

        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOnToggleActionListener(this)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).setOnToggleActionListener(this)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting).setOnToggleActionListener(this)
    }

    /**
     * Taps rejected by ClickThrottle are dropped outright. The tapped view is matched against each
     * button found again on its page. The mode buttons check isControlBusy here, while power,
     * water and lock check it inside their own methods. The setting button opens AwSettingActivity
     * with the selected device, and does nothing when no device is selected.
     */
    override fun onToggle(view: View) {
        if (!ClickThrottle.allowClick()) {
            return
        }
        when (view) {
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower) -> togglePower()
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi) -> if (!isControlBusy()) {
                applyMode(1)
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep) -> if (!isControlBusy()) {
                // sleepMode picks the variant sent: 6 when true, 2 otherwise. updateControlViews
                // lights the sleep button for both values.
                if (sleepMode) {
                    applyMode(6)
                } else {
                    applyMode(2)
                }
            }
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful) -> if (!isControlBusy()) {
                applyMode(3)
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean) -> if (!isControlBusy()) {
                toggleClean()
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater) -> toggleWaterflood()
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock) -> toggleChildLock(true)
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting) -> {
                val device = DeviceState.getInstance().selectedDevice
                if (device != null) {
                    startActivity(Intent(activity, AwSettingActivity::class.java).apply {
                        putExtra("bundle_key_device_detail", device)
                    })
                }
            }
        }
    }

    /**
     * True while the seek bar is loading or any button except the setting button is pending. New
     * commands are refused until onControl or the timeout clears these states.
     */
    private fun isControlBusy(): Boolean {
        return ((findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).mIsLoading
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).isPending()
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).isPending()
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).isPending()
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).isPending()
                || controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).isPending()
                || controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isPending()
                || controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).isPending())
    }

    /**
     * Turning the lock on (lock 0) with showNotice shows ChildLockDialog and stops there, as long
     * as the per-device preference key is still true, which is its default. The dialog's confirm
     * calls back with showNotice false to skip that check. Any lock value other than 1 becomes 1,
     * and 1 becomes 0.
     */
    private fun toggleChildLock(showNotice: Boolean) {
        if (isControlBusy()) {
            return
        }
        val mqttManager = MqttAwManager.getInstance()
        if (mqttManager.control == null) {
            return
        }
        if (MqttAwManager.getInstance().control!!.lock == 0 && showNotice) {
            val deviceId = MqttAwManager.getInstance().control!!.deviceId
            val shown = PreferenceStore.getInstance().getBoolean(String.format("SHOW_child_lock_notice_%s", deviceId), true)
            if (shown) {
                showChildLockDialog(deviceId.toString())
                return
            }
        }
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            control.lock = if (control.lock != 1) 1 else 0
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).setLoading(true)
            sendControl(control)
        }
    }

    /**
     * Flips power on the shared control; 1 becomes 0, and any other value becomes 1.
     */
    private fun togglePower() {
        if (isControlBusy()) {
            return
        }
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            control.power = if (control.power == 1) 0 else 1
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setLoading(true)
            sendControl(control)
        }
    }

    /**
     * Power is forced to 1 together with the waterflood flip; updateControlViews only lights the
     * water button while power is 1.
     */
    private fun toggleWaterflood() {
        if (isControlBusy()) {
            return
        }
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            control.power = 1
            control.waterflood = if (control.waterflood == 1) 0 else 1
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).setLoading(true)
            sendControl(control)
        }
    }

    /**
     * Confirming the dialog repeats the lock toggle with showNotice false, which is the call that
     * actually sends the lock command.
     */
    private fun showChildLockDialog(deviceName: String) {
        ChildLockDialog(context).apply {
            setListener(object : ChildLockDialog.ChildLockListener {
                override fun onConfirm(dialog: ChildLockDialog, confirmed: Boolean) {
                    toggleChildLock(false)
                }
            })
        }.show()
    }

    /**
     * Any speed change sets mode 0 and power 1, with cadr taken from the seek bar progress:
     * progress 3 sends power 1, mode 0, cadr 3. In mode 5 it shows a toast and sends nothing.
     * Otherwise the seek bar stays loading until resetButtonStates runs.
     */
    private fun applyWindSpeed(speed: Int) {
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            if (control.mode == 5) {
                toastListener?.invoke("水量不足，请加水后重试", null, 1500L)
                return
            }
            control.power = 1
            control.mode = 0
            control.cadr = speed
            (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).mIsLoading = true
            sendControl(control)
        }
    }

    /**
     * Returns false only when the current mode is 5, after a toast; it returns true even when
     * there is no control and nothing was sent. Any mode other than 4 cancels the clean check
     * first. For mode 4 the current mode and cadr are saved before being overwritten: mode 3 with
     * cadr 2 saves previousMode 3 and savedCadr 2 for the later restore.
     */
    private fun applyMode(mode: Int): Boolean {
        if (mode != 4) {
            handler.removeCallbacks(cleanCheckTask)
        }
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            if (control.mode == 5) {
                toastListener?.invoke("水量不足，请加水后重试", null, 1500L)
                return false
            }
            when (mode) {
                1 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setLoading(true)
                6, 2 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setLoading(true)
                3 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).setLoading(true)
                4 -> {
                    controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).setLoading(true)
                    previousMode = control.mode
                    savedCadr = control.cadr
                }
            }
            control.power = 1
            control.mode = mode
            sendControl(control)
        }
        return true
    }

    /**
     * Starting cleaning goes through applyMode(4) and schedules cleanCheckTask 20 s later.
     * Stopping it early cancels that task and restores the saved speed and mode right away.
     */
    private fun toggleClean() {
        val control = MqttAwManager.getInstance().control
        if (control != null) {
            if (control.mode != 4) {
                if (applyMode(4)) {
                    toastListener?.invoke("正在清洁，清洁完成后会自动关闭", null, 1500L)
                }
                handler.postDelayed(cleanCheckTask, 20000L)
            } else {
                handler.removeCallbacks(cleanCheckTask)
                control.cadr = savedCadr
                applyMode(previousMode)
            }
        }
    }

    /**
     * Sends the whole control object, not only the changed field. On success, if the lock button
     * is pending and lock is 1, a toast about the lock is shown when the per-device notice key is
     * already false. The key is then set to false, so toggleChildLock shows no dialog for that
     * device afterwards. The timeout starts and the buttons are repainted from the sent values
     * before any control comes back.
     */
    private fun sendControl(control: MqttAwControl) {
        MqttAwManager.getInstance().sendMessage(control, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken) {
                if (controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isPending()
                    && control.lock == 1
                ) {
                    val preferenceStore = PreferenceStore.getInstance()
                    val key = String.format("SHOW_child_lock_notice_%s", control.deviceId)
                    if (!preferenceStore.getBoolean(key, true)) {
                        toastListener?.invoke("童锁已启用，操作机身按键将无反应，您可以通过手机 app 解锁，切断电源也可以关闭童锁。", null, 5000L)
                    }
                    val lockNoticeKey = String.format("SHOW_child_lock_notice_%s", control.deviceId)
                    preferenceStore.putBoolean(lockNoticeKey, false)
                }
                handler.postDelayed(networkTimeoutTask, 10000L)
                updateControlViews(control)
            }

            override fun onFailure(iMqttToken: IMqttToken, throwable: Throwable) {
                // A failed send runs the timeout task right away, giving the same toast and
                // loading reset without the 10 s wait.
                networkTimeoutTask.run()
            }
        })
    }

    /**
     * Called from onControl and from the timeout task. The setting button has no loading state, so
     * it is not cleared here.
     */
    private fun resetButtonStates() {
        (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).mIsLoading = false
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).setLoading(false)
    }

    /**
     * Clears every mode button before lighting the one that matches control.mode, so at most one
     * mode button shows as on. Lock follows control.lock even with power off, while the mode and
     * water buttons stay off unless power is 1. The seek bar shows cadr when power is on and 0
     * when it is off, unless a drag is in progress.
     */
    private fun updateControlViews(control: MqttAwControl) {
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).setOpen(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).setOpen(control.lock == 1)
        val isPowerOn = control.power == 1
        if (isPowerOn) {
            when (control.mode) {
                1 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOpen(true)
                2, 6 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOpen(true)
                3 -> controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPowerful).setOpen(true)
                4 -> controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).setOpen(true)
            }
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).setOpen(control.waterflood == 1)
        }
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).setOpen(isPowerOn)
        if (!userDragging) {
            if (isPowerOn) {
                (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).setProgress(control.cadr)
            } else {
                (findCachedViewById(R.id.airWaterWindSeekBar) as AwWindSeekBar).setProgress(0)
            }
        }
    }

    /**
     * Holds the two inflated pages and hands them to the ViewPager. Each page view is its own key
     * object, which is why isViewFromObject compares by identity.
     */
    inner class ControlPagerAdapter(private val pages: ArrayList<View>) : PagerAdapter() {

        override fun getCount(): Int {
            // The count is fixed at 2 rather than taken from pages, so pages must hold at least
            // two views.
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages[position])
            return pages[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Removing both tasks keeps them from touching views once the view hierarchy is gone. Clearing
     * the cache drops views that belong to the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(networkTimeoutTask)
        handler.removeCallbacks(cleanCheckTask)
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    // Looks up a view of the fragment's layout, caching it by id
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that finds nothing stores null, and the next call treats that as a miss and
        // looks it up again. The method returns null while the fragment has no view.
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
