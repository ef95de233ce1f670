/*
 * Drives a firmware-upgrade screen for one fan device, identified by the extras that launch puts
 * on the intent. onCreate reads those extras and asks the server for version status, and
 * applyUpdateStatus routes each reply either to the start button or to the in-progress view.
 * Confirming an upgrade via startUpgrade, or a reply saying the device is already upgrading,
 * starts a simulated progress bar. It also starts a three-second poll, checkRunnable then
 * fetchUpdateInfo(false) then applyUpdateStatus, which reschedules itself for as long as the
 * device reports upgrading. The flags upgradeRequired, updating and paused are shared across these
 * callbacks and decide which dialogs appear and whether polling continues.
 */
package com.alroza.fan.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.ToolbarStatusBarActivity
import app.api2.FanApi
import kotlinx.android.synthetic.main.activity_update.*

class FanUpdateActivity: ToolbarStatusBarActivity(), View.OnClickListener {

    private var deviceId: Long = 0
    private var deviceVersion = ""
    private val handler = Handler()

    // Elapsed seconds shown on the progress bar, advanced once per second by progressRunnable.
    private var progress = 0
    // Expected upgrade duration, used as the bar maximum and for the remaining-minutes text;
    // bindUpdateInfo sets it and falls back to 60 when the server gives zero or less.
    private var totalSeconds = 0
    // Guards startProgress so a repeated status reply cannot restart the bar; it is reset only
    // before a confirmed retry in showUpgradeDialog.
    private var updating = false

    private var fanType = 3

    // Set once this screen has triggered an upgrade or seen one running, so later idle replies can
    // report the outcome through a dialog.
    private var upgradeRequired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        deviceVersion = intent.getStringExtra("bundle_key_eagle_version").toString()
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        // The intent default of 0 replaces the field's initial 3 when the extra is absent; only 20
        // selects the "Air Flow" texts in bindVersionViews.
        fanType = intent.getIntExtra("bundle_key_fan_type", 0)
        // 0 is the getLongExtra default, so a missing device id ends the screen before any request
        // is made.
        if (deviceId == 0L) {
            ToastUtils.show("参数错误")
            finish()
            return
        }

