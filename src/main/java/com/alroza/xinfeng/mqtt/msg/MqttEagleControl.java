/*
 * Control command with id 100 and name "control", carrying five integers: power, heatStatus, mode,
 * cadr and denoise. A caller fills them through setters, and getDataJsonObject emits them under
 * keys that match the field names. parseJsonData reads the same keys back, and toString prints
 * them after the base text.
 */
package com.alroza.xinfeng.mqtt.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttEagleControl extends MqttBaseMessage {

    private int power;
    private int heatStatus;
    private int mode;
    private int cadr;
    private int denoise;

    public MqttEagleControl(long deviceId, String deviceKey) {
        super(deviceId, deviceKey);
        setCmdId(100);
        setName("control");
        setTime(currentTimeMillis());
    }

    public int getCadr() {
        return cadr;
    }

    /**
     * Always writes all five keys, including zeros for fields never set, since a boxed int is
     * never null for putOpt.
     */
    @Override
    JSONObject getDataJsonObject() throws JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.putOpt("power", power);
        dataJsonObject.putOpt("heatStatus", heatStatus);
        dataJsonObject.putOpt("mode", mode);
        dataJsonObject.putOpt("cadr", cadr);
        dataJsonObject.putOpt("denoise", denoise);
        return dataJsonObject;
    }

    public int getDenoise() {
        return denoise;
    }

    public int getHeatStatus() {
        return heatStatus;
    }

    public int getMode() {
        return mode;
    }

    public int getPower() {
        return power;
    }

    /**
     * Missing or non-numeric keys become 0 through optInt, so a received object holding only
     * "power" resets mode, cadr and the rest to 0.
     */
    @Override
    void parseJsonData(JSONObject dataJsonObject) {
        power = dataJsonObject.optInt("power");
        heatStatus = dataJsonObject.optInt("heatStatus");
        mode = dataJsonObject.optInt("mode");
        cadr = dataJsonObject.optInt("cadr");
        denoise = dataJsonObject.optInt("denoise");
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    public void setHeatStatus(int heatStatus) {
        this.heatStatus = heatStatus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "MqttEagleSetting{" +
                "power=" + power +
                ", heatStatus=" + heatStatus +
                ", mode=" + mode +
                ", cadr=" + cadr +
                ", denoise=" + denoise +
                '}';
    }
}
