/*
 * Listener whose callbacks all do nothing, so callers can extend it and override only the
 * callbacks they need.
 */
package com.alroza.xinfeng.mqtt;

import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;

public class MqttListenerAdapter implements MqttMessageListener {
    @Override
    public void onBaseMessage(MqttBaseMessage message) {

    }

    @Override
    public void onAppMessage(MqttAppMsg msg) {

    }

    @Override
    public void onConnStatusChanged(MqttConnStatus status) {

    }
}
