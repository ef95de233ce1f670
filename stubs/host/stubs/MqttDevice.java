/*
 * A stand-in for a device of the app (the part all families share): a plain MQTT peer with its
 * id and the key the backend stand-in issued at binding. It connects to the broker with Paho,
 * takes the commands the app publishes for it, ignores any whose signature is not the app's
 * (MD5 of the text between the leading "{" and the "sig" key, comma included, + key), applies
 * them to its own state and answers with messages computed from that state, signed the same way.
 * It says it is online when it connects, leaves an offline message as its will, and says offline
 * when it disconnects; with postTo, it posts what it publishes to the backend stand-in, timed by its
 * own clock (now, unless setClock moved it), and on connecting tells it the features its model has.
 * Each family (ProDevice, AirWaterDevice, FanDevice) says what its commands do and what its reports
 * carry.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public abstract class MqttDevice implements MqttCallback {
    private final long id;
    private final String key;
    /** The device's state: what its commands set and what its reports are computed from. */
    private final Map<String, Number> state = new LinkedHashMap<>();
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "device-" + getClass().getSimpleName());
                thread.setDaemon(true);
                return thread;
            });
    /** The backend stand-in it posts each message it publishes to, or null. */
    private BackendServer backend;
    private MqttClient client;
    private JsonObject lastCommand;
    /** How far the device's clock is ahead of this machine's, in seconds. */
    private long clockOffset;
    private int commandCount;
    private int rejectedCount;
    private int sentCount;

    /** The topic the app publishes this device's commands on. */
    private final String commandTopic;
    /** The topic this device publishes on, one the app subscribes to for it. */
    private final String reportTopic;
    /** The online-status command id of the family, and the status type the app reads. */
    private final int onlineCmdId;
    private final int onlineType;

    protected MqttDevice(long id, String key, String commandTopic, String reportTopic, int onlineCmdId, int onlineType) {
        this.id = id;
        this.key = key;
        this.commandTopic = commandTopic;
        this.reportTopic = reportTopic;
        this.onlineCmdId = onlineCmdId;
        this.onlineType = onlineType;
        worker.allowCoreThreadTimeOut(true);
    }

    /** Applies a command of the app to the state and answers it. */
    protected abstract void onCommand(int cmdId, JsonObject data);

    /** Publishes the family's status report(s) computed from the current state. */
    public abstract void report();

    /** The features its model has, as the backend answers them in the device's info (none unless a family says). */
    protected JsonObject features() {
        return new JsonObject();
    }

    /** Sets the device's clock to the time given (seconds), from which it runs on. */
    public synchronized void setClock(long seconds) {
        clockOffset = seconds - System.currentTimeMillis() / 1000;
    }

    /** The device's clock, in seconds. */
    protected synchronized long clock() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /** Posts each message it publishes (reports, online state) to the backend stand-in too. */
    public void postTo(BackendServer backend) {
        this.backend = backend;
    }

    /** The backend stand-in it posts to, or null. */
    protected synchronized BackendServer backend() {
        return backend;
    }

    /** Connects to the broker (starting it if needed), subscribes to its command topic and says it is online. */
    public synchronized void connect() throws MqttException, IOException {
        if (client != null && client.isConnected()) {
            return;
        }
        MqttBroker.start();
        client = new MqttClient(MqttBroker.url(), "dev_" + id + "_" + Long.toHexString(System.nanoTime() & 0xffff),
                new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName("device_" + id);
        options.setPassword(key.toCharArray());
        options.setKeepAliveInterval(20);
        options.setWill(reportTopic, signed(onlineCmdId, "online", onlineData(false)), 1, false);
        client.connect(options);
        client.subscribe(commandTopic, 1);
        if (backend != null) {
            backend.postFeatures(id, features());
        }
        publishOnline(true);
    }

    /**
     * Says it goes offline and leaves the broker. Paho 1.0.2's disconnect can miss the wake-up of its
     * sender thread and then wait for it for ever, so the client leaves on a thread of its own, waited
     * for five seconds at most.
     */
    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        MqttClient leaving = client;
        AtomicReference<MqttException> failed = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                if (leaving.isConnected()) {
                    leaving.disconnect();
                }
                leaving.close();
            } catch (MqttException e) {
                failed.set(e);
            }
        }, "leave-" + id);
        thread.setDaemon(true);
        try {
            if (client.isConnected()) {
                publishOnline(false);
            }
            thread.start();
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed.get() != null) {
            throw new IllegalStateException(failed.get());
        }
        client = null;
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Publishes the family's online-status message. */
    public void publishOnline(boolean online) {
        publish(onlineCmdId, "online", onlineData(online));
    }

    private JsonObject onlineData(boolean online) {
        JsonObject data = new JsonObject();
        data.addProperty("type", onlineType);
        data.addProperty("id", id);
        data.addProperty("online", online ? 1 : 0);
        data.addProperty("time", System.currentTimeMillis() / 1000);
        return data;
    }

    /** A copy of the device's state. */
    public synchronized Map<String, Number> getState() {
        return new LinkedHashMap<>(state);
    }

    /** One value of the state as an int (0 when the device has no such value). */
    public synchronized int get(String name) {
        Number value = state.get(name);
        return value == null ? 0 : value.intValue();
    }

    /** Sets a value of the state, as the device's own sensors or buttons would. */
    public synchronized void set(String name, Number value) {
        state.put(name, value);
    }

    /** The last command of the app whose signature was right (the whole message), or null. */
    public synchronized JsonObject getLastCommand() {
        return lastCommand == null ? null : lastCommand.deepCopy();
    }

    /** The command id of the last command, or 0. */
    public synchronized int getLastCommandId() {
        return lastCommand == null ? 0 : lastCommand.get("cmdId").getAsInt();
    }

    /** How many commands it took (counted once applied and answered). */
    public synchronized int getCommandCount() {
        return commandCount;
    }

    /** How many messages it ignored for a bad signature or a bad text. */
    public synchronized int getRejectedCount() {
        return rejectedCount;
    }

    /** How many messages it published. */
    public synchronized int getSentCount() {
        return sentCount;
    }

    /** Copies into the state each of the named values that the data carries. */
    protected synchronized void apply(JsonObject data, String... names) {
        for (String name : names) {
            JsonElement value = data.get(name);
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                state.put(name, value.getAsNumber());
            }
        }
    }

    /** Data with the named values of the state, as ints. */
    protected synchronized JsonObject values(String... names) {
        JsonObject data = new JsonObject();
        for (String name : names) {
            data.addProperty(name, get(name));
        }
        return data;
    }

    /** Publishes a message signed with the device key on the device's topic. */
    protected void publish(int cmdId, String name, JsonObject data) {
        MqttClient current;
        synchronized (this) {
            current = client;
        }
        if (current == null || !current.isConnected()) {
            throw new IllegalStateException("device " + id + " is not connected");
        }
        if (backend != null) {
            backend.postReadings(id, name, data, clock());
        }
        try {
            current.publish(reportTopic, signed(cmdId, name, data), 1, false);
            synchronized (this) {
                sentCount++;
            }
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] signed(int cmdId, String name, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("cmdId", cmdId);
        message.addProperty("name", name);
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("type", 0);
        message.add("data", data);
        String text = message.toString();
        String content = text.substring(1, text.length() - 1) + ",";
        return ("{" + content + "\"sig\":\"" + md5(content + key) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        final String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        // Answers go out from the device's own thread, not from Paho's callback.
        worker.execute(() -> take(text));
    }

    private void take(String text) {
        JsonObject command;
        try {
            int sig = text.indexOf("\"sig\"");
            command = JsonParser.parseString(text).getAsJsonObject();
            if (sig < 1 || !text.startsWith("{") || !command.has("sig") || !command.has("cmdId")
                    || !md5(text.substring(1, sig) + key).equals(command.get("sig").getAsString())) {
                synchronized (this) {
                    rejectedCount++;
                }
                return;
            }
        } catch (RuntimeException e) {
            synchronized (this) {
                rejectedCount++;
            }
            return;
        }
        JsonObject data = command.has("data") && command.get("data").isJsonObject()
                ? command.getAsJsonObject("data") : new JsonObject();
        try {
            onCommand(command.get("cmdId").getAsInt(), data);
        } catch (IllegalStateException e) {
            // went offline while answering
        }
        synchronized (this) {
            lastCommand = command;
            commandCount++;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
