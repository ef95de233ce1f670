/*
 * Robolectric tests of the Bluetooth packet layer. WifiSsidRequest splits an encrypted request
 * into 20-byte packets, ResponsePacket reassembles packets into one message and refuses ones out
 * of sequence, and GattWriteTask writes queued packets on its own thread. The first two tests pass
 * packets straight from one object to the other. The third runs the writer against a shadowed GATT
 * whose write callback frees the writer.
 */
package com.alroza.xinfeng.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.alroza.xinfeng.ble.protocol.ResponsePacket;
import com.alroza.xinfeng.ble.protocol.WifiSsidRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

    @Test
    public void framesAnEncryptedRequestInPacketsAndReassemblesIt() {
        // The key is 16 ASCII bytes; the same key is given to both the request and the parser.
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
            // Byte 1 holds the packet's index, counted from 1, in the high nibble and the packet
            // count in the low nibble: 0x13, 0x23 and 0x33 for three packets.
            assertEquals((i + 1) << 4 | 3, packet[1] & 0xff);
            // encrypt bit, then cmd 21
            assertEquals(0x8000 | 21, ((packet[2] & 0xff) << 8) | (packet[3] & 0xff));
            // parseResponse answers true only for the packet that completes the message, here the
            // third.
            assertEquals(i == packets.size() - 1, response.parseResponse(key, packet));
        }
        assertEquals(21, response.getCmd());
        // The reassembled payload may run past the 35 request bytes after decryption, so only
        // those bytes are compared.
        assertArrayEquals(payload, Arrays.copyOf(response.getPayload(), payload.length));
        // 35 = 2 + 14 + 19, and payload[0] is 14, the SSID's length.
        assertEquals(2 + "HomeNetwork-5G".length() + "secret-password-123".length(), payload.length);
        assertEquals(14, payload[0]);
    }

    @Test
    public void refusesAPacketThatIsNotPartOfAStartedMessage() {
        ResponsePacket response = new ResponsePacket();
        // packet 2 of 2 with no packet 1 before it
        assertFalse(response.parseResponse(null, new byte[]{1, 0x22, 0, 11, 5, 6}));
        // A one-of-one header with no command bytes after it is refused as well.
        assertFalse(response.parseResponse(null, new byte[]{1, 0x11}));
        // The same header followed by command bytes and one payload byte completes a message, with
        // no key passed.
        assertTrue(response.parseResponse(null, new byte[]{2, 0x11, 0, 11, 7}));
        assertEquals(7, response.getPayload()[0]);
    }

    @Test
    public void writesTheNextPacketWhenTheWriteBeforeItIsAnsweredAtOnce() throws Exception {
        DeviceProfile profile = new BleHelper();
        BluetoothGattService service = new BluetoothGattService(profile.getServiceUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(profile.getWriteCharUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(profile.getReadCharUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, 0));
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB"));
        // The callback is set before the task exists, since the task needs the connected gatt; the
        // reference lets the callback reach the task later.
        AtomicReference<GattWriteTask> task = new AtomicReference<>();
        // This list is filled from the writer thread inside the callback and read by the test
        // thread.
        List<byte[]> written = new CopyOnWriteArrayList<>();
        // As in the bind controller, an answered write frees the writer; here the answer comes
        // before writeCharacteristic returns.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue());
                // setIdle runs while writeCharacteristic is still on the stack, which is the case
                // this test covers: the second packet must still be written.
                task.get().setIdle();
            }
        });
        shadowOf(gatt).addDiscoverableService(service);
        gatt.connect();
        gatt.discoverServices();
        task.set(new GattWriteTask(gatt, null, profile));
        task.get().enqueueData(Arrays.asList(new byte[]{1}, new byte[]{2}));
        Thread writer = new Thread(task.get());
        // The thread is a daemon, so a writer that blocks does not keep the test JVM alive.
        writer.setDaemon(true);
        writer.start();
        Hosts.await(() -> written.size() >= 2);
        task.get().stop();
        // Exactly two writes are seen after stop, the second being {2}: each queued packet is
        // written once and in order.
        assertEquals(2, written.size());
        assertArrayEquals(new byte[]{2}, written.get(1));
    }
}
