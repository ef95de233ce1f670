/*
 * A stand-in for a fan (see MqttDevice for what every device stand-in does): the H6 heater fan, or
 * with c6 the C6 fan, which has a sound level and nodding in place of heating and cooling.
 * Topics: takes commands on fan/01/1/0/1/<id>, publishes on fan/01/0/1/1/<id>.
 * Commands: control 2000 (power, mode, cadr, shake, cold or level and nod, lock, anion) is applied
 * and answered with the control echo 2000 (in the shape the app sends for the model) and a report
 * 2001; setting 2002 is applied and answered with 2003; delay off 2004 (delayOffTimer, dateTimer)
 * is applied and answered with 2001; instant push 2008 with 2001. Online status 2009, type 1.
 * Readings: the room is at 20 °C and 12 °C outside; the H6 heats (cold 0) and warms it by cadr / 2
 * up to the target temperature aimt, or blows cold wind (cold 1, as its screen reads it) and cools it
 * by cadr / 2 down to 16 °C.
 * Firmware: its status report carries its version, 1.0.0 until an upgrade the backend stand-in it
 * posts to started (app/notify/fanUpgrade) is done; from then on, the version that upgrade installed.
 */
package stubs;

import com.google.gson.JsonObject;

public class FanDevice extends MqttDevice {
    static final String[] CONTROL = {"power", "mode", "cadr", "shake", "cold", "level", "nod", "lock", "anion"};
    static final String[] CONTROL_H6 = {"power", "mode", "cadr", "shake", "cold", "lock", "anion"};
    static final String[] CONTROL_C6 = {"power", "mode", "cadr", "shake", "level", "nod", "lock", "anion"};
    static final String[] SETTING = {"aimt", "aimotLevel", "lampOffTimer", "sleepCurve", "sleepMaxCadr",
            "sleepFirstStageStart", "sleepFirstStageEnd", "sleepFirstStageT",
            "sleepSecondStageStart", "sleepSecondStageEnd", "sleepSecondStageT",
            "sleepThirdStageStart", "sleepThirdStageEnd", "sleepThirdStageT",
            "shakeAngle", "autoLightOff"};
    static final String[] SETTING_C6 = {"shakeAngle", "autoLightOff"};
    static final String[] REPORT = {"power", "mode", "cadr", "shake", "cold", "anion", "lock",
            "sleepCurveStatus", "delayOffTimer", "level", "nod"};

    private final boolean c6;
    /** The firmware it runs. */
    private String version = "1.0.0";

    public FanDevice(long id, String key, boolean c6) {
        super(id, key, "fan/01/1/0/1/" + id, "fan/01/0/1/1/" + id, 2009, 1);
        this.c6 = c6;
        for (String name : CONTROL) {
            set(name, 0);
        }
        set("cadr", 3);
        set("anion", 1);
        set("aimt", 21);
        set("aimotLevel", 5);
        set("shakeAngle", 120);
        set("autoLightOff", 0);
        set("lampOffTimer", 0);
        set("sleepCurve", 0);
        set("sleepMaxCadr", 72);
        set("sleepFirstStageT", 21);
        set("sleepSecondStageT", 22);
        set("sleepThirdStageT", 26);
        set("delayOffTimer", -1);
        set("dateTimer", 0L);
        update();
    }

    public boolean isC6() {
        return c6;
    }

    @Override
    protected void onCommand(int cmdId, JsonObject data) {
        switch (cmdId) {
            case 2000:
                apply(data, c6 ? CONTROL_C6 : CONTROL_H6);
                publish(2000, "fanControl", values(c6 ? CONTROL_C6 : CONTROL_H6));
                report();
                break;
            case 2002:
                apply(data, c6 ? SETTING_C6 : SETTING);
                publish(2003, "fanSet", values(c6 ? SETTING_C6 : SETTING));
                break;
            case 2004:
                apply(data, "delayOffTimer", "dateTimer");
                report();
                break;
            case 2008:
                apply(data, "frequencyTime", "durationTime");
                report();
                break;
            default:
                break;
        }
    }

    /** Computes the readings from the state. */
    private synchronized void update() {
        boolean on = get("power") == 1;
        double t = 20;
        if (on && !c6 && get("cold") == 0) {
            t = Math.min(Math.max(20, get("aimt")), 20 + get("cadr") / 2.0);
        } else if (on && !c6 && get("cold") == 1) {
            t = Math.max(16, 20 - get("cadr") / 2.0);
        }
        set("t", t);
        set("ot", 12.0);
        set("sleepCurveStatus", on && get("sleepCurve") == 1 ? 1 : 0);
    }

    @Override
    public void report() {
        JsonObject data;
        synchronized (this) {
            update();
            data = values(REPORT);
            data.addProperty("t", getState().get("t").doubleValue());
            data.addProperty("ot", getState().get("ot").doubleValue());
            data.addProperty("dateTimer", getState().get("dateTimer").longValue());
        }
        if (backend() != null) {
            version = backend().firmware(getId(), version);
        }
        data.addProperty("version", version);
        publish(2001, "fanStatus", data);
    }
}
