/*
 * Shows the control screen for one bound device. It places three child fragments, for controls,
 * item panels and the bottom bar, and sends data from a DeviceDetailViewModel into them. initView
 * adds the children. initObservers then registers with EventBus, connects each LiveData to a child
 * or to the shared notice views, and starts binding unless the device is forbidden. When a device
 * arrives, applyDevice resets the notices, binds the MQTT manager, and then either blocks the
 * controls for an upgrade or loads status, report and weather data.
 */
package com.alroza.xinfeng.ui.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import app.share.BaseFragment
import app.share.BottomBarFragment
import app.api2.DeviceApi
import com.alroza.xinfeng.AirMxEnvironment
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.LoadStates
import com.alroza.xinfeng.MainViewModel
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Spacer
import com.alroza.xinfeng.event.Toggle
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.Message
import com.alroza.xinfeng.model.UserMessage
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.util.AppMarketUtil
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.Logger
import com.alroza.xinfeng.ui.dismissNotice
import com.alroza.xinfeng.ui.showDeviceOffline
import com.alroza.xinfeng.ui.showDeviceUpdate
import com.alroza.xinfeng.ui.showLoading
import com.alroza.xinfeng.ui.showNoBindSnow
import com.alroza.xinfeng.ui.showNoWifi
import com.alroza.xinfeng.ui.showNotice
import com.alroza.xinfeng.ui.layout.DisableParentInterceptTouchLayout
import com.alroza.xinfeng.ui.layout.MainBottomNotice
import com.alroza.xinfeng.ui.msg.AppMsgActivity
import com.alroza.xinfeng.ui.msg.MsgH5DetailActivity
import com.briroza.core.widget.NiceImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设备主要控制界面
 */
class EagleDetailFragment : BaseFragment() {

    /**
     * Set in onPause and cleared in onResume, so the periodic refresh runs only when the fragment
     * returns from a pause and not on its first resume.
     */
    private var paused = false

    /**
     * The observers in initObservers call into these child fragments, so initView must create them
     * before any LiveData delivers a value.
     */
    private lateinit var mControlFragment: EagleControlFragment
    private lateinit var mItemFragment: EagleDetailFragment2
    private lateinit var mBottomFragment: BottomBarFragment

    /**
     * Scoped to this fragment and holds the current device; mMainViewModel is scoped to the
     * activity and carries signals shared with other screens, such as unbind results and message
     * state.
     */
    private lateinit var mViewModel: DeviceDetailViewModel
    private lateinit var mMainViewModel: MainViewModel

    companion object {
        /**
         * Keeps the BindDevice in the arguments bundle under bundle_key_bind_device, so the value
         * survives when the fragment is recreated.
         */
        fun newInstance(bindDevice: BindDevice): EagleDetailFragment {
            val args = Bundle()
            args.putSerializable("bundle_key_bind_device", bindDevice)
            val fragment = EagleDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_eagle_detail

    override fun initView() {
        mControlFragment = EagleControlFragment()
        // Both callbacks look up eagleBottomNotice through requireView(), so they must fire only
        // while this fragment's view exists.
        mControlFragment.setListener(object : EagleControlFragment.ControlListener {
            override fun showError(title: String?, msg: String?) {
                requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).showNotice(title, msg)
            }

            override fun onModeSelected(mode: Int) {
                requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).showNoBindSnow(activity, mode)
            }
        })

        mItemFragment = EagleDetailFragment2()

        mBottomFragment = BottomBarFragment()
        // All three children are added in one transaction, each into its own container; commit is
        // asynchronous, so their views may not exist yet when initView returns.
        childFragmentManager.beginTransaction()
            .add(R.id.layoutBottomControl, mControlFragment)
            .add(R.id.layoutItem, mItemFragment)
            .add(R.id.layoutBottomBar, mBottomFragment)
            .commit()

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The null check skips the work when the view is not inflated or already destroyed. On
        // becoming visible, binding is retried only when the loading notice's currentType is 0. On
        // hiding, showLoading disables the controls and posts the retry prompt.
        if (view?.findViewById<MainBottomNotice>(R.id.eagleLoading) != null) {
            if (visible) {
                if (requireView().findViewById<MainBottomNotice>(R.id.eagleLoading).currentType == 0) {
                    mViewModel.bindDevice(bindDevice)
                }
            } else {
                showLoading(bindDevice.id)
            }
        }
    }

