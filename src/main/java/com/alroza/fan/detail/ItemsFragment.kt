/*
 * Shows a fan's status tiles (weather, room temperature, target temperature, heat level, AI sleep,
 * shake angle, delayed off) and opens the matching setting screen when a tile is tapped. The host
 * pushes data in through updateFromReport, updateFromSetting and updateWeather, and the cached
 * values they leave in the fields are what onClick hands to each screen. The target temperature
 * depends on both messages: the report says whether the sleep curve is active, the setting holds
 * the sleep windows, and applySleepCurve joins them with whichever message arrived last.
 */
package com.alroza.fan.detail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Calendar
import kotlin.math.roundToInt
import com.alroza.fan.report.FanReportActivity
import com.alroza.fan.setting.AISleepSettingActivity
import com.alroza.fan.setting.FanAmiotLevelSettingActivity
import com.alroza.fan.setting.FanDelayOffActivity
import com.alroza.fan.setting.FanShakeSettingActivity
import com.alroza.fan.setting.FanTargetTSettingActivity
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.mqtt.fan.MqttFanManager
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.alroza.xinfeng.ui.device.DeviceLocationEdit
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain
import com.alroza.xinfeng.ui.weather.WeatherDetailActivity
import com.alroza.xinfeng.util.AirLevelHelper
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.LocationDateUtils
import com.briroza.core.base.BaseViewFragment
import com.briroza.core.util.ResourceUtils
import kotlinx.android.synthetic.main.fragment_fan_items.*

