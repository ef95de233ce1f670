/*
 * Wraps one Device reference, set once in the constructor and exposed read-only through getDevice.
 */
package com.alroza.xinfeng.event;

import com.alroza.xinfeng.model.Device;

public class DeviceHolder {

    private final Device device;

    public DeviceHolder(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

}
