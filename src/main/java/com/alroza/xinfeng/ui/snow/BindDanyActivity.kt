/*
 * Runs a Bluetooth LE pairing flow: it asks for location permission, points the user to Bluetooth
 * settings, builds a DanyBinder, checks the adapter, scans, and connects to the first device heard
 * above -80 dBm. It then passes the Wi-Fi credentials collected by InputWifiSsidActivity to the
 * binder. Binder callbacks are mostly moved onto the UI thread with runOnUiThread and switch
 * between three panels (Bluetooth off, loading, error) through hideAllContainers. A weakly
 * referencing Handler enforces the scan and connect timeouts. After setup completes, the page
 * polls a bind-status API until the server confirms or about ten seconds pass, then posts a stop
 * command and finishes.
 */
package com.alroza.xinfeng.ui.snow

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.ylting.lib_permission.PermissionRequester
import com.baidu.ylting.lib_permission.callback.PermissionCallback
import com.alroza.xinfeng.R
import com.alroza.xinfeng.ble.BindAirWaterController
import com.alroza.xinfeng.ble.BleHelper
import com.alroza.xinfeng.ble.BleLogger
import com.alroza.xinfeng.ble.DanyBinder
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.TimedCommand
import com.alroza.xinfeng.model.EagleHasBindSnow
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.ui.bindairmx.InputWifiSsidActivity
import com.alroza.xinfeng.ui.setting.EagleSettingActivity
import com.alroza.xinfeng.util.BluetoothSettingsOpener
import com.alroza.xinfeng.util.ViewAnimHelper
import com.briroza.core.base.ToolbarStatusBarActivity
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response
import java.lang.ref.WeakReference

class BindDanyActivity : ToolbarStatusBarActivity() {
    /**
     * Carries the 30 s scan timeout and the 15 s connect timeout; it holds the activity only
     * through a WeakReference, so a pending delayed message does not keep a destroyed page
     * reachable.
     */
    private val messageHandler = MessageHandler(this)
    /**
     * Posted on the loading container's message queue by checkBindStatusDelayed, so onDestroy can
     * cancel a pending poll with removeCallbacks on that same view.
     */
    private val checkBindRunnable = Runnable { queryBindStatus() }
    
