/*
 * The connectivity check is delegated to NetworkMonitor; alongside it sits a test of the current
 * Wi-Fi band.
 */
package com.alroza.xinfeng.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briroza.core.util.NetworkMonitor;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkMonitor.isNetworkConnected(context);
    }

    /**
     * 当前连接的Wi-Fi是否为5GHz频段
     */
    public static boolean is5GHzWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // Frequency is in MHz, and only values strictly between 4900 and 5900 count: 5180 gives
        // true and 2437 false. A missing manager or connection info gives false.
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }
}
