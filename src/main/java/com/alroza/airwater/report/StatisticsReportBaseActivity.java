/*
 * Base screen for the report. onCreate reads the Device extra, closing the screen when it is
 * missing, and binds the views. fetchStatistics asks DeviceApi for reports with the waterUsed and
 * timeUsed fields and switches between the empty and data layouts. On success it hands the reports
 * to showSummary, which totals water and hours, sorts by time and calls the subclass's
 * showStatistics. The activity also listens to the chart: selecting a bar centers the view on it,
 * the end of a gesture redraws, and the reset button clears the highlight.
 */
package com.alroza.airwater.report;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api2.DeviceApi;

import com.alroza.airwater.widget.StatisticsCustomBarChart;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.AwReport;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.WaterStatistics;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class StatisticsReportBaseActivity extends ToolbarStatusBarActivity implements OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Replaced by each createChart call, so listeners read whatever chart instance is current.
     */
    protected StatisticsCustomBarChart chart;

    private FrameLayout chartContainer;
    private LinearLayout resetButton;
    protected long deviceId;
    protected Device device;
    TextView dateLabel1;
    TextView dateLabel2;
    TextView dateLabel3;
    TextView dateLabel4;
    TextView dateLabel5;
    TextView dateLabel6;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;
    TextView totalWaterText;
    TextView totalHoursText;

    private void initViews() {
        chartContainer = findViewById(R.id.frm_chart_container);
        resetButton = findViewById(R.id.lyt_btn_reset);
        resetButton = findViewById(R.id.lyt_btn_reset);
        dataLayout = findViewById(R.id.lyt_data);

        dateLabel1 = findViewById(R.id.txv_date_label_1);
        dateLabel2 = findViewById(R.id.txv_date_label_2);
        dateLabel3 = findViewById(R.id.txv_date_label_3);
        dateLabel4 = findViewById(R.id.txv_date_label_4);
        dateLabel5 = findViewById(R.id.txv_date_label_5);
        dateLabel6 = findViewById(R.id.txv_date_label_6);
        emptyLayout = findViewById(R.id.lyt_layout);

        totalWaterText = findViewById(R.id.txv_total_water);
        totalHoursText = findViewById(R.id.txv_total_hours);

        bindClickListeners();
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null clears the current highlight.
                chart.highlightValue(null);
            }
        });
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Animates for 500 ms to center on the selected bar, using the axis that the bar's data
        // set depends on.
        chart.centerViewToAnimated(e.getX(), e.getY(), ((BarData) chart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500L);
    }


    public abstract void showStatistics(List<WaterStatistics> statisticsList);

    public void showSummary(List<AwReport> awReports) {
        ArrayList list = new ArrayList();
        float totalWater = 0;
        float totalHours = 0;
        for (int i = 0; i < awReports.size(); i++) {
            // Copies water used, time used and time into the WaterStatistics constructor, in that
            // order.
            list.add(new WaterStatistics(awReports.get(i).getWaterUsed(), awReports.get(i).getTimeUsed(), awReports.get(i).getTime()));
            totalWater += awReports.get(i).getWaterUsed();
            totalHours += (float) awReports.get(i).getTimeUsed();
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        totalWaterText.setText("" + df.format(totalWater));
        // Summed time used is divided by 3600 before formatting, so a total of 5400 shows "1.5".
        totalHoursText.setText("" + df.format(totalHours / 3600f));

        Collections.sort(list, new Comparator<WaterStatistics>() {
            @Override
            public int compare(WaterStatistics o1, WaterStatistics o2) {
                // Sorts ascending by time. The difference is cast to int before it is returned.
                return (int) (o1.getTime() - o2.getTime());
            }
        });

        // Because of the sort, bar index order matches time order in the chart.
        showStatistics(list);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    protected StatisticsCustomBarChart createChart() {
        // Clears the old chart first so that the container holds exactly one chart.
        chartContainer.removeAllViews();
        chart = new StatisticsCustomBarChart(this);
        chartContainer.addView(chart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        return chart;
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    protected void loadData() {
        fetchStatistics(true);
    }

    @Override
    public void onChartDoubleTapped(MotionEvent event) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Redraws once a touch gesture finishes.
        chart.invalidate();
    }

    @Override
    public void onChartSingleTapped(MotionEvent event) {

    }


    protected void fetchStatistics(boolean showProgress) {
        if (showProgress) {
            showDefaultLoading();
        }
        DeviceApi deviceApi = new DeviceApi();
        ArrayList<String> projections = new ArrayList<>();
        projections.add("waterUsed");
        projections.add("timeUsed");
        // The subscription keeps a success handler and an error handler. It is added to
        // disposables so it can be disposed with the screen.
        Disposable disposable = deviceApi.getAwReports(deviceId, 2, projections, 29)
                .subscribe(awReports -> {
                    // A null or empty reply shows the empty layout and hides the loader, leaving
                    // the chart untouched.
                    if (awReports == null || awReports.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                        cancelLoadingMessage();
                        return;
                    }
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    showSummary(awReports);
                    cancelLoadingMessage();
                }, err -> {
                    // On failure the loader is hidden, the empty layout is shown and a toast
                    // reports the failure.
                    cancelLoadingMessage();
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    ToastUtils.show("数据获取失败");
                });
        disposables.add(disposable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_report_base);

        Serializable serializable = getIntent().getSerializableExtra("bundle_key_aw_detail");
        if (serializable instanceof Device) {
            device = (Device) serializable;
        }
        // Without a Device the screen closes before any views are bound.
        if (device == null) {
            ToastUtils.show("无效参数");
            finish();
            return;
        }
        deviceId = device.getId();
        setToolbarTitle("加湿统计");
        initViews();
    }
}
