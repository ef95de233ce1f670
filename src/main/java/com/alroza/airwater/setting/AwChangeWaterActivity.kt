/*
 * Lets the user pick one of two water types for a device, save it to the server, then push
 * report-interval settings over MQTT. onCreate checks the device extra and wires both type buttons
 * and the save button to onClick. highlightWaterType repaints the buttons and also records
 * selectedWaterType, so the highlighted button and the value that gets saved always match. Saving
 * writes that value into the device and calls updateDevice. On success the screen sends the
 * interval message, returns the chosen type to its caller and finishes.
 */
package com.alroza.airwater.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval
import com.alroza.xinfeng.DeviceState
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer

class AwChangeWaterActivity : ToolbarStatusBarActivity(), View.OnClickListener {

    private lateinit var device: Device
    /**
     * Holds 1 or 2 after a tap; before any tap, initWaterTypeViews replaces the default with
     * device.waterType.
     */
    private var selectedWaterType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_change_water)
        val deviceObj = intent.getSerializableExtra("bundle_key_device_detail")
        // An absent or wrongly typed device extra closes the screen, and the return keeps every
        // later step from touching the unset device.
        if (deviceObj == null || deviceObj !is Device) {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        device = deviceObj
        initWaterTypeViews()
    }

    private fun initWaterTypeViews() {
        findViewById<RoundTextView>(R.id.waterType1).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.waterType2).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.water_save_action).setOnClickListener(this)
        // The initial highlight comes from the device's stored type, which also seeds
        // selectedWaterType.
        highlightWaterType(findViewById(R.id.waterType1), findViewById(R.id.waterType2), device.waterType)
    }

    private fun highlightWaterType(wt1View: RoundTextView, wt2View: RoundTextView, waterType: Int) {
        val selBg = Color.parseColor("#545A6C")
        val unselBg = Color.WHITE
        val selText = Color.WHITE
        val unselText = Color.parseColor("#545A6C")
        selectedWaterType = waterType
        // Only 1 highlights the first button, and every other value highlights the second; for
        // example, 0 shows the second button selected while selectedWaterType stays 0.
        if (waterType == 1) {
            wt1View.delegate.backgroundColor = selBg
            wt1View.setTextColor(selText)
            wt2View.delegate.backgroundColor = unselBg
            wt2View.setTextColor(unselText)
        } else {
            wt1View.delegate.backgroundColor = unselBg
            wt1View.setTextColor(unselText)
            wt2View.delegate.backgroundColor = selBg
            wt2View.setTextColor(selText)
        }
    }

    override fun onClick(v: View) {
        when {
            // Clicked views are matched by reference against the layout's views, so only these
            // three ids do anything.
            v === findViewById<RoundTextView>(R.id.waterType1) -> {
                highlightWaterType(findViewById(R.id.waterType1), findViewById(R.id.waterType2), 1)
            }
            v === findViewById<RoundTextView>(R.id.waterType2) -> {
                highlightWaterType(findViewById(R.id.waterType1), findViewById(R.id.waterType2), 2)
            }
            v === findViewById<RoundTextView>(R.id.water_save_action) -> saveWaterType()
        }
    }

    private fun saveWaterType() {
        showDefaultLoading()
        // The device object is changed before the request, so if the request fails, this instance
        // still holds the new type.
        device.waterType = selectedWaterType
        val subscribe = DeviceApi().updateDevice(device, false)
                .subscribe(Consumer {
                    cancelLoadingMessage()
                    // The interval message goes out only after the server has accepted the update,
                    // and it is sent without a listener, so its outcome does not affect the
                    // success toast or the result.
                    sendWaterInterval()
                    ToastUtils.show("保存成功")
                    val intent = Intent()
                    // The chosen type goes back to the activity that started this screen with
                    // startActivityForResult.
                    intent.putExtra("selectWaterType", selectedWaterType)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, Consumer {
                    cancelLoadingMessage()
                    ToastUtils.show("保存失败")
                })
        disposables.add(subscribe)
    }

    private fun sendWaterInterval() {
        val manager = DeviceState.getInstance()
        val selectedDevice = manager.selectedDevice
        // The shared selected device is updated only if one is set, so its in-memory water type
        // matches the saved one.
        if (selectedDevice != null) {
            selectedDevice.waterType = selectedWaterType
        }
        val mqttReportInterval = MqttReportInterval.createAwReportInterval(device.id, device.key)
        mqttReportInterval.durationTime = 300
        mqttReportInterval.frequencyTime = 5
        mqttReportInterval.waterType = device.waterType
        // The clean time follows the type: waterType 1 sends device.cleanTime1, and 2, or any
        // other value, sends device.cleanTime2.
        mqttReportInterval.cleanTime = if (mqttReportInterval.waterType == 1)
            device.cleanTime1
        else
            device.cleanTime2
        MqttAwManager.getInstance().sendReportInterval(mqttReportInterval, null)
    }

    companion object Launcher {
        /**
         * The screen is started for a result, so the caller sees the new type through requestCode
         * once saving succeeds.
         */
        fun start(activity: Activity, device: Device, requestCode: Int) {
            val intent = Intent(activity, AwChangeWaterActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
