/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A y axis renderer: draws the horizontal grid lines at the axis' label positions.
 */
public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;
    protected Path mRenderGridLinesPath = new Path();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    public void renderGridLines(Canvas c) {
        // The library still draws the zero line when grid lines are off and the zero line is on;
        // this returns at once and never calls drawZeroLine.
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        float[] positions = getTransformedPositions();
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
        for (int i = 0; i < positions.length; i += 2) {
            mRenderGridLinesPath.reset();
            c.drawPath(linePath(mRenderGridLinesPath, i, positions), mGridPaint);
        }
    }

    /** The label positions as x,y pairs in pixels (y from the axis entries). */
    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    /** A grid line across the content area at the y of the pair at positionIndex. */
    protected Path linePath(Path p, int positionIndex, float[] positions) {
        p.moveTo(mViewPortHandler.contentLeft(), positions[positionIndex + 1]);
        p.lineTo(mViewPortHandler.contentRight(), positions[positionIndex + 1]);
        return p;
    }

    /** Draws the line at y = 0 with the grid paint. */
    protected void drawZeroLine(Canvas c) {
        float[] pos = new float[]{0f, 0f};
        mTrans.pointValuesToPixel(pos);
        // This uses the grid paint, not a zero-line paint with the axis' zero-line colour and
        // width as in the library.
        c.drawLine(mViewPortHandler.contentLeft(), pos[1], mViewPortHandler.contentRight(), pos[1], mGridPaint);
    }
}
