/*
 * Callbacks that MqttAwInterface invokes on its handler thread for verified device frames,
 * business pushes and connection-state changes.
 */
package com.alroza.xinfeng.mqtt;

import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;

public interface MqttMessageListener {
    /**
     * 收到了协议帧
     *
     * @param message
     */
    void onBaseMessage(MqttBaseMessage message);

    /**
     * 收到业务推送
     *
     * @param msg
     */
    void onAppMessage(MqttAppMsg msg);

    /**
     * MQTT连接状态改变了
     *
     * @param status 当前mqtt连接状态
     */
    void onConnStatusChanged(MqttConnStatus status);
}
