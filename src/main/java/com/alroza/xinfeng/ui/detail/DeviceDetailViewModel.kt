/*
 * Keeps the state of one device detail screen by merging HTTP loads and MQTT pushes into LiveData
 * that the screen observes. bindDevice loads the device and stores it in the device field. After
 * that, refreshPeriodically, the repeating timer and the MQTT listener all use that field to load
 * weather, the snow report and the device status, and to ask for snow report intervals. Status
 * loaded over HTTP is also pushed into the shared MqttEagleManager, so its cached state matches
 * what the LiveData shows. Bind and online checks decide the value of modeLiveData, which is 0, 1
 * or 2. onCleared undoes the timer, requests, listener, subscriptions and pending runnable.
 */
package com.alroza.xinfeng.ui.detail

import android.os.CountDownTimer
import android.os.Handler

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alroza.xinfeng.AirMxApplication
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.EagleHasBindSnow
import com.alroza.xinfeng.model.EagleMaxCadr
import com.alroza.xinfeng.model.EagleStatusReport
import com.alroza.xinfeng.model.ProductFlags
import com.alroza.xinfeng.model.SnowReport
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.mqtt.MqttConnStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.mqtt.msg.MqttEagleControl
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport
import com.alroza.xinfeng.mqtt.msg.MqttOnlineStatus
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval
import com.alroza.xinfeng.mqtt.msg.MqttSnowReport
import com.alroza.xinfeng.convert.toMqttEagleControl
import com.alroza.xinfeng.convert.toMqttEagleSetting
import com.alroza.xinfeng.convert.toMqttEagleStatusReport
import com.alroza.xinfeng.convert.toMqttSnowReport
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.util.NetworkUtil
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.util.RelativeTimeUtils
import com.briroza.core.net.ApiRequester

import app.api2.DeviceApi

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Response

