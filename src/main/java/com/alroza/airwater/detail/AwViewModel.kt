/*
 * Drives an AirWater device detail screen by merging HTTP fetches and live MQTT messages into
 * LiveData streams: report, control, setting, online state, sterilizing flag, sleep plus, clean
 * records, weather and bind status. Full reports come through loadAwReport and are cached in
 * MqttAwManager, while MqttListener applies pushed updates to the same LiveData. The sterilizing
 * flag is derived from two per-device PreferenceStore keys: the report mode under
 * "deepSterilization_<id>" and the sterilization state under "deepSterilizationState<id>". Both
 * keys are built from DeviceState's selected device. Every Rx subscription goes into one
 * CompositeDisposable, and onCleared cancels the periodic timer, unregisters the listener and
 * disposes them.
 */
package com.alroza.airwater.detail

import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.api2.DeviceApi
import com.alroza.xinfeng.AirMxApplication
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwControl
import com.alroza.xinfeng.convert.toMqttAwReport
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwCleanRecord
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.mqtt.MqttConnStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwControl
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.mqtt.msg.MqttAwSterilizationState
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.mqtt.msg.MqttOnlineStatus
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.util.NetworkUtil
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.util.RelativeTimeUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/*
 * AirWater 设备详情 ViewModel
 *
 * 功能：
 * 1. 设备数据加载和刷新
 * 2. MQTT消息监听和处理
 * 3. 天气数据获取
 * 4. 深度灭菌状态管理
 * 5. 清洁记录加载
 * 6. 睡眠模式状态管理
 */
class AwViewModel : ViewModel() {

    /**
     * Holds every subscription made here, so onCleared can dispose all pending requests in one
     * call.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shared client used only by loadOnlineState and loadSleepPlus; the other loaders create a new
     * DeviceApi for each request.
     */
    private val api = DeviceApi()

    val weatherLiveData = MutableLiveData<WeatherRealTime>()

    /**
     * Fed both by HTTP loads and by pushed MQTT messages, so the newest source to arrive wins.
     */
    val controlLiveData = MutableLiveData<MqttAwControl>()
    val settingLiveData = MutableLiveData<MqttAwSetting>()
    val reportLiveData = MutableLiveData<MqttAwReport>()
    val onlineLiveData = MutableLiveData<Boolean>()
    val sterilizingLiveData = MutableLiveData<Boolean>()
    val sleepPlusLiveData = MutableLiveData<Boolean>()
    val cleanRecordsLiveData = MutableLiveData<ArrayList<AwCleanRecord?>>()

    /**
     * The device and bind-state pair below are set only by onDeviceBound.
     */
    val deviceLiveData = MutableLiveData<Device>()
    val bindStatusLiveData = MutableLiveData<LoadStates.LoadState>()


    // 清洁通知开关
    var cleanNotify = 1

    /**
     * Non-null only between startRefreshTimer and stopRefreshTimer.
     */
    private var refreshTimer: CountDownTimer? = null

    /**
     * Epoch millis of the last refresh that refreshIfDue let through; it starts at 0, so the first
     * call always passes.
     */
    private var lastRefreshTime: Long = 0

    // MQTT消息监听器
    private var mqttListener = MqttListener()

    /**
     * Routes MQTT messages by cmdId; unlisted ids are ignored.
     */
    inner class MqttListener : MqttListenerAdapter() {
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            when (mbm.cmdId) {
                // A pushed report is stamped with the latest cleanNotify, and its mode is saved
                // under the per-device key so a later sterilization-state message can combine with
                // it.
                1001 -> {
                    val report = mbm as MqttAwReport
                    report.cleanNotify = cleanNotify

                    val deepSterilization = "deepSterilization_${DeviceState.getInstance().selectedDevice?.id}"
                    PreferenceStore.getInstance().putInt(deepSterilization, report.mode)
                    val deepSterilizationState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
                    val savedState = PreferenceStore.getInstance().getInt(deepSterilizationState, 0)
                    // True only when mode is 6 and the stored state is 2, the same rule used in
                    // loadAwReport and on cmdId 1012.
                    sterilizingLiveData.setValue(report.mode == 6 && savedState == 2)

                    reportLiveData.postValue(report)
                    controlLiveData.postValue(report.toMqttAwControl())
                }

                1009 -> {
                    val awOnlineStatus = mbm as MqttOnlineStatus
                    // Only status messages of type 1 change the online flag; coming online or
                    // offline also re-sends the report interval.
                    if (awOnlineStatus.type == 1) {
                        onlineLiveData.postValue(awOnlineStatus.online == 1)
                        ensureMqttReportInterval()
                    }
                }

                1000 -> {
                    controlLiveData.postValue(mbm as MqttAwControl)
                }

                1003 -> {
                    val setting = mbm as MqttAwSetting
                    settingLiveData.postValue(setting)
                    // Kept so that later pushed reports carry this setting's cleanNotify.
                    cleanNotify = setting.cleanNotify
                }

                1012 -> {
                    val body = mbm as MqttAwSterilizationState
                    val deepSterilizationState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
                    // The state is stored first, so the read just below returns body.state; the
                    // mode comes from the last report.
                    PreferenceStore.getInstance().putInt(deepSterilizationState, body.state)

                    val deepSterilization = "deepSterilization_${DeviceState.getInstance().selectedDevice?.id}"
                    val mode = PreferenceStore.getInstance().getInt(deepSterilization, 0)
                    val stateState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
                    val stateVal = PreferenceStore.getInstance().getInt(stateState, 0)
                    sterilizingLiveData.setValue(mode == 6 && stateVal == 2)
                }
            }
        }

