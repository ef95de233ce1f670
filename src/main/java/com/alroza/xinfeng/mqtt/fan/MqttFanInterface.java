/*
 * Binder-backed MQTT connection for fan devices, built on the blocking Paho MqttClient. A private
 * HandlerThread serializes connect, disconnect and reconnect work plus every listener
 * notification, while the static lock keeps connect and disconnect from interleaving. After each
 * connect the bound device's topic and the logged-in user's topic are subscribed again. App
 * command messages are forwarded unchecked; device messages must carry a valid MD5 signature made
 * with the device key before being parsed into typed messages. Outgoing messages are published at
 * QoS 1, not retained, to a per-device topic; a lost connection schedules a reconnect one second
 * later when the network is up.
 */
package com.alroza.xinfeng.mqtt.fan;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.util.DeviceIdHelper;
import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.util.Md5Util;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.KeepAliveListener;
import com.alroza.xinfeng.mqtt.MqttConnStatus;
import com.alroza.xinfeng.mqtt.MqttDeviceConnection;
import com.alroza.xinfeng.mqtt.MqttMessageListener;
import com.alroza.xinfeng.mqtt.MqttMsgParser;
import com.alroza.xinfeng.mqtt.MqttServerAddress;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

public class MqttFanInterface extends Binder implements MqttDeviceConnection, MqttCallback {

    private Context context;
    private String clientId;
    private Handler handler;
    /**
     * Static, so the lock is shared by every instance of this class, not just this one.
     */
    private static Object lock = new Object();
    private Device device;
    /**
     * Remembered so disconnect and unbindDevice can unsubscribe it; unbindDevice does not clear
     * it, so a later unsubscribe may repeat the last topic.
     */
    private String deviceTopic;
    private MqttClient mqttClient;
    private MqttConnectOptions connectOptions;
    private MqttDefaultFilePersistence persistence;

    private final static String TAG = MqttFanInterface.class.getSimpleName();

    private static final String THREAD_NAME = "MqttService[ " + TAG + " ]";

    private KeepAliveListener statusCallback;

    private List<MqttMessageListener> listeners = new ArrayList<>();

    /**
     * Kept so subscribeUserTopic can drop the previous user's topic before subscribing the current
     * one.
     */
    private String userTopic;

    public MqttFanInterface(Context context) {
        Logger.debug(TAG, "Mqtt interface onCrate");
        this.context = context;
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // File persistence in the cache directory holds in-flight QoS state for the client between
        // connections.
        persistence = new MqttDefaultFilePersistence(context.getCacheDir().getAbsolutePath());
        // Requires a device id of at least 18 characters, or substring throws
        // StringIndexOutOfBoundsException; e.g. "0123456789abcdefghij" gives
        // "afan_0123456789abcdefgh". The id is fixed per install, so the broker can keep the
        // non-clean session across reconnects.
        clientId = String.format("afan_%s", DeviceIdHelper.getDeviceId(this.context).substring(0, 18));
    }

    private void unsubscribeUserTopic() {
        unsubscribe(userTopic);
    }

