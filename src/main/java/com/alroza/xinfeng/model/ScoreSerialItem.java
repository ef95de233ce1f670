/*
 * One entry of a score history, filled by Gson from the JSON keys named on each field. A key
 * missing from the reply leaves 0 or null, and the getters only read.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

/**
 * 积分流水的一条记录
 */
public class ScoreSerialItem extends BaseBean {
    @SerializedName("name")
    private String name;
    @SerializedName("score")
    private int score;
    @SerializedName("multiple")
    private int multiple;
    @SerializedName("time")
    private String time;

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getTime() {
        return time;
    }
}
