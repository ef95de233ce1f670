/*
 * Chooses broker and API hosts by environment. When AirMxEnvironment reports online, each getter
 * returns a fixed host; otherwise it asks AirMxEnvironment.qaBroker, passing a literal host.
 * MqttAwInterface calls getApiHost and builds its own tcp URL on port 1883.
 */
package com.alroza.xinfeng.mqtt;

import com.alroza.xinfeng.AirMxEnvironment;

public class MqttServerAddress {

    public static String getMqttUrl() {
        return AirMxEnvironment.getInstance().isOnline() ? "tcp://broker.service.example:1883"
                : "tcp://" + AirMxEnvironment.getInstance().qaBroker("203.0.113.10") + ":1883";
    }

    public static String getApiHost() {
        return AirMxEnvironment.getInstance().isOnline() ? "api.service.example"
                : AirMxEnvironment.getInstance().qaBroker("203.0.113.10");
    }

    public static String getMqttHost() {
        return AirMxEnvironment.getInstance().isOnline() ? "mqtt.service.example"
                : AirMxEnvironment.getInstance().qaBroker("203.0.113.10");
    }
}
