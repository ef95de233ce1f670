/*
 * Renders one pollutant reading as a row with a name, a value, a unit and a colored level badge,
 * inside a layout inflated at construction. showPollutant picks the unit from the pollutant and
 * from AirLevelHelper.isUsStandard, then formats the value. It asks AirLevelHelper for a level
 * pair: the first entry becomes the level text and the second is resolved with getColor and
 * painted on the badge. Child views are reached through getCachedView, so the layout must already
 * be inflated by the init block.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.AirLevelHelper
import com.flyco.roundview.RoundFrameLayout
import com.flyco.roundview.RoundViewDelegate
import kotlin.math.roundToInt

class AqiRealtimeItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        // layout resource id of the pollutant item
        inflate(context, R.layout.view_aqi_realtime_item, this)
    }

    /**
     * For most pollutants the value is rounded before display and classification: a PM2.5 value of
     * 35.5 shows as 36, and pm25Levels receives 36. A pollutant matched by no branch only gets its
     * name set.
     */
    fun showPollutant(pollutant: Pollutant, value: Float) {
        (getCachedView(R.id.aqiRealtimeItemName) as TextView).text = pollutant.getName()
        // Rounded once for every branch. roundToInt rounds halves up and throws on NaN, so a NaN
        // value fails here even for O3 and CO.
        val intValue = value.roundToInt()
        when (pollutant) {
            Pollutant.PM25 -> {
                (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "μg/m³"
                (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                // The result is read by index. Entry [0] goes to setText as a string resource and
                // entry [1] to getColor as a color resource, so it needs at least two entries.
                val levels = AirLevelHelper.pm25Levels(intValue)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            Pollutant.PM10 -> {
                (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "μg/m³"
                (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                val levels = AirLevelHelper.pm10Levels(intValue)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            Pollutant.NO2 -> {
                // Under the US standard only the unit label changes. The number shown and the
                // level lookup still use the rounded value.
                if (AirLevelHelper.isUsStandard()) {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "ppb"
                } else {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "μg/m³"
                }
                (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                val levels = AirLevelHelper.no2Levels(intValue)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            Pollutant.SO2 -> {
                if (AirLevelHelper.isUsStandard()) {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "ppb"
                } else {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "μg/m³"
                }
                (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                val levels = AirLevelHelper.so2Levels(intValue)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            Pollutant.O3 -> {
                // Under the US standard the unrounded float is printed, because rounding would
                // turn 0.045 ppm into 0.
                if (AirLevelHelper.isUsStandard()) {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "ppm"
                    (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = value.toString()
                } else {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "μg/m³"
                    (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                }
                // O3 is classified from the unrounded float under both standards, so a reading
                // displayed as 80 may have been classified as 80.4.
                val levels = AirLevelHelper.o3Levels(value)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            Pollutant.CO -> {
                // This is the same split as O3, but the non-US unit is mg/m³.
                if (AirLevelHelper.isUsStandard()) {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "ppm"
                    (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = value.toString()
                } else {
                    (getCachedView(R.id.aqiRealtimeItemUnit) as TextView).text = "mg/m³"
                    (getCachedView(R.id.aqiRealtimeItemValue) as TextView).text = intValue.toString()
                }
                val levels = AirLevelHelper.coLevels(value)
                (getCachedView(R.id.aqiRealtimeItemLevel) as TextView).setText(levels[0])
                val delegate: RoundViewDelegate = (getCachedView(R.id.aqiRealtimeItemLevelBg) as RoundFrameLayout).getDelegate()
                delegate.setBackgroundColor(resources.getColor(levels[1]))
            }
            else -> {
            }
        }
    }

    /** 缓存界面元素  */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up a view with findViewById only the first time its id is requested. A lookup that
     * finds nothing is stored as null and retried on the next call, because a null entry counts as
     * a miss. Callers cast the result directly, so a missing id throws at the cast.
     */
    fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }
}
