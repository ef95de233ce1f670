package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * date reads "date" or "datetime"; its format differs between daily (yyyy-MM-dd) and two-hourly
 * series.
 */
data class Air(
    /**
     * 时间节点
     * last 格式: yyyy-MM-dd
     * last2hours 格式: yyyy-MM-dd HH:mm:ss
     */
    @SerializedName("date", alternate = ["datetime"])
    val date: String,
    @SerializedName("pm25")
    val pm25: Int,
    @SerializedName("rangePm25")
    val rangePm25: Range
) : Serializable
