/*
 * Draws a line chart of snow reports for the metric picked by the inherited reportType: 19 reads
 * indoor and outdoor PM2.5, 18 reads CO2 only, 16 reads indoor and outdoor temperature, and 17
 * reads indoor and outdoor humidity. onCreate first runs updateHeader, which fills the header
 * views and the reportKeys array returned by getDataTypes, and then calls fetchReports.
 * showReports turns the report list into x-indexed entries, tracks the value extremes, rounds the
 * axis range, and passes that range to setupChart before setting the data. createDataSet and
 * applyFillStyle style each series by type and series index, and the x-axis formatter reads its
 * labels back from the data stored in each entry.
 */
package com.alroza.xinfeng.ui.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.SnowReport;
import com.briroza.core.util.DensityUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Snow report screen for metrics such as temperature, humidity, PM2.5 and CO2.
 */
public class EagleReportActivity extends EagleReportBaseActivity {
    /**
     * Set by updateHeader and returned by getDataTypes, so it is null until updateHeader has run
     * and an empty array for an unrecognised type.
     */
    private String[] reportKeys;
    /**
     * String resource of the metric name; updateHeader leaves it at its previous value (initially
     * 0) for an unrecognised type.
     */
    private int reportTitleResId;

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    public String[] getDataTypes() {
        return reportKeys;
    }

