/*
 * A stand-in for the Dany air monitor on Bluetooth LE, for tests and the start. It advertises
 * service data for 0000FDCD-... whose first byte has bit 0x02 set (ready to pair), takes the app's
 * GATT connection through Robolectric's Bluetooth shadows (see BleDeviceStandIn.Peripheral) and
 * answers the binding exchange. Every message either way is a frame [length - 1][cmd][data...],
 * split into 20-byte writes or notifications:
 * on 00000001: cmd 1 [token, 16 bytes] stores the token and cmd 2 [token] checks it; cmd 27
 * "<host> <port> <client> <token>" and cmd 28 "<clientId> <subTopic> <pubTopic>" set the broker and
 * topics. Each is acknowledged on 00000002 with [4][0xFF][cmd][1][error], error 0 on success.
 * on 0000000D: cmd 1 "\"ssid\",\"password\"" sets the Wi-Fi; the result is notified on 0000000E
 * as [2][0x01][1] when the password is the one it accepts (after the token check), else [2][0x01][0].
 */
package stubs;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DanyStandIn {
    static final UUID AUTH_WRITE = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    static final UUID AUTH_NOTIFY = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");
    static final UUID WIFI_WRITE = UUID.fromString("0000000D-0000-1000-8000-00805F9B34FB");
    static final UUID WIFI_NOTIFY = UUID.fromString("0000000E-0000-1000-8000-00805F9B34FB");
    static final int SERVICE_DATA_16 = 0xFDCD;
    static final byte READY_TO_PAIR = 0x02;
    static final int ACK = 0xFF;

    private final String wifiPassword;
    private final BleDeviceStandIn.Peripheral peripheral;
    // frames being reassembled, by the characteristic they are written to
    private final Map<UUID, ByteArrayOutputStream> frames = new HashMap<>();

    private volatile byte[] token;
    private volatile boolean authenticated;
    private volatile String ssid;
    private volatile String password;
    private volatile String mqttHost;
    private volatile int mqttPort;
    private volatile String mqttClientName;
    private volatile String mqttToken;
    private volatile String clientId;
    private volatile String subTopic;
    private volatile String pubTopic;
    /** The backend stand-in it reports to once it is on the network, or null. */
    private BackendServer backend;

    /** name as advertised (may be null); MAC as "AA:BB:CC:DD:EE:FF". */
    public DanyStandIn(String name, String mac, String wifiPassword) {
        this.wifiPassword = wifiPassword;
        this.peripheral = new BleDeviceStandIn.Peripheral(name, mac) {
            @Override
            BluetoothGattService service() {
                BluetoothGattService service = new BluetoothGattService(BleDeviceStandIn.SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(BleDeviceStandIn.writable(AUTH_WRITE));
                service.addCharacteristic(BleDeviceStandIn.notifying(AUTH_NOTIFY));
                service.addCharacteristic(BleDeviceStandIn.writable(WIFI_WRITE));
                service.addCharacteristic(BleDeviceStandIn.notifying(WIFI_NOTIFY));
                return service;
            }

            @Override
            void advertise(ByteArrayOutputStream ad) {
                structure(ad, ScanRecord.DATA_TYPE_SERVICE_DATA_16_BIT, new byte[]{ // 16-bit UUID (little-endian), then data
                        (byte) SERVICE_DATA_16, (byte) (SERVICE_DATA_16 >> 8), READY_TO_PAIR});
            }

            @Override
            void onConnected() {
                frames.clear();
            }

            @Override
            void onWrite(UUID characteristic, byte[] value) {
                onPart(characteristic, value);
            }
        };
    }

    /**
     * Once it has the Wi-Fi and its topics, it joins the network and reports to the backend stand-in
     * as the monitor of the Pro whose command topic (the last part, its id) it publishes on.
     */
    public void postTo(BackendServer backend) {
        this.backend = backend;
    }

    /** Makes the device visible to the app: see BleDeviceStandIn.Peripheral.install. */
    public void install() {
        peripheral.install();
    }

    public String getAddress() {
        return peripheral.address;
    }

    /** The token of auth step 1 (16 bytes at most, zero padding removed), or null. */
    public String getToken() {
        byte[] t = token;
        if (t == null) {
            return null;
        }
        int end = t.length;
        while (end > 0 && t[end - 1] == 0) {
            end--;
        }
        return new String(t, 0, end, StandardCharsets.UTF_8);
    }

    /** True once auth step 2 carried the token of step 1. */
    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getMqttHost() {
        return mqttHost;
    }

    public int getMqttPort() {
        return mqttPort;
    }

    /** The MQTT client name of cmd 27 (e.g. "snow_<id>"). */
    public String getMqttClientName() {
        return mqttClientName;
    }

    /** The MQTT token of cmd 27. */
    public String getMqttToken() {
        return mqttToken;
    }

    /** The client id of cmd 28 (e.g. "Snow_<id>"). */
    public String getClientId() {
        return clientId;
    }

    public String getSubTopic() {
        return subTopic;
    }

    public String getPubTopic() {
        return pubTopic;
    }

    private void onPart(UUID characteristic, byte[] part) {
        if (!AUTH_WRITE.equals(characteristic) && !WIFI_WRITE.equals(characteristic)) {
            return;
        }
        ByteArrayOutputStream frame = frames.get(characteristic);
        if (frame == null) {
            frame = new ByteArrayOutputStream();
            frames.put(characteristic, frame);
        }
        frame.write(part, 0, part.length);
        byte[] bytes = frame.toByteArray();
        int length = bytes.length == 0 ? 0 : (bytes[0] & 0xff) + 1;
        if (bytes.length < 2 || bytes.length < length) {
            return;
        }
        frame.reset();
        byte[] data = Arrays.copyOfRange(bytes, 2, length);
        if (WIFI_WRITE.equals(characteristic)) {
            onWifi(bytes[1], data);
        } else {
            onCommand(bytes[1] & 0xff, data);
        }
    }

    private void onCommand(int cmd, byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        boolean ok;
        switch (cmd) {
            case 1:
                token = data;
                authenticated = false;
                ok = true;
                break;
            case 2:
                ok = token != null && Arrays.equals(token, data);
                authenticated = ok;
                break;
            case 27: {
                String[] f = text.split(" ");
                ok = authenticated && f.length == 4 && f[1].matches("\\d{1,5}");
                if (ok) {
                    mqttHost = f[0];
                    mqttPort = Integer.parseInt(f[1]);
                    mqttClientName = f[2];
                    mqttToken = f[3];
                }
                break;
            }
            case 28: {
                String[] f = text.split(" ");
                ok = authenticated && f.length == 3;
                if (ok) {
                    clientId = f[0];
                    subTopic = f[1];
                    pubTopic = f[2];
                    if (backend != null && password != null && password.equals(wifiPassword)) {
                        backend.pairMonitor(Long.parseLong(pubTopic.substring(pubTopic.lastIndexOf('/') + 1)), 2);
                    }
                }
                break;
            }
            default:
                return;
        }
        peripheral.notify(AUTH_NOTIFY, frame(ACK, new byte[]{(byte) cmd, 1, (byte) (ok ? 0 : 1)}));
    }

    private void onWifi(int cmd, byte[] data) {
        if (cmd != 1) {
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        boolean ok = false;
        if (text.length() >= 5 && text.startsWith("\"") && text.endsWith("\"")) {
            int comma = text.indexOf("\",\"");
            if (comma > 0) {
                ssid = text.substring(1, comma);
                password = text.substring(comma + 3, text.length() - 1);
                ok = authenticated && password.equals(wifiPassword);
            }
        }
        peripheral.notify(WIFI_NOTIFY, frame(1, new byte[]{(byte) (ok ? 1 : 0)}));
    }

    private static byte[] frame(int cmd, byte[] data) {
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) (data.length + 1);
        frame[1] = (byte) cmd;
        System.arraycopy(data, 0, frame, 2, data.length);
        return frame;
    }
}
