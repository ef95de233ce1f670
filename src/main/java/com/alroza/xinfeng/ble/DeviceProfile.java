/*
 * Per-device BLE settings: names, service, write, read, extra and descriptor UUIDs, filter data
 * and mask, and a bonding flag.
 */
package com.alroza.xinfeng.ble;

import java.util.UUID;

public interface DeviceProfile {

    UUID getServiceUuid();

    UUID getWriteCharUuid();

    UUID getReadCharUuid();

    UUID getExtraUuid();

    UUID getDescriptorUuid();

    byte[] getFilterData();

    byte[] getFilterMask();

    boolean isBondRequired();

    String[] getDeviceNames();
}
