/*
 * Draws a scrollable line chart of indoor and outdoor readings for a temperature report (type 16)
 * or a humidity report (type 17). start launches it with the device and report type as extras.
 * onCreate fills the header for the type and calls the inherited loadReports. showReports, the
 * override that receives report lists, turns each report into two entries labelled by hour or date
 * and computes a y-axis range. setupChart then builds and styles the chart before the data is set.
 * The inherited reportType, periodType, device and chart fields are shared by all these steps.
 */
package com.alroza.fan.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;

import com.alroza.fan.R;
import com.alroza.xinfeng.CurveTable;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.FanReport;
import com.alroza.xinfeng.ui.chart.ReportMarkerView;
import com.alroza.xinfeng.util.DateUtils;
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

public class FanReportActivity extends FanReportBaseActivity {

    /**
     * A null device starts nothing.
     */
    public static void start(Context context, Device device, int reportType) {
        if (device != null) {
            Intent intent = new Intent(context, FanReportActivity.class);
            intent.putExtra("bundle_key_aw_detail", device);
            intent.putExtra("bundle_key_report_type", reportType);
            context.startActivity(intent);
        }
    }

    /**
     * Field names returned by getReportFields, rebuilt by bindHeader: type 16 gives ["t"], type 17
     * gives ["h", "h0", "t", "t0"], and any other type leaves the list empty.
     */
    private List<String> labels = new ArrayList<>();
    private int unitResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindHeader();
        loadReports(true);
    }

    @Override
    public List<String> getReportFields() {
        return labels;
    }

    /**
     * Type 0 is the indoor series and any other value is outdoor; the default green/blue is
     * replaced by yellow/red for type 16 and deep orange/orange for type 17.
     */
    private LineDataSet createDataSet(int type, ArrayList<Entry> entries) {
        String desc = type == 0 ? "室内" : "室外";
        int colorResId = type == 0 ? R.color.status_item_green : R.color.status_item_blue;
        int color = getResources().getColor(colorResId);
        if (reportType == 16) {
            color = type == 0 ? getResources().getColor(R.color.status_item_yellow) : getResources().getColor(R.color.status_item_red);
        } else if (reportType == 17) {
            color = type == 0 ? getResources().getColor(R.color.status_item_deep_orange) : getResources().getColor(R.color.status_item_orange);
        }

        LineDataSet lineDataSet = new LineDataSet(entries, desc);

        lineDataSet.setDrawValues(false);

        // 不显示高亮参考线
        lineDataSet.setDrawIcons(false);

        // 数据点之间的连线模式
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // 线条颜色
        lineDataSet.setColor(color);
        // 线条粗细
        lineDataSet.setLineWidth(1.5f);

        // The highlight line is drawn dashed, with dashes of length 10 and gaps of length 5,
        // starting at phase 0.
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);

        // 不显示圆点
        lineDataSet.setDrawHighlightIndicators(false);

        // 圆点内圆点颜色
        lineDataSet.setHighLightColor(getResources().getColor(R.color.white));
        // 圆点内圆点大小
        lineDataSet.setHighlightLineWidth(1f);
        // 圆点内是否填充为空心
        lineDataSet.setDrawCircles(false);

        lineDataSet.setCircleColor(Color.BLACK);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleHoleRadius(2f);
        lineDataSet.setCircleHoleColor(color);

        // Fill styling gets the same line colour so the area under each curve matches its line.
        applyFillStyle(lineDataSet, color);

        return lineDataSet;
    }

    private void setupDescription() {
        // 描述文字
        Description description = chart.getDescription();
        description.setEnabled(false);
        description.setTextColor(getResources().getColor(R.color.text_color_a));
        description.setTextSize(8);
        chart.setDescription(description);
    }

    private void setupNoDataText() {
        // The paint at index 7 gets a 16dp text size and text_color_a before the no-data text is
        // set.
        Paint p = chart.getPaint(7);
        p.setTextSize(DensityUtils.dp2px(this, 16));
        p.setColor(getResources().getColor(R.color.text_color_a));
        chart.setNoDataText("暂无数据");
    }

    /**
     * Any report type other than 16 or 17 leaves every resource id at 0, so the checks below skip
     * all header views and labels stays empty.
     */
    private void bindHeader() {
        String labelT = "t";
        String labelOT = "t0";
        String labelH = "h";
        String labelOH = "h0";
        int icResId = 0;
        int titleResId = 0;
        int descResId = 0;
        labels.clear();
        if (reportType == 16) {
            labels.add(labelT);
            titleResId = R.string.report_type_temp_title;
            icResId = R.drawable.ic_report_temp;
            this.unitResId = R.string.report_unit_temp;
            descResId = R.string.report_date_desc_temp;
        } else if (reportType == 17) {
            labels.add(labelH);
            labels.add(labelOH);
            labels.add(labelT);
            labels.add(labelOT);
            titleResId = R.string.report_type_humidity_title;
            icResId = R.drawable.ic_report_humidity;
            this.unitResId = R.string.report_unit_humidity;
            descResId = R.string.report_date_desc_humidity;
        }

        if (icResId > 0) {
            statusIcon.setImageResource(icResId);
        }
        if (titleResId > 0) {
            indoorTempHint.setText(titleResId);
        }
        if (this.unitResId > 0) {
            if (reportType == 17) {
                // Humidity shows a formatted unit seeded with 0 instead of the plain unit string.
                unitView.setText(getString(R.string.report_unit_dynamic_humidity, 0f));
            } else {
                unitView.setText(this.unitResId);
            }

            // The title is the time-range description followed by the unit text.
            titleText.setText(getString(R.string.report_time_range_desc) + getString(this.unitResId));
        }
        if (descResId > 0) {
            hintView.setText(descResId);
        }
    }

    private void setupXAxis() {
        XAxis xAxis = chart.getXAxis();
        // A granularity of 1 keeps x labels on whole positions, which match the entry indices used
        // in showReports.
        xAxis.setGranularity(1f);

        // 显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 轴线颜色
        xAxis.setGridColor(getResources().getColor(R.color.v_line_color));
        // 显示轴线
        xAxis.setDrawGridLines(true);
        // 不绘制网格线
        xAxis.setDrawAxisLine(false);
        // 轴线宽度
        xAxis.setGridLineWidth(DensityUtils.dp2px(this, 0.5f));
        xAxis.setDrawLabels(true);
        // 轴坐标文字样式
        xAxis.setTextColor(getResources().getColor(R.color.text_color_b));
        xAxis.setTextSize(12);
        // x坐标和x轴的距离
        xAxis.setYOffset(DensityUtils.dp2px(this, 3f));
        // 显示x轴坐标
        xAxis.setAvoidFirstLastClipping(true);
        // Maps an x position back to the label string stored as entry data, using data set 0 (the
        // outdoor set, which is added first). Positions outside 0..count-1 print the raw float,
        // e.g. 7 with 7 entries gives "7.0". Fractional positions truncate, e.g. 2.6 reads entry
        // 2.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (value > chart.getLineData().getDataSetByIndex(0).getEntryCount() - 1 || value < 0) {
                    return value + "";
                }

                Entry yValue = ((ILineDataSet) chart.getLineData().getDataSetByIndex(0)).getEntryForIndex((int) value);
                return (String) yValue.getData();
            }
        });
    }

    private void setupYAxis(float maxValue, float minValue) {
        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setAxisMaximum(maxValue);
        leftAxis.setAxisMinimum(minValue);
        // Four forced labels split the range into three equal steps, e.g. -10..20 gives -10, 0,
        // 10, 20; this is why showReports rounds the range to a multiple of 3.
        leftAxis.setLabelCount(4, true);
        leftAxis.setGranularity(1f);

        leftAxis.setDrawAxisLine(false);
        // 轴线颜色
        leftAxis.setGridColor(getResources().getColor(R.color.v_line_color));
        // 显示轴线
        leftAxis.setDrawGridLines(true);
        // 轴线宽度
        leftAxis.setGridLineWidth(DensityUtils.dp2px(this, 0.5f));
        // 轴坐标文字样式
        leftAxis.setYOffset(DensityUtils.dp2px(this, 4f));
        leftAxis.setTextColor(getResources().getColor(R.color.text_color_b));
        leftAxis.setTextSize(12);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The label at the axis minimum is left blank, and so is the label at
                // zero.
                if (leftAxis.getAxisMinimum() == value) {
                    return "";
                }

                if (value == 0) {
                    return "";
                }

                // All other values are rounded to whole numbers, e.g. 12.5 shows "13".
                return Math.round(value) + "";
            }
        });

        // 右侧不显示
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * On API 18 and above, the fill is a top-to-bottom gradient from the line colour to
     * transparent. Older APIs use a flat fill colour, which becomes gray only when the line colour
     * itself is white.
     */
    private void applyFillStyle(LineDataSet set, int color) {
        GradientDrawable fillDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, Color.TRANSPARENT});
            color = Color.WHITE;
        }

        set.setDrawFilled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            set.setFillDrawable(fillDrawable);
        } else {
            set.setFillColor(color == Color.WHITE ? Color.GRAY : color);
        }
        // 填充区域下界取 y 轴最小值
        set.setFillFormatter((dataSet, dataProvider) -> dataProvider.getYChartMin());
    }

    @Override
    public void showReports(List<FanReport> reports) {
        // A null or empty list returns without touching the chart, so whatever was drawn before
        // stays.
        if (reports == null || reports.isEmpty()) return;

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Entry> groupT = new ArrayList<>();
        ArrayList<Entry> groupOT = new ArrayList<>();

        // Both start at 0, so the range always includes zero: all-positive temperatures keep min
        // at 0 and all-negative ones keep max at 0.
        float minValue = 0f;
        float maxValue = 0f;

        for (int i=0; i<reports.size(); i++) {
            FanReport report = reports.get(i);

            String xVal = "";
            // Report times are in seconds and are multiplied by 1000 for millisecond formatting.
            // periodType 1 labels by hour as "HH:00"; any other period labels by "MM/dd".
            if (periodType == 1) {
                xVal = DateUtils.formatDate(report.getTime() * 1000L, "HH") + ":00";
            } else {
                xVal = DateUtils.formatDate(report.getTime() * 1000L, "MM/dd");
            }

            float valueT = 0;
            float valueOT = 0;
            if (reportType == 16) {
                // 温度数据取整
                valueT = (float) Math.round(report.getT());
                valueOT = (float) Math.round(report.getOT());

                // 更新最小值和最大值
                minValue = smaller(minValue, valueT);
                minValue = smaller(minValue, valueOT);

                maxValue = larger(maxValue, valueT);
                maxValue = larger(maxValue, valueOT);
            } else if (reportType == 17){
                // Humidity readings come from the same T and OT getters and are rounded before
                // CurveTable maps them; only the maximum is tracked, so minValue stays 0.
                float humidity = report.getT();
                float outHumidity = report.getOT();

                valueT = CurveTable.INSTANCE.getCurveValue(Math.round(humidity));
                valueOT = CurveTable.INSTANCE.getCurveValue(Math.round(outHumidity));

                // 最大值用于绘制y轴
                maxValue = larger(maxValue, valueT);
                maxValue = larger(maxValue, valueOT);
            }

            // 折线图数据
            Entry rowT = new Entry(i, valueT, null);
            rowT.setData(xVal);
            groupT.add(rowT);
            Entry rowOT = new Entry(i, valueOT, null);
            rowOT.setData(xVal);
            groupOT.add(rowOT);
        }

        // 添加数据
        if (!groupOT.isEmpty()) {
            dataSets.add(createDataSet(1, groupOT));
        }
        dataSets.add(createDataSet(0, groupT));

        // 纵坐标范围
        float maxAxisValue = 0f;
        float minAxisValue = 0f;

        if (reportType == 16) {
            if (minValue < 0) {
                // A negative minimum is pushed down to a multiple of 5, e.g. -7 has remainder 2,
                // so it becomes (-1*5)-5 = -10; -10 stays -10.
                boolean needDim = (Math.abs(minValue % 5)) > 0;
                if (needDim) {
                    minAxisValue = (((int) minValue / 5) * 5) - 5;
                } else {
                    minAxisValue = (((int) minValue / 5) * 5);
                }

                // The maximum is shifted by the lowered minimum so the span below covers the full
                // height, e.g. max 20 with min -10 becomes 30.
                maxValue = maxValue - minAxisValue;
            }

            // The height is rounded up so each of the three label steps is a multiple of 5. E.g.
            // 22 gives a span of 7.33 and ((7/5)*5+5)*3 = 30. A span of 10 divides evenly and
            // stays 30, which the next step shifts back to 20 for a -10..20 axis.
            float span = maxValue / 3f;
            if ((span % 5) > 0) {
                maxAxisValue = ((((int) span / 5) * 5) + 5) * 3;
            } else {
                maxAxisValue = maxValue;
            }
            maxValue = maxAxisValue + minAxisValue;

        } else if (reportType == 17) {
            // airWaterType 10 caps the humidity maximum at 100 before rounding.
            if (device.getAirWaterType() == 10) {
                if (maxValue > 100f) {
                    maxValue = 100f;
                }
            }

            float span = maxValue / 3f;
            if ((span % 5) > 0) {
                // E.g. a maximum of 70 gives a span of 23.33, so ((23/5)*5+5)*3 = 75.
                maxValue = ((((int) span / 5) * 5) + 5) * 3;
            }
        }

        // A non-positive maximum, e.g. all readings 0, falls back to a top of 15 so the axis still
        // has height.
        if (maxValue <= 0) {
            maxAxisValue = 15;
        } else {
            maxAxisValue = maxValue;
        }

        // The axes and formatters are configured before setData.
        setupChart(maxAxisValue, minAxisValue);

        LineData data = new LineData(dataSets);
        chart.setData(data);

        // Both visible-range bounds are 7 x units, so about seven points show at once and the rest
        // are reached by dragging; scaling is disabled.
        chart.moveViewToX(40f);
        chart.setVisibleXRangeMaximum(7);
        chart.setVisibleXRangeMinimum(7);

        // A second redraw 200 ms later repaints the chart after the view has settled.
        chart.postDelayed(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        }, 200);
    }

    public void setupChart(float maxValue, float minValue) {

        // The base class's createChart runs before any styling below.
        createChart();

        // 无数据显示文字
        setupNoDataText();

        // 描述文字
        setupDescription();

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        // 不显示图例
        chart.getLegend().setEnabled(false);

        // The marker is bound to the chart so its drawing can be kept within the chart bounds.
        ReportMarkerView mv = new ReportMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setNewMarkerView(mv);

        // 配置 x 轴
        setupXAxis();

        // 配置 y 轴
        setupYAxis(maxValue, minValue);
    }

    /**
     * On a tie, larger and smaller return the second argument, which has the same value.
     */
    private float larger(float value1, float value2) {
        return value1 > value2 ? value1 : value2;
    }

    private float smaller(float value1, float value2) {
        return value1 < value2 ? value1 : value2;
    }
}