    @Override
    public void showReports(List<SnowReport> reports) {
        // A null or empty list returns before setupChart, so the chart keeps whatever it showed
        // before.
        if (reports == null || reports.isEmpty()) {
            return;
        }

        ArrayList<ILineDataSet> dataSets =
                new ArrayList<>();
        ArrayList<Entry> indoorValues =
                new ArrayList<>();
        ArrayList<Entry> outdoorValues =
                new ArrayList<>();

        // Both extremes start at 0, so the maximum is never below 0 and the minimum never above 0,
        // and the axis always includes zero.
        float maxRaw = 0f;
        float minRaw = 0f;

        for (int i = 0; i < reports.size(); i++) {
            SnowReport report = reports.get(i);
            // Mode 1 labels each point by hour as "HH:00"; any other mode labels it as "MM/dd".
            // The multiplication uses 1000L, so it is done in long arithmetic and cannot overflow
            // int.
            String xValue = reportMode == 1
                    ? DateUtils.formatDate(report.getTime() * 1000L, "HH") + ":00"
                    : DateUtils.formatDate(report.getTime() * 1000L, "MM/dd");

            float indoorValue = 0f;
            float outdoorValue = 0f;

            if (reportType == 19) {
                indoorValue = report.getPm25();
                outdoorValue = report.getOpm25();
                // A reading at or above 99999, or a negative one, is plotted as 0 rather than
                // skipped, so every report still takes one x slot and the two series stay aligned.
                if (indoorValue >= 99999f || indoorValue < 0f) {
                    indoorValue = 0f;
                }
                if (outdoorValue >= 99999f || outdoorValue < 0f) {
                    outdoorValue = 0f;
                }
                maxRaw = maxValue(maxRaw, indoorValue);
                maxRaw = maxValue(maxRaw, outdoorValue);
            } else if (reportType == 18) {
                indoorValue = report.getCo2();
                if (indoorValue >= 99999f || indoorValue < 0f) {
                    indoorValue = 0f;
                }
                maxRaw = maxValue(maxRaw, indoorValue);
                // Nulling the list makes the outdoor block below skip every report, so CO2 charts
                // have one series; the list is not recreated within this call.
                outdoorValues = null;
            } else if (reportType == 16) {
                // Raw values are divided by 100, for example a raw 2350 becomes 23.5. Only the
                // upper bound is checked here, so negative raw values pass through, and this is
                // the only branch that lowers minRaw.
                indoorValue = report.getT() / 100f;
                outdoorValue = report.getOt() / 100f;
                if (report.getT() >= 99999) {
                    indoorValue = 0f;
                }
                if (report.getOt() >= 99999) {
                    outdoorValue = 0f;
                }
                maxRaw = maxValue(maxRaw, indoorValue);
                maxRaw = maxValue(maxRaw, outdoorValue);
                minRaw = minValue(minRaw, indoorValue);
                minRaw = minValue(minRaw, outdoorValue);
            } else if (reportType == 17) {
                // Scaled by 100 like temperature, but negative raw values are zeroed here and the
                // minimum is not tracked.
                indoorValue = report.getH() / 100f;
                outdoorValue = report.getOh() / 100f;
                if (report.getH() >= 99999 || report.getH() < 0) {
                    indoorValue = 0f;
                }
                if (report.getOh() >= 99999 || report.getOh() < 0) {
                    outdoorValue = 0f;
                }
                maxRaw = maxValue(maxRaw, indoorValue);
                maxRaw = maxValue(maxRaw, outdoorValue);
            }

            // The x value is the list position, not the time, and the label string travels in the
            // entry's data for the x-axis formatter.
            Entry indoorEntry =
                    new Entry(i, indoorValue, null);
            indoorEntry.setData(xValue);
            indoorValues.add(indoorEntry);

            if (outdoorValues != null) {
                Entry outdoorEntry =
                        new Entry(i, outdoorValue, null);
                outdoorEntry.setData(xValue);
                outdoorValues.add(outdoorEntry);
            }
        }

        // The outdoor set is added first, so data set index 0 is the outdoor series for two-series
        // types and the indoor series for CO2.
        if (outdoorValues != null && !outdoorValues.isEmpty()) {
            dataSets.add(createDataSet(1, outdoorValues));
        }
        dataSets.add(createDataSet(0, indoorValues));

        float chartMaximum = maxRaw;
        float chartMinimum = minRaw;

        // Round the maximum up so that each of the three axis intervals ends on a whole step
        if (reportType == 19) {
            // Example: a maximum of 40 gives a third of 13.33, which is not a multiple of 5, so
            // the maximum becomes (13 / 5 * 5 + 5) * 3 = 45, or three steps of 15.
            float third = chartMaximum / 3f;
            if (third % 5f > 0f) {
                chartMaximum = (((int) third) / 5 * 5 + 5) * 3;
            }
        } else if (reportType == 18) {
            // Example: a maximum of 1000 gives a third of 333.3, so the maximum becomes (333 / 50
            // * 50 + 50) * 3 = 1050, or three steps of 350.
            float third = chartMaximum / 3f;
            if (third % 50f > 0f) {
                chartMaximum = (((int) third) / 50 * 50 + 50) * 3;
            }
        } else if (reportType == 16) {
            // Example: a minimum of -3.2 truncates to -3, and -3 / 5 * 5 is 0, so the minimum
            // becomes -5. A minimum of -7 becomes -10, and an exact -5 is kept. The maximum then
            // holds the span, which is rounded to three equal steps and shifted back: with a
            // maximum of 28.5, the span is 33.5, which rounds to 45, and the axis runs from -5 to
            // 40.
            if (chartMinimum < 0f) {
                if (Math.abs(chartMinimum % 5f) > 0f) {
                    chartMinimum = ((int) chartMinimum) / 5 * 5 - 5;
                }
                chartMaximum -= chartMinimum;
            } else {
                chartMinimum = 0f;
            }

            float third = chartMaximum / 3f;
            if (third % 5f > 0f) {
                chartMaximum = (((int) third) / 5 * 5 + 5) * 3;
            }
            chartMaximum += chartMinimum;
        } else if (reportType == 17) {
            // Humidity is capped at 100 before rounding. Example: 62 gives a third of 20.67, which
            // rounds to (20 + 5) * 3 = 75.
            if (chartMaximum > 100f) {
                chartMaximum = 100f;
            }
            float third = chartMaximum / 3f;
            if (third % 5f > 0f) {
                chartMaximum = (((int) third) / 5 * 5 + 5) * 3;
            }
        }

        // When every reading is 0 or invalid the maximum stays 0, so a 15-unit axis is used
        // instead of a zero-height one.
        setupChart(chartMaximum <= 0f ? 15f : chartMaximum, chartMinimum);
        lineChart.setData(new LineData(dataSets));
        // The visible x range is pinned to exactly 7 units, and setupChart turns scaling off, so
        // the user drags sideways to see the other points; the view starts scrolled toward x = 40.
        lineChart.moveViewToX(40f);
        lineChart.setVisibleXRangeMaximum(7.0f);
        lineChart.setVisibleXRangeMinimum(7.0f);
        // Redraws once more after 200 ms through the chart view's message queue, after the data
        // and viewport calls above.
        lineChart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lineChart.invalidate();
                    }
                }, 200L);
    }

    /**
     * Runs on every showReports call, so the axis bounds follow the latest data; createChart from
     * the base class runs first, before any setting below.
     */
    public void setupChart(float axisMaximum, float axisMinimum) {
        createChart();

        // Paint used for the no-data text
        Paint paint = lineChart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(DensityUtils.dp2px(this, 16.0f));
        paint.setColor(getResources().getColor(
                R.color.chart_text_color_white));
        lineChart.setNoDataText("暂无数据");

        Description description = lineChart.getDescription();
        description.setEnabled(false);
        description.setTextColor(getResources().getColor(
                R.color.chart_text_color_white));
        description.setTextSize(8f);
        lineChart.setDescription(description);

        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        // Scaling is off on both axes so the user cannot change the fixed 7-unit window or the
        // rounded y range.
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.getLegend().setEnabled(false);

        ReportMarkerView markerView = new ReportMarkerView(
                this, R.layout.chart_report_markerview);
        markerView.setChartView(lineChart);
        lineChart.setNewMarkerView(markerView);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getResources().getColor(
                R.color.chart_axis_line_color_white));
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(DensityUtils.dp2px(this, 0.5f));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(
                R.color.chart_text_color_white_alpha_90));
        xAxis.setTextSize(12f);
        xAxis.setYOffset(DensityUtils.dp2px(this, 3f));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                        // Values outside the entry range return the raw number as text. Inside the
                        // range, the value is truncated to an index and the label is read from
                        // data set 0; both series carry the same labels, so index 0 works for
                        // every type.
                        if (value > lineChart
                                .getLineData().getDataSetByIndex(0).getEntryCount() - 1 || value < 0) {
                            return value + "";
                        }
                        return (String) ((ILineDataSet) lineChart
                                .getLineData().getDataSetByIndex(0)).getEntryForIndex((int) value).getData();
                    }
                });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaximum(axisMaximum);
        leftAxis.setAxisMinimum(axisMinimum);
        // Forcing four labels from the minimum to the maximum gives three equal intervals, which
        // is why showReports rounds the maximum, or the temperature span, to three times a whole
        // step.
        leftAxis.setLabelCount(4, true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(
                R.color.chart_axis_line_color_white));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(DensityUtils.dp2px(this, 0.5f));
        leftAxis.setYOffset(DensityUtils.dp2px(this, 4f));
        leftAxis.setTextColor(getResources().getColor(
                R.color.chart_text_color_white_alpha_90));
        leftAxis.setTextSize(12f);
        leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // The label equal to the axis minimum is left blank, as is
                        // zero, so those grid lines have no number.
                        if (leftAxis.getAxisMinimum() == value) {
                            return "";
                        }
                        if (value == 0f) {
                            return "";
                        }
                        // Other labels are rounded to the nearest whole number, for example 13.6
                        // is shown as 14.
                        return Math.round(value) + "";
                    }
                });

        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis is shown; the right axis is disabled.
        rightAxis.setEnabled(false);
    }

    private float maxValue(float currentMaximum,
            float candidateValue) {
        return currentMaximum > candidateValue ? currentMaximum : candidateValue;
    }

    private float minValue(float currentMinimum,
            float candidateValue) {
        return currentMinimum < candidateValue ? currentMinimum : candidateValue;
    }

    /**
     * Series index 0 gets the indoor title and colors, and any other index gets the outdoor ones.
     * The type-specific colors below override the defaults, and CO2 uses one color regardless of
     * index.
     */
    private LineDataSet createDataSet(int seriesIndex, ArrayList<Entry> values) {
        String seriesTitle = seriesIndex == 0 ? "室内" : "室外";
        int lineColor = seriesIndex == 0
                ? getResources().getColor(R.color.chart_data_line_color_orange)
                : getResources().getColor(R.color.chart_data_line_color_yellow);

        if (reportType == 18) {
            lineColor = getResources().getColor(R.color.chart_data_line_color_yellow_co2);
        } else if (reportType == 19) {
            lineColor = seriesIndex == 0
                    ? getResources().getColor(R.color.chart_data_line_color_orange_pm25)
                    : getResources().getColor(R.color.chart_data_line_color_yellow_pm25);
        } else if (reportType == 16) {
            lineColor = seriesIndex == 0
                    ? getResources().getColor(R.color.chart_data_line_color_orange_temp)
                    : getResources().getColor(R.color.chart_data_line_color_yellow_temp);
        } else if (reportType == 17) {
            lineColor = seriesIndex == 0
                    ? getResources().getColor(R.color.chart_data_line_color_orange_humidity)
                    : getResources().getColor(R.color.chart_data_line_color_yellow_humidity);
        }

        LineDataSet dataSet = new LineDataSet(values, seriesTitle);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(lineColor);
        dataSet.setLineWidth(1.5f);
        // Dashed highlight line with 10-unit dashes, 5-unit gaps and zero phase.
        dataSet.enableDashedHighlightLine(10.0f, 5.0f, 0f);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setHighLightColor(getResources().getColor(
                R.color.chart_data_point_highline_color));
        dataSet.setHighlightLineWidth(1.0f);
        // Circles are off, so the circle and hole settings below do not show unless circles are
        // enabled again.
        dataSet.setDrawCircles(false);
        dataSet.setCircleColor(Color.BLACK);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleHoleRadius(2f);
        dataSet.setCircleHoleColor(lineColor);
        applyFillStyle(dataSet, lineColor);
        return dataSet;
    }

    /**
     * Fills the area under the line, using a gradient from the line color to transparent on API 18
     * and up, and a flat color on older versions.
     */
    private void applyFillStyle(LineDataSet dataSet, int lineColor) {
        GradientDrawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{lineColor, Color.TRANSPARENT});
        }

        dataSet.setDrawFilled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dataSet.setFillDrawable(drawable);
        } else {
            // A white line gets a gray fill instead; any other color fills with itself.
            int fillColor = lineColor == Color.WHITE
                    ? Color.GRAY
                    : lineColor;
            dataSet.setFillColor(fillColor);
        }
        // The fill goes down to the chart's Y minimum rather than to zero, so with a negative
        // temperature axis it reaches the bottom edge.
        dataSet.setFillFormatter((set, dataProvider) -> dataProvider.getYChartMin());
    }

    private void updateHeader() {
        // Resets the keys and hides the share icon first, so only the PM2.5 and CO2 branches show
        // the icon and an unrecognised type leaves an empty key array.
        reportKeys = new String[0];
        shareIconView.setImageDrawable(null);
        shareIconView.setVisibility(View.GONE);
        int iconResId = 0;
        int unitResId = 0;
        int footerResId = 0;

        if (reportType == 19) {
            reportKeys = new String[]{"pm25", "opm25"};
            reportTitleResId = R.string.chart_legend_format_pm25;
            unitResId = R.string.chart_legend_unit_pm25;
            iconResId = R.drawable.ic_item_sensor_pm25;
            footerResId = R.string.chart_legend_state_for_pm25;
            shareIconView.setImageResource(R.drawable.skin_ic_place_chart_share_info_pm25);
            shareIconView.setVisibility(View.VISIBLE);
        } else if (reportType == 18) {
            reportKeys = new String[]{"co2"};
            reportTitleResId = R.string.chart_legend_format_co2;
            unitResId = R.string.chart_legend_unit_co2;
            iconResId = R.drawable.ic_item_sensor_co2;
            footerResId = R.string.chart_legend_state_for_co2;
            shareIconView.setImageResource(R.drawable.skin_ic_place_chart_share_info_co2);
            shareIconView.setVisibility(View.VISIBLE);
        } else if (reportType == 16) {
            reportKeys = new String[]{"t", "ot"};
            reportTitleResId = R.string.chart_legend_format_temp;
            unitResId = R.string.chart_legend_unit_temp;
            iconResId = R.drawable.ic_item_sensor_temp;
            footerResId = R.string.chart_legend_state_for_temp;
        } else if (reportType == 17) {
            reportKeys = new String[]{"h", "oh"};
            reportTitleResId = R.string.chart_legend_format_humidity;
            unitResId = R.string.chart_legend_unit_humidity;
            iconResId = R.drawable.ic_item_sensor_humidity;
            footerResId = R.string.chart_legend_state_for_humidity;
        }

        // Each resource is applied only when a branch set it, so an unrecognised type leaves these
        // views as they were.
        if (iconResId > 0) {
            iconView.setImageResource(iconResId);
        }
        if (unitResId > 0) {
            unitView.setText(unitResId);
        }
        if (reportTitleResId > 0) {
            subtitleView.setText(reportTitleResId);
            // The third title is the shared subtitle prefix followed by the metric name.
            titleView3.setText(getString(R.string.format_report_subtitle_format)
                    + getString(reportTitleResId));
        }
        if (footerResId > 0) {
            footerView.setText(footerResId);
        }
    }

    /**
     * With a null device nothing starts; otherwise the device and the report type go into the
     * intent extras under these keys.
     */
    public static void start(Context context, Device device, int reportType) {
        if (device == null) {
            return;
        }
        Intent intent = new Intent(context, EagleReportActivity.class);
        intent.putExtra("bundle_key_eagle_info", device);
        intent.putExtra("bundle_key_chart_report_type", reportType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateHeader runs first so that reportKeys, which getDataTypes returns, is set before
        // fetchReports is called.
        updateHeader();
        fetchReports();
    }
}
