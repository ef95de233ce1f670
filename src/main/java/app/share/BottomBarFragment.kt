/*
 * Drives the bottom bar of a device share screen: the device type label, hardware id, version text
 * and a share control. setShareEnabled, updatePower and setFanState change canShare, power, mode
 * or cadrValid, and each of them then calls updateShareIcon to recompute the icon's image and
 * enabled state. bindDevice uses the device type, then shareMode, to choose whether the text
 * button or the icon opens the share screen. setShareMode must therefore run before bindDevice to
 * take effect.
 */
package app.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alroza.airwater.report.AwReportShareActivity
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.msg.MqttFanControl
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.util.ScreenUtils
import com.briroza.core.base.BaseViewFragment

class BottomBarFragment : BaseViewFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_fan_share_bottom
    }

    override fun initViews() {}

    override fun loadData() {
        val userInfo = UserManager.getInstance().userInfo
        // Style 1 gets the AE color and icon. Any other value, or missing user info, gets the 9D
        // variant.
        if (userInfo?.shareInStyle == 1) {
            rootView.findViewById<TextView>(R.id.bottomShare)
                .setTextColor(resources.getColor(R.color.color_AE))
            val dp1 = resources.getDrawable(R.mipmap.bottom_icon_share_in_ae)
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size.
            dp1.setBounds(0, 0, dp1.minimumWidth, dp1.minimumHeight)
            rootView.findViewById<TextView>(R.id.bottomShare).setCompoundDrawables(dp1, null, null, null)
        } else {
            rootView.findViewById<TextView>(R.id.bottomShare)
                .setTextColor(resources.getColor(R.color.color_9D))
            val dp1 = resources.getDrawable(R.mipmap.bottom_icon_share_in)
            dp1.setBounds(0, 0, dp1.minimumWidth, dp1.minimumHeight)
            rootView.findViewById<TextView>(R.id.bottomShare).setCompoundDrawables(dp1, null, null, null)
        }
        // Bottom padding equal to the navigation bar height keeps the content above that bar. This
        // cast requires the context to be an Activity.
        val navHeight = ScreenUtils.getNavigationBarHeight(context as Activity?)
        rootView.setPadding(0, 0, 0, navHeight)
    }

    private fun copyText(text: String) {
        // The non-null cast requires the fragment to be attached, because a null context fails it.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("invite code", text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show("复制成功")
    }

    private var mode: Int = 0
    private var power = 0
    /**
     * canShare starts false, so the icon stays disabled until setShareEnabled(true) is called.
     * Mode 1 selects the BLE icons and any other mode the Wi-Fi icons.
     */
    private var cadrValid = true
    private var canShare = false


    private fun showDisabledIcon() {
        rootView.findViewById<ImageView>(R.id.fanShareBottomIv).setImageResource(if (mode == 1) R.mipmap.btn_share_ble_disable else R.mipmap.btn_share_wifi_disable)
        rootView.findViewById<ImageView>(R.id.fanShareBottomIv).isEnabled = false
    }

    private fun updateShareIcon() {
        // The icon is enabled only when sharing is allowed, power is 1 and cadr is valid. For
        // example, canShare true with power 0 still leaves it disabled.
        if (canShare) {
            if (power == 1) {
                if (cadrValid) {
                    rootView.findViewById<ImageView>(R.id.fanShareBottomIv).setImageResource(if (mode == 1) R.mipmap.btn_share_ble else R.mipmap.btn_share_wifi)
                    rootView.findViewById<ImageView>(R.id.fanShareBottomIv).isEnabled = true
                } else {
                    showDisabledIcon()
                }
            } else {
                showDisabledIcon()
            }
        } else {
            showDisabledIcon()
        }
    }

    fun setFanState(mode: Int, cadr: Int) {
        this.mode = mode
        // Readings of 99999 or more count as invalid: cadr 350 enables the icon, while 99999
        // disables it.
        this.cadrValid = cadr < 99999
        updateShareIcon()
    }

    /**
     * Defaults to 10, so devices other than types 1, 2 and 20 get the icon button.
     */
    private var shareMode: Int = 10

    fun setShareMode(shareMode: Int) {
        this.shareMode = shareMode
    }

    fun updatePower(control: MqttFanControl?) {
        power = control?.power!!
        updateShareIcon()
    }

    fun bindDevice(device: Device) {
        rootView.findViewById<TextView>(R.id.bottomDeviceType).text = device.deviceShortName
        if (device.deviceShortName.contains("暖风机")) {
            rootView.findViewById<TextView>(R.id.bottomDeviceType).text = "AirHeater"
        }
        // The icon starts hidden. Only the shareMode 10 branch shows it, so updateShareIcon has a
        // visible effect only there.
        rootView.findViewById<ImageView>(R.id.fanShareBottomIv).visibility = View.GONE
        // Device type is checked before shareMode, so types 1, 2 and 20 always use the text
        // button.
        when {
            device.deviceType == 2 || device.deviceType == 20 -> {
                rootView.findViewById<TextView>(R.id.bottomShare)
                    .setOnClickListener { AwReportShareActivity.start(context, device, 10001) }
            }

            device.deviceType == 1 -> {
                rootView.findViewById<TextView>(R.id.bottomShare)
                    .setOnClickListener { v ->
                        AwReportShareActivity.start(context, device, 10001)
                    }
            }

            shareMode == 10 -> {
                rootView.findViewById<TextView>(R.id.bottomShare).visibility = View.GONE
                rootView.findViewById<ImageView>(R.id.fanShareBottomIv).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.fanShareBottomIv)
                    .setOnClickListener { AwReportShareActivity.start(context, device, 10001) }
            }

            else -> {
                // Any other mode hides the share text, which leaves no share control and only a
                // fixed type label.
                rootView.findViewById<TextView>(R.id.bottomDeviceType).text = "Air Flow"
                rootView.findViewById<TextView>(R.id.bottomShare).visibility = View.GONE
            }
        }
        rootView.findViewById<TextView>(R.id.bottomDeviceSeq)
            .text = "硬件 ID：" + LocationDateUtils.formatCardNumber(device.seqno)
        rootView.findViewById<TextView>(R.id.bottomDeviceVer).text =
            "airOS 版本：" + device.version + "  App 版本：3.1.3"
        // Both labels are read when clicked, and each copies the id and version lines together.
        rootView.findViewById<TextView>(R.id.bottomDeviceSeq)
            .setOnClickListener {
                val seq =
                    rootView.findViewById<TextView>(R.id.bottomDeviceSeq).text.toString()
                val ver =
                    rootView.findViewById<TextView>(R.id.bottomDeviceVer).text.toString()
                copyText("$seq\n$ver")
            }
        rootView.findViewById<TextView>(R.id.bottomDeviceVer)
            .setOnClickListener {
                val seq =
                    rootView.findViewById<TextView>(R.id.bottomDeviceSeq).text.toString()
                val ver =
                    rootView.findViewById<TextView>(R.id.bottomDeviceVer).text.toString()
                copyText("$seq\n$ver")
            }
    }

    fun setShareEnabled(enabled: Boolean) {
        this.canShare = enabled
        updateShareIcon()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
