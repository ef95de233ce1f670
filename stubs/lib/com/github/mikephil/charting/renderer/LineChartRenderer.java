/*
 * A plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.x API), written from the app's callers:
 * only the classes and members the app calls, keeping what the app sets; it draws nothing or only trivially.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart's renderer. The curve builders put a line's path, in pixels, into cubicPath; the stand-in
 * joins the points with straight segments.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    protected Path cubicPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /**
     * Both curve builders only fill cubicPath: unlike the library, they draw nothing, ignore cubic
     * intensity and the x phase, and take every entry, not just the visible range.
     */
    protected void drawCubicBezier(ILineDataSet dataSet) {
        buildPath(dataSet);
    }

    protected void drawHorizontalBezier(ILineDataSet dataSet) {
        buildPath(dataSet);
    }

    /** The stand-in keeps no drawing bitmap, so there is nothing to release. */
    public void releaseBitmap() {
    }

    private void buildPath(ILineDataSet dataSet) {
        cubicPath.reset();
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float[] point = new float[2];
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry e = dataSet.getEntryForIndex(i);
            point[0] = e.getX();
            point[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(point);
            if (i == 0) {
                cubicPath.moveTo(point[0], point[1]);
            } else {
                cubicPath.lineTo(point[0], point[1]);
            }
        }
    }
}
