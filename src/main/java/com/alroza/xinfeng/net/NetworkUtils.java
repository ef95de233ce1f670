/*
 * Finds a broadcast address for the local network and converts packed int IPv4 addresses to dotted
 * text. getBroadcastAddress first reads the Wi-Fi connection's own IP and formats it with intToIp.
 * It then walks every interface address and sorts each non-loopback broadcast into one of two
 * groups: the broadcast of the address that matches the Wi-Fi IP, and the broadcast of any other
 * address. When both groups have a match, the non-Wi-Fi one is returned.
 */
package com.alroza.xinfeng.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alroza.xinfeng.util.Logger;
import com.briroza.core.util.NetworkMonitor;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络相关工具类
 */
public class NetworkUtils {

    /**
     * Returns null when no interface reports a usable broadcast address; later interfaces
     * overwrite earlier matches, so the last match of each kind wins.
     */
    public static InetAddress getBroadcastAddress(Context context) throws SocketException {

        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        String wifiIfcAddress = null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Without a connection the Wi-Fi IP stays null, so every broadcast found below counts as
        // non-Wi-Fi.
        if (wifiInfo != null && NetworkMonitor.isNetworkConnected(context)) {
            wifiIfcAddress = intToIp(wifiInfo.getIpAddress());
            Logger.debug("NetworkUtils", "WiFi ip:" + wifiIfcAddress);
        }


        InetAddress otherNoWifiAddr = null;
        InetAddress wifiAddr = null;
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface nif = en.nextElement();
            List<InterfaceAddress> interfaceAddresses = nif.getInterfaceAddresses();
            for (InterfaceAddress address : interfaceAddresses) {
                boolean wifiSameIp = false;
                InetAddress ifcAddress = address.getAddress();
                // Matching compares text, so the Wi-Fi string must be in the same dotted form that
                // getHostAddress gives for IPv4.
                if (wifiIfcAddress != null && TextUtils.equals(wifiIfcAddress, ifcAddress.getHostAddress())) {
                    wifiSameIp = true;
                    Logger.debug("NetworkUtils", "wifi-IP相同的地址:" + ifcAddress);
                }
                InetAddress broadcast = address.getBroadcast();
                Logger.debug("NetworkUtils", "address:" + address);
                // IPv6 addresses have no broadcast and getBroadcast gives null for them, so they
                // are skipped here.
                if (broadcast != null && !broadcast.isLoopbackAddress()) {
                    if (wifiSameIp) {
                        Logger.debug("NetworkUtils", "wifi-IP相同的广播地址");
                        wifiAddr = broadcast;
                    } else {
                        otherNoWifiAddr = broadcast;
                    }
                    Logger.debug("NetworkUtils", "broadcast:" + broadcast);
                }
            }
        }
        // A broadcast from any address other than the Wi-Fi one takes priority; the Wi-Fi
        // broadcast is only the fallback.
        if (otherNoWifiAddr != null) {
            return otherNoWifiAddr;
        }
        return wifiAddr;
    }

    /**
     * Reads the int low byte first, so the lowest byte becomes the first octet; for example
     * 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF keeps each octet in 0..255 even when the int
     * is negative.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


}
