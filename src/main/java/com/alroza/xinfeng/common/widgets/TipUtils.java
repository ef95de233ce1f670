package com.alroza.xinfeng.common.widgets;

import android.content.Context;

/**
 * 提示
 */
public class TipUtils {

    public static void showTip(int resId) {
        ToastUtils.show(resId);
    }

    public static void showTip(Context context, String text, int iconRes) {
        ToastUtils.show(text);
    }
}
