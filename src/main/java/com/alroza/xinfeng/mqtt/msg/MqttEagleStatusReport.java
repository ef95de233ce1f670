/*
 * Carries a device status report covering power, heating and operating modes, cadr, and three
 * filters that each have an id, a usage time and a remaining percentage. It also holds two
 * pressure differences, temperatures, humidity, fan status and denoise state. parseJsonData fills
 * every field from an incoming data object, and getDataJsonObject writes the same keys back out.
 * The three percentage getters clamp their field to [0,100] and store the clamped value, so
 * reading them changes state.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * eagle 上报json
 */
public class MqttEagleStatusReport extends MqttBaseMessage {
    public static final int CMD = 210;
    /**
     * <p>版本信息
     */
    private String version;
    /**
     * <p>开关,开机为1,关机为0
     */
    private int power;
    /**
     * <p>加热-开机模式 0 普通模式, 1 加热模式, 2 降噪加热模式, 3关闭
     */
    private int heatStatus;
    /**
     * <p>{1,2,3}自动模式 1 自动换气模式, 2 换气模式, 3 关闭模式;
     */
    private int mode;
    /**
     * <p>cadr
     */
    private float cadr;
    /**
     * <p>目前g4滤网的唯一id
     */
    private String g4Id;
    /**
     * <p>g4滤网使用的时间
     */
    private long g4Time;
    /**
     * <p>g4滤网的剩余寿命[0,100]
     */
    private int g4Percent;
    /**
     * <p>目前hepa滤网的唯一id
     */
    private String hepaId;
    /**
     * <p>hepa滤网使用的时间
     */
    private long hepaTime;
    /**
     * <p>hepa滤网的剩余寿命[0,100]
     */
    private int hepaPercent;
    /**
     * <p>目前活性炭滤网的唯一id
     */
    private String carbonId;
    /**
     * <p>carbon滤网使用的时间
     */
    private long carbonTime;
    /**
     * <p>carbon滤网的剩余寿命[0,100]
     */
    private int carbonPercent;
    /**
     * <p>压差
     */
    private int diffPressure1;
    /**
     * <p>压差
     */
    private int diffPressure2;
    /**
     * <p>T0温度
     */
    private int t0;
    /**
     * <p>H0湿度RH
     */
    private int h0;
    /**
     * <p>T1温度
     */
    private int t1;
    /**
     * <p>T2温度
     */
    private int t2;
    /**
     * <p>风机状态
     */
    private int status;
    /**
     * <p>降噪状态
     */
    private int denoise;

    /**
     * Only forwards the device id and key to the superclass; this class sets no command id, name
     * or timestamp itself.
     */
    public MqttEagleStatusReport(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
    }

    public float getCadr() {
        return cadr;
    }

    public String getCarbonId() {
        return carbonId;
    }

    public int getCarbonPercent() {
        // Clamps to [0,100] and writes the result back into the field: a stored 130 becomes 100, a
        // stored -5 becomes 0, and a value already in range is returned unchanged.
        if (carbonPercent > 100) {
            carbonPercent = 100;
        }
        if (carbonPercent < 0) {
            carbonPercent = 0;
        }
        return carbonPercent;
    }

    public long getCarbonTime() {
        return carbonTime;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips a null value, so a null version or filter id is left out of the object,
        // while every numeric key is always present.
        jsonObject.putOpt("version", version);
        jsonObject.putOpt("power", power);
        jsonObject.putOpt("heatStatus", heatStatus);
        jsonObject.putOpt("mode", mode);
        // cadr is a float field and goes out as a floating-point number.
        jsonObject.putOpt("cadr", cadr);
        jsonObject.putOpt("g4Id", g4Id);
        jsonObject.putOpt("g4Time", g4Time);
        jsonObject.putOpt("g4Percent", g4Percent);
        jsonObject.putOpt("hepaId", hepaId);
        jsonObject.putOpt("hepaTime", hepaTime);
        jsonObject.putOpt("hepaPercent", hepaPercent);
        jsonObject.putOpt("carbonId", carbonId);
        jsonObject.putOpt("carbonTime", carbonTime);
        // The percentages are written from the raw fields, so an out-of-range value reaches the
        // JSON unless the matching getter has run first and clamped it.
        jsonObject.putOpt("carbonPercent", carbonPercent);
        jsonObject.putOpt("diffPressure1", diffPressure1);
        jsonObject.putOpt("diffPressure2", diffPressure2);
        jsonObject.putOpt("t0", t0);
        jsonObject.putOpt("h0", h0);
        jsonObject.putOpt("t1", t1);
        jsonObject.putOpt("t2", t2);
        jsonObject.putOpt("status", status);
        jsonObject.putOpt("denoise", denoise);
        return jsonObject;
    }

    public int getDenoise() {
        return denoise;
    }

    public int getDiffPressure1() {
        return diffPressure1;
    }

    public int getDiffPressure2() {
        return diffPressure2;
    }

    public String getG4Id() {
        return g4Id;
    }

