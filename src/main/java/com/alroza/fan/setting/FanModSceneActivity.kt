/*
 * Lets the user assign a room category or size to a device and saves that choice through the fan
 * API. Three buttons each open one wheel picker in its own container and hide and empty the other
 * two, so only one picker is shown at a time. The picker's callback and `showPicker` both write
 * `selectedArea`, which `saveScene` reads. The intent must carry a `Device` under the same key
 * `start` uses, or the screen closes before any layout is set.
 */
package com.alroza.fan.setting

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
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.model.Device
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.util.DensityUtils
import org.greenrobot.eventbus.EventBus

class FanModSceneActivity : ToolbarStatusBarActivity() {

    /**
     * Set only from the intent extra; if the extra is not a `Device`, `onCreate` finishes and
     * returns before any handler that reads this field is registered.
     */
    private lateinit var mAw: Device
    override fun getToolbarTitleResId(): Int {
        return 0
    }

    /**
     * Null until a picker is shown; afterwards it always holds the row currently selected in the
     * visible picker.
     */
    private var selectedArea: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read with the same key that `start` writes, so the two must change together.
        val args = intent.getSerializableExtra("bundle_key_device_detail")

        if (args is Device) {
            mAw = args
        } else {
            ToastUtils.show("无效参数")
            finish()
            return
        }

