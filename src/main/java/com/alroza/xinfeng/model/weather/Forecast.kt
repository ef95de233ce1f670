/*
 * Pairs a daily Data and an hourly Data, each holding AQI and Weather lists.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Forecast(
    @SerializedName("daily")
    val daily: Data,
    @SerializedName("hourly")
    val hourly: Data
) : Serializable
