/*
 * Wraps a message inbox. Gson reads the keys noReadMsg and newMsg into differently named fields,
 * and messageList into a list of Message.
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * unReadCount is var, so the unread total can be changed locally without rebuilding msgList.
 */
data class UserMessage(
    /**
     * 未读消息数
     */
    @SerializedName("noReadMsg")
    var unReadCount: Int,

    /**
     * 最近24小时消息数
     */
    @SerializedName("newMsg")
    val newMsgCount: Int,

    /**
     * message列表
     */
    @SerializedName("messageList")
    val msgList: List<Message>,
) : Serializable
