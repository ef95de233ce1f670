/*
 * Gson-mapped record of one device bound to a user account, carrying MAC, serial, owner and sharer
 * identity, block flags and bind time. Device.setDeviceInfo reads most of these fields to copy
 * binding data onto a Device: type becomes Device.deviceType and subType becomes
 * Device.airWaterType. itemType is a separate value, set through setItemType, that takes the
 * ITEM_TYPE_ constants.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindDevice implements Serializable {
    /**
     * Values for itemType; setItemType does not check against them, so any int can be stored.
     */
    public static final int ITEM_TYPE_NOME = 0;
    public static final int ITEM_TYPE_MASTER_LABEL = 1;
    public static final int ITEM_TYPE_SHARED_LABEL = 2;

    @SerializedName("mac")
    private String mac;
    @SerializedName("seqno")
    private String seqno;
    /**
     * JSON numbers map to a long here; Device.id is also a long, but setDeviceInfo does not copy
     * it.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("uid")
    private int uid;
    /**
     * master, forbidden and forbiddenType are plain ints copied as-is into the matching Device
     * fields; the code gives no meaning to their values.
     */
    @SerializedName("master")
    private int master;
    @SerializedName("forbidden")
    private int forbidden;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("userName")
    private String userName;
    @SerializedName("forbiddenType")
    private int forbiddenType;
    @SerializedName("sharerUserName")
    private String sharerUserName;
    @SerializedName("bindTime")
    private String bindTime;
    @SerializedName("type")
    private int type;// 设备主类型：1-Pro，2/20-AirWater，3-Heater
    /**
     * Defaults to 10 when the JSON omits subType, matching Device.airWaterType's default, so
     * copying through setDeviceInfo keeps 10 rather than 0.
     */
    @SerializedName("subType")
    private int subType = 10;
    /**
     * Has no SerializedName, so Gson maps it under its field name itemType; it stays
     * ITEM_TYPE_NOME until set.
     */
    private int itemType = ITEM_TYPE_NOME;

    public String getBindTime() {
        return bindTime;
    }

    public int getForbidden() {
        return forbidden;
    }

    public int getForbiddenType() {
        return forbiddenType;
    }

    public long getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getMac() {
        return mac;
    }

    public int getMaster() {
        return master;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSeqno() {
        return seqno;
    }

    public String getSharerUserName() {
        return sharerUserName;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public void setForbiddenType(int forbiddenType) {
        this.forbiddenType = forbiddenType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public void setSharerUserName(String sharerUserName) {
        this.sharerUserName = sharerUserName;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