        // After a reconnect, the report interval is sent again.
        override fun onConnStatusChanged(status: MqttConnStatus) {
            if (status == MqttConnStatus.CONNECTED) {
                // MQTT服务连接后重新设置数据报告间隔
                ensureMqttReportInterval()
            }
        }
    }

    /**
     * Registered at construction and removed in onCleared, so each instance adds and removes
     * exactly one listener.
     */
    init {
        MqttAwManager.getInstance().addListener(mqttListener)
    }

    private fun saveLastSelectedDeviceId(deviceId: Long) {
        PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
    }

    /**
     * Skipped when no device is selected or upgradeRemind is non-zero; the sterilization state is
     * requested only after the report arrives, because loadAwReport invokes its callback only on
     * success.
     */
    private fun refreshAwReport() {
        val device = DeviceState.getInstance().selectedDevice
        if (device != null && device.upgradeRemind == 0) {
            loadAwReport(device) {
                loadSterilizationState(device.id)
            }
            loadWeather(device)
        }
    }

    /**
     * The loading and error states carry the bind id so observers know which device they refer to.
     * On success, the fetched device is saved as last selected, its load time is recorded, and it
     * becomes DeviceState's selected device.
     */
    fun onDeviceBound(bindDevice: BindDevice) {
        val loadingState = LoadStates.loadingState
        loadingState.value = bindDevice.id
        bindStatusLiveData.setValue(loadingState)
        val disposable = DeviceApi().getDevicesByIds("3.1.3", bindDevice.id)
                .subscribe({ device ->
                    saveLastSelectedDeviceId(device.id)
                    saveLastLoadedTime(device.id)
                    device.setDeviceInfo(bindDevice)
                    DeviceState.getInstance().selectedDevice = device
                    deviceLiveData.setValue(device)
                    // Even after a successful fetch, an unavailable network reports the error
                    // state instead of success.
                    if (NetworkUtil.isNetworkAvailable(AirMxApplication.getApplication())) {
                        bindStatusLiveData.setValue(LoadStates.successState)
                    } else {
                        val errorDataState = LoadStates.errorState
                        errorDataState.value = bindDevice.id
                        bindStatusLiveData.setValue(errorDataState)
                    }
                }, {
                    val errorDataState = LoadStates.errorState
                    errorDataState.value = bindDevice.id
                    bindStatusLiveData.setValue(errorDataState)
                })
        disposables.add(disposable)
    }

    /**
     * On success, mListener runs first and then the report's mode is stored. The report is
     * converted to MQTT report, control and setting forms, cached in MqttAwManager, and published.
     * Online state and sleep plus are loaded whether the request succeeds or fails.
     */
    fun loadAwReport(device: Device, mListener: () -> Unit) {

        val disposable = DeviceApi().getAwFullReport(device.id)
                .subscribe({ report ->
                    report.electrolysis = report.electrolysisStatus
                    mListener.invoke()
                    // The keys use the currently selected device's id, not device.id; they match
                    // only while the two are the same.
                    val deepSterilization = "deepSterilization_${DeviceState.getInstance().selectedDevice?.id}"
                    PreferenceStore.getInstance().putInt(deepSterilization, report.mode)
                    val deepSterilizationState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
                    val savedState = PreferenceStore.getInstance().getInt(deepSterilizationState, 0)
                    sterilizingLiveData.setValue(report.mode == 6 && savedState == 2)

                    // The manager keeps the same report, control and setting objects that are
                    // published below.
                    val mqttAwReport = report.toMqttAwReport(device.id, device.key)
                    MqttAwManager.getInstance().setReport(mqttAwReport)
                    val mqttAwControl = mqttAwReport.toMqttAwControl()
                    MqttAwManager.getInstance().setControl(mqttAwControl)
                    cleanNotify = mqttAwReport.cleanNotify
                    reportLiveData.setValue(mqttAwReport)
                    controlLiveData.postValue(mqttAwControl)

                    val mqttAwSetting = report.toMqttAwSetting(device.id, device.key)
                    MqttAwManager.getInstance().setSetting(mqttAwSetting)
                    settingLiveData.setValue(mqttAwSetting)

                    loadOnlineState(device.id)
                    loadSleepPlus(device)
                }, {
                    loadOnlineState(device.id)
                    loadSleepPlus(device)
                })
        disposables.add(disposable)

        // 获取清洁记录
        if (device.airWaterType == 10) {
            val latestRecordDisposable = DeviceApi().getLatestCleanRecord(device.id)
                    .subscribe({ record ->
                        mergeCleanRecord(device.id, record)
                    }, {
                        // A failed latest-record fetch still merges the status, with null in the
                        // first slot.
                        mergeCleanRecord(device.id, null)
                    })
            disposables.add(latestRecordDisposable)
        } else if (device.airWaterType == 20 || device.airWaterType == 21 || device.airWaterType == 30 || device.airWaterType == 11) {
            val cleanRecordDisposable = DeviceApi().getCleanRecord(device.id)
                    .subscribe({ record ->
                        cleanRecordsLiveData.setValue(arrayListOf(record))
                    }, CleanRecordErrorIgnorer)
            disposables.add(cleanRecordDisposable)
        }
    }

    /**
     * Always publishes a two-element list [current, status]; either element may be null when its
     * request failed.
     */
    private fun mergeCleanRecord(deviceId: Long, current: AwCleanRecord?) {
        val subscribe = DeviceApi().getCleanStatus(deviceId)
                .subscribe({ status ->
                    cleanRecordsLiveData.setValue(arrayListOf(current, status))
                }, {
                    cleanRecordsLiveData.setValue(arrayListOf(current, null))
                })
        disposables.add(subscribe)
    }

    /**
     * Returns silently with no selected device. If disconnected, it asks the manager to sync and
     * checks the connection again; the interval is sent only when connected and the app is in the
     * foreground.
     */
    private fun ensureMqttReportInterval() {
        val device = DeviceState.getInstance().selectedDevice ?: return
        if (!MqttAwManager.getInstance().isConnected) {
            Logger.debug("AwViewModel", "AWMqtt 服务 已断开，需要重新连接")
            MqttAwManager.getInstance().requestSync()
        }

        if (MqttAwManager.getInstance().isConnected) {
            // 只有前台时才设置数据报告间隔
            if (!AirMxApplication.getApplication().isInBackground) {
                Logger.debug("AwViewModel", "设置 AirWater 需要2秒钟发布一次数据报告")
                val interval = MqttReportInterval.createAwReportInterval(device.id, device.key)
                // durationTime is 5 * 60 = 300 and frequencyTime is 5.
                interval.durationTime = 5 * 60
                interval.frequencyTime = 5
                interval.waterType = device.waterType
                // waterType 1 selects cleanTime1; any other value selects cleanTime2.
                interval.cleanTime = if (interval.waterType == 1) device.cleanTime1 else device.cleanTime2
                MqttAwManager.getInstance().sendReportInterval(interval, null)
            }
        }
    }

    /**
     * Online means info.eagle == 1. Errors are swallowed, so the flag keeps its previous value.
     */
    private fun loadOnlineState(deviceId: Long) {
        val disposable = api.getDeviceInfo(2, deviceId)
                .subscribe({ info ->
                    onlineLiveData.setValue(info.eagle == 1)
                }, OnlineStateErrorIgnorer)
        disposables.add(disposable)
    }

    private fun saveLastLoadedTime(deviceId: Long) {
        // For device 42 the key is "42_last_loaded_time", the same format read by
        // getLastUpdateText.
        PreferenceStore.getInstance().putLong("%d_last_loaded_time".format(deviceId), System.currentTimeMillis())
    }

    /**
     * On success, the state is stored and combined with the stored mode. On failure, the stored
     * state is reset to 0, so later reports also compute false until a new state arrives.
     */
    fun loadSterilizationState(deviceId: Long) {
        val disposable = DeviceApi().getSterilization(deviceId).subscribe({ state ->
            val deepSterilizationState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
            PreferenceStore.getInstance().putInt(deepSterilizationState, state.state)
            val deepSterilization = "deepSterilization_${DeviceState.getInstance().selectedDevice?.id}"
            val mode = PreferenceStore.getInstance().getInt(deepSterilization, 0)
            sterilizingLiveData.setValue(mode == 6 && state.state == 2)
        }, {
            val deepSterilizationState = "deepSterilizationState${DeviceState.getInstance().selectedDevice?.id}"
            PreferenceStore.getInstance().putInt(deepSterilizationState, 0)
            sterilizingLiveData.setValue(false)
        })
        disposables.add(disposable)
    }

    /**
     * Types 20, 21 and 30 never request the setting; type 11 and unlisted types always do.
     */
    private fun loadSleepPlus(device: Device) {
        // 这些类型不请求睡眠plus设置
        if (device.airWaterType == 20 || device.airWaterType == 21 || device.airWaterType == 30) {
            return
        }

        // 类型10的设备版本低于 '00.00.33' 时不请求睡眠plus设置
        if (device.airWaterType == 10 && "00.00.33" > device.version) {
            return
        }

        val disposable = api.getUserSetting(device.id).subscribe({
            sleepPlusLiveData.setValue(it.sleepPlus == 1)
        }, SleepPlusErrorIgnorer)
        disposables.add(disposable)
    }

    fun loadWeather(device: Device) {
        // A null or empty city skips the request; failures show a toast.
        if (!device.city.isNullOrEmpty()) {
            val disposable =
                    DeviceApi().getWeatherRealTime(device.province, device.city, device.town, AirLevelHelper.getStandard())
                            .subscribe({ weatherRealTime ->
                                weatherLiveData.setValue(weatherRealTime)
                            }, WeatherErrorToast)
            disposables.add(disposable)
        }
    }

    /**
     * Any running timer is stopped first, so at most one exists. The duration is 24*60*60*1000*100
     * ms (100 days) with ticks every 300000 ms (5 minutes). onFinish does nothing.
     */
    fun startRefreshTimer() {
        stopRefreshTimer()

        refreshTimer = object : CountDownTimer(24L * 60 * 60 * 1000 * 100, 5 * 60 * 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 只有前台时才进行刷新
                if (!AirMxApplication.getApplication().isInBackground) {
                    Logger.debug("AwViewModel", "发送 2秒 取一次数据的设置")
                    ensureMqttReportInterval()

                    refreshIfDue()
                }
            }

            override fun onFinish() {
            }
        }.start()
    }

    /**
     * Stops the timer and the MQTT listener before disposing, so no further callbacks start new
     * requests.
     */
    override fun onCleared() {
        super.onCleared()

        stopRefreshTimer()
        MqttAwManager.getInstance().removeListener(mqttListener)
        disposables.dispose()
    }

    fun stopRefreshTimer() {
        refreshTimer?.cancel()
        refreshTimer = null
    }
    /**
     * Returns null for ids of 0 or below. Without a saved time, the current time is the default,
     * so the text is relative to now.
     */
    fun getLastUpdateText(deviceId: Long): String? {
        return if (deviceId > 0) {
            val key = "%d_last_loaded_time".format(deviceId)
            "上次更新于：" + RelativeTimeUtils.formatRelativeTimeMillis(PreferenceStore.getInstance().getLong(key, System.currentTimeMillis()))
        } else {
            null
        }
    }

    /**
     * The three ignorers swallow errors, leaving the related LiveData unchanged.
     */
    private object OnlineStateErrorIgnorer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    private object SleepPlusErrorIgnorer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    private object CleanRecordErrorIgnorer : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
        }
    }

    private object WeatherErrorToast : Consumer<Throwable?> {
        override fun accept(t: Throwable?) {
            ToastUtils.show("获取实时天气失败")
        }
    }

    /**
     * Throttles refreshes to one per 5000 ms. With the last refresh at 7000, a call at 10000 gives
     * 3000 < 5000 and returns; a call at 12000 refreshes and records 12000.
     */
    fun refreshIfDue() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastRefreshTime < 5_000) {
            return
        }
        lastRefreshTime = currentTime
        refreshAwReport()
    }
}
