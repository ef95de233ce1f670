/*
 * Holds one fan status report as a mutable, Gson-mapped and Serializable data class. Each JSON key
 * is bound through @SerializedName, so several Kotlin names differ from the keys: oT reads "ot",
 * and sleepStart1 reads "sleepFirstStageStart".
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and fields
 * missing from the JSON keep these values. Sleep stage times count minutes from midnight: 22 * 60
 * + 30 = 1350 is 22:30. The second stage runs from 1410 (23:30) to 420 (07:00), so its end is
 * smaller than its start because it crosses midnight.
 */
data class FanReport(
    @SerializedName("time") var time: Long = 0,     // 时间戳
    @SerializedName("version") var version: String = "",   // 软件版本
    @SerializedName("power") var power: Int = 0,  // 是否打开
    @SerializedName("mode") var mode: Int = 0,    // 模式
    @SerializedName("cadr") var cadr: Int = 0,   // 风量
    @SerializedName("shake") var shake: Int = 0, // 是否摇头
    @SerializedName("cold") var cold: Int = 0,  // 是否冷凝
    @SerializedName("anion") var anion: Int = 1, // 是否负离子
    @SerializedName("lock") var lock: Int = 0, // 是否开启子童锁
    @SerializedName("t") var t: Float = 0f,  // 温度
    @SerializedName("ot") var oT: Float = 0f,  // 出风口温度

    @SerializedName("delayOffTimer") var delayOffTimer: Int = 0,    // 智能定时/空闲关机
    @SerializedName("dateTimer") var dateTimer: Long = 0, // 风扇预约时间时间戳
    @SerializedName("aimt") var aimt: Int = 21,
    @SerializedName("aimotLevel") var aimotLevel: Int = 5,
    @SerializedName("lampOffTimer") var lampOffTimer: Int = 0, // 氛围灯定时关闭定时器剩余时间
    @SerializedName("shakeAngle") var shakeAngle: Int = 120, // 摇头角度
    @SerializedName("autoLightOff") var autoLightOff: Int = 0, // 是否开启自动熄屏

    @SerializedName("sleepCurve") var sleepCurve: Int = 0, // 睡眠曲线开关

    @SerializedName("sleepCurveStatus") var sleepCurveStatus: Int = 0, // 睡眠曲线开关
    @SerializedName("sleepMaxCadr") var sleepMaxCadr: Int = 72,
    @SerializedName("sleepFirstStageStart") var sleepStart1: Int = 22 * 60 + 30, // 第一阶段开始时间
    @SerializedName("sleepFirstStageEnd") var sleepEnd1: Int = 23 * 60 + 30, // 第一阶段结束时间
    @SerializedName("sleepFirstStageT") var sleepT1: Int = 21, // 第一阶段温度
    @SerializedName("sleepSecondStageStart") var sleepStart2: Int = 23 * 60 + 30, // 第二阶段开始时间
    @SerializedName("sleepSecondStageEnd") var sleepEnd2: Int = 7 * 60, // 第二阶段结束时间
    @SerializedName("sleepSecondStageT") var sleepT2: Int = 22, // 第二阶段温度
    @SerializedName("sleepThirdStageStart") var sleepStart3: Int = 7 * 60, // 第三阶段开始时间
    @SerializedName("sleepThirdStageEnd") var sleepEnd3: Int = 8 * 60, // 第三阶段结束时间
    @SerializedName("sleepThirdStageT") var sleepT3: Int = 26, // 第三阶段温度

    @SerializedName("level") var level: Int = 1,
    @SerializedName("nod") var nod: Int = 0 // 点头
) : Serializable
