/*
 * Runs a binding screen with two states. A tap on the action button swaps the intro frame for an
 * animated connecting view. A delayed callback later replaces that view with an error panel, whose
 * retry button starts the same flow again.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.os.Bundle
import android.view.View
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_bind_na_testing.*

class BindNucleicAcidTestingActivity : ToolbarStatusBarActivity() {
    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_na_testing)
        bind_na_title.text = "核酸采样仓"
        bind_na_testing_action.setOnClickListener {
            startTesting()
        }
    }

    private fun startTesting() {
        // Taps, from either the action button or the retry button, are dropped when allowClick
        // returns false, so several quick taps start only one flow.
        if (!ClickThrottle.allowClick()) {
            return
        }
        bind_na_first_frame.visibility = View.GONE
        bind_na_animation.visibility = View.VISIBLE
        // Starts the animation that showErrorState later halts with cancelAnimation().
        bind_na_animation.playAnimation()
        bind_na_title.text = "连接网络"
        bind_na_container.visibility = View.VISIBLE
        bind_na_error_container.visibility = View.GONE
        bind_na_testing_action.visibility = View.GONE
        bind_na_testing_guide.visibility = View.GONE
        bind_na_testing_binding.visibility = View.VISIBLE
        // Switch to the error state after 45 seconds
        bind_na_testing_action.postDelayed({ showErrorState() }, 45000)
    }

    private fun showErrorState() {
        bind_na_animation.cancelAnimation()
        bind_na_container.visibility = View.GONE
        bind_na_error_container.visibility = View.VISIBLE
        // The retry listener is set again each time the error appears, replacing the previous one.
        // It reruns startTesting, which resets every view toggled here.
        bind_na_error_retry.setOnClickListener {
            startTesting()
        }
    }
}
