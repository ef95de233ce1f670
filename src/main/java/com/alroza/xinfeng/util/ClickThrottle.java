/*
 * One static timestamp is shared by every caller, so a click allowed anywhere blocks clicks
 * everywhere for the window.
 */
package com.alroza.xinfeng.util;

import android.os.SystemClock;

/**
 * 防止连续点击：距上一次放行的点击不足一段时间时不放行
 */
public class ClickThrottle {

    private static long lastClickTime;

    public static boolean allowClick() {
        return allowClickAfter(500);
    }

    public static synchronized boolean allowClickAfter(int millis) {
        long now = SystemClock.elapsedRealtime();
        // Refusals do not move lastClickTime. For example, after a pass at 1000 ms, a call at 1300
        // with 500 is refused and one at 1500 passes.
        if (lastClickTime != 0 && now - lastClickTime < millis) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
