/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;

/**
 * Measuring helpers.
 */
public abstract class Utils {

    /** Converts density-independent pixels to pixels with the system display density. */
    public static float convertDpToPixel(float dp) {
        // The library needs Utils.init and otherwise returns dp unchanged; this needs no init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The width of the text drawn with the paint, in whole pixels. */
    public static int calcTextWidth(Paint paint, String demoText) {
        return (int) paint.measureText(demoText);
    }
}
