/*
 * Incoming app notification message with command id 30. parseJsonData fills its title, text and
 * three int flags from the message's data object. getDataJsonObject returns null, so the class
 * adds no outgoing payload of its own.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONObject;

public class MqttAppMsg extends MqttBaseMessage {
    private String title;
    private String message;
    /**
     * The isShow, isRefresh and isRemind flags come from optInt, so a missing key yields 0.
     */
    private int isShow;
    private int isRefresh;
    private int isRemind;

    public MqttAppMsg(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        this.setCmdId(30);
    }

    public int getIsRefresh() {
        return isRefresh;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    @Override
    void parseJsonData(JSONObject data) {
        this.isShow = data.optInt("isShow");
        this.isRefresh = data.optInt("isRefresh");
        this.isRemind = data.optInt("isRemind");
        // optString yields an empty string rather than null for a missing key, so title and
        // message are never null after parsing.
        this.title = data.optString("title");
        this.message = data.optString("message");
    }

    public void setIsRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAppMsg{" +
                "isShow=" + isShow +
                ", isRefresh=" + isRefresh +
                ", isRemind=" + isRemind +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Returning null means this type carries no data object when it is serialized.
     */
    @Override
    JSONObject getDataJsonObject() {
        return null;
    }
}
