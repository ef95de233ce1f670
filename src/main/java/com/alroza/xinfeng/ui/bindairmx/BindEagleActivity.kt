/*
 * Installs BindAirmxFragment with the bind type from the intent and listens for PROVIDERS_CHANGED
 * from onCreate until onDestroy. Activity results go to every attached fragment, and a
 * TimedCommand event finishes the screen.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alroza.xinfeng.R
import com.alroza.xinfeng.event.TimedCommand
import com.alroza.xinfeng.util.LocationDateUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts BindAirmxFragment and makes it check the location state again when the system location
 * switch changes.
 */
class BindEagleActivity : ToolbarStatusBarActivity() {
    /**
     * Read from the intent extra with default 0, and used only as the fragment's argument.
     */
    private var bindType = 0
    /**
     * Assigned in onCreate before the receiver is registered, so the receiver uses it without an
     * isInitialized check.
     */
    private lateinit var fragment: BindAirmxFragment

    private val gpsReceiver2 by lazy { GpsReceiver2() }

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_eagle)
        bindType = intent.getIntExtra("bundle_key_bind_type", 0)
        addEagleFragment()
        registerGpsReceiver()

    }

    private fun registerGpsReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.location.PROVIDERS_CHANGED")
        registerReceiver(gpsReceiver2, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        unregisterReceiver(gpsReceiver2)
    }

    private fun addEagleFragment() {
        fragment = BindAirmxFragment()
        val argument = Bundle()
        argument.putInt("bundle_key_bind_type", bindType)
        fragment.arguments = argument
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }


    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments: List<Fragment> = supportFragmentManager.fragments
        // Each result is passed on to every attached fragment.
        for (fragment in fragments) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEagleBindSuccess(event: TimedCommand) {
        finish()
    }

    inner class GpsReceiver2 : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) {
                return
            }
            if (Regex("android.location.PROVIDERS_CHANGED").matches(intent.action!!)) { // 系统定位开关的广播
                // The fragment rechecks only when location is on; switching it off is ignored
                // here.
                if (LocationDateUtils.isLocationOnAndroidQ(context)) {
                    fragment.checkLocationState() // 系统定位打开,去连接设备
                }
            }
        }
    }
}
