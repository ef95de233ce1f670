/*
 * Hosts MsgHomeFragment in the fragment container, under the message title.
 */
package com.alroza.xinfeng.ui.msg

import android.os.Bundle
import com.alroza.xinfeng.R
import com.briroza.core.base.ToolbarStatusBarActivity

/**
 * The user's messages: the message list of [MsgHomeFragment], which loads them and marks them read.
 */
class AppMsgActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int = R.string.app_msg_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_msg)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, MsgHomeFragment())
                .commit()
        }
    }
}
