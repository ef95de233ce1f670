/*
 * Shows a demo device's info panel. The type is read from the arguments in onCreate. loadData then
 * labels the panel and fills fixed ID and version text. A share tap goes to messageListener, which
 * does nothing while null.
 */
package com.alroza.xinfeng.ui.experience

import android.app.Activity
import android.os.Bundle
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.ScreenUtils
import com.briroza.core.base.BaseViewFragment
import kotlinx.android.synthetic.main.fragment_experience.*

class ExperienceFragment : BaseViewFragment() {

    var messageListener: ((String) -> Unit)? = null
    private var expType = 1

    override fun getLayoutId(): Int = R.layout.fragment_experience
    override fun initViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when there are no arguments or no key.
        expType = arguments?.getInt("bundle_key_exp_type", 1) ?: 1
    }

    override fun loadData() {
        bottomShare.setOnClickListener { messageListener?.invoke("体验模式无法使用“分享”功能") }
        if (expType == 1) {
            bottomDeviceType.text = "Ventaro Pro"
        } else {
            bottomDeviceType.text = "AirWater"
        }
        bottomDeviceSeq.text = "硬件 ID：1234 5678 1234"
        bottomDeviceVer.text = "airOS 版本：00.00.25  App 版本：3.1.3"

        // The bottom padding keeps the panel clear of the navigation bar.
        val bottomPadding = ScreenUtils.getNavigationBarHeight(context as Activity?)
        rootView.setPadding(0, 0, 0, bottomPadding)
    }

}
