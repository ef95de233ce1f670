/*
 * Shows a fan device's detail screen: it picks a control panel by sub type, hosts it with an items
 * fragment and a bottom bar as child fragments, and feeds all three from FanViewModel's live data.
 * initObservers needs initView to have run first, because its observers use the child fragments
 * that initView creates. Binding the device emits on deviceLiveData, whose handler binds MQTT,
 * starts polling, and fetches reports and weather unless an upgrade notice applies. EventBus
 * events, visibility changes and a resume after a pause bind again or refresh. The EventBus
 * registration made in initObservers is undone in onDestroyView.
 */
package com.alroza.fan.detail

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide

import app.api2.DeviceApi
import app.share.BaseFragment
import app.share.BottomBarFragment

import com.alroza.xinfeng.AirMxEnvironment
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.MainViewModel
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Toggle
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.Message
import com.alroza.xinfeng.model.UserMessage
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.ui.dismissNotice
import com.alroza.xinfeng.ui.showAppUpdate
import com.alroza.xinfeng.ui.showDeviceOffline
import com.alroza.xinfeng.ui.showDeviceUpdate
import com.alroza.xinfeng.ui.showLoading
import com.alroza.xinfeng.ui.showNoWifi
import com.alroza.xinfeng.ui.showNotice
import com.alroza.xinfeng.ui.msg.AppMsgActivity
import com.alroza.xinfeng.ui.msg.MsgH5DetailActivity

