/*
 * Builds the data for a report-interval command sent to one of three device families. Each family
 * has a static factory that sets its own command id and name. The constructor is private, so
 * instances come only from those factories, and it stamps the time. Callers then set frequencyTime
 * and durationTime, and optionally waterType with cleanTime, before the payload is built.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttReportInterval extends MqttBaseMessage {

    private int frequencyTime;
    private int durationTime;

    private int waterType;
    private int cleanTime;

    /**
     * The three factories differ only in command id and name: 1008 "awInstantPush", 2008
     * "fanInstantPush" and 40 "instantPush".
     */
    public static MqttReportInterval createAwReportInterval(long deviceId, String deviceKey) {
        MqttReportInterval reportInterval = new MqttReportInterval(deviceId, deviceKey);
        reportInterval.setCmdId(1008);
        reportInterval.setName("awInstantPush");
        return reportInterval;
    }

    public static MqttReportInterval createFanReportInterval(long deviceId, String deviceKey) {
        MqttReportInterval reportInterval = new MqttReportInterval(deviceId, deviceKey);
        reportInterval.setCmdId(2008);
        reportInterval.setName("fanInstantPush");
        return reportInterval;
    }

    public static MqttReportInterval createSnowReportInterval(long deviceId, String deviceKey) {
        MqttReportInterval reportInterval = new MqttReportInterval(deviceId, deviceKey);
        reportInterval.setCmdId(40);
        reportInterval.setName("instantPush");
        return reportInterval;
    }

    private MqttReportInterval(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);

        setTime(currentTimeMillis());
    }

    public int getCleanTime() {
        return cleanTime;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.putOpt("frequencyTime", frequencyTime);
        jsonObject.putOpt("durationTime", durationTime);

        // A waterType of 0 or below leaves out both waterType and cleanTime. Example: waterType 2
        // with cleanTime 30 gives frequencyTime, durationTime, waterType 2 and cleanTime 30, while
        // waterType 0 gives only the first two keys.
        if (waterType > 0) {
            jsonObject.putOpt("waterType", waterType);
            jsonObject.put("cleanTime", cleanTime);
        }

        return jsonObject;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getFrequencyTime() {
        return frequencyTime;
    }

    public int getWaterType() {
        return waterType;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {

    }

    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public void setFrequencyTime(int frequencyTime) {
        this.frequencyTime = frequencyTime;
    }

    public void setWaterType(int waterType) {
        this.waterType = waterType;
    }
}
