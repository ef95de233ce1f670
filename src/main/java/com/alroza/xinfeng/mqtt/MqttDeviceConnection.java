/*
 * Contract for a broker connection tied to one bound device. start and disconnect manage the
 * session, the send methods publish for a device, and listeners receive incoming messages and
 * status changes.
 */
package com.alroza.xinfeng.mqtt;

import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttReportInterval;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public interface MqttDeviceConnection {

    boolean isConnected();

    void start();

    void disconnect();

    void sendMessage(MqttBaseMessage msg, IMqttActionListener listener);

    void sendReportInterval(MqttReportInterval msg, IMqttActionListener listener);

    void addListener(MqttMessageListener listener);

    void removeListener(MqttMessageListener listener);

    Device getDevice();

    void bindDevice(Device device);

    void unbindDevice();
}
