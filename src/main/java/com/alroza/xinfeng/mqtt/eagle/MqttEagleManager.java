/*
 * Process-wide singleton that binds to MqttService, keeps the returned binder as an
 * MqttDeviceConnection, and forwards sending, connecting and device binding to it. Every
 * forwarding method first passes checkInitialState; when the binding is absent, that starts init
 * with the application context and drops the current call instead of waiting. Binding is
 * asynchronous: bindService returns at once, and MqttServiceConnection later stores the binder,
 * registers messageListener, starts the connection for a logged-in user and reports through
 * InitCallback. Incoming messages are cached by command id in the latest-state fields, then
 * re-posted to the main thread for every registered listener.
 */
package com.alroza.xinfeng.mqtt.eagle;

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
import com.alroza.xinfeng.mqtt.MqttDeviceConnection;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.MqttMessageListener;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttEagleControl;
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting;
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport;
import com.alroza.xinfeng.mqtt.msg.MqttOnlineStatus;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;
import com.alroza.xinfeng.mqtt.msg.MqttSnowReport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class MqttEagleManager {

    private static final String TAG = "j";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction is visible.
     */
    private static volatile MqttEagleManager instance;

    private MqttDeviceConnection mqttService;

    private Context appContext;

    /**
     * Set only in onServiceConnected and cleared by unInitial, the deferred teardown path and
     * onServiceDisconnected.
     */
    private volatile boolean initialized = false;

    /**
     * True from a successful bindService request until onServiceConnected or onServiceDisconnected
     * runs; while true, init refuses and unInitial only records a request.
     */
    private volatile boolean initializing = false;

    private MqttServiceConnection serviceConnection;

    /**
     * Records an unInitial call made while binding was in progress, so onServiceConnected tears
     * down instead of reporting success.
     */
    private volatile boolean unInitRequested = false;

    /**
     * Guarded by locking the list itself: addListener, removeListener and the main-thread dispatch
     * loops all synchronize on it.
     */
    private List<MqttMessageListener> listeners = new ArrayList<>();

    private MqttEagleControl eagleControl;

    private MqttEagleStatusReport statusReport;

    private MqttEagleSetting eagleSetting;

    private MqttSnowReport snowReport;

    /**
     * Starts at 2, bindDevice resets it to 2, and only an online-status message of type 1
     * overwrites it.
     */
    private int onlineStatus = 2;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int maxRetry = 2;

    private MqttEagleManager() {
    }

    public static MqttEagleManager getInstance() {
        if (null == instance) {
            synchronized (MqttEagleManager.class) {
                if (null == instance) {
                    instance = new MqttEagleManager();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        // All three must hold. onServiceDisconnected clears initialized but leaves mqttService
        // set, so this turns false and the next forwarded call re-runs init.
        return initialized && mqttService != null && appContext != null;
    }

    public void addListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void sendMessage(MqttBaseMessage mqttMsg, IMqttActionListener listener) {
        // When this is false the message is dropped and the action listener is never called; the
        // call only starts init so a later send can succeed.
        if (checkInitialState(null)) {
            mqttService.sendMessage(mqttMsg, listener);
        }
    }

    public void onEagleControl(MqttEagleControl eagleControl) {
    }

    public void setStatusReport(MqttEagleStatusReport statusReport) {
        this.statusReport = statusReport;
    }

    public interface InitCallback {

        void onFailure(Exception e);

        void onSuccess();

    }

    /**
     * The initializing check comes first, so a second call during binding fails with "already
     * initing"; both refusals reach the callback only when it is non-null.
     */
    public synchronized void init(Context context, final InitCallback callback) {
        if (initializing) {
            if (null != callback) {
                callback.onFailure(new Exception("MqttService already initing..."));
            }
            Logger.debug(TAG, "MqttService already initing...");
            return;
        }
        if (isInitialized()) {
            if (null != callback) {
                callback.onFailure(new Exception("MqttService already initialized..."));
            }
            Logger.debug(TAG, "MqttService already initialized...");
            return;
        }
        initializing = true;
        // Clears a stale request left from an earlier cycle, so it cannot tear down this new
        // binding.
        unInitRequested = false;
        // Binding uses the application context, so it is not tied to the caller's lifecycle, and
        // unbindService later uses the same context.
        appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, MqttService.class);
        serviceConnection = new MqttServiceConnection(callback, intent);
        if (appContext.bindService(intent, serviceConnection, Context
                .BIND_AUTO_CREATE)) {
            Logger.error(TAG, "bind MqttService success");
        } else {
            if (null != callback) {
                callback.onFailure(
                        new RuntimeException("Failed to start MqttService.  Please " +
                                "ensure it is declared in AndroidManifest.xml"));
            }
            // Reset only on this failure path, so a later init may try binding again.
            initializing = false;
        }
    }

    /**
     * 结束连接并解绑服务（退出登录时）；初始化未完成时，由 onServiceConnected 在完成后解绑
     */
    public synchronized void unInitial() {
        // While binding is pending nothing can be torn down yet, so the request is recorded and
        // acted on by onServiceConnected.
        if (initializing) {
            unInitRequested = true;
        } else if (isInitialized()) {
            // Order matters: stopConnection passes through checkInitialState, so it must run while
            // initialized is still true; the flag is cleared last.
            stopConnection();
            mqttService.removeListener(messageListener);
            appContext.unbindService(serviceConnection);
            appContext.stopService(new Intent(appContext, MqttService.class));
            initialized = false;
        }
    }

    public boolean isConnected() {
        if (checkInitialState(null)) {
            return mqttService.isConnected();
        }
        return false;
    }

    public void sendSnowReportInterval(MqttReportInterval mqttMsg, IMqttActionListener listener) {
        if (checkInitialState(null)) {
            mqttService.sendReportInterval(mqttMsg, listener);
        }
    }

    class MqttServiceConnection implements ServiceConnection {

        private final InitCallback callback;
        private final Intent intent;

        public MqttServiceConnection(InitCallback callback, Intent intent) {
            this.callback = callback;
            this.intent = intent;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debug(TAG, "onServiceConnected");
            // Cleared first; because initialized becomes true before startConnection, its
            // checkInitialState passes without re-entering init.
            initializing = false;
            // Any other binder type is reported as a failure, and initialized stays false.
            if (null != binder && (binder instanceof MqttInterface)) {
                mqttService = (MqttInterface) binder;
                if (mqttService != null) {
                    initialized = true;
                    mqttService.addListener(messageListener);
                }
                try {
                    // Only a logged-in user gets a broker connection; otherwise success is still
                    // reported with the service bound but idle.
                    if (UserManager.getInstance().isLoggedIn()) {
                        startConnection();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new Exception("init mqtt service error:" + e.toString()));
                    }
                    e.printStackTrace();
                    return;
                }
                // unInitial arrived during binding: the freshly made connection is stopped,
                // unbound and reported to the callback as a failure instead of success.
                if (unInitRequested) {
                    stopConnection();
                    if (appContext != null && null != serviceConnection) {
                        appContext.unbindService(serviceConnection);
                        appContext.stopService(this.intent);
                    }

                    if (null != callback) {
                        callback.onFailure(new Exception("In MqttManager before initialization is complete Call the unInitial method"));
                    }

                    if (mqttService != null) {
                        mqttService.removeListener(messageListener);
                    }
                    initialized = false;
                } else {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }
            } else {
                if (null != callback) {
                    callback.onFailure(new Exception("binder cannot be cast to MqttManager"));
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
            // Both flags cleared so the next forwarded call sees isInitialized false and binds
            // again.
            initializing = false;
            initialized = false;
            if (mqttService != null) {
                mqttService.removeListener(messageListener);
            }
        }
    }

    public void setOnlineStatus(int status) {
        this.onlineStatus = status;
    }

    public void stopConnection() {
        if (checkInitialState(null)) {
            mqttService.disconnect();
        }
    }

    /**
     * Returns false even when it starts init, because binding completes later; the outcome goes
     * only to the given callback.
     */
    public boolean checkInitialState(final InitCallback callback) {
        if (!isInitialized()) {
            Logger.error(TAG, "checkInitialState is not initialized need initial");
            init(AirMxApplication.getInstance(), callback);
            return false;
        }
        return true;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void startConnection() {
        if (checkInitialState(null)) {
            mqttService.start();
        }
    }

    public void onEagleSetting(MqttEagleSetting eagleSetting) {
    }

    public void onSnowReport(MqttSnowReport mqttSnowReport) {
    }

    /**
     * True means the request was handed to the bound service, not that the broker accepted it.
     */
    public boolean unbindDevice() {
        boolean submitted = false;
        if (checkInitialState(null)) {
            mqttService.unbindDevice();
            submitted = true;

        }
        return submitted;
    }

    public void removeListener(MqttMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Cached status and online state are reset before forwarding, even when the binding is absent
     * and false is returned, so values from the previous device are never served.
     */
    public boolean bindDevice(Device device) {
        statusReport = null;
        onlineStatus = 2;
        boolean submitted = false;
        if (checkInitialState(null)) {
            mqttService.bindDevice(device);
            submitted = true;
        }
        return submitted;
    }

    public Device getDevice() {
        Device result = null;
        if (checkInitialState(null)) {
            result = mqttService.getDevice();
        }
        return result;
    }

    /**
     * Main-looper handler, so every listener callback below runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered with the service in onServiceConnected and removed on every teardown path, so it
     * is the single entry point for service events.
     */
    private MqttMessageListener messageListener = new MqttListenerAdapter() {

        @Override
        public void onBaseMessage(final MqttBaseMessage message) {
            // Cache the latest state per command before forwarding on the main thread
            switch (message.getCmdId()) {
                case 100:
                    eagleControl = (MqttEagleControl) message;
                    break;
                case 20:
                    MqttOnlineStatus status = (MqttOnlineStatus) message;
                    // Only type 1 updates the cached online state; other types are forwarded
                    // without caching.
                    if (status.getType() == 1) {
                        onlineStatus = status.getOnline();
                    }
                    break;
                // A status report also rebuilds eagleControl via MqttMapper, so eagleControl holds
                // whichever came last: a direct command 100 or a status report.
                case MqttEagleStatusReport.CMD:
                    statusReport = (MqttEagleStatusReport) message;
                    eagleControl = MqttMapper.toMqttEagleControl(statusReport);
                    break;
                case 211:
                    eagleSetting = (MqttEagleSetting) message;
                    break;
                case MqttSnowReport.CMD:
                    snowReport = (MqttSnowReport) message;
                    break;
                default:
                    break;
            }

            // Caching happens on the calling thread before the post, so when listeners run, the
            // cached fields already hold this message or a newer one.
            handler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener listener : listeners) {
                        listener.onBaseMessage(message);
                    }
                }
            });
        }

        @Override
        public void onAppMessage(final MqttAppMsg appMessage) {
            // App messages and connection changes are not cached, only relayed to the main thread.
            handler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener listener : listeners) {
                        listener.onAppMessage(appMessage);
                    }
                }
            });
        }

        @Override
        public void onConnStatusChanged(final MqttConnStatus status) {
            handler.post(() -> {
                synchronized (listeners) {
                    for (MqttMessageListener listener : listeners) {
                        listener.onConnStatusChanged(status);
                    }
                }
            });
        }
    };

}
