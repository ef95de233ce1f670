package com.alroza.xinfeng.ui.chart;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker drawn up and to the left of the touched point; subclasses override showEntry and
 * showEntries to fill in their text.
 */
public class MyMarkerView extends MarkerView {

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	// callbacks everytime the MarkerView is redrawn, can be used to update the content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		super.refreshContent(e, highlight);
	}

	public void showEntry(Entry e) {
		super.refreshContent(e, null);
	}

	public void showEntries(Entry e1, Entry e2) {
		// The base version renders only the second entry; e1 is used by subclasses.
		super.refreshContent(e2, null);
	}

	public void setBadgeColors(int indoorColor, int outdoorColor) {
		// Default empty implementation for basic makers
	}

	@Override
	public MPPointF getOffset() {
		// A negative width and height place the marker's bottom-right corner at the point.
		return new MPPointF(-getWidth(), -getHeight());
	}
}
