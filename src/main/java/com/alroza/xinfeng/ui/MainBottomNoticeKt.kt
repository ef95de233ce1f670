/*
 * Extension functions that switch the shared MainBottomNotice into one of several notice states.
 * Each state function sets currentType to a code for that state, calls show(), and then fills in
 * the title, subtitle, subtitle color, outside-click behavior and message click listener. Every
 * state function replaces the click listener, using null where there is no action, so a listener
 * from an earlier state never carries over. Timed states finish with a showTimed call, and
 * dismissNotice reuses that call with a short default. showDeviceUpdate and showAppUpdate change
 * nothing when the Activity is null, so the previous state stays on screen.
 */
package com.alroza.xinfeng.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.alroza.airwater.setting.AwUpdateActivity
import com.alroza.fan.setting.FanUpdateActivity
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.ui.layout.MainBottomNotice
import com.alroza.xinfeng.ui.offline.DeviceOfflineInstructionsActivity
import com.alroza.xinfeng.ui.setting.UpdateActivity
import com.alroza.xinfeng.ui.snow.SnowNavigator
import com.alroza.xinfeng.util.AppMarketUtil
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.NetworkUtil

internal fun MainBottomNotice.showLoading(subTitle: String?) {
    // Type code 3 is shared with showActiveNoiseReduction, so currentType alone cannot tell
    // loading and that warning apart.
    currentType = 3
    show()
    isOutsideClickable = false
    title = "正在连接..."
    setSubTitle(subTitle)
    setMsgOnClickListener(null)
}

internal fun MainBottomNotice.showNoWifi(subTitle: String?, refresh: () -> Unit) {
    currentType = 0
    show()
    title = "找不到网络"
    isOutsideClickable = false
    setSubTitle(subTitle)
    // The refresh callback runs on every tap, with no ClickThrottle check, unlike
    // showDeviceOffline.
    setMsgOnClickListener(View.OnClickListener {
        refresh.invoke()
    })
}

internal fun MainBottomNotice.showDeviceUpdate(
        activity: Activity?, deviceId: Long, deviceVer: String,
        hasAdmin: Boolean, eagleVersion: Int, deviceType: Int
) {
    // With a null activity nothing is changed at all, because both the subtitle color and the
    // navigation need it.
    activity?.let {
        currentType = 5
        show()
        isOutsideClickable = false
        title = "当前固件版本过低，请先更新至最新版本"
        if (hasAdmin) {
            // Blue is used only if resources is null; otherwise the color comes from the
            // colorPrimary resource.
            subTitleColor = activity.resources?.getColor(R.color.colorPrimary) ?: Color.BLUE
            subTitle = "现在去更新"
            setMsgOnClickListener(View.OnClickListener {
                // The update screen is chosen by deviceType: 1 opens UpdateActivity with the id
                // and version as extras, 3 opens the fan updater, and any other value goes to
                // AwUpdateActivity, which is the only path that also receives eagleVersion.
                if (deviceType == 1) {
                    val intent = Intent(activity, UpdateActivity::class.java)
                    intent.putExtra("bundle_key_device_id", deviceId)
                    intent.putExtra("bundle_key_eagle_version", deviceVer)
                    activity.startActivity(intent)
                } else if (deviceType == 3) {
                    // 风扇
                    FanUpdateActivity.launch(activity, deviceId, deviceVer)
                } else {
                    AwUpdateActivity.start(activity, deviceId, deviceVer, eagleVersion)
                }
            })
        } else if (!hasAdmin) {
            // Without admin rights the click listener is cleared, so tapping the notice does
            // nothing.
            subTitleColor = activity.resources?.getColor(R.color.text333) ?: Color.GRAY
            subTitle = "设备管理员有此权限"
            setMsgOnClickListener(null)
        }
    }
}

