package com.alroza.airwater.detail

import com.alroza.xinfeng.model.DeviceState

/**
 * Entries with equal targetLevel are ordered by kind: fan, then silent, then clear. Otherwise they
 * are ordered by targetLevel, so next-day edges (plus 1440) come last.
 */
object TimerComparator : Comparator<DeviceState> {
    override fun compare(o1: DeviceState, o2: DeviceState): Int {
        return if (o1.targetLevel == o2.targetLevel) {
            // Subtraction cannot overflow here, because both values are small minute counts or
            // kind codes.
            o1.stopLevel - o2.stopLevel
        } else {
            o1.targetLevel - o2.targetLevel
        }
    }
}
