/*
 * Reads the device id and name from the intent and shows an inline floor picker. On Next it builds
 * a Device with that floor and the last known location and sends it with addEagle. On success it
 * stores the device as the last selected one, posts TimedCommand and Session events for it and
 * returns RESULT_OK, which also makes InputEagleNameActivity finish. A failure only shows a toast
 * and leaves the screen open.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.alroza.lib.pickerview.PickerView
import com.alroza.xinfeng.LocationManager2
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.Session
import com.alroza.xinfeng.event.TimedCommand
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.EagleBindResponse
import com.alroza.xinfeng.util.PreferenceStore
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.net.ApiRequester
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * The last step of binding a Pro: the floor it stands on and the place it is in, sent with its
 * name through app/ADD/appBind.
 */
class InputEagleInfoActivity : ToolbarStatusBarActivity() {

    private var deviceId: Long = 0
    private var eagleName: String = ""
    /**
     * Floor number counted from 1. The picker's listener sets it to the index plus one.
     */
    private var floor = 1
    private val apiRequester = ApiRequester()

    override fun getToolbarTitleResId(): Int = R.string.bind_eagle_info_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eagleName = intent.getStringExtra("bundle_key_eagle_name") ?: ""
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        // With no id (read as 0) or no name there is nothing to bind, so the screen closes before
        // any layout is set.
        if (deviceId <= 0 || eagleName.isEmpty()) {
            ToastUtils.show(R.string.msg_device_id_error)
            finish()
            return
        }
        setContentView(R.layout.activity_input_eagle_info)

        // Thirty labels for floors 1 to 30, where index i is floor i+1. Picking the third entry
        // gives options1 2 and floor 3.
        val floors = ArrayList((1..30).map { getString(R.string.bind_eagle_floor, it) })
        val container = findViewById<FrameLayout>(R.id.bind_eagle_floor_picker_container)
        val picker = PickerView.Builder(this) { options1: Int, _: Int, _: Int, _: View? ->
            floor = options1 + 1
        }.setDecorView(container).isDialog(false).build()
        picker.setPicker(floors)
        picker.setSelectOptions(floor - 1)
        picker.show()

        findViewById<View>(R.id.actionNext).setOnClickListener {
            // returnData runs first so the listener copies the shown selection into floor before
            // submitDevice reads it.
            picker.returnData()
            submitDevice()
        }
    }

    private fun submitDevice() {
        val device = Device().apply {
            id = deviceId
            name = eagleName
            // Inside apply, floor alone would mean the Device's own property, so the activity's
            // field is named through this@.
            floor = this@InputEagleInfoActivity.floor
            // With no last location the place fields stay unset, and the device is still sent.
            LocationManager2.getInstance().lastLocation?.also {
                latitude = it.latitude
                longitude = it.longitude
                altitude = it.altitude
                province = it.province
                city = it.city
                town = it.district
                street = it.street + it.streetNum
            }
        }
        showDefaultLoading()
        apiRequester.addEagle(device, object : ApiCallback<ApiResponse<EagleBindResponse>>() {
            override fun onSuccess(call: Call<ApiResponse<EagleBindResponse>>, response: Response<ApiResponse<EagleBindResponse>>) {
                cancelLoadingMessage()
                ToastUtils.show(R.string.msg_bind_success)
                PreferenceStore.getInstance().putLong("last_selected_device_id", deviceId)
                EventBus.getDefault().post(TimedCommand.ofStart(deviceId))
                EventBus.getDefault().post(Session(deviceId, 1))
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun handleFailure(call: Call<ApiResponse<EagleBindResponse>>, t: Throwable) {
                cancelLoadingMessage()
                // Only a ResultException with errCode 10109 gets the already-bound text. Any other
                // failure gets the generic one.
                if (t is ApiException.ResultException && t.errCode == 10109) {
                    ToastUtils.show(R.string.msg_device_already_bound)
                } else {
                    ToastUtils.show(R.string.msg_bind_failed)
                }
            }
        })
    }
}
