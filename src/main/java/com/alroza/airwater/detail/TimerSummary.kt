/*
 * Builds a one-line description of the soonest timer event among the fan, silent and auto-clear
 * timers of an MqttAwSetting. describeTimers turns each enabled timer into a DeviceState through
 * configureTimer, which stores the next edge in startLevel, a sort key in targetLevel and the
 * direction in currentLevel (1 on, 2 off). The list is sorted with TimerComparator, and
 * collectUpcoming keeps the events that share the earliest edge. The append helpers then write
 * those events after the formatted time. All times are minutes of the day.
 */
package com.alroza.airwater.detail

import com.alroza.xinfeng.model.DeviceState
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting
import com.alroza.xinfeng.util.DateUtils
import java.util.Calendar

// stopLevel marks the kind of timer: 1 fan, 3 silent, 4 auto clear
object TimerSummary {

    /**
     * Expects the list sorted by TimerComparator. It takes the first entry still ahead of now,
     * then each following entry with the same startLevel, and stops at the first one that differs.
     * A fan switching off ends the group at once. An entry whose startLevel equals now is never
     * picked. Example at 10:00, with a fan timer from 08:00 to 22:00 and a silent timer from 22:00
     * to 07:00: both edges are 1320, the fan sorts first and is switching off, so only the fan is
     * returned.
     */
    private fun collectUpcoming(list: List<DeviceState>, now: Int): MutableList<DeviceState> {
        val list1 = ArrayList<DeviceState>()
        var pre: DeviceState? = null
        for (cur in list) {
            if (pre != null) {
                if (cur.startLevel == pre.startLevel) {
                    list1.add(cur)
                } else {
                    break;
                }
            } else {
                // An enabled timer whose startLevel is behind now is one whose next edge is tomorrow.
                // Its targetLevel was pushed into the next day, so it still counts as upcoming.
                if (cur.startLevel > now || (cur.isEnabled && cur.startLevel < now)) {
                    list1.add(cur)
                    // a fan timer switching off is reported on its own
                    pre = if (cur.stopLevel == 1 && cur.currentLevel == 2) {
                        break
                    } else {
                        cur
                    }
                }
            }
        }
        return list1
    }

    /**
     * Writes the on phrase when currentLevel is 1 and the off phrase for any other value. A
     * stopLevel other than 1, 3 or 4 appends nothing. Returns the whole builder text, header
     * included.
     */
    private fun appendActionText(builder: StringBuilder, action: DeviceState): String {
        when (action.stopLevel) {
            1 -> {
                if (action.currentLevel == 1) {
                    builder.append("定时开机")
                } else {
                    builder.append("定时关机")
                }
            }
            3 -> {
                if (action.currentLevel == 1) {
                    builder.append("开启静音")
                } else {
                    builder.append("关闭静音")
                }
            }
            4 -> {
                if (action.currentLevel == 1) {
                    builder.append("开启自动清洁")
                } else {
                    builder.append("关闭自动清洁")
                }
            }
        }
        return builder.toString()
    }

    /**
     * Uses one shared phrase when both timers change the same way, otherwise one phrase for each.
     * The caller must pass the stopLevel 3 entry as silent.
     */
    private fun appendSilentAndClear(
        builder: StringBuilder,
        silent: DeviceState,
        clear: DeviceState
    ): String {
        if (silent.currentLevel == clear.currentLevel) {
            if (silent.currentLevel == 1) {
                builder.append("开启静音、自动清洁")
            } else {
                builder.append("关闭静音、自动清洁")
            }
        } else {
            if (silent.currentLevel == 1) {
                builder.append("开启静音、")
            } else {
                builder.append("关闭静音、")
            }
            if (clear.currentLevel == 1) {
                builder.append("开启自动清洁")
            } else {
                builder.append("关闭自动清洁")
            }
        }
        return builder.toString()
    }

