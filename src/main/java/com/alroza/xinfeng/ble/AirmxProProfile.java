/*
 * Supplies the connection settings for devices named "AIRMX Pro". The service, write, notify and
 * descriptor UUIDs come from EagleUuids. The extra UUID, scan filter data and filter mask are all
 * null, and no bonding is required.
 */
package com.alroza.xinfeng.ble;

import java.util.UUID;

public class AirmxProProfile implements DeviceProfile {

    @Override
    public String[] getDeviceNames() {
        return new String[]{"AIRMX Pro"};
    }

    @Override
    public UUID getServiceUuid() {
        return EagleUuids.eagleServiceUuid;
    }

    @Override
    public UUID getWriteCharUuid() {
        return EagleUuids.eagleWriteUuid;
    }

    @Override
    public UUID getReadCharUuid() {
        return EagleUuids.eagleNotifyUuid;
    }

    @Override
    public UUID getExtraUuid() {
        return null;
    }

    @Override
    public UUID getDescriptorUuid() {
        return EagleUuids.descriptorUuid;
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
    public boolean isBondRequired() {
        return false;
    }
}
