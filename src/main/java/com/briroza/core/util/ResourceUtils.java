/*
 * Reads strings, formatted strings and colours through the application instance, so callers need
 * no Context. The application must already exist, and the resources follow its configuration, not
 * an activity's.
 */
package com.briroza.core.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alroza.xinfeng.AirMxApplication;

/**
 * 从应用资源读取文字和颜色
 */
public class ResourceUtils {

    public static String getString(@StringRes int resId) {
        return AirMxApplication.getInstance().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
        // The arguments fill the resource's format specifiers in the way String.format does.
        return AirMxApplication.getInstance().getString(resId, formatArgs);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(AirMxApplication.getInstance(), resId);
    }
}
