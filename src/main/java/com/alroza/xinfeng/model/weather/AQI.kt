/*
 * Holds one dated AQI value. Gson fills aqi from either the JSON key value or the key aqi.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AQI(
    @SerializedName("date")
    val date: String,
    @SerializedName("value", alternate = ["aqi"])
    val aqi: Int
) : Serializable
