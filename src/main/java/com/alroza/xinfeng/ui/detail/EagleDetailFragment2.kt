/*
 * Shows one device's air readings as rows (PM2.5, city AQI, CO2, temperature, humidity, filter
 * life) and sends row taps to report, AQI, location or filter screens. Data comes in from outside
 * through updateSnowReport, updateAqi and updateFilterStatus. The last PM2.5, AQI, city and snow
 * report are cached, so refreshAll and setDisplayMode can redraw without new data. Every update
 * finds its row through requireView(), so these calls must come only while the view exists and
 * after loadData has set placeholders and listeners. A date:flag preference, shared by
 * updateFilterStatus and onClick, limits dismissal of the filter badge to the current day.
 */
package com.alroza.xinfeng.ui.detail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.ClickThrottle
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.util.PreferenceStore
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport
import com.alroza.xinfeng.mqtt.msg.MqttSnowReport
import com.alroza.xinfeng.ui.aqi.AqiDetailActivity
import com.alroza.xinfeng.ui.chart.EagleReportActivity
import com.alroza.xinfeng.ui.device.DeviceFilterElementActivity
import com.alroza.xinfeng.ui.device.DeviceLocationEdit
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.ResourceUtils
import kotlin.math.roundToInt

class EagleDetailFragment2 : BaseViewFragment(), View.OnClickListener {

    /**
     * Starts at -1, so a refreshAll before any report shows an empty PM2.5 value instead of zero.
     */
    private var pm25Value = -1
    private var airQualityAqi = 0
    private var cityName: String? = null
    private var snowReport: MqttSnowReport? = null
    /**
     * Only mode 1 shows sensor values; any other mode makes isInvalidValue blank the PM2.5, CO2,
     * temperature and humidity rows, while the AQI row ignores the mode.
     */
    private var displayMode = 1 // 显示模式

    /**
     * Does nothing when no device is selected or the fragment is detached; type is passed
     * unchanged to EagleReportActivity.
     */
    private fun openEagleReport(type: Int) {
        val device = DeviceState.getInstance().selectedDevice
        if (device != null && activity != null) {
            EagleReportActivity.start(activity!!, device, type)
        }
    }

    /**
     * 判断当前数据为无效数据
     *
     * @param data            原始数据
     * @param isAllowNegative 是否允许负值
     * @return boolean
     */
    private fun isInvalidValue(data: Int, isAllowNegative: Boolean): Boolean {
        // Values of 99999 and above are always rejected, and negatives only when the caller
        // disallows them; for example, a temperature of -500 passes with isAllowNegative true and
        // shows as -5.
        return if (isAllowNegative) {
            displayMode != 1 || data >= 99999
        } else {
            displayMode != 1 || data >= 99999 || data < 0
        }
    }

    private fun updatePm25(pm25: Int) {
        pm25Value = pm25
        val pm25Item = requireView().findViewById<CustomItemLayoutMain>(R.id.eaglePm25Item)
        if (isInvalidValue(pm25, false)) {
            pm25Item.setValue(null)
            pm25Item.setLevel(AirLevelHelper.getStandardName())
        } else {
            pm25Item.setValue(StringBuilder().append("").append(pm25).toString())
            // The first element of the level lookup is used as a string resource id, and the row
            // shows the standard name followed by that level name.
            val resource = AirLevelHelper.pm25Levels(pm25)[0]
            val levelName = ResourceUtils.getString(resource)
            pm25Item.setLevel(AirLevelHelper.getStandardName() + "  " + levelName)
        }
    }

