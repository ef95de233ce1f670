/*
 * Gson-mapped holder for four values returned together: a key string, a long eagleId, a MAC string
 * and a version string, each with a plain getter and setter.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class EagleBindResponse extends BaseBean {
    @SerializedName("key")
    private String key;
    @SerializedName("eagleId")
    private long eagleId;
    @SerializedName("mac")
    private String mac;
    /**
     * Unlike Device.version this has no default, so it is null when the key is absent.
     */
    @SerializedName("version")
    private String version;

    public long getEagleId() {
        return eagleId;
    }

    public String getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }

    public String getVersion() {
        return version;
    }

    public void setEagleId(long eagleId) {
        this.eagleId = eagleId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
