/*
 * Abstract fragment contract for a fan detail view: it declares the callbacks through which device
 * updates, power, lock and mode changes, MQTT status reports and command receipts reach the view,
 * leaving all behaviour to subclasses.
 */
package com.alroza.fan.detail;

import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.msg.MqttFanControl;
import com.alroza.xinfeng.mqtt.msg.MqttFanReport;
import com.briroza.core.base.BaseViewFragment;

public abstract class FanDetailPresenter extends BaseViewFragment {
    // 更新设备信息
    public abstract void onDeviceUpdate(Device device);

    // 设置开关状态
    public abstract void setPower(Boolean power);

    // 设置锁定状态
    public abstract void setLock(Boolean on);

    // 调整模式
    public abstract void setMode(int newMode);

    // 刷新设备实时状态
    public abstract void onFanReport(MqttFanReport report);

    /**
     * 指令回执
     */
    public abstract void onControlReport(MqttFanControl report);
}
