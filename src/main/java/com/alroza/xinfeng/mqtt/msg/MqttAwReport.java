/*
 * Incoming status report with command id 1001 and name "awStatus". parseJsonData copies every
 * reading from the data object, and getDataJsonObject returns null, so the class adds no outgoing
 * payload. getH and getT do not return their raw fields: each falls back to h0 or t0 in the cases
 * shown in those methods, while toString prints the raw values. Parsing with optInt sets any
 * missing key to 0, which overrides the defaults set in the field declarations, except for
 * cleanNotify.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONObject;

public class MqttAwReport extends MqttBaseMessage {

    private String version;
    private int power;
    private int mode;
    private int cadr;
    private int lock;
    private int uv;
    private int WUD;
    private int isNeedClean;
    /**
     * Starts at 1 and keeps its previous value when a report omits "cleanNotify", unlike every
     * other field here.
     */
    private int cleanNotify = 1;
    private int waterflood;
    private int powerHeatStatus;
    /**
     * The -1 defaults hold only until parseJsonData runs; a report without these keys sets them to
     * 0.
     */
    private int h0 = -1, h = -1;
    private int t = -1, t0 = -1;
    private int water;
    private int bleSignal;
    private int wifiSignal;
    private int wetFilm;
    private int gooseOnline;
    private int delayOffTimer;
    private int hThreshold;
    private int anion = 1;
    private int electrolysis;
    private int electrolysisStatus;
    private int electrolysisLevel;
    private int nightLight;

    public MqttAwReport(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        this.setCmdId(1001);
        this.setName("awStatus");
        this.setTime(currentTimeMillis());
    }

    public int getAnion() {
        return anion;
    }

    public int getBleSignal() {
        return bleSignal;
    }

    public int getCadr() {
        return cadr;
    }

    public int getCleanNotify() {
        return cleanNotify;
    }

    public int getDelayOffTimer() {
        return delayOffTimer;
    }

    public int getElectrolysis() {
        return electrolysis;
    }

    public int getElectrolysisLevel() {
        return electrolysisLevel;
    }

    public int getElectrolysisStatus() {
        return electrolysisStatus;
    }

    public int getGooseOnline() {
        return gooseOnline;
    }

    public int getH() {
        // Uses h0 when h is 99999 or when gooseOnline is anything but 1. Example: h=50,
        // gooseOnline=0, h0=42 returns 42; h=50, gooseOnline=1 returns 50.
        int tValue = h;
        if(tValue == 99999 || gooseOnline != 1){
            // no valid h reading, fall back to h0
            tValue = h0;
        }
        return tValue;
    }

    public int getH0() {
        return h0;
    }

    public int getIsNeedClean() {
        return isNeedClean;
    }

    public int getLock() {
        return lock;
    }

    public int getMode() {
        return mode;
    }

    public int getNightLight() {
        return nightLight;
    }

    public int getPower() {
        return power;
    }

    public int getPowerHeatStatus() {
        return powerHeatStatus;
    }

    public int getT() {
        // Unlike getH, this ignores gooseOnline. Example: t=99999, t0=21 returns 21; t=23 returns
        // 23 whatever t0 holds.
        int tValue = t;
        if(tValue == 99999){
            // no valid t reading, fall back to t0
            tValue = t0;
        }
        return tValue;
    }

    public int getT0() {
        return t0;
    }

    public int getUv() {
        return uv;
    }

    public String getVersion() {
        return version;
    }

    public int getWUD() {
        return WUD;
    }

    public int getWater() {
        return water;
    }

    public int getWaterflood() {
        return waterflood;
    }

    public int getWetFilm() {
        return wetFilm;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    /**
     * The lower-case h after "get" follows the field name hThreshold.
     */
    public int gethThreshold() {
        return hThreshold;
    }

    @Override
    void parseJsonData(JSONObject data) {
        // optString gives an empty string when "version" is absent, so version is non-null after
        // any parse.
        this.version = data.optString("version");
        this.power = data.optInt("power");
        this.mode = data.optInt("mode");
        this.cadr = data.optInt("cadr");
        this.lock = data.optInt("lock");
        this.uv = data.optInt("uv");
        this.WUD = data.optInt("WUD");
        this.waterflood = data.optInt("waterflood");
        this.powerHeatStatus = data.optInt("powerHeatStatus");
        // The raw values are stored here; the fallback rules apply only when getH and getT are
        // read.
        this.h0 = data.optInt("h0");
        this.h = data.optInt("h");
        this.t = data.optInt("t");
        this.t0 = data.optInt("t0");
        this.water = data.optInt("water");
        this.bleSignal = data.optInt("bleSignal");
        this.wifiSignal = data.optInt("wifiSignal");
        this.wetFilm = data.optInt("wetFilm");
        this.gooseOnline = data.optInt("gooseOnline");
        this.delayOffTimer = data.optInt("delayOffTimer");
        this.hThreshold = data.optInt("hThreshold");
        this.isNeedClean = data.optInt("isNeedClean");
        this.anion = data.optInt("anion");
        this.electrolysis = data.optInt("electrolysis");
        this.electrolysisStatus = data.optInt("electrolysisStatus");
        this.electrolysisLevel = data.optInt("electrolysisLevel");
        this.nightLight = data.optInt("nightLight");
        // has() guards the key, so a missing key keeps the current value instead of resetting it
        // to 0.
        if (data.has("cleanNotify")) {
            this.cleanNotify = data.optInt("cleanNotify");
        }
    }

    public void setAnion(int anion) {
        this.anion = anion;
    }

    public void setBleSignal(int bleSignal) {
        this.bleSignal = bleSignal;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setCleanNotify(int cleanNotify) {
        this.cleanNotify = cleanNotify;
    }

    public void setDelayOffTimer(int delayOffTimer) {
        this.delayOffTimer = delayOffTimer;
    }

    public void setElectrolysis(int electrolysis) {
        this.electrolysis = electrolysis;
    }

    public void setElectrolysisLevel(int electrolysisLevel) {
        this.electrolysisLevel = electrolysisLevel;
    }

    public void setElectrolysisStatus(int electrolysisStatus) {
        this.electrolysisStatus = electrolysisStatus;
    }

    public void setGooseOnline(int gooseOnline) {
        this.gooseOnline = gooseOnline;
    }

    /**
     * Sets the raw h only; getH still applies the 99999 and gooseOnline checks to it.
     */
    public void setH(int h) {
        this.h = h;
    }

    public void setH0(int h0) {
        this.h0 = h0;
    }

    public void setIsNeedClean(int isNeedClean) {
        this.isNeedClean = isNeedClean;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNightLight(int nightLight) {
        this.nightLight = nightLight;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPowerHeatStatus(int powerHeatStatus) {
        this.powerHeatStatus = powerHeatStatus;
    }

    /**
     * Sets the raw t; setting 99999 makes getT return t0.
     */
    public void setT(int t) {
        this.t = t;
    }

    public void setT0(int t0) {
        this.t0 = t0;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWUD(int WUD) {
        this.WUD = WUD;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void setWaterflood(int waterflood) {
        this.waterflood = waterflood;
    }

    public void setWetFilm(int wetFilm) {
        this.wetFilm = wetFilm;
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

    public void sethThreshold(int hThreshold) {
        this.hThreshold = hThreshold;
    }

    @Override
    public String toString() {
        // Prints raw h and t, not the fallback values that getH and getT return.
        return super.toString() + "\n" +
                "MqttAwReport{" +
                "version='" + version + '\'' +
                ", power=" + power +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", lock=" + lock +
                ", uv=" + uv +
                ", WUD=" + WUD +
                ", isNeedClean=" + isNeedClean +
                ", cleanNotify=" + cleanNotify +
                ", waterflood=" + waterflood +
                ", powerHeatStatus=" + powerHeatStatus +
                ", h0=" + h0 +
                ", h=" + h +
                ", t=" + t +
                ", t0=" + t0 +
                ", water=" + water +
                ", bleSignal=" + bleSignal +
                ", wifiSignal=" + wifiSignal +
                ", wetFilm=" + wetFilm +
                ", gooseOnline=" + gooseOnline +
                ", delayOffTimer=" + delayOffTimer +
                ", hThreshold=" + hThreshold +
                ", anion=" + anion +
                ", electrolysis=" + electrolysis +
                ", electrolysisStatus=" + electrolysisStatus +
                ", electrolysisLevel=" + electrolysisLevel +
                ", nightLight=" + nightLight +
                '}';
    }

    /**
     * Returning null means a report adds no data object of its own when it is serialized.
     */
    @Override
    JSONObject getDataJsonObject() {
        return null;
    }
}
