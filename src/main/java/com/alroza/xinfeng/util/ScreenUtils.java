/*
 * Reads system bar sizes and changes how a window draws behind the status bar. The static height
 * methods look up framework dimension resources by name, and getNavigationBarHeight returns 0
 * unless hasNavigationBar detects an on-screen bar. The two status bar setters are instance
 * methods on an eagerly created singleton and do nothing below API 21 or for a null window.
 */
package com.alroza.xinfeng.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.alroza.xinfeng.R;

public class ScreenUtils {
    private static final ScreenUtils instance = new ScreenUtils();

    private ScreenUtils() {
    }

    public static ScreenUtils getInstance() {
        return instance;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        } else {
            Resources res = activity.getResources();
            // The framework dimen is looked up by name, so the value comes from the running system
            // and not from a constant in the app.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return res.getDimensionPixelSize(resourceId);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the framework dimen was not found, so the app's own
        // status_bar_height_default is used instead.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height_default);
        }
        return result;
    }

    public static boolean hasNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            Display d = activity.getWindowManager().getDefaultDisplay();
            Point realDisplaySize = new Point();
            d.getRealSize(realDisplaySize);
            Point displaySize = new Point();
            d.getSize(displaySize);
            // A difference between real and usable height means part of the screen is held back
            // for a bar; only the heights are compared.
            return realDisplaySize.y != displaySize.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Below API 17, a device with neither a permanent menu key nor a hardware back key is
            // assumed to show an on-screen bar.
            return !(menu || back);
        }
    }

    @TargetApi(21)
    public void setStatusBarColor(Window window, int color) {
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            return;
        }

        if (window == null) return;

        // The color goes into the window background. The flags that follow hand system bar drawing
        // to the window, turn off translucent status and set the layout flags.
        window.setBackgroundDrawable(new ColorDrawable(color));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * 透明状态栏
     */
    @TargetApi(21)
    public void setTransparentStatusBar(Window window) {
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            return;
        }

        if (window == null) return;
        // Translucent status is cleared so the window draws the bar area itself; the layout flags
        // below then let content extend under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Make Status Bar Transparent
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
