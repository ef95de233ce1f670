/*
 * BarChart that replaces the library's default renderer with StatisticsBarChartRenderer and
 * otherwise works like the base chart. Each constructor defers to the base class. The base class
 * calls init() during construction, so the swap happens before anything is drawn.
 */
package com.alroza.airwater.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.alroza.xinfeng.ui.chart.StatisticsBarChartRenderer;
import com.github.mikephil.charting.charts.BarChart;

public class StatisticsCustomBarChart extends BarChart {
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public StatisticsCustomBarChart(Context context) {
        super(context);
    }

    public StatisticsCustomBarChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StatisticsCustomBarChart(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void init() {
        // super.init() creates the animator and viewport handler that the new renderer receives.
        super.init();
        // This must come after super.init(), or the base class would replace this renderer with its
        // own.
        this.mRenderer = new StatisticsBarChartRenderer(this, this.mAnimator, this.mViewPortHandler);
    }
}
