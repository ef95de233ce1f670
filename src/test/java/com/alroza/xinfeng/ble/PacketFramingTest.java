/*
 * Checks how a BLE request is split into fixed-size encrypted packets and put back together by
 * ResponsePacket. It also checks that packets which do not continue a started message are refused.
 * The framing rules the assertions rest on are these: byte 1 holds the packet's 1-based index in
 * its high nibble and the total count in its low nibble. Bytes 2–3 hold a big-endian command whose
 * top bit marks encryption.
 */
package com.alroza.xinfeng.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alroza.xinfeng.ble.protocol.ResponsePacket;
import com.alroza.xinfeng.ble.protocol.WifiSsidRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

    @Test
    public void framesAnEncryptedRequestInPacketsAndReassemblesIt() {
        // A 16-byte key; the same key frames the request and parses the packets.
        byte[] key = "AA:BB:CC:DD:EE:F".getBytes(StandardCharsets.US_ASCII);
        WifiSsidRequest request = new WifiSsidRequest();
        request.setWifiSsid("HomeNetwork-5G");
        request.setWifiPassword("secret-password-123");
        byte[] payload = request.getPayload();
        List<byte[]> packets = request.buildPackets(key);

        // 35 bytes encrypt to 48: three full packets of a 4-byte header and 16 bytes
        assertEquals(3, packets.size());
        ResponsePacket response = new ResponsePacket();
        for (int i = 0; i < packets.size(); i++) {
            byte[] packet = packets.get(i);
            assertEquals(20, packet.length);
            // Packet i+1 of 3, for example 0x23 for the second one.
            assertEquals((i + 1) << 4 | 3, packet[1] & 0xff);
            // encrypt bit, then cmd 21
            assertEquals(0x8000 | 21, ((packet[2] & 0xff) << 8) | (packet[3] & 0xff));
            // parseResponse returns true only on the last packet, when the message is complete.
            assertEquals(i == packets.size() - 1, response.parseResponse(key, packet));
        }
        assertEquals(21, response.getCmd());
        // Only the first payload.length bytes are compared, because the reassembled payload still
        // carries the padding added by encryption.
        assertArrayEquals(payload, Arrays.copyOf(response.getPayload(), payload.length));
        assertEquals(2 + "HomeNetwork-5G".length() + "secret-password-123".length(), payload.length);
        // The first payload byte is the SSID's length, 14 for the SSID set here.
        assertEquals(14, payload[0]);
    }

    @Test
    public void refusesAPacketThatIsNotPartOfAStartedMessage() {
        ResponsePacket response = new ResponsePacket();
        // packet 2 of 2 with no packet 1 before it
        assertFalse(response.parseResponse(null, new byte[]{1, 0x22, 0, 11, 5, 6}));
        // A packet of just two bytes is refused too, even though it claims to be packet 1 of 1.
        assertFalse(response.parseResponse(null, new byte[]{1, 0x11}));
        // Packet 1 of 1 with the encrypt bit clear completes at once, so a null key is enough; its
        // payload is the single byte 7.
        assertTrue(response.parseResponse(null, new byte[]{2, 0x11, 0, 11, 7}));
        assertEquals(7, response.getPayload()[0]);
    }
}
