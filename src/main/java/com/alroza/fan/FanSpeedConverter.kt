/*
 * Converts fan speed between a level, a percentage and a raw value using fixed step bands. Input
 * outside the bands is clamped to the nearest end, so level 0 acts as 1 and level 9 as 3.
 */
package com.alroza.fan

/**
 * 风扇风力转换
 */
class FanSpeedConverter {
    
    companion object {
        // 风力和百分比转换
        fun levelToPercent(level: Int) = when {
            level <= 1 -> 25
            level <= 2 -> 50
            else -> 75
        }
        
        // 风力和风量转换
        fun levelToRaw(level: Int) = when {
            level <= 1 -> 48
            level <= 2 -> 72
            else -> 100
        }
        
        /**
         * Percent 50 falls in the middle band and gives raw 72.
         */
        fun percentToRaw(percent: Int) = when {
            percent <= 33 -> 48
            percent <= 66 -> 72
            else -> 100
        }
        
        fun rawToPercent(raw: Int) = when {
            raw <= 48 -> 0
            raw <= 72 -> 50
            else -> 100
        }
        
        fun rawToLevel(raw: Int) = when {
            raw <= 48 -> 1
            raw <= 72 -> 2
            else -> 3
        }
    }
}
