/*
 * Holds a device configuration message with three timer schedules (fan, heat, silent), alarm
 * thresholds, PM weighting factors, a report interval and a log level. It converts these to and
 * from the JSON data object that the MqttBaseMessage superclass carries. The constructor fixes the
 * command id and name, and callers then fill fields through setters before getDataJsonObject
 * builds the outgoing data. parseJsonData fills every field from an incoming data object. Each
 * schedule block is sent only when its timer field is not -1, so a fresh instance omits all three
 * schedules until a setter assigns a timer value.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置风机 json数据
 */
public class MqttEagleSetting extends MqttBaseMessage {
    /**
     * <p>自动开关 0 关闭, 1 开启
     */
    private int fanTimer = -1;
    /**
     * <p>开始时间,单位min
     */
    private int fanStart;
    /**
     * <p>结束时间,单位min
     */
    private int fanStop;
    /**
     * <p>重复设置,按位保存星期的bit位bit0便是周日。
     */
    private int fanRepeat;
    /**
     * <p>自动开关 0 关闭, 1 开启
     */
    private int heatTimer = -1;
    /**
     * <p>开始时间,单位min
     */
    private int heatStart;
    /**
     * <p>结束时间,单位min
     */
    private int heatStop;
    /**
     * <p>重复设置,按位保存星期的bit位bit0便是周日。
     */
    private int heatRepeat;
    /**
     * <p>自动开关 0 关闭, 1 开启
     */
    private int silentTimer = -1;
    /**
     * <p>开始时间,单位min
     */
    private int silentStart;
    /**
     * <p>结束时间,单位min
     */
    private int silentStop;
    /**
     * <p>重复设置,按位保存星期的bit位bit0便是周日。
     */
    private int silentRepeat;
    /**
     * <p>co2报警阈值
     */
    private int co2Threshold;
    /**
     * <p>pm25报警阈值
     */
    private int pm25Threshold;
    /**
     * <p>换气清洁风量报警阈值
     */
    private int cadrThreshold;
    /**
     * <p>pm25的加权系数
     */
    private int pm25Avg;
    /**
     * <p>pm10的加权系数
     */
    private int pm10Avg;
    /**
     * <p>pm25的加权系数
     */
    private int pm25HepaFactor;
    /**
     * <p>pm10的加权系数
     */
    private int pm10HepaFactor;
    /**
     * <p>pm25的加权系数
     */
    private int pm25G4Factor;
    /**
     * <p>pm10的加权系数
     */
    private int pm10G4Factor;
    /**
     * <p>上报频率
     */
    private int reportInterval;
    /**
     * <p>log设置
     */
    private int logLevel;

    /**
     * The command is the fixed 110.
     */
    public MqttEagleSetting(long deviceId, String deviceKey) {
        // The device id and key go to the superclass first; the command id, name and timestamp are
        // then set on it.
        super(deviceId, deviceKey);
        setCmdId(110);
        setName("eagleSet");
        // The timestamp is taken once, at construction, and nothing in this class refreshes it, so
        // an instance kept for a while carries its creation time.
        setTime(currentTimeMillis());
    }

    public int getCadrThreshold() {
        return cadrThreshold;
    }

