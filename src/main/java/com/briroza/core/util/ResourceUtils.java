package com.briroza.core.util;

import androidx.annotation.StringRes;

import com.alroza.xinfeng.AirMxApplication;

/**
 * 从应用资源读取文字
 */
public class ResourceUtils {

    public static String getString(@StringRes int resId) {
        return AirMxApplication.getInstance().getString(resId);
    }
}
