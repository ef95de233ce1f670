/*
 * Holds one message parsed by Gson from the JSON keys id, message, time, url, img and status, and
 * is Serializable so it can be passed whole.
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * url, img and status are var, so a parsed message can be updated in place, such as moving status
 * from 0 to 1, without a copy.
 */
data class Message (
    @SerializedName("id")
    val id: Long,
    @SerializedName("message")
    val message: String,
    @SerializedName("time")
    val time: String,
    @SerializedName("url")
    var url: String,
    @SerializedName("img")
    var img: String,
    @SerializedName("status")
    var status: Int // status: 0未读，1已读
) : Serializable
