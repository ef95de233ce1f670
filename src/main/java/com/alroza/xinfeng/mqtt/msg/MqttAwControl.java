/*
 * Outgoing control command with command id 1000 and name "awControl", time-stamped when it is
 * built. getDataJsonObject writes the six control fields under keys that match their names, and
 * parseJsonData reads the same keys back, so one object can be built, filled through setters and
 * serialized, or filled from received JSON.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttAwControl extends MqttBaseMessage {

    private int power;
    private int mode;
    private int cadr;
    private int waterflood;
    private int lock;
    /**
     * Defaults to 1 for a new command, but parsing JSON that lacks "anion" sets it to 0 through
     * optInt.
     */
    private int anion = 1;

    public MqttAwControl(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        this.setCmdId(1000);
        this.setName("awControl");
        this.setTime(currentTimeMillis());
    }

    public int getAnion() {
        return anion;
    }

    public int getCadr() {
        return cadr;
    }

    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        // The int values are boxed and are never null, so putOpt always writes all six keys.
        obj.putOpt("power", power);
        obj.putOpt("mode", mode);
        obj.putOpt("cadr", cadr);
        obj.putOpt("waterflood", waterflood);
        obj.putOpt("lock", lock);
        obj.putOpt("anion", anion);
        return obj;
    }

    public int getLock() {
        return lock;
    }

    public int getMode() {
        return mode;
    }

    public int getPower() {
        return power;
    }

    public int getWaterflood() {
        return waterflood;
    }

    @Override
    void parseJsonData(JSONObject data) {
        this.power = data.optInt("power");
        this.mode = data.optInt("mode");
        this.cadr = data.optInt("cadr");
        this.waterflood = data.optInt("waterflood");
        this.lock = data.optInt("lock");
        this.anion = data.optInt("anion");
    }

    public void setAnion(int anion) {
        this.anion = anion;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setWaterflood(int waterflood) {
        this.waterflood = waterflood;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttAwControl{" +
                "power=" + power +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", waterflood=" + waterflood +
                ", lock=" + lock +
                ", anion=" + anion +
                '}';
    }
}
