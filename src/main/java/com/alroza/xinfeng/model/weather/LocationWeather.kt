/*
 * Describes the weather for a place named by province, city and town, with lists of Weather and
 * Air readings.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON keys weather and air map to the plural fields weathers and airs.
 */
data class LocationWeather(
    @SerializedName("province")
    val province: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("town")
    val town: String,
    @SerializedName("weather")
    val weathers: List<Weather>,
    @SerializedName("air")
    val airs: List<Air>,
) : Serializable
