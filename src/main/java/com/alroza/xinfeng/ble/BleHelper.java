/*
 * Supplies the profile for this device family: fixed UUIDs from EagleUuids, one-byte service-data
 * mask and data arrays, no device names and no bonding. Because getExtraUuid is non-null,
 * startScan builds a service-data filter and never uses the empty name list.
 */
package com.alroza.xinfeng.ble;

import java.util.UUID;

public class BleHelper implements DeviceProfile {

    @Override
    public UUID getWriteCharUuid() {
        return EagleUuids.fdcdWriteUuid;
    }

    @Override
    public UUID getReadCharUuid() {
        return EagleUuids.fdcdNotifyUuid;
    }

    @Override
    public UUID getExtraUuid() {
        return EagleUuids.fdcdServiceUuid;
    }

    @Override
    public UUID getDescriptorUuid() {
        return EagleUuids.nordicUuid;
    }

    @Override
    public UUID getServiceUuid() {
        return EagleUuids.eagleServiceUuid;
    }

    /**
     * Each call returns a new array, so callers cannot change the profile through it.
     */
    @Override
    public byte[] getFilterData() {
        return new byte[]{0x2};
    }

    @Override
    public byte[] getFilterMask() {
        return new byte[]{0x2};
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isBondRequired() {
        return false;
    }
}
