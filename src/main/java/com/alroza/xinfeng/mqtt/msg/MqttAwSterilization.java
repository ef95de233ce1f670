/*
 * Sterilization message with command id 1011 and name "sterilization", whose payload has a time, a
 * date and a status. It keeps its own time field and overrides getTime and setTime to read and
 * write that field, so these two accessors never reach the base's timestamp.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwSterilization extends MqttBaseMessage {

    private long time;
    private long date;
    private int status;

    public MqttAwSterilization(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(1011);
        setName("sterilization");
        // Calls the base setter on purpose: a plain setTime would dispatch to the override below
        // and put the clock value into the payload field instead. The payload time therefore stays
        // 0 until a caller sets it.
        super.setTime(currentTimeMillis());
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.putOpt("time", time);
        dataJsonObject.putOpt("date", date);
        dataJsonObject.putOpt("status", status);
        return dataJsonObject;
    }

    public long getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    void parseJsonData(JSONObject dataJsonObject) {
        this.time = dataJsonObject.optLong("time");
        this.date = dataJsonObject.optInt("date");
        this.status = dataJsonObject.optInt("status");
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
