/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis: where it stands, and whether its first and last labels are kept inside the chart.
 * mLabelRotatedHeight is the height of a label, which the x axis renderer measures.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public int mLabelRotatedHeight = 1;

    protected float mLabelRotationAngle = 0f;
    /**
     * Null until setPosition is called, unlike the real XAxis, which starts at TOP.
     */
    private XAxisPosition mPosition;
    private boolean mAvoidFirstLastClipping = false;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
