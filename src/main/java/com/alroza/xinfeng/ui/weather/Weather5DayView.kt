/*
 * Holds five forecast rows from one inflated layout and hands each row a day's weather. The
 * constructors inflate the layout before collecting the rows in display order. showWeatherList
 * hides every row, then fills rows by index, so rows past the list's length stay hidden.
 */
package com.alroza.xinfeng.ui.weather

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.weather.Weather

class Weather5DayView : LinearLayout {
    /**
     * Rows in display order; index i receives the i-th entry passed to showWeatherList.
     */
    var weatherViews: ArrayList<Weather5DayItem>

    constructor(context: Context) : super(context) {
        initView()
        weatherViews = arrayListOf(
            findViewById(R.id.weather5Day1),
            findViewById(R.id.weather5Day2),
            findViewById(R.id.weather5Day3),
            findViewById(R.id.weather5Day4),
            findViewById(R.id.weather5Day5)
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
        weatherViews = arrayListOf(
            findViewById(R.id.weather5Day1),
            findViewById(R.id.weather5Day2),
            findViewById(R.id.weather5Day3),
            findViewById(R.id.weather5Day4),
            findViewById(R.id.weather5Day5)
        )
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        weatherViews = arrayListOf(
            findViewById(R.id.weather5Day1),
            findViewById(R.id.weather5Day2),
            findViewById(R.id.weather5Day3),
            findViewById(R.id.weather5Day4),
            findViewById(R.id.weather5Day5)
        )
    }

    private fun initView() {
        inflate(context, R.layout.weather_5_day_view, this)
    }

    fun showWeatherList(weatherList: List<Weather>) {
        for (item in weatherViews) {
            item.visibility = View.GONE
        }
        // Each row is made visible here, but its setWeather hides it again when the date is past,
        // in another year or unparsable.
        for (index in 0 until weatherList.size) {
            weatherViews[index].visibility = View.VISIBLE
            weatherViews[index].setWeather(weatherList[index])
        }
    }
}
