/*
 * Chart marker that keeps the library's content refresh and places itself above and to the left of
 * the highlighted point.
 */
package com.alroza.airwater.widget;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class StatisticsMarkerView extends MarkerView {
    @Override
    public MPPointF getOffset() {
        // Shifting by the full width and height puts the marker's bottom-right corner at the
        // highlighted point.
        return new MPPointF((float) (-getWidth()), (float) (-getHeight()));
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        super.refreshContent(entry, highlight);
    }

    protected StatisticsMarkerView() {
        super(null, 0);
    }
}
