/*
 * Shows and edits the settings of one fan device passed in through the launching intent, and
 * closes at once if none is supplied. On creation it lays out the rows by owner status and by type
 * 20. It then fetches the fan report and the firmware status over the network. After that, MQTT
 * messages and EventBus device events keep the rows and the cached report current. Row clicks open
 * child settings screens seeded from the cached report and mDevice, and delete asks for
 * confirmation before unbinding the device.
 */
package com.alroza.fan.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.api2.DeviceApi
import app.api2.FanApi

import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Session
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.alroza.xinfeng.ui.device.DevicesUsersActivity
import com.alroza.xinfeng.ui.device.EditDeviceNameActivity
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.base.ToolbarStatusBarActivity

import kotlinx.android.synthetic.main.activity_fan_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FanSettingActivity : ToolbarStatusBarActivity(), View.OnClickListener {

    /**
     * Screen-level type, read from the intent with the same fallback of 3; the value 20 switches
     * rows, labels and the flag passed to the report request and the delay-off screen.
     */
    private var deviceType: Int = 3
    private lateinit var mDevice: Device

    /**
     * Last known values from the report request and MQTT pushes; until the first load succeeds,
     * child screens opened from here get this empty report's defaults.
     */
    private var report = FanReport()

    private var mqttListener: FanSettingMqttListener? = null

    /**
     * Time of the last report load in milliseconds; set in onCreate so the onResume that follows
     * creation does not load a second time.
     */
    private var lastResumeTime: Long = 0

    override fun getToolbarTitleResId(): Int = R.string.mofan_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_setting)
        val deviceObj = intent.getSerializableExtra("bundle_key_device_detail")
        deviceType = intent.getIntExtra("bundle_key_device_type", 3)
        val isOnline = intent.getBooleanExtra("device_is_online_flag", true)
        // Without a Device extra there is nothing to show, so the screen closes before any view or
        // listener is set up.
        if (deviceObj != null && deviceObj is Device) {
            mDevice = deviceObj
        } else {
            finish()
            return
        }
        setupViews()
        refreshDeviceInfo()
        mqttListener = FanSettingMqttListener()
        // Registered here and removed in onDestroy, so pushes update the rows for the whole life
        // of the screen.
        MqttFanManager.getInstance().addListener(mqttListener)
        lastResumeTime = System.currentTimeMillis()
        loadFanReport()
        setItemsEnabled(isOnline)
    }

    private fun setItemsEnabled(isOnline: Boolean) {
        // Offline rows and the guest name use this color; when online the guest name is white
        // instead.
        val primaryColor = Color.parseColor("#444750")
        fanSettingDeviceName.applyColorsWithFallback(isOnline, primaryColor)
        fanSettingUseSite.applyColorsWithFallback(isOnline, primaryColor)
        fanSettingDelayOff.applyColorsWithFallback(isOnline, primaryColor)
        fanAnionSwitcher.applyColorsWithFallback(isOnline, primaryColor)
        fanSettingDeviceShare.applyColorsWithFallback(isOnline, primaryColor)
        fanSettingDeviceUpdate.applyColorsWithFallback(isOnline, primaryColor)
        fanSettingAutoLightOff.applyColorsWithFallback(isOnline, primaryColor)
        if (isOnline) {
            fanSettingGuestDeviceName.setTextColor(Color.WHITE)
        } else {
            fanSettingGuestDeviceName.setTextColor(primaryColor)
        }
    }

    private fun setupViews() {
        // Owners (master == 1) keep the name, use site, share and update rows and lose the guest
        // name line; anyone else loses those four rows and sees the guest name line instead.
        if (mDevice.master == 1) {
            fanSettingGuestDeviceName.visibility = View.GONE
        } else {
            fanSettingDeviceName.visibility = View.GONE
            fanSettingUseSite.visibility = View.GONE
            fanSettingDeviceShare.visibility = View.GONE
            fanSettingDeviceUpdate.visibility = View.GONE
        }
        // Type 20 hides use site and delay-off and shows the auto light-off row, whatever the
        // owner check above decided for use site.
        if (deviceType == 20) {
            fanSettingUseSite.visibility = View.GONE
            fanSettingAutoLightOff.visibility = View.VISIBLE
            fanSettingDelayOff.visibility = View.GONE
        }
        fanSettingDeviceName.setItemName(
                if (deviceType == 20) "设备名称"
                else "暖风机名称"
        )
        fanSettingDeviceName.setOnClickListener(this)
        fanSettingUseSite.setOnClickListener(this)
        fanSettingGuestDeviceName.setOnClickListener(this)
        fanSettingAutoLightOff.setOnClickListener(this)
        fanSettingDelayOff.setOnClickListener(this)
        fanAnionSwitcher.setOnClickListener(this)
        fanSettingDeviceShare.setOnClickListener(this)
        fanSettingDeviceUpdate.setOnClickListener(this)
        fanSettingDelete.setOnClickListener(this)
    }

    private fun refreshDeviceInfo() {
        fanSettingDeviceName.setItemState(mDevice.name)
        // A non-empty sharer name is embedded in the suffix; otherwise a generic shared-device
        // suffix follows the device name.
        val guestDeviceNameExt = if (!TextUtils.isEmpty(mDevice.sharerUserName)) {
            " (由" + mDevice.sharerUserName + "分享的设备)"
        } else {
            " (他人分享的设备)"
        }
        fanSettingGuestDeviceName.text = mDevice.name + guestDeviceNameExt
        fanSettingUseSite.setItemState(mDevice.area)
    }

    override fun onClick(v: View) {
        when (v) {
            fanSettingDelete -> {
                showDeleteConfirm()
            }
            fanSettingDeviceShare -> {
                val intent = Intent(this, DevicesUsersActivity::class.java)
                intent.putExtra("bundle_key_device_id", mDevice.id)
                intent.putExtra("bundle_key_device_master", mDevice.master)
                // Both the device's own type and this screen's type are forwarded, under separate
                // keys.
                intent.putExtra("bundle_key_device_type", mDevice.deviceType)
                intent.putExtra("bundle_key_device_c6_type", deviceType)
                startActivity(intent)
            }
            fanSettingDeviceName -> {
                val intent = Intent(this, EditDeviceNameActivity::class.java)
                intent.putExtra("bundle_key_device_info", mDevice)
                intent.putExtra("bundle_key_device_type", mDevice.deviceType)
                startActivity(intent)
            }
            fanSettingUseSite -> {
                FanModSceneActivity.start(this, mDevice)
            }
            fanSettingAutoLightOff -> {
                // Child screens get the currently cached value as their starting state.
                AutoLightOffSettingActivity.start(this, mDevice, report.autoLightOff, deviceType)
            }
            fanAnionSwitcher -> {
                FanAnionSettingActivity.start(this, mDevice, report.anion, deviceType)
            }
            fanSettingDelayOff -> {
                // The delay-off screen receives only whether the type is 20, not the type itself.
                FanDelayOffActivity.start(this, mDevice, report.delayOffTimer, deviceType == 20)
            }
            fanSettingDeviceUpdate -> {
                FanUpdateActivity.launch(this, mDevice.id, mDevice.version, deviceType)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MqttFanManager.getInstance().removeListener(mqttListener)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only if more than 3000 ms have passed since the last load: returning from a
        // child screen after 5 s refetches the report, while a return within 2 s keeps the shown
        // values.
        if (System.currentTimeMillis() - lastResumeTime > 3000) {
            lastResumeTime = System.currentTimeMillis()
            loadFanReport()
        }
    }

    inner class FanSettingMqttListener : MqttListenerAdapter() {
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            when (mbm.cmdId) {
                // Report pushes refresh the delay-off and anion rows and the cached fields, so
                // later clicks pass fresh values; a null version keeps the known one, which the
                // next firmware check sends.
                2001 -> {
                    val reportMsg = mbm as MqttFanReport
                    val version = reportMsg.version
                    if (version != null) {
                        mDevice.version = version
                    }
                    updateDelayOffState(reportMsg.delayOffTimer, reportMsg.dateTimer)
                    updateAnionState(reportMsg.anion)
                    report.delayOffTimer = reportMsg.delayOffTimer
                    report.anion = reportMsg.anion
                }
                // Setting pushes carry only the auto light-off flag.
                2003 -> {
                    val settingMsg = mbm as MqttFanSetting
                    updateAutoLightOffState(settingMsg.autoLightOff)
                    report.autoLightOff = settingMsg.autoLightOff
                }
            }
        }
    }

    /**
     * Replaces the whole cached report, unlike the MQTT path, which updates single fields.
     */
    private fun updateFromReport(report: FanReport) {
        this.report = report
        updateAutoLightOffState(report.autoLightOff)
        updateAnionState(report.anion)
        updateDelayOffState(report.delayOffTimer, report.dateTimer)
    }

    private fun updateAutoLightOffState(flag: Int) {
        // Only 1 counts as on here, while the anion row treats any nonzero value as on.
        fanSettingAutoLightOff.setItemState(if (flag == 1) "已开启" else "未开启")
    }

    private fun updateAnionState(flag: Int) {
        fanAnionSwitcher.setItemState(if (flag == 0) "未开启" else "已开启")
    }

    private fun updateDelayOffState(offTimer: Int, dateTimer: Long) {
        // The sum is treated as seconds and multiplied by 1000 before formatting: dateTimer 1000
        // and offTimer 30 give 1000 + 30 * 60 = 2800, formatted from 2800000 as HH:mm; zero or
        // negative shows the off text.
        if (offTimer > 0) {
            val offTimestamp = dateTimer + offTimer * 60
            fanSettingDelayOff.setItemState("将在 ${DateUtils.formatDate(offTimestamp * 1000, "HH:mm")} 自动关机")
        } else {
            fanSettingDelayOff.setItemState("未开启")
        }
    }

    private fun loadFanReport() {
        // The loading indicator is cancelled in both outcomes.
        showDefaultLoading()
        val disposable = FanApi().getFanReport(mDevice.id, deviceType == 20)
                .subscribe({ eReport ->
                    cancelLoadingMessage()
                    updateFromReport(eReport)
                }, {
                    cancelLoadingMessage()
                    ToastUtils.show("获取信息失败")
                    // A failed load closes the screen rather than leaving default values shown.
                    finish()
                })
        disposables.add(disposable)
        // The firmware check runs alongside the report request on every load, using the version
        // held in mDevice at that moment.
        checkFirmwareUpdate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        val eagle = ec.device
        // Events for other devices are ignored; a match replaces mDevice, so the name and use-site
        // rows and later clicks use the edited values.
        if (eagle != null && eagle.id == mDevice.id) {
            refreshFromDevice(eagle)
        }
    }

    private fun refreshFromDevice(device: Device) {
        this.mDevice = device
        refreshDeviceInfo()
    }

    private fun updateFirmwareState(status: UpgradeStatus) {
        when (status.status) {
            // Statuses 0, 1 and 2 are judged by the versions list: null or empty means up to date
            // with no badge, otherwise a badge flags a new version; every other status shows the
            // upgrading text with a badge.
            1, 0, 2 -> {
                val versions = status.versions
                if (versions.isNullOrEmpty()) {
                    fanSettingDeviceUpdate.setItemState("已是最新版本")
                    fanSettingDeviceUpdate.clearBadge()
                } else {
                    fanSettingDeviceUpdate.setItemState("有新版本")
                    fanSettingDeviceUpdate.showBadge()
                }
            }
            else -> {
                fanSettingDeviceUpdate.setItemState("升级中")
                fanSettingDeviceUpdate.showBadge()
            }
        }
    }

    private fun checkFirmwareUpdate() {
        val disposable = FanApi().getFanVersion(mDevice.id, mDevice.version).subscribe(
                { status -> updateFirmwareState(status) }, {}
        )
        disposables.add(disposable)
    }

    private fun showDeleteConfirm() {
        val builder = CommonDialog.DialogBuilder(this)
        // Owners and guests get different warning texts.
        builder.setMessage(if (mDevice.master == 1) R.string.tips_delete_device else R.string.tips_delete_guest_device)
        builder.setConfirmText(R.string.mofan_delete)
        builder.setCancelText(R.string.mofan_cancel)
        builder.setConfirmTextColor(R.color.color_444750)
        // The dialog closes only through its buttons; both dismiss it, and only confirm starts the
        // deletion.
        builder.setCancelable(false)
        builder.setConfirmListener(CommonDialog.DialogConfirmListener { dialog, confirm ->
            dialog.dismiss()
            if (confirm) {
                deleteDevice()
            }
        })
        val dialog = builder.build()
        dialog.show()
    }

    private fun deleteDevice() {
        showDefaultLoading()
        // Deletion is requested through unbindDevice, and the device's own deviceType is passed
        // rather than the screen's.
        val disposable = DeviceApi().unbindDevice(mDevice.deviceType, mDevice.id, 1, arrayOf())
                .subscribe({
                    cancelLoadingMessage()
                    ToastUtils.show("删除成功")
                    finish()
                    // Other EventBus subscribers get the device id only after the server accepts
                    // the unbind.
                    EventBus.getDefault().post(Session(mDevice.id, 2))
                }, {
                    cancelLoadingMessage()
                    // On failure the screen stays open, so deletion can be tried again.
                    ToastUtils.show("删除失败")
                })
        disposables.add(disposable)
    }
}
