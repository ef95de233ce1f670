/*
 * Holds the max, average and min of a reading as floats. Air uses it for its PM2.5 range.
 */
package com.alroza.xinfeng.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Range(
    @SerializedName("max")
    val max: Float,
    @SerializedName("avg")
    val avg: Float,
    @SerializedName("min")
    val min: Float
) : Serializable
