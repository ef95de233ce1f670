/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis, on the left or on the right of the chart.
 */
public class YAxis extends AxisBase {

    /** Which y axis a data set's values are drawn against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    protected boolean mDrawZeroLine = false;

    public YAxis(AxisDependency position) {
        // The real YAxis also sets its y offset to zero here; this stub keeps the 5 dp default
        // from ComponentBase.
        mAxisDependency = position;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
