/*
 * Shows air quality for a device's location: the current AQI and its level, the location, the
 * standard name, a five-day and a 24-hour forecast, and a realtime panel. start() packs the
 * device, an initial AQI and a master flag into the intent, and onCreate reads them back. onCreate
 * then draws from these values with refreshViews and fetches the forecast and realtime data with
 * loadData. The EventBus handlers for device or standard changes repeat both steps. The realtime
 * response replaces todayAqi, so later redraws show the fetched value.
 */
package com.alroza.xinfeng.ui.aqi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.alroza.airwater.report.AwReportShareActivity
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.DeviceHolder
import com.alroza.xinfeng.event.Spacer
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.Forecast
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.ui.device.DeviceLocationEdit
import com.alroza.xinfeng.ui.setting.SettingAirNormActivity
import com.alroza.xinfeng.util.AirLevelHelper
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.util.ResourceUtils
import app.api2.DeviceApi
import kotlinx.android.synthetic.main.activity_aqi_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AqiDetailActivity : ToolbarStatusBarActivity() {

    /**
     * Starts as the intent extra, or 0 if absent. showRealtime replaces it with the realtime AQI.
     */
    private var todayAqi: Int = 0
    /**
     * Only the value 1 lets showLocation enable location editing.
     */
    private var deviceMaster: Int = 0
    /**
     * Assigned only when the intent carries a Device. onCreate finishes before any use if it is
     * still unset.
     */
    private lateinit var mEagleInfo: Device

    companion object {

        /**
         * These extra keys must match the ones onCreate reads. The device is read back with
         * getSerializableExtra, so it must round-trip through that call.
         */
        fun start(context: Context, deviceMaster: Int, eagleInfo: Device, todayAqi: Int) {
            val intent = Intent(context, AqiDetailActivity::class.java)
            intent.putExtra("bundle_key_eagle_info", eagleInfo)
            intent.putExtra("bundle_key_today_aqi", todayAqi)
            intent.putExtra("bundle_key_device_master", deviceMaster)
            context.startActivity(intent)
        }
    }

    override fun getToolbarTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_aqi_detail)

        // A missing extra and a value of another type both fail the is-check. Either way the
        // property stays uninitialized, which leads to the toast and finish below.
        val eagle = intent.getSerializableExtra("bundle_key_eagle_info")
        if (eagle is Device) {
            mEagleInfo = eagle
        }
        if (!::mEagleInfo.isInitialized) {
            ToastUtils.show(R.string.text_device)
            finish()
            // Returning here keeps refreshViews and loadData from reading the uninitialized
            // mEagleInfo.
            return
        }

        todayAqi = intent.getIntExtra("bundle_key_today_aqi", 0)
        deviceMaster = intent.getIntExtra("bundle_key_device_master", 0)

        refreshViews()
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A device with id 0 gets no share menu. The same id check in onPrepareOptionsMenu and
        // onOptionsItemSelected only acts when this menu exists.
        if (mEagleInfo.id != 0L) {
            menuInflater.inflate(R.menu.data_report_share, menu)
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEagleInfoChanged(ec: DeviceHolder) {
        // A null device is ignored. Otherwise the new device replaces the current one, and the
        // view is redrawn and its data refetched for it.
        ec.device?.apply {
            this@AqiDetailActivity.mEagleInfo = this
            refreshViews()
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNormChanged(ec: Spacer) {
        refreshViews()
        loadData()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (mEagleInfo.id != 0L) {
            val deviceReport = UserManager.getInstance().userInfo
            if (deviceReport != null) {
                // The icon depends on the user's shareInStyle: 1 selects one drawable and any
                // other value the dark one. Nothing changes when no user info is present.
                menu.findItem(R.id.action_share).apply {
                    if (deviceReport.shareInStyle == 1) {
                        setIcon(R.drawable.selector_ic_share)
                    } else {
                        setIcon(R.drawable.ic_actionbar_share_dark)
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is returned even after the share screen is launched.
        if (mEagleInfo.id != 0L && item.itemId == R.id.action_share) {
            AwReportShareActivity.start(this, mEagleInfo, 10001)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadData() {
        // The loading indicator covers only the forecast request. A forecast failure closes the
        // screen, while a realtime failure only hides the realtime panel. The two requests run
        // independently and can finish in either order.
        showDefaultLoading()
        disposables.add(
                DeviceApi()
                        .getWeatherForecast(
                                mEagleInfo.province,
                                mEagleInfo.city,
                                mEagleInfo.town,
                                AirLevelHelper.getStandard()
                        ).subscribe({
                            cancelLoadingMessage()
                            showForecast(it)
                        }, {
                            cancelLoadingMessage()
                            ToastUtils.show(R.string.text_data_failed)
                            finish()
                        })
        )
        disposables.add(
                DeviceApi()
                        .getAirRealTime(
                                mEagleInfo.province,
                                mEagleInfo.city,
                                mEagleInfo.town,
                                2
                        ).subscribe({ showRealtime(it) }, { aqiRealtimeView.visibility = View.GONE })
        )
    }

    private fun showForecast(forecast: Forecast) {
        // The five-day and hourly sections are shown or hidden independently, and each is hidden
        // when its list is null or empty.
        val aqiForecast5Day = forecast.daily.aqi
        if (aqiForecast5Day.isNullOrEmpty()) {
            aqi5DayView.visibility = View.GONE
        } else {
            aqi5DayView.visibility = View.VISIBLE
            aqi5DayView.bindData(aqiForecast5Day)
        }

        val aqiForecast24h  = forecast.hourly.aqi
        if (aqiForecast24h.isNullOrEmpty()) {
            aqi24HourlyView.visibility = View.GONE
        } else {
            aqi24HourlyView.visibility = View.VISIBLE
            aqi24HourlyView.setAqiList(aqiForecast24h)
        }
    }

    private fun showLocation(eagle: Device) {
        eagle.apply {
            val location = getLocation(false)
            // A null or empty location shows an error text and hides the location marker.
            if (location.isNullOrEmpty()) {
                aqiLocation.text = ResourceUtils.getString(R.string.text_get_location_error)
                xFlocationIsTrue.visibility = View.GONE
            } else {
                aqiLocation.text =
                        ResourceUtils.getFormattedString(R.string.text_location, location)
                xFlocationIsTrue.visibility = View.VISIBLE
            }

            // Editing is offered only for a positive device id when deviceMaster is 1. Otherwise
            // the edit entry is hidden, and so is the marker, overriding what was set just above.
            if (this.id > 0 && deviceMaster == 1) {
                xFInputLocation.setOnClickListener {
                    DeviceLocationEdit.start(this@AqiDetailActivity, this)
                }
            } else {
                xFInputLocation.visibility = View.GONE
                xFlocationIsTrue.visibility = View.GONE
            }
        }
    }

    private fun showRealtime(realTime: WeatherRealTime) {
        realTime.apply {
            // Storing the value makes later refreshViews calls, such as after an event, show the
            // fetched AQI instead of the intent value.
            todayAqi = aqi
            showAqi(todayAqi)
            aqiRealtimeView.showRealTime(realTime)
        }
    }

    private fun showAqi(aqi: Int) {
        var curAqi = aqi
        // Out-of-range values display as 0. For example, 99999 or -5 becomes "0", while 150 stays
        // "150".
        if (aqi >= 99999 || curAqi < 0) {
            curAqi = 0
        }
        aqiCurAqi.text = curAqi.toString()

        // [0] is the level text resource, [1] the level color resource
        val aqiLevels = AirLevelHelper.aqiLevels(curAqi)
        aqiCurLevel.setText(aqiLevels[0])
        aqiCurLevel.delegate.backgroundColor = resources.getColor(aqiLevels[1])
    }

    private fun refreshViews() {
        showAqi(todayAqi)
        showLocation(mEagleInfo)
        // The norm-settings click handler is attached only when user info exists. Otherwise
        // tapping it does nothing.
        if (UserManager.getInstance().userInfo != null) {
            aqiSettingNorm.setOnClickListener {
                startActivity(Intent(this, SettingAirNormActivity::class.java))
            }
        }

        // For a city value of "Hangzhou" this shows "Hangzhou AQI".
        aqiCurCity.text = mEagleInfo.city + " AQI"
        aqiCurNorm.text = AirLevelHelper.getStandardName()
    }
}
