/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * The rectangles of a data set's bars, four floats each (left, top, right, bottom), in values until a
 * transformer maps them to pixels in place.
 */
public class BarBuffer {

    public float[] buffer = new float[0];

    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex = 0;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Fills the buffer with one rectangle per entry shown at phaseX, each from 0 to its y scaled by phaseY. */
    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        count = Math.min(count, data.getEntryCount());
        buffer = new float[count * 4];
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            // Only the entry's total y is used, so a stacked entry becomes one bar; MPAndroidChart
            // splits it into one rectangle per stack value.
            float y = e.getY();
            float top = y >= 0 ? y : 0;
            float bottom = y <= 0 ? y : 0;
            if (mInverted) {
                float t = top;
                top = bottom;
                bottom = t;
            }
            buffer[i * 4] = e.getX() - half;
            buffer[i * 4 + 1] = top * phaseY;
            buffer[i * 4 + 2] = e.getX() + half;
            buffer[i * 4 + 3] = bottom * phaseY;
        }
    }

    public int size() {
        return buffer.length;
    }
}
