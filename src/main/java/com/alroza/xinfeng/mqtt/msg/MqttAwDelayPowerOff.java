/*
 * Outgoing delayed power-off command with command id 1004 and name "awDelay", time-stamped when it
 * is built. Its only payload is delayOffTimer under the key of the same name.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwDelayPowerOff extends MqttBaseMessage {

    /**
     * A command sent without calling setDelayOffTimer carries -1; parsing JSON that lacks the key
     * gives 0 instead.
     */
    private int delayOffTimer = -1;

    public MqttAwDelayPowerOff(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        this.setCmdId(1004);
        this.setName("awDelay");
        this.setTime(currentTimeMillis());
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("delayOffTimer", delayOffTimer);
        return obj;
    }

    public int getDelayOffTimer() {
        return delayOffTimer;
    }

    @Override
    void parseJsonData(JSONObject data) {
        this.delayOffTimer = data.optInt("delayOffTimer");
    }

    public void setDelayOffTimer(int delayOffTimer) {
        this.delayOffTimer = delayOffTimer;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAwDelayPowerOff{" +
                "delayOffTimer=" + delayOffTimer +
                '}';
    }
}
