/*
 * Drives the air-water device control screen: a two-page pager of toggle buttons plus one of two
 * wind seek bars, chosen by isA2Model. User actions mutate the shared MqttAwControl held by
 * MqttAwManager, mark the touched widget as loading and publish it through sendControl. A
 * successful publish redraws the controls from the sent message and arms a ten-second timeout; the
 * next onControl cancels that timeout and clears every loading state. Incoming reports and
 * controls only reach the views while reportEnabled is true, which offline and forbidden callbacks
 * switch off and onForbiddenChanged(true) switches back on.
 */
package com.alroza.airwater.detail

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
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
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwControl
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton
import com.briroza.core.util.DensityUtils
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

/**
 * Listens to device callbacks from AwDetailListener and to toggle clicks from every
 * ControlSwitcherButton it registers; isA2Model picks the WindSeekBar (offset cadr) path over the
 * AwWindSeekBar path.
 */
class AirWaterControlFragment2 constructor(
    private val isA2Model: Boolean = false
) : AwDetailListener(), ControlSwitcherButton.OnToggleActionListener {

    /**
     * Both pages are lateinit and built in initControlViews, so any method touching them must run
     * after loadData.
     */
    private lateinit var controlView1: View
    private lateinit var controlView2: View
    /**
     * True while the user drags either seek bar; updateControls skips moving the thumb then so a
     * report does not yank it from under the finger.
     */
    private var seekBarTouching = false

    /**
     * Gates updateReport and the updateControls call in onControl; starts true but loadData turns
     * it off through onOnlineChanged(false).
     */
    private var reportEnabled = true
    private var device: Device? = null
    private val handler = Handler()
    /**
     * Mirrors the last onLoadingChanged value; when true the sleep button sends mode 6 instead of
     * 2.
     */
    private var deepSterilizeMode: Boolean = false

    private fun initControlViews() {
        // first and second page of the control pager
        controlView1 = View.inflate(context, R.layout.layout_aw_a2_control_page1, null)
        controlView2 = View.inflate(context, R.layout.layout_aw_control_page2, null)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterWater).visibility =
            View.GONE
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlClean).visibility =
            View.GONE
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting).visibility =
            View.GONE

        // The adapter hands out these exact view instances, so the findViewById lookups elsewhere
        // hit the same buttons the pager shows.
        val controlViews = arrayListOf(controlView1, controlView2)
        val adapter = ControlPagerAdapter(controlViews)
        val pager = requireView().findViewById<ViewPager>(R.id.airWaterControlsViewPager)
        pager.adapter = adapter

        // Two circles match the fixed two-page count of ControlPagerAdapter.
        val metalIndicator = DrawableCircleNavigator(context)
        metalIndicator.setCircleCount(2)
        val indicator =
            requireView().findViewById<MagicIndicator>(R.id.airWaterControlsMagicIndicator)
        indicator.setNavigator(metalIndicator)
        indicator.onPageSelected(0)
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.airWaterControlsMagicIndicator),
            requireView().findViewById(R.id.airWaterControlsViewPager)
        )

        // This fragment becomes the single toggle listener; onToggle tells the five buttons apart
        // by comparing the clicked view against fresh lookups.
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

    override fun loadData() {
        // Clears any anion status text left from an earlier device before the report redraws it.
        requireView().findViewById<TextView>(R.id.airWaterWindSpeed).text = null
        // Must run before onOnlineChanged below, which reads the lateinit control pages.
        initControlViews()
        requireView().findViewById<AwWaterProgressView>(R.id.airWaterProgress)
            .setAriType(isA2Model)
        // Only one wind bar is visible: A2 uses WindSeekBar, every other model uses AwWindSeekBar.
        if (isA2Model) {
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).visibility =
                View.GONE
            val seekBar = requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).apply {
                visibility = View.VISIBLE
                progress = 0
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    seekBarTouching = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The A2 bar is offset by 11 against the device cadr: progress 0 sends cadr 11
                    // and progress 9 sends 20; updateControls subtracts the same 11 when
                    // redrawing.
                    val cardCarry = seekBar.progress + 11
                    seekBarTouching = false
                    // Publishing only on release sends one command per drag rather than one per
                    // progress step.
                    setWindLevel(cardCarry)
                }
            })
        } else {
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).visibility =
                View.VISIBLE
            requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).visibility =
                View.GONE
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).setProgress(0)
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
                .setOnSeekBarChangeListener(object : AwWindSeekBar.SeekBarListener {
                    override fun onProgressChange(
                        seekBar: AwWindSeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    override fun onTrackingStart(seekBar: AwWindSeekBar) {
                        seekBarTouching = true
                    }

                    override fun onTrackingStop(seekBar: AwWindSeekBar) {
                        seekBarTouching = false
                        // The AwWindSeekBar progress is sent as cadr unchanged, with no offset.
                        this@AirWaterControlFragment2.setWindLevel(seekBar.getProgress())
                    }
                })
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
                .setOnSeekBarNoSlip(object : AwWindSeekBar.NoSlipCallback {
                    override fun onSlip() {
                        // The bar reports a blocked slide through this callback; the user sees the
                        // same notice that onToggle shows for the AI and sleep buttons.
                        toastCallback?.invoke("深度杀菌运行中，请在深度杀菌运行结束后，再进行其他操作。", null, 2000)
                    }
                })
        }
        // Starts the screen disabled and ignoring reports until an online or forbidden callback
        // says otherwise.
        onOnlineChanged(false)
    }

    override fun onOnlineChanged(online: Boolean) {
        // Going offline clears reportEnabled, but coming online does not restore it; within this
        // class only onForbiddenChanged sets it back to true.
        if (!online) {
            reportEnabled = false
        }
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).isEnabled = online
        requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).isEnabled = online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).isEnabled =
            online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).isEnabled =
            online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).isEnabled =
            online
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting).isEnabled =
            online
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isEnabled =
            online
    }

    override fun onControl(awControl: MqttAwControl) {
        // A control message counts as the answer to a pending command, so the ten-second timeout
        // armed in sendControl is cancelled.
        handler.removeCallbacks(timeoutRunnable)
        if (reportEnabled) {
            updateControls(awControl)
        }
        // Runs even when reportEnabled is false, so loading spinners never stay stuck while
        // reports are ignored.
        resetControls()
    }

    override fun onLoadingChanged(loading: Boolean) {
        deepSterilizeMode = loading
    }

    /**
     * Shared by the ten-second delay after a successful publish and by an immediate publish
     * failure: it shows a retry toast and clears all loading states.
     */
    private val timeoutRunnable = Runnable {
        toastCallback?.invoke("网络不太通畅，请重试", null, 5000)
        resetControls()
    }

    override fun onSetting(awSetting: MqttAwSetting) {
        // On A2 models a clearTimer of 1 blanks the timing line; any other setting is summarised
        // by TimerSummary.
        requireView().findViewById<TextView>(R.id.airWaterTimingInfo).text =
            if (isA2Model && awSetting.clearTimer == 1) {
                ""
            } else {
                TimerSummary.describeTimers(awSetting)
            }
    }

    override fun onDeviceChanged(device: Device) {
        this.device = device
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
            .setWaterType(device.airWaterType)
        // A new device always opens on the first control page with an empty timing line until
        // onSetting arrives.
        requireView().findViewById<ViewPager>(R.id.airWaterControlsViewPager).currentItem = 0
        requireView().findViewById<TextView>(R.id.airWaterTimingInfo).text = ""
        // Types 20, 21 and 30 switch the AwWindSeekBar into its mIsCVT mode; every other type
        // turns it off.
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).mIsCVT = (
            device.airWaterType == 20 || device.airWaterType == 21 || device.airWaterType == 30
        )
        this.device?.let {
            requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
                .setDeviceId(it.getId())
        }
        // Lock visibility is only changed for types 20 and 21; other types keep whatever
        // visibility the button already had.
        if (device.airWaterType == 20 || this.device?.airWaterType == 21) {
            val version = device.version
            // String comparison is lexicographic: version "00.01.02" is at least "00.00.70" and
            // shows the lock, while "00.00.69" hides it.
            if ("00.00.70".compareTo(version) <= 0) {
                controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).visibility =
                    View.VISIBLE
            } else {
                controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).visibility =
                    View.GONE
            }
        }
    }

    override fun onForbiddenChanged(active: Boolean) {
        // Here active both enables the widgets and re-enables report handling, the only path that
        // turns reportEnabled back on.
        reportEnabled = active
        onOnlineChanged(active)
        if (active) {
            // Replays the cached report and control so the screen catches up on state that arrived
            // while handling was off; nothing is replayed if either is null.
            if (MqttAwManager.getInstance().report != null && MqttAwManager.getInstance().control != null) {
                updateReport(MqttAwManager.getInstance().report)
                updateControls(MqttAwManager.getInstance().control)
            }
        }
    }

    /**
     * Called with a message, an optional second string (null at every call here) and a length
     * value; when unset, every notice is silently dropped.
     */
    var toastCallback: ((String, String?, Long) -> Unit)? = null

    override fun onToggle(view: View) {
        // Drops the click entirely when the throttle refuses it, before any button is identified.
        if (!ClickThrottle.allowClick()) {
            return
        }
        if (view == controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower)) {
            togglePower()
        } else if (view == controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi)) {
            // The flag is read from preferences under "deepSterilization_" plus the control
            // deviceId; a stored 6 on a type-21 device blocks the mode change with a notice.
            if (PreferenceStore.getInstance().getInt(
                    "deepSterilization_" + MqttAwManager.getInstance().control?.deviceId,
                    0
                ) == 6 && device != null && device!!.airWaterType == 21
            ) {
                toastCallback?.invoke("深度杀菌运行中，请在深度杀菌运行结束后，再进行其他操作。", null, 2000)
                return
            }
            // isControlBusy prevents a second command while any widget still waits for a reply.
            if (!isControlBusy()) {
                setMode(1)
            }
        } else if (view == controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)) {
            if (PreferenceStore.getInstance().getInt(
                    "deepSterilization_" + MqttAwManager.getInstance().control?.deviceId,
                    0
                ) == 6 && device != null && device!!.airWaterType == 21
            ) {
                toastCallback?.invoke("深度杀菌运行中，请在深度杀菌运行结束后，再进行其他操作。", null, 2000)
                return
            }
            if (!isControlBusy()) {
                // With deepSterilizeMode set, the sleep button requests mode 6 rather than sleep
                // mode 2.
                if (deepSterilizeMode) {
                    setMode(6)
                } else {
                    setMode(2)
                }
            }
        } else if (view == controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock)) {
            // Passing true lets the first-lock notice dialog appear before the lock is sent.
            toggleChildLock(true)
        } else if (view == controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting)) {
            // Nothing happens when no device is selected; otherwise the settings screen gets that
            // device under "bundle_key_device_detail".
            DeviceState.getInstance().selectedDevice?.let {
                val intent = Intent(activity, AwSettingActivity::class.java)
                intent.putExtra("bundle_key_device_detail", it)
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending timeout so its resetControls does not call requireView after the view
        // is gone, where requireView would throw.
        handler.removeCallbacks(timeoutRunnable)
    }

    override fun onReport(awReport: MqttAwReport) {
        updateReport(awReport)
    }

    /**
     * Reports are dropped while reportEnabled is false; onForbiddenChanged(true) replays the
     * latest one later.
     */
    private fun updateReport(awReport: MqttAwReport) {
        if (!reportEnabled) {
            return
        }
        updateReportViews(awReport.power, awReport.water, awReport.h, awReport.anion)
    }

    private fun updateReportViews(power: Int, water: Int, h: Int, anion: Int) {
        if (null != device && device!!.isAnion) {
            // The first check is implied by the last, so the accepted range is 0 to 9900, shown as
            // hundredths: 4550 becomes 45.5, rounded to 46, shown as "46%"; anything outside shows
            // "0%".
            if (h < 99999 && h >= 0 && h <= 9900) {
                requireView().findViewById<TextView>(R.id.airWaterCurrentH)
                    .setText(buildPercentText((h / 100f).roundToInt()))
            } else {
                requireView().findViewById<TextView>(R.id.airWaterCurrentH)
                    .setText(buildPercentText(0))
            }
            // On anion devices the wind-speed label is reused for anion status: blue running text
            // when anion is 1, grey otherwise, visible only while power is 1.
            val windSpeed = requireView().findViewById<TextView>(R.id.airWaterWindSpeed)
            windSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            windSpeed.setPadding(0, DensityUtils.dp2px(context, 5f), 0, 0)
            if (anion == 1) {
                windSpeed.setTextColor(Color.parseColor("#008EFF"))
                windSpeed.text = "负离子运行中"
            } else {
                windSpeed.setTextColor(Color.parseColor("#545A6C"))
                windSpeed.text = "负离子未开启"
            }
            if (power == 1) {
                windSpeed.visibility = View.VISIBLE
            } else {
                windSpeed.visibility = View.INVISIBLE
            }
        } else {
            if (h < 99999 && h >= 0 && h <= 9900) {
                requireView().findViewById<TextView>(R.id.airWaterCurrentH)
                    .setText(buildPercentText((h / 100f).roundToInt()))
            } else {
                requireView().findViewById<TextView>(R.id.airWaterCurrentH)
                    .setText(buildPercentText(0))
            }
            // Non-anion devices get an empty label with a larger text size, so no anion status
            // shows.
            val windSpeed = requireView().findViewById<TextView>(R.id.airWaterWindSpeed)
            windSpeed.setTextColor(-1)
            windSpeed.text = ""
            windSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        // Water levels outside 0 to 110 are ignored and the progress view keeps its previous
        // value.
        if (water >= 0 && 110 >= water) {
            requireView().findViewById<AwWaterProgressView>(R.id.airWaterProgress).setProgress(water)
        }
    }

    private fun setMode(awMode: Int) {
        MqttAwManager.getInstance().control?.let { control ->
            // mode 5: not enough water
            if (control.mode == 5) {
                toastCallback?.invoke("水量不足，请加水后重试", null, 1500)
                return
            }

            // Marks the pressed button as loading so isControlBusy blocks further commands until
            // onControl or the timeout resets it.
            when (awMode) {
                1 -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi)
                        .setLoading(true)
                }

                2 -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
                        .setLoading(true)
                }

                // Mode 6 shows loading on the sleep button unless the device is type 21, mirroring
                // the open-state rule in updateControls.
                6 -> {
                    if (device == null || device!!.airWaterType != 21) {
                        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
                            .setLoading(true)
                    }
                }
            }
            // Choosing a mode always powers the device on; the shared control object is mutated in
            // place before sending.
            control.power = 1
            control.mode = awMode
            sendControl(control)
        }
    }

    private fun togglePower() {
        if (isControlBusy()) {
            return
        }
        MqttAwManager.getInstance().control?.let { control ->
            control.power =
                if (control.power == 1) 0 else 1
            controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower)
                .setLoading(true)
            sendControl(control)
        }
    }

    private fun toggleChildLock(showNotice: Boolean) {
        if (isControlBusy()) {
            return
        }
        val awControl = MqttAwManager.getInstance().control ?: return
        // The notice only guards turning the lock on and is skipped when showNotice is false, as
        // it is on the dialog's confirm path.
        if (awControl.lock == 0 && showNotice) {
            val deviceId = awControl.deviceId
            // The per-device flag defaults to true, so the dialog appears until sendControl
            // records a lock for this deviceId.
            if (PreferenceStore.getInstance().getBoolean(
                    String.format(
                        "SHOW_child_lock_notice_%s",
                        deviceId
                    ), true
                )
            ) {
                showChildLockDialog(deviceId.toString())
                return
            }
        }

        MqttAwManager.getInstance().control?.let { control ->
            control.lock = if (control.lock != 1) 1 else 0
            controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock)
                .setLoading(true)
            sendControl(control)
        }
    }

    private fun showChildLockDialog(deviceId: String) {
        val dialog = ChildLockDialog(context)
        dialog.setListener(object : ChildLockDialog.ChildLockListener {
            // Retries with the notice disabled; the confirmed flag is not consulted, so any
            // onConfirm call sends the lock.
            override fun onConfirm(dialog: ChildLockDialog?, confirmed: Boolean) {
                toggleChildLock(false)
            }
        })
        dialog.show()
    }

    private fun sendControl(b: MqttAwControl) {
        // Publishing and waiting for the reply are split: onSuccess means the message left, while
        // the device answer arrives later through onControl.
        MqttAwManager.getInstance().sendMessage(b, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken) {
                // Only a pending lock-on command reaches here. The first time for a device the
                // flag is still true, so no toast shows and the flag is cleared; later lock-ons
                // find it false and show the lock toast.
                if (controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isPending && b.lock == 1) {
                    val preferenceStore = PreferenceStore.getInstance()
                    if (!preferenceStore.getBoolean(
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
                    preferenceStore.putBoolean(
                        String.format(
                            "SHOW_child_lock_notice_%s",
                            b.deviceId
                        ), false
                    )
                }
                // Arms the ten-second fallback that onControl cancels; the controls are redrawn
                // from the sent message straight away rather than waiting for the device.
                handler.postDelayed(timeoutRunnable, 10000)
                updateControls(b)
            }

            override fun onFailure(iMqttToken: IMqttToken, throwable: Throwable) {
                // A failed publish triggers the same toast and reset as a timeout, immediately.
                timeoutRunnable.run()
            }
        })
    }

    /**
     * Setting a wind level powers the device on and forces mode 0, leaving AI and sleep off after
     * the next redraw.
     */
    private fun setWindLevel(cadr: Int) {
        MqttAwManager.getInstance().control?.let { control ->
            if (control.mode == 5) {
                toastCallback?.invoke("水量不足，请加水后重试", null, 1500)
                return
            }
            control.power = 1
            control.mode = 0
            control.cadr = cadr
            // Only the visible bar is marked loading; isControlBusy checks mIsLoading on the
            // AwWindSeekBar but only isInteracting on the A2 bar.
            if (isA2Model) {
                requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).setLoading(true)
            } else {
                requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
                    .mIsLoading = true
            }
            sendControl(control)
        }
    }

    /**
     * Clears loading on both bars and all five buttons regardless of which one started the
     * command.
     */
    private fun resetControls() {
        requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).mIsLoading = false
        requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower)
            .setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi)
            .setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
            .setLoading(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSetting)
            .setLoading(false)
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock)
            .setLoading(false)
    }

    private fun updateControls(awControl: MqttAwControl) {
        // AI and sleep are closed first so at most one of them opens, and both stay closed while
        // power is off.
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).setOpen(false)
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).setOpen(false)
        // The lock state is shown even when power is off.
        controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock)
            .setOpen(awControl.lock == 1)

        val cadr = awControl.cadr
        val isOnline = awControl.power == 1
        if (isOnline) {
            when (awControl.mode) {
                1 -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi)
                        .setOpen(true)
                }

                2 -> {
                    controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
                        .setOpen(true)
                }

                // Mode 6 lights the sleep button except on type 21 devices, where it leaves both
                // mode buttons closed.
                6 -> {
                    if (device == null || device!!.airWaterType != 21) {
                        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep)
                            .setOpen(true)
                    }
                }
            }
        }
        controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower)
            .setOpen(isOnline)

        if (!seekBarTouching) {
            if (isA2Model) {
                requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar)
                    .let {
                        if (isOnline) {
                            // Reverses the 11 offset used on release: a cadr of 20 puts the A2 bar
                            // at progress 9.
                            it.setProgress(cadr - 11)
                        } else {
                            // A powered-off device always draws the bar at zero, whatever cadr it
                            // reports.
                            it.setProgress(0)
                        }
                    }
            } else {
                requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar)
                    .let {
                        if (isOnline) {
                            it.setProgress(cadr)
                        } else {
                            it.setProgress(0)
                        }
                    }
            }
        }
    }

    /**
     * Builds text such as "46%" with only the final percent sign scaled to a third of the text
     * size.
     */
    fun buildPercentText(percent: Int): SpannableString {
        val percentStr = "$percent%"
        val spannableString = SpannableString(percentStr)
        spannableString.setSpan(
            RelativeSizeSpan(0.33f),
            spannableString.length - 1,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_aw_control
    }

    override fun initViews() {
    }

    /**
     * True while any control waits for a reply or the A2 bar is being dragged; togglePower,
     * toggleChildLock and the mode buttons refuse to send then.
     */
    private fun isControlBusy(): Boolean {
        return (requireView().findViewById<AwWindSeekBar>(R.id.airWaterWindSeekBar).mIsLoading
                || requireView().findViewById<WindSeekBar>(R.id.a2ControlWindSeekBar).isInteracting()
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlPower).isPending
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlAi).isPending
                || controlView1.findViewById<ControlSwitcherButton>(R.id.airWaterControlSleep).isPending
                || controlView2.findViewById<ControlSwitcherButton>(R.id.airWaterControlLock).isPending)
    }

    /**
     * Serves the two prebuilt pages; the count is fixed at 2, so pages must always hold exactly
     * two views.
     */
    inner class ControlPagerAdapter(private val pages: ArrayList<View>) : PagerAdapter() {

        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Pages are returned as their own keys, so identity comparison is enough to match
            // them.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Adds the same stored view each time; destroyItem removes it again before the pager
            // asks for it anew.
            container.addView(pages[position])
            return pages[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
