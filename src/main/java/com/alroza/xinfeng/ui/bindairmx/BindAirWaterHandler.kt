/*
 * Handles the bind screen's timeout messages. 4097 cancels a pending 4098, logs, shows a rescan
 * error and hides the progress. 4098 only hides the progress. 4096 uploads a timeout log. Each
 * branch disconnects when a manager exists.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.os.Handler
import android.os.Message
import com.alroza.xinfeng.ble.BleLogger
import java.lang.ref.WeakReference

internal class BindAirWaterHandler(fragment: BindAirWaterFragment) : Handler() {

    /**
     * Held weakly so queued messages do not keep a closed fragment alive. Once it is gone,
     * messages are ignored.
     */
    private val fragmentRef = WeakReference(fragment)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val fragment = fragmentRef.get()
        if (fragment == null) {
            return
        }
        when (msg.what) {
            4097 -> {
                removeMessages(4098)
                BleLogger.logInfo(
                    "BindAirWaterFragment", "扫描超时，未找到 设备"
                )
                fragment.showError("未找到设备", "重新扫描", true)
                fragment.showScanProgress(false)
                fragment.bleManager?.disconnect()
            }
            4098 -> {
                fragment.showScanProgress(false)
                fragment.bleManager?.disconnect()
            }
            4096 -> {
                fragment.bleManager?.also {
                    it.disconnect()
                    fragment.uploadLog("连接设备超时请重新连接")
                }
            }
        }
    }
}
