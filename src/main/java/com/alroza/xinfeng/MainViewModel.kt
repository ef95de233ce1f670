/*
 * Drives the main screen's device list. It loads the user's bound devices, sets the device-kind
 * flags in DeviceState, picks the last-used device, and fetches user messages once devices exist.
 * Unbinding, detail lookups and renames all act on the same devices list, and every Rx
 * subscription is kept in disposables. One MQTT listener is registered with three managers at
 * construction, and its messages can republish a message, reload messages or reload devices
 * silently; onCleared removes the listener and disposes all subscriptions.
 */
package com.alroza.xinfeng

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.api2.DeviceApi
import app.api2.FanApi
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.UserMessage
import com.alroza.xinfeng.mqtt.MqttConnStatus
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg
import com.alroza.xinfeng.ui.bindairmx.InputEagleInfoActivity
import com.alroza.xinfeng.ui.user.MessageCache
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.util.PreferenceStore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class MainViewModel : ViewModel() {

    /**
     * Replaced by each non-empty load; unbindDevice removes entries and renameDevice edits names
     * in place, so all of them share the same objects.
     */
    val devices = arrayListOf<BindDevice>()
    /**
     * Every subscription below is added here so onCleared can cancel all pending requests at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * One instance is shared by all three managers, so the same reference can be removed from each
     * in onCleared.
     */
    private val mqttListener = MqttListener()
    private val repository = DeviceApi()

    val loadState = MutableLiveData<LoadStates.LoadState>()
    val unbindSuccess = MutableLiveData<Boolean>()
    val selectedDevice = MutableLiveData<BindDevice>()
    val userMessage = MutableLiveData<UserMessage>()
    val vipTaskNotice = MutableLiveData<Boolean>()
    val addedDevice = MutableLiveData<Device>()
    val addDeviceFailure = MutableLiveData<Boolean>()
    val mqttMessage = MutableLiveData<MqttAppMsg>()
    val refreshing = MutableLiveData<Boolean>()
    val unbindResult = MutableLiveData<Boolean>()

    private val lastSelectedDeviceId
        get() = PreferenceStore.getInstance().getLong("last_selected_device_id", 0)

    init {
        MqttEagleManager.getInstance().addListener(mqttListener)
        MqttAwManager.getInstance().addListener(mqttListener)
        MqttFanManager.getInstance().addListener(mqttListener)
    }

    /**
     * Defaults to the first element, so the list must not be empty. The loop has no break, so a
     * later duplicate id overrides an earlier one. For ids 5, 7, 9, a stored 7 selects 7 and a
     * stored 3 selects 5.
     */
    private fun selectLastUsedDevice(devices: List<BindDevice>) {
        val lastSelectedDeviceId = this.lastSelectedDeviceId
        var lastSelectedDevice: BindDevice = devices[0]
        for (device in devices) {
            if (device.id == lastSelectedDeviceId) {
                lastSelectedDevice = device
            }
        }
        selectedDevice.setValue(lastSelectedDevice)
    }

    override fun onCleared() {
        super.onCleared()
        MqttEagleManager.getInstance().removeListener(mqttListener)
        MqttAwManager.getInstance().removeListener(mqttListener)
        MqttFanManager.getInstance().removeListener(mqttListener)
        disposables.dispose()
    }

    // 高级版任务提示决定是否显示
    fun isVipTaskNoticeDue(): Boolean {
        // Relies on hasMasterDevice, so it reflects only the latest successful device load. The
        // notice is due when the stored string differs from today's date in yyyy-MM-dd form.
        return DeviceState.getInstance().hasMasterDevice && PreferenceStore.getInstance()
            .getString(
                "vip_task_notice_time", ""
            ) != DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
    }

    /**
     * Uses a new DeviceApi instance rather than repository. On failure it only reports false and
     * leaves the list as it was.
     */
    fun unbindDevice(bindDevice: BindDevice) {
        val disposable: Disposable =
            DeviceApi().unbindDevice(bindDevice.type, bindDevice.id, 1, arrayOf())
                .subscribe({
                    devices.remove(bindDevice)
                    unbindSuccess.setValue(true)

                    // Reselects among the remaining devices. When the last one was removed, it
                    // reloads silently with no loading or error state.
                    if (devices.isNotEmpty()) {
                        selectLastUsedDevice(devices)
                    } else {
                        loadDevices(false, false)
                    }
                }, { throwable ->
                    unbindSuccess.setValue(false)
                })
        disposables.add(disposable)
    }

    fun loadDevices(showError: Boolean = true, showLoading: Boolean = true) {
        if (showLoading) {
            loadState.setValue(LoadStates.loadingState)
        }

        val disposable = repository.getBindDevices(UserManager.getInstance().uid).subscribe({
            // Every successful response, even an empty one, first detaches all three MQTT managers
            // and clears DeviceState, so the flags reflect only this response.
            MqttEagleManager.getInstance().unbindDevice()
            MqttAwManager.getInstance().unbindDevice()
            MqttFanManager.getInstance().unbindDevice()

            DeviceState.getInstance().reset()

            if (it == null || it.isEmpty()) {
                loadState.setValue(LoadStates.emptyState)
            } else {
                devices.clear()
                devices.addAll(it)

                // Type 1 sets the gateway flag. Type 2 sets the fan flag for subtype 20 or 21 and
                // the air-water flag for 10 or 11; other subtypes set no flag. A device of type 2,
                // subtype 11, master 1 and forbidden 0 sets both hasAirWaterDevice and
                // hasMasterDevice.
                for (device in it) {
                    if (device.type == 1) {
                        DeviceState.getInstance().hasGatewayDevice = true
                    } else if (device.type == 2) {
                        if (device.subType == 20 || device.subType == 21) {
                            DeviceState.getInstance().hasFanDevice = true
                        } else if (device.subType == 10 || device.subType == 11) {
                            DeviceState.getInstance().hasAirWaterDevice = true
                        }
                    }

                    if (device.master == 1 && device.forbidden == 0) {
                        DeviceState.getInstance().hasMasterDevice = true
                    }
                }
                // Success is posted before the selection, so observers see the new list state
                // before selectedDevice changes.
                loadState.setValue(LoadStates.successState)

                selectLastUsedDevice(it)
            }
            // Runs on both branches; loadUserMessage itself returns early while devices is empty.
            loadUserMessage()
        }, {
            // Failure leaves devices and DeviceState as they were. Silent reloads pass showError
            // as false, so the screen keeps its last state.
            if (showError) loadState.setValue(LoadStates.errorState)
        })
        disposables.add(disposable)
    }

    // 根据详情来补充信息
    fun fetchDeviceDetail(id: Long, deviceType: Int) {
        // Picks the endpoint by deviceType: 1 uses the eagle device call, 3 the fan version query,
        // and any other value the lookup by id. Each result is stamped with deviceType before it
        // reaches addedDevice, and every failure posts false on addDeviceFailure.
        if (deviceType == 1) {
            var disposable: Disposable =
                DeviceApi().getEagleDevices("3.1.3", id).subscribe({
                    // 补充设备类型
                    it.deviceType = deviceType
                    addedDevice.setValue(it)
                }, { throwable ->
                    addDeviceFailure.setValue(false)
                })
            disposables.add(disposable)
        } else if (deviceType == 3) {
            var disposable: Disposable =
                FanApi().queryDeviceVersion("3.1.3", id).subscribe({
                    it.deviceType = deviceType
                    addedDevice.setValue(it)
                }, { throwable ->
                    addDeviceFailure.setValue(false)
                })
            disposables.add(disposable)
        } else {
            var disposable: Disposable =
                DeviceApi().getDevicesByIds("3.1.3", id).subscribe({
                    // 补充设备类型
                    it.deviceType = deviceType
                    addedDevice.setValue(it)
                }, { throwable ->
                    addDeviceFailure.setValue(false)
                })
            disposables.add(disposable)
        }
    }

    fun loadUserMessage() {
        // 未绑定设备时不需要此操作
        if (devices.isEmpty()) {
            return
        }

        // On failure it falls back to the locally cached unread count, with zero and an empty
        // list.
        val disposable = DeviceApi().getUserMessage(UserManager.getInstance().uid, 1).subscribe({
            userMessage.setValue(it)
        }, {
            // 加载失败时仍以本地未读数更新消息
            val message = UserMessage(MessageCache.getInstance().unreadCount, 0, listOf())
            userMessage.setValue(message)
        })
        disposables.add(disposable)
    }

    fun renameDevice(id: Long, name: String) {
        // Updates only the in-memory list, changing every entry with a matching id; nothing is
        // sent to the server.
        devices.forEach {
            if (it.id == id) {
                it.name = name
            }
        }
    }

    inner class MqttListener : MqttListenerAdapter() {

        override fun onConnStatusChanged(status: MqttConnStatus?) {
            Logger.debug("MainViewModel", "main mqtt status $status")
        }

        override fun onAppMessage(msg: MqttAppMsg) {
            Logger.debug("MainViewModel", "main mqtt msg=$msg")
            // The two checks are independent, so a message flagged both to show and to refresh
            // publishes, reloads messages and reloads devices.
            if (msg.isRemind == 1 || msg.isShow == 1) {
                mqttMessage.setValue(msg)
                loadUserMessage()
            }

            if (msg.isRefresh == 1) {
                onRefreshRequested()
            }
        }
    }

    private fun onRefreshRequested() {
        // Posted via postValue rather than setValue, unlike the other updates here.
        refreshing.postValue(true)
        // Closes the screens above main unless InputEagleInfoActivity is on top, then reloads
        // devices without a loading or error state.
        ActivityStackManager.getInstance().topActivity?.let {
            if (it !is InputEagleInfoActivity) {
                ActivityStackManager.getInstance().finishAboveMain()
            }
        }
        loadDevices(false, false)
    }
}
