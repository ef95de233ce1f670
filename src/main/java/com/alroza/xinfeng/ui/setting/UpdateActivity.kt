/*
 * Checks a device's firmware versions and drives its upgrade screen. applyUpdateStatus either
 * offers the start button (status 0 to 2) or shows the upgrading view and schedules checkRunnable.
 * That runnable refetches quietly every 3 s for as long as the status stays outside 0 to 2.
 * startUpgrade notifies the device, restarts that poll and begins the bar, which only estimates:
 * progressRunnable adds one step per second toward totalSeconds, whatever the polls report.
 */
package com.alroza.xinfeng.ui.setting

import android.os.Bundle
import android.os.Handler
import android.view.View
import app.api2.EagleApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_update.*

/**
 * The Pro's firmware update: app/GET/eagleVersion tells the current and newest versions, the
 * start action sends app/notify/upgrade, and the status is polled every 3 s while the device
 * upgrades. Extras "bundle_key_device_id" and "bundle_key_eagle_version".
 */
class UpdateActivity : ToolbarStatusBarActivity() {

    private var deviceId = 0L
    private var deviceVersion = ""
    private val handler = Handler()
    private var progress = 0
    private var totalSeconds = 60
    // Set when the progress loop starts and never cleared here, so later polls cannot start a
    // second loop.
    private var updating = false

    // Skips the fetch once the screen is finishing, so a last queued check does not touch a
    // closing activity.
    private val checkRunnable = Runnable { if (!isFinishing) fetchUpdateInfo(false) }

    private val progressRunnable = object : Runnable {
        override fun run() {
            // Stops just short of full: with 60 seconds the loop ends at 59, since 59 is not below
            // 58.8.
            if (progress < totalSeconds * 0.98f) {
                progress++
                updateUpdatingProgressBar.progress = progress
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun getToolbarTitleResId(): Int = R.string.update_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        deviceVersion = intent.getStringExtra("bundle_key_eagle_version") ?: ""
        // Without a device id there is nothing to query, so the screen closes at once.
        if (deviceId == 0L) {
            ToastUtils.show("参数错误")
            finish()
            return
        }
        if (deviceVersion.isEmpty()) {
            deviceVersion = "0.0.0"
        }
        updateCurrentVer.text = deviceVersion
        update_notice.text = getString(R.string.update_device_notice, "Pro")
        fetchUpdateInfo(true)
    }

    override fun onDestroy() {
        handler.removeCallbacks(checkRunnable)
        handler.removeCallbacks(progressRunnable)
        super.onDestroy()
    }

    private fun fetchUpdateInfo(showLoading: Boolean) {
        if (showLoading) {
            showDefaultLoading()
        }
        disposables.add(EagleApi().getEagleVersion(deviceId, deviceVersion).subscribe({
            cancelLoadingMessage()
            applyUpdateStatus(it)
        }, {
            cancelLoadingMessage()
            ToastUtils.show("获取版本更新失败")
        }))
    }

    /** Status 0, 1 and 2 mean the device is idle; any other means an upgrade is running. */
    private fun applyUpdateStatus(status: UpgradeStatus) {
        updateCurrentVer.text = status.curVersion
        totalSeconds = if (status.time <= 0) 60 else status.time
        // The last entry of versions is taken as the newest; a null or empty list means there is
        // no update to offer.
        val newVersion = status.versions?.lastOrNull()
        updateNewVerContainer.visibility = if (newVersion == null) View.GONE else View.VISIBLE
        updateNewVer.text = newVersion
        updateNewVerDesc.visibility = if (status.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        updateNewVerDesc.text = getString(R.string.app_update_change_title) + status.message
        if (status.status in 0..2) {
            updateCurrentStatus.setText(if (newVersion == null) R.string.update_pleaser_laster else R.string.update_has_new_version)
            updateUpdatingContainer.visibility = View.GONE
            updateStartAction.visibility = if (newVersion == null) View.GONE else View.VISIBLE
            // The listener is set again on every idle status, and the 2 s throttle stops a double
            // tap from sending two notifications.
            updateStartAction.setOnClickListener {
                if (ClickThrottle.allowClickAfter(2000)) startUpgrade()
            }
        } else {
            updateCurrentStatus.setText(R.string.update_has_new_version)
            // Resumes at the elapsed time from the status. For example, a pastTime of 30 on a 60 s
            // estimate starts the bar half full.
            startProgress(status.pastTime)
            handler.postDelayed(checkRunnable, 3000)
        }
    }

    private fun startUpgrade() {
        disposables.add(EagleApi().notifyEagleUpgrade(deviceId, deviceVersion).subscribe({
            // Clearing any pending check first keeps a single poll chain.
            handler.removeCallbacks(checkRunnable)
            handler.postDelayed(checkRunnable, 3000)
            startProgress(0)
        }, {
            ToastUtils.show("更新失败")
            finish()
        }))
    }

    private fun startProgress(initialProgress: Int) {
        if (updating) {
            return
        }
        updating = true
        // Minutes are rounded to whole numbers: 120 seconds shows 2, and 100 seconds (1.67) also
        // shows 2.
        updateRemainingTime.text = getString(R.string.update_minute, "%.0f".format(totalSeconds / 60f))
        updateUpdatingProgressBar.max = totalSeconds
        updateUpdatingContainer.visibility = View.VISIBLE
        updateStartAction.visibility = View.GONE
        progress = initialProgress
        handler.post(progressRunnable)
    }
}
