/*
 * Holds the settings message sent with command id 1002 and name "awSet". It has 23 integer fields,
 * and each maps to a JSON key spelled the same way. Callers adjust fields through setters,
 * getDataJsonObject copies every field into a new flat JSON object, and parseJsonData copies the
 * same keys from a received object back into the fields. A key renamed in one of these methods
 * must be renamed in the other, or values stop round-tripping. Building the payload forces the
 * three repeat fields to 127 and stores that value, so building also changes the object's state.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwSetting extends MqttBaseMessage {

    /**
     * Fields with initializers carry the values sent when a caller sets nothing, and the rest
     * start at 0. These defaults last only until parseJsonData runs, because it overwrites every
     * field, absent keys included.
     */
    private int hThreshold = 45;
    private int powerHeat = 1;
    private int pirLock = 1;
    private int strongModeThreshold = 70;
    private int autoShakeEnable = 1;
    /**
     * Fan, silent and clear each use a timer, start, stop and repeat quartet, and both JSON
     * methods treat the three quartets the same way.
     */
    private int fanTimer = 0;
    private int fanStart;
    private int fanStop;
    private int fanRepeat;
    private int silentTimer = 0;
    private int silentStart;
    private int silentStop;
    private int silentRepeat;
    private int clearTimer = 0;
    private int clearStart;
    private int clearStop;
    private int clearRepeat;
    private int cleanNotify;
    private int reportInterval = 300;
    private int logLevel = 2;
    private int electrolysis;
    private int electrolysisLevel;
    private int nightLight;

    /**
     * Gives the device id and key to the base and stamps the command id, the name and the current
     * time. parseJsonData never touches these, so they survive a later parse.
     */
    public MqttAwSetting(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(1002);
        setName("awSet");
        setTime(currentTimeMillis());
    }

    public int getAutoShakeEnable() {
        return autoShakeEnable;
    }

    public int getCleanNotify() {
        return cleanNotify;
    }

    public int getClearRepeat() {
        return clearRepeat;
    }

    public int getClearStart() {
        return clearStart;
    }

    public int getClearStop() {
        return clearStop;
    }

    public int getClearTimer() {
        return clearTimer;
    }

    /**
     * Returns a fresh object on each call, and every key is always present, because putOpt skips
     * only null values and a boxed int is never null. Fields the caller never set still go out, as
     * their defaults or as 0.
     */
    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.putOpt("hThreshold", hThreshold);
        dataJsonObject.putOpt("powerHeat", powerHeat);
        dataJsonObject.putOpt("pirLock", pirLock);
        dataJsonObject.putOpt("strongModeThreshold", strongModeThreshold);
        dataJsonObject.putOpt("autoShakeEnable", autoShakeEnable);
        dataJsonObject.putOpt("fanTimer", fanTimer);
        dataJsonObject.putOpt("fanStart", fanStart);
        dataJsonObject.putOpt("fanStop", fanStop);
        // Writes 127 into the field itself before sending it, so an earlier setFanRepeat(5) is
        // lost: the payload holds 127 and getFanRepeat returns 127 afterwards. silentRepeat and
        // clearRepeat are handled the same way below.
        fanRepeat = 127;
        dataJsonObject.putOpt("fanRepeat", fanRepeat);
        dataJsonObject.putOpt("silentTimer", silentTimer);
        dataJsonObject.putOpt("silentStart", silentStart);
        dataJsonObject.putOpt("silentStop", silentStop);
        // Same overwrite as fanRepeat, so silentRepeat always leaves here as 127.
        silentRepeat = 127;
        dataJsonObject.putOpt("silentRepeat", silentRepeat);
        dataJsonObject.putOpt("clearTimer", clearTimer);
        dataJsonObject.putOpt("clearStart", clearStart);
        dataJsonObject.putOpt("clearStop", clearStop);
        // Same overwrite again, so clearRepeat is 127 after every build.
        clearRepeat = 127;
        dataJsonObject.putOpt("clearRepeat", clearRepeat);
        dataJsonObject.putOpt("cleanNotify", cleanNotify);
        dataJsonObject.putOpt("reportInterval", reportInterval);
        dataJsonObject.putOpt("logLevel", logLevel);
        dataJsonObject.putOpt("electrolysis", electrolysis);
        dataJsonObject.putOpt("electrolysisLevel", electrolysisLevel);
        dataJsonObject.putOpt("nightLight", nightLight);
        return dataJsonObject;
    }

    public int getElectrolysis() {
        return electrolysis;
    }

    public int getElectrolysisLevel() {
        return electrolysisLevel;
    }

    /**
     * Returns the received repeat value after parseJsonData, but 127 once getDataJsonObject has
     * run, whichever of the two happened last.
     */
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

    public int getLogLevel() {
        return logLevel;
    }

    public int getNightLight() {
        return nightLight;
    }

    public int getPirLock() {
        return pirLock;
    }

    public int getPowerHeat() {
        return powerHeat;
    }

    public int getReportInterval() {
        return reportInterval;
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

    public int getStrongModeThreshold() {
        return strongModeThreshold;
    }

    public int gethThreshold() {
        return hThreshold;
    }

    /**
     * optInt returns 0 for a key that is missing or cannot be read as a number, so a partial
     * payload clears the absent fields instead of keeping them. For example, an object lacking
     * "reportInterval" leaves it at 0, not 300. Keys are read by name, so reading them in a
     * different order from getDataJsonObject has no effect.
     */
    @Override
    void parseJsonData(JSONObject dataJsonObject) {
        hThreshold = dataJsonObject.optInt("hThreshold");
        powerHeat = dataJsonObject.optInt("powerHeat");
        pirLock = dataJsonObject.optInt("pirLock");
        strongModeThreshold = dataJsonObject.optInt("strongModeThreshold");
        autoShakeEnable = dataJsonObject.optInt("autoShakeEnable");
        fanTimer = dataJsonObject.optInt("fanTimer");
        fanStart = dataJsonObject.optInt("fanStart");
        fanStop = dataJsonObject.optInt("fanStop");
        // Parsing keeps the repeat value as received, so a device reporting 5 shows 5 here until
        // the object is built for sending.
        fanRepeat = dataJsonObject.optInt("fanRepeat");
        clearTimer = dataJsonObject.optInt("clearTimer");
        clearStart = dataJsonObject.optInt("clearStart");
        clearStop = dataJsonObject.optInt("clearStop");
        clearRepeat = dataJsonObject.optInt("clearRepeat");
        silentTimer = dataJsonObject.optInt("silentTimer");
        silentStart = dataJsonObject.optInt("silentStart");
        silentStop = dataJsonObject.optInt("silentStop");
        silentRepeat = dataJsonObject.optInt("silentRepeat");
        cleanNotify = dataJsonObject.optInt("cleanNotify");
        reportInterval = dataJsonObject.optInt("reportInterval");
        logLevel = dataJsonObject.optInt("logLevel");
        electrolysis = dataJsonObject.optInt("electrolysis");
        electrolysisLevel = dataJsonObject.optInt("electrolysisLevel");
        nightLight = dataJsonObject.optInt("nightLight");
    }

    public void setAutoShakeEnable(int autoShakeEnable) {
        this.autoShakeEnable = autoShakeEnable;
    }

    public void setCleanNotify(int cleanNotify) {
        this.cleanNotify = cleanNotify;
    }

    public void setClearRepeat(int clearRepeat) {
        this.clearRepeat = clearRepeat;
    }

    public void setClearStart(int clearStart) {
        this.clearStart = clearStart;
    }

    public void setClearStop(int clearStop) {
        this.clearStop = clearStop;
    }

    public void setClearTimer(int clearTimer) {
        this.clearTimer = clearTimer;
    }

    public void setElectrolysis(int electrolysis) {
        this.electrolysis = electrolysis;
    }

    public void setElectrolysisLevel(int electrolysisLevel) {
        this.electrolysisLevel = electrolysisLevel;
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

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setNightLight(int nightLight) {
        this.nightLight = nightLight;
    }

    public void setPirLock(int pirLock) {
        this.pirLock = pirLock;
    }

    public void setPowerHeat(int powerHeat) {
        this.powerHeat = powerHeat;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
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

    public void setStrongModeThreshold(int strongModeThreshold) {
        this.strongModeThreshold = strongModeThreshold;
    }

    public void sethThreshold(int hThreshold) {
        this.hThreshold = hThreshold;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAwSeting{" +
                "hThreshold=" + hThreshold +
                ", powerHeat=" + powerHeat +
                ", pirLock=" + pirLock +
                ", strongModeThreshold=" + strongModeThreshold +
                ", autoShakeEnable=" + autoShakeEnable +
                ", fanTimer=" + fanTimer +
                ", fanStart=" + fanStart +
                ", fanStop=" + fanStop +
                ", fanRepeat=" + fanRepeat +
                ", silentTimer=" + silentTimer +
                ", silentStart=" + silentStart +
                ", silentStop=" + silentStop +
                ", silentRepeat=" + silentRepeat +
                ", clearTimer=" + clearTimer +
                ", clearStart=" + clearStart +
                ", clearStop=" + clearStop +
                ", clearRepeat=" + clearRepeat +
                ", cleanNotify=" + cleanNotify +
                ", reportInterval=" + reportInterval +
                ", logLevel=" + logLevel +
                ", electrolysis=" + electrolysis +
                ", electrolysisLevel=" + electrolysisLevel +
                '}';
    }

}
