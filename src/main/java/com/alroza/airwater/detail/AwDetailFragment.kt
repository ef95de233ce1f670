/*
 * Shows one bound air-water device: it hosts three child fragments (controls, detail items, bottom
 * bar), observes AwViewModel's LiveData and fans each update out to them, and drives the notice
 * and loading overlays. The device from deviceLiveData is kept in `device` and read later by the
 * report and clean-record handlers. The observers dereference the lateinit child fragments, so
 * initView must have created them before any LiveData emits. EventBus registration happens in
 * initObservers and is undone in onDestroyView. App foreground, device-holder and sleep-plus
 * events arrive through EventBus on the main thread.
 */
package com.alroza.airwater.detail

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import app.share.BaseFragment
import app.share.BottomBarFragment
import app.api2.DeviceApi
import com.bumptech.glide.Glide
import com.alroza.xinfeng.AirMxEnvironment
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.MainViewModel
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.Code
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Toggle
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.Message
import com.alroza.xinfeng.model.UserMessage
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.ui.dismissNotice
import com.alroza.xinfeng.ui.showAppUpdate
import com.alroza.xinfeng.ui.showDeviceOffline
import com.alroza.xinfeng.ui.showDeviceUpdate
import com.alroza.xinfeng.ui.showLoading
import com.alroza.xinfeng.ui.showNoWifi
import com.alroza.xinfeng.ui.showNotice
import com.alroza.xinfeng.ui.msg.AppMsgActivity
import com.alroza.xinfeng.ui.msg.MsgH5DetailActivity
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.Logger
import kotlinx.android.synthetic.main.main_fragment_air_water_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AwDetailFragment : BaseFragment() {

    /**
     * awViewModel is scoped to this fragment, but mainViewModel is scoped to the activity, so
     * values written to it are visible to anything else using that activity's MainViewModel.
     */
    private lateinit var awViewModel: AwViewModel
    private lateinit var mainViewModel: MainViewModel

    private lateinit var itemsFragment: AirWaterDetailFragment
    /**
     * Holds either AirWaterControlFragment or AirWaterControlFragment2, chosen in initView; all
     * control updates go through the AwDetailListener calls.
     */
    private lateinit var controlsFragment: AwDetailListener
    private lateinit var bottomFragment: BottomBarFragment
    /**
     * Null until deviceLiveData first emits; while null, updateBlowOffTips returns early and the
     * clean-records observer skips setting lastCleanTime.
     */
    private var device: Device? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.main_fragment_air_water_detail

    override fun initView() {
        // subType 10 gets the first control fragment; every other subtype gets version 2, with the
        // flag true only for subType 30. Both route their toasts to airWaterBottomNotice. The `!!`
        // throws if bindDevice is null.
        if (bindDevice!!.subType == 10) {
            controlsFragment = AirWaterControlFragment().apply {
                toastListener = { title, subTitle, delay ->
                    this@AwDetailFragment.airWaterBottomNotice.run {
                        showNotice(title, subTitle, delay)
                    }
                }
            }
        } else {
            controlsFragment = AirWaterControlFragment2(bindDevice?.subType == 30).apply {
                toastCallback = { title, subTitle, delay ->
                    this@AwDetailFragment.airWaterBottomNotice.run {
                        showNotice(title, subTitle, delay)
                    }
                }
            }
        }
        itemsFragment = AirWaterDetailFragment()
        bottomFragment = BottomBarFragment()
        // replace rather than add, so running this again swaps the children instead of stacking
        // them; all three go in one commit.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.awControlContainer, controlsFragment)
            replace(R.id.awDetailContainer, itemsFragment)
            replace(R.id.fragmentBottom, bottomFragment)
        }.commit()
    }

    private fun updateAwInfo(device: Device) {
        this.device = device
        airWaterBottomNotice.run {
            dismissNotice()
        }

        // 连接设备
        if (!MqttAwManager.getInstance().setDevice(device)) {
            ToastUtils.show("连接设备失败")
        } else {
            awViewModel.startRefreshTimer()
        }

        // 1 shows the app-update notice and 2 the device-update notice; both mark the controls
        // offline and skip report and weather loading. Any other value loads data normally.
        when (device.upgradeRemind) {
            1 -> {
                controlsFragment.onOnlineChanged(false)
                airWaterBottomNotice.run {
                    showAppUpdate(activity)
                }
            }
            2 -> {
                controlsFragment.onOnlineChanged(false)
                airWaterBottomNotice.run {
                    showDeviceUpdate(
                        activity,
                        device.id,
                        device.version,
                        device.master == 1,
                        device.airWaterType,
                        2
                    )
                }
                // Only when the bound device has master == 1 is unbindResult set on the shared
                // view model.
                if (bindDevice!!.master == 1) {
                    mainViewModel.unbindResult.value = true
                }
            }
            else -> {
                // The sterilization state is requested in the report callback, so the two loads
                // run one after the other; weather is requested independently.
                awViewModel.loadAwReport(device) {
                    awViewModel.loadSterilizationState(device.id)
                }
                awViewModel.loadWeather(device)
            }
        }
    }

    /**
     * Marks the controls offline and shows the no-wifi overlay with the last-update text; its
     * retry action rebinds the device, throttled by ClickThrottle.
     */
    private fun showNoWifi(id: Long) {
        controlsFragment.onOnlineChanged(false)
        val lastUpdateTimeText = awViewModel.getLastUpdateText(id)
        awLoading.run {
            showNoWifi(lastUpdateTimeText) {
                if (ClickThrottle.allowClick()) {
                    awViewModel.onDeviceBound(bindDevice!!)
                }
            }
        }
    }

    /**
     * Set by the cleanRecordsLiveData observer from the first record and only read here when a
     * report arrives, so the shown date depends on records having loaded before that report.
     */
    private var lastCleanTime: String? = null

    private fun updateBlowOffTips(mqttReport: MqttAwReport?) {
        device ?: return
        mqttReport ?: return
        // Hidden by default on every report; only the clean-needed branches for types 11, 20, 21
        // and 30 can show it again.
        washWaterTime.visibility = View.GONE
        if (device!!.airWaterType == 10) {
            // Example: wud 7 or more shows the tip, 6 hides it.
            if (mqttReport.wud >= 7) {
                // Checking visibility first avoids resetting the text and click listener on every
                // report while the tip is already shown.
                if (blowOffWaterTips.visibility != View.VISIBLE) {
                    blowOffWaterTips.visibility = View.VISIBLE
                    blowOffWaterText.text =
                        Html.fromHtml(resources.getString(R.string.blow_off_water_tips))
                    blowOffWaterTips.setOnClickListener {
                        itemsFragment.openWeiHuPage()
                    }
                }
            } else {
                blowOffWaterTips.visibility = View.GONE
            }
        } else if (device!!.airWaterType == 11)  { // 加湿
            // Both flags must be nonzero; either one being 0 hides the tip.
            if (mqttReport.isNeedClean != 0 && mqttReport.cleanNotify != 0) {  // 11需要清洁
                if (blowOffWaterTips.visibility != View.VISIBLE) {
                    blowOffWaterTips.visibility = View.VISIBLE
                    blowOffWaterText.text = Html.fromHtml(
                        resources.getString(
                            R.string.blow_off_water_loading_tips,
                            "加湿器"
                        )
                    )
                    blowOffWaterTips.setOnClickListener {
                        itemsFragment.openWashRecordPage()
                    }
                }
                if(TextUtils.isEmpty(lastCleanTime)) {
                    washWaterTime.visibility =  View.GONE
                } else {
                    washWaterTime.visibility =  View.VISIBLE
                    // The stored time is parsed with DATE_PATTERN and reformatted to month-day
                    // only.
                    val date = DateUtils.parseDate(lastCleanTime.toString(), DateUtils.DATE_PATTERN)
                    val cleanDay = DateUtils.formatDate(date.time,"MM-dd")
                    washWaterTime.text =  "上次清洁时间：$cleanDay"
                }
            } else {
                blowOffWaterTips.visibility = View.GONE
            }
        } else if (device?.airWaterType == 20 || device?.airWaterType == 21 || device?.airWaterType == 30) { // 加湿器
            if (mqttReport.isNeedClean != 0 && mqttReport.cleanNotify != 0) {  // 需要清洁
                // String.compareTo compares character by character, so "00.00.44" passes and
                // "00.00.43" does not; type 30 passes regardless of version. If neither holds, the
                // tip's visibility is left as it was.
                if (mqttReport.version.compareTo("00.00.43") > 0 || device?.airWaterType == 30) {
                    if (blowOffWaterTips.visibility != View.VISIBLE) {
                        blowOffWaterTips.visibility = View.VISIBLE
                        blowOffWaterText.text = Html.fromHtml(
                            resources.getString(
                                R.string.blow_off_water_loading_tips,
                                "加湿器"
                            )
                        )
                        blowOffWaterTips.setOnClickListener {
                            itemsFragment.openWashRecordPage()
                        }
                    }
                    if(TextUtils.isEmpty(lastCleanTime)) {
                        washWaterTime.visibility =  View.GONE
                    } else {
                        washWaterTime.visibility =  View.VISIBLE
                        val date = DateUtils.parseDate(lastCleanTime.toString(), DateUtils.DATE_PATTERN)
                        val cleanDay = DateUtils.formatDate(date.time,"MM-dd")
                        washWaterTime.text =  "上次清洁时间：$cleanDay"
                    }
                }
            } else blowOffWaterTips.visibility = View.GONE
        }
    }

    /**
     * Going online only clears the notice when its currentType is 1, leaving other notice types in
     * place; going offline shows the offline notice and disables controls.
     */
    private fun updateBottomNotice(online: Boolean) {
        if (online) {
            airWaterBottomNotice.run {
                if (currentType == 1) {
                    dismissNotice()
                }
            }
        } else {
            airWaterBottomNotice.run {
                showDeviceOffline(activity, 2, showLocalHint = device?.airWaterType == 30)
            }
            controlsFragment.onOnlineChanged(false)
        }

        // The forbidden state and vipTaskNotice both follow the online flag, whichever branch ran.
        controlsFragment.onForbiddenChanged(online)
        mainViewModel.vipTaskNotice.value = online
    }


    override fun initObservers() {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice without unregistering.
        EventBus.getDefault().register(this)

        awViewModel = ViewModelProviders.of(this).get(AwViewModel::class.java)
        mainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)

        // Children receive the device before updateAwInfo starts the report and weather loads that
        // feed the other observers.
        awViewModel.deviceLiveData.observe(viewLifecycleOwner) {
            controlsFragment.onDeviceChanged(it)
            itemsFragment.setDevice(it)
            bottomFragment.bindDevice(it)
            updateAwInfo(it)
        }
        awViewModel.weatherLiveData.observe(viewLifecycleOwner) {
            itemsFragment.updateWeather(it)
        }

        awViewModel.reportLiveData.observe(viewLifecycleOwner) {
            itemsFragment.updateFromReport(it)
            controlsFragment.onReport(it)
            // Target humidity is also set from settingLiveData, so whichever of report or setting
            // arrives last wins.
            itemsFragment.setTargetHumidity(it.gethThreshold())
            updateBlowOffTips(it)
        }
        awViewModel.settingLiveData.observe(viewLifecycleOwner) {
            controlsFragment.onSetting(it)
            itemsFragment.setTargetHumidity(it.gethThreshold())
        }
        awViewModel.controlLiveData.observe(viewLifecycleOwner) {
            controlsFragment.onControl(it)
        }

        awViewModel.onlineLiveData.observe(viewLifecycleOwner) {
           // In the environment where isRd() is true, the device is always treated as online.
           if (AirMxEnvironment.getInstance().isRd()) {
               updateBottomNotice(true)
           } else {
               updateBottomNotice(it)
           }
        }
        awViewModel.sleepPlusLiveData.observe(viewLifecycleOwner) {
            controlsFragment.onLoadingChanged(it)
        }
        awViewModel.sterilizingLiveData.observe(viewLifecycleOwner) {
            itemsFragment.showElectrolysisState(it)
        }
        awViewModel.cleanRecordsLiveData.observe(viewLifecycleOwner) {
            itemsFragment.updateCleanRecords(it)
            // Only types 11, 20, 21 and 30 track the last clean time; an empty record list leaves
            // it null.
            if (device?.airWaterType != 11 && device?.airWaterType != 20 && device?.airWaterType != 21 && device?.airWaterType != 30) return@observe
            lastCleanTime = it.firstOrNull()?.time
        }

        awViewModel.bindStatusLiveData.observe(viewLifecycleOwner) {
            // The state's value is used as the device id for the last-update text and the no-wifi
            // overlay.
            if (it == LoadStates.loadingState) {
                controlsFragment.onOnlineChanged(false)
                awLoading.run {
                    showLoading(awViewModel.getLastUpdateText(it.value))
                }
            } else if (it == LoadStates.errorState) {
                showNoWifi(it.value)
            } else if (it == LoadStates.successState) {
                awLoading.run {
                    dismissNotice()
                }
            }
        }

        // A forbidden device (forbidden == 1) is not bound here; if bindDevice is null the check
        // passes and the `!!` throws.
        if (bindDevice?.forbidden != 1) {
            awViewModel.onDeviceBound(bindDevice!!)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Safe call because the overlay view may not exist. On becoming visible, the device is
        // rebound only when the overlay's currentType is 0; on hiding, the no-wifi overlay is
        // shown.
        awLoading?.run {
            if (visible) {
                if (this.currentType == 0) {
                    awViewModel.onDeviceBound(bindDevice!!)
                }
            } else {
                showNoWifi(bindDevice!!.id)
            }
        }
    }

    /**
     * Fills the top banner from the message: the image only if it has one, the preview marker only
     * if it has a url.
     */
    override fun showTopNotice(newMsg: Message, unread: Int) {
        main_top_notice_container.run {
            visibility = View.VISIBLE
            main_top_notice_img.run {
                if (!newMsg.img.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    Glide.with(this).load(newMsg.img).into(this)
                } else {
                    visibility = View.GONE
                }
            }
            main_top_notice_title.run {
                text = newMsg.message
            }
            main_top_notice_preview.run {
                visibility =
                    if (!newMsg.url.isNullOrEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            // Closing publishes an unread count one lower to the shared view model and marks the
            // message read on the server; the result and any error are ignored.
            main_top_notice_close.setOnClickListener {
                main_top_notice_container.visibility = View.GONE
                val uid = UserManager.getInstance().uid
                mainViewModel.userMessage.value = UserMessage(unread-1, 0, emptyList())

                DeviceApi().readMessage(uid, newMsg.id).subscribe(NoOpObjectConsumer(), NoOpThrowableConsumer())
            }
            // Tapping the banner opens the web detail page when a url exists, otherwise the
            // message list.
            main_top_notice_container.setOnClickListener {
                main_top_notice_container.visibility = View.GONE
                if (!newMsg.url.isNullOrEmpty()) {
                    val intent = Intent(context, MsgH5DetailActivity::class.java)
                    intent.putExtra("bundle_key_user_message", newMsg)
                    context?.startActivity(intent)
                } else {
                    startActivity(Intent(context, AppMsgActivity::class.java))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Foreground changes start or stop the view model's refresh timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAppForegroundChanged(e: Toggle) {
        if (e.enabled) {
            Logger.d("AirWaterDetailFragment", "onEventAppForegroundChanged startTime")
            awViewModel.startRefreshTimer()
        } else {
            Logger.d("AirWaterDetailFragment", "onEventAppForegroundChanged stopTime")
            awViewModel.stopRefreshTimer()
        }
    }

    /**
     * Any DeviceHolder event triggers a full rebind of the device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        awViewModel.onDeviceBound(bindDevice!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSleepPlus(sleepPlus: Code) {
        // A count of exactly 1 means loading; any other count clears it.
        controlsFragment.onLoadingChanged(sleepPlus.count == 1)
    }

    /**
     * Ensures refreshIfDue runs only on a resume that follows a pause, not on the first onResume.
     */
    private var isPaused = false
    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            isPaused = false
            awViewModel.refreshIfDue()
        }
    }

    companion object {
        /**
         * The device is stored under "bundle_key_bind_device", so it must be Serializable.
         */
        fun newInstance(bindDevice: BindDevice): AwDetailFragment {
            return AwDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("bundle_key_bind_device", bindDevice)
                }
            }
        }
    }
}