    fun updateAqi(cityName: String?, aqi: Int) {
        // TextUtils.isEmpty treats null and an empty string alike; either one resets the cached
        // city and AQI to null and 0, so a later refreshAll keeps the row blank.
        if (TextUtils.isEmpty(cityName)) {
            this.cityName = null
            this.airQualityAqi = 0
            requireView().findViewById<CustomItemLayoutMain>(R.id.eagleAqiItem).apply {
                setName("当前城市  AQI")
                setValue(null)
                setLevel(null)
            }
        } else {
            this.airQualityAqi = aqi
            this.cityName = cityName
            requireView().findViewById<CustomItemLayoutMain>(R.id.eagleAqiItem).apply {
                setName(cityName + "  AQI")
                // The range check is applied here directly, without displayMode, so this row stays
                // filled in every display mode.
                if (aqi >= 99999 || aqi < 0) {
                    setValue(null)
                    setLevel(AirLevelHelper.getStandardName())
                } else {
                    setValue("" + aqi)
                    val resource = AirLevelHelper.aqiLevels(aqi)[0]
                    val levelName = ResourceUtils.getString(resource)
                    setLevel(AirLevelHelper.getStandardName() + "  " + levelName)
                }
            }
        }
    }

    /**
     * Reapplies the cached PM2.5 and AQI, which picks up a changed display mode for PM2.5; CO2,
     * temperature and humidity are redrawn only by setDisplayMode or a new report.
     */
    fun refreshAll() {
        updatePm25(pm25Value)
        updateAqi(cityName, airQualityAqi)
    }

    fun updateFilterStatus(eagleStatusReport: MqttEagleStatusReport?) {
        // A null report leaves the filter row untouched.
        eagleStatusReport?.let {
            val stringBuilder = StringBuilder()
            var needNotice = false
            // An id that is null, empty or the literal string "null" counts as no filter fitted
            // and shows "--" for that stage.
            if (it.g4Id.isNullOrEmpty() || "null" == it.g4Id) {
                stringBuilder.append("初效 --  ")
            } else {
                // The shown figure is the remainder: g4Percent 85 displays 15% and, being above
                // 80, asks for the badge, while exactly 80 does not.
                stringBuilder.append("初效 ").append(100 - it.g4Percent).append("%  ")
                needNotice = it.g4Percent > 80
            }

            if (it.carbonId.isNullOrEmpty() || "null" == it.carbonId) {
                stringBuilder.append("活性炭 --  ")
            } else {
                stringBuilder.append("活性炭 ").append(100 - it.carbonPercent).append("%  ")
                if (it.carbonPercent > 80) {
                    needNotice = true
                }
            }
            if (it.hepaId.isNullOrEmpty() || "null" == it.hepaId) {
                stringBuilder.append("高效 --  ")
            } else {
                stringBuilder.append("高效 ").append(100 - it.hepaPercent).append("%  ")
                if (it.hepaPercent > 80) {
                    needNotice = true
                }
            }
            val eagleFilterItem = requireView().findViewById<CustomItemLayoutMain>(R.id.eagleFilterItem)
            eagleFilterItem.setLevelOnly(stringBuilder.toString())
            if (needNotice) {
                val currentDateText = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
                // The value is stored as yyyy-MM-dd:flag. The default today:true shows the badge
                // when no dismissal was ever saved, and a stored date other than today also shows
                // it, so a dismissal lasts only for the day it was made.
                val showNoticeText = PreferenceStore.getInstance()
                    .getString("lv_low_notice_key", "$currentDateText:true")
                val data = showNoticeText.split(":")
                if (data[0] != currentDateText || data[1].toBoolean()) {
                    eagleFilterItem.showBadge()
                }
            } else {
                // Clearing the badge here leaves the stored preference unchanged.
                eagleFilterItem.clearBadge()
            }
        }
    }

    fun setDisplayMode(mode: Int) {
        this.displayMode = mode
        // Redraws the last report under the new mode; with no report stored, nothing on screen
        // changes.
        updateSnowReport(snowReport)
    }

