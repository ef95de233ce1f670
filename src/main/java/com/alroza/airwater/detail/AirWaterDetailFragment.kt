/*
 * Shows an air-water device's detail screen as a column of CustomItemLayoutMain rows (weather,
 * temperature, humidity, target humidity, wet film, H computer, electrolysis, maintenance,
 * statistics), each opening another screen when tapped. The host pushes data in through setDevice,
 * updateFromReport, updateWeather, setTargetHumidity, updateCleanRecords and
 * showElectrolysisState; these fill the rows and keep values that onClick and the page launchers
 * later put into intents. Rows are found through findViewCached, which caches them by id until
 * onDestroyView clears the cache. Report and record handling read the device given to setDevice,
 * while onClick, the maintenance launchers, refreshWeiHuItem's version check and updateWeather
 * read DeviceState's selected device instead.
 */
package com.alroza.airwater.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alroza.airwater.AwFilterElementActivity
import com.alroza.airwater.HComputerActivity
import com.alroza.airwater.report.AwReportActivity
import com.alroza.airwater.report.StatisticsReportActivity
import com.alroza.airwater.setting.AwTargetHSettingActivity
import com.alroza.airwater.setting.ElectrolyticWaterSettingActivity
import com.alroza.airwater.weihu.AwDeepCleanGuideActivity
import com.alroza.airwater.weihu.AwWeiHu2Activity
import com.alroza.airwater.weihu.AwWeiHuActivity
import com.alroza.xinfeng.CurveTable
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.AwCleanRecord
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.alroza.xinfeng.ui.device.DeviceLocationEdit
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain
import com.alroza.xinfeng.ui.weather.WeatherDetailActivity
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.ResourceUtils
import kotlin.math.roundToInt

/**
 * Implements View.OnClickListener itself so loadData can register the fragment on every row.
 */
