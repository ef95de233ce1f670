/*
 * Turns raw weather and air readings into display resources. Each pollutant method reads the
 * user's standard through getStandard on every call, picks a threshold ladder to match, and passes
 * it to pickLevelUs or pickLevelCn. Those return a two-element array holding a string resource ID
 * and a color resource ID. The humidity, TVOC, UV and wind ladders ignore the standard. Other
 * helpers convert wind speed and bearing, map Skycon values to names and icons, and format
 * numbers.
 */
package com.alroza.xinfeng.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.model.weather.Skycon
import com.briroza.core.util.ResourceUtils

/**
 * 空气质量工具类
 */
object AirLevelHelper {

    /**
     * Returns 1 for the Chinese standard and 2 otherwise. Missing user info and a missing standard
     * both fall back to 2, and any other stored value, say 3, also becomes 2.
     */
    fun getStandard(): Int {
        val standard = UserManager.getInstance().userInfo?.standard ?: 2
        // 只有 1 视为中国标准，其余都按美国标准处理
        return if (standard == 1) standard else 2
    }

    /**
     * Relies on getStandard returning only 1 or 2, so the else branch means the Chinese standard.
     */
    fun getStandardName(): String {
        return if (getStandard() == 2) ResourceUtils.getString(R.string.us_standard) else ResourceUtils.getString(R.string.cn_standard)
    }

    fun isUsStandard() = getStandard() == 2


    /**
     * 一氧化碳
     *
     */
    fun coLevels(air: Float): IntArray {
        // Example on the US ladder: 10.0 is above 9.4 and within 12.4, so it lands on the third
        // level, the sensitive-groups label.
        return if (isUsStandard()) {
            pickLevelUs(air, 4.4f, 9.4f, 12.4f, 15.4f, 30.4f, 40.4f, 50.4f)
        } else {
            pickLevelCn(air, 5f, 10f, 35f, 60f, 90f, 120f, 150f)
        }
    }

    /**
     * 总挥发性有机物 TVOC
     */
    fun tvocLevels(air: Int): IntArray {
        // Bounds are inclusive and tested in ascending order, so 650 is excellent, and 1500 (above
        // 1000, within 2000) is not_bad with the moderate color.
        return when {
            air <= 650 -> intArrayOf(R.string.tvoc_level_excellent, R.color.indicator_good)
            air <= 1000 -> intArrayOf(R.string.tvoc_level_good, R.color.indicator_good)
            air <= 2000 -> intArrayOf(R.string.tvoc_level_not_bad, R.color.indicator_moderate)
            air <= 5000 -> intArrayOf(R.string.tvoc_level_light_pollution, R.color.indicator_poor)
            else -> intArrayOf(R.string.tvoc_level_severe_pollution, R.color.indicator_severe)
        }
    }

    /**
     * 湿度
     */
    fun humidityLevels(air: Int): IntArray {
        // The two lowest bands share one color and the two highest share another, so only the text
        // separates 20 from 40, or 85 from 86.
        return when {
            air <= 20 -> intArrayOf(R.string.humidity_too_dry, R.color.indicator_moderate)
            air <= 40 -> intArrayOf(R.string.humidity_dry, R.color.indicator_moderate)
            air <= 60 -> intArrayOf(R.string.humidity_moderate, R.color.indicator_good)
            air <= 85 -> intArrayOf(R.string.humidity_humid, R.color.indicator_high)
            else -> intArrayOf(R.string.humidity_too_humid, R.color.indicator_high)
        }
    }

    /**
     * 紫外线指数 UV
     */
    fun uvLevels(air: Int): IntArray {
        // Uses the same pattern with cut points 20, 23, 26 and 28: a reading of 25 passes the
        // first two and stops at uv_index_medium.
        return when {
            air <= 20 -> intArrayOf(R.string.uv_index_very_low, R.color.indicator_low)
            air <= 23 -> intArrayOf(R.string.uv_index_low, R.color.indicator_low)
            air <= 26 -> intArrayOf(R.string.uv_index_medium, R.color.indicator_good)
            air <= 28 -> intArrayOf(R.string.uv_index_high, R.color.indicator_good)
            else -> intArrayOf(R.string.uv_index_very_high, R.color.indicator_moderate)
        }
    }

