/*
 * Shows a fixed toast message when run, posted on BLE scan failure.
 */
package com.alroza.xinfeng.ui.snow

import com.alroza.xinfeng.common.widgets.ToastUtils

internal object ScanFailedTask : Runnable {
    override fun run() {
        ToastUtils.show("\u626b\u63cf\u5931\u8d25")
    }
}
