/*
 * Next opens InputWifiSsidActivity for a result, and the returned credentials start sendWifi.
 * sendWifi sets up a UdpBroadcaster and a retry loop on the main-thread handler. Every broadcaster
 * callback is posted to that handler, so view changes and navigation happen on the main thread.
 * The first reply with a positive deviceId cancels the loop, stops the broadcaster and opens
 * InputEagleNameActivity. onDestroy does the same cleanup if the user leaves first.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.net.NetworkUtils
import com.alroza.xinfeng.net.UdpBroadcaster
import com.briroza.core.base.ToolbarStatusBarActivity
import org.json.JSONObject

/**
 * Hotspot binding: with the phone on the device's own hotspot, the Wi-Fi the device is to join is
 * sent over UDP to the hotspot's gateway (the device), or broadcast when there is none, once a
 * second until the device answers {"deviceId":..,"type":..}; then the device is named as after a
 * Bluetooth binding.
 */
class AwBindHotWifiActivity : ToolbarStatusBarActivity() {

    private var broadcaster: UdpBroadcaster? = null
    private val handler = Handler(Looper.getMainLooper())
    private var tries = 0
    private lateinit var statusView: TextView

    override fun getToolbarTitleResId(): Int = R.string.hot_wifi_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_bind_hot_wifi)
        statusView = findViewById(R.id.hotWifiStatus)
        findViewById<View>(R.id.actionNext).setOnClickListener {
            startActivityForResult(Intent(this, InputWifiSsidActivity::class.java), 4098)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sending starts only for request code 4098 with RESULT_OK and data. Missing extras become
        // empty strings.
        if (requestCode == 4098 && resultCode == Activity.RESULT_OK && data != null) {
            sendWifi(data.getStringExtra("ssid") ?: "", data.getStringExtra("password") ?: "")
        }
    }

    private fun sendWifi(ssid: String, password: String) {
        // Any broadcaster from an earlier attempt is stopped, so only one is running.
        broadcaster?.stop()
        val gateway = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo?.gateway ?: 0
        // A gateway of 0, which is also used when dhcpInfo is null, gives UdpBroadcaster a null
        // target.
        val target = if (gateway != 0) NetworkUtils.intToIp(gateway) else null
        val message = JSONObject()
            .put("ssid", ssid)
            .put("password", password)
            .put("uid", UserManager.getInstance().uid)
            .toString()
        statusView.setText(R.string.hot_wifi_sending)
        broadcaster = UdpBroadcaster(this, target, PORT_DEVICE, PORT_APP).apply {
            setListener(object : UdpBroadcaster.Listener {
                override fun onReceive(ip: String, port: Int, text: String) {
                    // Replies that are not JSON are dropped. A missing or non-positive deviceId is
                    // ignored too, and type falls back to 2.
                    val reply = try { JSONObject(text) } catch (e: Exception) { return }
                    val deviceId = reply.optLong("deviceId")
                    if (deviceId > 0) {
                        handler.post { onDeviceAnswered(deviceId, reply.optInt("type", 2)) }
                    }
                }

                override fun onSend(ip: String, port: Int, text: String) {}

                override fun onError(errMsg: String) {
                    handler.post { statusView.setText(R.string.hot_wifi_failed) }
                }
            })
            start()
        }
        tries = 0
        handler.post(object : Runnable {
            override fun run() {
                // tries runs from 0 to 29 across the sends, one a second, so 30 copies go out. The
                // run at about 30 s finds 30 and shows the failure text without rescheduling.
                if (tries++ < 30) {
                    broadcaster?.enqueue(message)
                    handler.postDelayed(this, 1000)
                } else {
                    statusView.setText(R.string.hot_wifi_failed)
                }
            }
        })
    }

    private fun onDeviceAnswered(deviceId: Long, type: Int) {
        // Clearing every queued callback also drops duplicate answers already posted, so the next
        // screen opens only once.
        handler.removeCallbacksAndMessages(null)
        broadcaster?.stop()
        startActivity(Intent(this, InputEagleNameActivity::class.java)
            .putExtra("bundle_key_device_id", deviceId)
            .putExtra("bundle_key_device_type", type))
        // RESULT_OK tells the screen that started this one that binding has moved on.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        broadcaster?.stop()
        super.onDestroy()
    }

    companion object {
        /** The device listens on PORT_DEVICE and answers to PORT_APP. */
        const val PORT_DEVICE = 48899
        const val PORT_APP = 48898
    }
}