import kotlinx.android.synthetic.main.fan_detail_fragment.*

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FanDetailFragment : BaseFragment() {
    private lateinit var mFanViewModel: FanViewModel
    private lateinit var mMainViewModel: MainViewModel
    private lateinit var mItemsFm: ItemsFragment
    private lateinit var mControlsFm: FanDetailPresenter
    private lateinit var mBottomFm: BottomBarFragment
    // Set in onPause so that the next onResume refreshes once.
    private var wasPaused = false

    override fun getLayoutId(): Int {
        return R.layout.fan_detail_fragment
    }

    override fun initObservers() {
        EventBus.getDefault().register(this)

        mFanViewModel = ViewModelProviders.of(this)[FanViewModel::class.java]
        // MainViewModel is scoped to the host activity.
        mMainViewModel = ViewModelProviders.of(activity!!)[MainViewModel::class.java]

        mBottomFm.setShareMode(bindDevice.subType)
        // Sub type 20 is also the case that selects C6FanControlFragment in initView.
        mFanViewModel.foreground = bindDevice.subType == 20

        // Each device emission updates all three children before applyDeviceUpdate binds MQTT and
        // picks what to load next.
        mFanViewModel.deviceLiveData.observe(this) { device ->
            mControlsFm.onDeviceUpdate(device)
            mItemsFm.onDeviceUpdated(device)
            mBottomFm.bindDevice(device)
            applyDeviceUpdate(device)
        }

        mFanViewModel.weatherLiveData.observe(this) { weather ->
            mItemsFm.updateWeather(weather)
        }
        mFanViewModel.fanReportLiveData.observe(this) { fanReport ->
            mItemsFm.updateFromReport(fanReport)
            mControlsFm.onFanReport(fanReport)
            // Only sub type 10 pushes fan state to the bottom bar, with the temperature rounded,
            // so 23.5 becomes 24.
            if (bindDevice.subType == 10) {
                mBottomFm.setFanState(fanReport.cold, fanReport.t.roundToInt())
            }
        }
        mFanViewModel.fanSettingLiveData.observe(this) { fanSetting ->
            mItemsFm.updateFromSetting(fanSetting)
            mControlsFm.setMode(fanSetting.aimt)
        }
        mFanViewModel.fanControlLiveData.observe(this) { fanControl ->
            mControlsFm.onControlReport(fanControl)
            mBottomFm.updatePower(fanControl)
        }
        mFanViewModel.onlineLiveData.observe(this) { online ->
            if (AirMxEnvironment.getInstance().isRd) {
                applyConnectionState(true)
            } else {
                applyConnectionState(online)
            }
        }

        // Loading turns power off and shows the last update text, an error shows the no-wifi
        // overlay with a retry, and success clears the overlay.
        mFanViewModel.bindResultLiveData.observe(this) { state ->
            if (state == LoadStates.loadingState) {
                mControlsFm.setPower(false)
                fanLoading.showLoading(
                    mFanViewModel.getLastUpdateText(state.value)
                )
            } else if (state == LoadStates.errorState) {
                // Here state.value is passed where a device id is expected.
                showNoWifi(state.value)
            } else if (state == LoadStates.successState) {
                fanLoading.dismissNotice()
            }
        }

        // When forbidden is 1, no initial bind happens, and only visibility changes, events or a
        // retry start one.
        if (bindDevice.forbidden != 1) {
            mFanViewModel.bindDevice(bindDevice)
        }
    }

    /**
     * Reflects the device's online state in the bottom notice bar, the control panel,
     * the bottom fragment and the main view model.
     */
    private fun applyConnectionState(isOnline: Boolean) {
        if (isOnline) {
            // Only a notice whose currentType is 1 is cleared, so other notices stay up when the
            // device comes back online.
            if (fanBottomNotice.currentType == 1) {
                fanBottomNotice.dismissNotice()
            }
        } else {
            fanBottomNotice.showDeviceOffline(
                activity,
                3,
                bindDevice.subType == 20
            )
            mControlsFm.setPower(false)
        }
        // Lock, sharing and the VIP task notice follow the online flag in both branches.
        mControlsFm.setLock(isOnline)
        mBottomFm.setShareEnabled(isOnline)
        mMainViewModel.vipTaskNotice.setValue(isOnline)
    }

    override fun initView() {
        // The control panel depends on the device sub type; items and bottom are shared.
        if (bindDevice.subType == 10) {
            mControlsFm = FanControlFragment().apply {
                toastListener = { type, s, duration ->
                    this@FanDetailFragment.fanBottomNotice.showNotice(type, s, duration)
                }
            }
        } else if (bindDevice.subType == 20) {
            mControlsFm = C6FanControlFragment().apply {
                setToastCallback { type, s, duration ->
                    this@FanDetailFragment.fanBottomNotice.showNotice(type, s, duration)
                }
            }
        }

        mItemsFm = ItemsFragment().apply {
            setFanType(bindDevice.subType)
        }
        mBottomFm = BottomBarFragment()
        // All three containers are filled in a single commit.
        childFragmentManager.beginTransaction()
            .replace(R.id.fanContainer, mControlsFm)
            .replace(R.id.fanItems, mItemsFm)
            .replace(R.id.fanShare, mBottomFm)
            .commit()
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        // Returns early while the layout's views are not available yet.
        if (fanLoading == null) {
            return
        }
        if (isVisibleToUser) {
            // Binds again only while the loading view's current type is 0. Hiding the screen
            // always shows the no-wifi overlay.
            if (fanLoading.currentType == 0) {
                mFanViewModel.bindDevice(bindDevice)
            }
        } else {
            showNoWifi(bindDevice.id)
        }
    }

    private fun showNoWifi(deviceId: Long) {
        mControlsFm.setPower(false)
        // The retry action is throttled, so repeated taps do not start several binds.
        fanLoading.showNoWifi(mFanViewModel.getLastUpdateText(deviceId)) {
            if (ClickThrottle.allowClick()) {
                mFanViewModel.bindDevice(bindDevice)
            }
        }
    }

    private fun applyDeviceUpdate(device: Device) {
        fanBottomNotice.dismissNotice()

        // If the MQTT bind fails, a failure toast is shown and polling is not started.
        if (!MqttFanManager.getInstance().bindDevice(device)) {
            ToastUtils.show("连接设备失败")
        } else {
            mFanViewModel.startPolling()
        }
        // Value 1 shows an app update and value 2 shows a device update. Both turn power off and
        // skip the report and weather fetch, which any other value performs.
        when (device.upgradeRemind) {
            1 -> {
                mControlsFm.setPower(false)
                fanBottomNotice.showAppUpdate(activity)
            }
            2 -> {
                mControlsFm.setPower(false)
                fanBottomNotice.showDeviceUpdate(
                    activity,
                    device.id, device.version, device.master == 1, 0,
                    3
                )
                // Checks the argument's master flag, not the flag on the freshly emitted device.
                if (bindDevice.master == 1) {
                    mMainViewModel.unbindResult.setValue(true)
                }
            }
            else -> {
                mFanViewModel.fetchFanReport(device, bindDevice.subType == 20)
                mFanViewModel.loadWeather(device)
            }
        }
    }

    override fun showTopNotice(newMsg: Message, position: Int) {
        main_top_notice_container.visibility = View.VISIBLE
        // A null or empty image hides the view. Otherwise Glide loads the image and the view is
        // shown.
        main_top_notice_img.visibility = if (newMsg.img?.isEmpty() != false) View.GONE else {
            Glide.with(main_top_notice_img).load(newMsg.img)
                .into(main_top_notice_img)
            View.VISIBLE
        }
        main_top_notice_title.text = newMsg.message
        main_top_notice_preview.visibility = if (newMsg.url.isNullOrEmpty()) View.GONE else View.VISIBLE
        main_top_notice_close.setOnClickListener {
            main_top_notice_container.visibility = View.GONE
            val uid = UserManager.getInstance().uid
            // Posts position - 1 with an empty list to the shared view model.
            mMainViewModel.userMessage.setValue(UserMessage(position - 1, 0, emptyList()))
            // The read call's result and any error are both discarded.
            DeviceApi().readMessage(uid, newMsg.id).subscribe(NoOpSuccessConsumer, NoOpErrorConsumer)
        }
        main_top_notice_container.setOnClickListener {
            main_top_notice_container.visibility = View.GONE
            // Without a URL, the message list opens. With one, the detail page receives the
            // message as an extra.
            if (newMsg.url.isNullOrEmpty()) {
                val intent = Intent(context, AppMsgActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(context, MsgH5DetailActivity::class.java)
                intent.putExtra("bundle_key_user_message", newMsg)
                context?.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Polling follows the Toggle: enabled starts it and disabled stops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAppForegroundChanged(e: Toggle) {
        if (e.enabled) {
            Logger.debug("FanDetailFragment", "onEventAppForegroundChanged startTime")
            mFanViewModel.startPolling()
        } else {
            Logger.debug("FanDetailFragment", "onEventAppForegroundChanged stopTime")
            mFanViewModel.stopPolling()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        // Any DeviceHolder event binds the current device again, whatever the event holds.
        mFanViewModel.bindDevice(bindDevice)
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        // The first onResume is skipped, because wasPaused only becomes true after a pause.
        if (wasPaused) {
            wasPaused = false
            mFanViewModel.refreshIfDue(bindDevice.subType == 20)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initObservers, so this instance stops receiving events
        // once its views are gone.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Stores the device as a Serializable under the bundle key.
         */
        fun newInstance(bindDevice: BindDevice): FanDetailFragment {
            return FanDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("bundle_key_bind_device", bindDevice)
                }
            }
        }
    }
}
