/*
 * Process-wide singleton holding which kinds of device the user has bound, plus a selected device.
 * MainViewModel resets it and sets the flags again on every successful device load.
 */
package com.alroza.xinfeng

import com.alroza.xinfeng.model.Device

class DeviceState private constructor() {

    companion object {
        private val instance = DeviceState()

        @JvmStatic
        fun getInstance(): DeviceState {
            return instance
        }
    }

    var hasGatewayDevice = false
    var hasAirWaterDevice = false
    var hasFanDevice = false
    var hasMasterDevice = false

    var selectedDevice: Device? = null

    fun reset() {
        hasGatewayDevice = false
        hasAirWaterDevice = false
        hasFanDevice = false
        hasMasterDevice = false
        selectedDevice = null
    }
}
