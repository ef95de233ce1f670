/*
 * Maps the AirWater type to a model name: 20 and 21 share one, 30 has another, and every other
 * value, unknown ones included, gets the last.
 */
package com.alroza.xinfeng.util;

import com.alroza.xinfeng.model.Device;

/**
 * 设备型号名称：按 AirWater 的类型给出型号，与绑定温湿度计指引里的分组一致
 */
public class DeviceModelUtil {

    public static String getModelName(Device device) {
        int type = device.getAirWaterType();
        if (type == 20 || type == 21) {
            return "AirWater A3/A3S";
        } else if (type == 30) {
            return "AirWater A2";
        }
        return "AirWater A5";
    }
}
