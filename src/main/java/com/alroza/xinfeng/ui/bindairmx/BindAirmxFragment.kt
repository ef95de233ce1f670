/*
 * Drives the Bluetooth activation flow for an AIRMX Pro, with Wi-Fi setup handed to a separate
 * screen. After checking the adapter, Bluetooth state and location, it scans for a nearby named
 * device, connects, waits for the controller to report a bind, and flips to InputWifiSsidActivity.
 * The entered SSID and password come back through onActivityResult and are written over Bluetooth.
 * An id from the device then routes to naming or a success screen. ConnectHandler posts the scan
 * and connect timeouts, and every failure path ends in reportError, which uploads the Bluetooth
 * log and shows the error panel.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.ble.AirmxProProfile
import com.alroza.xinfeng.ble.BindAirWaterController
import com.alroza.xinfeng.ble.BleLogger
import com.alroza.xinfeng.ble.EagleBleController
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.util.ViewAnimHelper
import com.briroza.core.base.BaseViewFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class BindAirmxFragment : BaseViewFragment() {

    /**
     * Read from the bundle_key_bind_type argument and 0 when absent; 0 selects the activation
     * texts and the naming screen, and any other value selects the Wi-Fi reconfiguration texts and
     * the success screen.
     */
    private var bindType = 0

    /**
     * Created with the fragment, so its messages run on the looper of the thread that constructs
     * the fragment; onDestroyView clears both timeout messages from it.
     */
    private val connectHandler = ConnectHandler()

    private var bleManager: EagleBleController? = null
    /**
     * Gates handleScanResult: set by startConnect and cleared on the first successful connect, so
     * later scan hits are ignored.
     */
    private var scanning = false

    private var locationDialog: CommonDialog? = null
    /**
     * Set while the location prompt is up, so that checkLocationState knows to start scanning once
     * location is enabled.
     */
    private var waitingForLocation = false

    override fun getLayoutId(): Int = R.layout.fragment_bind_airmx

    override fun initViews() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bindType = it.getInt("bundle_key_bind_type")
        }
        // Drained on entry so the log buffer holds only this page's entries when reportError or
        // onDestroyView drains it again.
        BleLogger.drainLogBuffer()
        BleLogger.logInfo(TAG, "扫描设备页面启动")
    }

    override fun loadData() {
        initBleManager()
        // The retry button only closes the host activity; a fresh attempt needs the flow to be
        // opened again.
        findViewById<TextView>(R.id.bindEagleRetryConnect)?.setOnClickListener {
            activity?.finish()
        }
        setupHotWifiLink()
    }

    /** 将提示文字中的一段设为可点击的链接，点击后改用另一种激活方式 */
    fun setupHotWifiLink() {
        val linkText = "扫描不到 AIRMX 设备？ 点击尝试另一种激活方式 \n支持 10.00.30 及以上固件版本新风机"
        val spannableString = SpannableString(linkText)
        // End index is exclusive, so characters 14 through 25 become the link: the space before 点击
        // up to 方式, leaving the firmware line unlinked.
        val startIndex = 14
        val endIndex = 26
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(activity, AwBindHotWifiActivity::class.java))
                activity?.finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#008EFF")
                ds.isUnderlineText = false
            }
        }
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.udpPeiWangEnter)?.text = spannableString
        findViewById<TextView>(R.id.udpPeiWangEnter)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Builds a new controller on every call, so returning here from the enable-Bluetooth screen
     * replaces the previous instance. Both callbacks are registered before any checks, then three
     * guards run in order (no adapter, adapter off, location off on Android Q); only if all pass
     * does scanning start.
     */
    private fun initBleManager() {
        val context = activity!!
        bleManager = EagleBleController(context, AirmxProProfile())

        bleManager?.apply {
            // Every callback hops to the UI thread before touching views; activity?. drops the
            // update silently once the fragment is detached.
            setListener(object : BindAirWaterController.BleCallback {
                override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
                    activity?.runOnUiThread {
                        handleScanResult(device, rssi)
                    }
                }

                override fun onScanFailed() {
                    BleLogger.logInfo(TAG, "扫描失败")
                    activity?.runOnUiThread(ScanFailedToast)
                }

                override fun onConnectionChanged(gatt: BluetoothGatt, status: Int, newState: Int) {
                    // The connect timeout is cancelled on any state change, including an
                    // intermediate CONNECTING, so no later timeout guards the rest of the
                    // handshake.
                    connectHandler.removeMessages(MessageConnectTimeout)
                    activity?.runOnUiThread {
                        // Branches are tried in order: CONNECTED only refreshes the loading text,
                        // and DISCONNECTED always reports, whatever the status. An error from any
                        // other state is reported only when the state is not in transition and the
                        // status is not GATT_SUCCESS.
                        when {
                            newState == BluetoothProfile.STATE_CONNECTED -> {
                                showLoadingMessage2("正在连接 AIRMX Pro ...")
                            }
                            newState == BluetoothProfile.STATE_DISCONNECTED -> {
                                reportError("与 AIRMX Pro 连接已断开")
                            }
                            newState != BluetoothProfile.STATE_CONNECTING &&
                                newState != BluetoothProfile.STATE_DISCONNECTING &&
                                status != BluetoothGatt.GATT_SUCCESS -> {
                                reportError("连接 AIRMX Pro 失败")
                            }
                        }
                    }
                }

                override fun onResponseTimeout() {
                    activity?.runOnUiThread {
                        reportError("AIRMX Pro 响应超时")
                    }
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            reportError("无法找到 AIRMX Pro 提供的连接服务")
                        }
                    }
                }

                override fun onCharacteristicWritten(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int
                ) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            reportError("向 AIRMX Pro 写入数据失败")
                        }
                    }
                }

                override fun onDescriptorWritten(
                    gatt: BluetoothGatt,
                    descriptor: BluetoothGattDescriptor,
                    status: Int
                ) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            reportError("无法找到 AIRMX Pro 提供的读服务")
                        }
                    }
                }

                override fun onServicesTimeout() {
                    activity?.runOnUiThread {
                        reportError("AIRMX Pro 发现服务超时")
                    }
                }
            })

            setCallback(object : EagleBleController.BleCallback {
                override fun onBindSuccess() {
                    activity?.runOnUiThread {
                        // Card flips from 0 to -90 degrees; the Wi-Fi screen opens only after the
                        // animation ends, and the zero transition keeps the flip as the only
                        // visible change.
                        ViewAnimHelper.animateFlip(
                            findViewById<FrameLayout>(R.id.bindEagleAnimContainer),
                            START_ANGLE,
                            END_ANGLE,
                            object : ViewAnimHelper.AnimationEndCallback {
                                override fun onAnimationEnd(animation: Animation?) {
                                    BleLogger.logInfo(TAG, "等待用户输入 wifi 信息")
                                    startActivityForResult(
                                        Intent(
                                            activity,
                                            InputWifiSsidActivity::class.java
                                        ),
                                        BIND_WIFI_REQUEST_CODE
                                    )
                                    activity?.overridePendingTransition(0, 0)
                                }
                            }
                        )
                    }
                }

                override fun onBindFailed() {
                    activity?.runOnUiThread {
                        reportError("解析数据失败")
                    }
                }

                override fun onEagleIdReceived(id: Long) {
                    // An id of 0 or less is treated as a failed request; a positive id finishes
                    // the flow through navigateAfterBind.
                    if (id <= 0) {
                        activity?.runOnUiThread {
                            reportError("请求 AIRMX Pro id 失败")
                        }
                    } else {
                        navigateAfterBind(id)
                    }
                }

                override fun onConfigFailed() {
                    activity?.runOnUiThread {
                        reportError("AIRMX Pro 配置网络失败")
                    }
                }
            })

            // Without an adapter nothing else can work, so the page closes before scanning is
            // attempted.
            if (!hasAdapter()) {
                ToastUtils.show("获取蓝牙适配器失败,请检查设备是否支持蓝牙！")
                activity?.finish()
                return
            }

            // Shows the Bluetooth-off panel and asks the system to enable it; the result re-enters
            // initBleManager through onActivityResult.
            if (!isAdapterEnabled()) {
                hideStatusViews()
                findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer)?.visibility = View.VISIBLE
                startActivityForResult(
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    EnableBluetoothRequestCode
                )
                return
            }

            // Reuses the Bluetooth-off panel with its Bluetooth text hidden and the location icon
            // and text swapped in.
            if (LocationDateUtils.isLocationOffAndroidQ(requireActivity())) {
                hideStatusViews()
                findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.pleaseOpenLanyaText)?.visibility = View.GONE
                findViewById<ImageView>(R.id.locationPic)?.setImageResource(R.drawable.dingweitubiao)
                findViewById<TextView>(R.id.locationText)?.text = "激活设备需要位置权限，请允许使用位置权限"
                waitingForLocation = true
                showLocationPermissionDialog()
                return
            }

            startConnect()
        }
    }

    /**
     * 绑定完成后根据 [bindType] 决定去向：
     *  - bindType==0 -> [InputEagleNameActivity]
     *  - 其他        -> [SettingWifiSuccessActivity]
     */
    private fun navigateAfterBind(deviceId: Long) {
        if (bindType == 0) {
            startActivity(
                Intent(activity, InputEagleNameActivity::class.java).apply {
                    putExtra("bundle_key_device_id", deviceId)
                    putExtra("bundle_key_device_type", 1)
                }
            )
        } else {
            startActivity(Intent(activity, SettingWifiSuccessActivity::class.java))
        }
        activity?.finish()
    }

    companion object {
        /**
         * Handler message ids; request codes and message ids live in separate namespaces, so
         * EnableBluetoothRequestCode sharing 4097 with MessageScanTimeout does not clash.
         */
        private const val MessageConnectTimeout: Int = 4096
        private const val MessageScanTimeout: Int = 4097
        private const val BIND_WIFI_REQUEST_CODE = 4098
        /**
         * Milliseconds: scanning gives up after 30 s, and a connect attempt after 15 s without a
         * state change.
         */
        private const val ScanTimeout: Long = 30_000L
        private const val ConnectTimeout: Long = 15_000L
        private const val START_ANGLE: Float = 0f
        private const val END_ANGLE: Float = -90f
        private const val EnableBluetoothRequestCode = 4097
        private const val OpenLocationSettingsRequestCode = 4100
        private const val TAG = "BindEagleFragment"
    }

    /**
     * Only the first acceptable device is used, because a successful connect clears scanning and
     * stops the scan.
     */
    private fun handleScanResult(device: BluetoothDevice?, rssi: Int) {
        if (!scanning || device == null) {
            return
        }
        BleLogger.logInfo(
            TAG,
            "扫描到设备：name=${device.name} mac=${device.address} rssi=$rssi"
        )
        BleLogger.logInfo(TAG, "uuids=${device.uuids}")

        // Name must contain AIRMX Pro and the signal must be strictly between -80 and 0 dBm: -65
        // passes, while -80, -85 and 0 are rejected.
        if (!TextUtils.isEmpty(device.name) && device.name.contains("AIRMX Pro") &&
            rssi > -80 && rssi < 0
        ) {
            connectHandler.removeMessages(MessageScanTimeout)
            BleLogger.logInfo(
                TAG,
                "连接设备：name=${device.name} mac=${device.address} rssi=$rssi"
            )
            val connected = bleManager?.connect(device.address) ?: false
            // Armed even when connect returned false, so a refused connect still ends in the
            // timeout error after 15 s while scanning goes on.
            connectHandler.sendEmptyMessageDelayed(
                MessageConnectTimeout,
                ConnectTimeout
            )
            if (connected) {
                showLoadingMessage2("正在连接 AIRMX Pro ...")
                scanning = false
                bleManager?.stopScan()
            } else {
                ToastUtils.show("连接失败...")
            }
        } else {
            BleLogger.logInfo(TAG, "不匹配的设备 name=${device.name}")
        }
    }

    /**
     * Handles the two timeouts: a scan timeout shows a not-found panel directly without going
     * through reportError, and a connect timeout disconnects first and then reports.
     */
    inner class ConnectHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MessageScanTimeout -> {
                    BleLogger.logInfo(TAG, "扫描超时，未找到 AIRMX Pro")
                    findViewById<TextView>(R.id.bindEagleErrorTitle)?.text = "未找到设备"
                    findViewById<ImageView>(R.id.maybeReson)?.setImageResource(R.drawable.not_found_device)
                    // Retry text follows bindType, matching the wording reportError uses.
                    if (bindType == 0) {
                        findViewById<TextView>(R.id.bindEagleRetryConnect)?.text = "重新激活 AIRMX Pro"
                    } else {
                        findViewById<TextView>(R.id.bindEagleRetryConnect)?.text = "重试"
                    }
                    hideStatusViews()
                    findViewById<RelativeLayout>(R.id.bindEagleErrorContainer)?.visibility = View.VISIBLE
                    bleManager?.stopScan()
                    hideLoading()
                }
                MessageConnectTimeout -> {
                    bleManager?.disconnect()
                    reportError("连接 AIRMX Pro 超时请重新连接")
                }
            }
        }
    }

    /**
     * Logs the message, then sends the drained log buffer, URL-encoded, as a path segment in a
     * fire-and-forget GET whose callback ignores both outcomes. It then swaps the loading panel
     * for the error panel. When bindType is 0, two specific messages get their own title and hint
     * layouts; other messages keep whatever title and hints the panel already shows.
     */
    private fun reportError(message: String) {
        BleLogger.logInfo(TAG, message)

        // A new client with its own timeouts is built for each error, so uploads do not share
        // connections.
        val httpClient = OkHttpClient.Builder()
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .build()

        // The log is encoded as UTF-8 before it goes into the URL, so spaces, Chinese text and
        // slashes cannot change its path.
        val encodeLog = URLEncoder.encode(BleLogger.drainLogBuffer(), "UTF-8")

        httpClient.newCall(
            Request.Builder().url("https://log.vendor.example/eagle/112/${encodeLog}").build()
        ).enqueue(LogUploadCallback())

        ToastUtils.show(message)
        hideLoading()
        hideStatusViews()
        findViewById<RelativeLayout>(R.id.bindEagleErrorContainer)?.visibility = View.VISIBLE
        if (bindType == 0) {
            // Matched by exact text, so a change to the strings passed from the callbacks silently
            // drops these layout tweaks.
            if ("与 AIRMX Pro 连接已断开" == message) {
                findViewById<TextView>(R.id.bindEagleErrorTitle)?.text = "未找到设备"
                findViewById<TextView>(R.id.udpPeiWangEnter)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.maybeResonText)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.maybeReson)?.visibility = View.GONE
            } else if ("AIRMX Pro 响应超时" == message) {
                findViewById<TextView>(R.id.bindEagleErrorTitle)?.text = "激活失败"
                findViewById<TextView>(R.id.udpPeiWangEnter)?.visibility = View.GONE
                findViewById<ImageView>(R.id.maybeReson)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.maybeResonText)?.visibility = View.GONE
            }
            findViewById<TextView>(R.id.bindEagleRetryConnect)?.text = "重新激活 AIRMX Pro"
        } else {
            findViewById<TextView>(R.id.bindEagleErrorTitle)?.text = "配置 Wi-Fi 失败"
            findViewById<TextView>(R.id.bindEagleRetryConnect)?.text = "重试"
        }
    }

    // === Location / Bluetooth helpers ===

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    /**
     * Any exception, such as no activity handling the settings intent, is only printed and the
     * dialog simply closes.
     */
    fun openLocationSettings() {
        try {
            startActivityForResult(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                OpenLocationSettingsRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 位置服务打开后开始扫描并关闭提示弹窗；位置服务关闭时重新进入等待状态 */
    fun checkLocationState() {
        // Starts scanning and closes the location dialog only when it was waiting and location is
        // now on. The trailing check re-arms the wait whenever location is off, even if no wait
        // was pending.
        if (waitingForLocation) {
            if (isLocationEnabled(activity!!)) {
                waitingForLocation = false
                startConnect()
                locationDialog?.dismiss()
            }
        }
        if (!isLocationEnabled(activity!!)) {
            waitingForLocation = true
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Arms the 30 s scan timeout, which handleScanResult cancels on a matching device.
     */
    private fun startConnect() {
        scanning = true
        bleManager?.startScan()
        connectHandler.sendEmptyMessageDelayed(MessageScanTimeout, ScanTimeout)
        showLoadingMessage2("正在连接 AIRMX Pro ...")
    }

    /**
     * An empty message keeps the previous loading text; the panel is shown either way, and the
     * other panels are hidden.
     */
    fun showLoadingMessage2(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            findViewById<TextView>(R.id.bindEagleLoadingMsg)?.text = msg
        }
        hideStatusViews()
        findViewById<LinearLayout>(R.id.bindEagleLoading)?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        findViewById<LinearLayout>(R.id.bindEagleLoading)?.visibility = View.GONE
    }

    /**
     * Hides all three state panels so that exactly one can be made visible after it.
     */
    private fun hideStatusViews() {
        findViewById<LinearLayout>(R.id.bindEagleLoading)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.bindEagleErrorContainer)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer)?.visibility = View.GONE
    }

    /** 在当前 Fragment 的根视图中查找控件，视图尚未创建时返回 null */
    private fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    /**
     * Confirm only dismisses; the user has to leave and restart the flow to retry enabling
     * Bluetooth.
     */
    private fun showBluetoothPermissionDialog() {
        CommonDialog.DialogBuilder(requireActivity())
            .setMessage("请打开蓝牙并允许应用访问蓝牙")
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setShowCancelButton(false)
            .setConfirmTextColor(R.color.brand_color)
            .setConfirmText(R.string.sure)
            .setConfirmListener(DialogDismissListener)
            .build()
            .show()
    }

    private fun showLocationPermissionDialog() {
        locationDialog = CommonDialog.DialogBuilder(requireActivity())
            .setMessage("请打开位置信息，并允许应用使用位置信息")
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setShowCancelButton(true)
            .setConfirmTextColor(R.color.brand_color)
            .setConfirmText(R.string.sure)
            .setConfirmListener(object : CommonDialog.DialogConfirmListener {
                // Only when the user confirmed is the location settings screen opened.
                override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                    dialog.dismiss()
                    if (confirm) {
                        openLocationSettings()
                    }
                    dialog.dismiss()
                }
            })
            .build()
        // Guards against showing the same dialog twice.
        locationDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Both timeout messages are cleared so that no pending timeout disconnects or touches views
     * after the view is gone; the listener is detached before disconnecting so the disconnect
     * callback cannot reach reportError.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        connectHandler.removeMessages(MessageConnectTimeout)
        connectHandler.removeMessages(MessageScanTimeout)
        bleManager?.apply {
            setListener(null)
            disconnect()
            cancelTask()
        }
        BleLogger.logInfo(TAG, "扫描设备页面关闭")
        BleLogger.drainLogBuffer()
    }

    /**
     * Routes the enable-Bluetooth result and the Wi-Fi entry result; other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            EnableBluetoothRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Re-runs all checks on a new controller, so the location guard still applies
                    // after Bluetooth is enabled.
                    initBleManager()
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showBluetoothPermissionDialog()
                }
            }
            BIND_WIFI_REQUEST_CODE -> {
                // Flips the card back from 90 to 0 degrees, reversing the turn made before the
                // Wi-Fi screen opened.
                ViewAnimHelper.animateFlip(
                    findViewById<FrameLayout>(R.id.bindEagleAnimContainer),
                    90f,
                    START_ANGLE,
                    null
                )
                // A cancelled entry or a missing result intent closes the page instead of leaving
                // the device connected without a configuration.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val password = data.getStringExtra("password")
                    val ssid = data.getStringExtra("ssid")
                    BleLogger.logInfo(TAG, "正在写入wifi信息 ssid=$ssid")
                    val durationText = if (bindType == 0) {
                        "正在激活 AIRMX Pro，大约需要45秒..."
                    } else {
                        "正在配置 Wi-Fi，大约需要45秒..."
                    }
                    showLoadingMessage2(durationText)
                    // Both extras may be null if the Wi-Fi screen did not set them; they are
                    // passed on unchanged.
                    bleManager?.sendWifiConfig(ssid, password)
                } else {
                    BleLogger.logInfo(TAG, "没有输入wifi信息 页面关闭")
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Empty callback: the log upload's success or failure has no effect on the UI.
     */
    private class LogUploadCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {}

        override fun onResponse(call: Call, response: Response) {}
    }

    /**
     * Shared confirm listener that only closes the dialog, used by the Bluetooth prompt.
     */
    private object DialogDismissListener : CommonDialog.DialogConfirmListener {
        override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
            dialog.dismiss()
        }
    }

    /**
     * Shared runnable posted from onScanFailed; it only shows a toast and leaves the loading panel
     * and scan timeout as they are.
     */
    private object ScanFailedToast : Runnable {
        override fun run() {
            ToastUtils.show("扫描失败")
        }
    }
}
