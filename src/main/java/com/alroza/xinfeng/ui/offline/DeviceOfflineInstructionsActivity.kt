/*
 * Shows the offline checklist layout. The local hint is visible only when the intent asks for it,
 * and a dialog with the offline steps can open over the screen. start writes the extras that
 * onCreate reads.
 */
package com.alroza.xinfeng.ui.offline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * What to check when a device shows offline; opened from the offline notice.
 */
class DeviceOfflineInstructionsActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int = R.string.offline_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_offline_instructions)
        findViewById<View>(R.id.offlineLocalHint).visibility =
            if (intent.getBooleanExtra("bundle_key_local_hint", false)) View.VISIBLE else View.GONE
        // The intent keeps its extras, so the dialog opens again each time the activity is
        // created, for example after a rotation.
        if (intent.getBooleanExtra("bundle_key_offline_dialog", false)) {
            CommonDialog.DialogBuilder(this)
                .setTitle(R.string.offline_title)
                .setMessage(R.string.offline_steps)
                .setConfirmText(R.string.dialog_got_it)
                .build().show()
        }
    }

    companion object {
        fun start(activity: Activity, deviceId: Int, showOfflineDialog: Boolean, showLocalHint: Boolean) {
            val intent = Intent(activity, DeviceOfflineInstructionsActivity::class.java)
            // Both booleans default to false in onCreate, so an intent built without start shows
            // neither the hint nor the dialog.
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_offline_dialog", showOfflineDialog)
            intent.putExtra("bundle_key_local_hint", showLocalHint)
            activity.startActivity(intent)
        }
    }
}
