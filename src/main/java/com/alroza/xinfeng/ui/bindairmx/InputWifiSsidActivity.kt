/*
 * Pre-fills the SSID from the current connection. Both fields go back as RESULT_OK extras, which
 * AwBindHotWifiActivity reads.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.EditText
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * Asks for the Wi-Fi the device is to join and hands back "ssid" and "password" as the result.
 */
class InputWifiSsidActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int = R.string.input_wifi_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_wifi_info)
        val ssidEdit = findViewById<EditText>(R.id.input_wifi_name_edit)
        val passwordEdit = findViewById<EditText>(R.id.input_wifi_password_edit)
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // connectionInfo gives the SSID in double quotes, or "<unknown ssid>" when it is not
        // known. The quotes are trimmed, and the placeholder or an empty name leaves the field
        // blank for typing.
        wifi.connectionInfo?.ssid?.trim('"')?.takeIf { it.isNotEmpty() && it != "<unknown ssid>" }?.let {
            ssidEdit.setText(it)
        }
        findViewById<android.view.View>(R.id.input_wifi_password_done).setOnClickListener {
            val ssid = ssidEdit.text.toString()
            // Only the SSID is required, and it is not trimmed. An empty password is returned as
            // it is.
            if (ssid.isEmpty()) {
                ToastUtils.show(R.string.msg_input_wifi_ssid)
                return@setOnClickListener
            }
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("ssid", ssid)
                .putExtra("password", passwordEdit.text.toString()))
            finish()
        }
    }
}
