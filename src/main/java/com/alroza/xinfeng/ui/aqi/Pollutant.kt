/*
 * getName returns the display label, so PM25 gives "PM2.5" while the constant's name stays PM25.
 */
package com.alroza.xinfeng.ui.aqi

/**
 * 实时空气质量中的污染物
 */
enum class Pollutant(private val displayName: String) {
    PM25("PM2.5"),
    PM10("PM10"),
    SO2("SO2"),
    NO2("NO2"),
    O3("O3"),
    CO("CO");

    fun getName(): String = displayName
}
