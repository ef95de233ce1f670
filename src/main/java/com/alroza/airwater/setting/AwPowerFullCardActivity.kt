/*
 * Lets the user pick one of three strong-mode threshold cards for a device and sends the choice
 * over MQTT. onCreate checks the device extra and reads the current threshold, then bindActions
 * highlights the matching card and wires card picks and the save button. A card pick only updates
 * the threshold field. Save writes that field into the MQTT manager's setting object and sends it;
 * success closes the screen, while failure shows a toast and keeps it open.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alroza.airwater.widget.PowerFullModeCardLayout
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwPowerFullCardActivity : ToolbarStatusBarActivity() {

    /**
     * Replaced in onCreate by the launch extra, which defaults to 100 when absent, so this 1 is
     * never shown, and then by the card the user picks.
     */
    private var threshold = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_setting_power_full)

        val device = intent.getSerializableExtra(FullCardLauncher.BUNDLE_KEY_DEVICE)
        // A missing or non-Device extra closes the screen before any threshold is read or any view
        // is bound. The device itself is only type-checked here.
        if (device == null || device !is Device) {
            ToastUtils.show("\u53c2\u6570\u65e0\u6548")
            finish()
            return
        }
        // The default of 100 falls in the first range of updateSelectGroup, so the first card is
        // highlighted.
        threshold = intent.getIntExtra(FullCardLauncher.BUNDLE_KEY_POWER_FULL_CARD, 100)
        bindActions()
    }

    private fun bindActions() {
        // Must run after threshold is set in onCreate, and before the pick listener is attached.
        updateSelectGroup()
        // A picked card sets 150, 300 or 450, one in each of the ranges updateSelectGroup reads.
        findViewById<PowerFullModeCardLayout>(R.id.awPowerFullCardLayout).mSelectedIndexChange = { threshold = (it + 1) * 150 }
        findViewById<RoundTextView>(R.id.awPowerFullCardAction).setOnClickListener { saveThreshold(threshold) }
    }

    private fun saveThreshold(threshold: Int) {
        val manager = MqttAwManager.getInstance()
        // With no setting held by the manager, nothing is sent and no toast appears.
        val setting = manager.setting ?: return
        setting.strongModeThreshold = threshold
        MqttAwManager.getInstance().sendMessage(setting, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                ToastUtils.show("\u8bbe\u7f6e\u6210\u529f")
                // Only a successful send closes the screen.
                finish()
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                ToastUtils.show("\u8bbe\u7f6e\u5931\u8d25")
            }
        })
    }

    override fun getToolbarTitleResId(): Int = 0
    
    /**
     * The three branches cover every Int, so exactly one card is always selected. Examples: 100
     * selects 0, 200 selects 1, 450 selects 2.
     */
    private fun updateSelectGroup() {
        when {
            threshold <= 150 -> findViewById<PowerFullModeCardLayout>(R.id.awPowerFullCardLayout).setSelectGroup(0)
            threshold in 151..300 -> findViewById<PowerFullModeCardLayout>(R.id.awPowerFullCardLayout).setSelectGroup(1)
            threshold > 300 -> findViewById<PowerFullModeCardLayout>(R.id.awPowerFullCardLayout).setSelectGroup(2)
        }
    }

    companion object FullCardLauncher {

        /**
         * Same key string as the device key in AwPowerHeatActivity.
         */
        const val BUNDLE_KEY_DEVICE = "bundle_key_device_detail"
        const val BUNDLE_KEY_POWER_FULL_CARD = "bundle_key_power_full_card"

        fun start(context: Context, device: Device, threshold: Int) {
            val intent = Intent(context, AwPowerFullCardActivity::class.java)
            intent.putExtra(BUNDLE_KEY_DEVICE, device)
            intent.putExtra(BUNDLE_KEY_POWER_FULL_CARD, threshold)
            context.startActivity(intent)
        }
    }
}
