/*
 * Holds one device status report decoded from JSON, with every field a mutable property whose key
 * is given by its @SerializedName annotation. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor, so Gson can create the object and any key
 * absent from the JSON keeps its default value. The readings h, h0, t, t0, oT and oH start at
 * 99999 to mark "not reported", and showH and showT choose between each pair of readings on that
 * basis. Implementing Serializable lets the whole report be passed around as a single
 * Java-serializable value.
 */
package com.alroza.xinfeng.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AwReport(
    @SerializedName("time")
    var time: Long = 0,

    @SerializedName("version")
    var version: String = "",

    @SerializedName("power")
    var power: Int = 0,

    @SerializedName("mode")
    var mode: Int = 0,

    @SerializedName("cadr")
    var cadr: Int = 0,

    @SerializedName("waterflood")
    var waterflood: Int = 0,

    @SerializedName("lock")
    var lock: Int = 0,

    @SerializedName("h")
    var h: Int = 99999,

    @SerializedName("h0")
    var h0: Int = 99999,

    @SerializedName("t")
    var t: Int = 99999,

    @SerializedName("t0")
    var t0: Int = 99999,

    var oT: Int = 99999,

    var oH: Int = 99999,

    @SerializedName("bleSignal")
    var bleSignal: Int = 0,

    @SerializedName("wifiSignal")
    var wifiSignal: Int = 0,

    @SerializedName("water")
    var water: Int = 0,

    @SerializedName("wetFilm")
    var wetFilm: Int = 0,

    @SerializedName("gooseOnline")
    var gooseOnline: Int = 0,

    @SerializedName("delayOffTimer")
    var delayOffTimer: Int = -1,

    @SerializedName("hThreshold")
    var hThreshold: Int = 45,

    @SerializedName("powerHeat")
    var powerHeat: Int = 1,

    @SerializedName("pirLock")
    var pirLock: Int = 1,

    @SerializedName("strongModeThreshold")
    var strongModeThreshold: Int = 70,

    @SerializedName("autoShakeEnable")
    var autoShakeEnable: Int = 1,

    @SerializedName("WUD")
    var WUD: Int = 1,

    @SerializedName("isNeedClean")
    var isNeedClean: Int = 0,

    @SerializedName("cleanNotify")
    var cleanNotify: Int = 1,

    @SerializedName("anion")
    var anion: Int = 1,

    @SerializedName("electrolysis")
    var electrolysis: Int = 1,

    @SerializedName("electrolysisLevel")
    var electrolysisLevel: Int = 2,

    @SerializedName("electrolysisStatus")
    var electrolysisStatus: Int = 0,

    @SerializedName("silentRepeat")
    var silentRepeat: Int = 0,

    @SerializedName("silentStart")
    var silentStart: Int = 0,

    @SerializedName("silentStop")
    var silentStop: Int = 0,

    @SerializedName("silentTimer")
    var silentTimer: Int = 0,

    @SerializedName("clearRepeat")
    var clearRepeat: Int = 0,

    @SerializedName("clearStop")
    var clearStop: Int = 0,

    @SerializedName("clearStart")
    var clearStart: Int = 0,

    @SerializedName("clearTimer")
    var clearTimer: Int = 0,

    @SerializedName("fanRepeat")
    var fanRepeat: Int = 0,

    @SerializedName("fanStart")
    var fanStart: Int = 0,

    @SerializedName("fanStop")
    var fanStop: Int = 0,

    @SerializedName("fanTimer")
    var fanTimer: Int = 0,

    @SerializedName("nightLight")
    var nightLight: Int = 0,

    @SerializedName("waterUsed")
    var waterUsed: Float = 0.0f,

    @SerializedName("timeUsed")
    var timeUsed: Long = 0

) : Serializable {

    // 99999 marks a missing reading; fall back to h0 then
    val showH: Int
        get() = if (h == 99999) h0 else h

    // 99999 marks a missing reading; fall back to t0 then
    val showT: Int
        get() = if (t == 99999) t0 else t

}
