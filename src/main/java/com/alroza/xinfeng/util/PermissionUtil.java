/*
 * Reads the app-level notification switch through NotificationManagerCompat and opens this app's
 * notification settings page.
 */
package com.alroza.xinfeng.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限：是否已开启，以及打开本应用的通知设置页
 */
public class PermissionUtil {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra tells the settings screen which app to show; without
        // FLAG_ACTIVITY_NEW_TASK, the context should be an Activity.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
