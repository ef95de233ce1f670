/*
 * Groups an AQI series and a weather series. Forecast uses this type for both its daily and hourly
 * data.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(
    @SerializedName("aqi")
    val aqi: List<AQI>,
    @SerializedName("weather")
    val weather: List<Weather>,
) : Serializable
