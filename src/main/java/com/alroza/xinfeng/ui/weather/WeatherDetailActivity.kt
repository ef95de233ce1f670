/*
 * Shows weather and air quality for a device's location: current conditions, a daily forecast and
 * an hourly forecast. The device's master can edit the location, and some device types get a share
 * action. onCreate reads the device and flags from the intent, fills the location header, and
 * starts two network requests whose results fill the forecast and real-time sections. The device
 * field is shared by every method, and the EventBus handlers replace or reuse it and reload. The
 * menu methods repeat the same id and type checks, so the share item is looked up only when it was
 * inflated.
 */
package com.alroza.xinfeng.ui.weather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import app.api2.DeviceApi
import com.alroza.airwater.report.AwReportShareActivity
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Spacer
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.Forecast
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.ui.device.DeviceLocationEdit
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.ClickThrottle
import com.flyco.roundview.RoundTextView
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.util.ResourceUtils
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

class WeatherDetailActivity : ToolbarStatusBarActivity() {
    /**
     * Device whose location drives every request and the header text; set from the intent and
     * replaced by onEventEagleInfoChanged.
     */
    private lateinit var mAwInfo: Device

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    /**
     * 1 offers the location editor in showLocation; any other value hides it.
     */
    private var deviceMaster = 0
    /**
     * Launch flag from the intent, default 10; 20 together with device type 3 suppresses the share
     * menu.
     */
    private var flagType = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_detail_view)
        val serializableExtra = intent.getSerializableExtra(EXTRA_DEVICE_INFO)
        flagType = intent.getIntExtra(EXTRA_FLAG_TYPE, 10)
        if (serializableExtra != null && serializableExtra is Device) {
            mAwInfo = serializableExtra
        }
        if (mAwInfo == null) {
            ToastUtils.show(R.string.gone_by_param_error)
            finish()
            return
        }
        deviceMaster = intent.getIntExtra(EXTRA_DEVICE_MASTER, 0)
        showDeviceInfo()
        loadWeatherData()
    }

    /**
     * Starts two independent requests with the same location and air standard, each added to the
     * activity's disposables. Only the real-time success or either failure closes the loading
     * indicator, not the forecast success. Any failure shows a toast and finishes the activity.
     */
    private fun loadWeatherData() {
        showDefaultLoading()
        val province = mAwInfo.province
        val city = mAwInfo.city
        val town = mAwInfo.town
        val airLevel = AirLevelHelper.getStandard()

        var subscription: Disposable = DeviceApi()
            .getAqiForecast(province, city, town, airLevel)
            .subscribe({ forecast -> showForecast(forecast) }) { throwable ->
                cancelLoadingMessage()
                ToastUtils.show(R.string.tip_weather_operation_failure)
                finish()
            }
        disposables.add(subscription)

        subscription = DeviceApi()
            .getWeatherRealTime(province, city, town, airLevel)
            .subscribe({ weatherRealTime ->
                cancelLoadingMessage()
                showRealTime(weatherRealTime)
            }) { throwable ->
                cancelLoadingMessage()
                ToastUtils.show(R.string.tip_weather_operation_failure)
                finish()
            }
        disposables.add(subscription)
    }

    /**
     * Each section is hidden when its list is null or empty and otherwise shown and filled: daily
     * entries go to the five-day view, hourly ones to the 24-hour view.
     */
    private fun showForecast(forecast: Forecast) {
        val weatherList = forecast.daily.weather
        if (weatherList == null || weatherList.isEmpty()) {
            findViewById<Weather5DayView>(R.id.weather5DayView).visibility = View.GONE
        } else {
            findViewById<Weather5DayView>(R.id.weather5DayView).visibility = View.VISIBLE
            findViewById<Weather5DayView>(R.id.weather5DayView).showWeatherList(weatherList!!)
        }

        val forecastList = forecast.hourly.weather
        if (forecastList == null || forecastList.isEmpty()) {
            findViewById<Weather24HourlyWeatherView>(R.id.weather24HourlyWeatherView).visibility = View.GONE
        } else {
            findViewById<Weather24HourlyWeatherView>(R.id.weather24HourlyWeatherView).visibility = View.VISIBLE
            findViewById<Weather24HourlyWeatherView>(R.id.weather24HourlyWeatherView).setData(forecastList!!)
        }
    }

    /**
     * With no location, the header shows the unknown-location text and the locationIsTrue marker
     * is hidden.
     */
    private fun showLocation(awInfo: Device) {
        val location = awInfo.getLocation(false)
        if (location.isNullOrEmpty()) {
            findViewById<TextView>(R.id.weatherLocation).text = ResourceUtils.getString(R.string.air_unknown_location)
            findViewById<TextView>(R.id.locationIsTrue).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.weatherLocation).text =
                ResourceUtils.getFormattedString(R.string.format_air_location, location)
            findViewById<TextView>(R.id.locationIsTrue).visibility = View.VISIBLE
        }

        // Editing is offered only to the master of a device with a positive id; ClickThrottle
        // drops rapid repeat taps so the editor does not open twice.
        if (deviceMaster == 1 && awInfo.id > 0) {
            // 如果是管理员才能修改地址
            findViewById<TextView>(R.id.airInputLocation).setOnClickListener {
                if (ClickThrottle.allowClick()) {
                    DeviceLocationEdit.start(this@WeatherDetailActivity, awInfo)
                }
            }
        } else {
            findViewById<TextView>(R.id.airInputLocation).visibility = View.GONE
            findViewById<TextView>(R.id.locationIsTrue).visibility = View.GONE
        }
    }

    private fun showRealTime(realTime: WeatherRealTime) {
        // Humidity arrives as a fraction and is shown as a whole percent, e.g. 0.456 shows 46.
        findViewById<TextView>(R.id.weatherCurHPercent).text = (realTime.humidity * 100).roundToInt().toString()
        findViewById<TextView>(R.id.weatherCurHValue).text = getString(R.string.format_water, realTime.moisture)
        findViewById<TextView>(R.id.weatherCurWeather).text = "" +
                realTime.skycon.desc + "    " +  // 天气情况
                realTime.temperature.roundToInt() + "℃    " +  // 温度
                AirLevelHelper.windDirectionName(realTime.windDirection) +
                ResourceUtils.getFormattedString(
                    R.string.format_air_wind_speed,
                    AirLevelHelper.windScale(realTime.windSpeed)
                )
        findViewById<TextView>(R.id.weatherCurAqiValue).text =
            "AQI  (" + AirLevelHelper.getStandardName() + ")    " + realTime.aqi

        // The helper's result is used as two resource ids: index 0 the label text, index 1 the
        // badge colour.
        val aqiLevel = AirLevelHelper.aqiLevels(realTime.aqi)
        val aqiLevelTv = findViewById<RoundTextView>(R.id.weatherCurAqiLevel)
        aqiLevelTv.setText(aqiLevel[0])
        aqiLevelTv.delegate.setBackgroundColor(resources.getColor(aqiLevel[1]))
        findViewById<TextView>(R.id.weatherCurPM25Value).text = "PM2.5   " + realTime.pm25 + "μg/m³"

        val pm25Level = AirLevelHelper.pm25Levels(realTime.pm25)
        val pm25LevelTv = findViewById<RoundTextView>(R.id.weatherCurPM25Level)
        pm25LevelTv.setText(pm25Level[0])
        pm25LevelTv.delegate.setBackgroundColor(resources.getColor(pm25Level[1]))
    }

    private fun showDeviceInfo() {
        showLocation(mAwInfo)
        findViewById<TextView>(R.id.weatherCurCity).text =
            ResourceUtils.getFormattedString(R.string.weather_current_city, mAwInfo.city)
    }

    /**
     * Mirrors onCreateOptionsMenu: for flagType 20 with device type 3, or for id 0, the share menu
     * was never inflated, so findItem is skipped. For a logged-in user the share item shows only
     * for device type 3, and shareInStyle 1 selects the text icon, anything else the image icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (flagType == 20) {
            if (mAwInfo.deviceType == 3) {
                return super.onPrepareOptionsMenu(menu)
            }
        }

        if (mAwInfo.id != 0L) {
            val userManager = UserManager.getInstance()
            val userInfo = userManager.getUserInfo()
            if (userInfo != null) {
                val item = menu.findItem(R.id.action_share)
                val deviceType = mAwInfo.deviceType
                item.isVisible = deviceType == 3
                val shareInStyle = userInfo.shareInStyle
                if (shareInStyle == 1) {
                    item.setIcon(R.mipmap.icon_share_text)
                } else {
                    item.setIcon(R.mipmap.icon_share_image)
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The share menu is inflated only for a non-zero id, and never for flagType 20 with device
     * type 3; returning true still displays whatever menu exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (flagType == 20) {
            if (mAwInfo.deviceType == 3) {
                return true
            }
        }
        if (mAwInfo.id != 0L) {
            menuInflater.inflate(R.menu.menu_share_action, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (mAwInfo.id != 0L) {
            if (item.itemId == R.id.action_share) {
                // Opens the share screen for this device with request code 10001; the event still
                // passes to the superclass.
                AwReportShareActivity.start(this, mAwInfo, 10001)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A non-null device replaces the current one and refreshes header and weather; a null device
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        val device = ec.device
        if (device != null) {
            this.mAwInfo = device
            showDeviceInfo()
            loadWeatherData()
        }
    }

    /**
     * Reloads header and weather for the current, unchanged device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNormChanged(ec: Spacer) {
        showDeviceInfo()
        loadWeatherData()
    }

    companion object {
        private const val EXTRA_DEVICE_INFO = "bundle_key_eagle_info"
        private const val EXTRA_DEVICE_MASTER = "bundle_key_device_master"
        private const val EXTRA_FLAG_TYPE = "bundle_key_flag_type"

        /**
         * deviceMaster 1 enables location editing; flagType defaults to 10, the same default
         * onCreate uses when reading it back.
         */
        fun start(context: Context, deviceMaster: Int, awInfo: Device, flagType: Int = 10) {
            val intent = Intent(context, WeatherDetailActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_INFO, awInfo)
            intent.putExtra(EXTRA_FLAG_TYPE, flagType)
            intent.putExtra(EXTRA_DEVICE_MASTER, deviceMaster)
            context.startActivity(intent)
        }
    }
}
