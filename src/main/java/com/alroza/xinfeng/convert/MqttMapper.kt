/*
 * Converts the app's device report models into MQTT message objects, and turns MQTT reports into
 * control messages, for the Eagle, Snow, Aw and Fan device types. Each mapper builds the target
 * with a device id and key, then copies fields inside apply, where the labelled this names the
 * source object. The report-to-control mappers reuse the identity already held by the MQTT report,
 * while the other mappers take the id and key from the caller. copySetting works in the other
 * direction, writing an MQTT setting back into an existing AwReport in place.
 */
@file:JvmName("MqttMapper")

package com.alroza.xinfeng.convert

import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.EagleStatusReport
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.model.SnowReport
import com.alroza.xinfeng.mqtt.msg.MqttAwControl
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.mqtt.msg.MqttEagleControl
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport
import com.alroza.xinfeng.mqtt.msg.MqttFanControl
import com.alroza.xinfeng.mqtt.msg.MqttFanReport
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting
import com.alroza.xinfeng.mqtt.msg.MqttSnowReport

/**
 * Mapping from [EagleStatusReport] to [MqttEagleStatusReport].
 */
fun EagleStatusReport.toMqttEagleStatusReport(deviceId: Long, key: String): MqttEagleStatusReport {
    // Unqualified names inside apply resolve to the new message, so the source must be reached
    // through the labelled this; writing mode = mode would assign the message field to itself.
    return MqttEagleStatusReport(deviceId, key).apply {
        mode = this@toMqttEagleStatusReport.mode
        // cadr is converted to Float for the MQTT message; toMqttEagleControl turns it back into
        // an Int with toInt.
        cadr = this@toMqttEagleStatusReport.cadr.toFloat()
        power = this@toMqttEagleStatusReport.power

        heatStatus = this@toMqttEagleStatusReport.heatStatus
        denoise = this@toMqttEagleStatusReport.denoise

        // Filter ids, remaining times and percents are copied as three parallel groups for g4,
        // carbon and hepa, with nothing recomputed.
        g4Id = this@toMqttEagleStatusReport.g4Id
        carbonId = this@toMqttEagleStatusReport.carbonId
        hepaId = this@toMqttEagleStatusReport.hepaId

        g4Time = this@toMqttEagleStatusReport.g4Time
        carbonTime = this@toMqttEagleStatusReport.carbonTime
        hepaTime = this@toMqttEagleStatusReport.hepaTime

        g4Percent = this@toMqttEagleStatusReport.g4Percent
        carbonPercent = this@toMqttEagleStatusReport.carbonPercent
        hepaPercent = this@toMqttEagleStatusReport.hepaPercent
    }
}

/**
 * Mapping from [SnowReport] to [MqttSnowReport].
 */
fun SnowReport.toMqttSnowReport(deviceId: Long, key: String): MqttSnowReport {
    // Sensor readings are copied unchanged; the device id and key come from the caller, not from
    // the SnowReport.
    return MqttSnowReport(deviceId, key).apply {
        time = this@toMqttSnowReport.time
        opm25 = this@toMqttSnowReport.opm25
        pm25 = this@toMqttSnowReport.pm25
        co2 = this@toMqttSnowReport.co2
        t = this@toMqttSnowReport.t
        h = this@toMqttSnowReport.h
    }
}

/**
 * Mapping from [MqttAwReport] to [MqttAwControl].
 */
fun MqttAwReport.toMqttAwControl(): MqttAwControl {
    // The control starts from the identity and state held in the report, so any field a caller
    // does not overwrite afterwards keeps its reported value.
    return MqttAwControl(deviceId, deviceKey).apply {
        power = this@toMqttAwControl.power
        mode = this@toMqttAwControl.mode
        cadr = this@toMqttAwControl.cadr
        waterflood = this@toMqttAwControl.waterflood
        lock = this@toMqttAwControl.lock
        anion = this@toMqttAwControl.anion
    }
}

/**
 * Mapping from [AwReport] to [MqttAwReport].
 */
