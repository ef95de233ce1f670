/*
 * Connection states that MqttAwInterface passes to listeners through onConnStatusChanged.
 */
package com.alroza.xinfeng.mqtt;

public enum MqttConnStatus {
    /**
     * connected
     */
    CONNECTED,
    /**
     * connecting
     */
    CONNECTING,
    /**
     * connect fail
     */
    CONNECT_FAIL,
    /**
     * disconnect
     */
    DISCONNECTED
}
