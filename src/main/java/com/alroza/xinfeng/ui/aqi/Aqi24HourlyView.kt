/*
 * Shows hourly AQI values as a horizontal list of bars. Every constructor inflates a layout
 * holding a RecyclerView and gives it a horizontal LinearLayoutManager. setAqiList then attaches
 * an adapter over the given list. Each view holder renders one AQI entry as a time label, a
 * number, a level text and a colored bar whose height grows with the pollution level.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.weather.AQI
import com.alroza.xinfeng.util.AirLevelHelper
import com.flyco.roundview.RoundTextView
import com.briroza.core.util.DensityUtils

/**
 * 24小时AQI列表
 *
 */
class Aqi24HourlyView : LinearLayout {

    constructor(context: Context) : super(context) {
        setupRecyclerView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupRecyclerView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        setupRecyclerView()
    }

    /**
     * This must run before setAqiList, which looks up the RecyclerView that this inflation adds as
     * a child of the view.
     */
    private fun setupRecyclerView() {
        inflate(context, R.layout.view_weather_aqi24hourly, this)
        val aqi24hourlyRv = findViewById<RecyclerView>(R.id.aqi24hourlyRv)
        aqi24hourlyRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Each call builds a new adapter instead of updating the old one, so the whole list is rebound
     * from scratch.
     */
    fun setAqiList(aqiList: List<AQI>) {
        val adapter = Aqi24HourlyAdapter(aqiList)
        val aqi24hourlyRv = findViewById<RecyclerView>(R.id.aqi24hourlyRv)
        aqi24hourlyRv.adapter = adapter
    }

    internal class Aqi24HourlyAdapter(private val aqiList: List<AQI>) :
            RecyclerView.Adapter<Aqi24HourlyViewHolder>() {
        override fun getItemCount(): Int {
            return aqiList.size
        }

        override fun onBindViewHolder(holder: Aqi24HourlyViewHolder, position: Int) {
            holder.bind(aqiList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Aqi24HourlyViewHolder {
            val view =
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_weather_aqi24hourly, parent, false)
            return Aqi24HourlyViewHolder(view)
        }
    }

    internal class Aqi24HourlyViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        fun bind(dayAQI: AQI) {
            // The label is the last six characters of date; for example, a 16-character string
            // yields characters 10 through 15. A date shorter than six characters throws here.
            val time = dayAQI.date.substring(dayAQI.date.length - 6, dayAQI.date.length)
            itemView.findViewById<TextView>(R.id.aqi24hourlyItemTime).text = time

            itemView.findViewById<TextView>(R.id.aqi24hourlyItemValue).text = dayAQI.aqi.toString()
            // 空气质量的描述
            val airLevelDesc = AirLevelHelper.aqiLevels(dayAQI.aqi)
            // aqiLevels supplies resource ids: entry 0 is used as the string resource for the
            // level text and entry 1 as the color resource for the bar.
            itemView.findViewById<TextView>(R.id.aqi24hourlyItemLevelDesc).setText(airLevelDesc[0])
            val roundTextView = itemView.findViewById<RoundTextView>(R.id.aqi24hourlyItemLevel)
            roundTextView.delegate.setBackgroundColor(itemView.resources.getColor(airLevelDesc[1]))

            var height = 0f
            var radius = 0
            // The bar height in dp is picked by the level color, from 16.5 for excellent up to 72
            // for heavy pollution; a color not listed here keeps height 0, so the bar collapses.
            when (airLevelDesc[1]) {
                R.color.air_excellent -> height = 16.5f
                R.color.air_good -> height = 20f
                R.color.air_not_bad -> height = 25f
                R.color.air_light_pollution -> height = 36f
                R.color.air_middle_pollution -> height = 57.5f
                // Only the heaviest level rounds the top corners, by 8 dp.
                R.color.air_heavy_pollution -> {
                    height = 72f
                    radius = DensityUtils.dp2px(itemView.context, 8f)
                }
            }
            // This looks up the same view as roundTextView above.
            val roundTextView2 = itemView.findViewById<RoundTextView>(R.id.aqi24hourlyItemLevel)
            // The radius is set on every bind, and is 0 for all but heavy pollution, so a recycled
            // holder does not keep rounded corners from an earlier item.
            roundTextView2.delegate.setCornerRadius_TL(radius)
            roundTextView2.delegate.setCornerRadius_TR(radius)
            val layoutParams = roundTextView2.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = DensityUtils.dp2px(itemView.context, height)
            roundTextView2.layoutParams = layoutParams
        }
    }
}
