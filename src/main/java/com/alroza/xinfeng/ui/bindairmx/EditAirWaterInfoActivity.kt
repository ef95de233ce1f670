/*
 * Lets the user change a device's area by choosing from three option lists, each shown in its own
 * embedded wheel picker, and saves the choice through DeviceApi. The device arrives as an intent
 * extra put there by launch. onCreate preselects the picker whose list holds the current area.
 * Tapping a row empties the other two containers and builds a picker in its own. Each selection
 * writes selectedArea, which saveArea stores on the device, sends, and then posts on EventBus
 * before closing.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alroza.lib.pickerview.PickerView
import com.alroza.lib.pickerview.lib.WheelView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.model.Device
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.util.DensityUtils
import app.api2.DeviceApi
import kotlinx.android.synthetic.main.activity_aw_info.*
import org.greenrobot.eventbus.EventBus

class EditAirWaterInfoActivity : ToolbarStatusBarActivity() {
    /**
     * Assigned in onCreate before any listener is set. If the extra is invalid, the activity
     * finishes before this is assigned.
     */
    private lateinit var mAw: Device
    /**
     * Holds option text, not an index. It stays null until a picker is shown.
     */
    private var selectedArea: String? = null

    override fun getToolbarTitleResId() = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val awDevice = intent.getSerializableExtra("bundle_key_device_detail")
        // A missing or wrongly typed extra ends the screen before the layout is set, so no view
        // and no mAw is touched.
        if (awDevice == null || awDevice !is Device) {
            ToastUtils.show("无效参数")
            finish()
            return
        }
        mAw = awDevice
        setContentView(R.layout.activity_aw_info)
        awBedroom.setOnClickListener {
            awLivingRoomPickerContainer.visibility = View.GONE
            awLivingRoomPickerContainer.removeAllViews()
            awOtherRoomPickerContainer.visibility = View.GONE
            awOtherRoomPickerContainer.removeAllViews()
            // Index 1 preselects the second bedroom option. The other two rows start at index 0.
            showPickerIfHidden(bedroomOptions, awBedroomPickerContainer, 1)
        }
        awLivingRoom.setOnClickListener {
            awBedroomPickerContainer.visibility = View.GONE
            awBedroomPickerContainer.removeAllViews()
            awOtherRoomPickerContainer.visibility = View.GONE
            awOtherRoomPickerContainer.removeAllViews()
            showPickerIfHidden(livingRoomOptions, awLivingRoomPickerContainer, 0)
        }
        awOtherRoom.setOnClickListener {
            awBedroomPickerContainer.visibility = View.GONE
            awBedroomPickerContainer.removeAllViews()
            awLivingRoomPickerContainer.visibility = View.GONE
            awLivingRoomPickerContainer.removeAllViews()
            showPickerIfHidden(areaOptions, awOtherRoomPickerContainer, 0)
        }
        actionNext.setText(R.string.save)
        actionNext.setOnClickListener { saveArea() }
        // The lists are checked in this order and the first match wins. If the area matches none
        // of them, no picker is shown and selectedArea stays null until a row is tapped.
        val bedroomIndex = bedroomOptions.indexOf(mAw.area)
        if (bedroomIndex != -1) {
            showPickerIfHidden(bedroomOptions, awBedroomPickerContainer, bedroomIndex)
            return
        }
        val livingRoomIndex = livingRoomOptions.indexOf(mAw.area)
        if (livingRoomIndex != -1) {
            showPickerIfHidden(livingRoomOptions, awLivingRoomPickerContainer, livingRoomIndex)
            return
        }
        val otherRoomIndex = areaOptions.indexOf(mAw.area)
        if (otherRoomIndex != -1) {
            showPickerIfHidden(areaOptions, awOtherRoomPickerContainer, otherRoomIndex)
        }
    }

    private fun saveArea() {
        val chosenArea = selectedArea
        // This also covers the case where no picker was ever opened.
        if (chosenArea.isNullOrEmpty()) {
            ToastUtils.show("请选择房间类型")
            return
        }
        showDefaultLoading()
        // The area is set before the request. On failure mAw keeps the new area, but nothing is
        // posted and the screen stays open.
        mAw.area = chosenArea
        val disposable =
            DeviceApi().updateDevice(mAw, false).subscribe({
                cancelLoadingMessage()
                ToastUtils.show("修改成功")
                EventBus.getDefault().post(DeviceHolder(mAw))
                finish()
            }, { th -> cancelLoadingMessage(); ToastUtils.show("修改失败") })
        disposables.add(disposable)
    }

    private fun showPickerIfHidden(
        list: ArrayList<String>,
        group: ViewGroup,
        i: Int
    ) {
        // A visible container already holds its picker, so tapping the same row again keeps the
        // current selection. The other rows' handlers hide this container first, so switching rows
        // always builds a new picker.
        if (group.visibility == View.VISIBLE) {
            return
        }
        showPicker(list, group, i)
    }

    private fun showPicker(
        list: ArrayList<String>,
        group: ViewGroup,
        initialSelectIndex: Int
    ) {
        group.removeAllViews()
        group.visibility = View.VISIBLE
        // The callback maps the first wheel's index back to the option text. The other indexes are
        // ignored because only one list is set.
        val builder = PickerView.Builder(
            this
        ) { option1, _, _, _ ->
            selectedArea = list.get(option1)
        }
        builder.setTitleText("")
        builder.setDecorView(group)
        builder.setEmbedded()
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
        builder.setLayoutRes(R.layout.picker_view_options
        ) { v ->
            // Shift the wheel up depending on the number of options
            val d = if (list.size == 2) 0
            else if (list.size == 4) DensityUtils.dp2px(this@EditAirWaterInfoActivity, -70f)
            else if (list.size == 6) DensityUtils.dp2px(this@EditAirWaterInfoActivity, -120f)
            else 0
            // Trace: the four living-room options give -70dp in pixels, a negative top padding
            // that raises the wheel. The two bedroom options and the eleven area options fall
            // through to 0.
            v.findViewById<LinearLayout>(R.id.optionspicker).setPadding(0, d, 0, 0)
        }
        builder.isDialog(false)
        val pvDefaultRegion = builder.build()
        pvDefaultRegion.setPicker(list)
        // initialSelectIndex must lie within the list, or list.get below throws.
        pvDefaultRegion.setSelectOptions(initialSelectIndex)
        pvDefaultRegion.show()
        // The preselected option counts as chosen
        selectedArea = list.get(initialSelectIndex)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        /**
         * The device is stored under the same key that onCreate reads back with
         * getSerializableExtra.
         */
        fun launch(activity: Activity, aw: Device) {
            val intent = Intent(activity, EditAirWaterInfoActivity::class.java)
            intent.putExtra("bundle_key_device_detail", aw)
            activity.startActivity(intent)
        }

        /**
         * These lists are shared by every instance, and their sizes select the wheel padding in
         * showPicker.
         */
        val bedroomOptions = arrayListOf("带有卫生间的大卧室", "不带卫生间的卧室")
        val livingRoomOptions = arrayListOf("一居室客厅", "两居室客厅", "三居室客厅", "更大的客厅")
        val areaOptions =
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
