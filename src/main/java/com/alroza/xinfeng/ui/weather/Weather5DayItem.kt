/*
 * Shows one day of a multi-day forecast as a row, labelled relative to today, with its temperature
 * range and sky condition. setWeather compares the entry's date with the current date and either
 * fills the row's views or collapses the row.
 */
package com.alroza.xinfeng.ui.weather

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.weather.Weather
import com.alroza.xinfeng.util.DateUtils
import java.text.ParseException
import java.util.Calendar
import kotlin.math.roundToInt

class Weather5DayItem : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Inflates the row layout into this view, so each constructor calls it before setWeather looks
     * up child views.
     */
    private fun initView() {
        inflate(context, R.layout.weather_5_day_item, this)
    }

    /**
     * The row stays visible only if the date parses, falls in the current calendar year and is not
     * before today; otherwise it becomes GONE, including after a parse failure.
     */
    fun setWeather(weather: Weather) {
        var visible = false

        try {
            val date = DateUtils.parseDate(weather.date, "yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            val year = calendar.get(Calendar.YEAR)
            val yearDay = calendar[Calendar.DAY_OF_YEAR]
            val weekDay = calendar[Calendar.DAY_OF_WEEK]

            // Reuses the same Calendar for the current time, so the forecast's fields must be read
            // before this line overwrites them.
            calendar.setTimeInMillis(System.currentTimeMillis())
            val nowYear = calendar.get(Calendar.YEAR)
            val nowYearDay = calendar[Calendar.DAY_OF_YEAR]

            if (nowYear == year) {
                // Day-of-year difference: with today at 100, an entry at 102 gives 2 (day after
                // tomorrow), and 104 gives 4, which falls to the weekday name from DAY_OF_WEEK.
                val dayDelta = yearDay - nowYearDay
                if (dayDelta >= 0) {
                    visible = true

                    when (dayDelta) {
                        0 -> findViewById<TextView>(R.id.weather5DayItemDay).text = context.getString(R.string.today)

                        1 -> findViewById<TextView>(R.id.weather5DayItemDay).text = context.getString(R.string.tomorrow)

                        2 -> findViewById<TextView>(R.id.weather5DayItemDay).text = context.getString(R.string.day_after_tomorrow)

                        else -> findViewById<TextView>(R.id.weather5DayItemDay).text = DateUtils.getWeekNameByIndex(weekDay)
                    }
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (visible) {
            visibility = View.VISIBLE
            // Both bounds are rounded to whole degrees, e.g. min 12.4 and max 20.6 show as 12~21℃.
            findViewById<TextView>(R.id.weather5DayItemTValue).text =
                weather.rangeTemperature.min.roundToInt().toString() + "~" +
                        weather.rangeTemperature.max.roundToInt() + "℃"
            findViewById<TextView>(R.id.weather5DayItemSkycon).text = weather.skycon.desc
        } else {
            visibility = View.GONE
        }
    }
}
