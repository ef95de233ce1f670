/*
 * Turns a list of daily AQI values into up to five fixed day rows that are inflated once from a
 * layout. The constructors inflate the layout first, then collect the five row views in order, so
 * position i in the list feeds row i. bindData hides every row, then shows and fills one row for
 * each list entry.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.weather.AQI
import kotlinx.android.synthetic.main.view_aqi_five_day.view.*

class Aqi5DayView : LinearLayout {

    // Holds the rows in display order. Each constructor must call inflateLayout before building
    // this list, because the synthetic row references only resolve once the layout has been
    // inflated into this view.
    var aqiViews: ArrayList<Aqi5DayItem>

    constructor(context: Context) : super(context) {
        inflateLayout()
        aqiViews = arrayListOf(
                aqi5Day1,
                aqi5Day2,
                aqi5Day3,
                aqi5Day4,
                aqi5Day5
        )
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        inflateLayout()
        aqiViews = arrayListOf(
                aqi5Day1,
                aqi5Day2,
                aqi5Day3,
                aqi5Day4,
                aqi5Day5
        )
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) :
            super(context, attr, defStyleAttr) {
        inflateLayout()
        aqiViews = arrayListOf(
                aqi5Day1,
                aqi5Day2,
                aqi5Day3,
                aqi5Day4,
                aqi5Day5
        )
    }

    private fun inflateLayout() {
        inflate(context, R.layout.view_aqi_five_day, this)
    }

    fun bindData(aqiList: List<AQI>) {

        // Hiding every row first means that a shorter list after a longer one leaves no stale days
        // showing.
        for (item in aqiViews) {
            item.visibility = View.GONE
        }

        // Precondition: aqiList has at most five entries. A sixth entry would index past aqiViews
        // and throw IndexOutOfBoundsException.
        for (i in aqiList.indices) {
            aqiViews[i].visibility = View.VISIBLE
            aqiViews[i].setData(aqiList[i].date, aqiList[i].aqi)
        }
    }
}
