/*
 * Gson fills this from the JSON keys named on its fields, and callers read it only through
 * getters. Any key the reply lacks leaves the int fields at 0 and message null.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

/**
 * 领取积分后的会员状态
 */
public class VipStatus extends BaseBean {
    @SerializedName("level")
    private int level;
    @SerializedName("score")
    private int score;
    @SerializedName("nextScore")
    private int nextScore;
    @SerializedName("multiple")
    private int multiple;
    @SerializedName("message")
    private String message;

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public int getNextScore() {
        return nextScore;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getMessage() {
        return message;
    }
}
