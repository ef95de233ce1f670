/*
 * Starts the system Bluetooth settings from the given context; no FLAG_ACTIVITY_NEW_TASK is added,
 * so callers pass an Activity.
 */
package com.alroza.xinfeng.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统蓝牙设置
 */
public class BluetoothSettingsOpener {

    public static void open(Context context) {
        context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
