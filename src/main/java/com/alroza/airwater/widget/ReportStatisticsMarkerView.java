/*
 * Chart marker that fills two text views from the highlighted entry: the x value truncated to an
 * int followed by a fixed suffix, and the y value followed by "L". It is centered horizontally
 * over the point.
 */
package com.alroza.airwater.widget;

import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ReportStatisticsMarkerView extends MarkerView {
    private TextView dayUsageText;
    private TextView volumeText;

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width centers the marker horizontally, and the vertical value
        // moves it 1000 px up from the point.
        return new MPPointF((float) (-(getWidth() / 2)), -1000.0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (entry != null) {
            // The cast drops any fraction of x, so 12.7 is shown as 12.
            this.dayUsageText.setText(((int) entry.getX()) + "日用水");
            this.volumeText.setText(entry.getY() + "L");
        }
        super.refreshContent(entry, highlight);
    }

    protected ReportStatisticsMarkerView() {
        super(null, 0);
    }
}