    public int getG4Percent() {
        // Same clamp-and-store as the carbon getter: a stored 101 is saved and returned as 100.
        if (g4Percent > 100) {
            g4Percent = 100;
        }
        if (g4Percent < 0) {
            g4Percent = 0;
        }
        return g4Percent;
    }

    public long getG4Time() {
        return g4Time;
    }

    public int getH0() {
        return h0;
    }

    public int getHeatStatus() {
        return heatStatus;
    }

    public String getHepaId() {
        return hepaId;
    }

    public int getHepaPercent() {
        // Same clamp-and-store as the carbon getter: a stored -1 is saved and returned as 0.
        if (hepaPercent > 100) {
            hepaPercent = 100;
        }
        if (hepaPercent < 0) {
            hepaPercent = 0;
        }
        return hepaPercent;
    }

    public long getHepaTime() {
        return hepaTime;
    }

    public int getMode() {
        return mode;
    }

    public int getPower() {
        return power;
    }

    public int getStatus() {
        return status;
    }

    public int getT0() {
        return t0;
    }

    public int getT1() {
        return t1;
    }

    public int getT2() {
        return t2;
    }

    public String getVersion() {
        return version;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        // The opt methods return defaults instead of throwing, so a partial report still parses,
        // and numeric fields absent from the object become 0.
        version = jsonObject.optString("version");
        power = jsonObject.optInt("power");
        heatStatus = jsonObject.optInt("heatStatus");
        mode = jsonObject.optInt("mode");
        // Read with optInt, so a fractional cadr such as 12.7 arrives as 12 and is then widened to
        // the float 12.0.
        cadr = jsonObject.optInt("cadr");
        g4Id = jsonObject.optString("g4Id");
        // Usage times are read with optLong, so values beyond the int range are kept whole.
        g4Time = jsonObject.optLong("g4Time");
        // The percentages are stored unclamped here; clamping happens only when the getters are
        // called.
        g4Percent = jsonObject.optInt("g4Percent");
        hepaId = jsonObject.optString("hepaId");
        hepaTime = jsonObject.optLong("hepaTime");
        hepaPercent = jsonObject.optInt("hepaPercent");
        carbonId = jsonObject.optString("carbonId");
        carbonTime = jsonObject.optLong("carbonTime");
        carbonPercent = jsonObject.optInt("carbonPercent");
        diffPressure1 = jsonObject.optInt("diffPressure1");
        diffPressure2 = jsonObject.optInt("diffPressure2");
        t0 = jsonObject.optInt("t0");
        h0 = jsonObject.optInt("h0");
        t1 = jsonObject.optInt("t1");
        t2 = jsonObject.optInt("t2");
        status = jsonObject.optInt("status");
        denoise = jsonObject.optInt("denoise");
    }

    public void setCadr(float cadr) {
        this.cadr = cadr;
    }

    public void setCarbonId(String carbonId) {
        this.carbonId = carbonId;
    }

    public void setCarbonPercent(int carbonPercent) {
        this.carbonPercent = carbonPercent;
    }

    public void setCarbonTime(long carbonTime) {
        this.carbonTime = carbonTime;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    public void setDiffPressure1(int diffPressure1) {
        this.diffPressure1 = diffPressure1;
    }

    public void setDiffPressure2(int diffPressure2) {
        this.diffPressure2 = diffPressure2;
    }

    public void setG4Id(String g4Id) {
        this.g4Id = g4Id;
    }

    public void setG4Percent(int g4Percent) {
        this.g4Percent = g4Percent;
    }

    public void setG4Time(long g4Time) {
        this.g4Time = g4Time;
    }

    public void setH0(int h0) {
        this.h0 = h0;
    }

    public void setHeatStatus(int heatStatus) {
        this.heatStatus = heatStatus;
    }

    public void setHepaId(String hepaId) {
        this.hepaId = hepaId;
    }

    public void setHepaPercent(int hepaPercent) {
        this.hepaPercent = hepaPercent;
    }

    public void setHepaTime(long hepaTime) {
        this.hepaTime = hepaTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setT0(int t0) {
        this.t0 = t0;
    }

    public void setT1(int t1) {
        this.t1 = t1;
    }

    public void setT2(int t2) {
        this.t2 = t2;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return super.toString() +
                "\nMqttEagleReport{" +
                "version='" + version + '\'' +
                ", power=" + power +
                ", heatStatus=" + heatStatus +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", g4Id='" + g4Id + '\'' +
                ", g4Time=" + g4Time +
                ", g4Percent=" + g4Percent +
                ", hepaId='" + hepaId + '\'' +
                ", hepaTime=" + hepaTime +
                ", hepaPercent=" + hepaPercent +
                ", carbonId='" + carbonId + '\'' +
                ", carbonTime=" + carbonTime +
                ", carbonPercent=" + carbonPercent +
                ", diffPressure1=" + diffPressure1 +
                ", diffPressure2=" + diffPressure2 +
                ", t0=" + t0 +
                ", h0=" + h0 +
                ", t1=" + t1 +
                ", t2=" + t2 +
                ", status=" + status +
                ", denoise=" + denoise +
                '}';
    }
}
