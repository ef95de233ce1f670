/*
 * Configures a pairing-help screen according to an integer device type passed in the launch
 * intent. The start helper packs that type, and onCreate picks one of three branches: types 20 and
 * 21, type 30, or everything else, with type 10 getting its own images within the last branch.
 * Each branch swaps the two guide images, shows or relabels the method title, and fills the
 * failure tips. The first two branches also call showFailedTips to reveal its container and write
 * the shared troubleshooting steps.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alroza.xinfeng.R
import com.briroza.core.base.ToolbarStatusBarActivity

class BindGooseGuideActivity : ToolbarStatusBarActivity() {

    companion object {

        /**
         * Puts awType under the same key onCreate reads; a missing extra reads back as 0, which
         * falls into the default branch.
         */
        fun start(context: Context, awType: Int) {
            val starter = Intent(context, BindGooseGuideActivity::class.java)
            starter.putExtra("bundle_key_aw_type", awType)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_goose_guide)

        val intent = intent
        val awType = intent.getIntExtra("bundle_key_aw_type", 0)
        // Types 20 and 21 hide the method title, show the extra tips view and its heading, and
        // fill that view with a type-specific failure list.
        if (awType == 20 || awType == 21) {
            findViewById<ImageView>(R.id.bind_goose_type_img).setImageResource(R.mipmap.goose_type_a3)
            findViewById<ImageView>(R.id.bind_goose_guide_img).setImageResource(R.mipmap.goose_guide_a3)
            val peiduiMethod = findViewById<TextView>(R.id.peiduiMethod)
            peiduiMethod.visibility = View.GONE

            // 配对不成功解决办法和可能造成配对失败的原因
            val failedA3Tips = findViewById<TextView>(R.id.a3_a3s_bind_goose_failed_tips)
            failedA3Tips.visibility = View.VISIBLE

            val peiduiNoSuccessTv = findViewById<TextView>(R.id.a3_a3s_peidui_no_success_tv)
            peiduiNoSuccessTv.visibility = View.VISIBLE
            peiduiNoSuccessTv.text = "可能造成蓝牙温湿度计配对失败的原因："

            val solutionTitleView = findViewById<TextView>(R.id.peidui_no_success_tv)
            solutionTitleView.text = "配对不成功解决办法"

            failedA3Tips.text = "1、蓝牙温湿度计距离 AirWater A3/A3S 太远；\n" +
                    "解决办法：将蓝牙温湿度计靠近 AirWater A3/A3S 0.5m范围内进行配对；\n" +
                    "2、没有撕掉蓝牙温湿度计的电池绝缘片；\n" +
                    "解决办法：请在蓝牙温湿度计拆封时拔出红色的电池绝缘片；\n" +
                    "3、蓝牙温湿度计电量不足。\n" +
                    "判断方法：按一下温湿度计背部的圆形按钮，观察是否能切换摄氏度和华氏度。如果屏幕没有变化，则代表温湿度计电量不足。\n" +
                    "解决方法：蓝牙温湿度计采用可拆卸式纽扣电池供电，如果确认蓝牙温湿度计电量不足后，可更换 CR2430 型号的纽扣电池。蓝牙温湿度计供电正常后，请尝试重新配对。\n" +
                    "注：根据设备的批次不同，蓝牙温湿度计的型号不同，请以具体蓝牙温湿度计型号为准。"
            // Also writes bind_goose_failed_tips and shows its container, so both tip blocks
            // appear for these types.
            showFailedTips()
        } else if (awType == 30) {

            // Type 30 keeps the method title visible but relabels it, and reuses the shared tips
            // from showFailedTips.
            val peiduiMethod = findViewById<TextView>(R.id.peiduiMethod)
            peiduiMethod.text = "两步快速配对"

            val solutionTitleView = findViewById<TextView>(R.id.peidui_no_success_tv)
            solutionTitleView.text = "配对不成功解决办法"

            showFailedTips()
            // Unlike types 20 and 21, this branch uses a separate failed-guide image alongside the
            // goose_type_a3 picture.
            findViewById<ImageView>(R.id.bind_goose_guide_img).setImageResource(R.mipmap.goose_guide_a3_failed)
            findViewById<ImageView>(R.id.bind_goose_type_img).setImageResource(R.mipmap.goose_type_a3)

        } else {
            // Type 10 gets its own image pair; every other value, including the default 0, gets
            // the generic pair.
            if (awType == 10) {
                findViewById<ImageView>(R.id.bind_goose_guide_img).setImageResource(R.mipmap.goose_guide_a5)
                findViewById<ImageView>(R.id.bind_goose_type_img).setImageResource(R.mipmap.goose_type_a5)
            } else {
                findViewById<ImageView>(R.id.bind_goose_guide_img).setImageResource(R.mipmap.goose_guide_other)
                findViewById<ImageView>(R.id.bind_goose_type_img).setImageResource(R.mipmap.goose_type_other)
            }

            val peiduiMethod = findViewById<TextView>(R.id.peiduiMethod)
            peiduiMethod.visibility = View.VISIBLE
            // Writes the tips text directly rather than through showFailedTips, so
            // a2_lianjie_fangshi_ll is not made visible here and keeps whatever visibility the
            // layout gives it.
            val failedTips = findViewById<TextView>(R.id.bind_goose_failed_tips)
            failedTips.text = "1、配对时，蓝牙温湿度计摆放位置不正确；\n" +
                    "解决方法：将蓝牙温湿度计放在 AirWater A5 加水口中间位置进行配对；\n" +
                    "2、没有撕掉蓝牙温湿度计的电池绝缘片；\n" +
                    "解决方法：请在蓝牙温湿度计拆封时拔出红色的电池绝缘片；\n" +
                    "3、蓝牙温湿度计电量不足。\n" +
                    "判断方法：按一下温湿度计背部的圆形按钮，观察是否能切换摄氏度和华氏度。如果屏幕没有变化，则代表温湿度计电量不足。\n" +
                    "解决方法：蓝牙温湿度计采用可拆卸式纽扣电池供电，如果确认蓝牙温湿度计电量不足后，可更换 CR2430 型号的纽扣电池。蓝牙温湿度计供电正常后，请尝试重新配对。\n" +
                    "注：根据设备的批次不同，蓝牙温湿度计的型号不同，请以具体蓝牙温湿度计型号为准。"
        }
    }

    /**
     * Shows a2_lianjie_fangshi_ll and overwrites bind_goose_failed_tips with the shared
     * troubleshooting steps; it is called only from the 20/21 and 30 branches.
     */
    private fun showFailedTips() {
        val failedView = findViewById<LinearLayout>(R.id.a2_lianjie_fangshi_ll)
        failedView.visibility = View.VISIBLE

        val failedTips = findViewById<TextView>(R.id.bind_goose_failed_tips)
        failedTips.text = "1." +
                "检查蓝牙温湿度计电量。\n" +
                "判断电量方法：短按温湿度计背部的按钮切换摄氏度/华氏度，如果屏幕有反应，则代表有电，如果屏幕没有反应，则代表没有电。\n" +
                "2.尝试将蓝牙温湿度计恢复出厂设置。\n" +
                "方法：长按背部按钮10秒，在屏幕显示“188”字样后松手，然后再长按按钮2秒，即可完成恢复出厂设置。\n" +
                "3.尝试重置加湿器。\n"
    }

    override fun getToolbarTitleResId(): Int {
        return 0
    }


}
