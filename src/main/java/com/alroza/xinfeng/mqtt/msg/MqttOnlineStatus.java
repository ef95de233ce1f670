/*
 * Carries a device's online status read from incoming JSON data: a type, an id, an online value
 * and a time value. parseJsonData fills the fields, and getDataJsonObject returns null instead of
 * a payload.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONObject;

public class MqttOnlineStatus extends MqttBaseMessage {

    private int type;
    private long id;
    private int online;
    private long statusTime;

    public MqttOnlineStatus(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
    }

    public long getId() {
        return id;
    }

    public int getOnline() {
        return online;
    }

    public long getStatusTime() {
        return statusTime;
    }

    /**
     * Overrides the base accessors so the type parsed from the data is kept in this class's own
     * field.
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        type = jsonObject.optInt("type");
        id = jsonObject.optLong("id");
        online = jsonObject.optInt("online");
        // The key "time" is stored in statusTime. Missing numeric keys become 0 through optInt and
        // optLong.
        statusTime = jsonObject.optLong("time");
    }

    @Override
    JSONObject getDataJsonObject() {
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAwOnlineStatus{" +
                "type=" + type +
                ", id=" + id +
                ", online=" + online +
                ", time=" + statusTime +
                '}';
    }
}
