/*
 * Shows one day of a multi-day AQI forecast as a day label, the AQI number and a colored level
 * badge. setData first decides whether the day is shown at all by comparing the given date with
 * today. The whole item is set to GONE for past days, days in another year, or dates that fail to
 * parse. Otherwise it labels the day and fills in the value and badge.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.DateUtils
import com.flyco.roundview.RoundTextView
import java.text.ParseException
import java.util.Calendar

/**
 * 5日AQI中的单日条目
 *
 */
class Aqi5DayItem : RelativeLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_weather_aqi5day, this)
    }

    fun setData(dateStr: String, value: Int) {
        var isShow = true
        try {
            // The date must match yyyy-MM-dd; on a ParseException the item is hidden.
            val date = DateUtils.parseDate(dateStr, "yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.time = date
            val aqiYear = calendar[Calendar.YEAR]
            val aqiDayOfYear = calendar[Calendar.DAY_OF_YEAR]
            val aqiDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            // The same Calendar is reused for today only after the date's fields have been read,
            // so the order of these reads matters.
            calendar.timeInMillis = System.currentTimeMillis()
            val nowYear = calendar[Calendar.YEAR]
            val nowDayOfYear = calendar[Calendar.DAY_OF_YEAR]
            // Distance is counted by day of year, so it only works within one year; a date in the
            // next year, such as a forecast that runs past year end, is hidden.
            if (nowYear == aqiYear) {
                val distance = aqiDayOfYear - nowDayOfYear
                if (distance < 0) {
                    isShow = false
                } else {
                    // Distances 0, 1 and 2 get the today, tomorrow and day-after labels; for
                    // example, distance 4 falls to the else branch and shows the weekday name
                    // looked up from Calendar's DAY_OF_WEEK index.
                    when (distance) {
                        0 -> findViewById<TextView>(R.id.aqi5DayItemDay).text = context.getString(R.string.weather_today)
                        1 -> findViewById<TextView>(R.id.aqi5DayItemDay).text = context.getString(R.string.weather_tomorrow)
                        2 -> findViewById<TextView>(R.id.aqi5DayItemDay).text = context.getString(R.string.weather_dayAfterTomorrow)
                        else -> findViewById<TextView>(R.id.aqi5DayItemDay).text = DateUtils.getWeekNameByIndex(aqiDayOfWeek)
                    }
                }
            } else {
                isShow = false
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            isShow = false
        }
        if (isShow) {
            visibility = View.VISIBLE
            var aqi: Int
            // Values outside 0..99998 display "--" and the badge uses the level for AQI 0; for
            // example, value -1 shows "--" with AQI 0's text and color.
            if (value in 0..99998) {
                aqi = value
                findViewById<TextView>(R.id.aqi5DayItemValue).text = "" + aqi.toString()
            } else {
                aqi = 0
                findViewById<TextView>(R.id.aqi5DayItemValue).text = "--"
            }
            val airLevelDesc = AirLevelHelper.aqiLevels(aqi)
            // Entry 0 of aqiLevels is used as the badge's text resource and entry 1 as its
            // background color resource.
            findViewById<RoundTextView>(R.id.aqi5DayItemLevel).setText(airLevelDesc[0])
            findViewById<RoundTextView>(R.id.aqi5DayItemLevel).delegate.setBackgroundColor(resources.getColor(airLevelDesc[1]))
        } else {
            visibility = View.GONE
        }
    }
}
