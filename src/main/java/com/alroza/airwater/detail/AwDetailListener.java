/*
 * Abstract fragment base that declares the callbacks a device-detail screen can push into its
 * fragments: MQTT report, setting and control messages, changes to online, forbidden and loading
 * state, and device updates.
 */
package com.alroza.airwater.detail;

import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.msg.MqttAwControl;
import com.alroza.xinfeng.mqtt.msg.MqttAwReport;
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting;
import com.briroza.core.base.BaseViewFragment;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AwDetailListener extends BaseViewFragment {

    public abstract void onReport(MqttAwReport report);

    public abstract void onSetting(MqttAwSetting setting);

    public abstract void onControl(MqttAwControl control);

    public abstract void onOnlineChanged(boolean isOnline);

    public abstract void onForbiddenChanged(boolean isForbidden);

    public abstract void onLoadingChanged(boolean isLoading);

    public abstract void onDeviceChanged(Device device);
}