class AirWaterDetailFragment : BaseViewFragment(), View.OnClickListener {
    private var device: Device? = null
    /**
     * Records as last passed to refreshWeiHuItem; only that path stores them, and updateFromReport
     * re-applies them so a new drain flag shows up.
     */
    private var cleanRecords: java.util.ArrayList<AwCleanRecord?>? = null
    private var lastCleanTime: String? = null
    /**
     * Set by refreshWeiHuItem when the last deep clean is overdue, and passed to the maintenance
     * page.
     */
    private var needDeepClean = false
    private var lastBlowTime: String? = null
    /**
     * True when the last report's wud is 7 or more; set before refreshWeiHuItem runs so the
     * maintenance row uses the current value.
     */
    private var needBlowOffWater = false
    /**
     * Time of the first record from updateWashTime, handed to the wash record page; null until
     * records arrive.
     */
    private var lastWashTime: String? = null
    /**
     * Last weather from updateWeather; while null the H computer falls back to 1 and 25%.
     */
    private var weather: WeatherRealTime? = null
    /**
     * Last value from setTargetHumidity, passed to the target humidity settings page; 0 or below
     * means unset.
     */
    private var targetHumidity = 0
    /**
     * Row views keyed by id, created on first lookup and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * From the report's cleanNotify, where 1 means true; passed to the wash record page.
     */
    private var cleanNotify = true
    /**
     * Rounded temperature from the last report, 26 until one arrives; -1 marks an out-of-range
     * reading with gooseOnline 1, and any value outside 0..40 suppresses the humidity level.
     */
    private var temperature: Int = 26
    override fun getLayoutId(): Int {
        return R.layout.air_water_detail_fragment_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {}
    /**
     * Runs once the view exists: registers this fragment as click listener on every row and blanks
     * the level and value text of the H computer, maintenance and statistics rows until data
     * arrives.
     */
    override fun loadData() {
        (findViewCached(R.id.itemAirWaterHComputer) as CustomItemLayoutMain).setLevelOnly("")
        (findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain).setValueTextSize(16)
        (findViewCached(R.id.itemAirWaterWeather) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterRelativeH) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterT) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterTargetH) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterWetFilm) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterHComputer) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemAirWaterElectrolytic) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemStatistics) as CustomItemLayoutMain).setOnClickListener(this)
        (findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain).setLevelOnly("")
        (findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain).setValue(" ")
        (findViewCached(R.id.itemStatistics) as CustomItemLayoutMain).setLevelOnly("")
        (findViewCached(R.id.itemStatistics) as CustomItemLayoutMain).setValue(" ")
    }

    /**
     * Opens the deep clean guide with the selected device's id and key and the last clean time;
     * does nothing if no device is selected or the fragment is detached.
     */
    private fun startDeepCleanGuide() {
        val device: Device? = DeviceState.getInstance().selectedDevice
        val context = context
        if (device != null && context != null) {
            // 去指引页
            val intent = Intent(context, AwDeepCleanGuideActivity::class.java)
            intent.putExtra("bundle_key_device_id", device.id)
            intent.putExtra("bundle_key_device_key", device.key)
            intent.putExtra("bundle_key_last_clean_time", lastCleanTime)
            startActivity(intent)
        }
    }

    /**
     * Passes the flags and times computed by refreshWeiHuItem plus the whole Device, so they are
     * only as fresh as the last clean-record refresh.
     */
    fun openWeiHuPage() {
        val device: Device? = DeviceState.getInstance().selectedDevice
        val context = context
        if (device != null && context != null) {
            val intent = Intent(context, AwWeiHuActivity::class.java)
            intent.putExtra("bundle_key_last_clean_time", lastCleanTime)
            intent.putExtra("bundle_key_need_deep_clean", needDeepClean)
            intent.putExtra("bundle_key_last_blow_time", lastBlowTime)
            intent.putExtra("bundle_key_last_need_blow_off_water", needBlowOffWater)
            intent.putExtra("bundle_key_device_info", device)
            startActivity(intent)
        }
    }

    /**
     * Stores the device used by updateFromReport, updateCleanRecords and openWashRecordPage, and
     * makes the electrolysis row visible for type 21 with isElectrolysis 1; it never hides the
     * row. Must run after the view is created, since findViewCached returns null before then and
     * the non-null cast would throw.
     */
    fun setDevice(device: Device?) {
        this.device = device
        if (this.device != null && this.device!!.airWaterType == 21) {
            if (this.device != null && this.device!!.isElectrolysis == 1) {
                val itemAirWaterElectrolytic =
                    findViewCached(R.id.itemAirWaterElectrolytic) as CustomItemLayoutMain
                itemAirWaterElectrolytic.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Matches the tapped view by identity against the cached rows and opens that row's page;
     * returns without action if the fragment is detached or DeviceState has no selected device.
     */
    override fun onClick(v: View) {
        val context = context ?: return
        val device = DeviceState.getInstance().selectedDevice ?: return
        val itemAirWaterWeather = findViewCached(R.id.itemAirWaterWeather) as CustomItemLayoutMain?
        val itemAirWaterRelativeH =
            findViewCached(R.id.itemAirWaterRelativeH) as CustomItemLayoutMain?
        val itemAirWaterT = findViewCached(R.id.itemAirWaterT) as CustomItemLayoutMain?
        val itemAirWaterTargetH = findViewCached(R.id.itemAirWaterTargetH) as CustomItemLayoutMain?
        val itemAirWaterWetFilm = findViewCached(R.id.itemAirWaterWetFilm) as CustomItemLayoutMain?
        val itemAirWaterHComputer =
            findViewCached(R.id.itemAirWaterHComputer) as CustomItemLayoutMain?
        val itemAirWaterElectrolytic =
            findViewCached(R.id.itemAirWaterElectrolytic) as CustomItemLayoutMain?
        val itemWeiHu = findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain?
        val itemStatistics = findViewCached(R.id.itemStatistics) as CustomItemLayoutMain?
        if (v === itemAirWaterWeather) {
            // 天气
            if (!LocationDateUtils.hasProvinceAndCity(device)) {
                // master 1 may set the location; any other user only gets a toast.
                if (device.master == 1) {
                    // 设置设备所在地
                    DeviceLocationEdit.start(context, device)
                } else {
                    // 非管理员且未设置设备位置，无法查看天气信息，提示管理员
                    ToastUtils.show("管理员未获取到设备位置，无法查看天气信息")
                }
            } else {
                // 天气
                WeatherDetailActivity.start(context, device.master, device)
            }
        } else if (v === itemAirWaterRelativeH) {
            // 湿度趋势
            AwReportActivity.start(context, device, 17)
        } else if (v === itemAirWaterT) {
            // 温度趋势
            AwReportActivity.start(context, device, 16)
        } else if (v === itemAirWaterTargetH) {
            // 目标湿度设置
            AwTargetHSettingActivity.start(context, device, targetHumidity)
        } else if (v === itemAirWaterWetFilm) {
            // 滤芯寿命
            AwFilterElementActivity.start(context, device)
        } else if (v === itemAirWaterHComputer) {
            // H计算器
            val t: Int = if (weather != null) weather!!.temperature.roundToInt() else 1
            // Weather humidity is a fraction, so 0.634 becomes 63; without weather 0.25 gives 25.
            // The report-based temperature field goes along as the third value.
            val rh: Int = ((if (weather != null) weather!!.humidity else 0.25f) * 100).toInt()
            HComputerActivity.start(context, t, rh, temperature)
        } else if (v === itemAirWaterElectrolytic) {
            // 电解水
            ElectrolyticWaterSettingActivity.launch(context, device)
        } else if (v === itemWeiHu) {
            // Type 10 picks a page by firmware version; every other type clears the badge and
            // opens the wash record page.
            if (device.airWaterType == 10) {
                // Plain string comparison, which orders versions correctly only while they keep
                // the zero-padded NN.NN.NN form: "00.00.60" sorts after "00.00.52".
                if (device.version.compareTo("00.00.52") >= 0) {
                    // 判断版本
                    openWeiHuPage()
                } else {
                    startDeepCleanGuide()
                }
            } else {
                itemWeiHu!!.clearBadge()
                openWashRecordPage()
            }
        } else if (v === itemStatistics) {
            StatisticsReportActivity.start(activity, device)
        }
    }

    /**
     * Stores the value for the settings page and shows it with a percent sign, for example 55
     * gives "55%"; 0 or a negative value clears the row's value.
     */
    fun setTargetHumidity(targetHumidity: Int) {
        this.targetHumidity = targetHumidity
        val itemAirWaterWeather =
            findViewCached(R.id.itemAirWaterTargetH) as CustomItemLayoutMain
        if (targetHumidity <= 0) {
            itemAirWaterWeather.setValue(null)
        } else {
            itemAirWaterWeather.setValue(this.targetHumidity.toString() + "%")
        }
    }

    /**
     * Applies one device report to the rows. The drain and notify flags are set before the stored
     * clean records are re-applied, and temperature is worked out before humidity, which uses it
     * to pick a curve entry. The rows are fetched with nullable casts but dereferenced with !!, so
     * the view must exist.
     */
    fun updateFromReport(awReport: MqttAwReport) {
        val itemAirWaterTargetH = findViewCached(R.id.itemAirWaterTargetH) as CustomItemLayoutMain?
        val itemAirWaterT = findViewCached(R.id.itemAirWaterT) as CustomItemLayoutMain?
        val itemAirWaterRelativeH =
            findViewCached(R.id.itemAirWaterRelativeH) as CustomItemLayoutMain?
        val itemAirWaterWetFilm = findViewCached(R.id.itemAirWaterWetFilm) as CustomItemLayoutMain?

        // 判断目标湿度项显示
        if (device != null && device!!.airWaterType == 10) {
            // An empty version hides the target humidity row; otherwise the same string comparison
            // as in onClick decides.
            if (awReport.version.length > 0 && awReport.version.compareTo("00.00.52") >= 0) {
                // 判断版本
                itemAirWaterTargetH!!.visibility = View.VISIBLE
            } else {
                itemAirWaterTargetH!!.visibility = View.GONE
            }
        } else if (device != null && device!!.airWaterType == 21) {
            if (device != null && device!!.isElectrolysis == 1) {
                val itemAirWaterElectrolytic =
                    findViewCached(R.id.itemAirWaterElectrolytic) as CustomItemLayoutMain
                itemAirWaterElectrolytic.visibility = View.VISIBLE
            }
        }
        //是否需要排水
        needBlowOffWater = awReport.wud >= 7
        cleanNotify = awReport.cleanNotify == 1

        // Only records stored by refreshWeiHuItem are re-applied; for types other than 10 the
        // field stays null.
        if (cleanRecords != null) {
            updateCleanRecords(cleanRecords!!)
        }
        //温度
        if (awReport.t < 99999 && awReport.t >= 0) {
            // t is in hundredths of a degree: 2549 gives 25.49, rounded to 25.
            temperature = (awReport.t / 100f).roundToInt()

            // 温度范围 0~40℃
            if (temperature < 0 || temperature > 40 || awReport.gooseOnline == 0) {
                // Outside 0..40 or with gooseOnline 0 the row shows "--" with no level, yet
                // temperature keeps the rounded value.
                itemAirWaterT!!.setValue("--")
                itemAirWaterT.setLevel(null)
            } else {
                itemAirWaterT!!.setValue(temperature.toString() + "℃")
                // The level text is the string resource at index 0 of AirLevelHelper.uvLevels for
                // this temperature.
                itemAirWaterT.setLevel(
                    ResourceUtils.getString(
                        AirLevelHelper.uvLevels(temperature)[0]
                    )
                )
            }
        } else {
            // Negative readings or readings of 99999 and up show "--"; temperature becomes -1 only
            // when gooseOnline is 1, otherwise it keeps its previous value.
            itemAirWaterT!!.setValue("--")
            itemAirWaterT.setLevel(null)
            if (awReport.gooseOnline == 1) {
                temperature = -1
            }
        }
        //湿度
        if (awReport.h < 99999 && awReport.h >= 0 && awReport.h <= 9900) {
            // h is also in hundredths: 4550 gives 45.5, rounded to 46; values above 9900 go to the
            // "--" branch.
            val relativeH = (awReport.h / 100f).roundToInt()
            if (awReport.h < 99999 && awReport.h >= 0 && awReport.h <= 9900) {
                // When temperature is unusable only the level is cleared; the value text stays as
                // it was.
                if (temperature == -1 || temperature < 0 || temperature > 40) {
                    itemAirWaterRelativeH!!.setLevel(null)
                } else {
                    val temperatureLevel =
                        ResourceUtils.getString(AirLevelHelper.humidityLevels(relativeH)[0])
                    itemAirWaterRelativeH!!.setValue(relativeH.toString() + "%")
                    // Looks up CurveTable by the integer temperature and scales it by relative
                    // humidity: a curve value of 20 at 46% gives 9.2; a missing entry counts as 0.
                    val curveRH =
                        CurveTable.curveTable[temperature] as Float?
                    val waterAwt = (curveRH ?: 0.0f) * relativeH / 100
                    // Exactly zero uses the no-water string with 0; any other amount is formatted
                    // into current_rh_no.
                    if (waterAwt == 0f) {
                        itemAirWaterRelativeH.setLevel(
                            getString(R.string.current_rh_no_water, 0) + "  " + temperatureLevel
                        )
                    } else {
                        itemAirWaterRelativeH.setLevel(
                            getString(R.string.current_rh_no, waterAwt) + "  " + temperatureLevel
                        )
                    }
                }
            } else {
                itemAirWaterRelativeH!!.setValue("--")
                itemAirWaterRelativeH.setLevel(null)
            }
        } else {
            itemAirWaterRelativeH!!.setValue("--")
            itemAirWaterRelativeH.setLevel(null)
        }
        // wetFilm is shown as remaining life in percent whatever the other fields hold.
        itemAirWaterWetFilm!!.setLevelOnly(
            "寿命剩余  " + awReport.wetFilm
                    + "%"
        )
    }

    /**
     * Stores the weather for the H computer and shows temperature and humidity rounded, for
     * example 25.6 and 0.634 give "26℃  63%". The row name gets the city prefix only when the
     * selected device has a non-empty city, else the previous name stays. The level puts moisture
     * into current_rh_no.
     */
    fun updateWeather(weather: WeatherRealTime) {
        this.weather = weather
        val device: Device? = DeviceState.getInstance().selectedDevice
        val city = device?.city
        if (city != null && city.isNotEmpty()) {
            val itemAirWaterWeather =
                findViewCached(R.id.itemAirWaterWeather) as CustomItemLayoutMain
            itemAirWaterWeather.setName(device?.city + "天气")
        }
        val itemAirWaterWeather = findViewCached(R.id.itemAirWaterWeather) as CustomItemLayoutMain
        itemAirWaterWeather.setValue(weather.temperature.roundToInt().toString() + "℃  "+ (weather.humidity * 100).roundToInt()
            .toString() + "%")
        itemAirWaterWeather.setLevel(getString(
            R.string.current_rh_no,
            weather.moisture
        ))
    }

    /**
     * Shows the sterilising text while start is true and clears it otherwise.
     */
    fun showElectrolysisState(start: Boolean) {
        val itemAirWaterElectrolytic =
            findViewCached(R.id.itemAirWaterElectrolytic) as CustomItemLayoutMain
        if (start) {
            itemAirWaterElectrolytic.setA3SV2Value("深度杀菌中")
        } else {
            itemAirWaterElectrolytic.setA3SV2Value("")
        }
    }


    /**
     * Dispatches by device type: 10 refreshes the maintenance row, while 11, 20, 21 and 30 only
     * record the wash time; other types or no device change nothing.
     */
    fun updateCleanRecords(cleanRecords: java.util.ArrayList<AwCleanRecord?>) {
        if (device != null && device!!.airWaterType == 10) {
            refreshWeiHuItem(cleanRecords)
        } else if (device != null && device!!.airWaterType == 11) {
            updateWashTime(cleanRecords)
        } else if (device != null && (device!!.airWaterType == 20 || device!!.airWaterType == 21 || device!!.airWaterType == 30)) {
            updateWashTime(cleanRecords)
        }
    }

    /**
     * Resets the times and deep clean flag, then derives them from the list, where index 0 is the
     * deep clean record and index 1 the blow-off record. Fewer than two records leaves everything
     * reset with an empty level. The selected device's version chooses between the combined
     * maintenance layout and the deep-clean-only one.
     */
    private fun refreshWeiHuItem(cleanRecords: java.util.ArrayList<AwCleanRecord?>?) {
        lastBlowTime = null
        lastCleanTime = null
        needDeepClean = false
        val itemWeiHu = findViewCached(R.id.itemWeiHu) as CustomItemLayoutMain?
        itemWeiHu!!.setLevelOnly("")
        this.cleanRecords = cleanRecords
        if (cleanRecords != null && cleanRecords.size >= 2) {
            val deepClean = cleanRecords[0]
            val blowings = cleanRecords[1]
            val device: Device? = DeviceState.getInstance().selectedDevice
            // Combined layout: a due drain takes priority over a due deep clean for the value and
            // level text, and either one shows the badge.
            if (device != null && device.version.compareTo("00.00.52") >= 0) {
                itemWeiHu.setName("维护")
                if (blowings != null && !TextUtils.isEmpty(blowings.time)) {
                    lastBlowTime = blowings.time
                    if (needBlowOffWater) {
                        val date = DateUtils.parseDate(blowings.time, DateUtils.DATE_PATTERN)
                        val shortTime = DateUtils.formatDate(date.time, "MM-dd")
                        itemWeiHu.setValue("请排废水")
                        itemWeiHu.setLevel("上次排水时间：$shortTime")
                    }
                }
                if (deepClean != null && !TextUtils.isEmpty(deepClean.time)) {
                    lastCleanTime = deepClean.time
                    val date = DateUtils.parseDate(deepClean.time, DateUtils.DATE_PATTERN)
                    val now = System.currentTimeMillis()
                    // delta is in milliseconds: 5184000000 is 60 days and 2592000000 is 30 days,
                    // so a water type 1 record is flagged after 60 days and any other after 30.
                    val delta = now - date.time
                    if (deepClean.waterType == 1) {
                        // 60天提醒
                        if (delta > 5184000000L) {
                            needDeepClean = true
                        }
                    } else {
                        if (delta > 2592000000L) {
                            needDeepClean = true
                        }
                    }
                    // Shown only when no drain is due, so a drain message set above is kept.
                    if (!needBlowOffWater && needDeepClean) {
                        val shortTime = DateUtils.formatDate(date.time, "MM-dd")
                        itemWeiHu.setValue("请深度清洁")
                        itemWeiHu.setLevel("上次深度清洁时间：" + shortTime)
                    }
                }
                if (needBlowOffWater || needDeepClean) {
                    itemWeiHu.showBadge()
                } else {
                    itemWeiHu.clearBadge()
                }
            } else {
                // Deep-clean-only layout: any record with a time shows its date and a badge, then
                // the badge is kept only if the clean is overdue.
                itemWeiHu.setName("深度清洁")
                if (deepClean != null && !TextUtils.isEmpty(deepClean.time)) {
                    lastCleanTime = deepClean.time
                    val date = DateUtils.parseDate(deepClean.time, DateUtils.DATE_PATTERN)
                    val now = System.currentTimeMillis()
                    val delta = now - date.time
                    if (deepClean.waterType == 1) {
                        // 60天提醒
                        if (delta > 5184000000L) {
                            needDeepClean = true
                        }
                    } else {
                        if (delta > 2592000000L) {
                            needDeepClean = true
                        }
                    }
                    val shortTime = DateUtils.formatDate(date.time, "MM-dd")
                    itemWeiHu.showBadge()
                    itemWeiHu.setLevelOnly("上次清洁时间：$shortTime")
                }
                if (needDeepClean) {
                    itemWeiHu.showBadge()
                } else {
                    itemWeiHu.clearBadge()
                }
            }
        }
    }

    /**
     * 打开维护记录页面
     */
    fun openWashRecordPage() {
        // Uses the device from setDevice, unlike the other launchers, along with lastWashTime and
        // cleanNotify; does nothing if detached.
        val context = context
        if (context != null) {
            val intent = Intent(context, AwWeiHu2Activity::class.java)
            intent.putExtra("bundle_key_wash_time", lastWashTime)
            intent.putExtra("bundle_key_clean_notify", cleanNotify)
            intent.putExtra("BUNDLE_KEY_DEVICE", device)
            startActivity(intent)
        }
    }

    /**
     * Keeps the time of the first record; a null first record sets null, and an empty list leaves
     * the previous time.
     */
    private fun updateWashTime(cleanRecords: java.util.ArrayList<AwCleanRecord?>) {
        if (cleanRecords.isNotEmpty()) {
            val clean: AwCleanRecord? = cleanRecords[0]
            lastWashTime = clean?.time
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the row view for id, caching the lookup. Before the view exists it returns null
     * without caching; a null findViewById result is stored but, since null counts as a miss,
     * looked up again on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var fv: View? = viewCache!![id]
        if (fv == null) {
            val rootView = view ?: return null
            fv = rootView.findViewById(id)
            viewCache!![id] = fv
        }
        return fv
    }

    /**
     * Clears the cache so rows from the destroyed view hierarchy are not returned after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
