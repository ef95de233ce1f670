/*
 * Holds the header fields shared by all MQTT messages and converts them to and from JSON. parse
 * fills the header from a received object and hands data to the subclass. createPayload asks the
 * subclass for its data, builds the object and stores the signed bytes as the MQTT payload.
 * Subclasses supply only the data part.
 */
package com.alroza.xinfeng.mqtt.msg;

import com.alroza.xinfeng.util.Md5Util;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * MQTT消息基类。消息体为JSON：{"cmdId":..,"name":..,"time":..,"type":..,"data":{..},"sig":..}，
 * sig = MD5(开头的"{"与"sig"键之间的文字（含其后的逗号）+ 设备key)。
 */
public abstract class MqttBaseMessage extends MqttMessage implements Serializable {

    private long deviceId;
    private String deviceKey;
    private int cmdId;
    private String name;
    /**
     * 发送时用的命令与名称：只随 setCmdId/setName 改变，parse 不改，所以收到的消息再发出时仍用自己的命令
     */
    private int sendCmdId;
    private String sendName;
    private long time;
    private int type;

    public MqttBaseMessage(long deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    /**
     * Package-private, so only subclasses in this package can implement it. Returning null sends
     * the message without a data key.
     */
    abstract JSONObject getDataJsonObject() throws JSONException;

    abstract void parseJsonData(JSONObject data);

    protected static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 解析收到的消息
     *
     * @return 1 成功，0 没有data
     */
    public int parse(JSONObject msg) {
        // Each opt call falls back to the current value, so a key missing from the message keeps
        // what the field already held.
        cmdId = msg.optInt("cmdId", cmdId);
        name = msg.optString("name", name);
        time = msg.optLong("time", time);
        type = msg.optInt("type", type);
        JSONObject data = msg.optJSONObject("data");
        // Without data, the subclass's parseJsonData is not called and its fields stay as they
        // were.
        if (data == null) {
            return 0;
        }
        parseJsonData(data);
        return 1;
    }

    /**
     * 生成要发送的签名消息体
     */
    public void createPayload() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmdId", sendCmdId);
            obj.put("name", sendName);
            obj.put("time", time);
            obj.put("type", type);
            JSONObject data = getDataJsonObject();
            if (data != null) {
                obj.put("data", data);
            }
            String text = obj.toString();
            // Example: text {"cmdId":5,"name":"x"} gives content "cmdId":5,"name":"x", with a
            // trailing comma. The sig is the MD5 of that content plus deviceKey. The payload wraps
            // the same content again with "sig" as the last key, so the signed text is exactly
            // what is sent.
            String content = text.substring(1, text.length() - 1) + ",";
            String sig = Md5Util.md5(content + deviceKey);
            setPayload(("{" + content + "\"sig\":\"" + sig + "\"}").getBytes());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getCmdId() {
        return cmdId;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
        this.sendCmdId = cmdId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.sendName = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MqttBaseMessage{" +
                "deviceId=" + deviceId +
                ", cmdId=" + cmdId +
                ", name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
