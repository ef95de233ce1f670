/*
 * Chart marker that shows the highlighted entry's Y value as one labelled line. In mode 1 the
 * value is noise, formatted by AirLevelHelper with one decimal; in any other mode it is airflow
 * cast to an int. The constructor hides the unit text and the detail section, so only the value
 * line is visible. The mode defaults to 0 until setMode is called, so airflow is shown unless the
 * caller switches it. The marker is drawn above and to the left of the highlighted point.
 */
package com.alroza.xinfeng.ui.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ReportRunModeMarkerView extends MyMarkerView {

    private TextView                 valueText;
    private View                     detailView;
    /**
     * Selects the label and number format in showEntry; read on every call, so a change applies
     * from the next highlight.
     */
    private int                      mode;

    public ReportRunModeMarkerView(Context context, int layoutResId) {
        super(context, layoutResId);
        valueText = findViewById(R.id.marker_text_value);
        findViewById(R.id.marker_text_unit).setVisibility(View.GONE);
        TextView dateText = findViewById(R.id.marker_text_date);
        detailView = findViewById(R.id.ll_marker_detail);
        detailView.setVisibility(View.GONE);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
    }



    @Override
    public void showEntry(Entry entry) {
        if (entry == null) {
            return;
        }
        // Example: Y = 3.9 in mode 0 shows airflow 3, because the cast truncates toward zero.
        if (mode == 1) {
            valueText.setText("噪声：" + AirLevelHelper.INSTANCE.formatOneDecimal(entry.getY()));
        } else {
            valueText.setText("风量：" + (int) (entry.getY()));
        }
        super.showEntry(entry);
    }


    @Override
    public void showEntries(Entry entry, Entry entry2) {
        super.showEntries(entry, entry2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int mShowType) {}

    @Override
    public MPPointF getOffset() {
        // Negative width and height offsets put the marker's bottom-right corner on the touched
        // point.
        return new MPPointF(-getWidth(), -getHeight());
    }
}
