/*
 * Holds the live state of the selected fan for a detail screen by merging REST fetches and MQTT
 * push messages into LiveData fields. A listener registered with the MqttFanManager singleton for
 * the ViewModel's lifetime decodes incoming messages by cmdId. startPolling drives a repeating
 * timer that, while the app is in the foreground, reconnects MQTT, asks the device to report, and
 * runs a throttled REST refresh. The refresh loads the fan report, then online status and weather.
 * DeviceState.selectedDevice and MqttFanManager are shared with other code, and every Rx
 * subscription is kept in one container until onCleared.
 */
package com.alroza.fan.detail

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alroza.xinfeng.AirMxApplication
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttFanControl
import com.alroza.xinfeng.convert.toMqttFanReport
import com.alroza.xinfeng.convert.toMqttFanSetting
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.mqtt.MqttConnStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.mqtt.msg.MqttFanControl
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.alroza.xinfeng.mqtt.msg.MqttOnlineStatus
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.util.NetworkUtil
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.util.RelativeTimeUtils
import app.api2.DeviceApi
import app.api2.FanApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FanViewModel : ViewModel() {
    /**
     * Every subscription made here is added to this container, so disposing it in onCleared stops
     * any later callback from touching LiveData.
     */
    private val disposables = CompositeDisposable()
    private val apiClient = DeviceApi()
    private val fanRepository = FanApi()
    private var pollTimer: CountDownTimer? = null
    /**
     * Timestamp of the last refresh that passed the throttle; starting at 0 lets the first
     * refreshIfDue call through.
     */
    private var lastRefreshTime = 0L

    val fanControlLiveData = MutableLiveData<MqttFanControl>()
    val fanSettingLiveData = MutableLiveData<MqttFanSetting>()
    val fanReportLiveData = MutableLiveData<MqttFanReport>()
    val weatherLiveData = MutableLiveData<WeatherRealTime>()
    val onlineLiveData = MutableLiveData<Boolean>()
    val deviceLiveData = MutableLiveData<Device>()
    val bindResultLiveData = MutableLiveData<LoadStates.LoadState>()
    /**
     * Passed as the animate flag on every timer tick.
     */
    var foreground: Boolean = false

    private val mqttListener = FanMqttListener()

    init {
        // The singleton keeps this inner-class listener and, through it, the ViewModel, so this
        // registration must be paired with the removal in onCleared.
        MqttFanManager.getInstance().addListener(mqttListener)
    }

    override fun onCleared() {
        super.onCleared()
        stopPolling()
        MqttFanManager.getInstance().removeListener(mqttListener)
        disposables.dispose()
    }

    /**
     * Runs a timer of 100 days (86400 × 100 × 1000 ms) with a 300000 ms (5 minute) interval, so it
     * works as an endless poll until stopPolling. Android's CountDownTimer fires its first onTick
     * right after start, so a sync happens at once.
     */
    fun startPolling() {
        // Cancelling first keeps repeated calls from leaving two timers running.
        stopPolling()
        // 每5分钟轮询一次
        pollTimer = object : CountDownTimer(86400 * 100L * 1000, 300000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks while the app is in the background do nothing and wait for the next
                // interval.
                if (!AirMxApplication.getInstance().isInBackground) {
                    Logger.debug("FanViewModel", "发送 2秒 取一次数据的设置")
                    prepareFanSync()
                    // 如果到了时间就去请求一次
                    refreshIfDue(foreground)
                }
            }

            override fun onFinish() {}
        }
        pollTimer?.start()
    }

    fun stopPolling() {
        pollTimer?.cancel()
        pollTimer = null
    }

    // 添加上次更新时间显示
    fun getLastUpdateText(deviceId: Long): String? {
        // Returns null for ids of 0 or below. When the key was never saved, the default is the
        // current time, so the text shows a moment ago. For device 42 the key is
        // "42_last_loaded_time", the same key saveLastLoadedTime writes.
        return if (deviceId > 0) {
            val lastTime = PreferenceStore.getInstance().getLong(String.format("%d_last_loaded_time", deviceId), System.currentTimeMillis())
            "上次更新于：${RelativeTimeUtils.formatRelativeTimeMillis(lastTime)}"
        } else null
    }

    // 如果距离上次请求超过5秒，就去请求一次
    fun refreshIfDue(animate: Boolean) {
        // 如果在5秒内重复，就返回
        if (System.currentTimeMillis() - lastRefreshTime < 5000) return

        // The time is recorded before the fetch starts, so a failed fetch still blocks retries:
        // calls at 0 ms and 3000 ms give one refresh, and a call at 6000 ms refreshes again.
        lastRefreshTime = System.currentTimeMillis()
        refreshFanData(animate)
    }

    // 必要时重连 MQTT，并请求设备定时上报数据
    private fun prepareFanSync() {
        // 检查：设备信息有效
        val device = DeviceState.getInstance().selectedDevice ?: return
        // 检查：MQTT 是否已断开
        if (!MqttFanManager.getInstance().isConnected) {
            Logger.debug("FanViewModel", "AWMqtt 服务 已断开，需要重新连接")
            // The connection check below is read again, so the report interval is sent only if the
            // connection is already up by then. Otherwise the CONNECTED callback calls this method
            // again.
            val fanMqttManager = MqttFanManager.getInstance()
            fanMqttManager.requestSync()
        }

        // 检查：MQTT 已连接
        if (MqttFanManager.getInstance().isConnected
            // 检查：不是后台
            && !AirMxApplication.getInstance().isInBackground
        ) {
            Logger.debug("FanViewModel", "设置 AirWater 需要2秒钟发布一次数据报告")

            // The request uses the device's id and key, and durationTime and frequencyTime are set
            // on it before it is handed to the manager with no callback.
            val reportInterval = MqttReportInterval.createFanReportInterval(device.id, device.key)
            reportInterval.durationTime = 300
            reportInterval.frequencyTime = 5
            MqttFanManager.getInstance().setReportInterval(reportInterval, null)
        }
    }

    private fun refreshFanData(animate: Boolean) {
        val selectedDevice = DeviceState.getInstance().selectedDevice ?: return
        // A device with a nonzero upgradeRemind gets neither the report nor the weather fetch.
        if (selectedDevice.upgradeRemind != 0) return

        // 1. 获取风机报告
        fetchFanReport(selectedDevice, animate)

        // 2. 获取天气信息
        loadWeather(selectedDevice)
    }

    inner class FanMqttListener : MqttListenerAdapter() {
        override fun onConnStatusChanged(status: MqttConnStatus) {
            // After each reconnect the report interval is requested again.
            if (status == MqttConnStatus.CONNECTED) {
                prepareFanSync()
            }
        }

        /**
         * 处理 MQTT 风机消息
         */
        override fun onBaseMessage(msg: MqttBaseMessage) {
            // Each branch casts msg to the class its cmdId pairs with; other ids are ignored.
            // postValue is used because these callbacks may come from a background thread.
            when (msg.cmdId) {
                // MQTT callbacks may arrive off the main thread, so these use postValue rather than
                // setValue.
                2000 -> fanControlLiveData.postValue(msg as MqttFanControl)
                2001 -> {
                    val fanReport = msg as MqttFanReport
                    fanReportLiveData.postValue(fanReport)

                    // 数据报告 关联的 控制
                    val control = fanReport.toMqttFanControl()
                    fanControlLiveData.postValue(control)
                }

                2003 -> fanSettingLiveData.postValue(msg as MqttFanSetting)

                // 在线状态
                2009 -> {
                    val onlineStatus = msg as MqttOnlineStatus
                    // Only type 1 statuses count; online == 1 maps to true and any other value to
                    // false. A device coming online gets its report interval requested again.
                    if (onlineStatus.type == 1) {
                        onlineLiveData.postValue(onlineStatus.online == 1)
                        if (onlineStatus.online == 1) {
                            prepareFanSync()
                        }
                    }
                }
            }
        }
    }

    fun bindDevice(deviceInfo: BindDevice) {
        // The loading state carries the id being bound, so observers can tell which device it
        // refers to.
        bindResultLiveData.setValue(LoadStates.loadingState.apply { value = deviceInfo.id })
        // On success the selected id and load time are saved, the bind info is merged into the
        // device, and it becomes the global selected device before deviceLiveData is set. The
        // result is reported as success only when the network is available, otherwise as an error
        // with the id.
        val subscription = fanRepository.queryDeviceVersion("3.1.3", deviceInfo.id).subscribe({ device ->
            saveSelectedDeviceId(device.id)
            saveLastLoadedTime(device.id)
            device.setDeviceInfo(deviceInfo)
            DeviceState.getInstance().selectedDevice = device

            deviceLiveData.setValue(device)
            if (NetworkUtil.isNetworkAvailable(AirMxApplication.getInstance())) {
                bindResultLiveData.setValue(LoadStates.successState)
            } else {
                bindResultLiveData.setValue(LoadStates.errorState.apply { value = deviceInfo.id })
            }
        }, { throwable ->
            bindResultLiveData.setValue(LoadStates.errorState.apply { value = deviceInfo.id })
        })
        disposables.add(subscription)
    }

    private fun saveSelectedDeviceId(deviceId: Long) {
        PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
    }

    /**
     * 保存最后加载时间
     */
    private fun saveLastLoadedTime(deviceId: Long) {
        // Same key format that getLastUpdateText reads.
        val key = String.format("%d_last_loaded_time", deviceId)
        PreferenceStore.getInstance().putLong(key, System.currentTimeMillis())
    }

    // 1. 获取风机报告
    fun fetchFanReport(deviceInfo: Device, animate: Boolean) {
        val deviceId = deviceInfo.id
        val deviceKey = deviceInfo.key

        // On success the one REST report is turned into report, control and setting messages. Each
        // is stored in MqttFanManager and then emitted.
        val subscription = fanRepository.getFanReport(deviceId, animate).subscribe({ fanReport ->
            // 1. 数据报告
            val fanControlReport = fanReport.toMqttFanReport(deviceId, deviceKey)
            // 设置到管理者类中
            MqttFanManager.getInstance().setReport(fanControlReport)

            // 2. 数据控制
            val fanControl = fanControlReport.toMqttFanControl()
            // 设置到管理者类中
            MqttFanManager.getInstance().setControl(fanControl)
            fanReportLiveData.setValue(fanControlReport)
            // Control is posted while report and setting are set directly, so on the main thread
            // observers see it after them.
            fanControlLiveData.postValue(fanControl)

            // 3. 参数设置
            val fanSetting = fanReport.toMqttFanSetting(deviceId, deviceKey)
            // 设置到管理者类中
            MqttFanManager.getInstance().setSetting(fanSetting)
            fanSettingLiveData.setValue(fanSetting)

            // 请求在线状态
            requestOnlineStatus(deviceId)
        }, { throwable ->
            // 请求在线状态
            requestOnlineStatus(deviceId)
        })

        disposables.add(subscription)
    }

    /**
     * 请求在线状态
     */
    private fun requestOnlineStatus(deviceId: Long) {
        // Online is true only when the returned eagle field equals 1.
        val subscription = apiClient.getDeviceInfo(3, deviceId).subscribe({ productFlags ->
            onlineLiveData.setValue(productFlags.eagle == 1)
        }, SilentErrorConsumer)
        disposables.add(subscription)
    }

    /**
     * Swallows the error, so onlineLiveData keeps its previous value when the request fails.
     */
    private object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // do nothing
        }
    }

    // 2. 获取天气信息
    fun loadWeather(deviceInfo: Device) {
        // A null or empty city skips the request, and weatherLiveData keeps its previous value.
        // The query uses the device's province, city and town plus the current standard from
        // AirLevelHelper.
        deviceInfo.city?.takeIf { it.isNotEmpty() }?.let { city ->
            val subscription = DeviceApi()
                .getWeatherRealTime(
                    deviceInfo.province,
                    deviceInfo.city,
                    deviceInfo.town,
                    AirLevelHelper.getStandard()
                )
                .subscribe(weatherLiveData::setValue, WeatherErrorConsumer)

            disposables.add(subscription)
        }
    }

    private object WeatherErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // A failed weather request only shows a toast and leaves weatherLiveData unchanged.
            ToastUtils.show("获取实时天气失败")
        }

    }
}