fun AwReport.toMqttAwReport(deviceId: Long, deviceKey: String): MqttAwReport {
    // Only part of AwReport goes into the report message, and timers and thresholds go through
    // toMqttAwSetting; hThreshold, cleanNotify, electrolysis and electrolysisLevel are carried by
    // both messages.
    return MqttAwReport(deviceId, deviceKey).apply {
        version = this@toMqttAwReport.version
        power = this@toMqttAwReport.power
        mode = this@toMqttAwReport.mode
        cadr = this@toMqttAwReport.cadr
        waterflood = this@toMqttAwReport.waterflood
        lock = this@toMqttAwReport.lock

        h0 = this@toMqttAwReport.h0
        // The message's h and t take the showH and showT values, while h0 and t0 are copied as
        // they are.
        h = this@toMqttAwReport.showH
        t = this@toMqttAwReport.showT
        t0 = this@toMqttAwReport.t0
        water = this@toMqttAwReport.water
        bleSignal = this@toMqttAwReport.bleSignal
        wifiSignal = this@toMqttAwReport.wifiSignal
        wetFilm = this@toMqttAwReport.wetFilm
        // The source property is WUD in upper case, and the target field is wud.
        wud = this@toMqttAwReport.WUD
        isNeedClean = this@toMqttAwReport.isNeedClean
        cleanNotify = this@toMqttAwReport.cleanNotify
        gooseOnline = this@toMqttAwReport.gooseOnline
        anion = this@toMqttAwReport.anion
        electrolysis = this@toMqttAwReport.electrolysis
        electrolysisLevel = this@toMqttAwReport.electrolysisLevel
        electrolysisStatus = this@toMqttAwReport.electrolysisStatus
        // hThreshold is written through the sethThreshold setter rather than by property
        // assignment, matching the gethThreshold read in copySetting.
        sethThreshold(this@toMqttAwReport.hThreshold)
    }
}

/**
 * Mapping from [AwReport] to [MqttAwSetting].
 */
fun AwReport.toMqttAwSetting(deviceId: Long, deviceKey: String): MqttAwSetting {
    // Each schedule is a group of timer, start, stop and repeat, copied for the clear, silent and
    // fan schedules; no value is checked or adjusted on the way.
    return MqttAwSetting(deviceId, deviceKey).apply {
        clearTimer = this@toMqttAwSetting.clearTimer
        clearStart = this@toMqttAwSetting.clearStart
        clearStop = this@toMqttAwSetting.clearStop
        clearRepeat = this@toMqttAwSetting.clearRepeat
        silentTimer = this@toMqttAwSetting.silentTimer
        silentStart = this@toMqttAwSetting.silentStart
        silentStop = this@toMqttAwSetting.silentStop
        silentRepeat = this@toMqttAwSetting.silentRepeat
        fanTimer = this@toMqttAwSetting.fanTimer
        fanStart = this@toMqttAwSetting.fanStart
        fanStop = this@toMqttAwSetting.fanStop
        fanRepeat = this@toMqttAwSetting.fanRepeat
        powerHeat = this@toMqttAwSetting.powerHeat
        pirLock = this@toMqttAwSetting.pirLock
        sethThreshold(this@toMqttAwSetting.hThreshold)
        cleanNotify = this@toMqttAwSetting.cleanNotify
        strongModeThreshold = this@toMqttAwSetting.strongModeThreshold
        autoShakeEnable = this@toMqttAwSetting.autoShakeEnable
        electrolysis = this@toMqttAwSetting.electrolysis
        electrolysisLevel = this@toMqttAwSetting.electrolysisLevel
        nightLight = this@toMqttAwSetting.nightLight
    }
}

/**
 * Copy setting from [MqttAwSetting].
 */
fun AwReport.copySetting(mqttSetting: MqttAwSetting) {
    // Reverses toMqttAwSetting into an existing AwReport, overwriting its setting fields in place
    // and leaving its status fields untouched; hThreshold is read through gethThreshold.
    hThreshold = mqttSetting.gethThreshold()
    powerHeat = mqttSetting.powerHeat
    pirLock = mqttSetting.pirLock
    strongModeThreshold = mqttSetting.strongModeThreshold
    autoShakeEnable = mqttSetting.autoShakeEnable
    fanTimer = mqttSetting.fanTimer
    fanStart = mqttSetting.fanStart
    fanStop = mqttSetting.fanStop
    fanRepeat = mqttSetting.fanRepeat
    clearTimer = mqttSetting.clearTimer
    clearStart = mqttSetting.clearStart
    clearStop = mqttSetting.clearStop
    clearRepeat = mqttSetting.clearRepeat
    silentTimer = mqttSetting.silentTimer
    silentStart = mqttSetting.silentStart
    silentStop = mqttSetting.silentStop
    silentRepeat = mqttSetting.silentRepeat
    cleanNotify = mqttSetting.cleanNotify
    autoShakeEnable = mqttSetting.autoShakeEnable
    nightLight = mqttSetting.nightLight
}

/**
 * Convert [MqttEagleStatusReport] to [MqttEagleControl].
 */
fun MqttEagleStatusReport.toMqttEagleControl(): MqttEagleControl {
    // Only power, mode, denoise, heatStatus and cadr carry over, and the filter fields of the
    // status report have no place in the control.
    return MqttEagleControl(deviceId, deviceKey).apply {
        power = this@toMqttEagleControl.power
        mode = this@toMqttEagleControl.mode
        denoise = this@toMqttEagleControl.denoise
        heatStatus = this@toMqttEagleControl.heatStatus
        // toInt drops the fraction toward zero, so 2.9f becomes 2; an integer value that
        // toMqttEagleStatusReport widened to Float comes back unchanged while it stays within
        // Float's exact integer range.
        cadr = this@toMqttEagleControl.cadr.toInt()
    }
}

