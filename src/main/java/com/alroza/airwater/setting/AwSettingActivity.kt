/*
 * Shows and edits the settings of one air-water device. The Device arrives as an intent extra,
 * setupViews picks which rows appear from ownership, model type and firmware version, and each row
 * click opens its own editor screen seeded with current values. State lives in the report field:
 * it starts as an empty AwReport, is replaced by the full report fetched in onCreate, then patched
 * by MQTT messages, and applyReport and updateReportItems turn it into row labels. The device
 * field is swapped when a matching DeviceHolder event arrives. onCreate must assign device before
 * anything reads it, and onDestroy removes the MQTT listener added there.
 */
package com.alroza.airwater.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.copySetting
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.event.Code
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Session
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.ui.bindairmx.BindGooseGuideActivity
import com.alroza.xinfeng.ui.bindairmx.EditAirWaterInfoActivity
import com.alroza.xinfeng.ui.device.DevicesUsersActivity
import com.alroza.xinfeng.ui.device.EditDeviceNameActivity
import com.alroza.xinfeng.ui.setting.TimerSettingBaseActivity
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_aw_settings.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Row clicks all go through the single onClick below, which tells rows apart by comparing the
 * clicked view against each synthetic view property.
 */
class AwSettingActivity : ToolbarStatusBarActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate right after the extra is checked; if the extra is missing the activity
     * finishes before any code reads it.
     */
    private lateinit var device: Device
    /**
     * Set in onCreate and on each refetch in onResume, so upgrade info is fetched again only after
     * more than 3000 ms have passed.
     */
    private var lastResumeTime: Long = 0
    /**
     * Holds the latest known state, and click handlers read their starting values from it, so it
     * must be updated before the screen is redrawn.
     */
    private var report = AwReport()

    /**
     * Kept so the same instance can be passed to removeListener in onDestroy.
     */
    private var messageListener: AwMessageListener? = null

    /**
     * Passed to AwChangeWaterActivity and matched in onActivityResult to recognise its result.
     */
    private val waterTypeRequestCode = 4097

    /**
     * Only a flag value of exactly 1 counts as an active timer here, while powerHeat counts as on
     * for any nonzero value.
     */
    private fun updateReportItems(report: AwReport) {
        if (report.powerHeat != 0) {
            awSettingPowerHeat.setItemState("适当使用")
        } else {
            awSettingPowerHeat.setItemState("从不使用")
        }

        awSettingPirLock.setItemState(if (report.pirLock == 0) "未开启" else "开启")
        awSettingAutoClear.setItemState(if (report.autoShakeEnable == 0) "未开启" else "开启")
        awSettingAutoLightOff.setItemState(getAutoLightOffState(report))
        awAnionSwitcher.setItemState(if (report.anion == 0) "未开启" else "开启")
        // Threshold buckets: 150 gives the first label, 200 falls in 151..300 and gives the
        // second, and 301 gives the third.
        val powerFullCardState = when {
            report.strongModeThreshold <= 150 -> "标准"
            report.strongModeThreshold in 151..300 -> "狂暴"
            report.strongModeThreshold > 300 -> "狂暴+"
            else -> ""
        }
        awSettingPowerFullCard.setItemState(powerFullCardState)

        // A set timer shows as start-stop; for example, fanStart and fanStop as minutes of the day
        // are each formatted by DateUtils and joined with a hyphen.
        if (report.fanTimer == 1) {
            asSettingStartTiming.setItemState("${DateUtils.formatMinutesOfDay(report.fanStart)}-${DateUtils.formatMinutesOfDay(report.fanStop)}")
        } else {
            asSettingStartTiming.setItemState("未开启")
        }
        if (report.silentTimer == 1) {
            awSettingSilentTiming.setItemState("${DateUtils.formatMinutesOfDay(report.silentStart)}-${DateUtils.formatMinutesOfDay(report.silentStop)}")
        } else {
            awSettingSilentTiming.setItemState("未开启")
        }
        if (report.clearTimer == 1) {
            awSettingClearTiming.setItemState("${DateUtils.formatMinutesOfDay(report.clearStart)}-${DateUtils.formatMinutesOfDay(report.clearStop)}")
        } else {
            awSettingClearTiming.setItemState("未开启")
        }
    }

    /**
     * Cached apart from report because it comes from the user setting request or a Code event, not
     * from the device report.
     */
    private var sleepPlus: Int = 0

    private fun updateSleepPlus(y: Int) {
        // Stored first so a later click on the sleep-plus row passes the value currently shown.
        sleepPlus = y
        awSettingSleepPlus.setItemState(if (y == 1) "开启" else "关闭")
    }

    private fun updateUpgradeStatus(upgradeStatus: UpgradeStatus) {
        // Statuses 0 to 2 show a badge only when versions is non-empty; any other status, such as
        // 3, shows the upgrading label and the badge.
        if (upgradeStatus.status in 0..2) {
            if (upgradeStatus.versions.isNullOrEmpty()) {
                awSettingDeviceUpdate.setItemState("已是最新版本")
                awSettingDeviceUpdate.clearBadge()
            } else {
                awSettingDeviceUpdate.setItemState("有新版本")
                awSettingDeviceUpdate.showBadge()
            }
        } else {
            awSettingDeviceUpdate.setItemState("升级中")
            awSettingDeviceUpdate.showBadge()
        }
    }

    private fun refreshDeviceInfo() {
        fanSettingDeviceName.setItemState(device.name)
        // Guests see the name with a suffix that includes the sharer's name when it is known, and
        // a generic suffix otherwise.
        val des = if (!TextUtils.isEmpty(device.sharerUserName)) {
            " (由" + device.sharerUserName + "分享的设备)"
        } else " (他人分享的设备)"
        fanSettingGuestDeviceName.text = device.name + des
        fanSettingUseSite.setItemState(device.area)
    }

    private fun updateWifiSignalIcon(wifiSignal: Int) {
        // Signal in dBm: -75 gives the weak icon, -65 the medium one, and -60 or above the strong
        // one.
        val wifiSignalIconResId = when {
            wifiSignal < -70 -> R.mipmap.ic_device_wifi_weak
            wifiSignal in -70..-61 -> R.mipmap.ic_device_wifi_medium
            else -> R.mipmap.ic_device_wifi_strong
        }
        awSettingWifiSignal.setStateMoreIcon(wifiSignalIconResId)
    }

    private fun fetchUpgradeInfo() {
        // Uses report.version, so it is called after fetchReport succeeds, once the report holds
        // the device's version; errors are dropped and the row keeps its previous state.
        val api = DeviceApi()
        disposables.add(api.getAwVersion(device.id, report.version,device.airWaterType)
            .subscribe({

                updateUpgradeStatus(it)
            }, IgnoreErrorConsumer))
    }

    /**
     * Deletion goes through unbindDevice with argument 1. After success the screen closes and a
     * Session(id, 2) event is posted so other screens can react.
     */
    private fun deleteDevice() {
        showDefaultLoading()
        val deviceApi = DeviceApi()
        disposables.add(
            deviceApi.unbindDevice(
                device.deviceType,
                device.id,
                1,
                arrayOf()
            )
                .subscribe({
                    cancelLoadingMessage()
                    ToastUtils.show("删除成功")
                    finish()
                    EventBus.getDefault().post(Session(device.id, 2))
                }, {
                    cancelLoadingMessage()
                    ToastUtils.show("删除失败")
                })
        )
    }

    private fun showDeleteDialog() {
        val dialogBuilder = CommonDialog.DialogBuilder(this)
        // The title depends on whether the user owns the device (master == 1) or only has it
        // shared.
        dialogBuilder.setTitle(if (device.master == 1) R.string.dialog_confirm_delete_account_device_message else R.string.dialog_confirm_delete_share_device_message)
        dialogBuilder.setConfirmText(R.string.dialog_confirm_delete_device_message)
        dialogBuilder.setCancelText(R.string.cancel)
        dialogBuilder.setConfirmTextColor(R.color.red)
        dialogBuilder.setConfirmAsDelete(false)
        // The dialog is dismissed in both cases, and deletion starts only when confirm is true.
        dialogBuilder.setConfirmListener { dialog: CommonDialog, confirm: Boolean ->
            dialog.dismiss()
            if (confirm) {
                deleteDevice()
            }
        }
        dialogBuilder.build().show()
    }

    /**
     * nightLight == 1 wins over the clear timer; with nightLight 0 and clearTimer 1 the label is
     * the clear start~stop range, and other values keep the default label.
     */
    private fun getAutoLightOffState(report: AwReport): String {
        var s = "未开启"
        if (report.nightLight != 0 || report.clearTimer != 0) {
            if (report.nightLight == 1) {
                s = "静音模式熄灭"
            } else if (report.clearTimer == 1) {
                s =
                    "${DateUtils.formatMinutesOfDay(report.clearStart)}~${DateUtils.formatMinutesOfDay(report.clearStop)}熄灭"
            }
        }
        return s
    }

    /**
     * Failures show the toast from ToastErrorConsumer; the row keeps its last state.
     */
    private fun fetchSleepPlus() {
        val api = DeviceApi()
        disposables.add(api.getUserSetting(device.id)
            .subscribe({
                updateSleepPlus(it.sleepPlus)
            }, ToastErrorConsumer))
    }

    /**
     * The loading indicator is cleared on both paths; a failed fetch closes the screen because no
     * row can be trusted without a report.
     */
    private fun fetchReport() {
        showDefaultLoading()
        val deviceApi = DeviceApi()
        disposables.add(
            deviceApi.getAwFullReport(device.id)
                .subscribe({
                    cancelLoadingMessage()
                    // Upgrade info is fetched only after this, so it sees the version from the
                    // full report.
                    applyReport(it, true)
                    fetchUpgradeInfo()
                }, {
                    cancelLoadingMessage()
                    ToastUtils.show("获取信息失败")
                    finish()
                })
        )
    }

    private fun setupViews() {
        // Owners see the editable name row instead of the guest label; guests lose editing,
        // sharing, update and signal rows.
        if (device.master == 1) {
            fanSettingGuestDeviceName.visibility = View.GONE
        } else {
            awAnionSwitcher.visibility = View.GONE
            fanSettingDeviceName.visibility = View.GONE
            fanSettingUseSite.visibility = View.GONE

            awSettingAutoClear.visibility = View.GONE

            awSettingDeviceShare.visibility = View.GONE

            awSettingDeviceUpdate.visibility = View.GONE

            awSettingWifiSignal.visibility = View.GONE
        }
        fanSettingDeviceName.setOnClickListener(this)
        fanSettingUseSite.setOnClickListener(this)
        fanSettingGuestDeviceName.setOnClickListener(this)
        awSettingPowerHeat.setOnClickListener(this)
        awSettingPirLock.setOnClickListener(this)
        awSettingAutoClear.setOnClickListener(this)
        awSettingPowerFullCard.setOnClickListener(this)
        asSettingStartTiming.setOnClickListener(this)
        changeWatcher.setOnClickListener(this)
        asSettingDelayOff.setOnClickListener(this)
        awSettingSilentTiming.setOnClickListener(this)
        awSettingClearTiming.setOnClickListener(this)
        awAnionSwitcher.setOnClickListener(this)
        awSettingDeviceShare.setOnClickListener(this)
        awSettingDeviceUpdate.setOnClickListener(this)
        awSettingDelete.setOnClickListener(this)
        awSettingSleepPlus.setOnClickListener(this)
        awSettingAutoLightOff.setOnClickListener(this)
        // Water type is owner-only, and the label treats 1 as one kind and any other value as the
        // other.
        if (device.master == 0) {
            changeWatcher.visibility = View.GONE
        }
        changeWatcher.setItemState(if (device.waterType == 1) "纯净水" else "自来水")
        // Feature availability depends on the model and the firmware version (compared as strings)
        if (device.airWaterType == 10) {
            changeWatcher.visibility = View.GONE
            // Example: version "00.00.40" shows the sleep-plus, PIR-lock and power-heat rows but
            // hides both timing rows, since "00.00.57" is greater.
            if ("00.00.33" <= device.version) {
                awSettingSleepPlus.visibility = View.VISIBLE
                // Keeps the guest rule from above: auto-clear reappears only for owners.
                if (device.master == 1) {
                    awSettingAutoClear.visibility = View.VISIBLE
                }
                fetchSleepPlus()
            } else {
                awSettingAutoClear.visibility = View.GONE
                awSettingSleepPlus.visibility = View.GONE
            }
            if ("00.00.34" <= device.version) {
                awSettingPirLock.visibility = View.VISIBLE
                awSettingPowerHeat.visibility = View.VISIBLE
            } else {
                awSettingPirLock.visibility = View.GONE
                awSettingPowerHeat.visibility = View.GONE
            }
            if ("00.00.57" <= device.version) {
                awSettingSilentTiming.visibility = View.VISIBLE
                asSettingStartTiming.visibility = View.VISIBLE
            } else {
                awSettingSilentTiming.visibility = View.GONE
                asSettingStartTiming.visibility = View.GONE
            }
        } else if (device.airWaterType == 11) {
            awSettingAutoClear.visibility = View.GONE
            fetchSleepPlus()
        } else if (device.airWaterType == 20 || device.airWaterType == 21
            || device.airWaterType == 30
        ) {
            awSettingAutoClear.visibility = View.GONE
            awSettingSleepPlus.visibility = View.GONE
            awSettingPowerHeat.visibility = View.GONE



            // Below 00.00.70, model 30 still gets both timing rows and the auto-light-off row but
            // loses PIR lock, while models 20 and 21 lose the timing rows.
            if ("00.00.70" <= device.version) {
                awSettingSilentTiming.visibility = View.VISIBLE
                asSettingStartTiming.visibility = View.VISIBLE
            } else {
                if (device.airWaterType == 30) {
                    asSettingStartTiming.visibility = View.VISIBLE
                    awSettingSilentTiming.visibility = View.VISIBLE
                    awSettingAutoLightOff.visibility = View.VISIBLE
                    awSettingPirLock.visibility = View.GONE
                } else {
                    asSettingStartTiming.visibility = View.GONE
                    awSettingSilentTiming.visibility = View.GONE
                }
            }


            // Runs after the guest branch above, so for these models the anion row follows isAnion
            // even for guests.
            if (device.isAnion) {
                awAnionSwitcher.visibility = View.VISIBLE
            } else {
                awAnionSwitcher.visibility = View.GONE
            }
        }
    }

    /**
     * Every listed row gets the same fallback colour; the guest name is a plain text view, so it
     * is coloured directly instead.
     */
    private fun setItemsEnabled(enable: Boolean) {
        fanSettingDeviceName.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        fanSettingUseSite.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        asSettingStartTiming.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingSilentTiming.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awAnionSwitcher.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingSleepPlus.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingPowerHeat.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingPirLock.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingAutoClear.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingDeviceShare.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingDeviceUpdate.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        awSettingAutoLightOff.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        changeWatcher.applyColorsWithFallback(
            enable,
            Color.parseColor("#444750")
        );
        if (enable) {

            fanSettingGuestDeviceName.setTextColor(Color.WHITE)

        } else {

            fanSettingGuestDeviceName.setTextColor(Color.parseColor("#444750"))
        }

    }

    private fun showDelayOff(timer: Int) {
        // -1 means no delay-off timer; any other value is shown as minutes, so 30 shows as "30分钟".
        if (timer != -1) {
            asSettingDelayOff.setItemState("${timer}分钟")
        } else {
            asSettingDelayOff.setItemState("未开启")
        }
    }


    private fun updateGooseSignal(gooseOnline: Boolean, signal: Int) {
        // While connected, the row only shows signal strength and is not clickable; while
        // disconnected, a click opens the bind guide for this model type.
        if (gooseOnline) {
            awSettingGooseSignal.setOnClickListener(null)
            awSettingGooseSignal.setItemState("蓝牙信号")
            // BLE signal: -75 is weak, -65 medium, -55 good, and -50 or higher strong.
            val bleSignalIconResId = when {
                signal < -70 -> R.mipmap.ic_bluetooth_signal_weak
                signal in -70..-61 -> R.mipmap.ic_bluetooth_signal_medium
                signal in -60..-51 -> R.mipmap.ic_bluetooth_signal_good
                else -> R.mipmap.ic_bluetooth_signal_strong
            }
            awSettingGooseSignal.setStateMoreIcon(bleSignalIconResId)
        } else {
            awSettingGooseSignal.setOnClickListener {
                BindGooseGuideActivity.start(
                    this,
                    device.airWaterType,
                )
            }
            awSettingGooseSignal.setItemState("未连接")
            awSettingGooseSignal.setStateMoreIcon(R.mipmap.caret_right)
        }
    }

    /**
     * The report field is replaced first so later clicks see it; delay-off and signal icons
     * refresh even when updateUI is false.
     */
    private fun applyReport(report: AwReport, updateUI: Boolean) {
        this.report = report
        if (updateUI) {
            updateReportItems(report)
        }
        showDelayOff(report.delayOffTimer)
        updateWifiSignalIcon(report.wifiSignal)
        updateGooseSignal(report.gooseOnline == 1, report.bleSignal)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == waterTypeRequestCode && resultCode == RESULT_OK) {
            // A missing extra gives 1; when data itself is null, device.waterType stays unchanged
            // and the label falls to the second choice because null is not 1.
            val selectWaterType = data?.getIntExtra(
                "selectWaterType",
                1
            )
            selectWaterType?.let {
                device.waterType = it
            }
            changeWatcher.setItemState(if (selectWaterType == 1) "纯净水" else "自来水")
        }
    }

    override fun getToolbarTitleResId(): Int = R.string.setting


    override fun onClick(v: View) {
        when (v) {
            awSettingDelete -> showDeleteDialog()
            awSettingDeviceShare -> {
                val intent = Intent(this, DevicesUsersActivity::class.java).apply {
                    putExtra("bundle_key_device_id", device.id)
                    putExtra("bundle_key_device_master", device.master)
                    putExtra("bundle_key_device_type", device.deviceType)
                }
                startActivity(intent)
            }
            fanSettingDeviceName -> {
                val intent = Intent(
                    this,
                    EditDeviceNameActivity::class.java
                ).apply {
                    putExtra(
                        "bundle_key_device_info",
                        device
                    )
                    putExtra("bundle_key_device_type", device.deviceType)
                }
                startActivity(intent)
            }
            fanSettingUseSite -> {
                EditAirWaterInfoActivity.launch(this, device)
            }
            awSettingPowerHeat -> {
                // Each editor gets the device and the current value from report, so it can start
                // from what the screen shows.
                AwPowerHeatActivity.start(this, device, report.powerHeat)
            }
            awSettingPirLock -> {
                AwPirSettingActivity.start(this, device, report.pirLock)
            }
            awSettingAutoClear -> {
                AwAutoClearSettingActivity.start(this, device, report.autoShakeEnable)
            }
            awAnionSwitcher -> {
                AwAnionSettingActivity.start(this, device, report.anion)
            }
            awSettingPowerFullCard -> {
                AwPowerFullCardActivity.start(this, device, report.strongModeThreshold)
            }
            asSettingStartTiming -> {
                // Start timing and silent timing share TimerSettingBaseActivity and differ only in
                // the mode argument (1 versus 3) and the fan or silent fields passed in; both also
                // get a full setting snapshot built from report.
                TimerSettingBaseActivity.start(
                    this,
                    2,
                    "AirWater",
                    device.id,
                    device.key,
                    1,
                    report.fanTimer == 1,
                    report.fanStart,
                    report.fanStop,
                    report.toMqttAwSetting(device.id, device.key)
                )
            }
            changeWatcher -> {
                AwChangeWaterActivity.start(this, device, waterTypeRequestCode)
            }
            asSettingDelayOff -> {
                AwDelayOffActivity.start(this, device, report.delayOffTimer)
            }
            awSettingSilentTiming -> {
                TimerSettingBaseActivity.start(
                    this,
                    2,
                    "AirWater",
                    device.id,
                    device.key,
                    3,
                    report.silentTimer == 1,
                    report.silentStart,
                    report.silentStop,
                    report.toMqttAwSetting(device.id, device.key)
                )
            }
            awSettingClearTiming -> {
                AwClearTimerSetting.start(
                    this,
                    device.id,
                    device.key,
                    report.clearTimer == 1,
                    report.clearStart
                )
            }

            awSettingDeviceUpdate -> {
                // Before any report arrives the version can be empty, so the device's own version
                // is copied into report and used for the update screen.
                if (report.version.isNullOrEmpty()) {
                    report.version = device.version
                }

                AwUpdateActivity.start(this,device.id, report.version, device.airWaterType)
            }
            awSettingSleepPlus -> {
                AwSleepPlusSettingActivity.start(this, device.id, sleepPlus, false)
            }

            awSettingAutoLightOff->{
                A2AutoLightOffSettingActivity.start(this,device,report.clearStart,report.clearStop,report.clearTimer,report.nightLight,report.toMqttAwSetting(device.id, device.key))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_settings)
        // The device is required; anything missing or of another type closes the screen at once.
        val serializableExtra = intent.getSerializableExtra("bundle_key_device_detail")
        val online = intent.getBooleanExtra("device_is_online_flag", true)
        if (serializableExtra == null || serializableExtra !is Device) {
            finish()
            return
        }
        device = serializableExtra
        setupViews()
        refreshDeviceInfo()
        // Fills the rows from the empty default report so they show defaults until the network
        // reply arrives.
        applyReport(report, true)

        // The listener is registered before fetchReport starts, so MQTT updates that arrive during
        // the fetch are also applied.
        messageListener = AwMessageListener()
        MqttAwManager.getInstance().addListener(messageListener)
        // Set here so the onResume that follows creation skips the upgrade fetch; fetchReport
        // already does it once the report arrives.
        lastResumeTime = System.currentTimeMillis()

        fetchReport()
        // Applied last so the colours chosen for offline devices are not overwritten by the view
        // setup above.
        setItemsEnabled(online)
    }

    override fun onDestroy() {
        super.onDestroy()
        MqttAwManager.getInstance().removeListener(messageListener)
    }

    inner class AwMessageListener : MqttListenerAdapter() {
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            // Message 1001 patches only the status fields it carries into the current report;
            // message 1003 copies the setting fields through copySetting. Other ids are ignored.
            when (mbm.cmdId) {
                1001 -> {
                    mbm as MqttAwReport
                    report.gooseOnline = mbm.gooseOnline
                    report.bleSignal = mbm.bleSignal
                    report.wifiSignal = mbm.wifiSignal
                    report.version = mbm.version
                    report.anion = mbm.anion
                    report.delayOffTimer = mbm.delayOffTimer
                    showDelayOff(mbm.delayOffTimer)
                    applyReport(report, true)
                }
                1003 -> {
                    mbm as MqttAwSetting
                    report.copySetting(mbm)
                    applyReport(report, true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        val eagleDevice = ec.device
        // Only events for this same device id replace the local copy, so edits from the name or
        // info screens show up here.
        if (eagleDevice != null && eagleDevice.id == device.id) {
            device = eagleDevice
            refreshDeviceInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSleepPlus(sleepPlus: Code) {
        this.updateSleepPlus(sleepPlus.count)
    }

    override fun onResume() {
        super.onResume()
        if (System.currentTimeMillis() - lastResumeTime > 3000) {
            lastResumeTime = System.currentTimeMillis()
            fetchUpgradeInfo()
        }
    }
}
