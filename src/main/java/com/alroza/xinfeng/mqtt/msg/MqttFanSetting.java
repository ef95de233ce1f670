/*
 * Holds a fan's settings and converts them to and from the JSON data of a message with command id
 * 2002 named "fanSet". The public isC6 flag chooses the field set. When it is false,
 * getDataJsonObject and parseJsonData handle the target, sleep-stage and lamp-timer fields plus
 * shakeAngle and autoLightOff; when it is true, they handle only shakeAngle and autoLightOff. Set
 * isC6 before building or parsing, because both methods read it at call time. Fields start with
 * the defaults below, and the setters store values without checking them.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttFanSetting extends MqttBaseMessage {

    /**
     * Public, and also reached through isC6() and setC6(); both read and write this same field.
     */
    public boolean isC6;
    // 默认21
    private int aimt = 21;
    // 默认 5
    private int aimotLevel = 5;
    /**
     * Default 120; sent and parsed whatever isC6 holds.
     */
    private int shakeAngle = 120;
    /**
     * Default 0; like shakeAngle, it is written and read for both device kinds.
     */
    private int autoLightOff = 0;
    // isC6 is false
    private int sleepMaxCadr = 72;
    /**
     * Defaults 21, 22 and 26 for the three stages, serialized as sleepFirstStageT,
     * sleepSecondStageT and sleepThirdStageT.
     */
    private int sleepT1 = 21;
    private int sleepT2 = 22;
    private int sleepT3 = 26;

    /**
     * These default to 0 until set or parsed. Each start/end pair maps to the keys
     * sleepFirstStageStart/End, sleepSecondStageStart/End and sleepThirdStageStart/End.
     */
    private int lampOffTimer;
    private int sleepCurve;
    private int sleepStart1, sleepEnd1;
    private int sleepStart2, sleepEnd2;
    private int sleepStart3, sleepEnd3;

    /**
     * The time is set from currentTimeMillis() once, here; nothing in this class refreshes it
     * before the data is built.
     */
    public MqttFanSetting(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(2002);
        setName("fanSet");

        setTime(currentTimeMillis());
    }

    public int getAimotLevel() {
        return aimotLevel;
    }

    public int getAimt() {
        return aimt;
    }

    public int getAutoLightOff() {
        return autoLightOff;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        // putOpt skips only null values, and every value here is a boxed int, so each listed key
        // is always present. Example: with isC6 true and the defaults, the result is
        // {"shakeAngle":120,"autoLightOff":0}.
        JSONObject jsonObject = new JSONObject();

        // Non-C6 devices get fourteen extra keys. Field names and keys differ for the stage
        // fields; for example, sleepStart1 is sent as sleepFirstStageStart.
        if (!isC6) {
            jsonObject.putOpt("aimt", aimt);
            jsonObject.putOpt("aimotLevel", aimotLevel);
            jsonObject.putOpt("lampOffTimer", lampOffTimer);
            jsonObject.putOpt("sleepCurve", sleepCurve);
            jsonObject.putOpt("sleepMaxCadr", sleepMaxCadr);
            jsonObject.putOpt("sleepFirstStageStart", sleepStart1);
            jsonObject.putOpt("sleepFirstStageEnd", sleepEnd1);
            jsonObject.putOpt("sleepFirstStageT", sleepT1);
            jsonObject.putOpt("sleepSecondStageStart", sleepStart2);
            jsonObject.putOpt("sleepSecondStageEnd", sleepEnd2);
            jsonObject.putOpt("sleepSecondStageT", sleepT2);
            jsonObject.putOpt("sleepThirdStageStart", sleepStart3);
            jsonObject.putOpt("sleepThirdStageEnd", sleepEnd3);
            jsonObject.putOpt("sleepThirdStageT", sleepT3);
        }

        jsonObject.putOpt("shakeAngle", shakeAngle);

        jsonObject.putOpt("autoLightOff", autoLightOff);

        return jsonObject;
    }

    public int getLampOffTimer() {
        return lampOffTimer;
    }

    public int getShakeAngle() {
        return shakeAngle;
    }

    public int getSleepCurve() {
        return sleepCurve;
    }

    public int getSleepEnd1() {
        return sleepEnd1;
    }

    public int getSleepEnd2() {
        return sleepEnd2;
    }

    public int getSleepEnd3() {
        return sleepEnd3;
    }

    public int getSleepMaxCadr() {
        return sleepMaxCadr;
    }

    public int getSleepStart1() {
        return sleepStart1;
    }

    public int getSleepStart2() {
        return sleepStart2;
    }

    public int getSleepStart3() {
        return sleepStart3;
    }

    public int getSleepT1() {
        return sleepT1;
    }

    public int getSleepT2() {
        return sleepT2;
    }

    public int getSleepT3() {
        return sleepT3;
    }

    public boolean isC6() {
        return isC6;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        // optInt yields 0 for a missing or non-numeric key, so a non-C6 parse of data without
        // "aimt" sets aimt to 0 and replaces the default 21. When isC6 is true, these fields keep
        // whatever they held before the call.
        if (!isC6) {
            aimt = jsonObject.optInt("aimt");
            aimotLevel = jsonObject.optInt("aimotLevel");
            lampOffTimer = jsonObject.optInt("lampOffTimer");
            sleepCurve = jsonObject.optInt("sleepCurve");
            sleepMaxCadr = jsonObject.optInt("sleepMaxCadr");
            sleepStart1 = jsonObject.optInt("sleepFirstStageStart");
            sleepEnd1 = jsonObject.optInt("sleepFirstStageEnd");
            sleepT1 = jsonObject.optInt("sleepFirstStageT");
            sleepStart2 = jsonObject.optInt("sleepSecondStageStart");
            sleepEnd2 = jsonObject.optInt("sleepSecondStageEnd");
            sleepT2 = jsonObject.optInt("sleepSecondStageT");
            sleepStart3 = jsonObject.optInt("sleepThirdStageStart");
            sleepEnd3 = jsonObject.optInt("sleepThirdStageEnd");
            sleepT3 = jsonObject.optInt("sleepThirdStageT");
        }

        // Always overwritten, again with 0 when the key is absent.
        shakeAngle = jsonObject.optInt("shakeAngle");
        autoLightOff = jsonObject.optInt("autoLightOff");
    }

    public void setAimotLevel(int aimotLevel) {
        this.aimotLevel = aimotLevel;
    }

    public void setAimt(int aimt) {
        this.aimt = aimt;
    }

    public void setAutoLightOff(int autoLightOff) {
        this.autoLightOff = autoLightOff;
    }

    /**
     * Changing this after construction switches which keys the next build or parse uses.
     */
    public void setC6(boolean C6) {
        isC6 = C6;
    }

    public void setLampOffTimer(int lampOffTimer) {
        this.lampOffTimer = lampOffTimer;
    }

    public void setShakeAngle(int shakeAngle) {
        this.shakeAngle = shakeAngle;
    }

    public void setSleepCurve(int sleepCurve) {
        this.sleepCurve = sleepCurve;
    }

    public void setSleepEnd1(int sleepEnd1) {
        this.sleepEnd1 = sleepEnd1;
    }

    public void setSleepEnd2(int sleepEnd2) {
        this.sleepEnd2 = sleepEnd2;
    }

    public void setSleepEnd3(int sleepEnd3) {
        this.sleepEnd3 = sleepEnd3;
    }

    public void setSleepMaxCadr(int sleepMaxCadr) {
        this.sleepMaxCadr = sleepMaxCadr;
    }

    public void setSleepStart1(int sleepStart1) {
        this.sleepStart1 = sleepStart1;
    }

    public void setSleepStart2(int sleepStart2) {
        this.sleepStart2 = sleepStart2;
    }

    public void setSleepStart3(int sleepStart3) {
        this.sleepStart3 = sleepStart3;
    }

    public void setSleepT1(int sleepT1) {
        this.sleepT1 = sleepT1;
    }

    public void setSleepT2(int sleepT2) {
        this.sleepT2 = sleepT2;
    }

    public void setSleepT3(int sleepT3) {
        this.sleepT3 = sleepT3;
    }

    @Override
    public String toString() {
        // Prints every field, including the non-C6 ones when isC6 is true, but not isC6 itself.
        return super.toString() + "\n" +
                "MqttFanSetting{" +
                "aimt=" + aimt +
                ", aimotLevel=" + aimotLevel +
                ", lampOffTimer=" + lampOffTimer +
                ", shakeAngle=" + shakeAngle +
                ", sleepCurve=" + sleepCurve +
                ", sleepMaxCadr=" + sleepMaxCadr +
                ", autoLightOff=" + autoLightOff +
                ", sleepStart1=" + sleepStart1 +
                ", sleepEnd1=" + sleepEnd1 +
                ", sleepT1=" + sleepT1 +
                ", sleepStart2=" + sleepStart2 +
                ", sleepEnd2=" + sleepEnd2 +
                ", sleepT2=" + sleepT2 +
                ", sleepStart3=" + sleepStart3 +
                ", sleepEnd3=" + sleepEnd3 +
                ", sleepT3=" + sleepT3 +
                '}';
    }

}