    /**
     * When start < stop the window lies within one day: before start or from stop onward the next
     * edge is start (turning on), otherwise it is stop (turning off). When start >= stop the
     * window crosses midnight and the roles swap. If the edge has already passed today, 1440 is
     * added to targetLevel so that it sorts after today's edges. Example: start 1320, stop 480,
     * now 1380 gives startLevel 480, targetLevel 1920, currentLevel 2.
     */
    private fun configureTimer(action: DeviceState, now: Int, start: Int, stop: Int) {
        if (start < stop) {
            if (start > now || stop <= now) {
                action.startLevel = start
                if (stop <= now) {
                    action.isEnabled = true
                    action.targetLevel = start + 24 * 60
                } else {
                    action.targetLevel = start
                }
                action.currentLevel = 1
            } else {
                action.startLevel = stop
                action.targetLevel = stop
                action.currentLevel = 2
            }
        } else {
            action.isEnabled = true
            // When start equals stop this condition always holds, so the timer is reported as
            // switching off at stop.
            if (stop > now || start <= now) {
                action.startLevel = stop
                if (now < stop) {
                    action.targetLevel = stop
                } else {
                    action.targetLevel = stop + 24 * 60
                }
                action.currentLevel = 2
            } else {
                action.startLevel = start
                action.targetLevel = start
                action.currentLevel = 1
            }
        }
    }

    fun describeTimers(mqttSetting: MqttAwSetting): String? {
        val now = Calendar.getInstance()
        // For example, 14:05 gives 845, the same scale as the timer fields.
        val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val list = ArrayList<DeviceState>()

        if (mqttSetting.fanTimer == 1) {
            val fan = DeviceState()
            fan.stopLevel = 1
            configureTimer(fan, nowMinutes, mqttSetting.fanStart, mqttSetting.fanStop)
            list.add(fan)
        }
        if (mqttSetting.clearTimer == 1) {
            val autoClear = DeviceState()
            autoClear.stopLevel = 4
            configureTimer(
                autoClear,
                nowMinutes,
                mqttSetting.clearStart,
                mqttSetting.clearStop
            )
            list.add(autoClear)
        }
        if (mqttSetting.silentTimer == 1) {
            val silent = DeviceState()
            silent.stopLevel = 3
            configureTimer(silent, nowMinutes, mqttSetting.silentStart, mqttSetting.silentStop)
            list.add(silent)
        }

        // Must run before collectUpcoming, which treats the first qualifying entry as the soonest.
        list.sortWith(TimerComparator)
        val upcoming = collectUpcoming(list, nowMinutes)
        if (upcoming.isEmpty()) {
            return null
        }
        // run is inline, so each return inside it leaves describeTimers directly.
        StringBuilder().apply {
            append("将在 ")
                    .append(DateUtils.formatMinutesOfDay(upcoming[0].startLevel))
                    .append(" ")
        }.run {
            if (upcoming.size == 1) {
                return appendActionText(this, upcoming[0])
            } else {
                // At the same edge a fan sorts ahead of silent and clear, so if the group has a
                // fan it sits at index 0.
                if (upcoming[0].stopLevel == 1) {
                    val headTimer = upcoming.removeAt(0)
                    if (headTimer.currentLevel == 1) {
                        this.append("开机、")
                        if (upcoming.size == 1) {
                            return appendActionText(this, upcoming[0])
                        } else {
                            return appendSilentAndClear(
                                this,
                                if (upcoming[0].stopLevel == 3) upcoming[0] else upcoming[1],
                                if (upcoming[0].stopLevel == 3) upcoming[1] else upcoming[0]
                            )
                        }
                    } else {
                        return this.append("定时关机").toString()
                    }
                } else {
                    // Without a fan the group holds exactly the silent and clear timers; testing
                    // for stopLevel 3 puts each one in its slot.
                    return appendSilentAndClear(
                        this,
                        if (upcoming[0].stopLevel == 3) upcoming[0] else upcoming[1],
                        if (upcoming[0].stopLevel == 3) upcoming[1] else upcoming[0]
                    )
                }
            }
        }
    }
}
