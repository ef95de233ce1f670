/*
 * Message with command id 1012 and name "sterilizationInfo", carrying time, date and state. Its
 * getTime and setTime are overridden to use the payload's own time field rather than the base
 * timestamp.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwSterilizationState extends MqttBaseMessage {

    private long time;
    private long date;
    private int state;

    public MqttAwSterilizationState(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(1012);
        setName("sterilizationInfo");
        // The super. prefix is needed here, because the overridden setTime would store the clock
        // value in the payload time instead of handing it to the base, so that field starts at 0.
        super.setTime(currentTimeMillis());
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.putOpt("time", time);
        dataJsonObject.putOpt("date", date);
        dataJsonObject.putOpt("state", state);
        return dataJsonObject;
    }

    public long getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    void parseJsonData(JSONObject dataJsonObject) {
        // Fields absent from the received object become 0 through optLong and optInt.
        this.time = dataJsonObject.optLong("time");
        this.date = dataJsonObject.optInt("date");
        this.state = dataJsonObject.optInt("state");
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setState(int state) {
        this.state = state;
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
