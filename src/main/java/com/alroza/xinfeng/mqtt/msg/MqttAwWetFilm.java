/*
 * Message with command id 1005 and name "wetFilm", whose payload is one "percent" integer that the
 * caller sets and getDataJsonObject writes out.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwWetFilm extends MqttBaseMessage {
    private int percent;

    public MqttAwWetFilm(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(1005);
        setName("wetFilm");
        // This class does not override setTime, so the call goes straight to the base setter.
        setTime(currentTimeMillis());
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.putOpt("percent", percent);
        return dataJsonObject;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    void parseJsonData(JSONObject dataJsonObject) {

    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAwWetFilm{" +
                "percent=" + percent +
                '}';
    }
}
