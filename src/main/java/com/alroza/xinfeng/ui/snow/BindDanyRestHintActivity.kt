/*
 * Shows a hint screen before binding a device. The two companion launchers put the device id, key
 * and a bind type (1 for bind, 2 for rebind) into the intent, onCreate reads them back, and the
 * action button passes them unchanged to BindDanyActivity. The screen closes when a stopping
 * TimedCommand arrives on the main thread.
 */
package com.alroza.xinfeng.ui.snow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alroza.xinfeng.R
import com.alroza.xinfeng.event.TimedCommand
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindDanyRestHintActivity : ToolbarStatusBarActivity() {

    companion object LAUNCHER {

        /**
         * Kept in the companion, so it counts clicks across every instance of this screen for the
         * whole process.
         */
        var clickCount = 0

        fun launchBind(context: Context, deviceId: Long, deviceKey: String) {
            val intent = Intent(context, BindDanyRestHintActivity::class.java)
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_device_key", deviceKey)
            intent.putExtra("bind_type", 1)
            context.startActivity(intent)
        }

        fun launchRebind(context: Context, deviceId: Long, deviceKey: String) {
            val intent = Intent(context, BindDanyRestHintActivity::class.java)
            intent.putExtra("bundle_key_device_id", deviceId)
            intent.putExtra("bundle_key_device_key", deviceKey)
            intent.putExtra("bind_type", 2)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_rest_hint)

        // Missing extras fall back to id 0, an empty key and bind type 1, the same type launchBind
        // sets.
        val deviceId = intent.getLongExtra("bundle_key_device_id", 0L)
        val deviceKey = intent.getStringExtra("bundle_key_device_key") ?: ""
        val bindType = intent.getIntExtra("bind_type", 1)

        findViewById<RoundTextView>(R.id.bindDanyAction).setOnClickListener {
            clickCount++
            BindDanyActivity.LAUNCHER.start(this, deviceId, deviceKey, bindType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnowBindSuccess(command: TimedCommand) {
        // Only a stop command closes the screen; other TimedCommand events are ignored.
        if (command.isStop()) {
            finish()
        }
    }
}
