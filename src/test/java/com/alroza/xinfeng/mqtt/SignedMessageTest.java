/*
 * Checks that the MQTT connection for AirWater devices accepts only messages whose signature
 * matches the bound device's key. The helper builds a message the way a device would: an MD5
 * digest of the JSON content followed by the key, written as 32 hex digits and appended as a "sig"
 * field. Three messages reach the same topic: a correctly signed one, one with its content altered
 * after signing, and one signed with another key. Exactly one parsed MqttAwControl, the first, may
 * reach the listener.
 */
package com.alroza.xinfeng.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import stubs.Hosts;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.airwater.MqttAwInterface;
import com.alroza.xinfeng.mqtt.msg.MqttAwControl;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedMessageTest {
    private static final String KEY = "k3y-of-device";

    private static String signed(String content, String key) throws Exception {
        // The digest covers the content text followed by the key, so changing either one changes
        // the signature.
        byte[] digest = MessageDigest.getInstance("MD5").digest((content + key).getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, which BigInteger alone would drop, so the hex is always 32
        // digits; the content already ends with a comma before "sig".
        return "{" + content + "\"sig\":\"" + String.format("%032x", new BigInteger(1, digest)) + "\"}";
    }

    @Test
    public void takesAMessageSignedWithTheDeviceKeyAndDropsATamperedOne() throws Exception {
        MqttAwInterface connection = new MqttAwInterface(RuntimeEnvironment.getApplication());
        Device device = new Device();
        device.setId(42);
        device.setKey(KEY);
        connection.bindDevice(device);
        List<MqttBaseMessage> received = new ArrayList<>();
        connection.addListener(new MqttListenerAdapter() {
            @Override
            public void onBaseMessage(MqttBaseMessage message) {
                // The listener may be called off the test thread, so the list is locked on every
                // access.
                synchronized (received) {
                    received.add(message);
                }
            }
        });
        String content = "\"cmdId\":1000,\"name\":\"awControl\",\"time\":1,\"data\":{\"power\":1,\"mode\":2,\"cadr\":55},";
        String good = signed(content, KEY);
        connection.messageArrived("airwater/01/0/1/1/42", new MqttMessage(good.getBytes()));
        // Same signature but with cadr changed to 99, so the digest no longer matches the content.
        connection.messageArrived("airwater/01/0/1/1/42", new MqttMessage(good.replace("\"cadr\":55", "\"cadr\":99").getBytes()));
        connection.messageArrived("airwater/01/0/1/1/42", new MqttMessage(signed(content, "another-key").getBytes()));
        Hosts.await(() -> {
            synchronized (received) {
                return !received.isEmpty();
            }
        });
        // Gives any wrongly accepted message time to arrive after the first one, so the count of 1
        // means something.
        Thread.sleep(200);
        synchronized (received) {
            assertEquals(1, received.size());
            assertTrue(received.get(0) instanceof MqttAwControl);
            MqttAwControl control = (MqttAwControl) received.get(0);
            assertEquals(1, control.getPower());
            assertEquals(2, control.getMode());
            assertEquals(55, control.getCadr());
            // The device id 42 matches the last segment of the topic and the id of the bound
            // device.
            assertEquals(42, control.getDeviceId());
        }
    }
}