    public int getCo2Threshold() {
        return co2Threshold;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        // Builds a new object on each call. The thresholds, factors, report interval and log level
        // are always written, while each group of four schedule keys is written only when its
        // timer field differs from -1.
        JSONObject jsonObject = new JSONObject();
        // -1 is the field's initial value and marks the fan schedule as unset; after
        // setFanTimer(0) the block is still sent, with fanTimer 0.
        if (fanTimer != -1) {
            jsonObject.putOpt("fanTimer", fanTimer);
            jsonObject.putOpt("fanStart", fanStart);
            jsonObject.putOpt("fanStop", fanStop);
            // The assignment both stores 127 in fanRepeat and sends it, so any value given to
            // setFanRepeat is replaced once this method runs. 127 has bits 0 through 6 set, one
            // for each of the seven weekdays under the field's bit0-is-Sunday layout.
            jsonObject.putOpt("fanRepeat", fanRepeat = 127);
        }
        if (heatTimer != -1) {
            jsonObject.putOpt("heatTimer", heatTimer);
            jsonObject.putOpt("heatStart", heatStart);
            jsonObject.putOpt("heatStop", heatStop);
            // Same as the fan block: heatRepeat is overwritten with 127 both in the JSON and in
            // the field.
            jsonObject.putOpt("heatRepeat", heatRepeat = 127);
        }
        if (silentTimer != -1) {
            jsonObject.putOpt("silentTimer", silentTimer);
            jsonObject.putOpt("silentStart", silentStart);
            jsonObject.putOpt("silentStop", silentStop);
            // Same for silentRepeat; after one call, the repeat getter of every schedule whose
            // timer was set returns 127.
            jsonObject.putOpt("silentRepeat", silentRepeat = 127);
        }
        // putOpt with an int always adds the key, so zero-valued thresholds and factors are sent
        // as 0 rather than left out.
        jsonObject.putOpt("co2Threshold", co2Threshold);
        jsonObject.putOpt("pm25Threshold", pm25Threshold);
        jsonObject.putOpt("cadrThreshold", cadrThreshold);
        jsonObject.putOpt("pm25Avg", pm25Avg);
        jsonObject.putOpt("pm10Avg", pm10Avg);
        jsonObject.putOpt("pm25HepaFactor", pm25HepaFactor);
        jsonObject.putOpt("pm10HepaFactor", pm10HepaFactor);
        jsonObject.putOpt("pm25G4Factor", pm25G4Factor);
        jsonObject.putOpt("pm10G4Factor", pm10G4Factor);
        jsonObject.putOpt("reportInterval", reportInterval);
        jsonObject.putOpt("logLevel", logLevel);
        return jsonObject;
    }

    public int getFanRepeat() {
        return fanRepeat;
    }

    public int getFanStart() {
        return fanStart;
    }

    public int getFanStop() {
        return fanStop;
    }

    public int getFanTimer() {
        return fanTimer;
    }

    public int getHeatRepeat() {
        return heatRepeat;
    }

    public int getHeatStart() {
        return heatStart;
    }

    public int getHeatStop() {
        return heatStop;
    }

    public int getHeatTimer() {
        return heatTimer;
    }

    public int getPm10Avg() {
        return pm10Avg;
    }

    public int getPm10G4Factor() {
        return pm10G4Factor;
    }

    public int getPm10HepaFactor() {
        return pm10HepaFactor;
    }

    public int getPm25Avg() {
        return pm25Avg;
    }

    public int getPm25G4Factor() {
        return pm25G4Factor;
    }

    public int getPm25HepaFactor() {
        return pm25HepaFactor;
    }

    public int getPm25Threshold() {
        return pm25Threshold;
    }

    public int getSilentRepeat() {
        return silentRepeat;
    }

    public int getSilentStart() {
        return silentStart;
    }

    public int getSilentStop() {
        return silentStop;
    }

    public int getSilentTimer() {
        return silentTimer;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        // optInt returns 0 for a missing or non-numeric key, so an incoming object without
        // fanTimer leaves 0 here instead of the -1 unset marker. A later getDataJsonObject call on
        // this instance would then include the fan block.
        fanTimer = jsonObject.optInt("fanTimer");
        fanStart = jsonObject.optInt("fanStart");
        fanStop = jsonObject.optInt("fanStop");
        // The received repeat bitmask is kept as it arrives; only getDataJsonObject forces it to
        // 127.
        fanRepeat = jsonObject.optInt("fanRepeat");
        // As with fanTimer, a missing heatTimer becomes 0, which makes the heat block count as
        // set.
        heatTimer = jsonObject.optInt("heatTimer");
        heatStart = jsonObject.optInt("heatStart");
        heatStop = jsonObject.optInt("heatStop");
        heatRepeat = jsonObject.optInt("heatRepeat");
        // As with fanTimer, a missing silentTimer becomes 0, which makes the silent block count as
        // set.
        silentTimer = jsonObject.optInt("silentTimer");
        silentStart = jsonObject.optInt("silentStart");
        silentStop = jsonObject.optInt("silentStop");
        silentRepeat = jsonObject.optInt("silentRepeat");
        // The weighting factors pm25Avg, pm10Avg and the Hepa and G4 factors are read here as well.
        pm25Avg = jsonObject.optInt("pm25Avg");
        pm10Avg = jsonObject.optInt("pm10Avg");
        pm25HepaFactor = jsonObject.optInt("pm25HepaFactor");
        pm10HepaFactor = jsonObject.optInt("pm10HepaFactor");
        pm25G4Factor = jsonObject.optInt("pm25G4Factor");
        pm10G4Factor = jsonObject.optInt("pm10G4Factor");
        reportInterval = jsonObject.optInt("reportInterval");
        logLevel = jsonObject.optInt("logLevel");
        co2Threshold = jsonObject.optInt("co2Threshold");
        pm25Threshold = jsonObject.optInt("pm25Threshold");
        cadrThreshold = jsonObject.optInt("cadrThreshold");
    }

