/*
 * Shows one device's water use as a bar chart, one bar per report. showStatistics receives the
 * list already sorted by time in the base class. Each item becomes a BarEntry that carries an
 * "MM/dd" label, and up to six date labels are filled from it. A y-axis ceiling is then picked
 * from the largest value, and configureChart rebuilds and styles a fresh chart before the data is
 * attached. The x-axis formatter reads its labels back from data set 0, so it depends on that data
 * being set. start launches the screen with the device as the extra that the base onCreate reads.
 */
package com.alroza.airwater.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.WaterStatistics;
import com.alroza.xinfeng.util.DateUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.briroza.core.util.DensityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsReportActivity extends StatisticsReportBaseActivity {

    /**
     * colorValue is not read. Every bar gets the same fixed gradient, and per-bar values and icons
     * are hidden.
     */
    private IBarDataSet createDataSet(int colorValue, ArrayList<BarEntry> entryList) {
        BarDataSet barDataSet = new BarDataSet(entryList, "加湿统计");

        barDataSet.setDrawValues(false);
        barDataSet.setDrawIcons(false);
        barDataSet.setGradientColor(Color.parseColor("#4FACFE"), Color.parseColor("#00F2FE"));

        return barDataSet;
    }

    private void initDescription() {
        Description description = chart.getDescription();
        description.setEnabled(false);
        description.setTextColor(getResources().getColor(R.color.report_desc_color));
        description.setTextSize(8f);
        chart.setDescription(description);
    }

    private void initNoDataText() {
        // 7 selects the chart's info paint
        Paint paint = chart.getPaint(7);
        paint.setTextSize(DensityUtils.dp2px(this, 16f));
        paint.setColor(getResources().getColor(R.color.report_desc_color));
        // This text is drawn while the chart has no data, using the paint styled above.
        chart.setNoDataText("暂无数据");
    }

    private void initXAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(Color.parseColor("#545A6C"));
        xAxis.setGridLineWidth(DensityUtils.dp2px(this, 0.1f));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        xAxis.setTextColor(Color.parseColor("#545A6C"));
        xAxis.setTextSize(12f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setYOffset(DensityUtils.dp2px(this, 0f));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Indexes outside data set 0's entries fall back to the raw number as text.
                // Inside, the label is the "MM/dd" string stored in showStatistics, and the int
                // cast truncates, so 2.7 reads entry 2.
                if (value > chart.getBarData().getDataSetByIndex(0).getEntryCount() - 1 || value < 0) {
                    return value + "";
                }
                return (String) chart.getBarData().getDataSetByIndex(0).getEntryForIndex((int) value).getData();
            }
        });
    }

    private void initLeftAxis(final float max, final float min) {
        final YAxis axis = chart.getAxisLeft();
        axis.setAxisMaximum(max);
        axis.setAxisMinimum(min);
        // Forces six evenly spaced labels from min to max. With max 5 and min 0 they fall at 0, 1,
        // 2, 3, 4, 5.
        axis.setLabelCount(6, true);
        axis.setGranularity(1f);
        axis.setDrawAxisLine(false);
        axis.setGridColor(Color.parseColor("#545A6C"));
        axis.setDrawGridLines(true);
        axis.setGridLineWidth(DensityUtils.dp2px(this, 0.1f));
        axis.enableGridDashedLine(10f, 10f, 0f);
        axis.setYOffset(DensityUtils.dp2px(this, 0f));
        axis.setTextColor(Color.parseColor("#545A6C"));
        axis.setTextSize(12f);

        final DecimalFormat df = new DecimalFormat("#0.0");

        axis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Both the bottom of the axis and zero read "0L", whatever the format below would
                // give.
                if (axis.getAxisMinimum() == value) {
                    return "0L";
                }
                if (value == 0) {
                    return "0L";
                }
                // When max is a multiple of 5, labels are whole numbers, e.g. "3L" for max 5.
                // Otherwise they get one decimal: max 3 gives steps of 0.6 ("0.6L"), and max 0.5
                // gives steps of 0.1.
                if (max % 5 == 0) return Math.round(value) + "L";
                return df.format(value) + "L";
            }
        });

        // Only the left axis is shown, so every value label comes from the formatter above.
        chart.getAxisRight().setEnabled(false);
    }


    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, StatisticsReportActivity.class);
        // Uses the same key that the base onCreate reads back as a Device.
        intent.putExtra("bundle_key_aw_detail", device);
        context.startActivity(intent);
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has set the layout and deviceId.
        loadData();
    }

    /**
     * Each call replaces the previous chart through createChart, so all styling is applied again
     * every time data arrives.
     */
    public void configureChart(float max, float min) {
        createChart();

        // 无数据文案
        initNoDataText();

        initDescription();

        // 允许滑动
        chart.setTouchEnabled(true);
        // 拖动
        chart.setDragEnabled(false);
        // x轴不允许缩放
        chart.setScaleXEnabled(false);
        // y轴不允许缩放
        chart.setScaleYEnabled(false);
        // 不显示图例
        chart.getLegend().setEnabled(false);
        // 显示markerView
        chart.setDrawMarkers(true);

        chart.setExtraTopOffset(50f);
        // x轴样式
        initXAxis();

        // 左y轴样式
        initLeftAxis(max, min);
    }


    private float maxOf(float a, float b) {
        return a > b ? a : b;
    }


    private float minOf(float a, float b) {
        return a < b ? a : b;
    }

    @Override
    public void showStatistics(List<WaterStatistics> statisticsList) {
        if (statisticsList == null || statisticsList.isEmpty()) return;
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        ArrayList yValues;
        yValues = new ArrayList<>();
        String parse;
        float waterUsed;
        // The maximum starts at 0, so it stays 0 when every value is zero or negative.
        float maxWaterUsed = 0;
        float minWaterUsed = 0;

        for (int i = 0; i < statisticsList.size(); i++) {
            WaterStatistics waterStatistic = statisticsList.get(i);
            // getTime is multiplied by 1000 before formatting, treating it as seconds and passing
            // milliseconds.
            parse = DateUtils.formatDate(waterStatistic.getTime() * 1000L, "MM/dd");
            waterUsed = waterStatistic.getWaterUsed();
            maxWaterUsed = maxOf(maxWaterUsed, waterUsed);
            minWaterUsed = minOf(minWaterUsed, waterUsed);
            // The x position is the list index, which the x-axis formatter uses to look up the
            // label.
            BaseEntry barEntry = new BarEntry(i, waterUsed, null);
            barEntry.setData(parse);
            yValues.add(barEntry);
            // The six labels under the chart take indexes 0, 5, 11, 17 and 23, then the last one.
            // The last entry fills dateLabel6 only when its index is not one of the earlier ones,
            // so a 24-item list leaves dateLabel6 unchanged.
            if (i == 0) dateLabel1.setText(parse);
            else if (i == 5) dateLabel2.setText(parse);
            else if (i == 11) dateLabel3.setText(parse);
            else if (i == 17) dateLabel4.setText(parse);
            else if (i == 23) dateLabel5.setText(parse);
            else if (i == statisticsList.size() - 1) dateLabel6.setText(parse);
        }

        dataSets.add(createDataSet(1, yValues));

        // y轴样式

        float yMax = 0.5f;
        // Picks the y ceiling. With no positive use it is 5. Up to 0.5 it is 0.5. Above that, the
        // maximum is rounded up, e.g. 3.2 gives 4, which then sets the label format in
        // initLeftAxis.
        if (maxWaterUsed <= 0) {
            yMax = 5f;
        } else if (maxWaterUsed <= 0.5f) {
            yMax = 0.5f;
        } else {
            yMax = (float) Math.ceil(maxWaterUsed);
        }

        configureChart(yMax, 0f);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.3f);
        chart.setData(data);

        // Moves the view toward x = 40, then pins the visible window to exactly 30 x units, so
        // dragging cannot zoom it.
        chart.moveViewToX(40f);

        chart.setVisibleXRangeMaximum(30f);
        chart.setVisibleXRangeMinimum(30f);

        // Redraws again after 200 ms, once the data and viewport changes have been applied.
        chart.postDelayed(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        }, 200L);
    }

}
