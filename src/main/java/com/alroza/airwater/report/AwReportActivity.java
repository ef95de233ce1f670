/*
 * Draws indoor and outdoor line series for an air-water device with MPAndroidChart, for reportType
 * 16 (plain temperatures) or 17 (a temperature curve factor times humidity). onCreate sets the
 * titles and the report field keys, which getDataKeys returns, then calls loadReports from the
 * base class. renderReports is the override that receives the loaded reports: it builds one entry
 * per report, labelled by hour or by day according to timeMode, rounds the Y-axis bounds, rebuilds
 * the chart through setupChart and sets the data. The reportType, timeMode, device, lineChart and
 * text view fields all come from the base class; start launches the screen with the device and
 * report type as extras.
 */
package com.alroza.airwater.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.alroza.airwater.R;
import com.alroza.xinfeng.CurveTable;
import com.alroza.xinfeng.model.AwReport;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.ui.chart.ReportMarkerView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briroza.core.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AwReportActivity extends AwReportBaseActivity {

    /**
     * Set only for report types 16 and 17; for other types it stays 0 and the title texts are left
     * unchanged.
     */
    private int titleResId;
    /**
     * Type 16 asks for t and t0; type 17 asks for h, h0, t and t0, because its plotted value needs
     * temperatures to look up the curve factor.
     */
    private List<String> fieldKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 为底部文字赋值
        updateTitles();

        loadReports(true);
    }

    /**
     * 创建Dataset
     */
    private LineDataSet createDataSet(int type, ArrayList<Entry> yVals) {
        // Type 0 is the indoor series and any other type is outdoor; report types 16 and 17
        // replace the default colours with their own indoor and outdoor pair.
        String location = type == 0 ? "室内" : "室外";
        // color
        int color;
        if (type == 0) {
            color = getResources().getColor(R.color.color_traffic_airmx_red);
        } else {
            color = getResources().getColor(R.color.color_traffic_outside_red);
        }

        if (reportType == 16) {
            color = type == 0 ?
                    getResources().getColor(R.color.color_air_water_temperature_red) :
                    getResources().getColor(R.color.color_air_water_outside_temperature_red);
        } else if (reportType == 17) {
            color = type == 0 ?
                    getResources().getColor(R.color.color_air_water_humidity_red) :
                    getResources().getColor(R.color.color_air_water_outside_humidity_red);
        }

        LineDataSet set = new LineDataSet(yVals, location);
        set.setDrawValues(false);
        set.setDrawIcons(false);
        // Lines are smoothed with horizontal Bezier curves and drawn without value labels or point
        // circles; the highlight is a thin dashed line.
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setColor(color);
        set.setLineWidth(1.5f);
        set.enableDashedHighlightLine(10f, 5f, 0f);
        set.setDrawHighlightIndicators(false);
        set.setHighLightColor(getResources().getColor(R.color.gray_F1));
        set.setHighlightLineWidth(1f);
        set.setDrawCircles(false);
        set.setCircleColor(Color.BLACK);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);
        set.setCircleHoleRadius(2f);
        set.setCircleHoleColor(color);
        applyFillStyle(set, color);
        return set;
    }

    /**
     * 设置数据描述
     */
    private void setupDescription() {
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        description.setTextColor(getResources().getColor(R.color.color_1d204f_70));
        description.setTextSize(8f);
        lineChart.setDescription(description);
    }

    /**
     * 设置无数据时的提示文字
     */
    private void setupNoDataText() {
        Paint paint = lineChart.getPaint(7);
        paint.setTextSize(DensityUtils.dp2px(this, 16f));
        paint.setColor(getResources().getColor(R.color.color_1d204f_70));
        // Shown, in the 16dp text set above, while the chart has no data.
        lineChart.setNoDataText("暂无数据");
    }

    /**
     * 更新标题
     */
    private void updateTitles() {
        // Cleared first so that a second call does not add the keys twice.
        fieldKeys.clear();
        int bottomIconId = 0;
        int bottomTextId = 0;
        int keyId = 0;
        if (reportType == 16) {
            fieldKeys.add("t");
            fieldKeys.add("t0");
            bottomTextId = R.string.temperature_curve_explain;
            bottomIconId = R.drawable.ic_chart_temperature_curve_explain;
            titleResId = R.string.temperature;
            keyId = R.string.temperature_explain;
        } else if (reportType == 17) {
            fieldKeys.add("h");
            fieldKeys.add("h0");
            fieldKeys.add("t");
            fieldKeys.add("t0");
            bottomTextId = R.string.humidity_curve_explain;
            bottomIconId = R.drawable.ic_chart_humidity_curve_explain;
            titleResId = R.string.humidity;
            keyId = R.string.humidity_explain;
        }

        if (bottomIconId > 0) {
            iconView.setImageResource(bottomIconId);
        }
        if (bottomTextId > 0) {
            subtitleText.setText(bottomTextId);
        }

        if (titleResId > 0) {
            // Humidity shows the absolute-humidity format filled with 0.00, while other types show
            // the plain title.
            if (reportType == 17) {
                absoluteHumidityText.setText(getString(R.string.absolute_humidity_format, 0.00f));
            } else {
                absoluteHumidityText.setText(titleResId);
            }
            titleView2.setText(getString(R.string.metrics) + getString(titleResId));
        }

        if (keyId > 0) {
            headerText.setText(keyId);
        }
    }

    /**
     * 设置X轴
     */
    private void setupXAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getResources().getColor(R.color.gray_CC));
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(DensityUtils.dp2px(this, .5f));
        xAxis.setDrawAxisLine(false);
        // label
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(R.color.color_1d204f_40));
        xAxis.setTextSize(12f);
        xAxis.setYOffset(DensityUtils.dp2px(this, 3f));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase xAxis) {
                // Indices outside the first data set's range are shown as the raw number.
                // Otherwise the label comes from the string stored in that entry's data; for value
                // 2 it is the third report's "HH:00" or "MM/dd" text.
                if (value > lineChart.getLineData().getDataSetByIndex(0).getEntryCount() - 1 || value < 0) {
                    return value + "";
                } else {
                    ILineDataSet e = (ILineDataSet) lineChart.getLineData().getDataSetByIndex(0);
                    // The cast truncates the axis value to an entry index; both series store the
                    // same labels, so reading index 0 is enough.
                    return (String) e.getEntryForIndex((int) value).getData();
                }
            }
        });
    }

    /**
     * 设置Y轴
     */
    private void setupYAxis(float max, float min) {
        final YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        // Four evenly spaced labels are forced from min to max. renderReports rounds the bounds so
        // that the range is a multiple of 15, which puts each label on a multiple of 5, for
        // example -10, 5, 20 and 35.
        leftAxis.setLabelCount(4, true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_CC));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(DensityUtils.dp2px(this, .5f));
        leftAxis.setYOffset(DensityUtils.dp2px(this, 4f));
        leftAxis.setTextColor(getResources().getColor(R.color.color_1d204f_40));
        leftAxis.setTextSize(12f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The bottom label and any zero label are left blank; all others are rounded to
                // whole numbers.
                if (leftAxis.getAxisMinimum() == value) {
                    return "";
                }
                if (value == 0) {
                    return "";
                } else {
                    return Math.round(value) + "";
                }
            }
        });

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * 渐变色填充
     */
    private void applyFillStyle(LineDataSet set, int color) {
        // On API 18 and above the area under the line fades from the series colour to transparent;
        // older versions get a flat fill in the series colour.
        GradientDrawable gradientDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color, 0x0});
            color = -1;
        }
        set.setDrawFilled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            set.setFillDrawable(gradientDrawable);
        } else {
            set.setFillColor(color == -1 ? Color.GRAY : color);
        }
        // The fill runs down to the chart's lowest Y value, so it reaches the bottom even when the
        // axis starts below zero.
        set.setFillFormatter((dataSet, dataProvider) -> dataProvider.getYChartMin());
    }

    public static void start(Context context, Device device, int reportType) {
        // A null device launches nothing.
        if (device == null) {
            return;
        }
        Intent intent = new Intent(context, AwReportActivity.class);
        intent.putExtra("bundle_key_aw_detail", device);
        intent.putExtra("bundle_key_report_type", reportType);
        context.startActivity(intent);
    }

    @Override
    public void renderReports(List<AwReport> reports, final int gooseOnline) {
        // Null or empty input returns before the chart is touched, so whatever it showed before
        // remains.
        if (reports == null || reports.isEmpty()) {
            return;
        }

        float maxValue = 0;
        float minValue = 0;
        String label;
        float yValue1 = 0;
        float yValue2 = 0;

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> indoorEntries = new ArrayList<>();
        ArrayList<Entry> outdoorEntries = new ArrayList<>();

        for (int i = 0; i < reports.size(); i++) {
            AwReport report = reports.get(i);

            // Report times are seconds and are multiplied by 1000 for milliseconds; timeMode 1
            // labels each point by hour ("14:00"), any other mode by day ("03/21").
            if (timeMode == 1) {
                label = DateUtils.formatDate(report.getTime() * 1000L, "HH") + ":00";
            } else {
                label = DateUtils.formatDate(report.getTime() * 1000L, "MM/dd");
            }

            // 数值部分
            if (reportType == 17) {
                // Raw values are hundredths; 99999 or above marks invalid and becomes 0. Indoor
                // temperature is also zeroed unless gooseOnline == 1.
                float showT = (float) report.getShowT();
                float ot = (float) report.getOT();
                showT = showT / 100;
                ot = ot / 100;
                // 室内温度无效或 gooseOnline 不为 1 时定为零度，室外温度无效时定为零度
                if (report.getShowT() >= 99999 || gooseOnline != 1) {
                    showT = 0;
                }
                if (report.getOT() >= 99999) {
                    ot = 0;
                }
                // Temperatures are rounded to whole degrees before the curve lookup, so 23.6 and
                // 24.4 both look up 24.
                Float factor1 = CurveTable.INSTANCE.getCurveValue(Math.round(showT));
                Float factor2 = CurveTable.INSTANCE.getCurveValue(Math.round(ot));
                // Raw humidity is divided by 100 twice to a fraction; negative values are treated
                // as invalid along with the 99999 marker.
                float showH = report.getShowH() / 100 / 100f;
                float oh = report.getOH() / 100 / 100f;
                if (report.getShowH() >= 99999 || report.getShowH() < 0) {
                    showH = 0;
                }
                if (report.getOH() >= 99999 || report.getOH() < 0) {
                    oh = 0;
                }
                // The plotted value is the curve factor times the humidity fraction. Only the
                // maximum is tracked, so the axis minimum stays 0 for this type.
                float x1 = factor1 * showH;
                float x2 = factor2 * oh;

                maxValue = maxOf(maxOf(maxValue, x1), x2);
                yValue1 = x1;
                yValue2 = x2;
            } else if (reportType == 16) {
                float showT = (float) report.getShowT();
                float oT = (float) report.getOT();
                // Rounded to whole degrees: a raw 2356 becomes 23.56 and then 24. Because minValue
                // starts at 0 and only ever decreases, it ends at 0 or below.
                showT = Math.round(showT / 100);
                oT = Math.round(oT / 100);

                // 室内温度无效或 gooseOnline 不为 1 时定为零度，室外温度无效时定为零度
                if (report.getShowT() >= 99999 || gooseOnline != 1) {
                    showT = 0;
                }
                if (report.getOT() >= 99999) {
                    oT = 0;
                }

                maxValue = maxOf(maxOf(maxValue, showT), oT);
                minValue = minOf(minOf(minValue, showT), oT);
                yValue1 = showT;
                yValue2 = oT;
            }

            // Both entries share the x index and the label. The label is kept in the entry's data,
            // where the X-axis formatter reads it.
            Entry indoorEntry = new Entry(i, yValue1, null);
            indoorEntry.setData(label);
            indoorEntries.add(indoorEntry);

            Entry outdoorEntry = new Entry(i, yValue2, null);
            outdoorEntry.setData(label);
            outdoorEntries.add(outdoorEntry);
        }

        // The loop adds one entry to each list per report, so the outdoor list is non-empty here;
        // it becomes data set 0 and the indoor line is drawn over it.
        if (!outdoorEntries.isEmpty()) {
            LineDataSet dataset2 = createDataSet(1, outdoorEntries);
            dataSets.add(dataset2);
        }

        LineDataSet dataset = createDataSet(0, indoorEntries);
        dataSets.add(dataset);

        // Temperature bounds, worked for min -7 and max 23: min drops to -10, the range becomes
        // 33, and a third of it (11) rounds up to 15, so the range is 45. Max then becomes 45 - 10
        // = 35, giving an axis from -10 to 35.
        if (reportType == 16) {
            if (minValue < 0) {
                if (Math.abs(minValue % 5) > 0) {
                    minValue = ((int) minValue / 5) * 5 - 5;
                }
                maxValue = maxValue - minValue;
            } else {
                minValue = 0;
            }
            float avgValue = maxValue / 3;
            if (avgValue % 5 > 0) {
                maxValue = ((int) avgValue / 5) * 5 + 5;
                maxValue = maxValue * 3;
            }
            maxValue = maxValue + minValue;
        } else if (reportType == 17) {
            // For air-water type 10 the maximum is capped at 100 before rounding. The same
            // third-rounding turns a maximum of 40 into 45, and the minimum stays 0.
            if (device.getAirWaterType() == 10 &&
                    maxValue > 100) {
                maxValue = 100;
            }
            float avgValue = maxValue / 3;
            if (avgValue % 5 > 0) {
                maxValue = ((int) avgValue / 5) * 5 + 5;
                maxValue = maxValue * 3;
            }
        }

        // All-zero data would leave an empty axis range, so the top falls back to 15.
        if (maxValue <= 0) {
            maxValue = 15;
        }
        // The chart is rebuilt and configured on every render, before the new data is set on it.
        setupChart(maxValue, minValue);

        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        // Setting the visible range's maximum and minimum both to 7 shows exactly seven x units;
        // with scaling turned off, the user can only drag through the rest.
        lineChart.moveViewToX(40f);
        lineChart.setVisibleXRangeMaximum(7);
        lineChart.setVisibleXRangeMinimum(7);

        lineChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                lineChart.invalidate();
            }
        }, 200);
    }

    public void setupChart(float maxValue, float minValue) {
        // createChart comes from the base class; every call reapplies the no-data text, the
        // description, touch settings, the marker and both axes.
        createChart();
        setupNoDataText();

        setupDescription();

        // enable touch gestures
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        // Drag is enabled but scaling is turned off on both axes, so the seven-point window can
        // only scroll.
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        // hide legend
        lineChart.getLegend().setEnabled(false);

        ReportMarkerView reportMarkerView = new ReportMarkerView(this, R.layout.report_marker_view);
        reportMarkerView.setChartView(lineChart);
        lineChart.setNewMarkerView(reportMarkerView);

        setupXAxis();
        setupYAxis(maxValue, minValue);
    }

    @Override
    protected void showHintText(String timeHintText) {
        // For these two types the time hint replaces the explanation text that updateTitles put in
        // headerText.
        if (reportType == 16 || reportType == 17) {
            headerText.setText(timeHintText);
        }
    }

    @Override
    public List<String> getDataKeys() {
        return fieldKeys;
    }

    //region other

    private float maxOf(float t1, float t2) {
        return t1 > t2 ? t1 : t2;
    }

    private float minOf(float t1, float t2) {
        return t1 < t2 ? t1 : t2;
    }

    //endregion
}
