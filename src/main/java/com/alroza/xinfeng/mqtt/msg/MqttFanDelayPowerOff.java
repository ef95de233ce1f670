/*
 * Builds the delayed power-off command: getDataJsonObject sends the delay together with a freshly
 * computed time value, and parseJsonData reads both back into the fields.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送控制风机的指令
 */
public class MqttFanDelayPowerOff extends MqttBaseMessage {
    /**
     * -1,则为关闭,单位时秒
     */
    private int delayOffTimer = -1;
    /**
     * 网络同步时间
     */
    private long dateTimer;

    /**
     * The command is the fixed 2004.
     */
    public MqttFanDelayPowerOff(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(2004);
        setName("fanDelay");
        setTime(currentTimeMillis());
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The initial -1 means a new instance sends the timer as switched off until
        // setDelayOffTimer is called.
        jsonObject.putOpt("delayOffTimer", delayOffTimer);
        // The dateTimer field is not read here. Each call computes currentTimeMillis() / 1000 with
        // integer division, so 5999 becomes 5, and the field is filled only by parseJsonData.
        jsonObject.putOpt("dateTimer", currentTimeMillis() / 1000);
        return jsonObject;
    }

    public int getDelayOffTimer() {
        return delayOffTimer;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        // A missing delayOffTimer key gives 0 from optInt, not the -1 that the field comment gives
        // for off.
        delayOffTimer = jsonObject.optInt("delayOffTimer");
        dateTimer = jsonObject.optLong("dateTimer");
    }

    public void setDelayOffTimer(int delayOffTimer) {
        this.delayOffTimer = delayOffTimer;
    }

    @Override
    public String toString() {
        return super.toString() +
                "\nMqttFanDelayPowerOff{" +
                "delayOffTimer=" + delayOffTimer +
                "dateTimer=" + dateTimer +
                '}';
    }
}
