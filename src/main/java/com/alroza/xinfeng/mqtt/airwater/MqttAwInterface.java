/*
 * Keeps a single MQTT connection through the Paho client for an air-water device and passes
 * incoming messages to registered listeners. start, keepAlive and reconnectIfNeeded post a
 * disconnect-then-connect sequence to one background handler thread. connect creates the client
 * lazily, subscribes to the bound device's topic and the logged-in user's topic, then signals the
 * keep-alive listener. Paho's callbacks deliver messages: cmdId 1006 or 30 becomes an app message,
 * and anything else must pass an MD5 signature check with the bound device's key before it is
 * parsed. Listener notifications run on the same handler thread, and outgoing messages are
 * published with QoS 1, not retained.
 */
package com.alroza.xinfeng.mqtt.airwater;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.KeepAliveListener;
import com.alroza.xinfeng.mqtt.MqttConnStatus;
import com.alroza.xinfeng.mqtt.MqttDeviceConnection;
import com.alroza.xinfeng.mqtt.MqttMessageListener;
import com.alroza.xinfeng.mqtt.MqttMsgParser;
import com.alroza.xinfeng.mqtt.MqttServerAddress;
import com.alroza.xinfeng.mqtt.MqttTopics;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;
import com.alroza.xinfeng.util.DeviceIdHelper;
import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.util.Md5Util;
import com.alroza.xinfeng.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class MqttAwInterface extends Binder implements MqttDeviceConnection, MqttCallback {
	private static final String TAG = MqttAwInterface.class.getSimpleName();

	private Context context;
	/**
	 * Guarded by locking the list itself, so add and remove never overlap with a notification
	 * loop.
	 */
	private List<MqttMessageListener> listeners = new ArrayList<>();
	private Handler handler;
	private MqttClient mqttClient;
	private MqttDefaultFilePersistence persistence;
	private MqttConnectOptions connectOptions;
	private String clientId;
	/**
	 * Static, so connect and disconnect are serialized across every instance, not only within one.
	 */
	private static Object connectLock = new Object();
	private Device boundDevice;
	/**
	 * The topic strings are kept so they can be unsubscribed later, even after boundDevice has
	 * been cleared.
	 */
	private String deviceTopic;
	private String userTopic;
	private static final String handlerThreadName = "MqttService[ " + TAG + " ]";
	private KeepAliveListener keepAliveListener;

	public MqttAwInterface(Context context) {
		this(context, "aaw_");
	}

	/**
	 * The client id is the prefix plus the first 19 characters of the device id, so a device id
	 * shorter than 19 characters makes substring throw here. Paho persistence files go in the app
	 * cache directory.
	 */
	protected MqttAwInterface(Context context, String clientIdPrefix) {
		Logger.debug(TAG, "Mqtt AW interface onCrate");
		this.context = context;
		HandlerThread thread = new HandlerThread(handlerThreadName);
		thread.start();
		this.handler = new Handler(thread.getLooper());
		this.persistence = new MqttDefaultFilePersistence(context.getCacheDir().getAbsolutePath());
		this.clientId = String.format(clientIdPrefix + "%s", DeviceIdHelper.getDeviceId(this.context).substring(0, 19));
	}

	private void unsubscribeUserTopic() {
		unsubscribeTopic(userTopic);
	}

	private void unsubscribeTopic(String topic) {
		Logger.debug(TAG, "unSubscribe topic:" + topic);
		if (isConnected() && !TextUtils.isEmpty(topic)) {
			try {
				mqttClient.unsubscribe(topic);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The previous user topic is dropped first, so a change of uid does not leave the old user's
	 * topic subscribed. When nobody is logged in, no user topic is subscribed.
	 */
	private void subscribeUserTopic() {
		unsubscribeUserTopic();
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLoggedIn()) {
			userTopic = userTopic(userManager.getUid());
			subscribeTopic(userTopic);
		}
	}

	/**
	 * Posting moves listener calls off Paho's callback thread onto the handler thread. Each
	 * listener call is caught on its own, so one throwing listener does not stop the rest.
	 */
	private void notifyConnStatus(final MqttConnStatus status) {
		handler.post(() -> {
			synchronized (listeners) {
				for (MqttMessageListener listener : listeners) {
					try {
						listener.onConnStatusChanged(status);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Runs on the handler thread under connectLock. startKeepAlive is reached whether connect
	 * succeeded or threw, so the keep-alive listener is told onConnected on both paths.
	 */
	private void connect() {
		synchronized (connectLock) {
			if (isConnected()) {
				Logger.debug(TAG, "mqtt service is already connected");
				return;
			}
			try {
				notifyConnStatus(MqttConnStatus.CONNECTING);
				if (mqttClient == null) {
					mqttClient = createClient();
				}
				mqttClient.connect(connectOptions);
				// Subscribing needs a live connection, so re-binding the remembered device has to
				// follow connect. This restores the device subscription after every reconnect.
				bindDevice(boundDevice);
				subscribeUserTopic();
				Logger.debug(TAG, "connected mqtt success");
				notifyConnStatus(MqttConnStatus.CONNECTED);
			} catch (MqttException e) {
				Logger.debug(TAG, "connect mqtt fail:" + e.toString());
				e.printStackTrace();
				notifyConnStatus(MqttConnStatus.CONNECT_FAIL);
			}
			Logger.debug(TAG, "connected mqtt success start keep alives");
			startKeepAlive();
		}

	}

	/**
	 * Options are built together with the client, so the username and token are read only at
	 * creation time. Because disconnect nulls mqttClient, the next connect rebuilds both with the
	 * current user.
	 */
	private MqttClient createClient() throws MqttException {
		String url = String.format(Locale.US, "tcp://%s:%d", MqttServerAddress.getMqttHost(), 1883);
		Logger.debug(TAG, " create mqtt clientId：" + clientId + " with " + url);
		MqttClient client = new MqttClient(url, clientId, persistence);
		connectOptions = new MqttConnectOptions();
		connectOptions.setCleanSession(false);
		// 设置用户名
		String userName = "app_" + UserManager.getInstance().getUid();
		connectOptions.setUserName(userName);
		// 获取密码
		String token = UserManager.getInstance().getToken();
		Logger.debug(TAG, " create mqtt userName:" + userName);
		if (!TextUtils.isEmpty(token)) {
			connectOptions.setPassword(token.toCharArray());
		}
		// Connection timeout is 10 seconds and keep-alive is 20 seconds.
		connectOptions.setConnectionTimeout(10);
		connectOptions.setKeepAliveInterval(20);
		client.setCallback(this);

		return client;
	}

	private void notifyAppMessage(MqttAppMsg msg) {
		handler.post(() -> {
			synchronized (listeners) {
				for (MqttMessageListener listener : listeners) {
					try {
						listener.onAppMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void notifyBaseMessage(MqttBaseMessage message) {
		handler.post(() -> {
			synchronized (listeners) {
				for (MqttMessageListener listener : listeners) {
					try {
						listener.onBaseMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void startKeepAlive() {
		if (keepAliveListener != null) {
			keepAliveListener.onConnected();
		}
	}

	private void subscribeTopic(final String topic) {
		Logger.debug(TAG, "subscribe topic:" + topic);
		if (isConnected() && !TextUtils.isEmpty(topic)) {
			try {
				mqttClient.subscribe(topic);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When not connected, the stale client reference is only dropped, so the next connect builds a
	 * fresh one. When connected, both topics are unsubscribed first because the session is not
	 * clean, and the broker would otherwise keep those subscriptions.
	 */
	@Override
	public void disconnect() {
		Logger.debug(TAG, "mqtt stop connection");
		synchronized (connectLock) {
			if (!isConnected()) {
				if (mqttClient != null) {
					mqttClient = null;
				}
				Logger.debug(TAG, "service is already stoped");
				return;
			}
			try {
				if (mqttClient != null) {
					unsubscribeUserTopic();
					unsubscribeTopic(deviceTopic);
					// If disconnect throws, mqttClient stays set and no DISCONNECTED status is
					// sent.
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

	private class MqttConnectivityException extends Exception {
		private static final long serialVersionUID = -7385866796799469420L;
	}

	/**
	 * Failures reach the listener as onFailure with a new MqttToken: a null message, no connection
	 * (MqttConnectivityException), or an MqttException from publishing. onSuccess fires once
	 * publish returns.
	 */
	@Override
	public void sendMessage(MqttBaseMessage msg, IMqttActionListener listener) {
		if (msg == null) {
			Logger.error(TAG, "sendMsg message is null");
			if (listener != null) {
				listener.onFailure(new MqttToken(), new Exception("sendMsg message is null"));
			}
			return;
		}
		if (!isConnected()) {
			Logger.error(TAG, "sendMsg MqttServer not connected mMqttClient=" + mqttClient);
			if (listener != null) {
				listener.onFailure(new MqttToken(), new MqttConnectivityException());
			}
		} else {
			try {
				msg.setRetained(false);
				msg.setQos(1);
				// The payload has to be built before getPayload is read for the log and before
				// publishing.
				msg.createPayload();
				String topic = publishTopic(msg.getDeviceId());
				Logger.debug(TAG, "Mqtt send msg cmd=" + msg.getCmdId() + " topic=" + topic + " msg=" + new String(msg.getPayload()));
				mqttClient.getTopic(topic).publish(msg);
				if (listener != null) {
					listener.onSuccess(new MqttToken());
				}

			} catch (MqttException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailure(new MqttToken(), e);
				}
			}
		}
	}

	@Override
	public void addListener(MqttMessageListener listener) {
		if (listener == null)
			return;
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
		handler.postDelayed(() -> {
			if (NetworkUtil.isNetworkAvailable(context)) {
				reconnectIfNeeded();
			}
		}, 1000);
	}

	@Override
	public void sendReportInterval(final MqttReportInterval msg, final IMqttActionListener listener) {
		if (msg == null) {
			Logger.error(TAG, "sendSnowReportInterval message is null");
			return;
		}
		if (!isConnected()) {
			Logger.error(TAG, "sendSnowReportInterval MqttServer not connected mMqttClient=" + mqttClient);
			if (listener != null) {
				listener.onFailure(new MqttToken(), new MqttConnectivityException());
			}
		} else {
			try {
				msg.setRetained(false);
				msg.setQos(1);
				msg.createPayload();
				String topic = publishTopic(msg.getDeviceId());
				Logger.debug(TAG,
						"Mqtt send sendSnowReportInterval cmd=" + msg.getCmdId() + " topic=" + topic + " msg=" + new String(msg.getPayload()));
				mqttClient.getTopic(topic).publish(msg);
				if (listener != null) {
					listener.onSuccess(new MqttToken());
				}

			} catch (MqttException e) {
				e.printStackTrace();
			}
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
		return boundDevice;
	}

	@Override
	public void bindDevice(Device device) {
		unbindDevice();
		this.boundDevice = device;
		if (boundDevice != null) {
			Logger.debug(TAG, "bindDevice: deviceId=" + boundDevice.getId());
			this.deviceTopic = deviceTopic(boundDevice.getId());
			subscribeTopic(deviceTopic);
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
		if (boundDevice != null) {
			Logger.debug(TAG, "unbind AirWater:" + boundDevice.getId());
			boundDevice = null;
		}
		unsubscribeTopic(deviceTopic);
	}

	@Override
	public void removeListener(MqttMessageListener listener) {
		if (listener == null)
			return;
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
			String mqttMsg = message.toString();
			if (TextUtils.isEmpty(mqttMsg)) {
				Logger.warn(TAG, "onMessageArrived but MqttMessage is null msg=" + mqttMsg);
				return;
			}
			JSONObject msg = new JSONObject(mqttMsg);
			int cmd = msg.optInt("cmdId");
			// optInt gives 0 when cmdId is missing, so such messages take the signed-device
			// branch.
			if (cmd == 1006 || cmd == 30) {
				MqttAppMsg appMsg = new MqttAppMsg(0, "");
				if (appMsg.parse(msg) == 1) {
					notifyAppMessage(appMsg);
				}
			} else {
				if (boundDevice == null) {
					Logger.warn(TAG, "onMessageArrived but bind device is null msg=" + msg.toString());
					return;
				}
				String sig = msg.getString("sig");
				String key = boundDevice.getKey();
				// The signed text is the raw JSON between the opening brace and the quote before
				// the first "sig", followed by the key. For {"a":1,"sig":"x"}, indexOf("sig") is
				// 8, so substring(1,7) is "a":1, with its trailing comma, and that is what gets
				// hashed with the key. This only works when "sig" comes after the other fields and
				// the text does not contain "sig" earlier.
				String localSign = Md5Util.md5(mqttMsg.substring(1, mqttMsg.indexOf("sig") - 1) + key);
				if (!localSign.equals(sig)) {
					Logger.debug(TAG, "onMessageArrived but invalid signature localSign=" + localSign);
					return;
				}

				// A null parse result is dropped without notifying anyone.
				MqttBaseMessage baseMessage = parseMessage(msg, boundDevice.getId(), boundDevice.getKey());
				if (baseMessage == null)
					return;
				notifyBaseMessage(baseMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void keepAlive() {
		Logger.debug(TAG, "keepAlive mqtt service is connected" + "=" + isConnected());
		if (!isConnected()) {
			reconnectIfNeeded();
		}
	}

	/**
	 * Connection state is checked again on the handler thread, because it can change between
	 * posting and running.
	 */
	public synchronized void reconnectIfNeeded() {
		Logger.debug(TAG, "reconnect if necessary");
		handler.post(() -> {
			if (!isConnected()) {
				disconnect();
				connect();
			}
		});
	}

	public void setKeepAliveListener(KeepAliveListener listener) {
		this.keepAliveListener = listener;
	}

	/**
	 * The uid is written in decimal, so uid 42 gives "airwater/user/42".
	 */
	protected String userTopic(long uid) {
		return String.format("airwater/user/%s", "" + uid);
	}

	protected String deviceTopic(long deviceId) {
		return MqttTopics.getDeviceTopic(deviceId);
	}

	/**
	 * This hook and the others below, together with the protected constructor, let a subclass
	 * change the client-id prefix, the topics and the parsing.
	 */
	protected String publishTopic(long deviceId) {
		return MqttTopics.getPublishTopic(deviceId, 1, 0, 1);
	}

	protected MqttBaseMessage parseMessage(JSONObject msg, long deviceId, String key) {
		return MqttMsgParser.parseAwMessage(msg, deviceId, key);
	}
}
