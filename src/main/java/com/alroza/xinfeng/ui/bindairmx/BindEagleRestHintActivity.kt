/*
 * Gates the move from this hint screen to BindEagleActivity on location permission. The bind
 * button requests fine and coarse location, and either denial callback opens a dialog. Confirming
 * that dialog sends the user to this app's settings page and sets awaitingSettingsReturn, so
 * onResume re-checks once and opens the binding screen if both permissions are granted. The bind
 * type read in onCreate picks the visible guide and is passed on unchanged. Three quick taps on
 * the activate text open AwBindHotWifiActivity, and a TimedCommand event closes the screen.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.ylting.lib_permission.PermissionRequester
import com.baidu.ylting.lib_permission.callback.PermissionCallback
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.event.TimedCommand
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Arrays

class BindEagleRestHintActivity : ToolbarStatusBarActivity() {

    /**
     * Read from the launching intent, 0 when absent; 1 shows the Wi-Fi setting guide, and any
     * other value shows the bind guide.
     */
    private var bindType = 0
    /**
     * Holds the last three tap times on the activate text, oldest at index 0; zeros mean no tap
     * has been recorded yet.
     */
    private val clickTimestamps = LongArray(3)

    /** User confirmed the settings dialog; re-check permissions when they return. */
    private var awaitingSettingsReturn = false

    /**
     * Runtime permission gate (PermissionRequester + onGranted / showSettingsDialog).
     */
    private fun requestLocationPermission() {
        val permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).toTypedArray()

        // The binding screen opens only from onFinished here or from onResume after the settings
        // trip.
        PermissionRequester.getInstance().request(this, permissions, object : PermissionCallback {
            override fun onDenied(vararg deniedPermissions: String?) {
                showSettingsDialog(
                    "AIRMX 秒新申请获取您的定位权限，用于激活 AIRMX 设备",
                    "去设置"
                )
            }

            override fun onDeniedForever(vararg permission: String?) {
                showSettingsDialog(
                    "AIRMX 秒新申请获取您的定位权限，用于激活 AIRMX 设备",
                    "去设置"
                )
            }

            override fun onFinished() {
                openBindEagle()
            }

            override fun onShowRationale(vararg permission: String?) {
            }
        })
    }

    /**
     * Needs both fine and coarse location granted; it is only consulted after the settings trip,
     * outside the runtime request callbacks.
     */
    private fun hasLocationPermission(): Boolean {
        val pm = packageManager
        val fine = pm.checkPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            packageName
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = pm.checkPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            packageName
        ) == PackageManager.PERMISSION_GRANTED
        return fine && coarse
    }

    private fun openBindEagle() {
        val intent = Intent(this, BindEagleActivity::class.java)
        intent.putExtra("bundle_key_bind_type", bindType)
        startActivity(intent)
    }

    private fun showSettingsDialog(title: String, message: String) {
        val dialog: CommonDialog = CommonDialog.DialogBuilder(this)
            .setTitle(title)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setShowCloseButton(true)
            .setIconRes(R.color.dialog_positive)
            .setMessage(message)
            .setConfirmListener(object : CommonDialog.DialogConfirmListener {
                // Any result other than confirm finishes this screen, so declining the settings
                // trip leaves binding altogether.
                override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                    dialog.dismiss()
                    if (confirm) {
                        // Set before leaving so that onResume treats the next resume as a return
                        // from the settings page, not as any other return to this screen.
                        awaitingSettingsReturn = true
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", packageName, null)
                            )
                        )
                    } else {
                        finish()
                    }
                }
            })
            .build()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_eagle_rest_hint)

        bindType = intent.getIntExtra("bundle_key_bind_type", 0)

        val btnBindEagle = findViewById<RoundTextView>(R.id.bindEagleBindDevice)
        btnBindEagle.setOnClickListener { requestLocationPermission() }

        // Three taps within two seconds open the hotspot Wi-Fi binding screen
        val tvActivate = findViewById<TextView>(R.id.activateXinfengji)
        tvActivate.setOnClickListener {
            // Shifts the older taps one slot toward index 0, dropping the oldest, then stores the
            // new time at the end. For example, taps at 1000, 1800 and 2500 ms leave [1000, 1800,
            // 2500]; since 1000 > 2500 - 2000 = 500, the third tap opens the hotspot screen.
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.size - 1)
            clickTimestamps[clickTimestamps.size - 1] = SystemClock.uptimeMillis()
            if (clickTimestamps[0] > SystemClock.uptimeMillis() - 2000) {
                // Clearing the ring means the next trigger needs three fresh taps, not just one
                // more.
                Arrays.fill(clickTimestamps, 0)
                startActivity(Intent(this@BindEagleRestHintActivity, AwBindHotWifiActivity::class.java))
            }
        }

        if (bindType == 1) {
            findViewById<LinearLayout>(R.id.bindEagleGuideBind).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bindEagleGuideSettingWifi).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bindEagleGuideBind).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bindEagleGuideSettingWifi).visibility = View.GONE
        }
    }

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEagleBindSuccess(event: TimedCommand) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (awaitingSettingsReturn) {
            // Cleared before the check so each settings trip yields at most one re-check; if
            // permission is still missing, the screen simply stays open.
            awaitingSettingsReturn = false
            if (hasLocationPermission()) {
                openBindEagle()
            }
        }
    }
}
