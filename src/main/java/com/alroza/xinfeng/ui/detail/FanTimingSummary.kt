/*
 * Builds a one-line Chinese summary of the device's next scheduled timer event from the fan, heat
 * and silent on/off windows in an MqttEagleSetting. buildSummary turns each enabled window into a
 * DeviceState whose fields serve as scratch: stopLevel holds the timer type (1 power, 2 heat, 3
 * silent), startLevel the minute of day of the next event, targetLevel a sort key that adds 1440
 * for tomorrow, and currentLevel 1 for switching on or 2 for off. setTimerWindow fills these
 * fields, TimerOrderComparator orders the timers, filterTimers keeps the earliest group sharing
 * one start minute, and describeAction or describeCombined append the text.
 */
package com.alroza.xinfeng.ui.detail

import com.alroza.xinfeng.model.DeviceState
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.alroza.xinfeng.util.DateUtils
import java.util.Calendar

object FanTimingSummary {

    /*
      同一时刻的定时按类型排序，否则按排序用的分钟数排序
     */
    private object TimerOrderComparator : Comparator<DeviceState> {
        /**
         * When target minutes tie, power sorts before heat and heat before silent, so a power
         * timer leads its group; the values stay below 2880, so subtraction cannot overflow.
         */
        override fun compare(o1: DeviceState, o2: DeviceState): Int {
            return if (o1.targetLevel == o2.targetLevel) {
                o1.stopLevel - o2.stopLevel
            } else {
                o1.targetLevel - o2.targetLevel
            }
        }
    }

    /**
     * Walks the sorted list and keeps the first timer that is still ahead, plus every directly
     * following timer with the same startLevel; the first later timer with a different start ends
     * the group. Before the first match, timers that do not qualify are skipped rather than ending
     * the loop.
     */
    private fun filterTimers(timers: List<DeviceState>, nowLevel: Int): MutableList<DeviceState> {
        val filterTimers = mutableListOf<DeviceState>()
        var pre: DeviceState? = null
        for (timer in timers) {
            if (pre != null) {
                if (timer.startLevel == pre.startLevel) {
                    filterTimers.add(timer)
                } else {
                    break
                }
            } else if (timer.startLevel > nowLevel || (timer.isEnabled && timer.startLevel < nowLevel)) {
                // A timer qualifies if its event is later today, or if it is flagged isEnabled and
                // its start minute has already passed, meaning the event falls tomorrow; a start
                // exactly equal to the current minute never qualifies.
                filterTimers.add(timer)

                /*
                  定时关机之后不再拼接其他定时
                 */
                if (timer.stopLevel != 1 || timer.currentLevel != 2) {
                    // Once the first timer is remembered, the loop only collects companions at the
                    // same minute.
                    pre = timer
                } else {
                    break
                }
            }
        }
        return filterTimers
    }

    /**
     * Appends the phrase for one timer, chosen by its type in stopLevel and its on/off state in
     * currentLevel, and returns the whole builder text, including any prefix already written.
     */
    private fun describeAction(builder: StringBuilder, item: DeviceState): String {
        when (item.stopLevel) {
            1 -> {
                builder.append(if (item.currentLevel == 1) "定时开机" else "定时关机")
            }

            2 -> {
                builder.append(if (item.currentLevel == 1) "开启电辅热" else "关闭电辅热")
            }

            3 -> {
                builder.append(if (item.currentLevel == 1) "开启静音" else "关闭静音")
            }
        }
        return builder.toString()
    }

    private fun describeCombined(
        builder: StringBuilder,
        silentTimer: DeviceState,
        heatTimer: DeviceState
    ): String {
        // When both timers switch the same way, the heat part drops its verb and shares the silent
        // verb, e.g. both on gives 开启静音、电辅热.
        val phrase = silentTimer.currentLevel == heatTimer.currentLevel
        builder.append(if (silentTimer.currentLevel == 1) "开启静音" else "关闭静音")
        builder.append("、")
        if (heatTimer.currentLevel == 1) {
            if (phrase) {
                builder.append("电辅热")
            } else {
                builder.append("开启电辅热")
            }
        } else {
            if (phrase) {
                builder.append("电辅热")
            } else {
                builder.append("关闭电辅热")
            }
        }
        return builder.toString()
    }