    /**
     * 二氧化硫
     */
    fun so2Levels(air: Int): IntArray {
        return if (isUsStandard()) {
            pickLevelUs(air.toFloat(), 35f, 75f, 185f, 304f, 604f, 804f, 1004f)
        } else {
            // On the Chinese ladder the last three cut points are 1000000, so an ordinary reading
            // above 800, say 900, stops at the fifth level, middle pollution.
            pickLevelCn(air.toFloat(), 150f, 500f, 650f, 800f, 1000000f, 1000000f, 1000000f)
        }
    }

    /**
     * AQI
     */
    fun aqiLevels(air: Int): IntArray {
        // Both standards share the same cut points and differ only in labels. A value of 120 is
        // above 100 and within 150, giving the US sensitive-groups label or the Chinese not_bad
        // label.
        return if (isUsStandard()) {
            pickLevelUs(air.toFloat(), 50f, 100f, 150f, 200f, 300f, 1000000f) // US AQI
        } else {
            pickLevelCn(air.toFloat(), 50f, 100f, 150f, 200f, 300f, 1000000f) // 中国 AQI
        }
    }

    /**
     * 细颗粒物 PM2.5
     */
    fun pm25Levels(air: Int): IntArray {
        // Example: 40 is the US sensitive level (above 35, within 55) but the Chinese good level
        // (above 35, within 75).
        return if (isUsStandard()) {
            pickLevelUs(air.toFloat(), 12f, 35f, 55f, 150f, 250f, 1000000f)
        } else {
            pickLevelCn(air.toFloat(), 35f, 75f, 115f, 150f, 250f, 1000000f)
        }
    }

    /**
     * 可吸入颗粒物 PM10
     */
    fun pm10Levels(air: Int): IntArray {
        // Example: 200 falls between 154 and 254 on the US ladder and between 150 and 250 on the
        // Chinese one, the third level in both.
        return if (isUsStandard()) {
            pickLevelUs(air.toFloat(), 54f, 154f, 254f, 354f, 424f, 1000000f)
        } else {
            pickLevelCn(air.toFloat(), 50f, 150f, 250f, 350f, 420f, 1000000f)
        }
    }

    /**
     * 风速
     *
     * @return 蒲福风级
     */
    fun windScale(kmPerHour: Float): Int {
        // Converts km/h to m/s before comparing with the Beaufort bands. For example, 36 km/h
        // becomes 10 m/s, which lies in the 7.9 to 10.7 band and returns 5.
        val m = kmPerHour * 1000 / 3600
        // Negative speeds hit the first branch and give 0. NaN fails every comparison and reaches
        // else, giving 12.
        return when {
            m < 0.2f -> 0 // 静风
            m >= 0.2f && m < 1.6f -> 1 // 软风
            m >= 1.6f && m < 3.3f -> 2 // 轻风
            m >= 3.3f && m < 5.4f -> 3 // 微风
            m >= 5.4f && m < 7.9f -> 4 // 和风
            m >= 7.9f && m < 10.7f -> 5 // 清风
            m >= 10.7f && m < 13.8f -> 6 // 强风
            m >= 13.8f && m < 17.1f -> 7 // 疾风
            m >= 17.1f && m < 20.7f -> 8 // 大风
            m >= 20.7f && m < 24.4f -> 9 // 烈风
            m >= 24.4f && m < 28.4f -> 10 // 狂风
            m >= 28.4 && m < 32.6f -> 11 // 暴风
            m >= 32.6f -> 12 // 飓风
            else -> 12
        }
    }

