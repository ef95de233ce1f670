/*
 * Gson-mapped status snapshot of a device: power and mode, three timer schedules, display
 * thresholds, three filter records, the float readings t0, t1, t2 and h0, two pressure values, a
 * status string and a timestamp. Most accessors just read or write a field. The three filter-life
 * getters are the exception: each one clamps its field to 100 and stores the clamped value back,
 * so reading changes the object's state. Fields missing from the JSON keep Java defaults, 0 for
 * numbers and null for strings.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class EagleStatusReport extends BaseBean {
    /**
     * The SerializedName gives only a value, and it matches the field name, so Gson maps the same
     * key it would by default, and renaming the field still keeps the JSON key.
     */
    @SerializedName(value = "power")
    private int power;
    @SerializedName(value = "heatStatus")
    private int heatStatus;
    /**
     * fan, heat and silent each have a Timer, Start, Stop and Repeat int, stored raw; no method
     * here checks that start and stop agree.
     */
    @SerializedName(value = "fanTimer")
    private int fanTimer;
    @SerializedName(value = "fanStart")
    private int fanStart;
    @SerializedName(value = "fanStop")
    private int fanStop;
    @SerializedName(value = "fanRepeat")
    private int fanRepeat;
    @SerializedName(value = "heatTimer")
    private int heatTimer;
    @SerializedName(value = "heatStart")
    private int heatStart;
    @SerializedName(value = "heatStop")
    private int heatStop;
    @SerializedName(value = "heatRepeat")
    private int heatRepeat;
    @SerializedName(value = "silentTimer")
    private int silentTimer;
    @SerializedName(value = "silentStart")
    private int silentStart;
    @SerializedName(value = "silentStop")
    private int silentStop;
    @SerializedName(value = "silentRepeat")
    private int silentRepeat;
    /**
     * cadr is an int here, as in EagleMaxCadr.cadr.
     */
    @SerializedName(value = "cadr")
    private int cadr;
    @SerializedName(value = "mode")
    private int mode;
    @SerializedName(value = "pm25Threshold")
    private int pm25Threshold;// PM25 显示数值阀值
    @SerializedName(value = "co2Threshold")
    private int co2Threshold;// CO2  显示数值阀值
    /**
     * cadrThreshold, like the other thresholds, is stored as-is with no clamping, unlike the
     * filter percentages.
     */
    @SerializedName(value = "cadrThreshold")
    private int cadrThreshold;
    @SerializedName("carbonId")
    private String carbonId;// 碳滤网编号
    @SerializedName("carbonPercent")
    private int carbonPercent;// 碳网寿命，读取时上限为 100
    /**
     * carbonTime, g4Time and hepaTime are longs with no conversion here; each goes with the id and
     * percent of the same filter.
     */
    @SerializedName("carbonTime")
    private long carbonTime;
    @SerializedName("g4Id")
    private String g4Id;// 粗效网编号
    @SerializedName("g4Percent")
    private int g4Percent;// 初效网寿命，读取时上限为 100
    @SerializedName("g4Time")
    private long g4Time;
    @SerializedName("hepaId")
    private String hepaId;
    @SerializedName("hepaPercent")
    private int hepaPercent;// HEPA网寿命，读取时上限为 100
    @SerializedName("hepaTime")
    private long hepaTime;
    @SerializedName("version")
    private String version;
    /**
     * t0, t1, t2 and h0 are floats; Gson fills them from JSON numbers, and an absent key leaves
     * 0.0.
     */
    @SerializedName("t0")
    private float t0;
    @SerializedName("t1")
    private float t1;
    @SerializedName("t2")
    private float t2;
    @SerializedName("h0")
    private float h0;
    @SerializedName("diffPressure1")
    private float diffPressure1;
    @SerializedName("diffPressure2")
    private float diffPressure2;
    /**
     * status is a free-form string, kept apart from the numeric power and mode fields.
     */
    @SerializedName("status")
    private String status;
    /**
     * time is a long; nothing here converts or formats it.
     */
    @SerializedName("time")
    private long time;
    /**
     * denoise is an int, as is Device.isDenoise; nothing here links the two.
     */
    @SerializedName("denoise")
    private int denoise;

    public int getCadr() {
        return cadr;
    }

    public int getCadrThreshold() {
        return cadrThreshold;
    }

    public String getCarbonId() {
        return carbonId;
    }

    /**
     * Caps the stored carbonPercent at 100 by writing the capped value back to the field, then
     * returns it. Example: a parsed 130 returns 100 and the field now holds 100, so later reads
     * and any later Gson output both see 100. Values at or below 100, including negatives, come
     * back unchanged.
     */
    public int getCarbonPercent() {
        if (carbonPercent > 100) {
            carbonPercent = 100;
        }
        return carbonPercent;
    }

    public long getCarbonTime() {
        return carbonTime;
    }

    public int getCo2Threshold() {
        return co2Threshold;
    }

    public int getDenoise() {
        return denoise;
    }

    public float getDiffPressure1() {
        return diffPressure1;
    }

    public float getDiffPressure2() {
        return diffPressure2;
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

    public String getG4Id() {
        return g4Id;
    }

    /**
     * Same cap as getCarbonPercent, applied to g4Percent: 101 becomes 100 and stays 100 in the
     * field; negative values pass through.
     */
    public int getG4Percent() {
        if (g4Percent > 100) {
            g4Percent = 100;
        }
        return g4Percent;
    }

    public long getG4Time() {
        return g4Time;
    }

    public float getH0() {
        return h0;
    }

    public int getHeatRepeat() {
        return heatRepeat;
    }

    public int getHeatStart() {
        return heatStart;
    }

    public int getHeatStatus() {
        return heatStatus;
    }

    public int getHeatStop() {
        return heatStop;
    }

    public int getHeatTimer() {
        return heatTimer;
    }

    public String getHepaId() {
        return hepaId;
    }

    /**
     * Same cap for hepaPercent; until this getter runs the field holds the raw value, so
     * setHepaPercent(150) keeps 150 until the next read.
     */
    public int getHepaPercent() {
        if (hepaPercent > 100) {
            hepaPercent = 100;
        }
        return hepaPercent;
    }

    public long getHepaTime() {
        return hepaTime;
    }

    public int getMode() {
        return mode;
    }

    public int getPm25Threshold() {
        return pm25Threshold;
    }

    public int getPower() {
        return power;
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

    public String getStatus() {
        return status;
    }

    public float getT0() {
        return t0;
    }

    public float getT1() {
        return t1;
    }

    public float getT2() {
        return t2;
    }

    public long getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setCadrThreshold(int cadrThreshold) {
        this.cadrThreshold = cadrThreshold;
    }

    public void setCarbonId(String carbonId) {
        this.carbonId = carbonId;
    }

    /**
     * Stores any value without clamping; the cap only takes effect the next time getCarbonPercent
     * is called.
     */
    public void setCarbonPercent(int carbonPercent) {
        this.carbonPercent = carbonPercent;
    }

    public void setCarbonTime(long carbonTime) {
        this.carbonTime = carbonTime;
    }

    public void setCo2Threshold(int co2Threshold) {
        this.co2Threshold = co2Threshold;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    public void setDiffPressure1(float diffPressure1) {
        this.diffPressure1 = diffPressure1;
    }

    public void setDiffPressure2(float diffPressure2) {
        this.diffPressure2 = diffPressure2;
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

    public void setFanTimer(int fanTimer) {
        this.fanTimer = fanTimer;
    }

    public void setG4Id(String g4Id) {
        this.g4Id = g4Id;
    }

    /**
     * Like setCarbonPercent, this does no clamping; getG4Percent applies the cap.
     */
    public void setG4Percent(int g4Percent) {
        this.g4Percent = g4Percent;
    }

    public void setG4Time(long g4Time) {
        this.g4Time = g4Time;
    }

    public void setH0(float h0) {
        this.h0 = h0;
    }

    public void setHeatRepeat(int heatRepeat) {
        this.heatRepeat = heatRepeat;
    }

    public void setHeatStart(int heatStart) {
        this.heatStart = heatStart;
    }

    public void setHeatStatus(int heatStatus) {
        this.heatStatus = heatStatus;
    }

    public void setHeatStop(int heatStop) {
        this.heatStop = heatStop;
    }

    public void setHeatTimer(int heatTimer) {
        this.heatTimer = heatTimer;
    }

    public void setHepaId(String hepaId) {
        this.hepaId = hepaId;
    }

    /**
     * No clamping here either; getHepaPercent applies the cap on read.
     */
    public void setHepaPercent(int hepaPercent) {
        this.hepaPercent = hepaPercent;
    }

    public void setHepaTime(long hepaTime) {
        this.hepaTime = hepaTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPm25Threshold(int pm25Threshold) {
        this.pm25Threshold = pm25Threshold;
    }

    public void setPower(int power) {
        this.power = power;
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

    public void setSilentTimer(int silentTimer) {
        this.silentTimer = silentTimer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setT0(float t0) {
        this.t0 = t0;
    }

    public void setT1(float t1) {
        this.t1 = t1;
    }

    public void setT2(float t2) {
        this.t2 = t2;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
