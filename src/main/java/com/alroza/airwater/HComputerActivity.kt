/*
 * Estimates indoor relative humidity from outdoor air at a given temperature and humidity and an
 * indoor temperature. Three integer inputs start from intent extras (defaults 0, 0 and 26). Each
 * button tap changes one input by one within fixed bounds, and every accepted change calls
 * refreshValues, which recomputes the estimate and redraws all four labels. The estimate scales
 * outdoor humidity by the ratio of the CurveTable values at the outdoor and indoor temperatures.
 */
package com.alroza.airwater

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alroza.xinfeng.CurveTable
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlin.math.roundToInt

class HComputerActivity : ToolbarStatusBarActivity(), View.OnClickListener {

    /**
     * Keyed by whole degrees; refreshValues supplies fallbacks for keys that are absent.
     */
    private lateinit var mMoistureMap: Map<Int, Float>
    private var outTemp: Int = 0
    private var outHumidity: Int = 0
    private var innerTemp: Int = 26


    override fun getToolbarTitleResId(): Int = 0

    fun refreshValues() {
        // Indoor humidity derived from the outdoor moisture content at the indoor temperature
        var value = (mMoistureMap[outTemp] ?: 0.0f) * outHumidity / (mMoistureMap[innerTemp] ?: 1.0f)
        if (value > 100) {
            value = 100.0f
        }


        findViewById<TextView>(R.id.hcOutTValue).text = "" + outTemp + "\u2103"
        findViewById<TextView>(R.id.hcOutHValue).text = "" + outHumidity + "%"
        findViewById<TextView>(R.id.hcInnerTValue).text = "" + innerTemp + "\u2103"
        // roundToInt rounds halves upward, so 30.5 shows as 31%.
        findViewById<TextView>(R.id.hcInnerHValue).text = "" + value.roundToInt() + "%"
    }

    /**
     * Temperatures are kept within -31 to 100 and humidity within 0 to 100. A step that would
     * leave the range is refused with a toast, and neither the value nor the labels change.
     */
    private fun setupButtons() {
        findViewById<ImageView>(R.id.hcOutTDecrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (outTemp - 1 >= -31) {
                    outTemp--
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e29\u5ea6\u6700\u5c0f\u652f\u6301-31\u2103")
                }
            }
        })

        findViewById<ImageView>(R.id.hcOutTIncrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (outTemp + 1 <= 100) {
                    outTemp++
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e29\u5ea6\u6700\u5927\u652f\u6301100\u2103")
                }
            }
        })

        findViewById<ImageView>(R.id.hcOutHDecrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (outHumidity - 1 >= 0) {
                    outHumidity--
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e7f\u5ea6\u6700\u5c0f\u652f\u63010%")
                }
            }
        })

        findViewById<ImageView>(R.id.hcOutHIncrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (outHumidity + 1 <= 100) {
                    outHumidity++
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e7f\u5ea6\u6700\u5927\u652f\u6301100%")
                }
            }
        })

        findViewById<ImageView>(R.id.hcInnerTDecrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (innerTemp - 1 >= -31) {
                    innerTemp--
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e29\u5ea6\u6700\u5c0f\u652f\u6301-31\u2103")
                }
            }
        })

        findViewById<ImageView>(R.id.hcInnerTIncrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (innerTemp + 1 <= 100) {
                    innerTemp++
                    refreshValues()
                } else {
                    ToastUtils.show("\u6e29\u5ea6\u6700\u5927\u652f\u6301100\u2103")
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_activity_h_computer)

        // The extras are not range-checked, so starting values may lie outside the button bounds.
        // For example, an outTemp of 120 can then only be decreased.
        outTemp = intent.getIntExtra("bundle_key_out_t", 0)
        outHumidity = intent.getIntExtra("bundle_key_out_h", 0)
        innerTemp = intent.getIntExtra("bundle_key_inner_t", 26)


        // The table must be assigned before refreshValues runs; refreshValues is called last so
        // the labels show the starting values.
        mMoistureMap = CurveTable.curveTable
        setupButtons()
        refreshValues()
    }

    override fun onClick(v: View?) {

    }

    companion object {

        /**
         * The extra keys must match those read in onCreate; innerTemp is always passed, so its
         * default of 26 applies only when the extra is absent.
         */
        public fun start(context: Context, outTemp: Int, outHumidity: Int, innerTemp: Int) {
            val intent = Intent(context, HComputerActivity::class.java)
            intent.putExtra("bundle_key_out_t", outTemp)
            intent.putExtra("bundle_key_out_h", outHumidity)
            intent.putExtra("bundle_key_inner_t", innerTemp)
            context.startActivity(intent)
        }

    }
}
