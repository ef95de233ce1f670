/*
 * Keeps one process-wide link to MqttFanService: it binds the service, holds the MqttFanInterface
 * binder it gets back, caches the latest fan control, report and setting messages, and relays
 * every message and connection change to registered listeners on the main thread. Binding is
 * asynchronous. initialize calls bindService, and FanServiceConnection.onServiceConnected later
 * sets the initialized flag, registers messageListener on the binder and starts a sync if a user
 * is logged in. Every public action goes through ensureInitialized. When the binder is not ready
 * yet, the action is dropped rather than queued, and a bind is started so a later call can
 * succeed. The flags initializing, initialized and uninitRequested are shared by the manager and
 * its connection and decide how initialize, unInitial and the connection callbacks interact.
 */
package com.alroza.xinfeng.mqtt.fan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.convert.MqttMapper;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.MqttConnStatus;
import com.alroza.xinfeng.mqtt.fan.MqttFanInterface;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.MqttMessageListener;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttFanControl;
import com.alroza.xinfeng.mqtt.msg.MqttFanReport;
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/**
 *  MqttDeviceInterface manager
 */

public class MqttFanManager {
    private final static String TAG = "j";
    private FanServiceConnection connection;
    private MqttFanInterface deviceInterface;
    private Context context;
    /**
     * Set only in onServiceConnected once the binder is accepted, and cleared by unInitial, by a
     * pending uninit and by onServiceDisconnected.
     */
    private volatile boolean initialized = false;
    /**
     * True from a successful bindService call until either connection callback runs; while it is
     * true, initialize refuses to bind again.
     */
    private volatile boolean initializing = false;
    /**
     * Records an unInitial call that arrived while binding was still pending; onServiceConnected
     * reads it and tears the binding down again.
     */
    private volatile boolean uninitRequested = false;
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built manager.
     */
    private static volatile MqttFanManager instance = null;
    /**
     * Latest control state. It is replaced by incoming control messages and by every report
     * (through MqttMapper), and it is cleared by bindDevice.
     */
    private MqttFanControl control;
    private MqttFanReport report;
    private MqttFanSetting setting;
    /**
     * Guarded by locking on the list itself; all dispatch to it runs on the main thread through
     * mainHandler.
     */
    private List<MqttMessageListener> listeners = new ArrayList<>();
    /**
     * Registered on the binder in onServiceConnected. It may be called on whatever thread
     * MqttFanInterface uses, so it updates the caches right away and hands dispatch to the main
     * thread.
     */
    private MqttMessageListener messageListener = new MqttListenerAdapter() {
        @Override
        public void onBaseMessage(final MqttBaseMessage message) {
            switch (message.getCmdId()) {
                case 2001:
                    // report
                    MqttFanManager.this.report = (MqttFanReport) message;
                    // Deriving control from the report lets getControl reflect the device's
                    // reported state even when no control message has arrived.
                    MqttFanManager.this.control = MqttMapper.toMqttFanControl(MqttFanManager.this.report);
                    break;
                case 2000:
                    // control
                    MqttFanManager.this.control = (MqttFanControl) message;
                    break;
                case 2003:
                    // setting
                    MqttFanManager.this.setting = (MqttFanSetting) message;
                    break;
                default:
                    break;
            }
            // The caches are written before the post, so a listener that reads getReport inside
            // its callback sees this message or a newer one, never an older one.
            MqttFanManager.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The lock is reentrant on the same thread, so a listener that adds or removes
                    // listeners from inside its callback changes the ArrayList during this
                    // for-each, and its iterator then throws ConcurrentModificationException.
                    synchronized (MqttFanManager.this.listeners) {
                        for (MqttMessageListener listener : listeners) {
                            listener.onBaseMessage(message);
                        }
                    }
                }
            });
        }

        @Override
        public void onAppMessage(final MqttAppMsg msg) {
             MqttFanManager.this.mainHandler.post(new Runnable() {
                 @Override
                 public void run() {
                     synchronized (MqttFanManager.this.listeners) {
                         for (MqttMessageListener listener : listeners) {
                             listener.onAppMessage(msg);
                         }
                     }
                 }
             });
        }

        @Override
        public void onConnStatusChanged(final MqttConnStatus status) {
            MqttFanManager.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MqttFanManager.this.listeners) {
                        for (MqttMessageListener listener : listeners) {
                            listener.onConnStatusChanged(status);
                        }
                    }
                }
            });
        }
    };


    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MqttFanManager() {

    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, so
     * later calls read the volatile field without locking.
     */
    public static MqttFanManager getInstance() {
        if (MqttFanManager.instance == null) {
            synchronized (MqttFanManager.class) {
                if (MqttFanManager.instance == null) {
                    MqttFanManager.instance = new MqttFanManager();
                }
            }
        }
        return MqttFanManager.instance;
    }

    /**
     * If the binder is not ready, the interval is never sent and the listener is not called; the
     * only effect is that a bind starts.
     */
    public void setReportInterval(final MqttReportInterval interval, final IMqttActionListener listener) {
        if (this.ensureInitialized(null)) {
            this.deviceInterface.sendReportInterval(interval, listener);
        }
    }


    public void disconnect() {
        if (ensureInitialized(null)) {
            deviceInterface.disconnect();
        }
    }

    /**
     * Returns false when the binder is not ready; the unbind is not repeated after the bind
     * completes.
     */
    public boolean unbindDevice() {
        boolean isInitial = this.ensureInitialized(null);
        if (isInitial) {
            deviceInterface.unbindDevice();

        }
        return isInitial;
    }


    /**
     * Do remember to unregister listener, otherwise it will cause memory leak.
     *
     * @param listener the listener to remove
     */
    public void removeListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setControl(MqttFanControl control) {
        this.control = control;
    }

    public void setReport(MqttFanReport report) {
        this.report = report;
    }

    public void setSetting(MqttFanSetting setting) {
    }

    /**
     * Both caches are cleared before the initialization check, so getControl and getReport return
     * null until the new device reports, even when this returns false.
     */
    public boolean bindDevice(Device device) {
        control = null;
        report = null;
        boolean bound = ensureInitialized(null);
        if (bound) {
            deviceInterface.bindDevice(device);
        }

        return bound;
    }

    /**
     * Returns true only when already bound. Otherwise it starts initialize with the application
     * context and returns false at once, and any callback hears the outcome later; during a bind
     * already in progress, the callback gets an "already initing" failure.
     */
    public boolean ensureInitialized(InitCallback callback) {
        if (!this.isInitialized()) {
            Logger.error(TAG, "checkInitialState is not initialized need initial");
            this.initialize(AirMxApplication.getInstance(), callback);
            return false;
        } else {
            return true;
        }
    }

    /**
     * onServiceConnected also calls this for a logged-in user, right after it sets initialized, so
     * here the check passes and start() runs.
     */
    public void requestSync() {
        if (this.ensureInitialized(null)) {
            this.deviceInterface.start();
        }
    }

    public MqttFanControl getControl() {
        return control;
    }

    public MqttFanReport getReport() {
        return report;
    }

    /**
     * Synchronized so that two callers cannot both pass the initializing check and bind twice. A
     * callback hears synchronous failures on the caller's thread and connection results later from
     * FanServiceConnection.
     */
    synchronized public void initialize(final Context context, final InitCallback callback) {
        if (this.initializing) {
            if (callback != null) {
                callback.onFailure(new Exception("MqttFanService already initing..."));
            }
            Logger.debug(TAG, "MqttFanService already initing...");
            return;
        }
        if (this.isInitialized()) {
            if (callback != null) {
                callback.onFailure(new Exception("MqttFanService already initialized..."));
            }
            Logger.debug(TAG, "MqttFanService already initialized...");
            return;
        }
        this.initializing = true;
        // Clears a request left over from an earlier cycle, so that it cannot undo this new
        // binding.
        this.uninitRequested = false;
        // The long-lived singleton keeps only the application context, never the Activity or other
        // short-lived context it was given.
        this.context = context.getApplicationContext();
        Intent serviceIntent = new Intent(this.context, MqttFanService.class);
        connection = new FanServiceConnection(callback, serviceIntent);
        // A true result only means that binding has started; initializing stays true until
        // onServiceConnected or onServiceDisconnected runs.
        boolean success = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (success) {
            Logger.error(TAG, "bind MqttFanService success");
        } else {
            if (callback != null) {
                callback.onFailure(new RuntimeException("Failed to start MqttFanService.  Please ensure it is declared in AndroidManifest.xml"));
            }
            // Reset so that a later call can try binding again.
            initializing = false;
        }
    }

    /**
     * Ends the connection and unbinds the service (on logout); while binding is pending,
     * onServiceConnected unbinds once it completes.
     */
    synchronized public void unInitial() {
        if (this.initializing) {
            this.uninitRequested = true;
        } else if (this.isInitialized()) {
            // The device is disconnected and the listener removed before unbinding, so no further
            // messages reach the caches.
            this.deviceInterface.disconnect();
            this.deviceInterface.removeListener(this.messageListener);
            this.context.unbindService(connection);
            // The keep-alive alarm starts the service through PendingIntent.getService, so the
            // service can be started as well as bound, and unbinding alone would not destroy it.
            this.context.stopService(new Intent(this.context, MqttFanService.class));
            // deviceInterface and context are left set; isInitialized turns false through this
            // flag alone.
            this.initialized = false;
        }
    }

    /**
     * Has a side effect: when the binder is not ready, this returns false and also starts a bind.
     */
    public boolean isConnected() {
        return this.ensureInitialized(null) && this.deviceInterface.isConnected();
    }

    /**
     * All three must hold; clearing initialized is enough to make every action wait for a new
     * bind.
     */
    public boolean isInitialized() {
        return initialized && this.deviceInterface != null && context != null;
    }

    /**
     * @param listener the listener to add. The same listener can be added more than once,
     *                 but removeListener removes only the first instance of it in the list.
     */
    public void addListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Dropped without calling the listener when the binder is not ready.
     */
    public void sendMessage(final MqttBaseMessage message, IMqttActionListener listener) {
        if (this.ensureInitialized(null)) {
            this.deviceInterface.sendMessage(message, listener);
        }
    }

    /**
     * Android calls ServiceConnection methods on the main thread, so results from
     * FanServiceConnection arrive there, while failures from initialize itself arrive on the
     * caller's thread.
     */
    public interface InitCallback {
        void onFailure(Exception e);

        void onSuccess();
    }

    /**
     * Inner class (not static) that writes the enclosing manager's flags and binder field; one
     * instance is created for each initialize call and kept in connection for unbindService.
     */
    class FanServiceConnection implements ServiceConnection {
        private final InitCallback callback;
        private final Intent serviceIntent;

        public FanServiceConnection(InitCallback callback, Intent serviceIntent) {
            this.callback = callback;
            this.serviceIntent = serviceIntent;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debug(TAG, "onServiceConnected");
            // Cleared first so that every path below, even a rejected binder, lets initialize be
            // called again.
            initializing = false;
            // Accepts the binder only when it is the MqttFanInterface object itself, as returned
            // by MqttFanService.onBind.
            if (binder != null && binder instanceof MqttFanInterface) {
                deviceInterface = (MqttFanInterface) binder;
                if (deviceInterface != null) {
                    initialized = true;
                    deviceInterface.addListener(messageListener);
                }
                try {
                    // initialized must already be true here; otherwise requestSync's
                    // ensureInitialized would start a second initialize instead of calling
                    // start().
                    if (UserManager.getInstance().isLoggedIn()) {
                        requestSync();
                    }
                } catch (Exception e) {
                    // On failure the manager stays initialized with its listener registered, and
                    // the return skips the uninitRequested check below.
                    if (callback != null) {
                        callback.onFailure(new Exception("init mqtt service error:" + e.toString()));
                    }
                    e.printStackTrace();
                    return;
                }

                // Completes an unInitial that came in while binding; the caller's callback sees
                // this as a failure.
                if (uninitRequested) {
                    if (context != null && connection != null) {
                        context.unbindService(connection);
                        context.stopService(serviceIntent);
                    }
                    if (callback != null) {
                        callback.onFailure(new Exception("In MqttFanManager before initialization is complete Call the unInitial method"));
                    }
                    if (deviceInterface != null) {
                        deviceInterface.removeListener(MqttFanManager.this.messageListener);
                    }
                    initialized = false;

                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

            } else {
                if (callback != null) {
                    callback.onFailure(new Exception("binder cannot be cast to MqttFanManager"));
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
            // Android calls this when the service's hosting process dies. Clearing both flags
            // makes the next ensureInitialized bind again.
            initializing = false;
            initialized = false;
            if(deviceInterface != null){
                deviceInterface.removeListener(MqttFanManager.this.messageListener);
            }

        }
    }


}
