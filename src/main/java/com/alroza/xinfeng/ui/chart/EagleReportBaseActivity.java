/*
 * Shows a report screen for one device: a header with the current indoor value, an outdoor value
 * and level badges, plus a line chart that subclasses draw in showReports. fetchReports starts two
 * independent requests. The first fills the header from the first item of a latest-values
 * snapshot. The second queries hourly or daily weather, then loadReports fetches the series for
 * getDataTypes and reportMode. That series is sorted and merged with the weather by epoch second;
 * if it fails or has fewer than two items, it is rebuilt from weather alone, and as a last resort
 * filled with 24 zero placeholders. An MQTT listener and the static tipEnabled flag decide whether
 * the offline tip is shown.
 */
package com.alroza.xinfeng.ui.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api2.DeviceApi;

import com.alroza.airwater.report.AwReportShareActivity;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.TimedCommand;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.SnowReport;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.weather.LocationWeather;
import com.alroza.xinfeng.mqtt.MqttListenerAdapter;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.ui.snow.SelectBindSnowActivity;
import com.alroza.xinfeng.ui.snow.SnowNavigator;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.alroza.xinfeng.util.DateUtils;
import com.flyco.roundview.RoundTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.net.ApiRequester;
import com.briroza.core.util.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public abstract class EagleReportBaseActivity extends ToolbarStatusBarActivity implements OnChartGestureListener, OnChartValueSelectedListener {

	/**
	 * Re-evaluates the offline tip only for messages whose command id is 20 and ignores all
	 * others. It is registered in onCreate when deviceId is non-zero and removed in onDestroy.
	 */
	class EagleMessageListener extends MqttListenerAdapter {
		@Override
		public void onBaseMessage(MqttBaseMessage msg) {
			if (msg.getCmdId() == 20) {
				updateTipVisibility();
			}
		}
	}

	/**
	 * Created by createChart. The gesture and selection callbacks below are attached only to this
	 * chart, so they never run before it exists.
	 */
	protected CustomLineChart lineChart;
	private FrameLayout chartContainer;
	/**
	 * Static, so closing the tip disables it for every instance of every subclass for the rest of
	 * the process; onResume re-applies this state.
	 */
	private static boolean tipEnabled = true;
	private EagleMessageListener eagleListener;

	/**
	 * A value of 0 turns off the share menu and the MQTT listener registration.
	 */
	protected long deviceId;
	private Device device;
	// 16: temperature, 17: humidity, 18: CO2, 19: PM2.5
	protected int reportType = 16;
	// 1: hourly data, 2: daily data
	protected int reportMode = 1;
	protected ImageView iconView;
	protected TextView subtitleView;
	protected RoundTextView primaryBadge;
	protected RoundTextView secondaryBadge;
	protected TextView mainValueView;
	protected TextView secondaryInfoView;
	protected TextView footerView;
	protected TextView dailyTab;
	protected TextView monthlyTab;
	protected TextView titleView3;
	protected TextView unitView;
	protected ImageView shareIconView;

	protected View tipView;

	private boolean dataLoaded = false;


	@Override
	public int getToolbarTitleResId() {
		return 0;
	}

	/**
	 * Receives a non-empty report list to draw. In the merged and weather-only paths, the header
	 * already shows the last element of this list.
	 */
	public abstract void showReports(List<SnowReport> reports);

	/**
	 * Matches weather and air entries to reports by exact epoch second. Each entry's date is
	 * parsed with the mode's pattern and divided by 1000, so a report only matches when its
	 * getTime() equals that second. Outdoor values are stored scaled like the indoor ones: a
	 * temperature of 21.5 becomes 2150 and later displays as round(21.5) = 22, and a humidity of
	 * 0.65 becomes 6500 and displays as 65.
	 */
	private void mergeWeather(final List<SnowReport> reports, LocationWeather weather) {
		if (weather != null) {
			List<com.alroza.xinfeng.model.weather.Weather> weathers = weather.getWeathers();
			List<com.alroza.xinfeng.model.weather.Air> airs = weather.getAirs();
			String pattern = "yyyy-MM-dd HH:mm";
			if (reportMode == 2) {
				pattern = "yyyy-MM-dd";
			}
			Map<Long, com.alroza.xinfeng.model.weather.Weather> weatherMap = new HashMap<>();
			if (weathers != null && !weathers.isEmpty()) {
				// The try wraps the whole loop, so one unparsable date keeps the entries already
				// added and drops every entry after it.
				try {
					for (com.alroza.xinfeng.model.weather.Weather w : weathers) {
						weatherMap.put(DateUtils.parseDate(w.getDate(), pattern).getTime() / 1000, w);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<Long, com.alroza.xinfeng.model.weather.Air> airMap = new HashMap<>();
			if (airs != null && !airs.isEmpty()) {
				try {
					for (com.alroza.xinfeng.model.weather.Air w : airs) {
						airMap.put(DateUtils.parseDate(w.getDate(), pattern).getTime() / 1000, w);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reports without a matching weather or air entry keep the outdoor fields they arrived
			// with.
			for (SnowReport r : reports) {
				com.alroza.xinfeng.model.weather.Weather w = weatherMap.get(r.getTime());
				if (w != null) {
					if (reportMode == 2) {
						r.setOh((int) (w.getRangeHumidity().getAvg() * 10000));
						r.setOt((int) (w.getRangeTemperature().getAvg() * 100));
					} else {
						r.setOh((int) (w.getHumidity() * 10000));
						r.setOt((int) (w.getTemperature() * 100));
					}
				}

				com.alroza.xinfeng.model.weather.Air a = airMap.get(r.getTime());
				if (a != null) {
					if (reportMode == 2) {
						r.setOpm25((int) a.getRangePm25().getAvg());
					} else {
						r.setOpm25(a.getPm25());
					}
				}
			}
		}
		// The caller only passes lists with more than one item, so this index is valid. It
		// replaces whatever the snapshot request put in the header with the last report.
		SnowReport r = reports.get(reports.size() - 1);
		showReportValues(r);
		showReports(reports);
	}

	/**
	 * Any online status other than 1 shows the tip, unless the user closed it earlier (tipEnabled
	 * false).
	 */
	private void updateTipVisibility() {
		if (tipView != null) {
			// status 1 means the device is online
			if (MqttEagleManager.getInstance().getOnlineStatus() == 1) {
				hideTip();
			} else {
				if (tipEnabled) {
					tipView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void hideTip() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after setContentView, because it looks up the tip views. The tip starts hidden
	 * until updateTipVisibility decides. The settings button passes whether the status is exactly
	 * 0, together with the retry limit.
	 */
	private void setupTip() {
		tipView = findViewById(R.id.device_tip_container);
		tipView.setVisibility(View.GONE);
		View close = findViewById(R.id.device_tip_close);
		View setting = findViewById(R.id.device_tip_setting);
		close.setOnClickListener(v -> {
			tipEnabled = false;
			hideTip();
		});
		setting.setOnClickListener(v -> {
			int status = MqttEagleManager.getInstance().getOnlineStatus();
			int netRetry = MqttEagleManager.getInstance().getMaxRetry();
			SnowNavigator.openOfflineHint(this, deviceId, device.getKey(), device.getVersion(),
					status == 0, netRetry);
		});
	}

	/**
	 * Passed as the type filter of the series request in loadReports.
	 */
	public abstract String[] getDataTypes();

	private void initViews() {
		titleView3 = findViewById(R.id.chart_report_title3);
		primaryBadge = findViewById(R.id.chart_report_primary_badge);
		secondaryBadge = findViewById(R.id.chart_report_secondary_badge);
		secondaryInfoView = findViewById(R.id.chart_report_secondary_info);
		iconView = findViewById(R.id.chart_report_icon);
		unitView = findViewById(R.id.chart_report_unit);
		subtitleView = findViewById(R.id.chart_report_subtitle);
		mainValueView = findViewById(R.id.chart_report_main_value);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float mDensity = metrics.densityDpi;
		// Screens below 480 dpi get a 50sp main value; at 480 dpi and above, the size from the
		// layout stays.
		if (mDensity < 480) {
			mainValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
		}


		dailyTab = findViewById(R.id.chart_report_tab_1);
		dailyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refetches only when the mode actually changes, so tapping the active tab again
				// does nothing. The tab colours swap before the request starts.
				if (reportMode != 1) {
					reportMode = 1;
					dailyTab.setTextColor(getResources().getColor(R.color.blue_text));
					monthlyTab.setTextColor(getResources().getColor(R.color.black_text));
					fetchReports();
				}
			}
		});
		monthlyTab = findViewById(R.id.chart_report_tab_2);
		monthlyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reportMode != 2) {
					reportMode = 2;
					monthlyTab.setTextColor(getResources().getColor(R.color.blue_text));
					dailyTab.setTextColor(getResources().getColor(R.color.black_text));
					fetchReports();
				}
			}
		});
		footerView = findViewById(R.id.chart_report_footer);
		chartContainer = findViewById(R.id.chart_report_chart_container);

		shareIconView = findViewById(R.id.chart_report_icon2);
	}

	/**
	 * 99999 or above, or a negative value, marks a missing reading. In that case the view shows
	 * "0" for the main value or "--" for outdoor, and hides the badge. Badges are made visible
	 * first, then hidden for a missing reading.
	 */
	protected void showReportValues(SnowReport value) {
		// A null report leaves every header view as it was.
		if (value != null) {
			primaryBadge.setVisibility(View.VISIBLE);
			secondaryBadge.setVisibility(View.VISIBLE);
			String holder = getString(R.string.outdoor_environment) + "：";
			if (reportType == 19) {
				int pm25 = value.getPm25();
				if (pm25 < 99999 && pm25 >= 0) {
					mainValueView.setText(pm25 + "");
					int[] arr = AirLevelHelper.INSTANCE.pm25Levels(pm25);
					primaryBadge.setText(arr[0]);
					primaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				} else {
					mainValueView.setText("0");
					primaryBadge.setVisibility(View.INVISIBLE);
				}
				int opm25 = value.getOpm25();
				if (opm25 < 99999 && opm25 >= 0) {
					secondaryInfoView.setText(holder + opm25 + getString(R.string.unit_microgram));
					int[] arr = AirLevelHelper.INSTANCE.pm25Levels(opm25);
					secondaryBadge.setText(arr[0]);
					secondaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				} else {
					secondaryInfoView.setText(holder + "--" + getString(R.string.unit_microgram));
					secondaryBadge.setVisibility(View.GONE);
				}

			} else if (reportType == 18) {
				// Reads the CO2 field but classifies it with the TVOC level table. This type has
				// no outdoor counterpart, so the outdoor text and badge are hidden.
				int tvoc = value.getCo2();
				if (tvoc < 99999 && tvoc >= 0) {
					mainValueView.setText(tvoc + "");
					int[] arr = AirLevelHelper.INSTANCE.tvocLevels(tvoc);
					primaryBadge.setText(arr[0]);
					primaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				} else {
					mainValueView.setText("0");
					primaryBadge.setVisibility(View.INVISIBLE);
				}
				secondaryInfoView.setVisibility(View.GONE);
				secondaryBadge.setVisibility(View.GONE);
			} else if (reportType == 16) {
				// Only the upper bound marks a missing reading here, so negative temperatures
				// display: -350 becomes Math.round(-3.5f) = -3.
				if (value.getT() >= 99999) {
					mainValueView.setText("0");
					primaryBadge.setVisibility(View.INVISIBLE);
				} else {
					// Values are stored in hundredths, so 2150 rounds to 22.
					int temp = Math.round(value.getT() / 100f);
					mainValueView.setText(temp + "");
					int[] arr = AirLevelHelper.INSTANCE.uvLevels(temp);
					primaryBadge.setText(arr[0]);
					primaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				}
				String tipInfo = "";
				if (value.getOt() >= 99999) {
					tipInfo = "--" + getString(R.string.temp_unit);
					secondaryInfoView.setText(holder + tipInfo);
					secondaryBadge.setVisibility(View.GONE);
				} else {
					int temp = Math.round(value.getOt() / 100f);
					tipInfo = temp + getString(R.string.temp_unit);
					secondaryInfoView.setText(holder + tipInfo);
					int[] arr = AirLevelHelper.INSTANCE.uvLevels(temp);
					secondaryBadge.setText(arr[0]);
					secondaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				}
			} else if (reportType == 17) {
				// The rounded value is computed before the range check but is used only when the
				// reading is in range, for example 6500 shows as 65.
				int temp = Math.round(value.getH() / 100f);
				if (value.getH() < 99999 && value.getH() >= 0) {
					mainValueView.setText(temp + "");
					int[] arr = AirLevelHelper.INSTANCE.humidityLevels(temp);
					primaryBadge.setText(arr[0]);
					primaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				} else {
					mainValueView.setText("0");
					primaryBadge.setVisibility(View.INVISIBLE);
				}
				temp = Math.round(value.getOh() / 100f);
				String tipInfo = "";
				if (value.getOh() < 99999 && value.getOh() >= 0) {
					tipInfo = temp + getString(R.string.temp_unit2);
					secondaryInfoView.setText(holder + tipInfo);
					int[] arr = AirLevelHelper.INSTANCE.humidityLevels(temp);
					secondaryBadge.setText(arr[0]);
					secondaryBadge.getDelegate().setBackgroundColor(ResourceUtils.getColor(arr[1]));
				} else {
					tipInfo = "--" + getString(R.string.temp_unit2);
					secondaryInfoView.setText(holder + tipInfo);
					secondaryBadge.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Animates the viewport over 500 ms so the tapped entry sits at the centre, using the Y axis
	 * of the dataset that entry belongs to.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		lineChart.centerViewToAnimated(e.getX(), e.getY(),
				((LineData) lineChart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500L);
	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Builds 24 zero-valued reports, one per hour going back from now, so the chart has an empty
	 * frame to draw. The header is not updated.
	 */
	public void showEmptyReports() {
		List<SnowReport> reports = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 24; i++) {
			SnowReport report = new SnowReport();
			report.setTime(now - (i * 60 * 60));
			report.setOpm25(0);
			report.setPm25(0);
			report.setCo2(0);
			report.setOh(0);
			report.setH(0);
			report.setOt(0);
			report.setT(0);
			reports.add(report);
		}
		// Sorts oldest first. Time differences are at most 82800 seconds, so the int cast of the
		// difference cannot overflow.
		Collections.sort(reports, (o1, o2) -> (int) (o1.getTime() - o2.getTime()));
		showReports(reports);
	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

	}

	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	@Override
	public void onChartTranslate(MotionEvent me1, float velocityX, float velocityY) {

	}

	@Override
	public void onChartScale(MotionEvent me1, float velocityX, float velocityY) {

	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {

	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
		// Redraws once each gesture ends so the chart reflects the final pan or zoom.
		lineChart.invalidate();
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {

	}

	/**
	 * Removing the old views first means repeated calls replace the chart instead of stacking
	 * charts. This activity becomes the chart's gesture and selection listener.
	 */
	protected CustomLineChart createChart() {
		chartContainer.removeAllViews();
		lineChart = new CustomLineChart(this);
		chartContainer.addView(lineChart, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// add listener
		lineChart.setOnChartGestureListener(this);
		lineChart.setOnChartValueSelectedListener(this);
		return lineChart;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this report when the bind-selection screen returns RESULT_OK.
		if (requestCode == SelectBindSnowActivity.requestCode
				&& resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Serializable bundle = getIntent().getSerializableExtra("bundle_key_eagle_info");
		if (bundle instanceof Device) {
			device = (Device) bundle;
		}
		// A missing or non-Device extra toasts and finishes before setContentView, and the return
		// skips initViews and the tip setup, which need the layout.
		if (device == null) {
			ToastUtils.show("无效参数");
			finish();
			return;
		}
		deviceId = device.getId();
		// Missing extra defaults to 16, the temperature report.
		reportType = getIntent().getIntExtra("bundle_key_chart_report_type", 16);

		setContentView(R.layout.chart_activity_snow_report);
		initViews();

		setupTip();
		// Applies the current status right away, because a command-20 message may never arrive.
		// The listener is added only for a non-zero id, which matches the guard in onDestroy.
		if (deviceId != 0L) {
			updateTipVisibility();
			eagleListener = new EagleMessageListener();
			MqttEagleManager.getInstance().addListener(eagleListener);
		}
	}

	private static final int MENU_ID_SHARE = R.id.action_share;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only for a non-zero id. The same guard in onPrepareOptionsMenu and
		// onOptionsItemSelected means findItem there always finds the inflated share item.
		if (deviceId != 0) {
			getMenuInflater().inflate(R.menu.menu_options_share_settings, menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eagleListener != null) {
			MqttEagleManager.getInstance().removeListener(eagleListener);
			eagleListener = null;
		}
	}

	/**
	 * Delivered on the main thread. It hides the tip only when a stop command targets this
	 * screen's device.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventClose(TimedCommand val) {
		if (val.isStop() && val.getDeviceId() == deviceId) {
			hideTip();
		}
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (deviceId != 0) {
			int id = item.getItemId();
			if (id == MENU_ID_SHARE) {
				int templateType;
				// Maps the report type to a share template: 16 → 10003, 17 → 10004, 18 → 10002,
				// and 19 or any other type → 10001.
				switch (reportType) {
					case 16:
						templateType = 10003;
						break;
					case 17:
						templateType = 10004;
						break;
					case 18:
						templateType = 10002;
						break;
					default:
						templateType = 10001;
						break;
				}
				AwReportShareActivity.start(this, device, templateType);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (deviceId != 0) {
			UserInfo user = UserManager.getInstance().getUserInfo();
			if (user != null) {
				MenuItem shareMenu = menu.findItem(MENU_ID_SHARE);
				int shareIcon;
				// A share style of 1 selects the white icon; any other value selects the default
				// icon.
				if (user.getShareInStyle() == 1) {
					shareIcon = R.mipmap.icon_share_white;
				} else {
					shareIcon = R.mipmap.icon_share;
				}
				shareMenu.setIcon(shareIcon);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applies a close made on another screen while this one was in the background, because
		// tipEnabled is static.
		if (!tipEnabled && tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the loading indicator, which only loadReports' callbacks dismiss. The snapshot request
	 * (no types, mode 0) and the weather-then-series chain are independent, and either may finish
	 * last and set the header.
	 */
	protected void fetchReports() {
		showDefaultLoading();
		dataLoaded = false;
		new ApiRequester().getSnowReport(deviceId, null, 0, new ApiCallback<ApiResponse<ArrayList<SnowReport>>>() {
			@Override
			public void onError(String msg) {
				super.onError(msg);
				dataLoaded = false;
			}

			@Override
			public void onSuccess(Call<ApiResponse<ArrayList<SnowReport>>> call, Response<ApiResponse<ArrayList<SnowReport>>> response) {
				super.onSuccess(call, response);
				// Assumes a non-null response body. Only the first item feeds the header.
				List<SnowReport> reports = response.body().data;
				if (reports == null || reports.isEmpty() || reports.get(0) == null) {
					dataLoaded = false;
				} else {
					dataLoaded = true;
					showReportValues(reports.get(0));
				}
			}
		});

		DeviceApi api = new DeviceApi();
		// Mode 1 queries hourly weather, any other mode daily weather. Both the error and the
		// success callback call loadReports, so the series is requested even when the weather
		// query fails (weather is then null).
		if (reportMode == 1) {
			api.queryHourlyWeather(device.getProvince(), device.getCity(), device.getTown(), 1,
					error -> loadReports(null),
					weather -> loadReports(weather));
		} else {
			api.queryDailyWeather(device.getProvince(), device.getCity(), device.getTown(), 1,
					error -> loadReports(null),
					weather -> loadReports(weather));
		}
	}

	/**
	 * Both callbacks dismiss the loading indicator. A failure shows a toast and falls back to
	 * weather-only reports. A null series, or one with 0 or 1 items, also uses the weather. Only
	 * more than one item is sorted and merged.
	 */
	private void loadReports(LocationWeather weather) {
		new ApiRequester().getSnowReport(deviceId, getDataTypes(), reportMode, new ApiCallback<ApiResponse<ArrayList<SnowReport>>>() {
			@Override
			public void onError(String msg) {
				super.onError(msg);
				cancelLoadingMessage();
				ToastUtils.show("获取数据报表失败");
				buildReportsFromWeather(weather);
			}

			@Override
			public void onSuccess(Call<ApiResponse<ArrayList<SnowReport>>> call, Response<ApiResponse<ArrayList<SnowReport>>> response) {
				super.onSuccess(call, response);
				List<SnowReport> reports = response.body().data;
				if (reports != null) {
					if (reports.size() > 1) {
						if (reports != null) {
							Collections.sort(reports);
						}
						mergeWeather(reports, weather);
					} else {
						buildReportsFromWeather(weather);
					}
				} else {
					buildReportsFromWeather(weather);
				}
				cancelLoadingMessage();
			}
		});
	}

	/**
	 * Pairs air with weather by list index, not by date, so a shorter air list leaves later
	 * reports without outdoor PM2.5. A null weather list, a null range or an unparsable date
	 * throws, and the catch falls back to the 24 empty placeholders.
	 */
	private void buildReportsFromWeather(LocationWeather weather) {
		try {
			if (weather != null && !weather.getWeathers().isEmpty()) {
				List<com.alroza.xinfeng.model.weather.Weather> weathers = weather.getWeathers();
				List<com.alroza.xinfeng.model.weather.Air> airs = weather.getAirs();
				List<SnowReport> reports = new ArrayList<>();
				for (int i = 0; i < weathers.size(); ++i) {
					com.alroza.xinfeng.model.weather.Weather w = weathers.get(i);
					com.alroza.xinfeng.model.weather.Air a = null;
					if (airs != null && airs.size() > i) {
						a = airs.get(i);
					}
					SnowReport r = new SnowReport();
					if (reportMode == 2) {
						r.setOh((int) (w.getRangeHumidity().getAvg() * 10000));
						r.setOt((int) (w.getRangeTemperature().getAvg() * 100));
						if (a != null) {
							r.setOpm25((int) a.getRangePm25().getAvg());
						}
					} else {
						r.setOh((int) (w.getHumidity() * 10000));
						r.setOt((int) (w.getTemperature() * 100));
						if (a != null) {
							r.setOpm25(a.getPm25());
						}
					}
					String pattern = "yyyy-MM-dd HH:mm";
					if (reportMode == 2) {
						pattern = "yyyy-MM-dd";
					}
					r.setTime(DateUtils.parseDate(w.getDate(), pattern).getTime() / 1000);
					reports.add(r);
				}
				// The list holds at least one report because an empty weather list was ruled out
				// above, so the last element is the newest in weather order.
				SnowReport r = reports.get(reports.size() - 1);
				showReportValues(r);
				showReports(reports);
			} else {
				showEmptyReports();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showEmptyReports();
		}
	}
}
