/*
 * Empty customLayout callback handed to the picker with its custom layout.
 */
package com.alroza.airwater.setting

import android.view.View
import com.alroza.lib.pickerview.listener.OnCustomViewListener

internal object NoOpListener : OnCustomViewListener {
    override fun customLayout(initCustomView: View?) {

    }
}
