/*
 * Routes detector binding and offline flows to the right screen by MCU firmware version and
 * detector type. Version 10.00.18 is the cut-off between the newer selection and offline screens
 * and the older hint screens.
 */
package com.alroza.xinfeng.ui.snow;

import android.app.Activity;
import android.content.Context;

public class SnowNavigator {

    /**
     * 打开绑定业务界面
     */
    public static void openBindPage(Context context, long deviceId, String deviceKey, String mcuVersion) {
        // Firmware 10.00.18 or newer goes to the selection screen; older firmware opens the bind
        // hint for a result.
        if (isVersionAtLeast(mcuVersion)) {
            SelectBindSnowActivity.launch(context, deviceId, deviceKey);
        } else {
            BindSnowHintActivity.launchForResult(context, deviceId);
        }
    }

    /**
     * 当前版本是否大于等于10.00.18版本
     */
    public static boolean isVersionAtLeast(String version) {
        // String compareTo compares character by character, so "10.00.20" returns true and
        // "10.00.05" returns false; a null version throws NullPointerException.
        return "10.00.18".compareTo(version) <= 0;
    }

    /**
     * 打开绑定提示界面
     */
    public static void openBindHint(Activity activity, long deviceId, String deviceKey, int snowType) {
        // Type 2 uses the BindDanyRestHintActivity launcher with the key; any other type ignores
        // deviceKey.
        if (snowType == 2) {
            BindDanyRestHintActivity.LAUNCHER.launchBind(activity, deviceId, deviceKey);
        } else {
            BindSnowHintActivity.launch(activity, deviceId);
        }
    }

    /**
     * 打开离线提示界面
     */
    public static void openOfflineHint(Context context, long deviceId, String deviceKey, String mcuVersion, boolean binded, int snowType) {
        // Newer firmware gets the new offline screen only when bound, and the selection screen
        // otherwise; older firmware always gets SnowOfflineActivity.
        if (isVersionAtLeast(mcuVersion)) {
            if (binded) {
                SnowOfflineNewActivity.launchOfflineNew(context, deviceId, deviceKey, snowType);
            } else {
                SelectBindSnowActivity.launch(context, deviceId, deviceKey);
            }
        } else {
            SnowOfflineActivity.launchOffline(context, binded, deviceId);
        }
    }
}