    /**
     * Fills the scratch fields for one window from its start and stop minutes of day. With now at
     * 720, start 480 and stop 1020, now lies inside the window, so the next event is the off at
     * 1020; with now at 1100 the window has passed, so the next event is the start 480 tomorrow,
     * giving targetLevel 1920 and isEnabled true.
     */
    private fun setTimerWindow(
        timer: DeviceState,
        nowLevel: Int,
        startLevel: Int,
        stopLevel: Int,
    ) {
        if (startLevel < stopLevel) {
            if (startLevel <= nowLevel && stopLevel > nowLevel) {
                timer.startLevel = stopLevel
                timer.targetLevel = stopLevel
                timer.currentLevel = 2
            } else {
                timer.startLevel = startLevel
                if (stopLevel <= nowLevel) {
                    timer.isEnabled = true
                    timer.targetLevel = startLevel + 1440
                } else {
                    timer.targetLevel = startLevel
                }
                timer.currentLevel = 1
            }
        } else {
            // A start not below the stop means the window crosses midnight; such timers are always
            // flagged so that filterTimers accepts a start minute already behind now.
            timer.isEnabled = true
            if (stopLevel > nowLevel || startLevel <= nowLevel) {
                timer.startLevel = stopLevel
                if (nowLevel < stopLevel) {
                    timer.targetLevel = stopLevel
                } else {
                    // Now falls after the start late in the day, so the stop is tomorrow: start
                    // 1320, stop 360 and now 1400 give targetLevel 1800.
                    timer.targetLevel = stopLevel + 1440
                }
                timer.currentLevel = 2
            } else {
                timer.startLevel = startLevel
                timer.targetLevel = startLevel
                timer.currentLevel = 1
            }
        }
    }

    fun buildSummary(mqttSetting: MqttEagleSetting): String? {
        val nowCleanerCal = Calendar.getInstance()
        val nowHour = nowCleanerCal.get(Calendar.HOUR_OF_DAY)
        val nowMinute = nowCleanerCal.get(Calendar.MINUTE)
        // Minutes since midnight, 0 to 1439, on the same scale as the setting's start and stop
        // values.
        val nowLevel = nowHour * 60 + nowMinute

        val allTimers = mutableListOf<DeviceState>()
        if (mqttSetting.fanTimer == 1) {
            DeviceState().also { timer ->
                timer.stopLevel = 1
                setTimerWindow(
                    timer = timer,
                    nowLevel = nowLevel,
                    startLevel = mqttSetting.fanStart,
                    stopLevel = mqttSetting.fanStop
                )
                allTimers.add(timer)
            }
        }
        if (mqttSetting.heatTimer == 1) {
            DeviceState().also { timer ->
                timer.stopLevel = 2
                setTimerWindow(
                    timer = timer,
                    nowLevel = nowLevel,
                    startLevel = mqttSetting.heatStart,
                    stopLevel = mqttSetting.heatStop
                )
                allTimers.add(timer)
            }
        }
        if (mqttSetting.silentTimer == 1) {
            DeviceState().also { timer ->
                timer.stopLevel = 3
                setTimerWindow(
                    timer = timer,
                    nowLevel = nowLevel,
                    startLevel = mqttSetting.silentStart,
                    stopLevel = mqttSetting.silentStop
                )
                allTimers.add(timer)
            }
        }
        // filterTimers treats the first qualifying entry as the next event, so the order must be
        // by targetLevel first.
        allTimers.sortWith(TimerOrderComparator)
        val sourceTimers = filterTimers(allTimers, nowLevel)
        if (sourceTimers.isEmpty()) {
            // With no enabled timer, or none ahead of now, the result is null rather than text.
            return null
        }
        val builder = StringBuilder()
        builder.append("将在 ")
            .append(DateUtils.formatMinutesOfDay(sourceTimers[0].startLevel))
            .append(" ")
        if (sourceTimers.size == 1) {
            return describeAction(builder, sourceTimers[0])
        }
        return if (sourceTimers[0].stopLevel == 1) {
            // Removing the power timer leaves only the heat and silent timers that share its
            // minute.
            val powerTimer = sourceTimers.removeAt(0)
            if (powerTimer.currentLevel == 1) {
                builder.append("开机、")
                if (sourceTimers.size == 1) {
                    describeAction(builder, sourceTimers[0])
                } else {
                    // The pair can arrive in either order, so the silent timer is picked out by
                    // its type.
                    val (silentTimer, heatTimer) = if (sourceTimers[0].stopLevel == 3) {
                        sourceTimers[0] to sourceTimers[1]
                    } else {
                        sourceTimers[1] to sourceTimers[0]
                    }
                    describeCombined(builder, silentTimer, heatTimer)
                }
            } else {
                builder.append("定时关机")
                    .toString()
            }
        } else {
            // Without a power timer, a group of several entries holds the heat and silent timers
            // together.
            val (silentTimer, heatTimer) = if (sourceTimers[0].stopLevel == 3) {
                sourceTimers[0] to sourceTimers[1]
            } else {
                sourceTimers[1] to sourceTimers[0]
            }
            describeCombined(builder, silentTimer, heatTimer)
        }
    }
}
