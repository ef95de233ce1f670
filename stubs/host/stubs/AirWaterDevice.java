/*
 * A stand-in for an AirWater humidifier (see MqttDevice for what every device stand-in does).
 * Topics: takes commands on airwater/01/1/0/1/<id>, publishes on airwater/01/0/1/1/<id>.
 * Commands: control 1000 (power, mode, cadr, waterflood, lock, anion) is applied and answered with
 * the control echo 1000 and a report 1001; setting 1002 is applied and answered with 1003 and
 * 1001; delay off 1004 (delayOffTimer) and wet film 1005 (percent, the film's life left) are applied and
 * answered with 1001; sterilization 1011 (status 1 starts, 0 stops: mode 6 and state 2 while it
 * runs, as the app reads them, for time minutes from date; then state 3, told with 1012 by the
 * next report) is answered with 1012 and 1001; instant push 1008 with 1001.
 * Model: the app's Device type, as the backend's subType (10 unless given); an A3 (20) and an A3S
 * (21) have anion, an A3S electrolysis, which it tells the backend stand-in.
 * Online status 1009, type 1. Readings: the room is at 24 °C and 40 %RH; when it runs, the humidity
 * rises with the wind speed (cadr / 4) up to the humidity threshold. Temperatures and humidities
 * (t, t0, h, h0) are reported in hundredths, as the app reads them. Each report also carries the
 * water (waterUsed, litres) and run time (timeUsed, seconds) its sensors counted, 0 unless set,
 * and the settings it holds (SETTING but reportInterval and logLevel), as the app reads them.
 * Firmware: its status report carries its version, 00.00.50 until an upgrade the backend stand-in it
 * posts to started (app/notify/awUpgrade) is done; from then on, the version that upgrade installed.
 */
package stubs;

import com.google.gson.JsonObject;

public class AirWaterDevice extends MqttDevice {
    static final String[] CONTROL = {"power", "mode", "cadr", "waterflood", "lock", "anion"};
    static final String[] SETTING = {"hThreshold", "powerHeat", "pirLock", "strongModeThreshold",
            "autoShakeEnable", "fanTimer", "fanStart", "fanStop", "fanRepeat", "silentTimer",
            "silentStart", "silentStop", "silentRepeat", "clearTimer", "clearStart", "clearStop",
            "clearRepeat", "cleanNotify", "reportInterval", "logLevel", "electrolysis",
            "electrolysisLevel", "nightLight"};
    static final String[] REPORT = {"power", "mode", "cadr", "lock", "uv", "WUD", "isNeedClean",
            "cleanNotify", "waterflood", "powerHeatStatus", "h0", "h", "t", "t0", "water",
            "bleSignal", "wifiSignal", "wetFilm", "gooseOnline", "delayOffTimer", "hThreshold",
            "anion", "electrolysis", "electrolysisStatus", "electrolysisLevel", "nightLight",
            "waterUsed", "timeUsed", "powerHeat", "pirLock", "strongModeThreshold", "autoShakeEnable",
            "fanTimer", "fanStart", "fanStop", "fanRepeat", "silentTimer", "silentStart", "silentStop",
            "silentRepeat", "clearTimer", "clearStart", "clearStop", "clearRepeat"};

    /** The firmware it runs. */
    private String version = "00.00.50";
    /** Its model (the app's Device type). */
    private final int model;

    public AirWaterDevice(long id, String key) {
        this(id, key, 10);
    }

    public AirWaterDevice(long id, String key, int model) {
        super(id, key, "airwater/01/1/0/1/" + id, "airwater/01/0/1/1/" + id, 1009, 1);
        this.model = model;
        for (String name : CONTROL) {
            set(name, 0);
        }
        set("mode", 1);
        set("cadr", 30);
        set("anion", 1);
        set("hThreshold", 45);
        set("powerHeat", 1);
        set("pirLock", 1);
        set("strongModeThreshold", 70);
        set("autoShakeEnable", 1);
        set("cleanNotify", 1);
        set("reportInterval", 300);
        set("logLevel", 2);
        set("delayOffTimer", -1);
        set("wetFilm", 100);
        set("water", 80);
        set("sterilizationState", 0);
        update();
    }

    @Override
    protected void onCommand(int cmdId, JsonObject data) {
        switch (cmdId) {
            case 1000:
                apply(data, CONTROL);
                publish(1000, "awControl", values(CONTROL));
                report();
                break;
            case 1002:
                apply(data, SETTING);
                publish(1003, "awSet", values(SETTING));
                report();
                break;
            case 1004:
                apply(data, "delayOffTimer");
                report();
                break;
            case 1005:
                if (data.has("percent")) {
                    set("wetFilm", data.get("percent").getAsInt());
                }
                report();
                break;
            case 1011:
                sterilize(data);
                reportSterilization();
                report();
                break;
            case 1008:
                apply(data, "frequencyTime", "durationTime", "waterType", "cleanTime");
                report();
                break;
            default:
                break;
        }
    }

    private synchronized void sterilize(JsonObject data) {
        boolean start = data.has("status") && data.get("status").getAsInt() == 1;
        if (start && get("sterilizationState") != 2) {
            set("modeBeforeSterilization", get("mode"));
            set("mode", 6);
            set("sterilizationState", 2);
        } else if (!start && get("sterilizationState") == 2) {
            set("mode", get("modeBeforeSterilization"));
            set("sterilizationState", 0);
        }
        if (data.has("time")) {
            set("sterilizationTime", data.get("time").getAsLong());
        }
        if (data.has("date")) {
            set("sterilizationDate", data.get("date").getAsLong());
        }
    }

    /** Computes the readings from the state. */
    private synchronized void update() {
        boolean on = get("power") == 1;
        int humidity = on ? Math.max(40, Math.min(get("hThreshold"), 40 + get("cadr") / 4)) : 40;
        set("h0", humidity * 100);
        set("h", humidity * 100);
        set("t0", 2400);
        set("t", 2400);
        set("powerHeatStatus", on && get("powerHeat") == 1 ? 1 : 0);
        set("electrolysisStatus", on && get("electrolysis") == 1 ? 1 : 0);
        set("wifiSignal", -45);
        set("bleSignal", -60);
    }

    /** Publishes its sterilization 1012: time (minutes), date (its start, seconds), state. */
    private void reportSterilization() {
        JsonObject info = new JsonObject();
        info.addProperty("time", get("sterilizationTime"));
        info.addProperty("date", get("sterilizationDate"));
        info.addProperty("state", get("sterilizationState"));
        publish(1012, "sterilizationInfo", info);
    }

    @Override
    protected JsonObject features() {
        JsonObject features = new JsonObject();
        features.addProperty("isAnion", model == 20 || model == 21 ? 1 : 0);
        features.addProperty("isElectrolysis", model == 21 ? 1 : 0);
        return features;
    }

    @Override
    public void report() {
        boolean sterilized;
        synchronized (this) {
            sterilized = get("sterilizationState") == 2
                    && clock() >= get("sterilizationDate") + 60L * get("sterilizationTime");
            if (sterilized) {
                set("mode", get("modeBeforeSterilization"));
                set("sterilizationState", 3);
            }
        }
        if (sterilized) {
            reportSterilization();
        }
        JsonObject data;
        synchronized (this) {
            update();
            data = values(REPORT);
            if (backend() != null) {
                version = backend().firmware(getId(), version);
            }
            data.addProperty("version", version);
        }
        publish(1001, "awStatus", data);
    }
}
