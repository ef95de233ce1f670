/*
 * Holds an environment report with command id 200 and converts it to and from JSON data whose keys
 * match the field names. parseJsonData reads every key with optInt, optLong or optString, so
 * absent keys become 0 or an empty string rather than causing a failure. getDataJsonObject writes
 * the same keys but takes "time" from the clock at build time, not from the parsed field.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttSnowReport extends MqttBaseMessage {

    /**
     * Public constant; the constructor passes it to setCmdId.
     */
    public static final int CMD = 200;

    private String version;
    private int pm10;
    private int pm25;
    private int pm100;
    private int co2;
    private int t;
    private int h;
    private int opm25;
    private int ot;
    private int oh;
    private int status;
    /**
     * Filled only by parseJsonData; it has no accessor and is neither written back nor printed.
     */
    private long time;

    /**
     * Unlike the other messages in this package, it sets no name and no time.
     */
    public MqttSnowReport(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(CMD);
    }

    public int getCo2() {
        return co2;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Seconds, by integer division of milliseconds: for example, 12,345,678 ms becomes 12,345.
        jsonObject.putOpt("time", System.currentTimeMillis() / 1000);
        // putOpt skips a null value, so a version that was never set leaves the key out, while a
        // parsed report always carries a non-null version.
        jsonObject.putOpt("version", version);
        jsonObject.putOpt("pm10", pm10);
        jsonObject.putOpt("pm25", pm25);
        jsonObject.putOpt("pm100", pm100);
        jsonObject.putOpt("co2", co2);
        jsonObject.putOpt("t", t);
        jsonObject.putOpt("h", h);
        jsonObject.putOpt("opm25", opm25);
        jsonObject.putOpt("ot", ot);
        jsonObject.putOpt("oh", oh);
        jsonObject.putOpt("status", status);
        return jsonObject;
    }

    public int getH() {
        return h;
    }

    public int getOh() {
        return oh;
    }

    public int getOpm25() {
        return opm25;
    }

    public int getOt() {
        return ot;
    }

    public int getPm10() {
        return pm10;
    }

    public int getPm100() {
        return pm100;
    }

    public int getPm25() {
        return pm25;
    }

    public int getStatus() {
        return status;
    }

    public int getT() {
        return t;
    }

    public String getVersion() {
        return version;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        time = jsonObject.optLong("time");
        // optString returns an empty string when the key is missing, so version is never null
        // after parsing.
        version = jsonObject.optString("version");
        pm10 = jsonObject.optInt("pm10");
        pm25 = jsonObject.optInt("pm25");
        pm100 = jsonObject.optInt("pm100");
        co2 = jsonObject.optInt("co2");
        t = jsonObject.optInt("t");
        h = jsonObject.optInt("h");
        opm25 = jsonObject.optInt("opm25");
        ot = jsonObject.optInt("ot");
        oh = jsonObject.optInt("oh");
        status = jsonObject.optInt("status");
    }

    public void setCo2(int co2) {
        this.co2 = co2;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setOh(int oh) {
        this.oh = oh;
    }

    public void setOpm25(int opm25) {
        this.opm25 = opm25;
    }

    public void setOt(int ot) {
        this.ot = ot;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public void setPm100(int pm100) {
        this.pm100 = pm100;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The time field is not included in the printed text.
        return super.toString() + "\n" +
                "MqttEagleEnviroReport{" +
                "version='" + version + '\'' +
                ", pm10=" + pm10 +
                ", pm25=" + pm25 +
                ", pm100=" + pm100 +
                ", co2=" + co2 +
                ", t=" + t +
                ", h=" + h +
                ", opm25=" + opm25 +
                ", ot=" + ot +
                ", oh=" + oh +
                ", status=" + status +
                '}';
    }
}
