/*
 * Formats topics with Locale.US so the digits stay ASCII. getPublishTopic(42, 1, 0, 1) gives
 * airwater/01/1/0/1/42, and getDeviceTopic fills the other levels with MQTT + wildcards.
 */
package com.alroza.xinfeng.mqtt;

import java.util.Locale;

/**
 * AirWater主题：airwater/01/<发送方>/<接收方>/<?>/<设备id>，应用发布 1/0/1，订阅发给应用的 +/1/+
 */
public class MqttTopics {

    public static String getPublishTopic(long deviceId, int from, int to, int flag) {
        return String.format(Locale.US, "airwater/01/%d/%d/%d/%d", from, to, flag, deviceId);
    }

    public static String getDeviceTopic(long deviceId) {
        return String.format(Locale.US, "airwater/01/+/1/+/%d", deviceId);
    }
}
