/*
 * Shows a chart marker with an indoor value (室内) and, for paired entries, an outdoor value (室外),
 * each next to a badge whose colour the caller sets. showEntry hides the outdoor row and
 * showEntries shows it again. Both pick the text format from valueType, and the offset places the
 * marker up and to the left of the touched point.
 */
package com.alroza.xinfeng.ui.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.flyco.roundview.RoundTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ReportMarkerView extends MyMarkerView {

	private TextView temperatureTextView;
	private RoundTextView temperatureBadge;
	private RoundTextView outdoorBadge;
	private TextView outdoorTextView;
	/**
	 * Selects the value format: 3 gives three decimals, 1 gives one decimal, and any other value
	 * truncates to an integer.
	 */
	private int valueType = 0;
	private View outdoorContainer;

	/**
	 * Sets up the MarkerView with a custom layout resource.
	 *
	 * @param layoutResource the layout resource to use for the MarkerView
	 */
	public ReportMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		temperatureTextView = findViewById(R.id.chart_marker_temperature_tv);
		temperatureBadge = findViewById(R.id.chart_marker_temperature_rtv);
		outdoorBadge = findViewById(R.id.chart_marker_temperature_rtv_outdoor);
		outdoorTextView = findViewById(R.id.chart_marker_temperature_tv_outdoor);
		outdoorContainer = findViewById(R.id.chart_marker_temperature_container_outdoor);
	}

	// callbacks everytime the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		super.refreshContent(e, highlight);
	}

	@Override
	public void showEntry(Entry e) {
		// A null entry returns early and leaves the previous content on screen.
		if (e == null) {
			return;
		}
		// A single entry has no outdoor counterpart, so the outdoor row is hidden. showEntries
		// shows it again for paired entries.
		outdoorContainer.setVisibility(View.GONE);
		if (valueType == 3) {
			temperatureTextView.setText("室内：" + AirLevelHelper.INSTANCE.formatThreeDecimals(e.getY()));
		} else if (valueType == 1) {
			temperatureTextView.setText("室内：" + AirLevelHelper.INSTANCE.formatOneDecimal(e.getY()));
		} else {
			// The int cast truncates toward zero, so 21.8 shows as 21 and -3.7 shows as -3.
			temperatureTextView.setText("室内：" + (int) e.getY());
		}
		super.showEntry(e);
	}

	@Override
	public void showEntries(Entry e1, Entry e2) {
		// Both entries are required; if either is null, nothing changes. e1 is the indoor value
		// and e2 the outdoor value, and the base class refreshes with e2.
		if (e1 == null || e2 == null) {
			return;
		}
		outdoorContainer.setVisibility(View.VISIBLE);
		if (valueType == 3) {
			temperatureTextView.setText("室内：" + AirLevelHelper.INSTANCE.formatThreeDecimals(e1.getY()));
			outdoorTextView.setText("室外：" + AirLevelHelper.INSTANCE.formatThreeDecimals(e2.getY()));
		} else if (valueType == 1) {
			temperatureTextView.setText("室内：" + AirLevelHelper.INSTANCE.formatOneDecimal(e1.getY()));
			outdoorTextView.setText("室外：" + AirLevelHelper.INSTANCE.formatOneDecimal(e2.getY()));
		} else {
			temperatureTextView.setText("室内：" + (int) e1.getY());
			outdoorTextView.setText("室外：" + (int) e2.getY());
		}
		super.showEntries(e1, e2);
	}

	@Override
	public void setBadgeColors(int indoorColor, int outdoorColor) {
		// The arguments are colour ints applied directly as badge backgrounds, not resource ids.
		temperatureBadge.getDelegate().setBackgroundColor(indoorColor);
		outdoorBadge.getDelegate().setBackgroundColor(outdoorColor);
	}

	@Override
	public MPPointF getOffset() {
		// Shifting by the full width and height puts the marker's bottom-right corner on the
		// touched point.
		return new MPPointF(-getWidth(), -getHeight());
	}

}
