package com.alroza.xinfeng.event;

import com.alroza.xinfeng.model.Device;

/**
 * 设备信息（名称、位置）已修改
 */
public class EDeviceInfoChanged {
    private final Device device;

    public EDeviceInfoChanged(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
