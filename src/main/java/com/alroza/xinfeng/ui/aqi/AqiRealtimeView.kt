/*
 * Shows current readings for six pollutants by passing each field of a WeatherRealTime to its own
 * AqiRealtimeItem row. Rows are reached through the same lazy id-to-view cache that
 * AqiRealtimeItem uses.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.weather.WeatherRealTime

class AqiRealtimeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        // layout resource id of the realtime pollutant list
        inflate(context, R.layout.view_aqi_realtime, this)
    }

    /**
     * A null reading returns at once and leaves every row as previously shown. The pm25, pm10, so2
     * and no2 fields go through toFloat(), while o3 and co are passed as they are.
     */
    fun showRealTime(time: WeatherRealTime?) {
        time ?: return
        (getCachedView(R.id.aqiRealtimePM25) as AqiRealtimeItem).showPollutant(Pollutant.PM25, time.pm25.toFloat())
        (getCachedView(R.id.aqiRealtimePM10) as AqiRealtimeItem).showPollutant(Pollutant.PM10, time.pm10.toFloat())
        (getCachedView(R.id.aqiRealtimeSO2) as AqiRealtimeItem).showPollutant(Pollutant.SO2, time.so2.toFloat())
        (getCachedView(R.id.aqiRealtimeNO2) as AqiRealtimeItem).showPollutant(Pollutant.NO2, time.no2.toFloat())
        (getCachedView(R.id.aqiRealtimeO3) as AqiRealtimeItem).showPollutant(Pollutant.O3, time.o3)
        (getCachedView(R.id.aqiRealtimeCO) as AqiRealtimeItem).showPollutant(Pollutant.CO, time.co)
    }

    /** 缓存界面元素  */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Each id must name an AqiRealtimeItem, because callers cast the result. A null lookup is
     * cached but retried on the next call.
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