    fun updateSnowReport(snowReport: MqttSnowReport?) {
        // Cached even when null, so a null report also stops setDisplayMode from redrawing old
        // values.
        this.snowReport = snowReport
        snowReport?.let {
            updatePm25(it.pm25)
            requireView().findViewById<CustomItemLayoutMain>(R.id.eagleCo2Item).apply {
                if (isInvalidValue(it.co2, false)) {
                    setLevel(null)
                    setValue(null)
                } else {
                    setValue("" + it.co2)
                    val resource = AirLevelHelper.tvocLevels(it.co2)[0]
                    setLevel(ResourceUtils.getString(resource))
                }
            }
            requireView().findViewById<CustomItemLayoutMain>(R.id.eagleTItem).apply {
                if (isInvalidValue(it.t, true)) {
                    setLevel(null)
                    setValue(null)
                } else {
                    // Temperature and humidity arrive scaled by 100: t = 2345 becomes 23.45 and
                    // shows as 23, and h = 5650 becomes 56.5, which roundToInt rounds up to 57.
                    val temperature = (it.t / 100f).roundToInt()
                    setValue(StringBuilder().append(temperature).append(getString(R.string.temperature_degree)).toString())
                    val resource = AirLevelHelper.uvLevels(temperature)[0]
                    setLevel(ResourceUtils.getString(resource))
                }
            }
            requireView().findViewById<CustomItemLayoutMain>(R.id.eagleHItem).apply {
                if (isInvalidValue(it.h, false)) {
                    setLevel(null)
                    setValue(null)
                } else {
                    val humidity = (it.h / 100f).roundToInt()
                    setValue(StringBuilder().append(humidity).append(getString(R.string.humidity_degree)).toString())
                    val resource = AirLevelHelper.humidityLevels(humidity)[0]
                    setLevel(ResourceUtils.getString(resource))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_eagle_detail2
    }

    override fun initViews() {
    }

    override fun loadData() {
        // Sets placeholder texts before any data arrives; the filter text mirrors what
        // updateFilterStatus builds when all three filters are absent.
        requireView().findViewById<CustomItemLayoutMain>(R.id.eaglePm25Item).apply {
            setLevel(AirLevelHelper.getStandardName())
        }
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleFilterItem).apply {
            setLevelOnly("初效 --  活性炭 --  高效 --")
        }
        // All six rows share this fragment as their click listener, and onClick tells them apart
        // by comparing the clicked view with each row.
        requireView().findViewById<CustomItemLayoutMain>(R.id.eaglePm25Item).setOnClickListener(this)
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleAqiItem).setOnClickListener(this)
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleCo2Item).setOnClickListener(this)
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleTItem).setOnClickListener(this)
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleHItem).setOnClickListener(this)
        requireView().findViewById<CustomItemLayoutMain>(R.id.eagleFilterItem).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Clicks rejected by the throttle are dropped before any row is checked.
        if (!ClickThrottle.allowClick()) {
            return
        }
        if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eagleAqiItem)) {
            DeviceState.getInstance().selectedDevice?.let { device ->
                if (!LocationDateUtils.hasProvinceAndCity(device)) {
                    if (context != null) {
                        if (device.master == 1) {
                            DeviceLocationEdit.start(context!!, device)
                        } else {
                            ToastUtils.show("管理员未获取到设备位置，无法查看空气质量信息")
                        }
                    }
                } else {
                    if (context != null) {
                        // Passes the cached AQI, which is 0 if updateAqi last received no city.
                        AqiDetailActivity.start(context!!, device.master, device, airQualityAqi)
                    }
                }
            }
        } else if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eaglePm25Item)) {
            // Each metric row opens the same report screen with its own type code.
            openEagleReport(19)
        } else if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eagleCo2Item)) {
            openEagleReport(18)
        } else if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eagleTItem)) {
            openEagleReport(16)
        } else if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eagleHItem)) {
            openEagleReport(17)
        } else if (v == requireView().findViewById<CustomItemLayoutMain>(R.id.eagleFilterItem)) {
            val device = DeviceState.getInstance().selectedDevice
            if (device != null && activity != null) {
                val intent = Intent(activity!!, DeviceFilterElementActivity::class.java)
                intent.putExtra(
                    "bundle_key_device_id",
                    device.id
                )
                startActivity(intent)
                // Opening the filter screen saves today:false, so updateFilterStatus keeps the
                // badge hidden for the rest of today and shows it again from the next day if a
                // filter is still above 80 percent.
                val currentDateText = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
                PreferenceStore.getInstance().putString("lv_low_notice_key", "$currentDateText:false")
                requireView().findViewById<CustomItemLayoutMain>(R.id.eagleFilterItem).clearBadge()
            }
        }
    }
}
