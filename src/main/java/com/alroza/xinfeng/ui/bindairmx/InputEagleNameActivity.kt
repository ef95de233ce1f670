/*
 * Reads the device id and type and checks the trimmed name on Next. It then starts the info screen
 * for that type with REQUEST_INFO. When that screen reports RESULT_OK, this one finishes too,
 * which closes the chain.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.alroza.fan.InputFanInfoActivity
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * Names a device the Bluetooth exchange just registered, then goes on to the step of its type:
 * 1 a Pro, 3 or 20 a fan, any other an AirWater.
 */
class InputEagleNameActivity : ToolbarStatusBarActivity() {

    private var deviceId: Long = 0
    private var deviceType = 1

    override fun getToolbarTitleResId(): Int = R.string.input_device_name_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceId = intent.getLongExtra("bundle_key_device_id", 0)
        // With no type extra, the default 1 sends the user to InputEagleInfoActivity.
        // AwBindHotWifiActivity always passes a type, 2 when the device sent none.
        deviceType = intent.getIntExtra("bundle_key_device_type", 1)
        setContentView(R.layout.activity_input_eagle_name)
        val nameEdit = findViewById<EditText>(R.id.bind_eagle_name_edit)
        findViewById<View>(R.id.bind_eagle_name_edit_clear).setOnClickListener { nameEdit.setText("") }
        findViewById<View>(R.id.actionNext).setOnClickListener {
            // The name is trimmed first, so a name of only spaces counts as empty, and the trimmed
            // text is what gets passed on.
            val name = nameEdit.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show(R.string.msg_input_device_name)
                return@setOnClickListener
            }
            when (deviceType) {
                1 -> startActivityForResult(Intent(this, InputEagleInfoActivity::class.java)
                    .putExtra("bundle_key_eagle_name", name)
                    .putExtra("bundle_key_device_id", deviceId), REQUEST_INFO)
                3, 20 -> InputFanInfoActivity.launch(this, name, deviceId, REQUEST_INFO)
                else -> InputAirWaterInfoActivity.start(this, name, deviceId, REQUEST_INFO)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled info step leaves this screen open, so the name can be changed and tried
        // again.
        if (requestCode == REQUEST_INFO && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        /**
         * One request code serves all three info screens, since each is answered the same way.
         */
        private const val REQUEST_INFO = 4100
    }
}
