/*
 * Shows a fixed layout under its toolbar title. The Next button just finishes the activity,
 * returning to the screen below it with no result set.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.os.Bundle
import android.view.View
import com.alroza.xinfeng.R
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * Tells the user that a bound device has taken its new Wi-Fi.
 */
class SettingWifiSuccessActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int = R.string.setting_wifi_success_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_wifi_success)
        findViewById<View>(R.id.actionNext).setOnClickListener { finish() }
    }
}
