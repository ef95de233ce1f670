/*
 * Gson-mapped record of a device type, an isBind flag and a MAC.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class EagleHasBindSnow extends BaseBean {
    @SerializedName("devType")
    private int devType = 1;
    @SerializedName("isBind")
    private int isBind;
    @SerializedName("mac")
    private String mac;

    public int getDevType() {
        return devType;
    }

    public int getIsBind() {
        return isBind;
    }

    public String getMac() {
        return mac;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
