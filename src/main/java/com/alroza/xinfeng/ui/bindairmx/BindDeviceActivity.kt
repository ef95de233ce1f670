/*
 * Requests location permissions (and, from Android 12, Bluetooth permissions) on start, and shows
 * a loading dialog while fine location is missing. Once the permission flow finishes, it installs
 * a BindAirWaterFragment that carries the bind type. The flags needRefresh and
 * pendingPermissionRequest defer work to onResume: coming back from app settings retries the
 * request, and coming back from the hint screen restarts the scan or builds the fragment. A
 * PROVIDERS_CHANGED receiver, registered in onCreate and removed in onDestroy, asks the fragment
 * to check location and scan when system location turns on. Activity results go to the attached
 * fragments, and a TimedCommand event closes the screen.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.baidu.ylting.lib_permission.PermissionRequester
import com.baidu.ylting.lib_permission.callback.PermissionCallback
import com.alroza.xinfeng.LocationManager2
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.LoadingDialog
import com.alroza.xinfeng.event.TimedCommand
import com.alroza.xinfeng.util.LocationDateUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_bind_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Arrays

class BindDeviceActivity : ToolbarStatusBarActivity() {

    /**
     * Read from the intent extra with default 0; the value 1 hides the tab layout and title in
     * refreshBindView, and the value is also passed to the fragment and the hint screen.
     */
    private var bindType: Int = 0
    /**
     * Assigned only by replaceBindFragment, so every other use first checks isInitialized, because
     * the fragment does not exist until the permission flow or onResume creates it.
     */
    private lateinit var mBindFragment: BindAirWaterFragment
    /**
     * Stays null unless showWaitingDialog created it, which is why the permission callbacks
     * dismiss it through a safe call.
     */
    private var waitingDialog: LoadingDialog? = null
    //连续点击操作
    private val clickTimestamps = LongArray(3)

    /**
     * Set when the bind button sends the user to the hint screen, and consumed once in the next
     * onResume.
     */
    private var needRefresh = false
    /**
     * Set when the user leaves for the app settings page from the permission dialog, so onResume
     * clears it and asks again.
     */
    private var pendingPermissionRequest = false
    private val gpsReceiver by lazy {
        GpsReceiver()
    }

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_device)
        bindType = intent.getIntExtra("bundle_key_bind_type", 0)
        intent.getIntExtra("bundle_key_device_type", 1)

        requestBindPermissions()
        // The loading dialog appears only when fine location is not yet granted.
        showWaitingDialog()
        bindDeviceTitle.setOnClickListener {
            //去隐藏
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.size - 1) // 向左位移1位
            clickTimestamps[clickTimestamps.size - 1] = SystemClock.uptimeMillis()
            // Three taps within 2000 ms open the hot-wifi screen: clickTimestamps keeps the last three tap
            // times, oldest first, so clickTimestamps[0] is the first tap of the latest three; e.g. taps at
            // 10000, 10600 and 11500 pass because 10000 > 11500 - 2000.
            if (clickTimestamps[0] > SystemClock.uptimeMillis() - 2000) {
                // Clearing the times means the next opening needs three fresh taps; after the
                // reset a single tap gives [0, 0, t], and 0 is not greater than t - 2000.
                Arrays.fill(clickTimestamps, 0)
                val intent = Intent(this@BindDeviceActivity, AwBindHotWifiActivity::class.java)
                // The result for request 4099 reaches the fragments through onActivityResult
                // below.
                startActivityForResult(intent, 4099)
                return@setOnClickListener
            }
        }
        registerGpsReceiver()
        setupBindClickListener()
    }

    private fun registerGpsReceiver() {
        val filter = IntentFilter()
        // The system sends this broadcast when a location provider is switched on or off;
        // GpsReceiver reacts to it.
        filter.addAction("android.location.PROVIDERS_CHANGED")
        registerReceiver(gpsReceiver, filter)
    }

    private fun setupBindClickListener() {
        bindXinFeng.setOnClickListener {
            if (this::mBindFragment.isInitialized) {
                // The scan is reset before the hint screen opens, and onResume restarts it because
                // needRefresh is set.
                mBindFragment.resetScan()
            }
            needRefresh = true
            launchEagleRestHint(this@BindDeviceActivity, bindType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, which is also where the lazy receiver is first
        // created.
        unregisterReceiver(gpsReceiver)
    }

    private fun refreshBindView() {
        // Bind type 1 hides the tabs and title before the fragment goes in.
        if (bindType == 1) {
            bindDeviceTabLayout.visibility = View.GONE
            bindDeviceTitle.visibility = View.GONE
        }
        replaceBindFragment()
    }

    override fun onResume() {
        super.onResume()
        // The permission retry runs before the refresh, so a grant made in settings lets the
        // refresh below build the fragment.
        if (pendingPermissionRequest) {
            pendingPermissionRequest = false
            requestBindPermissions()
        }
        if (needRefresh) {
            needRefresh = false
            // An existing fragment only has to restart its scan; otherwise the fragment is built
            // only if the permissions are now held.
            if (this::mBindFragment.isInitialized) {
                mBindFragment.restartScan()
                bindThirdLayout.visibility = View.GONE
            } else {
                if (hasLocationPermissions()) {
                    refreshBindView()
                    bindThirdLayout.visibility = View.GONE
                }
            }
        }

    }

    private fun hasLocationPermissions(): Boolean {
        // Below Android 12 it checks fine and coarse location; from Android 12 it checks fine
        // location plus the three Bluetooth runtime permissions, matching the sets requested in
        // requestBindPermissions.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED &&
                packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED
        } else {
            packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED &&
                packageManager.checkPermission(Manifest.permission.BLUETOOTH_SCAN, packageName) == PackageManager.PERMISSION_GRANTED &&
                packageManager.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, packageName) == PackageManager.PERMISSION_GRANTED &&
                packageManager.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE, packageName) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun showPermissionDialog(title: String, btnTxt: String) {
        val builder = CommonDialog.DialogBuilder(this)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(true)
        builder.setShowCancelButton(true)
        builder.setConfirmTextColor(R.color.red)
        builder.setConfirmText(btnTxt)
        builder.setConfirmListener(object : CommonDialog.DialogConfirmListener {
            override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                dialog.dismiss()
                // Confirm opens this app's settings page and marks a retry for onResume; cancel
                // closes the whole screen.
                if (confirm) {
                    pendingPermissionRequest = true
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
        builder.build().show()
    }

    private fun replaceBindFragment() {
        // A new fragment replaces whatever is in fragmentContainer each time, so repeated calls
        // from onFinished and onResume leave one fragment, the latest.
        mBindFragment = BindAirWaterFragment()

        // Lets the fragment show or hide the tab layout and title with a single View visibility
        // value.
        mBindFragment.callback = { visibility ->
            bindDeviceTabLayout.visibility = visibility
            bindDeviceTitle.visibility = visibility
        }

        val argument = Bundle()
        argument.putInt("bundle_key_bind_type", bindType)
        mBindFragment.setArguments(argument)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, mBindFragment)
            .commit()
    }

    private fun requestBindPermissions() {
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        PermissionRequester.getInstance().request(
            this,
            permissions,
            object : PermissionCallback {
                override fun onGranted(vararg permissions: String) {
                    // On grant the fallback layout is hidden and the loading dialog closed.
                    bindThirdLayout.visibility = View.GONE
                    waitingDialog?.dismiss()
                }

                override fun onDenied(vararg permissions: String) {
                    // On denial the settings dialog is shown and bindThirdLayout becomes visible.
                    showPermissionDialog(
                        "AeroBox 速净申请获取您的定位权限" +
                            "，用于激活 AeroBox 设备",
                        "去设置"
                    )
                    bindThirdLayout.visibility = View.VISIBLE
                    waitingDialog?.dismiss()
                }

                override fun onFinished() {
                    bindThirdLayout.visibility = View.GONE
                    // The fragment is installed here, after the request completes, via
                    // refreshBindView; the LocationManager2 listener is cleared.
                    refreshBindView()
                    LocationManager2.getInstance().setListener(null)
                    waitingDialog?.dismiss()
                }

                override fun onShowRationale(vararg permissions: String) {
                }
            }
        )
    }


    inner class GpsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) {
                return
            }
            if (Regex("android.location.PROVIDERS_CHANGED").matches(intent.action!!)) { // 系统定位开关的广播
                // The scan is triggered only when location is on and the fragment already exists;
                // switching location off does nothing.
                if (LocationDateUtils.isLocationOnAndroidQ(context) && this@BindDeviceActivity::mBindFragment.isInitialized) {
                    mBindFragment.checkLocationAndScan() // 系统定位打开,去连接设备
                }
            }
        }
    }

    private fun showWaitingDialog() {
        //开始判断是否已经获取权限了
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(this@BindDeviceActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            waitingDialog = LoadingDialog(this@BindDeviceActivity)
            waitingDialog?.setCancelable(false)
            waitingDialog?.setCanceledOnTouchOutside(true)
            waitingDialog?.show()
        }
    }

    /**
     * A TimedCommand delivered on the main thread closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEagleBindSuccess(event: TimedCommand) {
        finish()
    }

    companion object Launcher {
        /**
         * Starts this activity with the given bind type; launchDefault passes 0.
         */
        fun launch(context: Context, bindType: Int) {
            val starter = Intent(context, BindDeviceActivity::class.java).apply {
                putExtra("bundle_key_bind_type", bindType)
            }
            context.startActivity(starter)
        }

        fun launchDefault(context: Context) {
            launch(context, 0)
        }

        /**
         * Opens BindEagleRestHintActivity with the same bind type; the bind button calls it before
         * onResume refreshes the scan.
         */
        fun launchEagleRestHint(context: Context, bindType: Int) {
            val starter = Intent(context, BindEagleRestHintActivity::class.java).apply {
                putExtra("bundle_key_bind_type", bindType)
            }
            context.startActivity(starter)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is passed on to every attached fragment, so results for activities this
        // screen started, such as request 4099, reach the fragment.
        val fragments: List<Fragment> = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
