/*
 * Hosts a message tab and a membership tab, and puts the matching fragment into R.id.content when
 * a tab is selected. Each fragment is created once and then reused. A tab counts as the message
 * tab only when its text equals the message label; any other tab shows the membership fragment.
 * The membership tab's badge is set once in onCreate from a stored date, and opening that tab
 * stores today's date.
 */
package com.alroza.xinfeng.ui.userhome

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.TabLayout
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.ui.msg.MsgHomeFragment
import com.alroza.xinfeng.ui.vip.VipHomeFragment
import com.briroza.core.base.ToolbarStatusBarActivity

class UserHomeActivity : ToolbarStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_home)

        val tabLayout = findViewById<TabLayout>(R.id.user_home_tab_layout)

        val messageTabItem = tabLayout.newTab()
        messageTabItem.setText("消息中心")

        val vipTabItem = tabLayout.newTab()
        vipTabItem.setText("会员中心")

        tabLayout.addTab(messageTabItem)
        tabLayout.addTab(vipTabItem)

        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.text == "消息中心") {
                    showMsgFragment()
                } else {
                    showVipFragment()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // The message fragment is shown explicitly, so the first content doesn't depend on whether
        // select() notifies the listener.
        tabLayout.getTabAt(0).select()
        showMsgFragment()

        val vipTab = findViewById<TabLayout>(R.id.user_home_tab_layout).getTabAt(1)
        vipTab.setBadgeEnabled(true)
        vipTab.setBadgeVisible(hasPendingVipNotice())
    }

    private var msgFragment: Fragment? = null
    private var vipFragment: Fragment? = null

    private fun hasPendingVipNotice(): Boolean {
        // Example: with a master device and a stored value of yesterday's date, or the empty
        // default, the strings differ and the badge shows. Once today's date is stored, they match
        // and the badge stays hidden.
        return DeviceState.getInstance().hasMasterDevice &&
            PreferenceStore.getInstance().getString("vip_task_notice_time", "") !=
            DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
    }

    private fun showMsgFragment() {
        if (msgFragment == null) {
            msgFragment = MsgHomeFragment()
        }
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // replace removes whatever fragment is in the container, so only one tab's fragment is
        // attached at a time.
        transaction.replace(R.id.content, msgFragment!!, "MsgHomeFragment")
        transaction.commit()
    }

    private fun showVipFragment() {
        if (vipFragment == null) {
            vipFragment = VipHomeFragment()
        }
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.content, vipFragment!!, "VipHomeFragment")
        transaction.commit()

        // mark vip notice as read
        if (DeviceState.getInstance().hasMasterDevice) {
            // Written in the same yyyy-MM-dd format that hasPendingVipNotice compares against.
            PreferenceStore.getInstance().putString(
                "vip_task_notice_time",
                DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
            )
        }
    }
}
