/*
 * A stand-in for the Pro ("eagle") fresh-air unit with its air monitor (see MqttDevice for what
 * every device stand-in does).
 * Topics: takes commands on airmx/01/1/0/1/1/<id>, publishes on airmx/01/0/1/1/1/<id>.
 * Commands: control 100 (power, heatStatus, mode, cadr, denoise) is applied and answered with the
 * control echo 100 and a status report 210; setting 110 ("eagleSet") is applied and answered with
 * 211; instant push 40 is answered with a status report 210 and a monitor report 200. Its settings
 * (211) also go out with its first report. It has denoise, and says so to the backend stand-in.
 * Online status 20, type 2 (the Pro's own, as the detail screen reads it).
 * Readings: outside 75 µg/m³ PM2.5 (opm25, unless set), 30 °C, 60 %RH; indoors, when it runs in a
 * mode other than 3 (off), PM2.5 falls with the air volume (opm25 * 100 / (100 + 2 * cadr)) and
 * CO2 with it (1200 - 8 * cadr, at least 450); heating (heatStatus 1 or 2) warms the supply air. The monitor
 * gives its temperature and humidity (t, h) and the outside ones (ot, oh) in hundredths, and the
 * time by its clock. Its filters start new: g4/hepa/carbon percent (used) 0.
 * Firmware: its status report carries its version, 10.00.20 until an upgrade the backend stand-in it
 * posts to started (app/notify/upgrade) is done; from then on, the version that upgrade installed.
 */
package stubs;

import com.google.gson.JsonObject;

public class ProDevice extends MqttDevice {
    static final String[] CONTROL = {"power", "heatStatus", "mode", "cadr", "denoise"};
    static final String[] SCHEDULES = {"fanTimer", "fanStart", "fanStop", "fanRepeat",
            "heatTimer", "heatStart", "heatStop", "heatRepeat",
            "silentTimer", "silentStart", "silentStop", "silentRepeat"};
    static final String[] SETTING = {"co2Threshold", "pm25Threshold", "cadrThreshold", "pm25Avg",
            "pm10Avg", "pm25HepaFactor", "pm10HepaFactor", "pm25G4Factor", "pm10G4Factor",
            "reportInterval", "logLevel"};
    static final String[] STATUS = {"power", "heatStatus", "mode", "cadr", "g4Time", "g4Percent",
            "hepaTime", "hepaPercent", "carbonTime", "carbonPercent", "diffPressure1",
            "diffPressure2", "t0", "h0", "t1", "t2", "status", "denoise"};
    static final String[] MONITOR = {"pm10", "pm25", "pm100", "co2", "t", "h", "opm25", "ot", "oh"};

    /** The firmware it runs. */
    private String version = "10.00.20";
    /** Whether it has reported its settings (211) yet. */
    private boolean settingsReported;

    public ProDevice(long id, String key) {
        super(id, key, "airmx/01/1/0/1/1/" + id, "airmx/01/0/1/1/1/" + id, 20, 2);
        for (String name : CONTROL) {
            set(name, 0);
        }
        set("mode", 1);
        set("cadr", 60);
        for (String name : SCHEDULES) {
            set(name, 0);
        }
        set("co2Threshold", 1000);
        set("pm25Threshold", 75);
        set("cadrThreshold", 100);
        set("reportInterval", 300);
        set("logLevel", 2);
        set("g4Percent", 0);
        set("hepaPercent", 0);
        set("carbonPercent", 0);
        set("opm25", 75);
        update();
    }

    @Override
    protected void onCommand(int cmdId, JsonObject data) {
        switch (cmdId) {
            case 100:
                apply(data, CONTROL);
                publish(100, "control", values(CONTROL));
                reportStatus();
                break;
            case 110:
                apply(data, SCHEDULES);
                apply(data, SETTING);
                reportSettings();
                break;
            case 41:
                // "delBind": its paired air monitor is let go, which the backend stand-in then tells.
                if (backend() != null) {
                    backend().pairMonitor(getId(), 0);
                }
                break;
            case 40:
                apply(data, "frequencyTime", "durationTime");
                report();
                break;
            default:
                break;
        }
    }

    /** Computes the readings from the state. */
    private synchronized void update() {
        boolean running = get("power") == 1 && get("mode") != 3;
        int cadr = get("cadr");
        boolean heating = get("power") == 1 && (get("heatStatus") == 1 || get("heatStatus") == 2);
        int outside = get("opm25");
        int pm25 = running ? Math.max(5, outside * 100 / (100 + 2 * cadr)) : outside;
        set("ot", 3000);
        set("oh", 6000);
        set("pm25", pm25);
        set("pm10", pm25 * 13 / 10);
        set("pm100", pm25 * 3 / 2);
        set("co2", running ? Math.max(450, 1200 - 8 * cadr) : 1200);
        set("t", heating ? 2600 : 2400);
        set("h", 4500);
        set("t0", 30);
        set("h0", 60);
        set("t1", running ? (heating ? 32 : 28) : 30);
        set("t2", get("t") / 100);
        set("status", running ? 1 : 0);
        set("diffPressure1", running ? 20 + cadr / 5 : 0);
        set("diffPressure2", running ? 15 + cadr / 6 : 0);
    }

    /** Publishes a status report 210. */
    public void reportStatus() {
        JsonObject data;
        synchronized (this) {
            update();
            data = values(STATUS);
            if (backend() != null) {
                version = backend().firmware(getId(), version);
            }
            data.addProperty("version", version);
        }
        data.addProperty("g4Id", "G4-" + getId());
        data.addProperty("hepaId", "HEPA-" + getId());
        data.addProperty("carbonId", "C-" + getId());
        publish(210, "status", data);
    }

    /** Publishes a monitor report 200. */
    public void reportMonitor() {
        JsonObject data;
        synchronized (this) {
            update();
            data = values(MONITOR);
        }
        data.addProperty("time", clock());
        data.addProperty("version", "1.0.0");
        data.addProperty("status", 1);
        publish(200, "monitor", data);
    }

    /** Publishes its settings 211 ("eagleSet"): the schedules and the thresholds it holds. */
    private void reportSettings() {
        JsonObject setting;
        synchronized (this) {
            settingsReported = true;
            setting = values(SCHEDULES);
            for (String name : SETTING) {
                setting.addProperty(name, get(name));
            }
        }
        publish(211, "eagleSet", setting);
    }

    /** Publishes a status report 210 and a monitor report 200, with its settings 211 the first time. */
    @Override
    public void report() {
        reportStatus();
        reportMonitor();
        boolean first;
        synchronized (this) {
            first = !settingsReported;
        }
        if (first) {
            reportSettings();
        }
    }

    @Override
    protected JsonObject features() {
        JsonObject features = new JsonObject();
        features.addProperty("isDenoise", 1);
        return features;
    }
}
