/*
 * Builds and parses a fan control command with power, mode, speed step, oscillation, lock and
 * anion. It adds either the level and nod keys or the cold key, depending on the isC6 flag. The
 * flag is not part of the JSON and starts false, so callers must call setC6 before
 * getDataJsonObject or parseJsonData to get the C6 branch.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送控制风机的指令
 */
public class MqttFanControl extends MqttBaseMessage {
    /**
     * <p>电源，0为关，1为开
     */
    private int power;
    /**
     * <p>模式，0为手动，1为自动
     */
    private int mode;
    /**
     * <p>档位，1,2,3,4,5,6,7,8,9
     */
    private int cadr;
    /**
     * <p>摇头 0关，1开
     */
    private int shake;
    /**
     * <p>冷暖 0为关，1为暖，2为冷
     */
    private int cold;
    /**
     * <p>童锁 0为关，1为开
     */
    private int lock;
    /**
     * <p>负氧离子 0为关，1为开
     */
    private int anion = 1;
    /**
     * <p>c6&mini使用，声音档位，0,1,2,3,4,5
     */
    private int level;
    /**
     * <p>c6&mini使用，俯仰 0关,1开
     */
    private int nod;
    /**
     * 是否是c6,或mini
     */
    private boolean isC6;

    /**
     * The command is the fixed 2000.
     */
    public MqttFanControl(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(2000);
        setName("fanControl");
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

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("power", power);
        jsonObject.putOpt("mode", mode);
        jsonObject.putOpt("cadr", cadr);
        jsonObject.putOpt("shake", shake);
        // Both device kinds share power, mode, cadr, shake, lock and anion. Only this branch
        // differs, so a C6 command never carries cold and any other command never carries level or
        // nod.
        if (isC6) {
            jsonObject.putOpt("level", level);
            jsonObject.putOpt("nod", nod);
        } else {
            jsonObject.putOpt("cold", cold);
        }
        jsonObject.putOpt("lock", lock);
        // anion starts at 1, so a control built without setAnion sends the anion switch as on.
        jsonObject.putOpt("anion", anion);
        return jsonObject;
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

    public boolean isC6() {
        return isC6;
    }

    @Override
    void parseJsonData(JSONObject jsonObject) {
        power = jsonObject.optInt("power");
        mode = jsonObject.optInt("mode");
        cadr = jsonObject.optInt("cadr");
        shake = jsonObject.optInt("shake");
        // isC6 must already be set, because this method does not read it. On a default instance,
        // nod and level stay untouched and only cold is read.
        if (isC6) {
            nod = jsonObject.optInt("nod");
            level = jsonObject.optInt("level");
        } else {
            cold = jsonObject.optInt("cold");
        }
        lock = jsonObject.optInt("lock");
        // A missing anion key yields 0 from optInt, replacing the initial 1.
        anion = jsonObject.optInt("anion");
    }

    public void setAnion(int anion) {
        this.anion = anion;
    }

    /**
     * Chooses which keys getDataJsonObject writes and parseJsonData reads; it has to be set before
     * either call.
     */
    public void setC6(boolean c6) {
        isC6 = c6;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setCold(int cold) {
        this.cold = cold;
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

    @Override
    public String toString() {
        return super.toString() +
                "\nMqttFanControl{" +
                "power=" + power +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", shake=" + shake +
                ", cold=" + cold +
                ", lock=" + lock +
                ", anion=" + anion +
                ", level=" + level +
                ", nod=" + nod +
                '}';
    }
}
