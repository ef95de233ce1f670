/*
 * Gson-mapped Serializable record pairing integer awId and waterType with a time kept as an
 * unparsed String.
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AwCleanRecord(@SerializedName("awId") val awId: Int,
                         @SerializedName("waterType") val waterType: Int,
                         @SerializedName("time") val time: String) : Serializable