    public void setCadrThreshold(int cadrThreshold) {
        this.cadrThreshold = cadrThreshold;
    }

    public void setCo2Threshold(int co2Threshold) {
        this.co2Threshold = co2Threshold;
    }

    public void setFanRepeat(int fanRepeat) {
        this.fanRepeat = fanRepeat;
    }

    public void setFanStart(int fanStart) {
        this.fanStart = fanStart;
    }

    public void setFanStop(int fanStop) {
        this.fanStop = fanStop;
    }

    /**
     * Any value other than -1, including 0, makes getDataJsonObject send the fan schedule; passing
     * -1 drops it again.
     */
    public void setFanTimer(int fanTimer) {
        this.fanTimer = fanTimer;
    }

    public void setHeatRepeat(int heatRepeat) {
        this.heatRepeat = heatRepeat;
    }

    public void setHeatStart(int heatStart) {
        this.heatStart = heatStart;
    }

    public void setHeatStop(int heatStop) {
        this.heatStop = heatStop;
    }

    /**
     * Any value other than -1 makes getDataJsonObject send the heat schedule; -1 leaves it out.
     */
    public void setHeatTimer(int heatTimer) {
        this.heatTimer = heatTimer;
    }

    public void setPm10Avg(int pm10Avg) {
        this.pm10Avg = pm10Avg;
    }

    public void setPm10G4Factor(int pm10G4Factor) {
        this.pm10G4Factor = pm10G4Factor;
    }

    public void setPm10HepaFactor(int pm10HepaFactor) {
        this.pm10HepaFactor = pm10HepaFactor;
    }

    public void setPm25Avg(int pm25Avg) {
        this.pm25Avg = pm25Avg;
    }

    public void setPm25G4Factor(int pm25G4Factor) {
        this.pm25G4Factor = pm25G4Factor;
    }

    public void setPm25HepaFactor(int pm25HepaFactor) {
        this.pm25HepaFactor = pm25HepaFactor;
    }

    public void setPm25Threshold(int pm25Threshold) {
        this.pm25Threshold = pm25Threshold;
    }

    public void setSilentRepeat(int silentRepeat) {
        this.silentRepeat = silentRepeat;
    }

    public void setSilentStart(int silentStart) {
        this.silentStart = silentStart;
    }

    public void setSilentStop(int silentStop) {
        this.silentStop = silentStop;
    }

    /**
     * Any value other than -1 makes getDataJsonObject send the silent schedule; -1 leaves it out.
     */
    public void setSilentTimer(int silentTimer) {
        this.silentTimer = silentTimer;
    }

    @Override
    public String toString() {
        // Only the three schedule groups are listed after the superclass text; thresholds,
        // factors, report interval and log level do not appear in the output.
        return super.toString() +
                "\nMqttEagleSetting{" +
                "fanTimer=" + fanTimer +
                ", fanStart=" + fanStart +
                ", fanStop=" + fanStop +
                ", fanRepeat=" + fanRepeat +
                ", heatTimer=" + heatTimer +
                ", heatStart=" + heatStart +
                ", heatStop=" + heatStop +
                ", heatRepeat=" + heatRepeat +
                ", silentTimer=" + silentTimer +
                ", silentStart=" + silentStart +
                ", silentStop=" + silentStop +
                ", silentRepeat=" + silentRepeat +
                '}';
    }
}
