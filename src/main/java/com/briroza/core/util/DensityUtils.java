/*
 * Converts dp and sp values to whole pixels using the given context's display metrics.
 */
package com.briroza.core.util;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which becomes 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
