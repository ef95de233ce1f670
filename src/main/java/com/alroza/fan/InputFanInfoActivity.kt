/*
 * Collects a room type for a device that is being bound for the first time, then uploads it
 * together with the last known location. The launch helper puts the device name and id into the
 * intent, and onCreate checks them before wiring the screen. Three room buttons each show their
 * own picker, and only one picker is visible at a time. Every picker writes its current entry into
 * area. Next calls bindDevice, which builds a Device from area and the location fields and uploads
 * it. On success the screen stores flags, posts events and returns RESULT_OK to the caller.
 */
package com.alroza.fan

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.api2.FanApi
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.lib.WheelView
import com.alroza.xinfeng.LocationManager2
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.event.Session
import com.alroza.xinfeng.event.TimedCommand
import com.alroza.xinfeng.model.Device
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.util.DensityUtils
import org.greenrobot.eventbus.EventBus

/**
 * 初次绑定风扇，录入房间信息
 */
class InputFanInfoActivity : ToolbarStatusBarActivity() {
    private lateinit var mAwName: String
    private var deviceId: Long = 0
    /**
     * The location fields stay at 0.0 or null unless a last location is known when Next is
     * pressed. They are sent as they are either way.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var altitude: Double = 0.0
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var street: String? = null
    /**
     * Holds the text of the current picker entry. It is set whenever a picker is shown and
     * whenever a selection is made. bindDevice refuses to upload while it is null or empty.
     */
    private var area: String? = null

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.let {
            mAwName = it.getStringExtra("bundle_key_eagle_name").toString()
            deviceId = it.getLongExtra("bundle_key_device_id", 0)
            // Both values come from launch. If either check fails, the screen closes before any
            // layout is set.
            if (deviceId <= 0 || mAwName.isNullOrEmpty()) {
                ToastUtils.show("AIRMX Pro id 错误")
                finish()
                return
            }
        }

