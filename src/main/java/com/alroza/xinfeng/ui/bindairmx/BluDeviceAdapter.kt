/*
 * Backs a RecyclerView list of scanned BluDevice entries, kept sorted strongest signal first.
 * Callers feed devices through addDevice, which replaces any equal entry, resorts the list with
 * RssiComparator and redraws every row. clearDevices empties the list. Each row shows the name,
 * the raw RSSI and one of four signal icons, and tapping a row passes its device to
 * itemClickListener.
 */
package com.alroza.xinfeng.ui.bindairmx

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alroza.xinfeng.R

class BluDeviceAdapter : RecyclerView.Adapter<BluDeviceAdapter.DeviceViewHolder>() {

    /**
     * Read when the row is tapped, not when it is bound, so a listener set after binding still
     * gets clicks; null makes taps do nothing.
     */
    var itemClickListener: ((BluDevice) -> Unit)? = null

    private val devices = ArrayList<BluDevice>()

    override fun getItemCount(): Int {
        return devices.size
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bluDevice: BluDevice) {
            // Views are looked up by id on every bind, so these ids must exist in the layout
            // inflated in onCreateViewHolder.
            itemView.findViewById<TextView>(R.id.itemAirWaterBluDeviceName).text =
                bluDevice.name
            itemView.findViewById<TextView>(R.id.itemAirWaterBluDeviceRssi).text =
                bluDevice.rssi.toString()
            // Each bucket includes its upper bound: -50 and stronger gets ic_wifi_4, -55 gets
            // ic_wifi_3, -65 gets ic_wifi_2, and -71 or weaker gets ic_wifi_1.
            if (bluDevice.rssi >= -50) {
                itemView.findViewById<ImageView>(R.id.itemAirWaterBluDeviceRssiIv)
                    .setImageResource(R.mipmap.ic_wifi_4)
            } else if (bluDevice.rssi >= -60) {
                itemView.findViewById<ImageView>(R.id.itemAirWaterBluDeviceRssiIv)
                    .setImageResource(R.mipmap.ic_wifi_3)
            } else if (bluDevice.rssi >= -70) {
                itemView.findViewById<ImageView>(R.id.itemAirWaterBluDeviceRssiIv)
                    .setImageResource(R.mipmap.ic_wifi_2)
            } else {
                itemView.findViewById<ImageView>(R.id.itemAirWaterBluDeviceRssiIv)
                    .setImageResource(R.mipmap.ic_wifi_1)
            }
            itemView.setOnClickListener {
                itemClickListener?.invoke(bluDevice)
            }
        }
    }

    /**
     * Matching uses BluDevice equality, so re-adding an equal device swaps in the new instance
     * rather than a duplicate; the full sort and notifyDataSetChanged run on every call.
     */
    fun addDevice(device: BluDevice) {
        if (!devices.contains(device)) {
            devices.add(device)
        } else {
            devices.remove(device)
            devices.add(device)
        }
        devices.sortWith(RssiComparator)
        notifyDataSetChanged()
    }

    fun clearDevices() {
        devices.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val bluDevice = devices[position]
        holder.bind(bluDevice)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeviceViewHolder {
        val deviceView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sensor_mqtt_device, parent, false)
        return DeviceViewHolder(deviceView)
    }
}