        setContentView(R.layout.fan_activity_mod_scene)
        // Clearing the other containers leaves them `GONE`, so a later tap on their button passes
        // the visibility check in `showPickerIfHidden` and rebuilds that picker.
        findViewById<RoundTextView>(R.id.fanBedroom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            val bedroomOptions = getBedroomOptions()
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).apply {
                // Passes 1, so a fresh bedroom picker opens on the second of its two rows rather
                // than the first.
                showPickerIfHidden(bedroomOptions, this, 1)
            }
        }

        findViewById<RoundTextView>(R.id.fanLivingRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            val livingRoomOptions = getLivingRoomOptions()
            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).apply {
                showPickerIfHidden(livingRoomOptions, this)
            }
        }

        findViewById<RoundTextView>(R.id.fanOtherRoom).setOnClickListener {
            findViewById<FrameLayout>(R.id.fanBedroomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer).apply {
                visibility = View.GONE
                removeAllViews()
            }

            val areaOptions = getAreaOptions()
            findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer).apply {
                showPickerIfHidden(areaOptions, this)
            }
        }

        findViewById<RoundTextView>(R.id.actionNext).setText(R.string.fan_finish)
        findViewById<RoundTextView>(R.id.actionNext).setOnClickListener {
            saveScene()
        }

        // Preselects the list that contains the device's current area, checking bedroom, then
        // living room, then size options. If the area is in none of them, no picker opens,
        // `selectedArea` stays null, and `saveScene` refuses to save until the user picks a row.
        val bedroomOptions = getBedroomOptions()
        var idx = bedroomOptions.indexOf(mAw.area)
        if (idx != -1) {
            // 在bedroomOptions中
            val bedroomPickerContainer = findViewById<FrameLayout>(R.id.fanBedroomPickerContainer)
            showPickerIfHidden(bedroomOptions, bedroomPickerContainer, idx)
        } else {
            val livingRoomOptions = getLivingRoomOptions()
            idx = livingRoomOptions.indexOf(mAw.area)

            if (idx != -1) {
                // 在livingRoomOptions中
                val livingRoomPickerContainer =
                    findViewById<FrameLayout>(R.id.fanLivingRoomPickerContainer)
                showPickerIfHidden(livingRoomOptions, livingRoomPickerContainer, idx)
            } else {
                val areaOptions = getAreaOptions()
                idx = areaOptions.indexOf(mAw.area)
                if (idx != -1) {
                    val areaPickerContainer = findViewById<FrameLayout>(R.id.fanOtherRoomPickerContainer)
                    showPickerIfHidden(areaOptions, areaPickerContainer, idx)
                }
            }
        }
    }

    private fun saveScene() {
        val area = selectedArea
        if (area == null || area.isEmpty()) {
            ToastUtils.show("请选择房间类型")
            return
        }

        showDefaultLoading()
        // The area is written onto the device before the request is made, and the device object is
        // sent with it.
        mAw.area = area
        val api = FanApi()
        val disposable =
            api.updateDeviceLocation(mAw, false).subscribe({
                cancelLoadingMessage()
                ToastUtils.show(R.string.fan_tip_change_location_success)
                // On success, the updated device is posted on the EventBus as a `DeviceHolder`
                // before the screen closes.
                EventBus.getDefault().post(DeviceHolder(mAw))
                finish()
            }, {
                cancelLoadingMessage()
                ToastUtils.show(R.string.fan_tip_change_location_fail)
            })
        // The subscription is added to the activity's `disposables` collection.
        disposables.add(disposable)
    }

    /**
     * Returning early when the picker is already visible means a second tap on the same button
     * keeps the current selection instead of resetting it to `def`.
     */
    private fun showPickerIfHidden(
        options: ArrayList<String>,
        container: ViewGroup,
        def: Int = 0
    ) {
        if (container.visibility == View.VISIBLE) {
            return
        }

        showPicker(options, container, def)
    }

    /**
     * `def` must be a valid index into `list`, because `list[def]` is read directly at the end.
     */
    private fun showPicker(
        list: ArrayList<String>,
        container: ViewGroup,
        def: Int
    ) {
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val pickerBuilder = PickerView.Builder(
            this
        ) { options1, _, _, _ -> selectedArea = list[options1] }

        // 标题
        pickerBuilder.setTitleText("")
        pickerBuilder.setDecorView(container)

        val pickerTextSize = 13
        pickerBuilder.setContentTextSize(pickerTextSize)
        pickerBuilder.setBgColor(0)
        pickerBuilder.setDividerType(WheelView.DividerType.GONE)

        // 设置文字颜色
        pickerBuilder.setTextColorCenter(Color.parseColor("#FFFFFF"))
        pickerBuilder.setTextColorOut(Color.parseColor("#545A6C"))

        pickerBuilder.setTitleSize(16)
        pickerBuilder.setLinkage(true)
        pickerBuilder.setCyclic(false, true, true)
        pickerBuilder.isCenterLabel(false)
        pickerBuilder.setLineSpacingMultiplier(2.0f)
        pickerBuilder.setLayoutRes(
            R.layout.pickerview_options
        ) { v: View ->
            val count = list.size
            var paddingTop = 0
            // Shifts the wheel upward by list size. Two rows get no shift, four rows get -70dp,
            // and six rows get -120dp. Any other count, such as the 11 size options, stays at 0.
            if (count == 2) {
                paddingTop = 0
            } else if (count == 4) {
                paddingTop = DensityUtils.dp2px(this@FanModSceneActivity, -70.0f)
            } else if (count == 6) {
                paddingTop = DensityUtils.dp2px(this@FanModSceneActivity, -120.0f)
            }
            val optionspicker = v.findViewById<LinearLayout>(R.id.optionspicker)
            optionspicker.setPadding(0, paddingTop, 0, 0)
        }
        pickerBuilder.isDialog(false)
        val pickerView = pickerBuilder.build()
        pickerView.setPicker(list)
        pickerView.setSelectOptions(def)
        pickerView.show()
        // The picker may not report the initial row through its callback, so the default is stored
        // explicitly. This lets a user who never scrolls still save.
        selectedArea = list[def]
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {

        /**
         * These lists are shared statically across instances, and the getters return these same
         * `ArrayList` objects.
         */
        private val bedroomOptions =
            arrayListOf(
                "带有卫生间的大卧室",
                "不带卫生间的卧室"
            )
        private val livingRoomOptions =
            arrayListOf("一居室客厅", "两居室客厅", "三居室客厅", "更大的客厅")
        private val areaOptions =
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

        fun getBedroomOptions() = bedroomOptions

        fun getLivingRoomOptions() = livingRoomOptions

        fun getAreaOptions() = areaOptions

        /**
         * Puts the device under the key that `onCreate` reads back with `getSerializableExtra`.
         */
        fun start(activity: Activity, device: Device) {
            val intent = Intent(activity, FanModSceneActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            activity.startActivity(intent)
        }
    }
}
