/*
 * Shows short tips, either by string resource through ToastUtils or as a Toast whose own TextView
 * draws an icon to the left of the text.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示
 */
public class TipUtils {

    public static void showTip(int resId) {
        ToastUtils.show(resId);
    }

    /** A short tip with an icon before its text. */
    public static void showTip(Context context, String text, int iconRes) {
        TextView view = new TextView(context);
        view.setText(text);
        // The zeros leave the top, right and bottom sides with no drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
