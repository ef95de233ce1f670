/*
 * Holds an upgrade status parsed by Gson: a current version, a message, two int times, a status
 * code and a list of version strings. Only status can be changed afterwards, through its setter.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpgradeStatus {
    @SerializedName("curVersion")
    private String curVersion;
    /**
     * Starts as an empty string, so getMessage returns "" rather than null when the JSON omits
     * "msg".
     */
    @SerializedName("msg")
    private String message = "";
    @SerializedName("pastTime")
    private int pastTime;
    @SerializedName("status")
    private int status;
    @SerializedName("time")
    private int time;
    @SerializedName("version")
    private List<String> versions;

    public String getCurVersion() {
        return this.curVersion;
    }

    public String getMessage() {
        return this.message;
    }

    public int getPastTime() {
        return this.pastTime;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTime() {
        return this.time;
    }

    public List<String> getVersions() {
        return this.versions;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
