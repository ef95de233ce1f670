/*
 * Reports connectivity changes to one listener as Wi-Fi connected, another network connected, or
 * disconnected. register subscribes this receiver to the connectivity broadcast through the
 * context given at construction, and unregister removes it from that same context. Each broadcast
 * is classified by reading the current active network, not the intent's extras.
 */
package com.briroza.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听：Wi-Fi连上、移动网络连上、断开
 */
public class NetworkMonitor extends BroadcastReceiver {

    public interface Listener {
        void onWifiConnected();

        void onMobileConnected();

        void onDisconnected();
    }

    private final Context context;
    private Listener listener;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
        // so call it once for each register.
        context.unregisterReceiver(this);
    }

    public static boolean isNetworkConnected(Context context) {
        return activeNetwork(context) != null;
    }

    /**
     * Returns the active network only when it is connected. A missing service, no active network,
     * or a network still connecting all yield null, which isNetworkConnected reads as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener are dropped and are not replayed later.
        if (listener == null) {
            return;
        }
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            listener.onDisconnected();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onWifiConnected();
        } else {
            listener.onMobileConnected();
        }
    }
}
