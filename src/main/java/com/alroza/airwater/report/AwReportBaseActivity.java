/*
 * Drives a device report screen that shows a live reading and a day or week chart of indoor values
 * next to outdoor weather. onCreate reads the Device and report type from the intent and registers
 * an MQTT listener. loadReports fetches the latest reading for the header; on a refresh it goes on
 * to fetchWeather. fetchWeather posts hourly or daily weather to renderWeather on the UI thread,
 * which loads history, fills in outdoor values by timestamp and hands the list to the subclass's
 * renderReports. The callbacks share currentReport (the header reading), gooseOnline and timeMode,
 * and showReport and renderReports read them.
 */
package com.alroza.airwater.report;

import android.os.Bundle;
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

import com.alroza.airwater.R;
import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.CurveTable;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.model.AwReport;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.weather.Weather;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.msg.MqttAwReport;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.ui.bindairmx.BindGooseGuideActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Subclasses supply the history data keys, the hint display and the chart drawing. This class
 * listens for gestures and selection on the chart that createChart builds.
 */
public abstract class AwReportBaseActivity extends ToolbarStatusBarActivity
        implements OnChartGestureListener, OnChartValueSelectedListener {

    protected CustomLineChart lineChart;

    /**
     * Overwritten from the intent in onCreate. showReport has one branch for 16 and one for 17;
     * any other value leaves the header untouched.
     */
    protected int reportType = 16;

    protected TextView valueText;
    protected TextView titleView2;
    protected TextView temperatureDescText;
    protected TextView humidityDescText;
    protected RoundTextView temperatureLevelView;
    protected RoundTextView humidityLevelView;

    protected TextView absoluteHumidityText;
    protected ImageView iconView;
    private TextView dayTabView;
    private TextView weekTabView;
    protected TextView subtitleText;
    protected TextView headerText;
    private FrameLayout chartContainer;
    private TextView hintText;
    private TextView disconnectedHintText;

    /**
     * Switched only by the two tab views. It picks hourly or daily weather, the date pattern used
     * to parse weather dates, and the mode passed to getAwReports.
     */
    protected int timeMode = TIME_MODE_DAY;
    protected Device device;
    protected long deviceId;

    /**
     * Header reading, created lazily by updateCurrentReport or loadReports. Later updates
     * overwrite only some of its fields, so indoor and outdoor values can come from different
     * requests.
     */
    private AwReport currentReport;

    private MqttReportListener mqttListener;
    protected View bluetoothTipView;
    private View gooseGuideView;
    /**
     * Lets onResume skip the load on the first resume, which directly follows onCreate.
     */
    private boolean firstResume = true;
    /**
     * Starts at 1 until a server reply or an MQTT message says otherwise. showReport needs it to
     * be 1 before it shows the type 16 indoor value, and it is passed to renderReports.
     */
    private int gooseOnline = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra that is not a Device, including a missing one, leaves device null and ends the
        // activity below.
        Serializable extra = getIntent().getSerializableExtra(AwReportBaseActivity.REPORT_BUNDLE_DEVICE);
        if (extra instanceof Device) {
            device = (Device) extra;
        }
        if (device == null) {
            ToastUtils.show("无效参数");
            finish();
            // Returning before setContentView means no view lookups run for an invalid launch.
            return;
        }
        deviceId = device.getId();
        reportType = getIntent().getIntExtra(AwReportBaseActivity.REPORT_BUNDLE_TYPE, 16);
        setContentView(R.layout.aw_activity_report_detail);
        initViews();
        initBindViews();

        // A device id of 0 gets no MQTT listener and no menu, and renderWeather feeds it
        // placeholder data instead of server history.
        if (deviceId != 0) {
            mqttListener = new MqttReportListener();
            MqttAwManager.getInstance().addListener(mqttListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (deviceId != 0) {
            getMenuInflater().inflate(R.menu.menu_aw_report_detail, menu);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes refresh only the live header reading (refresh false), without re-querying
        // weather or history.
        if (!firstResume) {
            loadReports(false);
        }
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field keeps a second onDestroy call from removing the listener twice.
        if (mqttListener != null) {
            MqttAwManager.getInstance().removeListener(mqttListener);
            mqttListener = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (deviceId != 0) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo != null) {
                MenuItem item = menu.findItem(R.id.menu_share_report);
                // The menu item exists here because the menu was inflated under the same deviceId
                // != 0 condition in onCreateOptionsMenu.
                if (userInfo.getShareInStyle() == 1) {
                    item.setIcon(R.mipmap.ic_share_share_color);
                } else {
                    item.setIcon(R.mipmap.ic_share_share);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (deviceId != 0 && item.getItemId() == R.id.menu_share_report) {
            // Report type 16 maps to share template 10002 and every other type to 10001.
            int shareTempId = reportType == 16 ? 10002 : 10001;
            AwReportShareActivity.start(this, device, shareTempId);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the error and success callbacks end in postWeatherToUi. A failed query passes an empty
     * list, so renderWeather still runs and dismisses the loading dialog shown here.
     */
    protected void fetchWeather() {
        showDefaultLoading();
        DeviceApi deviceApi = new DeviceApi();
        if (timeMode == TIME_MODE_DAY) {
            deviceApi.queryHourlyWeather(device.getProvince(), device.getCity(), device.getTown(),
                    1, throwable -> {
                        postWeatherToUi(deviceApi, new ArrayList<>());
                    }, locationWeather -> {
                        postWeatherToUi(deviceApi, locationWeather.getWeathers());
                    });
        } else {
            deviceApi.queryDailyWeather(device.getProvince(), device.getCity(), device.getTown(),
                    1, throwable -> {
                        postWeatherToUi(deviceApi, new ArrayList<>());
                    }, locationWeather -> {
                        postWeatherToUi(deviceApi, locationWeather.getWeathers());
                    });
        }
    }

    /**
     * 渲染天气数据，在主线程中
     */
    protected void renderWeather(DeviceApi deviceApi, List<Weather> weathers) {
        // With no real device, generated reports stand in for history and the weather is merged
        // into them as usual.
        if (deviceId == 0) {
            List<AwReport> awReports = buildPlaceholderReports();
            // 显示假数据
            mergeWeatherIntoReports(awReports, weathers);
            cancelLoadingMessage();
        } else {
            // A non-empty history gets outdoor weather merged in. An empty history or a failed
            // request falls back to a chart built from weather alone. The loading dialog is
            // dismissed on every path.
            Disposable reportDisposable = deviceApi.getAwReports(deviceId, timeMode, getDataKeys(), 30)
                    .subscribe(awReports -> {
                        if (awReports != null && !awReports.isEmpty()) {
                            mergeWeatherIntoReports(awReports, weathers);
                        } else {
                            handleWeatherList(weathers);
                        }
                        cancelLoadingMessage();
                    }, throwable -> {
                        cancelLoadingMessage();
                        ToastUtils.show("获取数据报表失败");
                        handleWeatherList(weathers);
                    });
            // Kept in the inherited disposables collection together with the other subscriptions
            // of this activity.
            this.disposables.add(reportDisposable);
        }
    }

    /**
     * Field keys requested for the history chart, chosen by each subclass.
     */
    public abstract List<String> getDataKeys();

    /**
     * renderWeather touches views and starts UI work, so it is always invoked through
     * runOnUiThread whatever thread the weather callback arrives on.
     */
    private void postWeatherToUi(DeviceApi deviceApi, List<Weather> weathers) {
        runOnUiThread(() -> {
            renderWeather(deviceApi, weathers);
        });
    }

    // 报表数据为空时，尝试用天气数据补齐数据表
    private void handleWeatherList(List<Weather> weathers) {
        // Builds reports that carry only outdoor values, in hundredths: humidity 0.55 becomes OH
        // 5500 and temperature 23.4 becomes OT 2340. Indoor T and H stay at their defaults. Any
        // exception, such as an unparsable date or a missing range, turns into the all-zero chart
        // from showEmptyReports.
        try {
            if (!weathers.isEmpty()) {
                List<AwReport> reports = new ArrayList<>();
                String pattern = "yyyy-MM-dd HH:mm";
                if (timeMode == TIME_MODE_WEEK) {
                    pattern = "yyyy-MM-dd";
                }
                for (Weather weather : weathers) {
                    AwReport report = new AwReport();
                    if (timeMode == TIME_MODE_WEEK) {
                        report.setOH((int) (10000 * weather.getRangeHumidity().getAvg()));
                        report.setOT((int) (100 * weather.getRangeTemperature().getAvg()));
                    } else {
                        report.setOH((int) (10000 * weather.getHumidity()));
                        report.setOT((int) (100 * weather.getTemperature()));
                    }
                    // Times are epoch seconds, the same unit as server reports, so the chart axis
                    // lines up.
                    report.setTime(DateUtils.parseDate(weather.getDate(), pattern).getTime() / 1000);
                    reports.add(report);
                }
                // Takes the last element in the order the weather arrived; this list is not sorted
                // first.
                updateCurrentReport(reports.get(reports.size() - 1));
                renderReports(reports, gooseOnline);
            } else {
                showEmptyReports();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyReports();
        }
    }

    /**
     * Once a header reading exists, only day mode refreshes its outdoor values. Week mode keeps
     * them, so switching to daily averages does not replace the current outdoor figure. The first
     * call copies both outdoor and indoor values.
     */
    private void updateCurrentReport(AwReport newReport) {
        if (currentReport != null) {
            if (timeMode == TIME_MODE_DAY) {
                currentReport.setOT(newReport.getOT());
                currentReport.setOH(newReport.getOH());
            }
        } else {
            currentReport = new AwReport();
            currentReport.setOT(newReport.getOT());
            currentReport.setOH(newReport.getOH());

            currentReport.setT(newReport.getT());
            currentReport.setH(newReport.getH());
        }

        showReport(currentReport);
    }

    /**
     * Precondition: reports must be non-empty, because the last element is read after sorting.
     * Both callers ensure this. Sorting ascending makes that last element the newest report.
     */
    protected void mergeWeatherIntoReports(List<AwReport> reports, List<Weather> weathers) {
        // 按照时间增序排列
        Collections.sort(reports, (t1, t2) -> (int) (t1.getTime() - t2.getTime()));
        // 把外界天气数据补充至报表
        if (!weathers.isEmpty()) {
            Map<Long, Weather> weatherMap = new HashMap<>();

            String weatherDateFormat = "yyyy-MM-dd HH:mm";
            if (timeMode == TIME_MODE_WEEK) {
                weatherDateFormat = "yyyy-MM-dd";
            }
            try {
                for (Weather weather : weathers) {
                    long timeSecond = DateUtils.parseDate(weather.getDate(), weatherDateFormat).getTime() / 1000;
                    // Keys are epoch seconds parsed with the pattern for the current mode. If two
                    // weather entries share a date, the later one wins. A parse failure stops the
                    // loop but keeps the entries already added.
                    weatherMap.put(timeSecond, weather);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (AwReport report : reports) {
                // Matching needs exactly the same second. A report at 14:00 picks up weather dated
                // 14:00; a report at 14:05 gets none and keeps its own outdoor values.
                Weather weather = weatherMap.get(report.getTime());
                if (weather != null) {
                    if (timeMode == TIME_MODE_WEEK) {
                        report.setOH((int) (10000 * weather.getRangeHumidity().getAvg()));
                        report.setOT((int) (100 * weather.getRangeTemperature().getAvg()));
                    } else {
                        report.setOH((int) (10000 * weather.getHumidity()));
                        report.setOT((int) (100 * weather.getTemperature()));
                    }
                }
            }
        }

        updateCurrentReport(reports.get(reports.size() - 1));
        renderReports(reports, gooseOnline);
    }

    /**
     * Generates indoor-only readings in hundredths. Week mode makes one entry per day for the 30
     * days before today, with humidity 49 to 51 and temperature 22 to 26 from nextInt(3) and
     * nextInt(5). Day mode makes one entry per hour for the 24 hours before the current hour,
     * taken from the fixed tables below.
     */
    private List<AwReport> buildPlaceholderReports() {
        List<AwReport> reports = new ArrayList<>();

        Random random = new Random();
        if (timeMode == TIME_MODE_WEEK) {
            // 设置起始小时
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The millisecond field is never cleared, but integer division by 1000 drops it, so
            // the time is whole seconds.
            long time = calendar.getTimeInMillis() / 1000;

            // 模拟30天的温湿度数据
            for (int index = 1; index <= 30; index++) {
                int showH = 49 + random.nextInt(3);
                int showT = 22 + random.nextInt(5);

                AwReport report = new AwReport();
                // index starts at 1, so today itself is never included; the span runs from 1 to 30
                // days back.
                report.setTime(time - 60 * 60 * 24 * index);
                report.setH(showH * 100);
                report.setT(showT * 100);
                report.setGooseOnline(1);
                reports.add(report);
            }
        } else {
            // 设置起始小时
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long time = calendar.getTimeInMillis() / 1000;

            // Keys are two-digit hours "00" to "23", matching the "HH" format used below. All 24
            // are present, so the lookups never return null.
            Map<String, Integer> temperatureMap = new HashMap<>();
            temperatureMap.put("11", 26);
            temperatureMap.put("12", 26);
            temperatureMap.put("13", 26);
            temperatureMap.put("14", 26);
            temperatureMap.put("15", 26);
            temperatureMap.put("16", 26);
            temperatureMap.put("17", 26);
            temperatureMap.put("18", 26);
            temperatureMap.put("19", 25);
            temperatureMap.put("20", 25);
            temperatureMap.put("21", 25);
            temperatureMap.put("22", 25);
            temperatureMap.put("23", 24);
            temperatureMap.put("00", 24);
            temperatureMap.put("01", 23);
            temperatureMap.put("02", 23);
            temperatureMap.put("03", 23);
            temperatureMap.put("04", 23);
            temperatureMap.put("05", 23);
            temperatureMap.put("06", 23);
            temperatureMap.put("07", 24);
            temperatureMap.put("08", 24);
            temperatureMap.put("09", 25);
            temperatureMap.put("10", 25);

            Map<String, Integer> humidityMap = new HashMap<>();
            humidityMap.put("11", 48);
            humidityMap.put("12", 47);
            humidityMap.put("13", 50);
            humidityMap.put("14", 50);
            humidityMap.put("15", 50);
            humidityMap.put("16", 52);
            humidityMap.put("17", 50);
            humidityMap.put("18", 51);
            humidityMap.put("19", 49);
            humidityMap.put("20", 50);
            humidityMap.put("21", 50);
            humidityMap.put("22", 50);
            humidityMap.put("23", 49);
            humidityMap.put("00", 50);
            humidityMap.put("01", 51);
            humidityMap.put("02", 51);
            humidityMap.put("03", 50);
            humidityMap.put("04", 50);
            humidityMap.put("05", 49);
            humidityMap.put("06", 48);
            humidityMap.put("07", 50);
            humidityMap.put("08", 51);
            humidityMap.put("09", 50);
            humidityMap.put("10", 50);

            for (int index = 1; index <= 24; index++) {
                AwReport report = new AwReport();
                // index 1 is the start of the previous hour and index 24 the same hour a day
                // earlier.
                report.setTime(time - 60 * 60 * index);

                String hour = DateUtils.formatDate(report.getTime() * 1000, "HH");
                report.setH(humidityMap.get(hour) * 100);
                report.setT(temperatureMap.get(hour) * 100);

                // The newest entry is pinned to 5000 and 2600, which become the header values once
                // merged.
                if (index == 1) {
                    report.setH(5000);
                    report.setT(2600);
                }

                report.setGooseOnline(1);
                reports.add(report);
            }
        }

        // Ascending order is what mergeWeatherIntoReports expects when it reads the newest entry
        // from the end.
        Collections.sort(reports, (t1, t2) -> (int) (t1.getTime() - t2.getTime()));

        return reports;
    }

    /**
     * Requests keys t, t0, h and h0 with mode -1 and treats element 0 as the latest reading. It
     * updates the online state first, because that drives the hint views and the gate in
     * showReport. With refresh true, fetchWeather runs after both success and failure, so the
     * chart still loads when the live reading fails.
     */
    protected void loadReports(final boolean refresh) {
        if (refresh) {
            showDefaultLoading();
        }
        DeviceApi deviceApi = new DeviceApi();
        List<String> keys = new ArrayList<>();
        keys.add("t");
        keys.add("t0");
        keys.add("h");
        keys.add("h0");
        Disposable awReportDisposable = deviceApi.getAwReports(deviceId, -1, keys, 30)
                .subscribe(awReports -> {
                    if (awReports != null && !awReports.isEmpty()) {
                        AwReport report = awReports.get(0);

                        // 是否在线
                        onGooseOnlineChanged(report.getGooseOnline());
                        // The empty branch accepts the reading: type 16 always, type 17 only when
                        // showH is not negative. Every other case discards it.
                        if (reportType == 16
                                || reportType == 17 && report.getShowH() >= 0) {
                        } else {
                            report = null;
                        }
                        // 展示实时数据
                        if (report != null) {
                            // An existing header reading keeps its outdoor values, and only its
                            // online flag and indoor values are replaced. Otherwise the fetched
                            // object itself becomes currentReport.
                            if (currentReport != null) {
                                currentReport.setGooseOnline(report.getGooseOnline());
                                currentReport.setT(report.getShowT());
                                currentReport.setH(report.getShowH());
                            } else {
                                currentReport = report;
                            }

                            showReport(currentReport);
                        }
                    }

                    if (refresh) {
                        fetchWeather();
                    }
                }, throwable -> {
                    if (refresh) {
                        fetchWeather();
                    }
                });
        disposables.add(awReportDisposable);
    }

    /**
     * All values are in hundredths and 99999 is treated as out of range. Type 16: indoor showT
     * between 0 and 4000 with gooseOnline 1 is rounded, for example 2345 becomes 23. Otherwise "0"
     * is shown and the level view is made INVISIBLE, which keeps its layout space. Level arrays
     * hold a string resource at index 0 and a color resource at index 1.
     */
    protected void showReport(AwReport report) {
        if (report == null) {
            return;
        }

        String indoor = getString(R.string.aw_indoor) + "：";
        if (reportType == 16) {
            if (report.getShowT() <= 4000 && report.getShowT() < 99999
                    && report.getShowT() >= 0 && gooseOnline == 1) {
                temperatureLevelView.setVisibility(View.VISIBLE);
                int t = Math.round(report.getShowT() / 100f);
                valueText.setText(t + "");
                int[] levels = AirLevelHelper.INSTANCE.uvLevels(t);
                temperatureLevelView.setText(levels[0]);
                temperatureLevelView.getDelegate().setBackgroundColor(ResourceUtils.getColor(levels[1]));
            } else {
                valueText.setText("0");
                temperatureLevelView.setVisibility(View.INVISIBLE);
            }

            // The outdoor temperature has no lower bound here, so OT 0 from showEmptyReports shows
            // as 0 with a level.
            if (report.getOT() < 99999 && report.getOT() <= 4000) {
                humidityLevelView.setVisibility(View.VISIBLE);
                int t = Math.round(report.getOT() / 100f);
                String text = t + getString(R.string.common_unit_temperature);
                String text2 = indoor + text;
                temperatureDescText.setText(text2);
                int[] levels = AirLevelHelper.INSTANCE.uvLevels(t);
                humidityLevelView.setText(levels[0]);
                humidityLevelView.getDelegate().setBackgroundColor(ResourceUtils.getColor(levels[1]));
            } else {
                String text = "--" + getString(R.string.common_unit_temperature);
                String text2 = indoor + text;
                temperatureDescText.setText(text2);
                humidityLevelView.setVisibility(View.GONE);
            }
        } else if (reportType == 17) {
            humidityDescText.setVisibility(View.VISIBLE);
            // Rounded percent, for example showH 5049 gives 50.
            int h = Math.round(report.getShowH() / 100f);

            if (report.getShowH() < 99999 && report.getShowH() >= 0
                    && report.getShowH() <= 9900) {
                temperatureLevelView.setVisibility(View.VISIBLE);
                valueText.setText(AirLevelHelper.INSTANCE.percentSpan(h));
                // The curve table is keyed by whole degrees. showT 2400 looks up key 24, and with
                // showH 5000, aq = k * 50 / 100. A temperature missing from the table gives k = 0,
                // which shows the no-water text.
                Float currentK = CurveTable.INSTANCE.getCurveTable().get(Math.round(report.getShowT() / 100f));

                float aq = (currentK == null ? 0 : currentK) * (report.getShowH() / 100f) / 100;
                if (aq == 0) {
                    absoluteHumidityText.setText(getString(R.string.current_rh_no_water, 0));
                } else {
                    absoluteHumidityText.setText(getString(R.string.aw_absolute_humidity, (float) (aq == 0 ? 0 : aq)));
                }
                int[] levels = AirLevelHelper.INSTANCE.humidityLevels(h);
                temperatureLevelView.setText(levels[0]);
                temperatureLevelView.getDelegate().setBackgroundColor(ResourceUtils.getColor(levels[1]));
            } else {
                valueText.setText(AirLevelHelper.INSTANCE.percentSpan(0));
                absoluteHumidityText.setText(getString(R.string.current_rh_no_water, 0));
                temperatureLevelView.setVisibility(View.INVISIBLE);
            }

            // Integer division truncates instead of rounding: OH 5567 gives 55.
            int oh = report.getOH() / 100;

            if (report.getOH() < 99999 && report.getOH() >= 0
                    && report.getOH() <= 9900) {
                humidityLevelView.setVisibility(View.VISIBLE);
                temperatureDescText.setVisibility(View.VISIBLE);
                Float currentK = CurveTable.INSTANCE.getCurveTable().get(Math.round(report.getOT() / 100f));

                // Same curve formula as the indoor value, using outdoor OT and OH. Its result also
                // picks the outdoor level through windLevels.
                float aq = (currentK == null ? 0 : currentK) * (report.getOH() / 100f) / 100;

                String text = "0";
                if (oh != 0) {
                    text = oh + getString(R.string.common_unit_humidity);
                }

                // A truncated outdoor humidity of 0 shows the no-water text in place of the
                // computed amount.
                if (oh == 0) {
                    String text2 = indoor + text + "  " + getString(R.string.current_rh_no_water, 0);
                    humidityDescText.setText(text2);
                } else {
                    String text2 = indoor + text + "  " + getString(R.string.aw_absolute_humidity, aq);
                    humidityDescText.setText(text2);
                }
                String text2 = "在24℃时，该室外空气含水量为";
                temperatureDescText.setText(text2);

                int[] levels = AirLevelHelper.INSTANCE.windLevels(aq);
                humidityLevelView.setText(levels[0]);
                humidityLevelView.getDelegate().setBackgroundColor(ResourceUtils.getColor(levels[1]));
            } else {
                String text = "--" + getString(R.string.common_unit_humidity);
                String text2 = indoor + text + "  " + getString(R.string.current_rh_no_water, 0);
                humidityDescText.setText(text2);
                humidityLevelView.setVisibility(View.GONE);
                temperatureDescText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private and abstract, so every concrete subclass must sit in this package.
     */
    abstract void showHintText(String text);

    /**
     * Receives the chart list and the current online flag. Lists from the merge, placeholder and
     * empty paths arrive sorted ascending.
     */
    public abstract void renderReports(List<AwReport> reports, int gooseOnline);

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Redraws the chart once a gesture ends so it reflects the final zoom or scroll position.
        lineChart.invalidate();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Scrolls the chart to the tapped entry over 500 ms, using the axis of the data set that
        // owns the highlight.
        lineChart.centerViewToAnimated(e.getX(), e.getY(), ((LineData) lineChart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(),
                500);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds 24 zeroed entries stepping back an hour at a time from the current second, not
     * aligned to whole hours. After sorting, element 0 is the oldest entry, and it fills the
     * header with zero values.
     */
    public void showEmptyReports() {
        List<AwReport> awReports = new ArrayList<>();

        long time = System.currentTimeMillis() / 1000;

        for (int index = 0; index < 24; index++) {
            AwReport report = new AwReport();
            report.setTime(time - 60 * 60 * index);
            report.setOH(0);
            report.setH(0);
            report.setOT(0);
            report.setT(0);
            awReports.add(report);
        }
        Collections.sort(awReports, (t1, t2) -> (int) (t1.getTime() - t2.getTime()));
        showReport(awReports.get(0));
        renderReports(awReports, gooseOnline);
    }

    /**
     * The flag is stored first because showReport and renderReports read the field. Online hides
     * the disconnected hint and bind prompts. Offline refreshes the bind prompts, and air-water
     * type 11 shows the disconnected hint where other types show a type-specific hint.
     */
    private void onGooseOnlineChanged(int gooseOnline) {
        this.gooseOnline = gooseOnline;
        if (gooseOnline == 1) {
            disconnectedHintText.setVisibility(View.GONE);
            hideGooseViews();
            hintText.setText("当前室内数据来自蓝牙温湿度计");
            hintText.setVisibility(View.VISIBLE);
            if (reportType == 16) {
                showHintText(getString(R.string.aw_humidity_range_hint_all));
            } else if (reportType == 17) {
                showHintText(getString(R.string.aw_humidity_range_hint_humidity));
            }
        } else {
            refreshBindGuide();
            int airWaterType = device.getAirWaterType();

            if (airWaterType == 11) {
                hintText.setVisibility(View.GONE);
                disconnectedHintText.setVisibility(View.VISIBLE);
                if (reportType == 16) {
                    showHintText("当前未连接蓝牙温湿度计，无法获取室内温湿度数据，为了使室内保持恒定的湿度，营造舒适的居住环境，建议您连接蓝牙温湿度计。");
                } else if (reportType == 17) {
                    showHintText("当前未连接蓝牙温湿度计，无法获取室内温湿度数据，为了使室内保持恒定的湿度，营造舒适的居住环境，建议您连接蓝牙温湿度计。");
                }
            } else {
                if (reportType == 16) {
                    hintText.setVisibility(View.GONE);
                } else if (reportType == 17) {
                    hintText.setText("当前数据来自机身湿度计\n可能与房间整体湿度存在差异");
                    hintText.setVisibility(View.VISIBLE);
                }

                if (reportType == 16) {
                    showHintText(getString(R.string.aw_humidity_range_hint_all));
                } else if (reportType == 17) {
                    showHintText(getString(R.string.aw_humidity_range_hint_humidity));
                }
            }
        }
    }

    /**
     * Reacts only to command id 1001 and casts those messages to MqttAwReport. When the online
     * flag changes, a full reload with weather is started before the new flag is applied. Because
     * that reload is asynchronous, the field is already updated by the time its reply arrives.
     */
    class MqttReportListener extends MqttListenerAdapter {

        @Override
        public void onBaseMessage(MqttBaseMessage msg) {
            if (msg.getCmdId() == 1001) {
                MqttAwReport report = (MqttAwReport) msg;
                if (report.getGooseOnline() != gooseOnline) {
                    loadReports(true);
                }
                onGooseOnlineChanged(report.getGooseOnline());
            }
        }
    }

    /**
     * Values for timeMode: day selects hourly weather and week selects daily weather.
     */
    private static final int TIME_MODE_DAY = 1;
    private static final int TIME_MODE_WEEK = 2;

    /**
     * Removes any earlier chart from the container, so lineChart always refers to the one that is
     * attached. The chart fills the container and reports gestures and selection back to this
     * activity.
     */
    protected CustomLineChart createChart() {
        chartContainer.removeAllViews();
        lineChart = new CustomLineChart(this);
        chartContainer.addView(lineChart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);

        return lineChart;
    }

    /**
     * Intent keys: the device must be a Serializable Device, and the type is read as an int with
     * 16 as the default.
     */
    protected static final String REPORT_BUNDLE_DEVICE = "bundle_key_aw_detail";
    public static final String REPORT_BUNDLE_TYPE = "bundle_key_report_type";

    private void initViews() {
        titleView2 = findViewById(R.id.h_title2);
        temperatureLevelView = findViewById(R.id.temperature_level_tv);
        humidityLevelView = findViewById(R.id.humidity_level_tv);
        temperatureDescText = findViewById(R.id.temperature_desc_tv);
        humidityDescText = findViewById(R.id.humidity_desc_tv);
        iconView = findViewById(R.id.temperature_iv);
        subtitleText = findViewById(R.id.temperature_indoor_tv);
        absoluteHumidityText = findViewById(R.id.absolute_humidity_tv);

        valueText = findViewById(R.id.temperature_tv);

        // 低密度屏幕上缩小数值字号
        if (getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXHIGH) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        }

        dayTabView = findViewById(R.id.day_tab_tv);
        dayTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing. A switch recolors both
                // tabs and reloads weather, which then reloads history for the new mode; the
                // header reading is kept.
                if (timeMode != TIME_MODE_DAY) {
                    timeMode = TIME_MODE_DAY;
                    dayTabView.setTextColor(getResources().getColor(R.color.white));
                    weekTabView.setTextColor(getResources().getColor(R.color.text_tertiary));

                    fetchWeather();
                }
            }
        });
        weekTabView = findViewById(R.id.week_tab_tv);
        weekTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeMode != TIME_MODE_WEEK) {
                    timeMode = TIME_MODE_WEEK;
                    weekTabView.setTextColor(getResources().getColor(R.color.white));
                    dayTabView.setTextColor(getResources().getColor(R.color.text_tertiary));

                    fetchWeather();
                }
            }
        });
        headerText = findViewById(R.id.title_text);
        chartContainer = findViewById(R.id.chart_container);
        hintText = findViewById(R.id.tv_hint);
        // Stays hidden until onGooseOnlineChanged chooses a message.
        hintText.setVisibility(View.GONE);
        disconnectedHintText = findViewById(R.id.tv_back_hint);

    }

    /**
     * Cancel clears a static application flag for the current report type (appCreated for 16,
     * appReady otherwise). refreshBindGuide shows the tip only while that flag is true, so
     * dismissing it keeps it hidden for that type. Both bind entry points open the guide for the
     * device's air-water type.
     */
    private void initBindViews() {
        bluetoothTipView = findViewById(R.id.cl_detect_mqtt);

        bluetoothTipView.setVisibility(View.GONE);
        View btnBind = findViewById(R.id.bt_bind);
        View btnCancel = findViewById(R.id.iv_cancel);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("蓝牙温湿度计未连接");
        btnCancel.setOnClickListener(v -> {
            if (reportType == 16) {
                AirMxApplication.appCreated = false;
            } else {
                AirMxApplication.appReady = false;
            }
            hideGooseViews();
        });
        btnBind.setOnClickListener(v -> {
            BindGooseGuideActivity.Companion.start(AwReportBaseActivity.this, device.getAirWaterType());
        });

        gooseGuideView = findViewById(R.id.tv_no_device_hint);
        gooseGuideView.setOnClickListener(v -> {
            BindGooseGuideActivity.Companion.start(AwReportBaseActivity.this, device.getAirWaterType());
        });
    }

    /**
     * Types 20, 21 and 30 show the guide link; other types show the tip only if its static flag is
     * still set. Nothing here hides a tip that is already visible; hideGooseViews does that.
     */
    private void refreshBindGuide() {
        int airWaterType = device.getAirWaterType();
        if (airWaterType == 20
                || airWaterType == 21
                || airWaterType == 30) {
            gooseGuideView.setVisibility(View.VISIBLE);
            gooseGuideView.setOnClickListener(v -> {
                BindGooseGuideActivity.Companion.start(this, device.getAirWaterType());
            });
        } else {
            if (bluetoothTipView == null) {
                return;
            }

            if (reportType == 16 && AirMxApplication.appCreated) {
                bluetoothTipView.setVisibility(View.VISIBLE);
            } else if (reportType == 17 && AirMxApplication.appReady) {
                bluetoothTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bluetoothTipView is checked for null but gooseGuideView is not, so this relies on
     * initBindViews having run.
     */
    private void hideGooseViews() {
        if (bluetoothTipView != null) {
            bluetoothTipView.setVisibility(View.GONE);
        }

        gooseGuideView.setVisibility(View.GONE);
    }

}
