/*
 * Carries one real-time observation as Gson parses it: humidity, temperature, wind and sky
 * condition alongside air-quality readings. AQI, PM2.5, PM10, NO2 and SO2 are whole numbers, while
 * O3 and CO are fractional.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being a data class, its equality and copy cover all thirteen fields, and each Gson key matches
 * its property name.
 */
data class WeatherRealTime(
    // 相对湿度
    @SerializedName("humidity")
    val humidity: Float,
    @SerializedName("moisture")
    val moisture: Float,
    // 实时温度
    @SerializedName("temperature")
    val temperature: Float,
    // 风向
    @SerializedName("windDirection")
    val windDirection: Float,
    // 风速
    @SerializedName("windSpeed")
    val windSpeed: Float,
    // 天气现象描述
    @SerializedName("skycon")
    val skycon: Skycon,
    @SerializedName("aqi")
    val aqi: Int,
    @SerializedName("pm25")
    val pm25: Int,
    /**
     * 二氧化氮 NO2
     */
    @SerializedName("no2")
    val no2: Int,
    /**
     * 臭氧 O3
     */
    @SerializedName("o3")
    val o3: Float,
    /**
     * 二氧化硫 SO2
     */
    @SerializedName("so2")
    val so2: Int,
    /**
     * 可吸入颗粒物 PM10
     */
    @SerializedName("pm10")
    val pm10: Int,
    /**
     * 一氧化碳 CO
     */
    @SerializedName("co")
    val co: Float
) : Serializable
