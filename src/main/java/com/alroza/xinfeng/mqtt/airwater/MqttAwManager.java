/*
 * Keeps one process-wide binding to MqttAwService and forwards device operations (send,
 * bind/unbind device, sync, disconnect) to the binder it gets back as the device connection. Each
 * public operation first calls ensureInitialized: if the binding is not ready, it starts an
 * asynchronous bind and drops the current call instead of queuing it. Messages from the connection
 * update the cached control, report and setting, then are reposted to the main thread for the
 * registered listeners. The initializing, initialized and unInitRequested flags track the bind; an
 * unInitial that arrives during a pending bind is carried out in onServiceConnected.
 */
package com.alroza.xinfeng.mqtt.airwater;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.convert.MqttMapper;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.MqttConnStatus;
import com.alroza.xinfeng.mqtt.MqttDeviceConnection;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.MqttMessageListener;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttAwControl;
import com.alroza.xinfeng.mqtt.msg.MqttAwReport;
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;
import com.alroza.xinfeng.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class MqttAwManager {
    private static final String TAG = "j";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile MqttAwManager instance;
    private Context context;
    private MqttDeviceConnection deviceConnection;
    /**
     * Set only after the service binder is accepted, and cleared by unInitial or a lost service;
     * isInitialized also requires deviceConnection and context.
     */
    private volatile boolean initialized = false;
    /**
     * True from a successful bind request until onServiceConnected or onServiceDisconnected runs;
     * while true, initialize rejects further calls.
     */
    private volatile boolean initializing = false;
    private volatile boolean unInitRequested = false;

    /**
     * Guarded by locking on the list itself, both here and in the main-thread dispatch loops.
     */
    private List<MqttMessageListener> listeners = new ArrayList<>();

    /**
     * Last received message of each kind, replaced by messageListener and cleared by setDevice;
     * null until one arrives.
     */
    private MqttAwControl control;
    private MqttAwReport report;
    private MqttAwSetting setting;

    private MqttAwServiceConnection connection;

    private MqttAwManager() {
    }


    public static MqttAwManager getInstance() {
        if (instance == null) {
            synchronized (MqttAwManager.class) {
                if (instance == null) {
                    instance = new MqttAwManager();
                }
            }
        }
        return instance;
    }

    public void sendMessage(MqttBaseMessage msg, IMqttActionListener listener) {

        // When not initialized, the message is discarded and a bind is started in the background;
        // the caller's listener is never called.
        if (!ensureInitialized(null)) {
            return;
        }
        deviceConnection.sendMessage(msg, listener);
    }

    public void sendReportInterval(MqttReportInterval interval, IMqttActionListener listener) {

        if (!ensureInitialized(null)) {
            return;
        }
        deviceConnection.sendReportInterval(interval, listener);
    }

    public void disconnect() {
        if (!ensureInitialized(null)) {
            return;
        }

        deviceConnection.disconnect();
    }

    public boolean unbindDevice() {
        if (!ensureInitialized(null)) {
            return false;
        }

        deviceConnection.unbindDevice();

        return true;
    }

    public void removeListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setControl(MqttAwControl control) {
        this.control = control;
    }

    public void setReport(MqttAwReport report) {
        this.report = report;
    }

    public void setSetting(MqttAwSetting setting) {
        this.setting = setting;
    }

    /**
     * The cache is cleared before the initialization check, so even a false return leaves no stale
     * data from the previous device.
     */
    public boolean setDevice(Device device) {
        control = null;
        setting = null;
        report = null;

        if (!ensureInitialized(null)) {
            return false;
        }

        deviceConnection.bindDevice(device);
        return true;
    }

    /**
     * A false result means a bind is now in progress or was rejected; callers are expected to
     * retry later. cb learns of the outcome, including an "already initing" error if a bind is
     * pending.
     */
    public boolean ensureInitialized(InitCallback cb) {
        if (!isInitialized()) {
            Logger.error(TAG, "checkInitialState is not initialized need initial");
            initialize(AirMxApplication.getInstance(), cb);
            return false;
        }

        return true;
    }

    public void requestSync() {
        if (!ensureInitialized(null)) {
            return;
        }

        deviceConnection.start();
    }

    public MqttAwControl getControl() {
        return control;
    }

    public MqttAwReport getReport() {
        return report;
    }

    public MqttAwSetting getSetting() {
        return setting;
    }

    /**
     * Synchronized with unInitial, so the flag checks and the bind request cannot interleave with
     * a teardown.
     */
    public synchronized void initialize(Context context, InitCallback cb) {
        if (initializing) {
            if (cb != null) {
                cb.onError(new Exception("MqttAwService already initing..."));
            }
            Logger.debug(TAG, "MqttAwService already initing...");
            return;
        }
        if (isInitialized()) {
            if (cb != null) {
                cb.onError(new Exception("MqttAwService already initialized..."));
            }
            Logger.debug(TAG, "MqttAwService already initialized...");
            return;
        }

        // Set before bindService so that every later call is rejected until the outcome arrives in
        // onServiceConnected.
        initializing = true;
        unInitRequested = false;
        // The application context keeps the binding independent of any activity's lifetime.
        this.context = context.getApplicationContext();
        Intent serviceIntent = new Intent(this.context, MqttAwService.class);

        connection = new MqttAwServiceConnection(cb, serviceIntent);
        // BIND_AUTO_CREATE creates the service if needed. A true result only means the request was
        // accepted; the binder arrives later in onServiceConnected.
        if (this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            Logger.error(TAG, "bind MqttAwService success");
        } else {
            if (cb != null) {
                cb.onError(new RuntimeException("Failed to start MqttAwService.  Please ensure it is declared in AndroidManifest.xml"));
            }
            // Cleared on failure so that a later ensureInitialized can try to bind again.
            initializing = false;
        }
    }

    /**
     * Ends the connection and unbinds the service (on logout); while binding is pending,
     * onServiceConnected unbinds once it completes.
     */
    public synchronized void unInitial() {
        if (initializing) {
            unInitRequested = true;
        } else if (isInitialized()) {
            // Disconnect and detach the listener while the binder is still reachable, then unbind
            // and stop the service so it does not outlive the logout.
            deviceConnection.disconnect();
            deviceConnection.removeListener(messageListener);
            context.unbindService(connection);
            context.stopService(new Intent(context, MqttAwService.class));
            // deviceConnection and context stay set; only this flag makes isInitialized return
            // false.
            initialized = false;
        }
    }

    public boolean isConnected() {
        if (ensureInitialized(null)) {
            return deviceConnection.isConnected();
        }
        return false;
    }

    public boolean isInitialized() {
        // All three must be set; initialized alone can stay true while deviceConnection or context is
        // null.
        return initialized && deviceConnection != null && context != null;
    }


    /**
     * Command ids 1000, 1001 and 1003 update the cache; every message, whatever its id, is then
     * forwarded to the listeners.
     */
    private MqttMessageListener messageListener = new MqttListenerAdapter() {
        @Override
        public void onBaseMessage(final MqttBaseMessage message) {
            switch (message.getCmdId()) {
                case 1000:
                    control = (MqttAwControl) message;
                    break;
                case 1001:
                    report = (MqttAwReport) message;
                    // A report also rebuilds control from its values, so getControl reflects the
                    // last reported state.
                    control = MqttMapper.toMqttAwControl(report);
                    break;
                case 1003:
                    setting = (MqttAwSetting) message;
                    break;
            }

            // The cache is updated on the calling thread at once, while listeners run later on the
            // main thread, so the cache may already hold a newer message when they read it.
            mainHandler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener l : listeners) {
                        l.onBaseMessage(message);
                    }
                }
            });
        }

        @Override
        public void onAppMessage(final MqttAppMsg appMessage) {
            mainHandler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener l : listeners) {
                        l.onAppMessage(appMessage);
                    }
                }
            });

        }

        @Override
        public void onConnStatusChanged(final MqttConnStatus connStatus) {
            mainHandler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener l : listeners) {
                        l.onConnStatusChanged(connStatus);
                    }
                }
            });

        }
    };

    public void addListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Declared after messageListener but only read inside the posted lambdas, which run once a
     * message arrives, after construction.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    class MqttAwServiceConnection implements ServiceConnection {
        private final InitCallback callback;
        private final Intent serviceIntent;

        public MqttAwServiceConnection(InitCallback callback, Intent serviceIntent) {
            this.callback = callback;
            this.serviceIntent = serviceIntent;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug(TAG, "onServiceConnected");
            // Cleared first so that every exit below, including the error returns, allows a later
            // initialize.
            initializing = false;
            // The instanceof test also rejects null, so the cast below cannot fail.
            if (service == null || !(service instanceof MqttAwInterface)) {
                if (callback != null) {
                    callback.onError(new Exception("binder cannot be cast to MqttAwManager"));
                }
                return;
            }

            deviceConnection = (MqttAwInterface) service;
            if (deviceConnection != null) {
                // Both the flag and the listener must be set before requestSync, whose
                // ensureInitialized check would otherwise start another bind.
                initialized = true;
                deviceConnection.addListener(messageListener);
            }
            try {
                // A sync is only started for a logged-in user; otherwise the binding just waits.
                if (UserManager.getInstance().isLoggedIn()) {
                    requestSync();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(new Exception("init mqtt service error:" + e.toString()));
                }
                e.printStackTrace();
                // This return skips both onSuccess and the pending uninit check, so the binding
                // stays in place with initialized true.
                return;
            }

            // An uninit request that came in while binding was pending is handled here: unbind,
            // stop the service and detach the listener. initialized is cleared in this path.
            if (unInitRequested) {
                initialized = false;
                // Context and connection were both set by initialize before this bind, so this
                // only guards against them being null.
                if (context != null && connection != null) {
                    context.unbindService(connection);
                    context.stopService(serviceIntent);
                }
                if (callback != null) {
                    callback.onError(new Exception("In MqttAwManager before initialization is complete Call the unInitial method"));
                }
                if (deviceConnection != null) {
                    deviceConnection.removeListener(messageListener);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "onServiceDisconnected");
            // Runs when the service's process goes away; the binding itself is kept, and the next
            // ensureInitialized sees initialized false and starts a new bind.
            initializing = false;
            initialized = false;
            if (deviceConnection != null) {
                deviceConnection.removeListener(messageListener);
            }
        }
    }

    /**
     * Reports how initialize ended; onError also covers calls rejected because a bind is pending
     * or already done.
     */
    public interface InitCallback {
        void onSuccess();

        void onError(Exception ex);
    }
}
