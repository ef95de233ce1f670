/*
 * Holds one scanned Bluetooth device's signal strength, name, MAC and optional UUID; equality
 * compares MAC only.
 */
package com.alroza.xinfeng.ui.bindairmx

import java.io.Serializable
import java.util.UUID

data class BluDevice(
  val rssi: Int,
  val name: String,
  val mac: String,
  val uuid: UUID?
) : Serializable {
  override fun equals(other: Any?): Boolean {
    if (other == null || other !is BluDevice) {
      return false
    }
    return mac == other.mac
  }

  override fun hashCode(): Int {
    return super.hashCode()
  }
}
