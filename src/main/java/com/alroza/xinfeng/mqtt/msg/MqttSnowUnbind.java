/*
 * Builds an unbind command with command id 41, name "delBind" and type 10002, stamped with the
 * time at construction. It sends an empty JSON object as its data and ignores incoming data.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONObject;

public class MqttSnowUnbind extends MqttBaseMessage {

    public MqttSnowUnbind(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setTime(currentTimeMillis());
        setCmdId(41);
        setName("delBind");
        setType(10002);
    }

    @Override
    JSONObject getDataJsonObject() {
        return new JSONObject();
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {

    }
}
