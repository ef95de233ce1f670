/*
 * Demo screen that fills the sensor rows with fixed sample values and replaces the AQI row with a
 * live reading for one fixed district. loadData writes the samples, wires each row to onClick, and
 * starts the air-quality request. The response updates both the AQI row and the aqi field, and the
 * AQI detail screen later receives that field. Taps pass a throttle first. They then open report
 * or detail screens for a freshly built placeholder device, each row with its own report type.
 */
package com.alroza.xinfeng.ui.experience

import android.content.Intent
import android.view.View
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.ui.aqi.AqiDetailActivity
import com.alroza.xinfeng.ui.chart.EagleReportActivity
import com.alroza.xinfeng.ui.device.DeviceFilterElementActivity
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.ClickThrottle
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.ResourceUtils
import kotlinx.android.synthetic.main.fragment_eagle_experience.*

/**
 * 体验模式 - 鹰体验模式
 */
internal class EagleExperienceFragment : BaseViewFragment(), View.OnClickListener {


    // Sample value shown until the request succeeds; the AQI detail screen receives whatever this
    // holds when tapped.
    private var aqi = 2


    override fun initViews() {}

    override fun loadData() {
        eagleAqiItem.setName("北京市  AQI")
        eagleAqiItem.value = "$aqi"
        eagleAqiItem.level = "${AirLevelHelper.getStandardName()}  优"

        eaglePm25Item.value = "2"
        eaglePm25Item.level = "${AirLevelHelper.getStandardName()}  优"

        eagleCo2Item.value = "620"
        eagleCo2Item.level = "正常"

        eagleTItem.value = "26.0℃"
        eagleTItem.level = "适宜"

        eagleHItem.value = "44.0%"
        eagleHItem.level = "适宜"

        eagleFilterItem.setLevelOnly("初效 66%  活性炭 90%  HEPA13 92%")

        eagleAqiItem.setOnClickListener(this)
        eaglePm25Item.setOnClickListener(this)
        eagleCo2Item.setOnClickListener(this)
        eagleTItem.setOnClickListener(this)
        eagleHItem.setOnClickListener(this)
        eagleFilterItem.setOnClickListener(this)

        val disposable = DeviceApi().getAirRealTime("北京市", "北京市", "海淀区", 2)
            .subscribe({
                // Stored before the range check, so an out-of-range value still reaches the detail
                // screen.
                aqi = it.aqi
                // Only 0 through 99998 is displayed; 99999 or -1 clears the value and leaves just
                // the standard name.
                if (it.aqi < 99999 && it.aqi >= 0) {
                    eagleAqiItem.value = "${it.aqi}"
                    eagleAqiItem.level =
                        "${AirLevelHelper.getStandardName()}  ${ResourceUtils.getString(AirLevelHelper.aqiLevels(it.aqi)[0])}"
                } else {
                    eagleAqiItem.value = null
                    eagleAqiItem.level = AirLevelHelper.getStandardName()
                }
            }, {
            })
        disposables.add(disposable)
    }

    override fun onClick(v: View) {
        // Taps the throttle rejects are dropped silently.
        if (!ClickThrottle.allowClick()) {
            return
        }
        when (v) {
            eagleAqiItem -> { // 点击AQI
                activity?.let { AqiDetailActivity.start(it, 0, createDefaultDevice(), aqi) }
            }
            eaglePm25Item -> { // 点击PM2.5
                openEagleReport(19)
            }
            eagleCo2Item -> { // 点击CO2
                openEagleReport(18)
            }
            eagleTItem -> { // 点击温度
                openEagleReport(16)
            }
            eagleHItem -> { // 点击湿度
                openEagleReport(17)
            }
            eagleFilterItem -> { // 点击滤芯
                activity?.let {
                    startActivity(
                        Intent(it, DeviceFilterElementActivity::class.java).apply {
                            // Id 0L matches the id 0 of the placeholder device.
                            putExtra("bundle_key_device_id", 0L)
                        }
                    )
                }
            }
        }
    }

    // Builds a new instance on each call, so no screen shares a Device object with another.
    private fun createDefaultDevice() = Device().apply {
        this.id = 0
        this.master = 1
        this.province = "北京市"
        this.city = "北京市"
        this.town = "海淀区"
    }

    private fun openEagleReport(reportType: Int) {
        // Runs with the activity as receiver; nothing opens while detached.
        activity?.run {
            EagleReportActivity.start(this, createDefaultDevice(), reportType)
        }
    }

    override fun getLayoutId() = R.layout.fragment_eagle_experience


    fun setMessageListener(listener: ((String?) -> Unit)?) {

    }
}
