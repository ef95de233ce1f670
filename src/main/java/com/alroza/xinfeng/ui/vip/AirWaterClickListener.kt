/*
 * Opens VipActivity with the value 2 when the view is clicked.
 */
package com.alroza.xinfeng.ui.vip

import android.view.View

object AirWaterClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        VipActivity.start(v.context, 2)
    }
}
