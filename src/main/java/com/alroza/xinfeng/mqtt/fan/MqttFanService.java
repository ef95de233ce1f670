/*
 * Android Service that owns one MqttFanInterface and hands it to every binder as its IBinder. Once
 * the interface reports a connection through the KeepAliveListener callback, a repeating wake-up
 * alarm restarts this service every 300000 ms (five minutes) with the keep_alive action, and
 * onStartCommand turns that action into fanInterface.keepAlive(). A switch to mobile or Wi-Fi
 * network also calls keepAlive through NetworkMonitor. onDestroy cancels the alarm, disconnects
 * the interface and unregisters the monitor.
 */
package com.alroza.xinfeng.mqtt.fan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.mqtt.KeepAliveListener;
import com.briroza.core.util.NetworkMonitor;

public class MqttFanService extends Service implements KeepAliveListener {
    private static final String TAG = MqttFanService.class.getSimpleName();
    private MqttFanInterface fanInterface;
    private AlarmManager mAlarmManager;
    private NetworkMonitor networkMonitor;

    /**
     * Called through setStatusCallback from onCreate. The first alarm fires 300000 ms after the
     * connection, then every 300000 ms, and RTC_WAKEUP wakes the device for it.
     */
    @Override
    public void onConnected() {
        Logger.debug(TAG, "start keep alives interval = 300000");
        Intent i = new Intent();
        i.setClass(this, MqttFanService.class);
        i.setAction("com.alroza.xinfeng.mqttfan.keep_alive");
        // The same class, action and request code 0 each time give an equal PendingIntent, so
        // AlarmManager replaces the earlier alarm on repeated connects instead of adding another.
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 300000L,
                300000L, pi);
    }

    public void stopKeepAlives() {
        Logger.debug(TAG, "stop keep alives");
        // This Intent must match the one built in onConnected, or getService will not find the
        // scheduled PendingIntent to cancel.
        Intent i = new Intent();
        i.setClass(this, MqttFanService.class);
        i.setAction("com.alroza.xinfeng.mqttfan.keep_alive");
        PendingIntent pi = PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            mAlarmManager.cancel(pi);
        }else{
            Logger.debug(TAG,"no scheduled keep alives ");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets this same instance, which MqttFanManager casts back to MqttFanInterface.
        return fanInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "Mqtt service onCreate");

        if (fanInterface == null) {
            fanInterface = new MqttFanInterface(this);
            fanInterface.setStatusCallback(this);
        }
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        networkMonitor = new NetworkMonitor(this);
        // Losing the network only logs; the interface is left alone until a network returns.
        networkMonitor.setListener(new NetworkMonitor.Listener() {
            @Override
            public void onDisconnected() {
                Logger.debug(TAG,"net work changed--disconnected");
            }

            @Override
            public void onMobileConnected() {
                Logger.debug(TAG,"net work changed--mobile connected");
                if (fanInterface != null) {
                    fanInterface.keepAlive();
                }
            }

            @Override
            public void onWifiConnected() {
                Logger.debug(TAG,"net work changed--wifi connected");
                if(fanInterface != null){
                    fanInterface.keepAlive();
                }
            }
        });
        networkMonitor.register();
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "Mqtt service onDestroy");
        stopKeepAlives();
        try {
            if (Build.VERSION.SDK_INT < 18) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fanInterface != null) {
            fanInterface.disconnect();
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
        if (action == null) {
            Logger.debug(TAG, "action is null,no something");
        }else if (action.equals("com.alroza.xinfeng.mqttfan.keep_alive")) {
            Logger.debug(TAG, "keep alive");
            if (fanInterface != null) {
                fanInterface.keepAlive();
            }
        }
        // If the process is killed, Android restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;

    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
