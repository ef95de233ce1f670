/*
 * Lets the user switch a device's power-heat option between disabled (0) and auto-open (non-zero),
 * then sends it over MQTT. onCreate checks and stores the device and the starting status, and
 * bindActions draws the selection marks and wires the two rows and the save button. Saving first
 * fetches the device's full report through DeviceApi and overwrites only powerHeat. It then
 * converts the report to an MQTT setting using the device id and key, and sends it. A loading
 * indicator covers the fetch; success closes the screen, failure shows a toast.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import app.api2.DeviceApi
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwPowerHeatActivity : ToolbarStatusBarActivity() {

    /**
     * Set only after the extra passes the type check, so handlers bound later can read it.
     */
    private lateinit var mDevice: Device

    /**
     * updateSelectionViews treats any non-zero value as auto-open, so a passed-in 2 shows the
     * auto-open mark.
     */
    private var powerHeatStatus = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_setting_power_heat)

        val device = intent.getSerializableExtra(PowerHeatLauncher.BUNDLE_KEY_DEVICE)
        if (device == null || device !is Device) {
            ToastUtils.show("\u53c2\u6570\u65e0\u6548")
            finish()
            return
        }
        this.mDevice = device
        this.powerHeatStatus = intent.getIntExtra(PowerHeatLauncher.BUNDLE_KEY_POWER_HEAT_STATUS, 1)
        bindActions()
    }

    private fun bindActions() {
        updateSelectionViews()
        findViewById<RelativeLayout>(R.id.awPowerHeatDisabled).setOnClickListener {
            val disabledSelect = findViewById<ImageView>(R.id.awPowerHeatDisabledSelectFlat)
            // A tap on the row that is already selected does nothing. Otherwise the status is
            // switched, the marks are redrawn and the save button is enabled.
            if (disabledSelect.visibility == View.VISIBLE || powerHeatStatus == 0) {
            } else {
                powerHeatStatus = 0
                updateSelectionViews()
                val setting = findViewById<RoundTextView>(R.id.awPowerHeatSettingAction)
                setting.isEnabled = true
            }
        }
        findViewById<RelativeLayout>(R.id.awPowerHeatAutoOpen).setOnClickListener {
            val openSelect = findViewById<ImageView>(R.id.awPowerHeatAutoOpenSelectFlat)
            if (openSelect.visibility == View.VISIBLE || powerHeatStatus == 1) {
            } else {
                powerHeatStatus = 1
                updateSelectionViews()
                val setting = findViewById<RoundTextView>(R.id.awPowerHeatSettingAction)
                setting.isEnabled = true
            }
        }
        // Sends the status current at tap time, not the one the screen was opened with.
        findViewById<RoundTextView>(R.id.awPowerHeatSettingAction).setOnClickListener { updatePowerHeat(powerHeatStatus) }
    }

    private fun sendSetting(report: AwReport) {
        val id = mDevice.id
        val deviceKey = mDevice.key
        val awSetting = report.toMqttAwSetting(id, deviceKey)
        MqttAwManager.getInstance().sendMessage(awSetting, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                ToastUtils.show("\u8bbe\u7f6e\u6210\u529f")
                finish()
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                ToastUtils.show("\u8bbe\u7f6e\u5931\u8d25")
            }
        })
        // Runs as soon as sendMessage is called, not when the MQTT callback arrives, so the
        // indicator is gone before the result toast.
        cancelLoadingMessage()
    }

    /**
     * Fetching the full report first means every field except powerHeat is sent back with the
     * value the server returned.
     */
    private fun updatePowerHeat(powerHeat: Int) {
        showDefaultLoading()
        val api = DeviceApi()
        val disposable = api.getAwFullReport(mDevice.id).subscribe({
            it.powerHeat = powerHeat
            sendSetting(it)
        }) { throwable ->
            cancelLoadingMessage()
            ToastUtils.show("\u8bbe\u7f6e\u5931\u8d25")
        }
        // Kept in the activity's disposables collection with the other subscriptions.
        disposables.add(disposable)
    }

    override fun getToolbarTitleResId(): Int = 0

    /**
     * Both marks are hidden first, so exactly one ends up visible whatever the previous state was.
     */
    private fun updateSelectionViews() {
        val open = findViewById<ImageView>(R.id.awPowerHeatAutoOpenSelectFlat)
        open.visibility = View.GONE
        val disabled = findViewById<ImageView>(R.id.awPowerHeatDisabledSelectFlat)
        disabled.visibility = View.GONE
        if (powerHeatStatus != 0) {
            val open = findViewById<ImageView>(R.id.awPowerHeatAutoOpenSelectFlat)
            open.visibility = View.VISIBLE
        } else {
            val disabled = findViewById<ImageView>(R.id.awPowerHeatDisabledSelectFlat)
            disabled.visibility = View.VISIBLE
        }
    }

    companion object PowerHeatLauncher {

        const val BUNDLE_KEY_DEVICE = "bundle_key_device_detail"
        const val BUNDLE_KEY_POWER_HEAT_STATUS = "bundle_key_power_heat_status"

        fun start(context: Context, device: Device, powerHeatStatus: Int) {
            val intent = Intent(context, AwPowerHeatActivity::class.java)
            intent.putExtra(BUNDLE_KEY_DEVICE, device)
            intent.putExtra(BUNDLE_KEY_POWER_HEAT_STATUS, powerHeatStatus)
            context.startActivity(intent)
        }
    }
}