    /**
     * 风向名字
     */
    fun windDirectionName(windDir: Float): String {
        // Bearings are degrees, with each name covering a 45-degree sector, and branches are tried
        // in order. Exactly 22.5 is therefore north, and so are negative values and values of
        // 337.5 or more, such as 400. Only NaN reaches the empty-string else.
        return when {
            windDir >= 337.5 || windDir <= 22.5 -> ResourceUtils.getString(R.string.wind_north) // 北风
            windDir >= 22.5 && windDir < 67.5 -> ResourceUtils.getString(R.string.wind_north_east) // 东北风
            windDir >= 67.5 && windDir < 112.5 -> ResourceUtils.getString(R.string.wind_east) // 东风
            windDir >= 112.5 && windDir < 157.5 -> ResourceUtils.getString(R.string.wind_south_east) // 东南风
            windDir >= 157.5 && windDir < 202.5 -> ResourceUtils.getString(R.string.wind_south) // 南风
            windDir >= 202.5 && windDir < 247.5 -> ResourceUtils.getString(R.string.wind_south_west) // 西南风
            windDir >= 247.5 && windDir < 292.5 -> ResourceUtils.getString(R.string.wind_west) // 西风
            windDir >= 292.5 && windDir < 337.5 -> ResourceUtils.getString(R.string.wind_north_west) // 西北
            else -> ""
        }
    }

    /**
     * 天气现象名字
     */
    fun skyconName(skycon: Skycon): String {
        // With no else branch, this when must list every Skycon value, so a new value needs a
        // branch here and in skyconIconRes. Day and night variants share one name but have
        // separate icons.
        return when (skycon) {
            Skycon.CLEAR_DAY -> ResourceUtils.getString(R.string.weather_clear)
            Skycon.CLEAR_NIGHT -> ResourceUtils.getString(R.string.weather_clear)
            Skycon.PARTLY_CLOUDY_DAY -> ResourceUtils.getString(R.string.weather_partly_cloudy)
            Skycon.PARTLY_CLOUDY_NIGHT -> ResourceUtils.getString(R.string.weather_partly_cloudy)
            Skycon.CLOUDY -> ResourceUtils.getString(R.string.weather_cloudy)
            Skycon.RAIN -> ResourceUtils.getString(R.string.weather_rainy)
            Skycon.SNOW -> ResourceUtils.getString(R.string.weather_snowy)
            Skycon.WIND -> ResourceUtils.getString(R.string.weather_windy)
            Skycon.HAZE -> ResourceUtils.getString(R.string.weather_haze)
        }
    }

    /**
     * 天气现象图标
     */
    fun skyconIconRes(skycon: Skycon): Int {
        return when (skycon) {
            Skycon.CLEAR_DAY -> R.drawable.weather_clear_day
            Skycon.CLEAR_NIGHT -> R.drawable.weather_clear_night
            Skycon.PARTLY_CLOUDY_DAY -> R.drawable.weather_partly_cloudy_day
            Skycon.PARTLY_CLOUDY_NIGHT -> R.drawable.weather_partly_cloudy_night
            Skycon.CLOUDY -> R.drawable.weather_cloudy
            Skycon.RAIN -> R.drawable.weather_rain
            Skycon.SNOW -> R.drawable.weather_snow
            Skycon.WIND -> R.drawable.weather_wind
            Skycon.HAZE -> R.drawable.weather_haze
        }
    }

    /**
     * 二氧化氮
     */
    fun no2Levels(air: Int): IntArray {
        // Example: 150 is above 100 and within 360 on the US ladder, the sensitive level. The
        // Chinese ladder gives good (above 100, within 200).
        return if (isUsStandard()) {
            pickLevelUs(air.toFloat(), 53f, 100f, 360f, 649f, 1249f, 1649f, 2049f)
        } else {
            pickLevelCn(air.toFloat(), 100f, 200f, 700f, 1200f, 2340f, 3090f, 3840f)
        }
    }

    /**
     * 臭氧
     */
    fun o3Levels(air: Float): IntArray {
        return if (isUsStandard()) {
            pickLevelUs(air, 0.125f, 0.125f, 0.164f, 0.204f, 0.404f, 0.504f, 0.604f)
        } else {
            // Example: 250 on the Chinese ladder is above 200 and within 300, the not_bad level.
            pickLevelCn(air, 160f, 200f, 300f, 400f, 800f, 1000f, 1200f)
        }
    }

