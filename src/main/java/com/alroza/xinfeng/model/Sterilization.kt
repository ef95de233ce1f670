/*
 * Maps a JSON object with start, time and state integer keys into a Serializable value.
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All three fields are val, so a changed state needs a new instance made with copy.
 */
data class Sterilization(
    /**
     * 起始状态
     * 1：开始灭菌
     * 0：停止灭菌
     */
    @SerializedName("start")
    val start: Int,

    /**
     * 灭菌时长
     */
    @SerializedName("time")
    val time: Int,

    /**
     * 灭菌状态
     * 1：开始灭菌
     * 0：停止灭菌
     */
    @SerializedName("state")
    val state: Int
) : Serializable