        setContentView(R.layout.activity_inputdevicename)
        // Each room button first hides and empties the other two containers. This keeps a single
        // picker on screen, so area always follows the last picker shown.
        findViewById<RoundTextView>(R.id.fanBedroom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).removeAllViews()
            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).removeAllViews()

            showPickerIfHidden(
                bedroomTypes,
                findViewById(R.id.fanBedroomPickerContainer),
                1
            )
        }
        findViewById<RoundTextView>(R.id.fanLivingRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).removeAllViews()
            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).removeAllViews()

            showPickerIfHidden(
                livingRoomCounts,
                findViewById(R.id.fanLivingRoomPickerContainer)
            )
        }
        findViewById<RoundTextView>(R.id.fanOtherRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).removeAllViews()
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).removeAllViews()

            showPickerIfHidden(
                otherRoomSizes,
                findViewById(R.id.fanOtherRoomPickerContainer)
            )
        }
        findViewById<RoundTextView>(R.id.actionNext).setOnClickListener { bindDevice() }
        findViewById<RoundTextView>(R.id.actionNext).setText(R.string.inputfaninfo_button_next)

        // The bedroom picker opens at once with its second entry preselected, so area is filled
        // and Next works without any choice being made.
        showPickerIfHidden(
            bedroomTypes,
            findViewById(R.id.fanBedroomPickerContainer),
            1
        )
    }

    private fun bindDevice() {
        val deviceName = mAwName
        if (deviceName.isNullOrEmpty()) {
            ToastUtils.show("名称无效")
            return
        }

        // Copying the property to a local lets Kotlin smart-cast it to non-null after the check.
        val area = area
        if (area.isNullOrEmpty()) {
            ToastUtils.show("请选择房间类型")
            return
        }

        // If no last location exists, the fields keep whatever values they already had. The street
        // and its number are joined without a separator.
        LocationManager2.getInstance().getLastLocation()?.also {
            latitude = it.latitude
            longitude = it.longitude
            altitude = it.altitude
            province = it.province
            city = it.city
            district = it.district
            street = it.street + it.streetNum
        }

        // With no coordinates the location manager's listener is cleared, but the upload still
        // proceeds with zeros.
        if (latitude == 0.0 || longitude == 0.0) {
            LocationManager2.getInstance().setListener(null)
        }

        showDefaultLoading()

        val device = Device()
        device.id = deviceId
        device.name = deviceName
        device.area = area
        device.latitude = latitude
        device.longitude = longitude
        device.altitude = altitude
        device.province = province
        device.city = city
        device.town = district
        device.street = street

        // The subscription is kept in disposables. Both the success and the error callback close
        // the loading indicator before doing anything else.
        disposables.add(FanApi().uploadDevice(device)
            .subscribe({
                cancelLoadingMessage()
                ToastUtils.show("绑定成功")
                // The key is per device, so id 42 gives SHOW_child_lock_notice_42. It is set to
                // true after each successful bind.
                val showFlag = String.format("SHOW_child_lock_notice_%s", deviceId)
                PreferenceStore.getInstance().putBoolean(showFlag, true)
                finishWithResult()
            }) { throwable ->
                cancelLoadingMessage()
                if (throwable is ApiException.ResultException) {
                    // Only 30105 also closes the screen, and it does so without setting a result.
                    // Every other failure leaves the screen open so the user can press Next again.
                    when (throwable.errCode) {
                        30109 -> ToastUtils.show("设备已经被绑定")
                        30105 -> {
                            ToastUtils.show("名称已存在，请修改后重试")
                            finish()
                        }
                        else -> ToastUtils.show("绑定失败")
                    }
                } else {
                    ToastUtils.show("绑定失败")
                }
            })
    }

    /**
     * Saves the device as the last selected one and posts a start command and a Session for it.
     * Only then does it return RESULT_OK and finish.
     */
    private fun finishWithResult() {
        PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
        EventBus.getDefault().post(TimedCommand.ofStart(deviceId))
        EventBus.getDefault().post(Session(deviceId, 1))

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showPickerIfHidden(
        strings: ArrayList<String>,
        container: ViewGroup,
        defaultSelectedIndex: Int = 0
    ) {
        // Tapping the button of the picker that is already visible does nothing, so the current
        // choice survives.
        if (container.visibility != View.VISIBLE) {
            showPicker(strings, container, defaultSelectedIndex)
        }
    }

    private fun showPicker(
        strings: ArrayList<String>,
        container: ViewGroup,
        defaultSelectedIndex: Int
    ) {
        // The picker is rebuilt from scratch each time its container is shown, so old picker views
        // are removed first.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        // Scrolling the wheel stores the chosen string itself as area, not its index.
        val pvOptions = PickerView.Builder(this) { options1, _, _, _ ->
            this.area = strings[options1]
        }
            .setSubmitText("")
            .setDecorView(container)
            .isDialog(false)
            .setContentTextSize(13)
            .setDividerType(WheelView.DividerType.GONE)
            .setBgColor(Color.parseColor("#FFFFFF"))
            .setTitleBgColor(Color.parseColor("#545A6C"))
            .setTitleSize(16)
            .isCenterLabel(true)
            .setCyclic(false, true, true)
            .setOutSideCancelable(false)
            .setTitleHeight(2f)
            .setLayoutRes(R.layout.sf_pickerview_options) { v ->
                var dq = 0

                // The top padding shifts the wheel according to the list length. A list of 6 gives
                // -120dp and a list of 4 gives -70dp, so the living room list gets -70dp. The
                // bedroom list (2 entries) and the other room list (11 entries) keep 0.
                val optionspickerSize = strings.size
                if (optionspickerSize == 6) {
                    dq = DensityUtils.dp2px(this@InputFanInfoActivity, -120.0f)
                } else if (optionspickerSize == 4) {
                    dq = DensityUtils.dp2px(this@InputFanInfoActivity, -70.0f)
                } else if (optionspickerSize == 2) {
                    dq = 0
                }

                val optionspicker =
                    v.findViewById<LinearLayout>(R.id.optionspicker)
                optionspicker.setPadding(0, dq, 0, 0)
            }
            .setWindowHidden(false)
            .build()

        with(pvOptions) {
            setPicker(strings)
            setSelectOptions(defaultSelectedIndex)
            show()
        }

        // Setting area here means a picker that is never scrolled still leaves a valid value.
        // defaultSelectedIndex must be below strings.size: here it is 1 for the bedroom list (2
        // entries) and 0 for the rest.
        area = strings[defaultSelectedIndex]
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        /**
         * The caller's requestCode receives RESULT_OK only after a successful upload.
         */
        fun launch(
            activity: Activity,
            deviceName: String,
            deviceId: Long,
            requestCode: Int
        ) {
            val starter = Intent(activity, InputFanInfoActivity::class.java)
            starter.putExtra("bundle_key_eagle_name", deviceName)
            starter.putExtra("bundle_key_device_id", deviceId)
            activity.startActivityForResult(starter, requestCode)
        }

        /**
         * These shared lists are shown in order. The selected text is sent as the device area
         * exactly as it is displayed.
         */
        val bedroomTypes: ArrayList<String> =
            arrayListOf(
                "带有卫生间的大卧室",
                "不带卫生间的卧室"
            )
        val livingRoomCounts: ArrayList<String> =
            arrayListOf("一居室客厅", "两居室客厅", "三居室客厅", "更大的客厅")
        val otherRoomSizes: ArrayList<String> =
            arrayListOf(
                "10平米以下",
                "10-15平米",
                "15-20平米",
                "20-25平米",
                "25-30平米",
                "30-35平米",
                "35-40平米",
                "40-45平米",
                "45-50平米",
                "50平米以上",
                "我不知道"
            )
    }
}