    override fun initObservers() {
        EventBus.getDefault().register(this)

        mViewModel = ViewModelProviders.of(this).get(DeviceDetailViewModel::class.java)
        // activity!! throws if this runs while the fragment is detached.
        mMainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)

        // The !! observers throw on a posted null, while the cadr and aqi observers fall back to 0
        // and -1 instead.
        mViewModel.deviceLiveData.observe(this, Observer {
            applyDevice(it!!)
        })
        mViewModel.cadrLiveData.observe(this, Observer {
            mControlFragment.setMaxWind(it ?: 0)
        })
        mViewModel.onlineLiveData.observe(this, Observer {
            // When the environment's isRd flag is set, the device is treated as online whatever
            // value is reported; otherwise a null value counts as offline.
            if (AirMxEnvironment.getInstance().isRd) {
                applyOnlineState(true)
            } else {
                applyOnlineState(it == true)
            }
        })
        mViewModel.modeLiveData.observe(this, Observer {
            applyMode(it!!)
        })
        mViewModel.eagleControlLiveData.observe(this, Observer {
            mControlFragment.onControlEcho(it!!)
        })
        mViewModel.eagleStatusLiveData.observe(this, Observer {
            mControlFragment.updateReport(it!!)
            mItemFragment.updateFilterStatus(it)
        })
        mViewModel.snowReportLiveData.observe(this, Observer {
            mItemFragment.updateSnowReport(it)
        })
        mViewModel.eagleSettingLiveData.observe(this, Observer {
            mControlFragment.showSetting(it!!)
        })
        mViewModel.aqiLiveData.observe(this, Observer {
            mItemFragment.updateAqi(mViewModel.device?.city, it ?: -1)
        })
        // it.value feeds getLastUpdateText while loading and becomes the deviceId for showLoading
        // on error. Success only hides the loading notice; the controls are re-enabled by
        // applyDevice, not here.
        mViewModel.bindLiveData.observe(this, Observer {
            if (it == LoadStates.loadingState) {
                mControlFragment.setControlsEnabled(false)
                requireView().findViewById<MainBottomNotice>(R.id.eagleLoading).showLoading(mViewModel.getLastUpdateText(it.value))
            } else if (it == LoadStates.errorState) {
                // 显示无网络状态
                showLoading(it.value)
            } else if (it == LoadStates.successState) {
                requireView().findViewById<MainBottomNotice>(R.id.eagleLoading).dismissNotice()
            }
        })
        // A device whose forbidden value is 1 is not bound on start; onVisibilityChanged can still
        // bind it later.
        if (bindDevice.forbidden != 1) {
            mViewModel.bindDevice(bindDevice)
        }
    }

    /**
     * Going online dismisses the bottom notice only when it shows type 1, the type this method
     * posts when offline, so other notices stay. Going offline disables the controls, and they are
     * enabled again only in applyDevice. In both cases the children's visible state and the shared
     * vipTaskNotice flag follow the online value.
     */
    private fun applyOnlineState(online: Boolean) {
        if (online) {
            val bottomType = requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).currentType
            if (bottomType == 1) {
                requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).dismissNotice()
            }
        } else {
            mControlFragment.setControlsEnabled(false)
            requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).showDeviceOffline(activity, 1)
        }
        mControlFragment.setVisibleState(online)
        mMainViewModel.vipTaskNotice.value = online
    }

    private fun applyMode(mode: Int) {
        // Only mode 1 has a special case; any other mode is passed straight to both children
        // without touching the notice.
        when (mode) {
            1 -> {
                // 模式为 1 时隐藏类型为 2 的底部通知
                val bottomType = requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).currentType
                if (bottomType == 2) {
                    requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).dismissNotice()
                }
            }
        }
        mItemFragment.setDisplayMode(mode)
        mControlFragment.setDefaultMode(mode)
    }

    // 提示时间总是取自当前绑定设备，参数不参与
    private fun showLoading(deviceId: Long) {
        mControlFragment.setControlsEnabled(false)
        // The retry tap is gated by ClickThrottle.allowClick, so quick repeated taps do not start
        // several bind requests.
        requireView().findViewById<MainBottomNotice>(R.id.eagleLoading).showNoWifi(mViewModel.getLastUpdateText(bindDevice.id)) {
            if (ClickThrottle.allowClick()) {
                mViewModel.bindDevice(bindDevice)
            }
        }
    }

    /**
     * Both cancel-on-back and cancel-on-outside-touch are turned off, so the user must answer.
     * Confirming opens the app's market detail page and leaves the dialog open. The other choice
     * dismisses the dialog and unbinds the device through the shared view model.
     */
    private fun showUpgradeDialog() {
        val builder = CommonDialog.DialogBuilder(this.context)
        builder.setTitle(R.string.dialog_upgrade_title)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setMessage(R.color.colorPrimary)
        builder.setMessage(R.string.dialog_upgrade_compel)
        builder.setConfirmText(R.string.dialog_upgrade)
        builder.setConfirmListener(object : CommonDialog.DialogConfirmListener {
            override fun onConfirm(dialog: CommonDialog, isConfirm: Boolean) {
                if (isConfirm) {
                    AppMarketUtil.openAppDetail(activity, "com.alroza.xinfeng")
                } else {
                    dialog.dismiss()
                    mMainViewModel.unbindDevice(bindDevice)
                }
            }
        })
        builder.build().show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initObservers. The handlers reach views through
        // requireView, so events must stop once the view is destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAppForegroundChanged(e: Toggle) {
        if (e.enabled) {
            Logger.debug("XinfengDetailFragment", "onEventAppForegroundChanged startTime")
            mViewModel.startTimer()
        } else {
            Logger.debug("XinfengDetailFragment", "onEventAppForegroundChanged stopTime")
            mViewModel.cancelTimer()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        // The event is used only when its device has the same id as the cached one. Name, floor,
        // address and coordinates are copied into the cached Device object in place. applyDevice
        // then runs the full setup again, including MQTT binding and the data loads.
        val newDevice = ec.device
        val device = mViewModel.device
        if (newDevice != null && device != null && newDevice.id == device.id) {
            val current = mViewModel.device
            if (current != null) {
                current.name = newDevice.name

                // 修改楼层
                current.floor = newDevice.floor

                // 修改地址信息
                current.area = newDevice.area
                current.province = newDevice.province
                current.city = newDevice.city
                current.town = newDevice.town
                current.street = newDevice.street

                current.altitude = newDevice.altitude
                current.latitude = newDevice.latitude
                current.longitude = newDevice.longitude
            }
            applyDevice(device)
        }
    }

    /**
     * The order is: clear the bottom notice, bind the children and enable the controls, mark the
     * device online, and force mode 1. The steps after that may disable the controls again.
     */
    private fun applyDevice(device: Device) {
        requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).dismissNotice()

        mControlFragment.bindDevice(device)
        mControlFragment.setControlsEnabled(true)
        mBottomFragment.bindDevice(device)
        applyOnlineState(true)
        applyMode(1)

        // If the MQTT bind fails, a toast is shown and the timer is not started; the rest of the
        // setup still runs.
        val bindResult = MqttEagleManager.getInstance().bindDevice(device)
        if (!bindResult) {
            ToastUtils.show("连接设备失败")
        } else {
            mViewModel.startTimer()
        }

        // Value 1 leads to the upgrade dialog and value 2 to the device update notice; both keep
        // the controls disabled. With value 2, unbindResult is also set to true when
        // bindDevice.master is 1. Any other value loads status and snow report, and weather only
        // when a city is set; otherwise the AQI panel is cleared with -1.
        when (device.upgradeRemind) {
            1 -> {
                // 需要升级应用，弹框提示
                mControlFragment.setControlsEnabled(false)
                showUpgradeDialog()
            }
            2 -> {
                // 设备升级提示
                mControlFragment.setControlsEnabled(false)
                requireView().findViewById<MainBottomNotice>(R.id.eagleBottomNotice).showDeviceUpdate(
                    activity, device.id, device.version, device.master == 1, 0, 1
                )
                if (bindDevice.master == 1) {
                    mMainViewModel.unbindResult.value = true
                }
            }
            else -> {
                // 正常拉去数据
                mViewModel.loadEagleStatus(device)
                mViewModel.loadSnowReport(device)
                // 仅当绑定了城市，才拉取
                if (!device.city.isNullOrEmpty()) {
                    mViewModel.loadWeather(device)
                } else {
                    mItemFragment.updateAqi(null, -1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: Spacer) {
        mItemFragment.refreshAll()
        val device = mViewModel.device
        device?.let {
            if (!device.city.isNullOrEmpty()) {
                // 仅当绑定了城市，才拉取
                mViewModel.loadWeather(it)
            }
        }
    }

    /**
     * The banner image is hidden when the message has no image, and the preview hint is shown only
     * when the message has a URL.
     */
    override fun showTopNotice(newMsg: Message, type: Int) {
        view?.findViewById<DisableParentInterceptTouchLayout>(R.id.main_top_notice_container)?.visibility = View.VISIBLE
        val img = requireView().findViewById<NiceImageView>(R.id.main_top_notice_img)
        if (newMsg.img.isNullOrEmpty()) {
            img.visibility = View.GONE
        } else {
            Glide.with(img).load(newMsg.img).into(img)
            img.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.main_top_notice_title).text = newMsg.message
        requireView().findViewById<TextView>(R.id.main_top_notice_preview).visibility =
            if (newMsg.url.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Closing hides the banner and posts a UserMessage built from type - 1, 0 and an empty
        // list to the shared view model. It then marks the message read through DeviceApi, with
        // empty success and error handlers, so failures are dropped silently.
        requireView().findViewById<ImageView>(R.id.main_top_notice_close).setOnClickListener {
            requireView().findViewById<DisableParentInterceptTouchLayout>(R.id.main_top_notice_container).visibility = View.GONE
            val uid = UserManager.getInstance().uid
            mMainViewModel.userMessage.value = UserMessage(type - 1, 0, emptyList())
            DeviceApi().readMessage(uid, newMsg.id)
                .subscribe({ }, { })
        }
        // A tap on the banner opens the message list when there is no URL; otherwise it opens the
        // H5 detail screen with the message attached under bundle_key_user_message.
        requireView().findViewById<DisableParentInterceptTouchLayout>(R.id.main_top_notice_container).setOnClickListener {
            requireView().findViewById<DisableParentInterceptTouchLayout>(R.id.main_top_notice_container).visibility = View.GONE
            if (newMsg.url.isNullOrEmpty()) {
                startActivity(Intent(context, AppMsgActivity::class.java))
            } else {
                val intent = Intent(context, MsgH5DetailActivity::class.java)
                intent.putExtra("bundle_key_user_message", newMsg)
                context?.startActivity(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // Example: pause sets paused to true, and the next resume calls refreshPeriodically once
        // and clears the flag. The first resume after creation finds the flag false and does
        // nothing.
        if (paused) {
            paused = false
            mViewModel.refreshPeriodically()
        }
    }

}
