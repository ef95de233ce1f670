/*
 * Holds one forecast entry as Gson parses it from JSON. The date field accepts either a "date" or
 * a "datetime" key, and the class is Serializable.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Weather(
    @SerializedName(value = "date", alternate = arrayOf("datetime"))
    val date: String,
    // 天气现象
    @SerializedName("skycon")
    val skycon: Skycon,
    // 温度
    @SerializedName("temperature")
    val temperature: Float,
    @SerializedName("rangeTemperature")
    val rangeTemperature: Range,
    // 湿度
    @SerializedName("humidity")
    val humidity: Float,
    @SerializedName("rangeHumidity")
    val rangeHumidity: Range

) : Serializable
