/*
 * Opens a package's store details page through a market URI.
 */
package com.alroza.xinfeng.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alroza.xinfeng.common.widgets.ToastUtils;

/**
 * 打开应用市场中应用的详情页
 */
public class AppMarketUtil {

    public static void openAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an Activity, such as the application, start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到应用市场");
        }
    }
}
