/*
 * Opens VipActivity with the value 20 when the view is clicked.
 */
package com.alroza.xinfeng.ui.vip

import android.view.View

object AirWater2ClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        VipActivity.start(v.context, 20)
    }
}
