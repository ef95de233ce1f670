/*
 * Hosts an MqttInterface binder, returned to clients from onBind, and keeps its connection checked
 * by two triggers. The first trigger is a wake-up alarm every 300000 ms (five minutes), scheduled
 * when the interface reports a connection through the keep-alive callback. The second is a network
 * change to mobile or wifi. onCreate builds the interface, the alarm manager and the network
 * monitor before any callback can use them. onStartCommand turns each alarm delivery into a
 * checkConnection call. onDestroy cancels the alarm, closes the interface and unregisters the
 * monitor.
 */
package com.alroza.xinfeng.mqtt.eagle;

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

public class MqttService extends Service implements KeepAliveListener {

    private static final String TAG = MqttService.class.getSimpleName();
    private MqttInterface mqttInterface;

    private AlarmManager alarmManager;
    private NetworkMonitor networkMonitor;

    @Override
    public void onConnected() {
        Logger.debug(TAG, "start keep alives interval = 300000");
        //定时通过闹钟唤醒服务发送保持连接请求
        Intent intent = new Intent();
        intent.setClass(this, MqttService.class);
        intent.setAction("com.alroza.xinfeng.mqttEagle.keep_alive");
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent (same class, action and request
        // code 0), so a second onConnected replaces the alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device on wall-clock time; the first check runs 300000 ms from now,
        // then every 300000 ms.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 300000L,
                300000L,
                pendingIntent);
    }

    /**
     * 停止闹钟
     */
    public void stopKeepAlives() {
        Logger.debug(TAG, "stop keep alives");
        Intent intent = new Intent();
        intent.setClass(this, MqttService.class);
        intent.setAction("com.alroza.xinfeng.mqttEagle.keep_alive");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this intent must
        // match the one built in onConnected for cancel to find it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);
        else
            Logger.debug(TAG, "no scheduled keep alives ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mqttInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "Mqtt service onCreate");
        // The null check keeps one interface per service instance, with this service as its
        // keep-alive listener.
        if (mqttInterface == null) {
            mqttInterface = new MqttInterface(this);
            mqttInterface.setKeepAliveListener(this);
        }

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        networkMonitor = new NetworkMonitor(this);
        // Losing the network is only logged; connection checks run when mobile or wifi comes back.
        networkMonitor.setListener(new NetworkMonitor.Listener() {
            @Override
            public void onDisconnected() {
                Logger.debug(TAG, "net work changed--disconnected");
            }

            @Override
            public void onMobileConnected() {
                Logger.debug(TAG, "net work changed--mobile connected");
                if (mqttInterface != null) {
                    mqttInterface.checkConnection();
                }
            }

            @Override
            public void onWifiConnected() {
                Logger.debug(TAG, "net work changed--wifi connected");
                if (mqttInterface != null) {
                    mqttInterface.checkConnection();
                }
            }
        });
        networkMonitor.register();
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "Mqtt service onDestroy");
        // Cancelling first stops the alarm from starting the service again after it is destroyed.
        stopKeepAlives();
        try {
            if (Build.VERSION.SDK_INT < 18)
                stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mqttInterface != null) {
            mqttInterface.close();
        }

        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        super.onDestroy();
    }

    /**
     * START_REDELIVER_INTENT asks the system to recreate a killed service and redeliver its last
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Logger.debug(TAG, "onStartCommand:" + action);
        if (action == null) {
            Logger.debug(TAG, "action is null,no something");
        } else {
            // Only the keep-alive action triggers a check; other actions are ignored.
            if (action.equals("com.alroza.xinfeng.mqttEagle.keep_alive")) {
                Logger.debug(TAG, "keep alive");
                if (mqttInterface != null) {
                    mqttInterface.checkConnection();
                }
            }
        }
        // keep service alive
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
