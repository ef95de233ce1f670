/*
 * Runs a device version-update screen. onCreate reads the device id, version and type that
 * Launcher.start put in the intent, then checkAndRefresh asks DeviceApi.getAwVersion for an
 * UpgradeStatus, and bindUpdateStatus picks the screen state from its status code. Statuses 0 to 2
 * show either a new version with a start button or a "latest version" message. Any other status
 * counts as an update in progress: progressRunnable moves a progress bar once per second on the
 * shared handler, and hideRunnable asks the server again every 3 seconds. Tapping start calls
 * notifyUpgrade and then beginUpdate, whose updateStarted flag keeps repeated polls from
 * restarting the progress ticker.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.disposables.Disposable

class AwUpdateActivity : ToolbarStatusBarActivity(), View.OnClickListener {
    private var currentVersion: String = ""
    private var deviceId = 0L
    private val handler: Handler = Handler()
    private var progress = 0
    /**
     * Replaced in onCreate, where a missing extra gives 0, not this 10.
     */
    private var airWaterType = 10
    /**
     * Expected update length in seconds, also used as the progress bar maximum; bindVersionInfo
     * sets it to 60 when the server time is zero or negative.
     */
    private var durationSeconds = 0
    /**
     * Starts true, is cleared only at the end of onCreate and is set again in onDestroy, so polls
     * run or get scheduled only between those two points.
     */
    private var isDestroyed = true
    /**
     * Set once an update is seen in progress or has been requested; bindUpdateStatus shows its
     * dialogs only when this is true, so the first check on opening shows no dialog.
     */
    private var updateAvailable = false
    /**
     * Guard for beginUpdate; without it, each 3-second poll would reset the bar to the server's
     * pastTime.
     */
    private var updateStarted = false
    override fun getToolbarTitleResId(): Int {
        return R.string.update_title
    }

    /**
     * Despite its name, it fetches the status again without the loading indicator, and
     * bindUpdateStatus then decides whether to schedule the next poll.
     */
    private val hideRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isFinishing && !isDestroyed) {
                checkAndRefresh(false)
            }
        }
    }

    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            // With durationSeconds 60 the limit is 58.8: at 58 it steps to 59 and then stops, so
            // the bar stays just short of full until a poll reports a final status.
            if (progress < durationSeconds * 0.98f) {
                progress++
                val updateProgress: ProgressBar =
                    this@AwUpdateActivity.findViewById(R.id.updateUpdatingProgressBar)
                updateProgress.progress = progress
                // Reposts itself, so the ticker ends only at the limit above or through
                // removeCallbacks.
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * 默认提示弹框 dialog
     */
    private fun showDefaultDialog() {
        CommonDialog.DialogBuilder(this)
            .setTitle(R.string.update_dialog_no_version_title)
            .setMessage(R.string.update_dialog_no_version_message)
            .setConfirmText(R.string.dialog_got_it)
            .setConfirmTextColor(R.color.text_color_yellow)
            .setCancelable(true)
            .setConfirmListener(DismissListener)
            .build().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        // These keys must match the ones written in Launcher.start.
        currentVersion = intent.getStringExtra("bundle_key_eagle_version").toString()
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        airWaterType = intent.getIntExtra("bundle_key_airWater_type", 0)
        // 0 is the getLongExtra default, so it means the caller supplied no device id.
        if (deviceId == 0L) {
            ToastUtils.show("参数错误")
            finish()
            return
        }
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "0.0.0"
        }
        showCurrentVersion()
        checkAndRefresh(true)
        isDestroyed = false
    }

    override fun onDestroy() {
        // Both runnables repost work, so both must be removed or they would touch views after
        // destroy.
        handler.removeCallbacks(hideRunnable)
        handler.removeCallbacks(progressRunnable)
        isDestroyed = true
        super.onDestroy()
    }

    override fun onClick(v: View) {
    }

    private fun updateRemainingTime(time: Int) {
        val remainingTimeText = findViewById<TextView>(R.id.updateRemainingTime)
        // The seconds are shown as whole minutes rounded by %.0f, e.g. 90 s gives 1.5 and shows
        // "2".
        remainingTimeText.text =
            getString(R.string.update_minute, (java.lang.String.format("%.0f", time / 60f)))
    }

    fun bindVersionInfo(
        oldVersion: String,
        newVersion: String,
        desc: String,
        showUpdatingProgress: Boolean,
        time: Int,
        startProgress: Int
    ) {
        // Empty values leave the current view content unchanged instead of clearing it.
        if (!TextUtils.isEmpty(oldVersion)) {
            val currentVersionTextView = findViewById<TextView>(R.id.updateCurrentVer)
            currentVersionTextView.text = oldVersion
        }
        if (!TextUtils.isEmpty(newVersion)) {
            val newVersionContainer = findViewById<RelativeLayout>(R.id.updateNewVerContainer)
            newVersionContainer.visibility = View.VISIBLE
            val newVersionTextView = findViewById<TextView>(R.id.updateNewVer)
            newVersionTextView.text = newVersion
        }
        if (!TextUtils.isEmpty(desc)) {
            val descTextView = findViewById<TextView>(R.id.updateNewVerDesc)
            descTextView.visibility = View.VISIBLE
            findViewById<TextView>(R.id.updateNewVerDesc).text =
                getString(R.string.app_update_change_title) + desc
        }
        // A non-positive server time falls back to 60 seconds, which also becomes the progress bar
        // maximum.
        durationSeconds = if (time > 0) time else 60
        if (showUpdatingProgress) {
            beginUpdate(startProgress)
        } else {
            val updatingContainer = findViewById<LinearLayout>(R.id.updateUpdatingContainer)
            updatingContainer.visibility = View.GONE
            val startAction = findViewById<TextView>(R.id.updateStartAction)
            startAction.visibility = View.VISIBLE
            // Clicks within 2 seconds of the last one are ignored, so one tap sends at most one
            // notifyUpgrade request.
            findViewById<TextView>(R.id.updateStartAction).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    if (ClickThrottle.allowClickAfter(2000)) startUpdate(
                        oldVersion,
                        time
                    )
                }
            })
        }
    }

    private fun bindUpdateStatus(updateStatus: UpgradeStatus) {
        val currentVersionTextView = findViewById<TextView>(R.id.updateCurrentVer)
        currentVersionTextView.text = updateStatus.curVersion
        // 0, 1 and 2 are the idle states; every other value is treated as an update in progress.
        when (updateStatus.status) {
            0, 1, 2 -> {
                // The last entry of versions is shown as the version on offer.
                if (!updateStatus.versions.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.updateCurrentStatus).setText(R.string.update_has_new_version)
                    bindVersionInfo(
                        updateStatus.curVersion,
                        updateStatus.versions.last(),
                        updateStatus.message,
                        false,
                        updateStatus.time,
                        0
                    )
                    // The confirm dialog appears only after this screen has seen or started an
                    // update and the server then reports status 2 with versions.
                    if (updateStatus.status == 2 && updateAvailable) {
                        showUpgradeConfirm(updateStatus.time)
                    }
                } else {
                    findViewById<TextView>(R.id.updateCurrentStatus).setText(R.string.update_pleaser_laster)
                    hideUpdateViews()
                    // Status 1 with no versions after an update was seen is answered with the "no
                    // new version" dialog.
                    if (updateStatus.status == 1 && updateAvailable) {
                        showDefaultDialog()
                    }
                }
            }
            else -> {
                // Marking the update as seen here is what lets a later idle status raise the
                // status-1 or status-2 dialogs above.
                updateAvailable = true
                // Passing true sends this to beginUpdate, which starts the bar at the server's
                // pastTime, e.g. 20 of 60 seconds.
                bindVersionInfo(
                    updateStatus.curVersion,
                    updateStatus.versions?.last() ?: "",
                    updateStatus.message,
                    true,
                    updateStatus.time,
                    updateStatus.pastTime
                )
                findViewById<TextView>(R.id.updateCurrentStatus).setText(R.string.update_has_new_version)
                // Each in-progress response schedules the next poll, so polling goes on only while
                // the status stays outside 0 to 2.
                if (!isFinishing && !isDestroyed) handler.postDelayed(hideRunnable, 3000)
            }
        }
    }

    /**
     * 检测升级版本
     */
    private fun checkAndRefresh(showLoading: Boolean) {
        if (showLoading) {
            showDefaultLoading()
        }
        val disposable: Disposable = DeviceApi().getAwVersion(deviceId, currentVersion, airWaterType)
            .subscribe({ upgradeStatus: UpgradeStatus ->
                cancelLoadingMessage()
                bindUpdateStatus(upgradeStatus)
            }) { throwable: Throwable? ->
                cancelLoadingMessage()
                // On failure nothing is rescheduled, so the 3-second polling chain stops here.
                ToastUtils.show("获取版本更新失败")
            }
        disposables.add(disposable)
    }

    private fun showCurrentVersion() {
        val currentVersionTextView = findViewById<TextView>(R.id.updateCurrentVer)
        currentVersionTextView.text = currentVersion
        findViewById<TextView>(R.id.update_notice).text =
            getString(R.string.update_device_notice, "AirWater")
    }

    private fun startUpdate(currentVersionText: String, time: Int) {
        // On success it marks the update as started and begins the bar at 0; on failure the screen
        // closes.
        val disposable: Disposable = DeviceApi().notifyUpgrade(deviceId, currentVersionText, airWaterType)
            .subscribe({
                updateAvailable = true
                // Removing before posting keeps at most one poll pending.
                handler.removeCallbacks(hideRunnable)
                handler.postDelayed(hideRunnable, 3000)
                beginUpdate(0)
            }) { throwable: Throwable? ->
                ToastUtils.show("更新失败")
                finish()
            }
        disposables.add(disposable)
    }

    private fun beginUpdate(startProgress: Int) {
        if (updateStarted) {
            return
        }
        updateStarted = true
        updateRemainingTime(durationSeconds)
        val updatingProgress: ProgressBar = findViewById(R.id.updateUpdatingProgressBar)
        updatingProgress.max = durationSeconds
        val updatingContainer = findViewById<LinearLayout>(R.id.updateUpdatingContainer)
        updatingContainer.visibility = View.VISIBLE
        val startAction = findViewById<TextView>(R.id.updateStartAction)
        startAction.visibility = View.GONE
        // Removing first keeps a single ticker even if one was already queued.
        handler.removeCallbacks(progressRunnable)
        // The bar resumes from this value, whether it is 0 for a fresh start or the server's
        // elapsed time.
        progress = startProgress
        handler.post(progressRunnable)
    }

    private fun hideUpdateViews() {
        // updateStarted is not reset here; only the confirm dialog resets it before starting
        // again.
        handler.removeCallbacks(progressRunnable)
        val newVersionContainer = findViewById<RelativeLayout>(R.id.updateNewVerContainer)
        newVersionContainer.visibility = View.GONE
        val newVersionDesc = findViewById<TextView>(R.id.updateNewVerDesc)
        newVersionDesc.visibility = View.GONE
        val updatingContainer = findViewById<LinearLayout>(R.id.updateUpdatingContainer)
        updatingContainer.visibility = View.GONE
        val startAction = findViewById<TextView>(R.id.updateStartAction)
        startAction.visibility = View.GONE
    }

    /**
     * 版本升级提示弹框 dialog
     */
    private fun showUpgradeConfirm(time: Int) {
        // Not cancelable, so the user must pick confirm or cancel, and cancel closes the screen.
        CommonDialog.DialogBuilder(this)
            .setTitle(R.string.update_dialog_title)
            .setMessage(R.string.update_dialog_message)
            .setCancelText(R.string.common_cancel)
            .setConfirmText(R.string.common_confirm)
            .setConfirmTextColor(R.color.text_color_yellow)
            .setCancelable(false)
            .setConfirmListener(UpgradeConfirmListener(time))
            .build().show()
    }

    companion object Launcher {
        fun start(context: Context, deviceId: Long, deviceVer: String, airWaterType: Int) {
            val intent = Intent(context, AwUpdateActivity::class.java)
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_eagle_version", deviceVer)
            intent.putExtra("bundle_key_airWater_type", airWaterType)
            context.startActivity(intent)
        }
    }

    /**
     * Only closes the dialog; the screen state stays as bound.
     */
    private object DismissListener : CommonDialog.DialogConfirmListener {
        override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
            dialog.dismiss()
        }
    }

    /**
     * Inner so it can reach the activity's state and call startUpdate and finish.
     */
    private inner class UpgradeConfirmListener(private val time: Int) : CommonDialog.DialogConfirmListener {
        override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
            dialog.dismiss()
            if (confirm) {
                // 开始升级
                updateStarted = false
                startUpdate(currentVersion, time)
            } else {
                // 稍后升级
                finish()
            }
        }
    }
}