internal fun MainBottomNotice.showDeviceOffline(activity: Activity?, deviceId: Int, showOfflineDialog: Boolean = false, showLocalHint: Boolean = false) {
    currentType = 1
    isOutsideClickable = false
    show()
    title = "设备未连接Wi-Fi"
    subTitleColor = Color.parseColor("#008EFF")
    subTitle = "解决办法"
    // Taps pass through ClickThrottle first; the instructions screen opens only when the activity
    // is non-null and a network is available, otherwise a no-network toast is shown or, with no
    // activity, nothing happens.
    setMsgOnClickListener(View.OnClickListener {
        if (ClickThrottle.allowClick()) {
            activity?.let {
                if (NetworkUtil.isNetworkAvailable(it)) {
                    DeviceOfflineInstructionsActivity.start(it, deviceId, showOfflineDialog, showLocalHint)
                } else {
                    ToastUtils.show("当前无网络")
                }
            }
        }
    })
}

internal fun MainBottomNotice.showAppUpdate(activity: Activity?) {
    activity?.let {
        currentType = 4
        show()
        isOutsideClickable = false
        title = "当前App版本过低，请先更新至最新版本"
        subTitle = "现在去更新"
        // Opens the app market detail page for this app, using its package name written out as a
        // literal rather than read from the context.
        setMsgOnClickListener(View.OnClickListener {
            activity.apply {
                AppMarketUtil.openAppDetail(this, "com.alroza.xinfeng")
            }
        })
    }
}

internal fun MainBottomNotice.showActiveNoiseReduction() {
    currentType = 3
    show()
    isOutsideClickable = false
    title = "主动降噪已开启，由于主动降噪模块为精密仪器，对温度较为敏感，当室外温度低于-15°C时，请及时关闭主动降噪，以免损坏设备。"
    subTitle = ""
    setMsgOnClickListener(null)
    // Unlike the loading notice that shares type 3, this warning ends with a 4000 ms showTimed
    // call.
    showTimed(4000)
}

internal fun MainBottomNotice.showForbidden(bindDevice: BindDevice, deleteListener: (BindDevice) -> Unit) {
    currentType = 6
    show()
    isOutsideClickable = false
    // master == 1 takes precedence over forbiddenType, so the owner always sees the reset message;
    // for shared users, forbiddenType 2 means the device was reset and any other value means
    // sharing was revoked.
    title = if (bindDevice.master == 1) {
        "Acme 设备已被重置"
    } else {
        if (bindDevice.forbiddenType == 2) {
            "Acme 设备已被重置，请联系管理员重新获取共享权限"
        } else {
            "管理员已取消对您的设备共享"
        }
    }
    subTitle = "删除设备"
    subTitleColor = Color.parseColor("#008EFF")
    // The same BindDevice is handed back to deleteListener, so the caller decides how the deletion
    // is carried out.
    setMsgOnClickListener(View.OnClickListener {
        deleteListener.invoke(bindDevice)
    })
}

internal fun MainBottomNotice.showNoBindSnow(activity: Activity?, type: Int) {
    // Only types 0 and 2 have a message; any other type leaves the title empty.
    val message: String = when (type) {
        0 -> "空气检测仪未连接 Wi-Fi"
        2 -> "这台 Acme Pro 未连接空气检测仪"
        else -> ""
    }

    currentType = 2
    isOutsideClickable = true
    show()
    title = message
    subTitle = "智能模式暂时无法使用"
    setMsgOnClickListener(View.OnClickListener {
        // The device is read from the MqttEagleManager singleton at tap time, not when the notice
        // is shown; a null device or activity makes the tap do nothing.
        val device: Device? = MqttEagleManager.getInstance().device
        if (activity != null && device != null) {
            // A type other than 0 or 2 opens nothing, but still reaches showTimed(10), the same
            // call dismissNotice uses to hide the notice early.
            when (type) {
                0 -> SnowNavigator.openBindHint(activity, device.id, device.key, MqttEagleManager.getInstance().maxRetry)
                2 -> SnowNavigator.openBindPage(activity, device.id, device.key, device.version)
            }
            showTimed(10)
        }
    })
    showTimed(5000)
}

/**
 * A generic timed message with no click action; title and subTitle may be null and are assigned
 * exactly as given.
 */
internal fun MainBottomNotice.showNotice(title: String?, subTitle: String?, duration: Long = 5000) {
    currentType = 7
    show()
    isOutsideClickable = true
    this.title = title
    this.subTitle = subTitle
    setMsgOnClickListener(null)
    showTimed(duration)
}

/**
 * 提前隐藏通知顶上通知
 */
internal fun MainBottomNotice.dismissNotice(duration: Long = 1500) {
    showTimed(duration)
}
