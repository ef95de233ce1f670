/*
 * Shows a dialog with only one button. The title is formatted with level, the message with
 * nextScore, and cancelable is passed to the builder as given.
 */
package com.alroza.xinfeng.util;

import android.content.Context;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.CommonDialog;

/**
 * 会员升级欢迎框
 */
public class VipDialogHelper {

    public static void showMemberWelcome(Context context, int vipType, int level, int nextScore, boolean cancelable) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        new CommonDialog.DialogBuilder(context)
                .setTitle(context.getString(R.string.vip_welcome_title, level))
                .setMessage(context.getString(R.string.vip_welcome_message, nextScore))
                .setShowCancelButton(false)
                .setCancelable(cancelable)
                .build()
                .show();
    }
}
