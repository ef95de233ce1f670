package com.alroza.xinfeng.ui.bindairmx

import java.util.Comparator

/**
 * Orders devices by signal strength, strongest first.
 */
object RssiComparator : Comparator<BluDevice> {
    override fun compare(o1: BluDevice, o2: BluDevice): Int {
        // A positive result puts o1 after o2; e.g. o1 -70, o2 -40 gives 30, so -40 sorts first.
        return o2.rssi - o1.rssi
    }
}
