/*
 * Supplies the DeviceProfile for these devices: service, write and notify UUIDs from EagleUuids,
 * the 0x2902 descriptor, no scan filter data, mask or extra UUID, a fixed list of device names,
 * and no bonding requirement.
 */
package com.alroza.xinfeng.ble;

import java.util.UUID;

/**
 * eagle 设备档案
 */
public class EagleDeviceProfile implements DeviceProfile {

    @Override
    public UUID getWriteCharUuid() {
        return EagleUuids.eagleWriteUuid;
    }

    @Override
    public UUID getReadCharUuid() {
        return EagleUuids.eagleNotifyUuid;
    }

    @Override
    public UUID getDescriptorUuid() {
        // nordicUuid resolves to the 0x2902 client characteristic configuration descriptor.
        return EagleUuids.nordicUuid;
    }

    @Override
    public UUID getServiceUuid() {
        return EagleUuids.eagleServiceUuid;
    }

    @Override
    public byte[] getFilterData() {
        return null;
    }

    @Override
    public byte[] getFilterMask() {
        return null;
    }

    @Override
    public UUID getExtraUuid() {
        return null;
    }

    @Override
    public String[] getDeviceNames() {
        // A new array is built on each call, so a caller changing it affects no other caller.
        return new String[]{"AirWater", "AirWater A3", "AirWater A5", "AirWater A3S","Fan_H6","Fan_C6","A3S_V2","AirWater A2"};
    }

    @Override
    public boolean isBondRequired() {
        // False makes the controller set the encrypt byte to 0 in the requests it builds.
        return false;
    }
}
