/*
 * Shows a run-mode report card with effect percentages and a filled line chart. showReport() first
 * writes the text figures through bindReport, which chooses between a single noise figure (mode 2)
 * and filter and electricity figures (any other mode). If the report has a value list, it plots
 * one point per value. It then turns off chart interaction and decorations, sets the data and
 * redraws after a delay. Each percentage is clamped to 0–100, and its number part is drawn at
 * double size.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.RunModeReport;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class RunReport extends FrameLayout {
    private TextView primaryValueView;
    private TextView secondaryValueView;
    private TextView primaryLabelView;
    private TextView secondaryLabelView;
    private TextView statusLabelView;
    private TextView modeLabelView;
    private LineChart chart;

    public RunReport(Context context) {
        super(context);
        initViews();
    }

    /**
     * Builds the single series that showReport plots: a smoothed line with no points, value labels
     * or highlight lines, filled beneath by setDrawFilled.
     */
    private LineDataSet createDataSet(ArrayList<Entry> values) {
        int color = getResources().getColor(R.color.report_filter_line);

        LineDataSet set = new LineDataSet(values, "风量");
        set.setDrawValues(false);
        set.setDrawIcons(false);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setColor(color);
        set.setLineWidth(1.5f);
        set.setDrawHighlightIndicators(false);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        setDrawFilled(set);
        return set;
    }

    private SpannableStringBuilder buildLargeText(String text) {
        SpannableStringBuilder styledText = new SpannableStringBuilder(text);
        // The span ends one character early so the trailing "%" keeps normal size. For "85%" only
        // "85" is doubled. Callers always append "%", so the end is never negative.
        styledText.setSpan(new RelativeSizeSpan(2.0f), 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_run_report, this);
        chart = findViewById(R.id.runReportChart);
        primaryValueView = findViewById(R.id.runReportPrimaryValue);
        secondaryValueView = findViewById(R.id.runReportSecondaryValue);
        primaryLabelView = findViewById(R.id.runReportPrimaryLabel);
        secondaryLabelView = findViewById(R.id.runReportSecondaryLabel);
        statusLabelView = findViewById(R.id.runReportStatusLabel);
        modeLabelView = findViewById(R.id.runReportModeLabel);
    }

    private void bindReport(int mode, RunModeReport report) {
        // With no report or effect the previous texts and visibility stay as they were.
        if (report == null || report.getEffect() == null) {
            return;
        }
        // Mode 2 shows only the noise reduction and hides the secondary pair. Every other mode
        // value shows filter life and electricity savings.
        if (mode == 2) {
            secondaryValueView.setVisibility(GONE);
            secondaryLabelView.setVisibility(GONE);
            String noiseText = clampPercent(report.getEffect().getNoisePercent()) + "%";
            primaryValueView.setText(buildLargeText(noiseText));
            primaryLabelView.setText("噪声");
            statusLabelView.setText("已降低");
            modeLabelView.setText("静音模式");
        } else {
            secondaryValueView.setVisibility(VISIBLE);
            secondaryLabelView.setVisibility(VISIBLE);
            String filterText = clampPercent(report.getEffect().getFilterPercent()) + "%";
            primaryValueView.setText(buildLargeText(filterText));
            String electricText = clampPercent(report.getEffect().getElectricPercent()) + "%";
            secondaryValueView.setText(buildLargeText(electricText));
            primaryLabelView.setText("滤芯寿命");
            secondaryLabelView.setText("电能");
            statusLabelView.setText("已节省");
            modeLabelView.setText("AI  模式");
        }
    }

    public RunReport(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * From API 18 the area under the line is filled with a drawable. Older versions use
     * setFillColor instead.
     */
    private void setDrawFilled(LineDataSet set) {
        Drawable drawable;
        int fillColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.report_fill_color);
            fillColor = -1;
        } else {
            // This stores a resource id, not a color value, so it is passed to setFillColor as is.
            fillColor = R.color.report_fill_white;
            drawable = null;
        }
        set.setDrawFilled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(fillColor == -1 ? Color.GRAY : fillColor);
        }
    }

    /**
     * Turns off touch, drag, scaling, legend, markers, all axes, description and margins, so the
     * chart shows only the bare line across its full area.
     */
    public void resetChart() {
        // disable touch gestures
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawMarkers(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.setMinOffset(0f);
        chart.setDescription(null);
        chart.setExtraOffsets(0, 0, 0, 0);
    }

    public RunReport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A null report or a null value list leaves the chart unchanged. An empty list still resets
     * the chart and sets a series with no points.
     */
    public void showReport(int mode, RunModeReport reportEntries) {
        bindReport(mode, reportEntries);
        if (reportEntries != null && reportEntries.getReport() != null) {
            List<RunModeReport.Report> reports = reportEntries.getReport();
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            ArrayList<Entry> entries = new ArrayList<>();

            for (int i = 0; i < reports.size(); i++) {
                RunModeReport.Report value = reports.get(i);
                // X is the index in the report list and Y is the value, so points are evenly
                // spaced whatever the data holds.
                entries.add(new Entry(i, value.getValue(), null));
            }
            resetChart();
            dataSets.add(createDataSet(entries));
            LineData data = new LineData(dataSets);
            chart.setData(data);
            // Redraws the chart 200 ms after the data is set.
            chart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                }
            }, 200);
        }
    }

    /**
     * Keeps a percentage in 0–100. For example, 130 becomes 100, -5 becomes 0 and 42 stays 42.
     */
    private int clampPercent(int value) {
        if (value > 100) {
            return 100;
        }
        if (value < 0) {
            return 0;
        }
        return value;
    }
}
