/*
 * Edits a device's sleep-plus on/off value through a DeviceApi call. onCreate reads the device id,
 * the current value and a tips flag from the launch extras, sets the switch and wires the save
 * button. Saving shows a loading indicator, reads the switch and sends 1 or 0. On success it posts
 * a Code event carrying that value on the default EventBus and closes the screen; on failure it
 * shows a toast and stays open.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.Code
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import app.api2.DeviceApi
import org.greenrobot.eventbus.EventBus

class AwSleepPlusSettingActivity : ToolbarStatusBarActivity() {

    private var deviceId: Long = 0
    private var sleepPlus: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_setting_sleep_plus)

        // A missing id extra leaves 0, and no check stops the later request.
        deviceId = intent.getLongExtra(SleepPlusLauncher.BUNDLE_KEY_DEVICE_ID, 0)
        sleepPlus = intent.getIntExtra(SleepPlusLauncher.BUNDLE_KEY_SLEEP_PLUS, 0)
        val showTips = intent.getBooleanExtra(SleepPlusLauncher.BUNDLE_KEY_SLEEP_PLUS_TIPS, false)

        val switchView = findViewById<SwitchView>(R.id.settingSwitchView)
        
        // Only 1 turns the switch on; any other value shows it off.
        switchView.setState(sleepPlus == 1)

        val tips = findViewById<TextView>(R.id.sleepSettingTips)
        tips.visibility = if (showTips) View.VISIBLE else View.GONE

        findViewById<RoundTextView>(R.id.settingSaveAction).setOnClickListener { sendSleepPlusSetting() }
    }

    private fun sendSleepPlusSetting() {
        showDefaultLoading()
        val switchView = findViewById<SwitchView>(R.id.settingSwitchView)
        // Reads the switch at save time; sleepPlus is used only for the initial switch state.
        val state = if (switchView.isChecked) 1 else 0
        val api = DeviceApi()
        val disposable = api.setSleepPlus(deviceId, state).subscribe({ aVoid ->
            cancelLoadingMessage()
            ToastUtils.show("\u8bbe\u7f6e\u6210\u529f")
            // Subscribers receive the saved value, 1 or 0, before the screen closes.
            EventBus.getDefault().post(Code(state))
            finish()
        }) { throwable ->
            cancelLoadingMessage()
            ToastUtils.show("\u8bbe\u7f6e\u5931\u8d25")
        }
        disposables.add(disposable)
    }

    /**
     * start() puts the three extras that onCreate reads back under these keys.
     */
    companion object SleepPlusLauncher {

        const val BUNDLE_KEY_DEVICE_ID = "bundle_key_device_id"
        const val BUNDLE_KEY_SLEEP_PLUS = "bundle_key_sleep_plus"
        const val BUNDLE_KEY_SLEEP_PLUS_TIPS = "bundle_key_sleep_plus_show_tips"

        fun start(context: Context, deviceId: Long, sleepPlus: Int, showTips: Boolean) {
            val intent = Intent(context, AwSleepPlusSettingActivity::class.java)
            intent.putExtra(BUNDLE_KEY_DEVICE_ID, deviceId)
            intent.putExtra(BUNDLE_KEY_SLEEP_PLUS, sleepPlus)
            intent.putExtra(BUNDLE_KEY_SLEEP_PLUS_TIPS, showTips)
            context.startActivity(intent)
        }
    }
}