    private void unsubscribe(String topic) {
        Logger.debug(TAG, "unSubscribe topic:" + topic);
        // Silently skipped while disconnected; subscriptions are restored by connect, which
        // re-runs bindDevice and subscribeUserTopic.
        if (!isConnected() || TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            mqttClient.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void subscribeUserTopic() {
        // Unsubscribing first means a user switch stops the old topic; for uid 42 the new topic is
        // "fan/user/42", and nothing is subscribed when logged out.
        unsubscribeUserTopic();
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            userTopic = String.format("fan/user/%s", "" + userManager.getUid());
            subscribe(userTopic);
        }
    }

    private void notifyConnStatus(final MqttConnStatus connStatus) {
        // Posted to the handler thread; each listener's exception is caught so one failing
        // listener does not stop the rest.
        handler.post(() -> {
            synchronized (listeners) {
                for (MqttMessageListener listener : listeners) {
                    try {
                        listener.onConnStatusChanged(connStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the handler thread via start or reconnect. It blocks in connect for up to the
     * 10-second timeout, then subscribes, because subscribe is skipped while disconnected.
     */
    private void connect() {
        synchronized (lock) {
            if (isConnected()) {
                Logger.debug(TAG, "mqtt service is already connected");
                return;
            }
            try {
                notifyConnStatus(MqttConnStatus.CONNECTING);
                if (null == mqttClient) {
                    mqttClient = createClient();
                }
                mqttClient.connect(connectOptions);
                // Passes this.device: unbindDevice nulls the field but the parameter still holds
                // the reference, so the same device is restored and its topic re-subscribed on the
                // new connection.
                bindDevice(device);
                subscribeUserTopic();
                Logger.debug(TAG, "connected mqtt success");
                notifyConnStatus(MqttConnStatus.CONNECTED);
            } catch (MqttException e) {
                Logger.debug(TAG, "connect mqtt fail:" + e.toString());
                e.printStackTrace();
                notifyConnStatus(MqttConnStatus.CONNECT_FAIL);
            }
            Logger.debug(TAG, "connected mqtt success start keep alives");
            notifyConnected();
        }
    }

    /**
     * Options are rebuilt with each new client, so credentials reflect the user logged in at
     * creation time. With cleanSession false, the broker keeps subscriptions and queued QoS 1
     * messages for this clientId, and setCallback routes connectionLost, messageArrived and
     * deliveryComplete here.
     */
    private MqttClient createClient() throws MqttException {
        String mqttUrl = MqttServerAddress.getMqttUrl();
        Logger.debug(TAG, " create mqtt clientId：" + clientId + " with " + mqttUrl);
        MqttClient client = new MqttClient(mqttUrl, clientId, persistence);
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(false);
        // For uid 42 the user name is "app_42"; the token is sent as the password only when
        // non-empty.
        String userName = "app_" + UserManager.getInstance().getUid();
        connectOptions.setUserName(userName);
        String token = UserManager.getInstance().getToken();
        Logger.debug(TAG, " create mqtt userName:" + userName);
        if (!TextUtils.isEmpty(token)) {
            connectOptions.setPassword(token.toCharArray());
        }
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(20);
        client.setCallback(this);
        return client;
    }

    private void notifyAppMsg(final MqttAppMsg appMsg) {

        handler.post(() -> {
            synchronized (listeners) {
                for (MqttMessageListener listener : listeners) {
                    try {
                        listener.onAppMessage(appMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifyMessage(final MqttBaseMessage baseMessage) {
        handler.post(() -> {
            synchronized (listeners) {
                for (MqttMessageListener listener : listeners) {
                    try {
                        listener.onBaseMessage(baseMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifyConnected() {
        if (statusCallback != null) {
            statusCallback.onConnected();
        }
    }

    private void subscribe(String topic) {
        Logger.debug(TAG, "subscribe topic:" + topic);
        if (!isConnected() || TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            mqttClient.subscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        Logger.debug(TAG, "mqtt stop connection");
        synchronized (lock) {
            // When already disconnected, dropping the client makes the next connect build a fresh
            // client with current credentials.
            if (!isConnected()) {
                if (null != mqttClient) {
                    mqttClient = null;
                }
                Logger.debug(TAG, "service is already stoped");
                return;
            }

            try {
                if (mqttClient != null) {
                    // Unsubscribes run before disconnect because unsubscribe does nothing once the
                    // client is no longer connected.
                    unsubscribeUserTopic();
                    unsubscribe(deviceTopic);
                    mqttClient.disconnect();
                    mqttClient = null;
                }
                notifyConnStatus(MqttConnStatus.DISCONNECTED);
                Logger.debug(TAG, "mqtt is stoped");
            } catch (MqttException e) {
                e.printStackTrace();
                Logger.error(TAG, e.toString());
            }
        }
    }

    @Override
    public void sendMessage(final MqttBaseMessage mqttMsg, final IMqttActionListener listener) {
        if (null == mqttMsg) {
            Logger.error(TAG, "sendMsg message is null");
            if (null != listener) {
                // Failures are reported with a new empty MqttToken, since no real token exists.
                listener.onFailure(new MqttToken(), new Exception("sendMsg message is null"));
            }
            return;
        }

        if (!isConnected()) {
            Logger.error(TAG, "sendMsg MqttServer not connected mMqttClient=" + mqttClient + ", message:" + mqttMsg);
            if (null != listener) {
                listener.onFailure(new MqttToken(), new MqttConnectivityException());
            }
            return;
        }
        try {
            mqttMsg.setRetained(false);
            mqttMsg.setQos(1);
            mqttMsg.createPayload();
            // Publishes to a concrete per-device topic, e.g. device id 7 gives "fan/01/1/0/1/7",
            // separate from the wildcard subscription pattern.
            String topic = String.format("fan/01/1/0/1/%s", mqttMsg.getDeviceId());
            Logger.debug(TAG, "Mqtt send msg cmd=" + mqttMsg.getCmdId() + " topic=" + topic + " msg=" + new String(mqttMsg.getPayload()));
            mqttClient.getTopic(topic).publish(mqttMsg);
            if (null != listener) {
                // Success is reported as soon as publish returns without an exception, again with
                // a new MqttToken rather than the delivery token.
                listener.onSuccess(new MqttToken());
            }
        } catch (MqttException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onFailure(new MqttToken(), e);
            }
        }
    }

    @Override
    public void addListener(MqttMessageListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void connectionLost(Throwable e) {
        if (e != null) {
            e.printStackTrace();
            Logger.debug(TAG, "连接丢失 connectionLost e:" + e.toString());
        }
        notifyConnStatus(MqttConnStatus.DISCONNECTED);
        // The retry runs one second later on the handler thread and only when the network is
        // available; with no network nothing is scheduled here, and keepAlive can retry later.
        handler.postDelayed(() -> {
            if (NetworkUtil.isNetworkAvailable(context)) {
                reconnect();
            }
        }, 1000);
    }

    private class MqttConnectivityException extends Exception {

        private static final long serialVersionUID = -7385866796799469420L;

    }

    @Override
    public void sendReportInterval(MqttReportInterval mqttMsg, final IMqttActionListener listener) {
        // Unlike sendMessage, a null message returns without notifying the listener.
        if (null == mqttMsg) {
            Logger.error(TAG, "sendSnowReportInterval message is null");
            return;
        }

        if (!isConnected()) {
            Logger.error(TAG, "sendSnowReportInterval MqttServer not connected mMqttClient=" + mqttClient);
            if (null != listener) {
                listener.onFailure(new MqttToken(), new MqttConnectivityException());
            }
            return;
        }
        try {
            mqttMsg.setRetained(false);
            mqttMsg.setQos(1);
            mqttMsg.createPayload();
            String topic = String.format("fan/01/1/0/1/%s", mqttMsg.getDeviceId());
            Logger.debug(TAG, "Mqtt send sendSnowReportInterval cmd=" + mqttMsg.getCmdId() + " topic=" + topic + " msg=" + new String(mqttMsg.getPayload()));
            mqttClient.getTopic(topic).publish(mqttMsg);
            if (null != listener) {
                listener.onSuccess(new MqttToken());
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        try {
            Logger.debug(TAG, "发布消息回调 delivery：" + token.getMessage() + " threadName=" + Thread.currentThread().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public void bindDevice(Device device) {
        // The old device topic is dropped first. The "+" single-level wildcards make id 7
        // subscribe "fan/01/+/1/+/7". While disconnected only the device is stored, and connect
        // subscribes it later.
        unbindDevice();
        this.device = device;
        if (null != device) {
            Logger.debug(TAG, "bindDevice: deviceId=" + device.getId());
            deviceTopic = String.format("fan/01/+/1/+/%s", device.getId());
            subscribe(deviceTopic);
        }
    }

    @Override
    public synchronized void start() {
        if (isConnected()) {
            Logger.debug(TAG, "service is already started");
            return;
        }
        handler.post(() -> {
            disconnect();
            connect();
        });
    }

    @Override
    public void unbindDevice() {
        if (device != null) {
            Logger.debug(TAG, "unbindDevice :" + device.getId());
            device = null;
        }
        // Runs even when no device is bound, using whatever topic was last subscribed.
        unsubscribe(deviceTopic);
    }

    @Override
    public void removeListener(MqttMessageListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            Logger.debug(TAG, "onMessageArrived Topic:" + topic + " Message:" + new String(message.getPayload()));
            String msg = message.toString();
            if (TextUtils.isEmpty(msg)) {
                Logger.warn(TAG, "onMessageArrived but MqttMessage is null msg=" + msg);
                return;
            }

            JSONObject msgObj = new JSONObject(msg);
            int commandId = msgObj.optInt("cmdId");
            // These command ids are treated as app messages: handled before the bound-device and
            // signature checks, and forwarded only when parse returns 1.
            if (commandId == 1006 || commandId == 30 || commandId == 2006) {
                MqttAppMsg mqttAppMsgMessage = new MqttAppMsg(0L, "");
                int result = mqttAppMsgMessage.parse(msgObj);
                if (result == 1) {
                    notifyAppMsg(mqttAppMsgMessage);
                }
                return;
            }

            // Device messages need a bound device, because its key is used for the signature and
            // the parser.
            if (device == null) {
                Logger.warn(TAG, "onMessageArrived but bind device is null" + " msg=" + msgObj.toString());
                return;
            }
            // getString throws when "sig" is absent; the outer catch then drops the message.
            String signature = msgObj.getString("sig");
            String key = device.getKey();
            // Signature is the MD5 of the JSON text between the opening brace and the "sig" field, followed by the device key
            String localSign = Md5Util.md5(msg.substring(1, msg.indexOf("sig") - 1) + key);
            if (!localSign.equals(signature)) {
                Logger.debug(TAG, "onMessageArrived but invalid signature localSign=" + localSign);
                return;
            }
            // Parsing uses the bound device's id and key; a null result means nothing is
            // forwarded.
            MqttBaseMessage mqttMsg = MqttMsgParser.parseFanMessage(msgObj, device.getId(), device.getKey());
            if (null == mqttMsg) {
                return;
            }
            notifyMessage(mqttMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Meant to be called periodically from outside; only a dropped connection triggers a
     * reconnect.
     */
    public synchronized void keepAlive() {
        Logger.debug(TAG, "keepAlive mqtt service is connected=" + isConnected());
        if (!isConnected()) {
            reconnect();
        }
    }

    public synchronized void reconnect() {
        Logger.debug(TAG, "reconnect if necessary");
        handler.post(() -> {
            // Rechecked on the handler thread, since a queued connect may have finished between
            // the post and this run.
            if (!isConnected()) {
                disconnect();
                connect();
            }
        });
    }

    /**
     * The callback's onConnected runs at the end of every connect attempt on the handler thread.
     */
    public void setStatusCallback(KeepAliveListener callback) {
        statusCallback = callback;
    }

}
