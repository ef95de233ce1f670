/*
 * Reuses the MqttAwInterface connection, passing "aeg_" to its constructor. It replaces only the
 * topic builders and the message parser, which MqttMsgParser supplies. checkConnection and close
 * just forward to keepAlive and disconnect.
 */
package com.alroza.xinfeng.mqtt.eagle;

import android.content.Context;

import com.alroza.xinfeng.mqtt.MqttMsgParser;
import com.alroza.xinfeng.mqtt.airwater.MqttAwInterface;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Pro(eagle)的MQTT连接：与AirWater相同的连接方式，主题为 airmx/01/<发送方>/<接收方>/1/1/<设备id>
 */
public class MqttInterface extends MqttAwInterface {

    public MqttInterface(Context context) {
        super(context, "aeg_");
    }

    public void checkConnection() {
        keepAlive();
    }

    public void close() {
        disconnect();
    }

    @Override
    protected String userTopic(long uid) {
        return String.format(Locale.US, "airmx/user/%d", uid);
    }

    @Override
    protected String deviceTopic(long deviceId) {
        // For device 42 this subscribes to airmx/01/+/1/+/+/42: any sender and two free levels,
        // one level deeper than the airwater pattern.
        return String.format(Locale.US, "airmx/01/+/1/+/+/%d", deviceId);
    }

    @Override
    protected String publishTopic(long deviceId) {
        return String.format(Locale.US, "airmx/01/1/0/1/1/%d", deviceId);
    }

    @Override
    protected MqttBaseMessage parseMessage(JSONObject msg, long deviceId, String key) {
        return MqttMsgParser.parseMessage(msg, deviceId, key);
    }
}