    /**
     * 挑选空气质量 (美国标准)
     *
     * @param used 当前值
     * @param levels 各级阈值，只用前六个
     *
     * @return int[0] 描述, int[1] 颜色
     */
    private fun pickLevelUs(used: Float, vararg levels: Float): IntArray {
        // Levels must be ascending, each bound is inclusive, and the first match wins. Anything
        // above levels[5] gets the same hazardous pair as levels[5] itself. Passing fewer than six
        // thresholds throws ArrayIndexOutOfBoundsException once a reading exceeds all of them.
        return when {
            used <= levels[0] -> intArrayOf(R.string.air_level_us_good, R.color.air_excellent)
            used <= levels[1] -> intArrayOf(R.string.air_level_us_moderate, R.color.air_good)
            used <= levels[2] -> intArrayOf(R.string.air_level_us_sensitive, R.color.air_not_bad)
            used <= levels[3] -> intArrayOf(R.string.air_level_us_unhealthy, R.color.air_light_pollution)
            used <= levels[4] -> intArrayOf(R.string.air_level_us_very_unhealthy, R.color.air_middle_pollution)
            used <= levels[5] -> intArrayOf(R.string.air_level_us_hazardous, R.color.air_heavy_pollution)
            else -> intArrayOf(R.string.air_level_us_hazardous, R.color.air_heavy_pollution)
        }
    }

    /**
     * 挑选空气质量 (中国标准)
     *
     * @param used 当前值
     * @param levels 各级阈值，只用前六个
     *
     * @return int[0] 描述, int[1] 颜色
     */
    private fun pickLevelCn(used: Float, vararg levels: Float): IntArray {
        // Mirrors pickLevelUs with Chinese labels. The color resources are shared, so level n has
        // the same color under both standards.
        return when {
            used <= levels[0] -> intArrayOf(R.string.air_level_excellent, R.color.air_excellent)
            used <= levels[1] -> intArrayOf(R.string.air_level_good, R.color.air_good)
            used <= levels[2] -> intArrayOf(R.string.air_level_not_bad, R.color.air_not_bad)
            used <= levels[3] -> intArrayOf(R.string.air_level_light_pollution, R.color.air_light_pollution)
            used <= levels[4] -> intArrayOf(R.string.air_level_middle_pollution, R.color.air_middle_pollution)
            used <= levels[5] -> intArrayOf(R.string.air_level_heavy_pollution, R.color.air_heavy_pollution)
            else -> intArrayOf(R.string.air_level_heavy_pollution, R.color.air_heavy_pollution)
        }
    }


    /**
     * Builds text such as "75%" and shrinks only its last character, the percent sign, to 30%
     * size. The text always has at least two characters, so the span range stays valid.
     */
    fun percentSpan(value: Int): SpannableString {
        val text = "$value%"
        val spanString = SpannableString(text)
        spanString.setSpan(RelativeSizeSpan(0.3f), text.length - 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanString
    }

    /**
     * Rounds to one decimal, turning 3.14159 into 3.1. It uses the default locale, so the
     * separator may be a comma.
     */
    fun formatOneDecimal(value: Float): String {
        return String.format("%.1f", value)
    }

    /**
     * Works like formatOneDecimal with three places, so 0.1234 becomes 0.123.
     */
    fun formatThreeDecimals(value: Float): String {
        return String.format("%.3f", value)
    }

    /**
     * 风速范围
     */
    fun windLevels(air: Float): IntArray {
        // Returns the same resource pairs as humidityLevels but with cut points 4.3, 8.7, 13 and
        // 17.4. For example, 10 is above 8.7 and within 13, giving humidity_moderate with the good
        // color.
        return when {
            air <= 4.3f -> intArrayOf(R.string.humidity_too_dry, R.color.indicator_moderate)
            air <= 8.7f -> intArrayOf(R.string.humidity_dry, R.color.indicator_moderate)
            air <= 13 -> intArrayOf(R.string.humidity_moderate, R.color.indicator_good)
            air <= 17.4f -> intArrayOf(R.string.humidity_humid, R.color.indicator_high)
            else -> intArrayOf(R.string.humidity_too_humid, R.color.indicator_high)
        }
    }
}
