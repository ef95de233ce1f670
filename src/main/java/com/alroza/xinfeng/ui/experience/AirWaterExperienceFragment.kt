/*
 * Demo screen for an air-water device that shows fixed sample readings beside live weather fetched
 * for one fixed district. onCreate builds a placeholder Device and resets the shared target
 * humidity. initViews starts the weather request. loadData fills default rows and wires every row
 * to onClick. showDefaultWeather and showWeather both write the weather row, so whichever runs
 * last wins. Taps open detail screens for the placeholder device, or pass a message to the host
 * through the listener; targetHumidity lives in the companion and is shown again on each resume.
 */
package com.alroza.xinfeng.ui.experience

import android.os.Bundle
import android.view.View
import app.api2.DeviceApi
import com.alroza.airwater.AwFilterElementActivity
import com.alroza.airwater.HComputerActivity
import com.alroza.airwater.report.AwReportActivity
import com.alroza.airwater.setting.AwTargetHSettingActivity
import com.alroza.xinfeng.CurveTable
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.ui.weather.WeatherDetailActivity
import com.alroza.xinfeng.util.AirLevelHelper
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.ResourceUtils
import kotlinx.android.synthetic.main.fragment_aw_experience.*
import kotlin.math.roundToInt

/**
 * 体验模式 - AirWater 体验模式
 */
internal class AirWaterExperienceFragment : BaseViewFragment(), View.OnClickListener {


    /**
     * Assigned in onCreate, before any view exists, so onClick can always read it.
     */
    private lateinit var mDevice: Device

    /**
     * Set by the host through setMessageListener; while null, tapping the maintenance row does
     * nothing.
     */
    private var messageListener: ((String?) -> Unit)? = null

    /**
     * Last successful weather result; it stays null until the request succeeds, and the
     * humidity-computer tap checks it.
     */
    private var weather: WeatherRealTime? = null


    override fun initViews() {
        // The subscription is added to disposables so it can be cleared with the fragment's other
        // subscriptions.
        val disposable = DeviceApi().getWeatherRealTime(
            "北京市", "北京市",
            "海淀区", AirLevelHelper.getStandard()
        ).subscribe({
            showWeather(it)
        }, {
            ToastUtils.show("获取实时天气失败")
        })
        disposables.add(disposable)
    }

    private fun showWeather(it: WeatherRealTime) {
        weather = it
        itemAirWaterWeather.name = "北京市天气"
        // Humidity arrives as a fraction: temperature 8.6 and humidity 0.437 become "9°C  44%".
        itemAirWaterWeather.value = "${it.temperature.roundToInt()}°C  ${(it.humidity * 100).roundToInt()}%"
        itemAirWaterWeather.level = getString(R.string.aw_format_moisture, it.moisture)
    }

    private fun showDefaultWeather() {
        itemAirWaterWeather.name = "北京市天气"
        itemAirWaterWeather.value = "9°C  10%"
        itemAirWaterWeather.level = getString(R.string.aw_format_moisture, 0.9f)
    }


    override fun loadData() {
        itemAirWaterWetFilm.setLevelOnly("")
        itemAirWaterHComputer.setLevelOnly("")
        itemWeiHu.setLevelOnly(" ")

        itemAirWaterWeather.setOnClickListener(this)
        itemAirWaterRelativeH.setOnClickListener(this)
        itemAirWaterT.setOnClickListener(this)
        itemAirWaterTargetH.setOnClickListener(this)
        itemAirWaterWetFilm.setOnClickListener(this)
        itemAirWaterHComputer.setOnClickListener(this)
        itemWeiHu.setOnClickListener(this)


        showDefaultWeather()
        showDeviceStatus()

        itemAirWaterTargetH.value = "${targetHumidity}%"
    }

    /**
     * 用于选择其他模块后发送消息到体验模式页面中显示信息
     */
    fun setMessageListener(listener: ((String?) -> Unit)?) {
        messageListener = listener
    }

    fun showDeviceStatus() {
        val rh = 50
        val t = 26
        // Element 0 of the returned array is a string resource id, resolved below through
        // ResourceUtils.
        val level = AirLevelHelper.humidityLevels(rh)[0]

        itemAirWaterRelativeH.value = "${rh}%"
        // Uses the temperature as an index into the curve table and scales the entry by the
        // humidity percent, so here it is curveTable[26] * 0.5; an entry of 20 gives 10. An index
        // past the end gives 0f.
        val moisture = CurveTable.curveTable.getOrElse(t) { 0f } * rh / 100
        itemAirWaterRelativeH.level = getString(R.string.aw_format_moisture, moisture) + "  " + ResourceUtils.getString(level)

        itemAirWaterT.value = "${t}°C"
        itemAirWaterT.level = ResourceUtils.getString(AirLevelHelper.uvLevels(t)[0])

        itemAirWaterWetFilm.setLevelOnly("寿命剩余  90%")
    }


    override fun onClick(v: View?) {
        // Returns when the fragment is not attached, because each target screen needs a Context.
        val context = context ?: return
        when (v) {
            itemAirWaterWeather -> {
                WeatherDetailActivity.start(
                    context, mDevice.master, mDevice
                )
            }
            itemAirWaterRelativeH -> {
                AwReportActivity.start(context, mDevice, 17)
            }
            itemAirWaterT -> {
                AwReportActivity.start(context, mDevice, 16)
            }
            itemAirWaterTargetH -> {
                AwTargetHSettingActivity.start(context, mDevice, targetHumidity)
            }
            itemAirWaterWetFilm -> {
                AwFilterElementActivity.start(context, mDevice)
            }
            itemAirWaterHComputer -> {
                // Copied to a local val so the null check smart-casts; the mutable property could
                // not be smart-cast.
                val w = weather
                if (w != null) {
                    // Passes the rounded weather temperature, the humidity as a percent, and the
                    // same fixed 26 used in showDeviceStatus.
                    HComputerActivity.start(context, w.temperature.roundToInt(), (w.humidity * 100).roundToInt(), 26)
                } else {
                    ToastUtils.show("获取天气数据失败")
                }
            }
            itemWeiHu -> {
                // No screen opens here; the host only receives this text.
                messageListener?.invoke("体验模式无法使用“维护”功能")
            }
            else -> {
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placeholder device with id 0, in the same district as the weather query.
        mDevice = Device().apply {
            this.id = 0
            this.master = 1
            this.province = "北京市"
            this.city = "北京市"
            this.town = "海淀区"
            this.airWaterType = 10
        }
        // Each creation resets the shared value to 40, replacing the companion's initial 45.
        targetHumidity = 40
    }


    override fun onResume() {
        super.onResume()
        // Re-reads the shared value so any change made while another screen was on top shows on
        // return.
        itemAirWaterTargetH.value = "${targetHumidity}%"
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /** 保存目标湿度 */
        var targetHumidity = 45
    }


    override fun getLayoutId() = R.layout.fragment_aw_experience
}