/**
 * Mapping from [EagleStatusReport] to [MqttEagleSetting].
 */
fun EagleStatusReport.toMqttEagleSetting(deviceId: Long, key: String): MqttEagleSetting {
    // Groups of timer, start, stop and repeat are copied for the fan, heat and silent schedules,
    // followed by the three thresholds, all unchanged.
    return MqttEagleSetting(deviceId, key).apply {
        fanTimer = this@toMqttEagleSetting.fanTimer
        fanStart = this@toMqttEagleSetting.fanStart
        fanStop = this@toMqttEagleSetting.fanStop
        fanRepeat = this@toMqttEagleSetting.fanRepeat
        heatTimer = this@toMqttEagleSetting.heatTimer
        heatStart = this@toMqttEagleSetting.heatStart
        heatStop = this@toMqttEagleSetting.heatStop
        heatRepeat = this@toMqttEagleSetting.heatRepeat
        silentTimer = this@toMqttEagleSetting.silentTimer
        silentStart = this@toMqttEagleSetting.silentStart
        silentStop = this@toMqttEagleSetting.silentStop
        silentRepeat = this@toMqttEagleSetting.silentRepeat
        pm25Threshold = this@toMqttEagleSetting.pm25Threshold
        co2Threshold = this@toMqttEagleSetting.co2Threshold
        cadrThreshold = this@toMqttEagleSetting.cadrThreshold
    }
}

/**
 * Mapping from [MqttFanReport] to [MqttFanControl].
 */
fun MqttFanReport.toMqttFanControl(): MqttFanControl {
    // Same pattern as toMqttAwControl: identity and current state come from the report, so only
    // fields changed after this call differ from what the device reported.
    return MqttFanControl(deviceId, deviceKey).apply {
        power = this@toMqttFanControl.power
        mode = this@toMqttFanControl.mode
        cadr = this@toMqttFanControl.cadr
        shake = this@toMqttFanControl.shake
        cold = this@toMqttFanControl.cold
        lock = this@toMqttFanControl.lock
        anion = this@toMqttFanControl.anion
        level = this@toMqttFanControl.level
        nod = this@toMqttFanControl.nod
    }
}

/**
 * Mapping from [FanReport] to [MqttFanReport].
 */
fun FanReport.toMqttFanReport(deviceId: Long, deviceKey: String): MqttFanReport {
    // Fan state, the timers and the level and nod fields are copied one to one, while FanReport's
    // settings go through toMqttFanSetting.
    return MqttFanReport(deviceId, deviceKey).apply {
        version = this@toMqttFanReport.version
        power = this@toMqttFanReport.power
        mode = this@toMqttFanReport.mode
        cadr = this@toMqttFanReport.cadr
        shake = this@toMqttFanReport.shake
        lock = this@toMqttFanReport.lock
        anion = this@toMqttFanReport.anion
        cold = this@toMqttFanReport.cold
        t = this@toMqttFanReport.t

        sleepCurveStatus = this@toMqttFanReport.sleepCurveStatus
        delayOffTimer = this@toMqttFanReport.delayOffTimer
        dateTimer = this@toMqttFanReport.dateTimer

        level = this@toMqttFanReport.level
        nod = this@toMqttFanReport.nod
    }
}

/**
 * Mapping from [FanReport] to [MqttFanSetting].
 */
fun FanReport.toMqttFanSetting(deviceId: Long, deviceKey: String): MqttFanSetting {
    // Sleep slots 1, 2 and 3 each copy start, end and T as separate fields, and the slot number in
    // each name must match on both sides.
    return MqttFanSetting(deviceId, deviceKey).apply {
        aimt = this@toMqttFanSetting.aimt
        aimotLevel = this@toMqttFanSetting.aimotLevel
        lampOffTimer = this@toMqttFanSetting.lampOffTimer
        shakeAngle = this@toMqttFanSetting.shakeAngle
        sleepCurve = this@toMqttFanSetting.sleepCurve
        sleepMaxCadr = this@toMqttFanSetting.sleepMaxCadr
        autoLightOff = this@toMqttFanSetting.autoLightOff

        sleepStart1 = this@toMqttFanSetting.sleepStart1
        sleepEnd1 = this@toMqttFanSetting.sleepEnd1
        sleepT1 = this@toMqttFanSetting.sleepT1

        sleepStart2 = this@toMqttFanSetting.sleepStart2
        sleepEnd2 = this@toMqttFanSetting.sleepEnd2
        sleepT2 = this@toMqttFanSetting.sleepT2

        sleepStart3 = this@toMqttFanSetting.sleepStart3
        sleepEnd3 = this@toMqttFanSetting.sleepEnd3
        sleepT3 = this@toMqttFanSetting.sleepT3
    }
}