    /**
     * Stays null until startBluetoothBinding gets past the empty-key check; onResume relies on
     * null to mean binding has not started yet.
     */
    private var danyBinder: DanyBinder? = null
    private var bluetoothDialog: CommonDialog? = null
    private var deviceId: Long = 0L
    private var deviceKey: String? = null
    /**
     * 1 selects activation wording in the loading and error texts, and any other value selects
     * Wi-Fi configuration wording; it defaults to 1 when the extra is absent.
     */
    private var bindType: Int = 1
    /**
     * Set by startScan and cleared once connect succeeds, so scan results still arriving before
     * stopScan takes effect are ignored by handleScanResult.
     */
    private var scanning = false
    /**
     * Set just before the system Bluetooth settings open, so that the next onResume retries
     * binding once.
     */
    private var settingsOpened = false
    /**
     * Stamped in onSetupComplete; checkBindStatusDelayed measures its 10 s window from this value.
     */
    private var lastConnectTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_dany)
        
        // Missing extras fall back to id 0 and a null key; a null or empty key makes
        // startBluetoothBinding stop with a toast.
        deviceId = intent.getLongExtra("bundle_key_device_id", 0L)
        deviceKey = intent.getStringExtra("bundle_key_device_key")
        bindType = intent.getIntExtra("bind_type", 1)
        // The permission result arrives later and leads to the settings dialog. Binding starts
        // here only if every permission is already granted; otherwise it starts from onResume
        // after the user returns from settings.
        requestLocationPermissions()
        
        setupRetryButton()
        
        BleLogger.drainLogBuffer()
        BleLogger.logInfo("BindDanyActivity", "绑定 Dany 设备页面启动")
        if (hasBluetoothPermissions()) {
            startBluetoothBinding()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a return from the settings screen triggers a retry, and the null check keeps a
        // second binder from being created over an existing one.
        if (settingsOpened) {
            settingsOpened = false
            if (danyBinder == null && hasBluetoothPermissions()) {
                startBluetoothBinding()
            }
        }
        val bluetoothContainer = findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer)
        bluetoothContainer.visibility
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same view that postDelayed used, so a queued status poll cannot fire after
        // destruction.
        findViewById<LinearLayout>(R.id.bindLoadingContainer).removeCallbacks(checkBindRunnable)
        
        messageHandler.removeMessages(MessageHandler.CONN_OVER_TIME)
        messageHandler.removeMessages(MessageHandler.SCAN_DANY_OVER_TIME)
        
        // The listener is detached before disconnect, so a disconnect callback cannot reach this
        // destroyed activity's views; the binder's task is then cancelled.
        danyBinder?.run {
            setListener(null)
            disconnect()
            cancelTask()
        }
        BleLogger.logInfo("BindDanyActivity", "绑定 Dany 设备页面关闭")
        BleLogger.drainLogBuffer()
    }

    /**
     * Retry only closes this page; it does not restart the scan in place.
     */
    fun setupRetryButton() {
        findViewById<TextView>(R.id.bindErrorRetry).setOnClickListener {
            finish()
        }
    }

    private fun startBluetoothBinding() {
        // TextUtils.isEmpty is true for both null and "", so neither key reaches DanyBinder.
        if (TextUtils.isEmpty(deviceKey)) {
            BleLogger.logInfo("BindDanyActivity", "无效的设备秘钥 $deviceKey")
            ToastUtils.show("无效的设备秘钥 $deviceKey")
            return
        }
        
        // The binder gets two listeners: a BleCallback for GATT-level events and a DanyListener
        // for protocol stages (authentication, Wi-Fi, completion).
        danyBinder = DanyBinder(this, BleHelper(), deviceId, deviceKey).apply {
            setListener(object : BindAirWaterController.BleCallback {
                override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
                    runOnUiThread {
                        handleScanResult(device, rssi)
                    }
                }

                override fun onScanFailed() {
                    BleLogger.logInfo("BindDanyActivity", "扫描失败")
                    // ScanFailedTask only shows a toast. Scanning is not stopped here, and the 30
                    // s scan timeout stays pending.
                    runOnUiThread(ScanFailedTask)
                }

                override fun onConnectionChanged(gatt: BluetoothGatt, status: Int, newState: Int) {
                    // Any state change cancels the connect timeout, including a disconnect; a
                    // disconnect is then reported through the error panel instead.
                    messageHandler.removeMessages(MessageHandler.CONN_OVER_TIME)
                    runOnUiThread {
                        when (newState) {
                            BluetoothProfile.STATE_CONNECTED -> {
                                showLoadingMessage("正在连接空气检测仪 Lite 版")
                            }
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                showBindError("与 Dany 连接已断开")
                            }
                            BluetoothProfile.STATE_CONNECTING -> {
                            }
                            BluetoothProfile.STATE_DISCONNECTING -> {
                            }
                            else -> {
                                // For states outside the four listed, only a non-success status is
                                // treated as a failure.
                                if (status != BluetoothGatt.GATT_SUCCESS) {
                                    showBindError("连接 Dany 失败")
                                }
                            }
                        }
                    }
                }

                override fun onServicesTimeout() {
                    runOnUiThread {
                        showBindError("Dany 发现服务超时")
                    }
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    runOnUiThread {
                        // A successful discovery changes nothing on screen; only a failure status
                        // switches to the error panel.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            showBindError("无法找到 Dany 提供的连接服务")
                        }
                    }
                }

                override fun onCharacteristicWritten(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            showBindError("向 Dany 写入数据失败")
                        }
                    }
                }

                override fun onDescriptorWritten(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                    runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            showBindError("无法找到 Dany 提供的读服务")
                        }
                    }
                }

                override fun onResponseTimeout() {
                    runOnUiThread {
                        showBindError("Dany 响应超时")
                    }
                }
            })
            
            setCallback(object : DanyBinder.DanyListener {
                override fun onAuthSuccess() {
                    runOnUiThread {
                        // Flips the container from 0 to -90 degrees and opens the Wi-Fi input page
                        // only when the animation ends. Request code 4098 is handled in
                        // onActivityResult, which flips the container back from 90 to 0.
                        ViewAnimHelper.animateFlip(
                            findViewById<LinearLayout>(R.id.bindDanyAnimContainer),
                            0.0f,
                            -90.0f,
                            object : ViewAnimHelper.AnimationEndCallback {
                                override fun onAnimationEnd(animation: Animation?) {
                                    BleLogger.logInfo("BindDanyActivity", "等待用户输入 wifi 信息")
                                    val intent = Intent(this@BindDanyActivity, InputWifiSsidActivity::class.java)
                                    startActivityForResult(intent, 4098)
                                    // Suppresses the system transition so the flip is the only
                                    // visible change.
                                    overridePendingTransition(0, 0)
                                }
                            }
                        )
                    }
                }

                override fun onWifiFailed() {
                    runOnUiThread {
                        showBindError("Dany 配置网络失败")
                    }
                }

                override fun onDeviceError() {
                    runOnUiThread {
                        showBindError("解析数据失败")
                    }
                }

                // Unlike the other callbacks, this one is not wrapped in runOnUiThread. The
                // timestamp is set before the first query, so the 10 s fallback window counts from
                // setup completion.
                override fun onSetupComplete() {
                    danyBinder?.disconnect()
                    lastConnectTime = System.currentTimeMillis()
                    queryBindStatus()
                }
            })
        }
        
        // Comparing with false means a null result does not take this branch; the binder was just
        // assigned, so the call is made on a real instance.
        if (danyBinder?.hasAdapter() == false) {
            ToastUtils.show("获取蓝牙适配器失败,请检查设备是否支持蓝牙！")
            finish()
            return
        }
        
        if (danyBinder?.isAdapterEnabled() == false) {
            hideAllContainers()
            findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer).visibility = View.VISIBLE
            
            // A click count of exactly 1 opens the system enable request at once; any other count
            // shows the explanatory dialog first. Both paths use request code 4097.
            if (BindDanyRestHintActivity.LAUNCHER.clickCount == 1) {
                val enableBtIntent = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                startActivityForResult(enableBtIntent, 4097)
            } else {
                showEnableBluetoothDialog()
            }
            return
        }
        
        // Dismisses an enable dialog left from an earlier attempt before scanning begins.
        bluetoothDialog?.dismiss()
        startScan()
    }

    private fun startScan() {
        scanning = true
        danyBinder?.startScan()
        // Cleared in handleScanResult as soon as a device strong enough to connect is found.
        messageHandler.sendEmptyMessageDelayed(MessageHandler.SCAN_DANY_OVER_TIME, 30000L)
        showLoadingMessage("正在查找空气检测仪 Lite 版")
    }

    private fun handleScanResult(device: BluetoothDevice?, rssi: Int) {
        if (!scanning || device == null) {
            return
        }
        
        BleLogger.logInfo("BindDanyActivity", "扫描到设备：name=${device.name} mac=${device.address} rssi=$rssi")
        
        // With integer RSSI the accepted range is -79 to -1 dBm. For example, -65 connects, while
        // -85 is only logged and scanning continues; 0 is also rejected.
        if (rssi > -80 && rssi < 0) {
            messageHandler.removeMessages(MessageHandler.SCAN_DANY_OVER_TIME)
            BleLogger.logInfo("BindDanyActivity", "连接设备：name=${device.name} mac=${device.address} rssi=$rssi")
            // A null binder counts as a failed connect.
            val connected = danyBinder?.connect(device.address) ?: false
            // Armed whether or not connect returned true; the next onConnectionChanged removes it.
            messageHandler.sendEmptyMessageDelayed(MessageHandler.CONN_OVER_TIME, 15000L)
            if (connected) {
                showLoadingMessage("正在连接空气检测仪 Lite 版")
                // Clearing the flag before stopScan drops any results still queued on the UI
                // thread.
                scanning = false
                danyBinder?.stopScan()
            } else {
                ToastUtils.show("连接失败...")
            }
        } else {
            BleLogger.logInfo("BindDanyActivity", "设备信号弱 需大于 -80")
        }
    }

    private fun queryBindStatus() {
        // Runs from network callbacks and delayed posts, so it must not touch a finishing page.
        if (isFinishing || isDestroyed) {
            return
        }
        BindStatusApi.queryEagleHasBindSnow(deviceId, object : ApiCallback<ApiResponse<EagleHasBindSnow>>() {
            override fun onError(tip: String) {
                super.onError(tip)
                checkBindStatusDelayed()
            }

            override fun onSuccess(call: Call<ApiResponse<EagleHasBindSnow>>?, response: Response<ApiResponse<EagleHasBindSnow>>?) {
                super.onSuccess(call, response)
                val data = response?.body()?.data
                // The device counts as bound only when isBind is 1 and devType is 2; null data or
                // any other values fall through to the delayed retry.
                if (data != null && data.isBind == 1 && data.devType == 2) {
                    ToastUtils.show("空气检测仪 Lite 版已连接")
                    val currentDevice = MqttEagleManager.getInstance().device
                    // The MQTT manager is adjusted only when it currently tracks this same device
                    // id: an onlineStatus other than 1 is set to 0, and the retry limit is set to
                    // 2.
                    if (currentDevice != null && currentDevice.id == deviceId) {
                        if (MqttEagleManager.getInstance().onlineStatus != 1) {
                            MqttEagleManager.getInstance().setOnlineStatus(0)
                        }
                        MqttEagleManager.getInstance().setMaxRetry(2)
                    }
                    // When foregroundState is 1, a loading view is shown for 5 s before the stop
                    // command is posted and the page closes; otherwise both happen at once.
                    if (EagleSettingActivity.foregroundState == 1) {
                        showDefaultLoading()
                        Handler().postDelayed(Runnable {
                            cancelLoadingMessage()
                            EventBus.getDefault().post(TimedCommand.ofStop(deviceId))
                            finish()
                        }, 5000L)
                    } else {
                        EventBus.getDefault().post(TimedCommand.ofStop(deviceId))
                        finish()
                    }
                } else {
                    checkBindStatusDelayed()
                }
            }
        })
    }

    /**
     * Each poll is scheduled only after the previous response, so the real spacing is 1.5 s plus
     * request time. For example, after setup at t=0, polls run near 0, 1.5 and 3 s and so on. The
     * first failed or unbound answer after 10 s ends the page without server confirmation.
     */
    private fun checkBindStatusDelayed(delayMs: Long = 1500L) {
        if (isFinishing || isDestroyed) {
            return
        }
        // More than 10 seconds after configuration the device is taken as bound
        if (System.currentTimeMillis() - lastConnectTime > 10000) {
            ToastUtils.show("空气检测仪 Lite 版已连接")
            EventBus.getDefault().post(TimedCommand.ofStop(deviceId))
            finish()
        } else {
            findViewById<LinearLayout>(R.id.bindLoadingContainer).postDelayed(checkBindRunnable, delayMs)
        }
    }

    /**
     * An empty message keeps the previous text but still switches to the loading panel.
     */
    fun showLoadingMessage(message: String) {
        if (!TextUtils.isEmpty(message)) {
            findViewById<TextView>(R.id.bindLoadingMsg).text = message
        }
        hideAllContainers()
        findViewById<LinearLayout>(R.id.bindLoadingContainer).visibility = View.VISIBLE
    }

    /**
     * Every error logs the message, shows a toast and replaces the panel; the list of reasons
     * below is the same whatever message is passed.
     */
    private fun showBindError(message: String) {
        BleLogger.logInfo("BindDanyActivity", message)
        ToastUtils.show(message)
        hideAllContainers()
        findViewById<LinearLayout>(R.id.bindErrorContainer).visibility = View.VISIBLE
        
        if (bindType == 1) {
            findViewById<TextView>(R.id.bindErrorTitle).text = "激活失败"
            findViewById<TextView>(R.id.bindErrorRetry).text = "重新激活"
        } else {
            findViewById<TextView>(R.id.bindErrorTitle).text = "配置 Wi-Fi 失败"
            findViewById<TextView>(R.id.bindErrorRetry).text = "重试"
        }
        
        findViewById<TextView>(R.id.bindErrorMsg).text = 
            "可能的原因\n" +
            "• 选择的 Wi-Fi 频段为 5G（暂不支持 5G Wi-Fi，请选择 2.4G Wi-Fi）\n" +
            "• Wi-Fi密码输入错误\n" +
            "• 设备距离手机太远\n" +
            "• 设备距离路由器过远，Wi-Fi信号较差\n" +
            "建议将空气检测仪 Lite 版重置网络后，重新激活。"
    }

    /**
     * The three panels are mutually exclusive, and every show path calls this before making one
     * visible.
     */
    private fun hideAllContainers() {
        findViewById<LinearLayout>(R.id.bindBluetoothCloseContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bindLoadingContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bindErrorContainer).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4097 is the system enable-Bluetooth request. Only RESULT_OK restarts binding, which
        // builds a new binder; any other result leaves the Bluetooth-off panel showing.
        if (requestCode == 4097) {
            if (resultCode == Activity.RESULT_OK) {
                startBluetoothBinding()
            }
        } else if (requestCode == 4098) {
            // Completes the flip started in onAuthSuccess, whatever result the input page
            // returned.
            ViewAnimHelper.animateFlip(
                findViewById<LinearLayout>(R.id.bindDanyAnimContainer), 
                90.0f, 
                0.0f, 
                null
            )
            // The ssid and password extras are read as they are and may be null if the input page
            // did not set them.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val password = data.getStringExtra("password")
                val ssid = data.getStringExtra("ssid")
                BleLogger.logInfo("BindDanyActivity", "正在写入wifi信息 ssid=$ssid")
                if (bindType == 1) {
                    showLoadingMessage("正在激活，大约需要45秒...")
                } else {
                    showLoadingMessage("正在配置 Wi-Fi，大约需要45秒...")
                }
                danyBinder?.configWifi(ssid, password)
            } else {
                BleLogger.logInfo("BindDanyActivity", "没有输入wifi信息 页面关闭")
                finish()
            }
        }
    }

    /**
     * Message what values are separate from activity request codes, even where the numbers match
     * 4097.
     */
    private class MessageHandler(activity: BindDanyActivity) : Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CONN_OVER_TIME -> {
                    activityRef.get()?.let { activity ->
                        activity.danyBinder?.disconnect()
                        activity.showBindError("连接 Dany 超时请重新连接")
                    }
                }
                SCAN_DANY_OVER_TIME -> {
                    activityRef.get()?.let { activity ->
                        BleLogger.logInfo("BindDanyActivity", "扫描超时，未找到 Dany")
                        // The scan timeout writes its own title, message and retry text instead of
                        // calling showBindError, then stops the scan; the scanning flag is left as
                        // it was.
                        activity.findViewById<TextView>(R.id.bindErrorTitle).text = "未找到设备"
                        activity.findViewById<TextView>(R.id.bindErrorMsg).text = 
                            "请检查空气检测仪 Lite 版是否已激活配网模式\n请将手机和设备保持在 1 米范围内"
                        if (activity.bindType == 1) {
                            activity.findViewById<TextView>(R.id.bindErrorRetry).text = "重新激活空气检测仪 Lite 版"
                        } else {
                            activity.findViewById<TextView>(R.id.bindErrorRetry).text = "重试"
                        }
                        activity.hideAllContainers()
                        activity.findViewById<LinearLayout>(R.id.bindErrorContainer).visibility = View.VISIBLE
                        activity.danyBinder?.stopScan()
                    }
                }
            }
        }

        companion object {
            const val CONN_OVER_TIME = 4096
            const val SCAN_DANY_OVER_TIME = 4097
        }
    }

    /**
     * Keeps only one tracked enable dialog by dismissing the previous one. Confirming opens the
     * system enable request with code 4097, whose result onActivityResult handles.
     */
    private fun showEnableBluetoothDialog() {
        bluetoothDialog?.dismiss()
        bluetoothDialog = CommonDialog.DialogBuilder(this).run {
            setMessage("请打开蓝牙并允许应用访问蓝牙")
            setCancelable(false)
            setCanceledOnTouchOutside(true)
            setShowCloseButton(false)
            setConfirmTextColor(R.color.dialog_positive)
            setConfirmText(R.string.dialog_got_it)
            setConfirmListener(object : CommonDialog.DialogConfirmListener {
                override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                    dialog.dismiss()
                    val enableBtIntent = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                    startActivityForResult(enableBtIntent, 4097)
                }
            })
            build()
        }
        bluetoothDialog?.show()
    }

    /**
     * This dialog is not stored in bluetoothDialog, so startBluetoothBinding's dismiss call does
     * not affect it.
     */
    private fun showBluetoothSettingsDialog() {
        CommonDialog.DialogBuilder(this).run {
            setMessage("请打开蓝牙并允许应用访问蓝牙")
            setCancelable(false)
            setCanceledOnTouchOutside(true)
            setShowCloseButton(false)
            setConfirmTextColor(R.color.dialog_positive)
            setConfirmText(R.string.dialog_got_it)
            setConfirmListener(object : CommonDialog.DialogConfirmListener {
                override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                    dialog.dismiss()
                    // onResume clears this flag and starts binding if permissions are granted.
                    settingsOpened = true
                    BluetoothSettingsOpener.open(this@BindDanyActivity)
                }
            })
            build()
        }.show()
    }

    private fun hasBluetoothPermissions(): Boolean {
        val pm = packageManager
        // Fine location must be granted. BLUETOOTH_SCAN, CONNECT and ADVERTISE exist only on
        // newer Android levels, so they are checked only there.
        return pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            (pm.checkPermission("android.permission.BLUETOOTH_SCAN", packageName) == PackageManager.PERMISSION_GRANTED &&
            pm.checkPermission("android.permission.BLUETOOTH_CONNECT", packageName) == PackageManager.PERMISSION_GRANTED &&
            pm.checkPermission("android.permission.BLUETOOTH_ADVERTISE", packageName) == PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Both grant and denial lead to the same settings dialog; a permanent denial shows nothing and
     * leaves binding to hasBluetoothPermissions checks.
     */
    private fun requestLocationPermissions() {
        PermissionRequester.getInstance().request(
            this,
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            ),
            object : PermissionCallback {
                override fun onGranted(vararg permissions: String?) {
                    showBluetoothSettingsDialog()
                }
                override fun onDenied(vararg permissions: String?) {
                    showBluetoothSettingsDialog()
                }
                override fun onDeniedForever(vararg permissions: String?) {
                }
                override fun onFinished() {
                }
            }
        )
    }

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    companion object {
        val LAUNCHER = Launcher()
    }

    /**
     * Writes the same three extra keys that onCreate reads, so the key strings must stay in step
     * with it.
     */
    class Launcher {
        fun start(context: Context, deviceId: Long, deviceKey: String, bindType: Int) {
            val intent = Intent(context, BindDanyActivity::class.java).apply {
                putExtra("bundle_key_device_id", deviceId)
                putExtra("bundle_key_device_key", deviceKey)
                putExtra("bind_type", bindType)
            }
            context.startActivity(intent)
        }
    }
}