        if (deviceVersion.isEmpty()) {
            deviceVersion = "0.0.0"
        }
        bindVersionViews()
        fetchUpdateInfo(true)
        // Polling is allowed only from here until onDestroy sets paused back to true.
        paused = false
    }

    private fun bindVersionViews() {
        updateCurrentVer.text = deviceVersion
        update_notice.text = if (fanType == 20) {
            getString(R.string.update_device_notice,"Air Flow")
        } else {
            getString(R.string.update_device_notice,"Air Heater")
        }
        val title = if (fanType == 20) {
            "C6 空气循环扇固件升级"
        } else {
            "H6 暖风机固件升级"
        }
        setToolbarTitle(title)
    }

    override fun onDestroy() {
        // Removing both pending runnables keeps delayed ticks and polls from touching views after
        // the activity is gone.
        handler.removeCallbacks(checkRunnable)
        handler.removeCallbacks(progressRunnable)
        paused = true
        super.onDestroy()
    }

    override fun onClick(v: View) {

    }

    override fun getToolbarTitleResId(): Int {
        return R.string.update_title
    }

    private fun startUpgrade(version: String, time: Int) {
        disposables.add(
            FanApi().notifyFanUpgrade(deviceId, version).subscribe({
                // Marks the upgrade as requested, so a later status 1 or 2 reply produces the
                // matching dialog instead of silently resetting the screen.
                upgradeRequired = true
                handler.removeCallbacks(checkRunnable)
                // Removing first keeps a single pending poll, so repeated success callbacks do not
                // stack parallel polling chains.
                handler.postDelayed(checkRunnable, 3000)

                startProgress(0)
            }, {
                ToastUtils.show("更新失败")
                finish()
            })
        )
    }

    private fun fetchUpdateInfo(showLoading: Boolean) {
        if (showLoading) {
            showDefaultLoading()
        }
        disposables.add(
            FanApi().getFanVersion(deviceId, deviceVersion).subscribe({
                cancelLoadingMessage()
                applyUpdateStatus(it)
            }, {
                cancelLoadingMessage()
                ToastUtils.show("获取版本更新失败")
            }))
    }

    private fun applyUpdateStatus(updateStatus: UpgradeStatus) {
        updateCurrentVer.text = updateStatus.curVersion
        when (updateStatus.status) {
            // These statuses mean no upgrade is running. A non-empty version list offers the
            // newest entry, and an empty one means the device is current.
            0, 1, 2 -> {
                if (updateStatus.versions?.isNotEmpty() == true) {
                    updateCurrentStatus.setText(R.string.update_has_new_version)
                    bindUpdateInfo(
                        updateStatus.curVersion,updateStatus.versions.last(),
                        updateStatus.message, false, updateStatus.time, 0)
                    // Status 2 after a requested upgrade leads to a prompt to retry; a first visit
                    // just shows the start button.
                    if (updateStatus.status == 2
                        && upgradeRequired) {
                        showUpgradeDialog(updateStatus.time)
                    }
                } else {
                    updateCurrentStatus.setText(R.string.update_pleaser_laster)
                    hideUpdatingViews()
                    if (updateStatus.status == 1
                        && upgradeRequired) {
                        showInfoDialog()
                    }
                }
            }
            // any other status means the device is already upgrading
            else -> {
                // Reaching this branch during polling keeps the loop alive: each reply schedules
                // the next check three seconds later.
                upgradeRequired = true
                bindUpdateInfo(
                    updateStatus.curVersion, updateStatus.versions?.lastOrNull() ?: "",
                    updateStatus.message, true, updateStatus.time, updateStatus.pastTime)
                updateCurrentStatus.setText(R.string.update_has_new_version)
                if (!isFinishing && !paused) {
                    handler.postDelayed(checkRunnable, 3000)
                }
            }
        }

    }

    fun bindUpdateInfo(oldVersion: String, newVersion: String, desc: String,
                       upgrade: Boolean, time: Int, pastTime: Int) {
        if (!TextUtils.isEmpty(oldVersion)) {
            updateCurrentVer.text = oldVersion
        }

        if (!TextUtils.isEmpty(newVersion)) {
            updateNewVerContainer.visibility = View.VISIBLE
            updateNewVer.text = newVersion
        }


        if (!TextUtils.isEmpty(desc)) {
            updateNewVerDesc.visibility = View.VISIBLE
            updateNewVerDesc.text = getString(R.string.app_update_change_title) + desc
        }

        // Example: time 0 gives totalSeconds 60, so the bar's maximum is 60.
        totalSeconds = if (time <= 0) 60 else time

        if (upgrade) {
            startProgress(pastTime)
        } else {
            updateUpdatingContainer.visibility = View.GONE
            updateStartAction.visibility = View.VISIBLE
            // The start button sends the displayed current version, and ClickThrottle drops taps
            // that come within 2000 ms of the previous one.
            updateStartAction.setOnClickListener {
                if (ClickThrottle.allowClickAfter(2000)) {
                    startUpgrade(oldVersion, time)
                }
            }
        }
    }

    // Starts true so checkRunnable does nothing until onCreate finishes setup.
    private var paused = true

    private fun startProgress(initialProgress: Int) {
        if (updating) {
            return
        }
        updating = true

        // The remaining-minutes text is computed from totalSeconds, so it is fixed for this run
        // rather than counting down.
        updateRemainingTime(totalSeconds)

        updateUpdatingProgressBar.max = totalSeconds
        updateUpdatingContainer.visibility = View.VISIBLE
        updateStartAction.visibility = View.GONE

        // Cancelling before re-posting prevents two tick chains from advancing progress twice per
        // second.
        handler.removeCallbacks(progressRunnable)
        progress = initialProgress
        handler.post(progressRunnable)
    }

    private fun hideUpdatingViews() {
        handler.removeCallbacks(progressRunnable)
        updateNewVerContainer.visibility = View.GONE
        updateNewVerDesc.visibility = View.GONE
        updateUpdatingContainer.visibility = View.GONE
        updateStartAction.visibility = View.GONE
    }

    private fun updateRemainingTime(remainingTime: Int) {
        // Example: totalSeconds 90 gives 1.5 minutes, which "%.0f" rounds to "2".
        val minute = "%.0f".format(totalSeconds.toFloat() / 60)
        updateRemainingTime.text = getString(R.string.update_minute, minute)

    }

    private val checkRunnable = object : Runnable {
        override fun run() {
            if (!isFinishing && !paused) {
                fetchUpdateInfo(false)
            }
        }
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            // The bar stops short of full and waits for the server to report completion. Example:
            // with 60 seconds, ticks continue while progress is below 58.8, so the bar halts at
            // 59.
            if (progress < totalSeconds * 0.98f) {
                progress += 1
                updateUpdatingProgressBar.progress = progress
                handler.postDelayed(this, 1000)
            }
        }
    }

    private fun showUpgradeDialog(time: Int) {
        val builder = CommonDialog.DialogBuilder(this)
        builder.setTitle(R.string.update_dialog_title)
        builder.setMessage(R.string.update_dialog_message)
        builder.setCancelText(R.string.common_cancel)
        builder.setConfirmText(R.string.common_confirm)
        builder.setConfirmTextColor(R.color.text_color_yellow)
        builder.setCancelable(false)
        builder.setConfirmListener(object : CommonDialog.DialogConfirmListener {
            override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                dialog.dismiss()
                if (confirm) {
                    // Clearing the guard lets the startProgress call that follows a successful
                    // retry redraw the bar from zero.
                    updating = false
                    startUpgrade(deviceVersion, time)
                } else {
                    // Cancelling the retry prompt leaves the screen, because the dialog is not
                    // cancelable any other way.
                    finish()
                }
            }
        })
        builder.build().show()
    }

    private fun showInfoDialog() {
        val builder = CommonDialog.DialogBuilder(this)
        builder.setTitle(R.string.update_dialog_no_version_title)
        builder.setMessage(R.string.update_dialog_no_version_message)
        builder.setConfirmText(R.string.dialog_got_it)
        builder.setConfirmTextColor(R.color.text_color_yellow)
        builder.setCancelable(true)
        builder.setConfirmListener(DismissListener)
        builder.build().show()
    }

    // Stateless listener shared by every info dialog; it only closes the dialog.
    private object DismissListener : CommonDialog.DialogConfirmListener {
        override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * The extra keys must match the ones read in onCreate, and fan defaults to 3, which
         * bindVersionViews treats as the non-20 case.
         */
        fun launch(context: Context, deviceId: Long, deviceVer: String, fan: Int = 3) {
            val intent = Intent(context, FanUpdateActivity::class.java)
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_eagle_version", deviceVer)
            intent.putExtra("bundle_key_fan_type", fan)
            context.startActivity(intent)
        }
    }
}
