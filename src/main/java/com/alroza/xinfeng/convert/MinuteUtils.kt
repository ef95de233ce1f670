/*
 * Folds a minute count into one day by adding a day of minutes first, so -30 becomes 1410.
 */
@file:JvmName("MinuteUtils")

package com.alroza.xinfeng.convert

fun Int.normalizeMinute(): Int {
    return (this + 24 * 60) % (24 * 60)
}
