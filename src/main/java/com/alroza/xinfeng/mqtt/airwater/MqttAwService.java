/*
 * Hosts the MqttAwInterface binder that MqttAwManager binds to, and keeps its MQTT connection
 * alive. Once the connection reports it is up, a repeating wakeup alarm restarts this service
 * every five minutes with the keep_alive action, and onStartCommand turns that into a keepAlive
 * call. Network changes back to mobile or Wi-Fi also call keepAlive. onDestroy cancels the alarm,
 * disconnects and unregisters the network monitor.
 */
package com.alroza.xinfeng.mqtt.airwater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alroza.xinfeng.mqtt.KeepAliveListener;
import com.alroza.xinfeng.util.Logger;
import com.briroza.core.util.NetworkMonitor;

public class MqttAwService extends Service implements KeepAliveListener {

    private static final String TAG = MqttAwService.class.getSimpleName();
    private MqttAwInterface mqttInterface;
    private AlarmManager alarmManager;
    private NetworkMonitor networkMonitor;

    /**
     * 5 × 60 × 1000 = 300000 ms, that is five minutes.
     */
    private static final int KEEP_ALIVE_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * Called through KeepAliveListener; the first alarm fires one interval from now, then repeats
     * at the same interval.
     */
    @Override
    public void onConnected() {
        Logger.debug(TAG, "start keep alives interval = " + KEEP_ALIVE_TIME_INTERVAL);
        Intent intent = new Intent();
        intent.setClass(this, MqttAwService.class);
        intent.setAction("com.alroza.xinfeng.mqttaw.keep_alive");
        // Request code 0 and the same class and action each time, so a second call updates the
        // existing PendingIntent, and AlarmManager replaces the alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + KEEP_ALIVE_TIME_INTERVAL, KEEP_ALIVE_TIME_INTERVAL, pendingIntent);
    }

    public void stopKeepAlive() {
        Logger.debug(TAG, "stop keep alives");
        Intent intent = new Intent();
        intent.setClass(this, MqttAwService.class);
        intent.setAction("com.alroza.xinfeng.mqttaw.keep_alive");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; the intent must match
        // the one in onConnected, or the alarm would not be found.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        } else {
            Logger.debug(TAG, "no scheduled keep alives ");
        }
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance created in onCreate.
        return mqttInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "Mqtt service onCreate");
        if (mqttInterface == null) {
            mqttInterface = new MqttAwInterface(this);
            mqttInterface.setKeepAliveListener(this);
        }
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.setListener(new NetworkMonitor.Listener() {
            @Override
            public void onDisconnected() {
                Logger.debug(TAG, "net work changed--disconnected");
            }

            @Override
            public void onMobileConnected() {
                Logger.debug(TAG, "net work changed--mobile connected");
                if (mqttInterface != null) {
                    mqttInterface.keepAlive();
                }
            }

            @Override
            public void onWifiConnected() {
                Logger.debug(TAG, "net work changed--wifi connected");
                if (mqttInterface != null) {
                    mqttInterface.keepAlive();
                }
            }
        });
        networkMonitor.register();
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "Mqtt service onDestroy");
        stopKeepAlive();
        try {
            // stopForeground is only called below API 18; any exception it throws is caught, so
            // teardown continues.
            if (Build.VERSION.SDK_INT < 18) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mqttInterface != null) {
            mqttInterface.disconnect();
        }
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Logger.debug(TAG, "onStartCommand:" + action);
        // A null action, or any action other than keep_alive, does nothing beyond logging.
        if (action == null) {
            Logger.debug(TAG, "action is null,no something");
        } else if (action.equals("com.alroza.xinfeng.mqttaw.keep_alive")) {
            Logger.debug(TAG, "keep alive");
            if (mqttInterface != null) {
                mqttInterface.keepAlive();
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }
}
