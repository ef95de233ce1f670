/*
 * Returns a per-install id from the default SharedPreferences, creating it on the first call.
 */
package com.alroza.xinfeng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * 本机标识（mCode 与 MQTT clientId 使用）：首次使用时生成的32位十六进制串，保存在默认SharedPreferences中
 */
public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            // A random UUID without its four dashes leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background; the new value is returned at once and read back by
            // later calls.
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
