/*
 * Base screen for a fan device's temperature history: a header with indoor and outdoor
 * temperature, a day or week chart drawn by subclasses through showReports, and a share menu item.
 * onCreate reads the Device from the intent, binds views and registers an MQTT listener. The day
 * and week tabs, a power-on push and loadReports(true) each call loadWeather, which fetches hourly
 * or daily weather and hands it on the UI thread to loadChartData. loadChartData fetches device
 * reports, or falls back to mock or weather-only data, and merges outdoor temperature into them by
 * timestamp. The shared fields power, overLimit and latestReport drive both the header and whether
 * sharing is enabled.
 */
package com.alroza.fan.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.api2.DeviceApi;
import app.api2.FanApi;

import com.alroza.airwater.report.AwReportShareActivity;
import com.alroza.xinfeng.DeviceState;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.FanReport;
import com.alroza.xinfeng.model.weather.Weather;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.fan.MqttFanManager;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttFanReport;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.ui.chart.CustomLineChart;
import com.flyco.roundview.RoundTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.util.ResourceUtils;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 风扇历史报表
 */
public abstract class FanReportBaseActivity extends ToolbarStatusBarActivity implements OnChartValueSelectedListener, OnChartGestureListener {
    /**
     * Only when this is 16 does updateDisplay fill the header and loadReports keep the fetched
     * latest report; it is overwritten from the intent in onCreate.
     */
    protected int reportType = 16;
    protected CustomLineChart chart;
    protected long deviceId;
    /**
     * Header snapshot: T (indoor) comes from loadReports, OT (outdoor) from the newest
     * weather-merged entry via mergeLatestReport.
     */
    private FanReport latestReport;
    /**
     * 1 uses hourly weather with minute-precision timestamps; 2 uses daily weather with
     * day-precision timestamps.
     */
    protected int periodType = 1;   // 默认选中日
    /**
     * Lets onResume skip its refresh the first time.
     */
    private boolean firstResume = true;
    /**
     * Last known power state, seeded from the MQTT manager's cached report; it decides whether
     * loadChartData queries device reports and whether sharing is allowed.
     */
    private int power = 0;  // 1-开机
    /**
     * Set when an indoor reading rounds to 99999 or more; it keeps the share item disabled.
     */
    private boolean overLimit = false; // 超限设备

    protected TextView titleText;
    protected RoundTextView indoorTempBadge;
    protected RoundTextView outdoorTempBadge;
    protected TextView outdoorTempLabel;
    protected ImageView statusIcon;
    protected TextView indoorTempHint;
    protected TextView unitView;
    protected TextView indoorTempText;
    protected TextView hintView;

    private TextView dailyTab;
    private TextView weeklyTab;
    private FrameLayout chartContainer;

    protected Device device;

    private TextView offlineHint; // 未开机提示

