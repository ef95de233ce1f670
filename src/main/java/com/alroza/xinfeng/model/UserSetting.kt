package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 设备用户设置
 */
data class UserSetting(
    /**
     * sleepPlus 自动睡眠开关 0-关闭 1-开启,
     */
    @SerializedName("sleepPlus")
    val sleepPlus: Int
) : Serializable