/** 风扇所有配置项 */
class ItemsFragment : BaseViewFragment(), View.OnClickListener {
    //默认延时关闭时间
    private var delayOffTimer: Int = 0
    // Last target temperature shown, passed to the target-temperature screen on click; stays 21
    // until a setting is applied.
    private var targetTemp = 21
    // Shake angle and heat level keep these defaults until updateFromSetting overwrites them.
    private var shakeAngle = 120
    private var aimotLevel = 5
    // Null until the first updateFromSetting; while null, tapping AI sleep does nothing and
    // applySleepCurve leaves the target tile untouched.
    private var fanSetting: MqttFanSetting? = null
    // Selects which tiles are shown and is forwarded to several screens; starts as 0x0A (10), the
    // same value updateFromReport tests for the temperature tile.
    private var fanType = 0x0A
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fan_items
    }

    @SuppressLint("SetTextI18n")
    fun updateFromReport(fanReport: MqttFanReport) {
        // When powered off, the temperature tile is blanked and delayed close shows a fixed text,
        // whatever the timer value.
        if (fanReport.power == 1) {
            // Only type 10 fans update room temperature; other types leave the tile as it was.
            if (fanType == 10) {
                val t = fanReport.t.roundToInt()
                // Rounded readings of 99999 or more clear both value and level instead of being
                // shown.
                if (t >= 99999) {
                    itemFanT.setValue(null)
                    itemFanT.setLevel(null)
                } else {
                    itemFanT.setValue("${t}℃")
                    itemFanT.setLevel(ResourceUtils.getString(AirLevelHelper.uvLevels(t)[0]))
                }
            }
            updateDelayedCloseValue(fanReport.delayOffTimer, fanReport.dateTimer)
        } else {
            itemFanT.setValue(null)
            itemFanT.setLevel("请在开机后，查看室内温度")
            itemFanC6DelayedClose.setValueTextSize(18)
            itemFanC6DelayedClose.setValue("未开启")
        }
        // Stored even when powered off, so the delayed-off screen always opens with the latest
        // reported timer.
        this.delayOffTimer = fanReport.delayOffTimer
        applySleepCurve(fanReport.sleepCurveStatus, fanReport.mode)
    }

    @SuppressLint("SetTextI18n")
    private fun updateItemVisibility() {
        // Type 0x0A hides only delayed close; every other type hides the four temperature and
        // sleep tiles and starts delayed close as off.
        if (fanType == 0x0A) {
            itemFanC6DelayedClose.visibility = View.GONE
        } else {
            itemFanTargetT.visibility = View.GONE
            itemFanT.visibility = View.GONE
            itemFanAimotLevel.visibility = View.GONE
            itemFanAISleep.visibility = View.GONE
            itemFanC6DelayedClose.setValueTextSize(18)
            itemFanC6DelayedClose.setValue("未开启")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateDelayedCloseValue(delayOffTimer: Int, dateTimer: Long) {
        // Only the sign matters here; dateTimer is accepted but not read.
        if (delayOffTimer > 0) {
            itemFanC6DelayedClose.setValue("已开启")
        } else {
            itemFanC6DelayedClose.setValue("未开启")
        }
    }

    // Sleep windows are checked in order 1, 2, 3 and the first one containing the current minute
    // of day wins; if none does, aimt is used. A window contains the minute when the minutes
    // elapsed since its start are no more than its length. Example: start 1380 (23:00), end 420
    // (07:00) gives length 480; at 01:00 (60) the elapsed value is 120, so sleepT1 applies.
    private fun updateTargetTemp(fanSetting: MqttFanSetting) {
        val calendar = Calendar.getInstance()
        val minute = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        if (minuteDiff(
                fanSetting.sleepEnd1,
                fanSetting.sleepStart1
            ) >= minuteDiff(minute, fanSetting.sleepStart1)
        ) {
            targetTemp = fanSetting.sleepT1
            setTargetTemp(targetTemp)
        } else if (minuteDiff(
                fanSetting.sleepEnd2,
                fanSetting.sleepStart2
            ) >= minuteDiff(minute, fanSetting.sleepStart2)
        ) {
            targetTemp = fanSetting.sleepT2
            setTargetTemp(targetTemp)
        } else if (minuteDiff(
                fanSetting.sleepEnd3,
                fanSetting.sleepStart3
            ) >= minuteDiff(minute, fanSetting.sleepStart3)
        ) {
            targetTemp = fanSetting.sleepT3
            setTargetTemp(targetTemp)
        } else {
            targetTemp = fanSetting.aimt
            setTargetTemp(fanSetting.aimt)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateFromSetting(setting: MqttFanSetting) {
        shakeAngle = setting.shakeAngle
        aimotLevel = setting.aimotLevel
        // Stored before applySleepCurve runs, since that method reads fanSetting and would
        // otherwise use the previous setting.
        this.fanSetting = setting
        // With no report cached yet the target tile is not refreshed here.
        MqttFanManager.getInstance().report?.let { fanReport ->
            applySleepCurve(fanReport.sleepCurveStatus, fanReport.mode)
        }
        itemFanShakeAngle.setValue("${setting.shakeAngle}°")
        // Zero or negative levels blank the value and keep the existing level text.
        if (setting.aimotLevel > 0) {
            itemFanAimotLevel.setValue(formatAimotLevel(setting.aimotLevel))
            itemFanAimotLevel.setLevel("手动模式下生效")
        } else {
            itemFanAimotLevel.setValue(null)
        }
        if (setting.sleepCurve == 1) {
            // Displays window 2 widened by 30 minutes on each side; start 1380 and end 420 pass
            // 1350 and 450 to the formatter.
            itemFanAISleep.setValue(
                DateUtils.formatMinutesOfDay(setting.sleepStart2 - 30) + "-" + DateUtils.formatMinutesOfDay(
                    setting.sleepEnd2 + 30
                )
            )
            itemFanAISleep.setLevel("")
        } else {
            itemFanAISleep.setValue("未开启")
            itemFanAISleep.setLevel("")
        }
    }

    private fun formatAimotLevel(level: Int): String {
        // Levels 1 to 5 get a label after the "H<n>" prefix; any other level shows the prefix
        // alone.
        return when (level) {
            1 -> "H$level 肌肤模式"
            2 -> "H$level 春风"
            3 -> "H$level 温风"
            4 -> "H$level 热风"
            5 -> "H$level 高热"
            else -> "H$level"
        }
    }

    override fun loadData() {
        itemFanWeather.setOnClickListener(this)
        itemFanT.setOnClickListener(this)
        itemFanTargetT.setOnClickListener(this)
        itemFanAimotLevel.setOnClickListener(this)
        itemFanAimotLevel.setValueTextSize(18)
        itemFanAISleep.setOnClickListener(this)
        itemFanAISleep.setValueTextSize(18)
        itemFanShakeAngle.setOnClickListener(this)
        itemFanC6DelayedClose.setOnClickListener(this)

        // Reads fanType at this point, so setFanType has to be called before this for the tiles to
        // match the fan.
        updateItemVisibility()
    }

    /**
     * 设置风扇类型
     */
    fun setFanType(fanType: Int) {
        this.fanType = fanType
    }

    override fun onClick(v: View?) {
        if (context == null) {
            return
        }
        // Taps are ignored when no device is selected.
        val device = DeviceState.getInstance().selectedDevice ?: return
        val context: Context = this.context ?: return
        if (v == itemFanWeather) {
            //没有设置地址，跳转编辑页
            if (!LocationDateUtils.hasProvinceAndCity(device)) {
                //管理员设备
                if (device.master == 1) {
                    DeviceLocationEdit.start(context, device)
                } else {
                    ToastUtils.show("管理员未获取到设备位置，无法查看天气信息")
                }
            } else {
                WeatherDetailActivity.start(
                    context,
                    device.master,
                    device,
                    fanType
                )
            }
        } else if (v == itemFanT) {
            FanReportActivity.start(context, device, 16)
        } else if (v == itemFanTargetT) {
            FanTargetTSettingActivity.start(context, device, targetTemp)
        } else if (v == itemFanAimotLevel) {
            FanAmiotLevelSettingActivity.start(context, device, aimotLevel)
        } else if (v == itemFanAISleep) {
            fanSetting?.let {
                AISleepSettingActivity.start(
                    context,
                    device,
                    it
                )
            }
        } else if (v == itemFanShakeAngle) {
            FanShakeSettingActivity.start(
                context,
                device,
                shakeAngle,
                fanType
            )
        } else if (v == itemFanC6DelayedClose) {
            // The last argument is true only for fan type 0x14.
            FanDelayOffActivity.start(
                context,
                device,
                delayOffTimer,
                fanType == 0x14
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    fun updateWeather(weather: WeatherRealTime) {
        val selectedDevice = DeviceState.getInstance().selectedDevice
        // When the device has no city, the tile keeps its previous name.
        if (!selectedDevice?.city.isNullOrEmpty()) {
            itemFanWeather.setName("${selectedDevice?.city}天气")
        }
        // Humidity is scaled by 100, so 0.65 shows as 65%.
        itemFanWeather.setValue("${weather.temperature.roundToInt()}℃  ${(weather.humidity * 100).roundToInt()}%")
        itemFanWeather.setLevel(getString(R.string.item_fan_weather_level, weather.moisture))
    }

    fun onDeviceUpdated(device: Device?) {
    }

    // Gives minutes from start forward to end on a 24-hour clock; 420 after 1380 is (420 - 1380 +
    // 1440) % 1440 = 480. Inputs are expected within 0..1439; an end that is more than 1440 below
    // the start gives a negative result, because % keeps the sign of the left operand.
    private fun minuteDiff(end: Int, start: Int): Int {
        return (end - start + 24 * 60) % (24 * 60)
    }

    private fun setTargetTemp(target: Int) {
        // Zero or negative targets mean no target and blank the tile.
        if (target <= 0) {
            //不设置目标值
            itemFanTargetT.setValue(null)
        } else {
            itemFanTargetT.setValue("${target}℃")
        }
    }

    private fun applySleepCurve(sleepCurveStatus: Int, mode: Int) {
        // The time-based sleep temperature applies only when the curve is on and mode is 2;
        // otherwise the tile shows aimt.
        if (sleepCurveStatus == 1 && mode == 2) {
            fanSetting?.let { updateTargetTemp(it) }
        } else {
            fanSetting?.let {
                targetTemp = it.aimt
                setTargetTemp(targetTemp)
            }
        }
    }
}
