/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.listener;

/**
 * Only the gesture type is used, as a parameter of {@link OnChartGestureListener}. The stand-in handles no
 * touch, so it reports no gesture and the type has no constants.
 */
public abstract class ChartTouchListener {

    public enum ChartGesture {
    }
}
