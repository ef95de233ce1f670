package com.alroza.xinfeng.common.widgets;

/**
 * 提示
 */
public class TipUtils {

    public static void showTip(int resId) {
        ToastUtils.show(resId);
    }
}