    /**
     * Held so onDestroy can unregister the same instance.
     */
    private FanReportMqttListener reportListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取intent中的设备对象
        Serializable serializableExtra = getIntent().getSerializableExtra("bundle_key_aw_detail");
        if (serializableExtra instanceof Device) {
            device = (Device) serializableExtra;
        }
        // Without a device nothing can be loaded, so the screen closes before any layout is set.
        if (device == null) {
            ToastUtils.show("无效参数");
            finish();
            return;
        }
        deviceId = device.getId();
        reportType = getIntent().getIntExtra("bundle_key_report_type", 16);
        setContentView(R.layout.activity_fan_report_base);
        initViews();
        // 注册监听器
        if (deviceId != 0) {
            reportListener = new FanReportMqttListener();
            MqttFanManager.getInstance().addListener(reportListener);
        }
    }

    private void initViews() {
        titleText = findViewById(R.id.title_text);
        indoorTempBadge = findViewById(R.id.indoor_temp_badge);
        outdoorTempBadge = findViewById(R.id.outdoor_temp_badge);
        outdoorTempLabel = findViewById(R.id.outdoor_temp_text);
        statusIcon = findViewById(R.id.status_icon);
        indoorTempHint = findViewById(R.id.indoor_temp_hint);
        unitView = findViewById(R.id.temp_unit);
        indoorTempText = findViewById(R.id.indoor_temp_value);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Below xxhdpi the indoor value is shrunk to 50sp.
        if (dm.densityDpi < DisplayMetrics.DENSITY_XXHIGH) {
            indoorTempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        }

        dailyTab = findViewById(R.id.tab_daily);
        dailyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking the already selected tab does nothing, so no reload is started.
                if (periodType != 1) {
                    periodType = 1;
                    dailyTab.setTextColor(getResources().getColor(R.color.basic_color_selected));
                    weeklyTab.setTextColor(getResources().getColor(R.color.basic_content));
                    loadWeather();
                }
            }
        });
        weeklyTab = findViewById(R.id.tab_weekly);
        weeklyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodType != 2) {
                    periodType = 2;
                    weeklyTab.setTextColor(getResources().getColor(R.color.basic_color_selected));
                    dailyTab.setTextColor(getResources().getColor(R.color.basic_content));
                    loadWeather();
                }
            }
        });
        hintView = findViewById(R.id.hint_text);
        chartContainer = findViewById(R.id.chart_container);

        offlineHint = findViewById(R.id.tv_info);
        // Shown by default and hidden only once a report says the device is on.
        offlineHint.setText("设备未开机，无法获取室内温度\n请开机后，查看室内温度");
        offlineHint.setVisibility(View.VISIBLE);

        // 初始化一个power（如果有实时信息的话）
        MqttFanReport report = MqttFanManager.getInstance().getReport();
        if (report != null) {
            power = report.getPower();
            if (report.getPower() == 1) {
                offlineHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item exists only for a real device, which is why the other menu callbacks also
        // test deviceId.
        if (deviceId != 0) {
            getMenuInflater().inflate(R.menu.share, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (deviceId != 0) {
            if (item.getItemId() == R.id.menu_share) {
                //分享
                AwReportShareActivity.start(this, device, 10001);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sharing is enabled only with user info present, power on and no over-limit reading;
        // otherwise the item is disabled and given the dimmed icon. With no user info the item
        // keeps its inflated state.
        if (deviceId != 0 && UserManager.getInstance().getUserInfo() != null) {
            MenuItem tempItem = menu.findItem(R.id.menu_share);
            if (power == 1) {
                if (overLimit) {
                    tempItem.setEnabled(false);
                    tempItem.setIcon(R.mipmap.ic_share_area_op30);
                } else {
                    tempItem.setEnabled(true);
                    tempItem.setIcon(R.mipmap.ic_share_area);
                }
            } else {
                tempItem.setEnabled(false);
                tempItem.setIcon(R.mipmap.ic_share_area_op30);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 非首次显示时刷新最新数据
        if (!firstResume) {
            loadReports(false);
        }
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling back into this destroyed activity's views.
        if (reportListener != null) {
            MqttFanManager.getInstance().removeListener(reportListener);
            reportListener = null;
        }
    }

    /**
     * Any earlier chart is removed first, so each call leaves exactly one chart in the container
     * wired to this activity's gesture and selection callbacks.
     */
    protected CustomLineChart createChart() {
        chartContainer.removeAllViews();
        chart = new CustomLineChart(this);
        chartContainer.addView(chart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        return chart;
    }

    /**
     * Requests period -1 with only the "t" field and treats the first element as the latest
     * reading. When showLoading is true, loadWeather runs after success or failure, so the chart
     * load continues either way and its final cancelLoadingMessage closes the dialog.
     */
    protected void loadReports(final boolean showLoading) {
        if (showLoading) {
            showDefaultLoading();
        }
        FanApi fanApi = new FanApi();
        List<String> fields = new ArrayList<>();
        fields.add("t");
        Disposable subscriber = fanApi.getFanReportList(deviceId, -1, fields)
                .subscribe(data -> {
                    if (data != null && !data.isEmpty()) {
                        FanReport latestReport = data.get(0);
                        // For any other report type the fetched reading is dropped, so neither
                        // latestReport nor the header changes.
                        if (reportType != 16) {
                            latestReport = null;
                        }
                        if (latestReport != null) {
                            // Only T is copied into an existing snapshot, so the outdoor OT
                            // already merged from weather is kept.
                            if (FanReportBaseActivity.this.latestReport != null) {
                                // 合并
                                FanReportBaseActivity.this.latestReport.setT(latestReport.getT());
                            } else {
                                FanReportBaseActivity.this.latestReport = latestReport;
                            }
                            updateDisplay(FanReportBaseActivity.this.latestReport);
                        }
                    }
                    if (showLoading) {
                        loadWeather();
                    }
                }, throwable -> {
                    if (showLoading) {
                        loadWeather();
                    }
                });
        // Added to the inherited disposables container together with the other subscriptions.
        disposables.add(subscriber);
    }

    /**
     * Sorts reports oldest first, then keys each weather entry by its parsed date in epoch seconds
     * and gives a report OT only when its time matches a key exactly. Example: an hourly entry
     * parsing to S seconds fills a report at time S but not one at S + 60. The list must be
     * non-empty because its last element is read afterwards.
     */
    protected void mergeWeatherIntoReports(List<FanReport> reports, List<Weather> weathers) {
        Collections.sort(reports, new Comparator<FanReport>() {
            @Override
            public int compare(FanReport o1, FanReport o2) {
                // Ascending by time, so index 0 is the oldest and the last index the newest.
                return (int) (o1.getTime() - o2.getTime());
            }
        });

        if (!weathers.isEmpty()) {
            String pattern;
            if (periodType != 2) {
                pattern = "yyyy-MM-dd HH:mm";
            } else {
                pattern = "yyyy-MM-dd";
            }
            HashMap<Long, Weather> weatherMap = new HashMap<>();
            // A parse failure stops filling the map at that entry; entries added before it are
            // still used.
            try {
                for (Weather weather : weathers) {
                    final Date date = DateUtils.parseDate(weather.getDate(), pattern);
                    final long dateDespiteTime = date.getTime() / 1000;
                    weatherMap.put(dateDespiteTime, weather);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 将温度数据合并到有效数据中
            for (FanReport report : reports) {
                Weather weather = weatherMap.get(report.getTime());
                if (weather != null) {
                    if (periodType != 2) {
                        // Hourly weather supplies a single temperature, daily weather the average
                        // of its range, both truncated to int.
                        report.setOT((int) weather.getTemperature());
                    } else {
                        report.setOT((int) weather.getRangeTemperature().getAvg());
                    }
                }
            }
        }

        // The newest entry updates the header's outdoor value.
        mergeLatestReport(reports.get(reports.size() - 1));  // 以最新的为准进行合并
        showReports(reports);
    }

    public abstract void showReports(List<FanReport> reports);

    /**
     * Builds 24 zero-valued points spaced 3600 seconds apart ending now, so the chart keeps its
     * shape when there is no data. After sorting, element 0 is the oldest point and gives the
     * zeros shown in the header.
     */
    public void showEmptyReports() {
        ArrayList<FanReport> emptyReports = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 24; i++) {
            FanReport report = new FanReport();
            report.setTime(now - i * 60 * 60);
            report.setOT(0);
            report.setT(0);
            emptyReports.add(report);
        }
        Collections.sort(emptyReports, new Comparator<FanReport>() {
            @Override
            public int compare(FanReport o1, FanReport o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
        updateDisplay(emptyReports.get(0));
        showReports(emptyReports);
    }

    /**
     * Chart data for a device with id 0. Weekly gives 30 points spaced 86400 seconds apart with
     * random whole temperatures from 22 to 26; otherwise 24 hourly points take their temperature
     * from the hour-of-day table below.
     */
    private List<FanReport> generateMockReports() {
        ArrayList<FanReport> reports = new ArrayList<>();
        Random random = new Random();

        if (periodType == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long now = calendar.getTimeInMillis() / 1000;
            for (int i = 1; i <= 30; i++) {
                random.nextInt(3);
                int temperature = random.nextInt(5) + 22;
                FanReport report = new FanReport();
                // Example: i = 1 gives the day before the start time and i = 30 thirty days before
                // it.
                report.setTime(now - i * 60 * 60 * 24);
                report.setT((float) temperature);
                reports.add(report);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long now = calendar.getTimeInMillis() / 1000;

            // 各时段（按小时）的模拟温度
            HashMap<String, Integer> temperatureResult = new HashMap<>();
            temperatureResult.put("11", 26);
            temperatureResult.put("12", 26);
            temperatureResult.put("13", 26);
            temperatureResult.put("14", 26);
            temperatureResult.put("15", 26);
            temperatureResult.put("16", 26);
            temperatureResult.put("17", 26);
            temperatureResult.put("18", 26);
            temperatureResult.put("19", 25);
            temperatureResult.put("20", 25);
            temperatureResult.put("21", 25);
            temperatureResult.put("22", 25);
            temperatureResult.put("23", 24);
            temperatureResult.put("00", 24);
            temperatureResult.put("01", 23);
            temperatureResult.put("02", 23);
            temperatureResult.put("03", 23);
            temperatureResult.put("04", 23);
            temperatureResult.put("05", 23);
            temperatureResult.put("06", 23);
            temperatureResult.put("07", 24);
            temperatureResult.put("08", 24);
            temperatureResult.put("09", 25);
            temperatureResult.put("10", 25);

            // 各时段的模拟湿度（未使用）
            HashMap<String, Integer> humidityResult = new HashMap<>();
            humidityResult.put("11", 48);
            humidityResult.put("12", 47);
            humidityResult.put("13", 50);
            humidityResult.put("14", 50);
            humidityResult.put("15", 50);
            humidityResult.put("16", 52);
            humidityResult.put("17", 50);
            humidityResult.put("18", 51);
            humidityResult.put("19", 49);
            humidityResult.put("20", 50);
            humidityResult.put("21", 50);
            humidityResult.put("22", 50);
            humidityResult.put("23", 49);
            humidityResult.put("00", 50);
            humidityResult.put("01", 51);
            humidityResult.put("02", 51);
            humidityResult.put("03", 50);
            humidityResult.put("04", 50);
            humidityResult.put("05", 49);
            humidityResult.put("06", 48);
            humidityResult.put("07", 50);
            humidityResult.put("08", 51);
            humidityResult.put("09", 50);
            humidityResult.put("10", 50);

            // Starts at i = 1, so the newest point is one hour before the start of the current
            // hour.
            for (int i = 1; i <= 24; i++) {
                FanReport report = new FanReport();
                report.setTime(now - i * 60 * 60);
                // The key is the two-digit hour of the point's own time; the table has all 24 keys
                // from "00" to "23", so every lookup finds a value.
                report.setT(temperatureResult.get(DateUtils.formatDate(report.getTime() * 1000, "HH")));
                // The newest point is forced to 26 whatever its hour maps to.
                if (i == 1) {
                    report.setT(26);
                }
                reports.add(report);
            }
        }
        Collections.sort(reports, new Comparator<FanReport>() {
            @Override
            public int compare(FanReport o1, FanReport o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
        return reports;
    }

    public abstract List<String> getReportFields();

    /**
     * With an existing snapshot only OT is refreshed, and only in the daily view, so the weekly
     * daily average never replaces it; with none, the snapshot is created from this entry's OT and
     * T. The header is redrawn either way.
     */
    private void mergeLatestReport(FanReport report) {
        if (latestReport != null) {
            if (periodType == 1) {
                latestReport.setOT(report.getOT());
            }
        } else {
            latestReport = new FanReport();
            latestReport.setOT(report.getOT());
            latestReport.setT(report.getT());
        }
        updateDisplay(latestReport);
    }

    /**
     * Only acts for report type 16. Indoor: power off shows "0" and hides the badge; otherwise T
     * is rounded (25.6 gives 26) and checked against the 99999 limit. The badge reads a text
     * resource from index 0 and a color resource from index 1 of uvLevels. Outdoor uses the
     * globally selected device's province, not this screen's device, to choose between a value and
     * "--".
     */
    protected void updateDisplay(FanReport latestReport) {
        if (latestReport == null) {
            return;
        }

        String prefix = getString(R.string.outdoor_temp) + "：";
        if (reportType == 16) {
            if (power != 1) {
                indoorTempText.setText("0");
                indoorTempBadge.setVisibility(View.INVISIBLE);
            } else {
                // 显示室内温度
                if (Math.round(latestReport.getT()) >= 99999) {
                    overLimit = true;
                    indoorTempText.setText("0");
                    indoorTempBadge.setVisibility(View.INVISIBLE);
                } else {
                    overLimit = false;
                    indoorTempBadge.setVisibility(View.VISIBLE);
                    int temp = Math.round(latestReport.getT());
                    indoorTempText.setText(temp + "");
                    int[] temperature = AirLevelHelper.INSTANCE.uvLevels(temp);
                    indoorTempBadge.setText(temperature[0]);
                    indoorTempBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(temperature[1]));
                }
                // Refreshes the share item after overLimit may have changed.
                invalidateOptionsMenu();
            }
            // 显示室外温度
            Device selectedDevice = DeviceState.Companion.getInstance().getSelectedDevice();
            if (selectedDevice == null) {
                // With no selected device the outdoor part is left as it was.
                return;
            }
            String province = selectedDevice.getProvince();
            if (!TextUtils.isEmpty(province)) {
                outdoorTempBadge.setVisibility(View.VISIBLE);
                int temp = Math.round(latestReport.getOT());
                String temperature = temp + getString(R.string.degree_centigrade);
                outdoorTempLabel.setText(prefix + temperature);
                int[] temperatureLevel = AirLevelHelper.INSTANCE.uvLevels(temp);
                outdoorTempBadge.setText(temperatureLevel[0]);
                outdoorTempBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(temperatureLevel[1]));
            } else {
                outdoorTempBadge.setVisibility(View.GONE);
                outdoorTempLabel.setText(prefix + "-- " + getString(R.string.degree_centigrade));
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartFling(MotionEvent me, MotionEvent lastPerformedGesture, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Redraws once any drag, scale or fling ends.
        chart.invalidate();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Centers the chart on the picked entry over 500 ms, against the axis its dataset depends
        // on.
        chart.centerViewToAnimated(e.getX(), e.getY(), ((LineData) chart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500);
    }

    private void dispatchWeatherData(FanApi fanApi, List<Weather> weathers) {
        // Posted to the UI thread because the whole chart chain touches views.
        runOnUiThread(() -> loadChartData(fanApi, weathers));
    }

    /**
     * Three paths: id 0 draws mock data; power off draws weather-only data without asking for
     * device reports; otherwise device reports for the current period and the subclass's fields
     * are fetched, and an empty result or an error falls back to weather-only data. Each path
     * cancels the loading dialog.
     */
    protected void loadChartData(final FanApi fanApi, final List<Weather> weathers) {
        if (deviceId == 0) {
            mergeWeatherIntoReports(generateMockReports(), weathers);
            cancelLoadingMessage();
            return;
        }

        if (power != 1) {
            applyWeatherReports(weathers);
            cancelLoadingMessage();
            return;
        }

        Disposable subscriber = fanApi.getFanReportList(deviceId, periodType, getReportFields())
                .subscribe(data -> {
                    if (data != null && !data.isEmpty()) {
                        mergeWeatherIntoReports(data, weathers);
                    } else {
                        applyWeatherReports(weathers);
                    }
                    cancelLoadingMessage();
                }, throwable -> {
                    cancelLoadingMessage();
                    ToastUtils.show("获取数据报表失败");
                    applyWeatherReports(weathers);
                });
        disposables.add(subscriber);
    }

    /**
     * Asks for weather at the device's province, city and town. A failed request passes an empty
     * list, so the chain still reaches loadChartData and the dialog is closed.
     */
    protected void loadWeather() {
        showDefaultLoading();
        // 获取对应城镇的天气信息
        DeviceApi deviceApi = new DeviceApi();
        FanApi fanApi = new FanApi();
        if (periodType == 1) {
            deviceApi.queryHourlyWeather(device.getProvince(), device.getCity(), device.getTown(),
                    1, throwable -> dispatchWeatherData(fanApi, new ArrayList<>()),
                    weatherResult -> dispatchWeatherData(fanApi, weatherResult.getWeathers()));
        } else {
            deviceApi.queryDailyWeather(device.getProvince(), device.getCity(), device.getTown(),
                    1, throwable -> dispatchWeatherData(fanApi, new ArrayList<>()),
                    weatherResult -> dispatchWeatherData(fanApi, weatherResult.getWeathers()));
        }
    }

    /**
     * Builds reports holding only OT and a time in seconds from the weather list, which is taken
     * to end with the newest entry. An empty list or any exception, a bad date included, draws the
     * zero placeholder instead.
     */
    private void applyWeatherReports(List<Weather> weathers) {
        try {
            if (!weathers.isEmpty()) {
                List<FanReport> list = new ArrayList<>();
                String pattern = "yyyy-MM-dd HH:mm";
                if (periodType == 2) {
                    pattern = "yyyy-MM-dd";
                }
                for (Weather weather : weathers) {
                    FanReport report = new FanReport();
                    if (periodType == 2) {
                        report.setOT((int) weather.getRangeTemperature().getAvg());
                    } else {
                        report.setOT((int) weather.getTemperature());
                    }
                    Date date = DateUtils.parseDate(weather.getDate(), pattern);
                    report.setTime(date.getTime() / 1000); // 单位改成秒
                    list.add(report);
                }
                mergeLatestReport(list.get(list.size() - 1));
                showReports(list);
            } else {
                showEmptyReports();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyReports();
        }
    }

    /**
     * Handles command id 2001 pushes as fan reports: it redraws the indoor part of the header
     * straight from the pushed T and, when power has changed, updates the share item, the offline
     * hint and the chart.
     */
    class FanReportMqttListener extends MqttListenerAdapter {
        @Override
        public void onBaseMessage(MqttBaseMessage message) {
            // Other command ids are ignored; the cast depends on this id check.
            if (message.getCmdId() == 2001) {
                MqttFanReport report = (MqttFanReport) message;
                if (report != null) {
                    int temp = Math.round(report.getT());
                    if (report.getPower() == 0) {
                        indoorTempText.setText("0");
                        indoorTempBadge.setVisibility(View.INVISIBLE);
                    } else {
                        if (temp >= 99999) {
                            overLimit = true;
                            indoorTempText.setText("0");
                            indoorTempBadge.setVisibility(View.INVISIBLE);
                        } else {
                            overLimit = false;
                            indoorTempBadge.setVisibility(View.VISIBLE);
                            int temp1 = Math.round(report.getT());
                            indoorTempText.setText(temp1 + "");
                            int[] temperature = AirLevelHelper.INSTANCE.uvLevels(temp1);
                            indoorTempBadge.setText(temperature[0]);
                            indoorTempBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(temperature[1]));
                        }
                        invalidateOptionsMenu();
                    }
                }
                // 一样的power则忽略
                if (power == report.getPower()) {
                    return;
                }
                invalidateOptionsMenu();
                // 设备开机时重新获取报表数据
                if (report.getPower() == 1) {
                    loadWeather();
                    offlineHint.setVisibility(View.GONE);
                } else {
                    offlineHint.setVisibility(View.VISIBLE);
                }
                // Stored before updateDisplay so the header redraw uses the new power state; a
                // null latestReport makes that call a no-op.
                power = report.getPower();
                // 更新
                updateDisplay(latestReport);
            }
        }
    }
}
