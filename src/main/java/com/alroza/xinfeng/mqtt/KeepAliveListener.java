/*
 * Callback that MqttAwInterface fires after every connect attempt, whether or not it succeeds.
 */
package com.alroza.xinfeng.mqtt;

public interface KeepAliveListener {
    void onConnected();
}
