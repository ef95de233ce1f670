/*
 * Holds a fan status report read from an incoming data object. In one pass, parseJsonData fills
 * the version, switches, speed step, temperatures, sleep curve state, delay timer, sync time,
 * level and nod, and the getters expose them. Every read uses an opt method, so absent keys leave
 * defaults instead of throwing.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONObject;

/**
 * 风机状态上报
 */
public class MqttFanReport extends MqttBaseMessage {
    /**
     * <p>version版本信息
     */
    private String version;
    /**
     * <p>开关,开机为1,关机为0
     */
    private int power;
    /**
     * <p>模式
     */
    private int mode;
    /**
     * <p>档位,风速匹配值{1,2,3,4,5,6,7,8,9}
     */
    private int cadr;
    /**
     * <p>摇头{0,1}摇头关闭为0, 开启为1
     */
    private int shake;
    /**
     * <p>冷暖{0,1,2}冷暖关闭为0, 加热为1，制冷为2
     */
    private int cold;
    /**
     * <p>负氧离子开关{0,1}离子风关闭为0,开启为1
     */
    private int anion = 1;
    /**
     * 锁定童锁{0,1}童锁开关关闭为0,开启为1
     */
    private int lock;
    /**
     * <p>Temperature
     */
    private float t = 0.0f;
    /**
     * <p>Temperature0
     */
    private float ot = -1l;
    /**
     * <p>普通风扇(sleep时 0 off 1on);Suntaco(睡眠曲线状态)
     */
    private int sleepCurveStatus;
    /**
     * <p>延时关机, 时间为s,-1,则为关闭
     */
    private int delayOffTimer;
    /**
     * <p>网络同步时间
     */
    private long dateTimer;
    /**
     * <p>C6专用档位
     */
    private int level;
    /**
     * <p>mini 俯仰角 0关,1开
     */
    private int nod;

    /**
     * The command is the fixed 2001.
     */
    public MqttFanReport(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(2001);
        setName("fanStatus");
        // The timestamp is taken once, at construction; nothing in this class updates it later.
        setTime(currentTimeMillis());
    }

    public int getAnion() {
        return anion;
    }

    public int getCadr() {
        return cadr;
    }

    public int getCold() {
        return cold;
    }

    public long getDateTimer() {
        return dateTimer;
    }

    @Override
    JSONObject getDataJsonObject() {
        return null;
    }

    public int getDelayOffTimer() {
        return delayOffTimer;
    }

    public int getLevel() {
        return level;
    }

    public int getLock() {
        return lock;
    }

    public int getMode() {
        return mode;
    }

    public int getNod() {
        return nod;
    }

    public int getPower() {
        return power;
    }

    public int getShake() {
        return shake;
    }

    public int getSleepCurveStatus() {
        return sleepCurveStatus;
    }

    /**
     * Can return NaN after parsing a report that has no usable t key.
     */
    public float getT() {
        return t;
    }

    public String getVersion() {
        return version;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        version = jsonObject.optString("version");
        power = jsonObject.optInt("power");
        mode = jsonObject.optInt("mode");
        cadr = jsonObject.optInt("cadr");
        shake = jsonObject.optInt("shake");
        cold = jsonObject.optInt("cold");
        // optInt returns 0 for a missing key, replacing the field's initial 1.
        anion = jsonObject.optInt("anion");
        lock = jsonObject.optInt("lock");
        // optDouble returns NaN for a missing or non-numeric key, so t becomes Float.NaN rather
        // than keeping 0.0f; comparisons on t by callers need to allow for NaN.
        t = (float) jsonObject.optDouble("t");
        // ot has no getter. It is kept only for toString, where it is printed under the label t0.
        ot = (float) jsonObject.optDouble("ot");
        sleepCurveStatus = jsonObject.optInt("sleepCurveStatus");
        // Per the field comment, -1 means the delay is off; a missing key gives 0 instead.
        delayOffTimer = jsonObject.optInt("delayOffTimer");
        dateTimer = jsonObject.optLong("dateTimer");
        // level and nod are always read here, whereas MqttFanControl reads them only when its isC6
        // flag is set.
        level = jsonObject.optInt("level");
        nod = jsonObject.optInt("nod");
    }

    public void setAnion(int anion) {
        this.anion = anion;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setCold(int cold) {
        this.cold = cold;
    }

    public void setDateTimer(long dateTimer) {
        this.dateTimer = dateTimer;
    }

    public void setDelayOffTimer(int delayOffTimer) {
        this.delayOffTimer = delayOffTimer;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNod(int nod) {
        this.nod = nod;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public void setSleepCurveStatus(int sleepCurveStatus) {
        this.sleepCurveStatus = sleepCurveStatus;
    }

    public void setT(float t) {
        this.t = t;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The output lists the superclass text first, then the report fields in the order they
        // were parsed.
        return super.toString() +
                "\nMqttFanReport{" +
                "version='" + version + '\'' +
                ", power=" + power +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", shake=" + shake +
                ", cold=" + cold +
                ", anion=" + anion +
                ", lock=" + lock +
                ", t=" + t +
                ", t0=" + ot +
                ", anion=" + anion +
                ", level=" + level +
                ", delayOffTimer=" + delayOffTimer +
                ", dateTimer=" + dateTimer +
                '}';
    }
}
