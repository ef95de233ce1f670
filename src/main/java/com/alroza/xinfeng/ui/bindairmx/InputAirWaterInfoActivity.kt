/*
 * Collects room and water-type details for a device whose id and name arrive in the launch intent,
 * then sends them to the server to complete binding. The screen has two steps. In the room step,
 * one of three embedded wheel pickers sets selectedArea. The next button leads to the water step,
 * where the water type is chosen and bind is pressed. On success the id is stored, events are
 * posted on the default EventBus and the activity finishes with RESULT_OK.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.api2.DeviceApi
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

class InputAirWaterInfoActivity : ToolbarStatusBarActivity() {

    private var deviceId: Long = 0
    /**
     * Stay at 0.0 unless a last known location exists at submit time. A 0.0 latitude or longitude
     * is treated as having no fix.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var altitude: Double = 0.0
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var street: String? = null
    /**
     * Either 1 or 2, set by the water-type buttons. It stays 2 if the user never taps either
     * button.
     */
    private var waterType = 2
    /**
     * Text of the picked room option, checked for empty before submission. Every showPicker call
     * resets it to the preset entry.
     */
    private var selectedArea: String? = null

    private var awName: String = ""

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    /**
     * Acts as the back step of the two-step flow. The activity closes only when the water step is
     * not visible.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.awBindWaterSelector).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.awBindRoomSelector).visibility = View.VISIBLE
            findViewById<View>(R.id.awBindWaterSelector).visibility = View.GONE
        } else {
            super.onBackPressed()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        awName = intent.getStringExtra("bundle_key_eagle_name").toString()
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)

        // Requires a positive id and a non-empty name. Otherwise the activity closes before any
        // layout is set.
        if (deviceId <= 0 || awName.isEmpty()) {
            ToastUtils.show("AIRMX Pro id 错误")
            finish()
            return
        }

        setContentView(R.layout.activity_input_airw_info)

        // Each room button first hides and empties the other two containers. That way only one
        // wheel exists at a time, and the next showPickerIfHidden call builds a fresh one.
        findViewById<RoundTextView>(R.id.awBedroom).setOnClickListener {
            findViewById<FrameLayout>(R.id.awLivingRoomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            findViewById<FrameLayout>(R.id.awOtherRoomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            // Bedroom uses the two-entry list with its second entry preselected. Living room and
            // area start at their first entry.
            showPickerIfHidden(bathroomOptions, findViewById(R.id.awBedroomPickerContainer), 1)
        }
        findViewById<RoundTextView>(R.id.awLivingRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.awBedroomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            findViewById<FrameLayout>(R.id.awOtherRoomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            showPickerIfHidden(
                livingRoomOptions,
                findViewById(R.id.awLivingRoomPickerContainer),
                0
            )
        }
        findViewById<RoundTextView>(R.id.awOtherRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.awBedroomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            findViewById<FrameLayout>(R.id.awLivingRoomPickerContainer).also {
                it.visibility = View.GONE
                it.removeAllViews()
            }
            showPickerIfHidden(areaOptions, findViewById(R.id.awOtherRoomPickerContainer), 0)
        }
        // Moves to the water step without checking the room choice. submitDevice does that check.
        findViewById<RoundTextView>(R.id.actionNext).setOnClickListener {
            findViewById<LinearLayout>(R.id.awBindRoomSelector).visibility = View.GONE
            findViewById<View>(R.id.awBindWaterSelector).visibility = View.VISIBLE
        }

        // Shows the bedroom wheel on entry, which also fills selectedArea, so binding can go ahead
        // even if no room button is tapped.
        showPickerIfHidden(bathroomOptions, findViewById(R.id.awBedroomPickerContainer), 1)

        findViewById<RoundTextView>(R.id.deep_clean_action).setText(R.string.bind)
        findViewById<RoundTextView>(R.id.deep_clean_action).setOnClickListener {
            submitDevice()
        }
        findViewById<RoundTextView>(R.id.deep_clean_water_type1).setOnClickListener {
            val waterType1 = findViewById<RoundTextView>(R.id.deep_clean_water_type1)
            val waterType2 = findViewById<RoundTextView>(R.id.deep_clean_water_type2)
            updateWaterTypeViews(waterType1, waterType2, 1)
        }
        findViewById<RoundTextView>(R.id.deep_clean_water_type2).setOnClickListener {
            val waterType1 = findViewById<RoundTextView>(R.id.deep_clean_water_type1)
            val waterType2 = findViewById<RoundTextView>(R.id.deep_clean_water_type2)
            updateWaterTypeViews(waterType1, waterType2, 2)
        }

    }

    /**
     * Validates the input, fills in the location, then calls updateDeviceInfo with the current
     * waterType. The loading indicator is cancelled in both the success and the failure callback.
     */
    private fun submitDevice() {
        if (awName.isEmpty()) {
            ToastUtils.show("名称无效")
            return
        }
        if (selectedArea.isNullOrEmpty()) {
            ToastUtils.show("请选择房间类型")
            return
        }
        // Copies the last known location if there is one. street joins the street and the number
        // with no separator.
        LocationManager2.getInstance().lastLocation?.also {
            latitude = it.latitude
            longitude = it.longitude
            altitude = it.altitude
            province = it.province
            city = it.city
            district = it.district
            street = it.street + it.streetNum
        }
        // Without a usable fix, the listener is set to null and the request is still sent with the
        // zero coordinates.
        if (0.0 == latitude || 0.0 == longitude) {
            LocationManager2.getInstance().setListener(null)
        }
        showDefaultLoading()

        val device = Device().apply {
            this.id = deviceId
            this.name = awName
            // Non-null here, because the empty check above returns otherwise.
            this.area = selectedArea!!
            this.latitude = this@InputAirWaterInfoActivity.latitude
            this.longitude = this@InputAirWaterInfoActivity.longitude
            this.altitude = this@InputAirWaterInfoActivity.altitude
            this.province = this@InputAirWaterInfoActivity.province
            this.city = this@InputAirWaterInfoActivity.city
            this.town = this@InputAirWaterInfoActivity.district
            this.street = this@InputAirWaterInfoActivity.street
        }
        disposables.add(
            DeviceApi().updateDeviceInfo(device, waterType).subscribe({
                cancelLoadingMessage()
                ToastUtils.show("绑定成功")
                // The flag key includes the id; for example, id 42 gives
                // SHOW_child_lock_notice_42.
                PreferenceStore.getInstance().putBoolean(
                    // 添加之后显示童锁提示
                    String.format("SHOW_child_lock_notice_%s", deviceId), true
                )
                finishWithResult()
            }, { e: Throwable ->
                cancelLoadingMessage()
                // Code 10109 keeps the user on this screen. Code 20105 closes it without setting a
                // result. Any other failure only shows a generic message.
                if (e is ApiException.ResultException) {
                    when (e.errCode) {
                        10109 -> ToastUtils.show("设备已经被绑定")
                        20105 -> {
                            ToastUtils.show("名称已存在，请修改后重试")
                            finish()
                        }
                        else -> ToastUtils.show("绑定失败")
                    }
                } else {
                    ToastUtils.show("绑定失败")
                }
            })
        )
    }

    private fun updateWaterTypeViews(
        waterType1: RoundTextView,
        waterType2: RoundTextView,
        type: Int
    ) {
        // Stores the chosen type and highlights its button. The chosen button gets a white stroke
        // and white text, and the other one gets #545A6C. Tapping type 1 and then type 2 swaps the
        // colours back.
        this.waterType = type
        if (this.waterType == 1) {
            waterType1.delegate.setStrokeColor(Color.WHITE)
            waterType1.setTextColor(Color.WHITE)
            waterType2.delegate.setStrokeColor(Color.parseColor("#545A6C"))
            waterType2.setTextColor(Color.parseColor("#545A6C"))
        } else {
            waterType1.delegate.setStrokeColor(Color.parseColor("#545A6C"))
            waterType1.setTextColor(Color.parseColor("#545A6C"))
            waterType2.delegate.setStrokeColor(Color.WHITE)
            waterType2.setTextColor(Color.WHITE)
        }
    }

    /**
     * Saves the device as the last selected one, posts a start TimedCommand and a Session for it,
     * then returns RESULT_OK to the caller of start.
     */
    private fun finishWithResult() {
        PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
        EventBus.getDefault().post(TimedCommand.ofStart(deviceId))
        EventBus.getDefault().post(Session(deviceId, 1))
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Rebuilds only when the container is hidden. A second tap on the same room button therefore
     * keeps the wheel and the current selectedArea instead of resetting to the preset index.
     */
    private fun showPickerIfHidden(options: ArrayList<String>, container: ViewGroup, index: Int) {
        if (container.visibility != View.VISIBLE) {
            showPicker(options, container, index)
        }
    }

    private fun showPicker(options: ArrayList<String>, container: ViewGroup, index: Int) {

        // Removes any old wheel before a new one is built into this container.
        container.removeAllViews()
        container.visibility = View.VISIBLE


        // The callback maps the selected first-wheel position back to its option text and stores
        // it in selectedArea.
        val builder = PickerView.Builder(
            this
        ) { options1: Int, _: Int, _: Int, _: View? ->
            val tx: String = options[options1]
            selectedArea = tx
        }
        builder.setTitleText("")
        builder.setDecorView(container)
        builder.setTitleSize(13)
        builder.setBgColor(0)
        builder.setDividerType(WheelView.DividerType.GONE)
        builder.setTextColorCenter(Color.parseColor("#FFFFFF"))
        builder.setTextColorOut(Color.parseColor("#545A6C"))
        builder.setContentTextSize(16)
        builder.isCenterLabel(true)
        builder.setCyclic(false, true, true)
        builder.setOutSideCancelable(false)
        builder.setLineSpacingMultiplier(2f)
        // The top padding depends on the list size. livingRoomOptions has 4 entries and gets
        // -70dp. bathroomOptions has 2 and areaOptions has 11, so both fall to 0.
        builder.setLayoutRes(
            R.layout.picker_view_options
        ) { v: View ->
            // pull the wheel up for the four- and six-item lists
            val padding: Int = when (options.size) {
                2 -> 0
                4 -> DensityUtils.dp2px(this@InputAirWaterInfoActivity, -70f)
                6 -> DensityUtils.dp2px(this@InputAirWaterInfoActivity, -120f)
                else -> 0
            }
            v.findViewById<LinearLayout>(R.id.optionspicker).setPadding(0, padding, 0, 0)
        }
        // Not a dialog, so the picker draws inside the decor container set above.
        builder.isDialog(false)
        val pv = builder.build()
        pv.setPicker(options)
        pv.setSelectOptions(index)
        pv.show()
        // Stores the preset entry at once, so a wheel the user never scrolls still leaves
        // selectedArea filled.
        selectedArea = options[index]
    }

    companion object {

        /**
         * These lists are shared ArrayList instances. The getters below return those same objects,
         * so any change made through them alters every picker built afterwards.
         */
        private val bathroomOptions: ArrayList<String> = arrayListOf("带有卫生间的大卧室", "不带卫生间的卧室")
        private val livingRoomOptions: ArrayList<String> =
            arrayListOf("一居室客厅", "两居室客厅", "三居室客厅", "更大的客厅")
        private val areaOptions: ArrayList<String> = arrayListOf(
            "10平米以下", "10-15平米", "15-20平米", "20-25平米",
            "25-30平米", "30-35平米", "35-40平米", "40-45平米",
            "45-50平米", "50平米以上", "我不知道"
        )


        fun getBathroomOptions(): ArrayList<String> {
            return bathroomOptions
        }

        fun getLivingRoomOptions(): ArrayList<String> {
            return livingRoomOptions
        }

        fun getAreaOptions(): ArrayList<String> {
            return areaOptions
        }


        /**
         * Launches for a result. The extras use the keys that onCreate reads, and RESULT_OK comes
         * back on requestCode after a successful bind.
         */
        fun start(activity: Activity, awName: String, deviceId: Long, requestCode: Int) {
            val intent = Intent(activity, InputAirWaterInfoActivity::class.java)
            intent.putExtra("bundle_key_eagle_name", awName)
            intent.putExtra("bundle_key_device_id", deviceId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
