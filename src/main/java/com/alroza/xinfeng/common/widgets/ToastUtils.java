/*
 * Shows a short Toast against the application instance, so it needs no Activity. The resource
 * overload looks up the string and then calls the text overload.
 */
package com.alroza.xinfeng.common.widgets;

import android.widget.Toast;

import com.alroza.xinfeng.AirMxApplication;

/**
 * 短提示
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AirMxApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(AirMxApplication.getInstance().getString(resId));
    }
}