class DeviceDetailViewModel : ViewModel() {
    /**
     * Passed as the error consumer so a failed subscription is dropped quietly instead of going to
     * RxJava's global error handler as an unhandled error.
     */
    object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
        }
    }

    val deviceLiveData = MutableLiveData<Device?>()
    val cadrLiveData = MutableLiveData<Int?>()
    val aqiLiveData = MutableLiveData<Int?>()
    val eagleSettingLiveData = MutableLiveData<MqttEagleSetting?>()
    val eagleControlLiveData = MutableLiveData<MqttEagleControl?>()
    val eagleStatusLiveData = MutableLiveData<MqttEagleStatusReport?>()
    val snowReportLiveData = MutableLiveData<MqttSnowReport?>()
    val onlineLiveData = MutableLiveData<Boolean?>()
    val modeLiveData = MutableLiveData<Int?>()
    /**
     * Set only by bindDevice. Until then it is null, and sendSnowReportInterval and
     * refreshPeriodically return without doing anything.
     */
    var device: Device? = null
    private val repository = DeviceApi()
    private val requester = ApiRequester()

    val bindLiveData = MutableLiveData<LoadStates.LoadState?>()

    private var declaredTimer: CountDownTimer? = null
    private val disposables = CompositeDisposable()
    /**
     * Time of the last refresh that was let through, in ms. Both refreshPeriodically and
     * bindDevice set it, so a refresh right after binding is skipped.
     */
    private var lastRefreshTime: Long = 0

    private val mqttListener = MqttListener()

    /**
     * The listener is registered on the shared MqttEagleManager and must be removed in onCleared, or it
     * would keep this view model alive.
     */
    init {
        MqttEagleManager.getInstance().addListener(mqttListener)
    }

    inner class MqttListener : MqttListenerAdapter() {
        override fun onConnStatusChanged(status: MqttConnStatus) {
            if (status == MqttConnStatus.CONNECTED) {
                sendSnowReportInterval()
            }
        }

        /**
         * MQTT callbacks use postValue, which can be called from any thread. Each cmdId case casts
         * the message to the type that case expects.
         */
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            when (mbm.cmdId) {
                100 -> eagleControlLiveData.postValue(mbm as MqttEagleControl)
                211 -> eagleSettingLiveData.postValue(mbm as MqttEagleSetting)
                210 -> eagleStatusLiveData.postValue(mbm as MqttEagleStatusReport)
                200 -> snowReportLiveData.postValue(mbm as MqttSnowReport)
                20 -> {
                    val onlineStatus = mbm as MqttOnlineStatus
                    when (onlineStatus.type) {
                        // When online is 1, this posts mode 1, schedules the interval request 5000
                        // ms later and checks bind status with keep = true, so mode stays 1.
                        // Otherwise it posts mode 0 at once, and handleHasBindSnow may then change
                        // it to 0 or 2.
                        1 -> {
                            var availableMode: Int = 0
                            if (onlineStatus.online == 1) {
                                handler.postDelayed(refreshRunnable, 5000)
                                handleHasBindSnow(true, device?.getId())
                                availableMode = 1
                            } else {
                                handleHasBindSnow(false, device?.getId())
                            }

                            modeLiveData.postValue(availableMode)
                        }

                        2 -> onlineLiveData.postValue(onlineStatus.online == 1)
                    }
                }
            }
        }
    }

    private fun saveLastLoadedTime(deviceId: Long) {
        // Key is the id followed by "_last_loaded_time", for example "42_last_loaded_time" for id
        // 42. getLastUpdateText reads the same key.
        PreferenceStore.getInstance().putLong(String.format("%d_last_loaded_time", deviceId), System.currentTimeMillis())
    }

    private fun saveLastSelectedDeviceId(deviceId: Long) {
        PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
    }

    /**
     * Returns early when no device is bound. A connection started here is usually not up when
     * isConnected is checked again, so the request is then sent by the listener once the status
     * becomes CONNECTED.
     */
    private fun sendSnowReportInterval() {
        val device = device ?: return
        if (!MqttEagleManager.getInstance().isConnected) {
            Logger.debug("AwViewModel", "EagleMqtt 服务 已断开，需要重新连接")
            MqttEagleManager.getInstance().startConnection()
        }

        if (MqttEagleManager.getInstance().isConnected) {
            val appInstance = AirMxApplication.getApplication()
            // Nothing is sent while the app is in the background.
            if (!appInstance.isInBackground) {
                Logger.debug("EagleViewModel", "设置 snow 需要2秒钟发布一次数据报告")
                // 控制 snow 需要2 秒钟发送一次数据报告
                val interval = MqttReportInterval.createSnowReportInterval(device.getId(), device.getKey())
                interval.durationTime = 300
                interval.frequencyTime = 2
                // Uses the value stored by handleHasBindSnow through setMaxRetry, so which branch
                // runs depends on the last bind response.
                if (MqttEagleManager.getInstance().getMaxRetry() == 2) {
                    interval.type = 10000
                }

                MqttEagleManager.getInstance().sendSnowReportInterval(interval, null)
            }
        }
    }


    private fun queryBindStatus(deviceId: Long) {
        // Sets the eagle flag in onlineLiveData. When snow is 1, it sets mode 1 right away and
        // keeps it. Otherwise the bind lookup chooses mode 0 or 2. Errors are ignored.
        DeviceApi().getDeviceInfo(1, deviceId).subscribe(object : io.reactivex.functions.Consumer<ProductFlags> {
            override fun accept(productFlags: ProductFlags) {
                onlineLiveData.setValue(productFlags.eagle == 1)
                if (productFlags.snow != 1) {
                    handleHasBindSnow(false, deviceId)
                } else {
                    modeLiveData.setValue(1)
                    MqttEagleManager.getInstance().setOnlineStatus(1)
                    handleHasBindSnow(true, deviceId)
                }
            }
        }, IgnoreErrorConsumer)
    }


    /**
     * A null deviceId is sent as 0. The max retry value is stored only when the device is bound.
     * When keep is true, the mode is left as the caller set it. When keep is false, a bound device
     * gives mode 0 and an unbound one gives mode 2, and the same value goes to the manager's
     * online status. A response without data changes nothing.
     */
    private fun handleHasBindSnow(keep: Boolean, deviceId: Long?) {
        requester.getSnowBind(if (deviceId != null) deviceId as Long else 0, object : ApiCallback<ApiResponse<EagleHasBindSnow?>?>() {
            override fun onSuccess(call: Call<ApiResponse<EagleHasBindSnow?>?>?, response: Response<ApiResponse<EagleHasBindSnow?>?>?) {
                super.onSuccess(call, response)
                val data = response?.body()?.data
                if (data != null) {
                    if (data.isBind.toLong() == 1L) {
                        MqttEagleManager.getInstance().setMaxRetry(data.devType)
                    }


                    if (!keep) {
                        if (data.isBind.toLong() == 1L) {
                            MqttEagleManager.getInstance().setOnlineStatus(0)
                            modeLiveData.setValue(0)
                        } else {
                            MqttEagleManager.getInstance().setOnlineStatus(2)
                            modeLiveData.setValue(2)
                        }
                    }
                }
            }
        })
    }


    private fun loadMaxCadr(statusReport: MqttEagleStatusReport?) {
        if (statusReport == null) {
            return
        }
        // On error, cadrLiveData gets -1. On success, it gets the first entry's cadr, or null when
        // the list is empty or missing.
        requester.getMaxCadr(statusReport.hepaId, statusReport.carbonId, statusReport.g4Id, object : ApiCallback<ApiResponse<ArrayList<EagleMaxCadr?>?>?>() {
            override fun onError(s: String?) {
                super.onError(s)
                cadrLiveData.setValue(-1)
            }

            override fun onSuccess(call: Call<ApiResponse<ArrayList<EagleMaxCadr?>?>?>?, response: Response<ApiResponse<ArrayList<EagleMaxCadr?>?>?>?) {
                super.onSuccess(call, response)
                val cadr = responseCadr(response?.body()?.data)
                cadrLiveData.setValue(if (cadr != null) cadr.cadr else null)
            }
        })
    }

    private fun responseCadr(list: ArrayList<EagleMaxCadr?>?): EagleMaxCadr? {
        // Only the first entry is used. Any further entries are ignored.
        return if (list.isNullOrEmpty()) null else list.get(0)
    }

    val handler: Handler = Handler()

    fun loadSnowReport(device: Device) {
        requester.getSnowReport(device.getId(), null, 0, object : ApiCallback<ApiResponse<ArrayList<SnowReport?>?>?>() {
            override fun onSuccess(call: Call<ApiResponse<ArrayList<SnowReport?>?>?>, response: Response<ApiResponse<ArrayList<SnowReport?>?>?>) {
                super.onSuccess(call, response)
                // Only the first report is used. If there is none, null is set, which clears any
                // earlier value, and the manager is not updated.
                val list = response.body()?.data
                var snowReport: SnowReport? = null
                if (list != null) {
                    snowReport = list.firstOrNull()
                }

                var snowReportMqtt: MqttSnowReport? = null
                if (snowReport != null) {
                    snowReportMqtt = snowReport.toMqttSnowReport(device.getId(), device.getKey())
                    MqttEagleManager.getInstance().onSnowReport(snowReportMqtt)
                }

                snowReportLiveData.setValue(snowReportMqtt)
            }
        })
    }

    /**
     * Posted 5000 ms after an online push and removed in onCleared, so a pending run cannot fire
     * after the view model is cleared.
     */
    val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            sendSnowReportInterval()
        }
    }

    public fun refreshPeriodically() {
        val now: Long = System.currentTimeMillis()
        // Throttles refreshes to one per 60000 ms. For example, calls at 0, 30000 and 60000 ms
        // run, return, and run, since 60000 < 60000 is false.
        if (now - lastRefreshTime < 60000) {
            return
        }
        // The timestamp is updated before the device checks, so a call that then returns for lack
        // of a device still uses up the 60 s window.
        lastRefreshTime = System.currentTimeMillis()
        val device = device
        // A null upgradeRemind also returns, because null != 0. Loading goes on only when the
        // value is exactly 0.
        if (device == null || device.getUpgradeRemind()?.toInt() != 0) {
            return
        }
        // Weather is loaded only when a city is set. The snow report and status are always loaded.
        if (device.getCity()?.isNotEmpty() == true) {
            loadWeather(device)
        }
        loadSnowReport(device)
        loadEagleStatus(device)
    }

    fun bindDevice(bindDevice: BindDevice) {
        // The shared loading state gets the bound id before it is published, so observers can tell
        // which device the state belongs to.
        val loadingState: LoadStates.LoadState = LoadStates.loadingState
        loadingState.value = bindDevice.id
        bindLiveData.setValue(loadingState)
        lastRefreshTime = System.currentTimeMillis()
        val disposable = repository.getEagleDevices("3.1.3", bindDevice.id).subscribe(object : io.reactivex.functions.Consumer<Device> {
            override fun accept(device: Device) {
                saveLastSelectedDeviceId(device.id)
                this@DeviceDetailViewModel.device = device
                saveLastLoadedTime(device.getId())
                device.setDeviceInfo(bindDevice)
                DeviceState.getInstance().selectedDevice = device
                deviceLiveData.setValue(device)
                // Even after the device loads, an offline network gives the error state carrying
                // the id.
                if (NetworkUtil.isNetworkAvailable(AirMxApplication.getApplication())) {
                    bindLiveData.setValue(LoadStates.successState)
                } else {
                    val errorState: LoadStates.LoadState = LoadStates.errorState
                    errorState.value = bindDevice.id
                    bindLiveData.setValue(errorState)
                }
            }
        }, object : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                val errorState: LoadStates.LoadState = LoadStates.errorState
                errorState.value = bindDevice.id
                bindLiveData.setValue(errorState)
            }
        })
        disposables.add(disposable)
    }


    /**
     * 启动倒计时
     */
    fun startTimer() {
        cancelTimer()
        // Any earlier timer is cancelled first, so only one runs at a time. onTick runs once right
        // at start and then every 5*60*1000 = 300000 ms. The total is long enough that the ticks
        // keep going until cancelTimer.
        declaredTimer = object : CountDownTimer(8640000000L, 5 * 60 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val appInstance = AirMxApplication.getApplication()
                if (!appInstance.isInBackground) {
                    // 不是在后台开启设置
                    Logger.debug("EagleViewModel", "发送 2秒 取一次数据的设置")
                    sendSnowReportInterval()
                    // Each tick both sends the interval request and tries a refresh. The refresh
                    // is still limited by its 60 s throttle.
                    refreshPeriodically()
                }
            }

            override fun onFinish() {
            }
        }.start()
    }

    //关闭
    override fun onCleared() {
        // Teardown stops all sources that could still write to this view model after it is
        // cleared.
        super.onCleared()
        cancelTimer()
        requester.cancelAll()
        MqttEagleManager.getInstance().removeListener(mqttListener)
        disposables.dispose()
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * 关闭定时器
     */
    fun cancelTimer() {
        declaredTimer?.cancel()
        declaredTimer = null
    }

    fun loadWeather(device: Device) {
        // The AQI, or -1 on any failure, goes to aqiLiveData. This subscription is not added to
        // disposables.
        DeviceApi().getEagleRealTime(device.id, device.province, device.city, device.town, AirLevelHelper.getStandard()).subscribe(object : io.reactivex.functions.Consumer<WeatherRealTime> {
            override fun accept(weatherRealTime: WeatherRealTime) {
                aqiLiveData.setValue(weatherRealTime.aqi)
            }

        }, object : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                aqiLiveData.setValue(-1)
            }
        })
    }


    fun loadEagleStatus(device: Device) {
        // One HTTP status report is turned into three MQTT message forms, setting, status and
        // control, so the screen sees the same shapes it receives over MQTT.
        val disposable = repository.getEagleStatusReport(device.id, -1).subscribe(object : io.reactivex.functions.Consumer<EagleStatusReport> {
            override fun accept(statusReport: EagleStatusReport) {
                val mqttSetting =
                    statusReport.toMqttEagleSetting(device.getId(), device.getKey())

                eagleSettingLiveData.setValue(mqttSetting)

                val mqttStatusReport =
                    statusReport.toMqttEagleStatusReport(device.getId(), device.getKey())

                eagleStatusLiveData.setValue(mqttStatusReport)
                val mqttControl = mqttStatusReport.toMqttEagleControl()

                // Pushes the HTTP-loaded state into MqttEagleManager so its cached control, setting and
                // status match what the LiveData now shows.
                MqttEagleManager.getInstance().onEagleControl(mqttControl)
                MqttEagleManager.getInstance().onEagleSetting(mqttSetting)
                MqttEagleManager.getInstance().setStatusReport(mqttStatusReport)
                // Loads max CADR using the filter ids in the converted status.
                loadMaxCadr(mqttStatusReport)
                // Bind status is checked after success and after failure alike, but only when the
                // network is available.
                if (NetworkUtil.isNetworkAvailable(AirMxApplication.getApplication())) {
                    queryBindStatus(device.getId())
                }
            }
        },
            object : io.reactivex.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    if (NetworkUtil.isNetworkAvailable(AirMxApplication.getApplication())) {
                        queryBindStatus(device.getId())
                    }
                }

            }
        )
        disposables.add(disposable)
    }

    fun getLastUpdateText(id: Long): String? {
        var lastUpdateText: String? = null
        // Returns null for ids of 0 or less. When no time has been stored, the current time is
        // used, so the text shows a time relative to now.
        if (id > 0) {
            lastUpdateText =
                "上次更新于：" + RelativeTimeUtils.formatRelativeTimeMillis(
                    PreferenceStore.getInstance()
                        .getLong(String.format("%d_last_loaded_time", id), System.currentTimeMillis())
                )
        }
        return lastUpdateText
    }
}
