/*
 * Runs the device binding screen: it builds a BLE controller, checks that Bluetooth and location
 * are on, scans for nearby devices, connects to the one the user taps, and then sends Wi-Fi
 * credentials to it. Two callback objects registered in initBleManager carry results from the
 * controller onto the UI thread, and every failure ends in uploadLog, which sends the BleLogger
 * buffer to a remote endpoint and shows the error view. connHandler holds delayed messages 4096,
 * 4097 and 4098, and resetScan clears all of them. The Bluetooth enable request (4097), Wi-Fi
 * entry (4098) and AwBindHotWifiActivity (4099) come back through onActivityResult. bindType 0
 * runs the activation flow, and any other value runs a Wi-Fi-only flow.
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
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.alroza.xinfeng.R
import com.alroza.xinfeng.ble.BindAirWaterController
import com.alroza.xinfeng.ble.BleLogger
import com.alroza.xinfeng.ble.EagleBleController
import com.alroza.xinfeng.ble.EagleDeviceProfile
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.util.ViewAnimHelper
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.DensityUtils
import kotlinx.android.synthetic.main.frag_bind_airwater.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class BindAirWaterFragment : BaseViewFragment() {

    /**
     * Created in initViews. onDeviceFound and initBleManager both use it, so initViews must run
     * before either of them.
     */
    private lateinit var deviceAdapter: BluDeviceAdapter
    /**
     * Written only by showScanProgress. While it is false, onDeviceFound drops every result, so a
     * tap that calls showScanProgress(false) stops the list from growing.
     */
    private var scanning = false
    /**
     * Built in onCreate before any view exists. startScan and the tap handler post messages to it,
     * and resetScan removes all three codes.
     */
    private lateinit var connHandler: BindAirWaterHandler
    /**
     * Set by the host. It is invoked with VISIBLE when activation is retried and with GONE just
     * before the registering view appears.
     */
    var callback: ((visibility: Int) -> Unit)? = null
    /**
     * Null until the first initBleManager call and replaced on every later call, so each use goes
     * through a null-safe call.
     */
    var bleManager: EagleBleController? = null
    /**
     * Set when a device is tapped. Its name is matched by isA2Device, isC6Device and isH6Device to
     * choose activation text, images, animations and the device type passed to the next page.
     */
    private var selectedDevice: BluDevice? = null

    /**
     * Time in milliseconds of the last device tap. It is updated after every tap, whether or not a
     * connect was attempted.
     */
    private var lastScanTime = 0L
    /**
     * Read from the fragment arguments in onCreate. It decides which flow starts, what retry does,
     * the texts shown and which page comes next.
     */
    private var bindType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.frag_bind_airwater
    }

    override fun initViews() {
        deviceAdapter = BluDeviceAdapter()
        bindAwDeviceRv.layoutManager = LinearLayoutManager(activity)
        bindAwDeviceRv.adapter = deviceAdapter
        // A tap asks the controller to connect by MAC. When there is no controller, the elvis
        // default turns the attempt into a failure toast.
        deviceAdapter.itemClickListener = { device ->
            BleLogger.logInfo("BindAirWaterFragment", "连接设备 $device")
            if (System.currentTimeMillis() - lastScanTime > 2) {
                selectedDevice = device
                val connFeedback = bleManager?.connect(device.mac) ?: false
                // Message 4096 acts as the connect watchdog. It is posted 15 s ahead even when
                // connect returns false, and onConnectionChanged and resetScan are what
                // remove it.
                connHandler.sendEmptyMessageDelayed(4096, 15000)
                // On success, scanning is turned off through showScanProgress(false), so later
                // scan results no longer reach the list.
                if (connFeedback) {
                    showLoadingMessage("正在连接设备 ...")
                    showScanProgress(false)
                } else
                    ToastUtils.show("连接失败...")
            }
            lastScanTime = System.currentTimeMillis()
        }
        // In the activation flow, retry shows the host views again and rebuilds the controller
        // from scratch. In the Wi-Fi-only flow, retry closes the activity.
        bindAwRetryConnect.setOnClickListener {
            if (bindType == 0) {
                callback?.invoke(View.VISIBLE)
                initBleManager()
            }
            else
                activity?.finish()
        }
        // Activation scans at once. The Wi-Fi-only flow first shows the guide and builds the
        // controller only when bindAwConfigWifi is tapped.
        if (bindType == 0)
            initBleManager()
        else{
            hideAllViews()
            bindAwGuideSettingWifi.visibility = View.VISIBLE
            bindAwConfigWifi.setOnClickListener {
                initBleManager()
            }
        }


        // The link text comes from an HTML-formatted string resource. A tap opens
        // AwBindHotWifiActivity under request code 4099.
        bindAwRetryHotWifi.text = Html.fromHtml(getString(R.string.bind_str_aw_error_failed_action))
        bindAwRetryHotWifi.setOnClickListener {
            startActivityForResult(Intent(activity, AwBindHotWifiActivity::class.java),
                4099)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 请求打开蓝牙
            4097 -> {
                // RESULT_OK rebuilds the controller, which checks the adapter again. A cancel
                // shows the confirm-only dialog and leaves the closed-Bluetooth view on screen.
                if (resultCode == Activity.RESULT_OK) {
                    initBleManager()
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showBluetoothDialog()
                }
            }
            // 输入 wifi 信息
            4098 -> {
                // The container flips back into view whatever the result, reversing the flip made
                // in onBindSuccess. Loading is dismissed only when that animation ends.
                ViewAnimHelper.animateFlip(bindAwAnimContainer, 90f, 0f, object : ViewAnimHelper.AnimationEndCallback {
                    override fun onAnimationEnd(animation: Animation?) {
                        dismissLoading()
                    }
                })

                // Example: bindType 0 with a selected name containing H6 shows the H6 activation
                // text, and any non-zero bindType shows the Wi-Fi text instead. getStringExtra may
                // return null for ssid or password, and the values are passed on as they are.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val pwd = data.getStringExtra("password")
                    val ssid = data.getStringExtra("ssid")
                    BleLogger.logInfo("BindAirWaterFragment", "正在写入wifi信息 ssid=$ssid")
                    showRegistering(if (bindType == 0) {
                        if(isH6Device()){
                            "正在激活 H6暖风机，大约需要45秒..."
                        }else if(isC6Device()){
                            "正在激活 C6空气循环扇，大约需要45秒..."
                        }else{
                            "正在激活 AirWater，大约需要45秒..."
                        }
                    } else
                        "正在配置 Wi-Fi，大约需要45秒...")
                    // No handler message is posted here, so the registering view stays until a
                    // controller callback replaces it.
                    bleManager?.sendWifiConfig(ssid, pwd)
                } else {
                    BleLogger.logInfo("BindAirWaterFragment", "没有输入wifi信息 页面关闭")
                    // A cancelled or empty result returns to the device list. It does not rescan,
                    // so the earlier entries stay in the list.
                    showDeviceList()
                }
            }
            // 热点配网
            4099 -> {
                // Any result other than RESULT_OK leaves the current view unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    activity?.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When no arguments are given, bindType stays 0, which means activation.
            bindType = it.getInt(BUNDLE_KEY_BIND_TYPE)
        }
        connHandler = BindAirWaterHandler(this)
        // The returned text is not used here. uploadLog uses the same call to get the text it
        // sends.
        BleLogger.drainLogBuffer()
        BleLogger.logInfo("BindAirWaterFragment", "扫描设备页面启动")
    }

    /**
     * The reset runs after the views go away, so the controller no longer holds this fragment's
     * listener or callback, whose code touches those views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleLogger.logInfo("BindAirWaterFragment", "扫描设备页面关闭")
        resetScan()
    }

    /**
     * 重置扫描，移除消息
     */
    fun resetScan() {
        // All three delayed codes are removed together, so none of them fires after a reset.
        connHandler.removeMessages(4096)
        connHandler.removeMessages(4097)
        connHandler.removeMessages(4098)
        // The listener and callback are cleared first, so this fragment is no longer registered
        // when disconnect and cancelTask run.
        bleManager?.let {
            it.setListener(null)
            it.setCallback(null)
            it.disconnect()
            it.cancelTask()
        }
        BleLogger.logInfo("BindAirWaterFragment", "扫描设备重置")
        BleLogger.drainLogBuffer()
    }

    /**
     * Public restart that repeats the start branch of initViews for the current bindType.
     */
    fun restartScan() {
        BleLogger.logInfo("BindAirWaterFragment", "扫描设备重新初始化")
        if (bindType == 0) {
            initBleManager()
        } else {
            hideAllViews()
            bindAwGuideSettingWifi.visibility = View.VISIBLE
            bindAwConfigWifi.setOnClickListener {
                initBleManager()
            }
        }
    }
    private fun initBleManager() {
        // A fresh controller is built on every call, which includes retry, a bluetooth-enabled
        // result and a Wi-Fi config tap. The previous instance is released through resetScan
        // before the new one is built.
        resetScan()
        // activity!! throws if the fragment is not attached when this runs.
        this.bleManager = EagleBleController(activity!!, EagleDeviceProfile())
        this.bleManager!!.apply {
            // Each callback moves to the UI thread because it touches views. Every failure path
            // ends in uploadLog.
            setListener(object : BindAirWaterController.BleCallback {
                override fun onScanFailed() {
                    BleLogger.logInfo("BindAirWaterFragment", "扫描失败")
                    // A scan failure only shows a toast. It does not switch to the error view.
                    activity?.runOnUiThread(ScanFailedToast)
                }

                override fun onServicesTimeout() {
                    activity?.runOnUiThread {
                        uploadLog("设备发现服务超时")
                    }
                }

                // Only a status other than success is reported. A successful discovery does
                // nothing here.
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS)
                            uploadLog("无法找到设备提供的连接服务")
                    }
                }

                override fun onDescriptorWritten(
                    gatt: BluetoothGatt,
                    descriptor: BluetoothGattDescriptor,
                    status: Int
                ) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            uploadLog("无法找到设备提供的读服务")
                        }
                    }
                }

                override fun onResponseTimeout() {
                    activity?.runOnUiThread {
                        uploadLog("设备响应超时")
                    }
                }

                override fun onCharacteristicWritten(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int
                ) {
                    activity?.runOnUiThread {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            uploadLog("向设备写入数据失败")
                        }
                    }
                }

                // The watchdog is removed on any state change, including the connecting state.
                override fun onConnectionChanged(gatt: BluetoothGatt, status: Int, newState: Int) {
                    connHandler.removeMessages(4096)
                    activity?.runOnUiThread {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            showLoadingMessage("正在连接设备 ...")
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            uploadLog("与设备连接已断开")
                        } else if (newState != BluetoothProfile.STATE_CONNECTING && newState != BluetoothProfile.STATE_DISCONNECTING) {
                            if (status != BluetoothGatt.GATT_SUCCESS)
                                uploadLog("连接设备失败")
                        }
                    }
                }

                override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
                    activity?.runOnUiThread {
                        this@BindAirWaterFragment.onDeviceFound(device, rssi)
                    }

                }
            })
            setCallback(object : EagleBleController.BleCallback {
                override fun onConfigFailed() {
                    activity?.runOnUiThread {
                        uploadLog("设备配置网络失败")
                    }
                }

                // The container flips from 0 to -90 degrees, and only then does the Wi-Fi entry
                // page open under 4098. overridePendingTransition(0, 0) suppresses the default
                // activity transition.
                override fun onBindSuccess() {
                    activity?.runOnUiThread {
                        dismissLoading()
                        ViewAnimHelper.animateFlip(
                            bindAwAnimContainer,
                            0F, -90f,
                            object : ViewAnimHelper.AnimationEndCallback {
                                override fun onAnimationEnd(animation: Animation?) {
                                    BleLogger.logInfo("BindAirWaterFragment", "等待用户输入 wifi 信息")
                                    val intentEnterPsw =
                                        Intent(activity, InputWifiSsidActivity::class.java)
                                    startActivityForResult(
                                        intentEnterPsw, 4098
                                    )
                                    activity?.overridePendingTransition(0, 0)
                                }
                            }
                        )
                    }
                }

                override fun onBindFailed() {
                    activity?.runOnUiThread {
                        uploadLog("解析数据失败")
                    }
                }

                override fun onEagleIdReceived(eagleId: Long) {
                    // An id of zero or below counts as failure. A positive id goes straight to
                    // openNextPage without switching to the UI thread.
                    if (eagleId <= 0) {
                        activity?.runOnUiThread {
                            uploadLog("请求设备 id 失败")
                        }
                    } else {
                        openNextPage(eagleId)
                    }
                }
            })
            if (hasAdapter()) {
                // The list is cleared on every rebuild, so devices found by an earlier controller
                // disappear.
                deviceAdapter.clearDevices()
                if (!isAdapterEnabled()) {
                    hideAllViews()
                    bindBluetoothCloseContainer.visibility = View.VISIBLE
                    // The closed-Bluetooth view stays until the system enable request returns
                    // under 4097.
                    startActivityForResult(
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        4097
                    )
                } else {
                    // When LocationDateUtils reports location off, the location prompt replaces
                    // the list and scanning is skipped. startScan is then reached only through
                    // checkLocationAndScan or a later rebuild.
                    if (LocationDateUtils.isLocationOffAndroidQ(activity)) {
                        bindBluetoothCloseContainer.visibility = View.VISIBLE
                        bindAwDeviceListContainer.visibility = View.GONE
                        bindCloseImage.setImageResource(R.mipmap.ic_bind_location)
                        bindCloseText.text = "激活设备需要位置权限，请允许使用位置权限"
                        showLocationDialog()
                    } else this@BindAirWaterFragment.startScan()
                }
            } else {
                // A device without a Bluetooth adapter cannot continue, so the activity is closed.
                ToastUtils.show("获取蓝牙适配器失败,请检查设备是否支持蓝牙！")
                activity?.finish()
            }
        }

    }

    override fun loadData() {
    }

    /**
     * Example: in the activation flow, a selected name containing H6 sends device type 3 and one
     * containing C6 sends 20, and any other name sends 2. H6 is checked first. The activity is
     * closed in both flows.
     */
    private fun openNextPage(eagleId: Long) {
        if (bindType == 0) {
            val inputDeviceNameIntent = Intent(activity, InputEagleNameActivity::class.java)
            inputDeviceNameIntent.putExtra(
                "bundle_key_device_id",
                eagleId
            )
            if (isH6Device()) {
                inputDeviceNameIntent.putExtra(
                    "bundle_key_device_type",
                    3
                )
            } else if (isC6Device()) {
                inputDeviceNameIntent.putExtra(
                    "bundle_key_device_type",
                    20
                )
            } else {
                inputDeviceNameIntent.putExtra(
                    "bundle_key_device_type",
                    2
                )
            }
            startActivity(inputDeviceNameIntent)
        } else
            startActivity(Intent(activity, SettingWifiSuccessActivity::class.java))
        activity?.finish()
    }

    /**
     * These are plain substring checks. A null selection or a null name gives false.
     */
    private fun isA2Device() = selectedDevice?.name?.contains("A2") == true

    private fun isC6Device() = selectedDevice?.name?.contains("C6") == true

    private fun isH6Device() = selectedDevice?.name?.contains("H6") == true

    /**
     * 发现设备回调
     */
    private fun onDeviceFound(device: BluetoothDevice?, rssi: Int) {
        // Results that arrive while scanning is off, or with no device, are dropped before
        // anything is logged.
        if (!scanning || device == null) {
            return
        }
        var deviceName = device.name ?: ""
        val mac = device.address
        BleLogger.logInfo("BindAirWaterFragment", "扫描到设备:name=$deviceName mac=$mac rssi=$rssi")
        BleLogger.logInfo("BindAirWaterFragment", "uuid=${device.uuids}")
        // Only RSSI in the range (-80, 0] is kept. For example, -79 is added, while -80 and any
        // positive value are logged as too weak.
        if (rssi > -80 && rssi <= 0) {
            // A3 is matched first, so a name containing both A3 and A2 is shown with the A3 label.
            deviceName = when {
                deviceName.contains("A3") -> "AirWater A3/A3S"
                deviceName.contains("Fan_H6") -> "H6暖风机"
                deviceName.contains("Fan_C6") -> "C6空气循环扇"
                deviceName.contains("A2") -> "AirWater A2"
                else -> deviceName
            }
            // The first accepted device replaces the scan loading view with the list and removes
            // the 30-second message 4097 posted by startScan.
            showDeviceList()
            connHandler.removeMessages(4097)
            val blueDevice = BluDevice(rssi,
                deviceName,
                mac, null)

            deviceAdapter.addDevice(blueDevice)
        } else {
            BleLogger.logInfo("BindAirWaterFragment", "信号太弱的设备 name=$deviceName rssi=$rssi")
        }
    }

    /**
     * The confirm button only dismisses the dialog. Nothing in this dialog restarts Bluetooth or
     * scanning.
     */
    private fun showBluetoothDialog() {
        val builder = CommonDialog.DialogBuilder(activity)
        builder.setMessage("请打开蓝牙并允许应用访问蓝牙")
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(true)
        builder.setShowCancelButton(false)
        builder.setConfirmTextColor(R.color.colorAccent)
        builder.setConfirmText(R.string.sure)
        builder.setConfirmListener(DismissDialogListener)

        builder.build().show()
    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    /**
     * Kept so that checkLocationAndScan can dismiss the location dialog once location is turned
     * on.
     */
    private var dialog: CommonDialog? = null

    /**
     * onActivityResult has no branch for 4100, so returning from settings triggers nothing here.
     * The try block catches the exception thrown when no activity handles the settings intent.
     */
    fun openLocationSettings() {
        try {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, 4100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //位置服务关闭时置为 true，开启后只触发一次扫描
    private var needLocationCheck = true

    private fun showLocationDialog() {
        val builder = CommonDialog.DialogBuilder(activity)
        builder.setMessage("请打开位置信息，并允许应用使用位置信息")
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(true)
        builder.setShowCancelButton(true)
        builder.setConfirmTextColor(R.color.colorAccent)
        builder.setConfirmText(R.string.sure)
        // Confirm opens the location settings. Cancel only dismisses the dialog and leaves the
        // location prompt view on screen.
        builder.setConfirmListener(CommonDialog.DialogConfirmListener { dialog, isConfirm ->
            dialog.dismiss()
            if (isConfirm) {
                openLocationSettings()
            }
            dialog.dismiss()
        })
        dialog = builder.build()
        if (dialog != null && !dialog?.isShowing!!)
            dialog?.show()
    }

    /**
     * Example: the first call with location on starts a scan and clears the flag, so later calls
     * with location still on do nothing. A call with location off sets the flag again, so the next
     * call with location on scans once more.
     */
    fun checkLocationAndScan() {
        if (needLocationCheck && isLocationEnabled(activity!!)) {
            needLocationCheck = false
            startScan()
            dialog?.dismiss()
        }
        if (!isLocationEnabled(activity!!)) {
            needLocationCheck = true
        }
    }

    /**
     * Every show method starts here, so only one container is visible at a time. The rotation is
     * cleared so that it does not keep running while hidden.
     */
    private fun hideAllViews() {
        bindAwDeviceListContainer.visibility = View.GONE
        bindAwRegisterLoading.visibility = View.GONE
        bindAwScanLoadingProgress.clearAnimation()
        bindAwScanLoading.visibility = View.GONE
        bindAwErrorContainer.visibility = View.GONE
        bindAwGuideSettingWifi.visibility = View.GONE
        bindBluetoothCloseContainer.visibility = View.GONE
    }

    /**
     * Besides the progress bar, this sets the scanning flag that onDeviceFound checks.
     */
    fun showScanProgress(toShow: Boolean) {
        scanning = toShow
        if (toShow) {
            bindAwScanProgressBar.visibility = View.VISIBLE
        } else {
            bindAwScanProgressBar.visibility = View.GONE
        }
    }

    private fun showDeviceList() {
        hideAllViews()
        bindAwDeviceListContainer.visibility = View.VISIBLE
    }

    /**
     * hotWifi true shows the failure message and the hotspot link in place of the image. Otherwise
     * the image is chosen by checking H6, then C6, then A2, and falls back to the A3 image.
     */
    fun showError(errorTitle: String, rebindTitle: String, hotWifi: Boolean) {
        hideAllViews()
        bindAwErrorContainer.visibility = View.VISIBLE
        bindAwErrorTitle.text = errorTitle
        bindAwRetryConnect.text = rebindTitle
        if (hotWifi) {
            bindAwScanFailedMsg.visibility = View.VISIBLE
            bindAwFailedImage.visibility = View.GONE
            bindAwRetryHotWifi.visibility = View.VISIBLE
        } else {
            bindAwScanFailedMsg.visibility = View.GONE
            bindAwFailedImage.visibility = View.VISIBLE
            bindAwRetryHotWifi.visibility = View.GONE
            if (isH6Device()) {
                bindAwFailedImage.setImageResource(R.mipmap.h6_type_error)
            } else if (isC6Device()) {
                bindAwFailedImage.setImageResource(R.mipmap.c6_type_error)
            } else if (isA2Device()) {
                bindAwFailedImage.setImageResource(R.mipmap.ic_aw_a2)
            } else {
                bindAwFailedImage.setImageResource(R.mipmap.a3_type_error)
            }
        }
    }


    private fun showRegistering(msg: String) {
        // The host hides its own views before the registering view replaces the others.
        callback?.invoke(View.GONE)
        hideAllViews()
        bindAwRegisterMsg.text = msg
        bindAwRegisterLoading.visibility = View.VISIBLE
        // H6 and C6 share one animation. A2 narrows the animation view to 114dp wide with
        // wrap-content height before loading its animation.
        if (isH6Device() || isC6Device()) {
            bindAwRegisterAnimationView.setAnimation("airHeater.json")
            bindAwRegisterAnimationView.playAnimation()
        } else {
            when {
                selectedDevice?.name?.contains("A3") == true -> {
                    bindAwRegisterAnimationView.setAnimation("airwater2.json")
                }
                selectedDevice?.name?.contains("A2") == true -> {
                    val layoutParams = bindAwRegisterAnimationView.layoutParams
                    layoutParams.width = DensityUtils.dp2px(context, 114f)
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    bindAwRegisterAnimationView.layoutParams = layoutParams
                    bindAwRegisterAnimationView.setAnimation("bind_comm_anim.json")
                }
                else -> {
                    bindAwRegisterAnimationView.setAnimation("airwater.json")
                }
            }
            bindAwRegisterAnimationView.playAnimation()
        }
    }

    private fun showScanLoading() {
        hideAllViews()
        // One turn takes 1500 ms, from 0 to 360 degrees.
        var scanLoadingAnim = RotateAnimation(0f, 360f)
        scanLoadingAnim.repeatMode = Animation.INFINITE
        scanLoadingAnim.duration = 1500
        scanLoadingAnim.repeatCount = 10000000
        bindAwScanLoadingProgress.startAnimation(scanLoadingAnim)
        bindAwScanLoading.visibility = View.VISIBLE
    }

    private fun startScan() {
        // The scanning flag is set before the controller starts, so the earliest results are not
        // dropped.
        showScanProgress(true)
        bleManager?.startScan()
        // 4097 is due after 30 s and 4098 after 60 s. onDeviceFound removes 4097 once a device is
        // accepted, and resetScan removes both.
        connHandler.sendEmptyMessageDelayed(4097, 30000)
        connHandler.sendEmptyMessageDelayed(4098, 60000)
        showScanLoading()
    }

    /**
     * Ignores which button was pressed and only dismisses the dialog.
     */
    private val DismissDialogListener: CommonDialog.DialogConfirmListener =
        CommonDialog.DialogConfirmListener { dialog: CommonDialog, clickOk: Boolean -> dialog.dismiss() }

    /**
     * A single object is reused for every scan failure toast.
     */
    private object ScanFailedToast : Runnable {
        override fun run() {
            ToastUtils.show("扫描失败")
        }
    }

    /**
     * Called on the UI thread from the controller callbacks. It logs the message first, so that
     * message is part of the upload.
     */
    fun uploadLog(msg: String) {
        BleLogger.logInfo("BindAirWaterFragment", msg)
        // The buffer is URL-encoded because it is sent as a path segment of a GET request.
        val encodeURI = URLEncoder.encode(BleLogger.drainLogBuffer(), "UTF-8")
        // A new client is built for each upload.
        val client = OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
            .build()
        val requestBuilder = Request.Builder().url("http://log.vendor.example/eagle/112/$encodeURI")
        val call = client.newCall(requestBuilder.build())
        // The request is enqueued so it does not block the UI thread. Both the response and any
        // failure are ignored.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) {}
        })
        ToastUtils.show(msg)
        // Example: bindType 1 shows the title 配置 Wi-Fi 失败 with a 重试 button. The hotspot link stays
        // hidden because false is passed.
        val errTip = if (bindType == 0) "激活失败" else "配置 Wi-Fi 失败"
        showError(errTip, if (bindType == 0) "重新激活" else "重试", false)
        dismissLoading()
    }
}

/**
 * Key under which the host stores the int bindType that onCreate reads.
 */
const val BUNDLE_KEY_BIND_TYPE = "bundle_key_bind_type"
