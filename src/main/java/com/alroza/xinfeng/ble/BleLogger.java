/*
 * Mirrors BLE messages to the debug or error logger and also appends each one as a line to a
 * static in-memory buffer, which drainLogBuffer returns and empties. Each buffered line puts the
 * user id, a timestamp, the device brand and model, the SDK level, a fixed app version and the
 * Wi-Fi band in front of the message, joined by underscores.
 */
package com.alroza.xinfeng.ble;

import android.os.Build;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.util.NetworkUtil;

public class BleLogger {

    /**
     * Shared by every caller in the process and grows until drainLogBuffer clears it.
     */
    private static StringBuilder logBuffer = new StringBuilder();

    public static void logInfo(String tag,String msg){
        Logger.debug("#BLE#:"+tag,msg);
        // Line layout: uid_yyyyMMddHHmmssSSS_BRAND[MODEL]_osVerSDK_appVer3.1.3_5GHzWifi or
        // 2.4GhzWifi_msg, ending in a newline.
        logBuffer.append(UserManager.getInstance().getUid())
                .append("_")
                .append(DateUtils.formatDate(System.currentTimeMillis(),"yyyyMMddHHmmssSSS"))
                .append("_")
                .append(android.os.Build.BRAND)
                .append("[")
                .append(android.os.Build.MODEL)
                .append("]")
                .append("_")
                .append("osVer")
                .append(Build.VERSION.SDK_INT)
                .append("_")
                .append("appVer")
                .append("3.1.3")
                .append("_")
                .append(NetworkUtil.is5GHzWifi(AirMxApplication.getInstance())?"5GHzWifi":"2.4GhzWifi")
                .append("_")
                .append(msg)
                .append("\n");
    }

    public static void logError(String tag,String msg){
        Logger.error("#BLE#:"+tag,msg);
        // Error messages are buffered in the same line format as info messages.
        logInfo(tag,msg);
    }

    public static String drainLogBuffer(){
        // The buffer is read and then cleared, so a line is returned by only one drain call.
        String result = logBuffer.toString();
        logBuffer.delete(0,logBuffer.length());
        return result;
    }
}
