/*
 * A stand-in for an AirWater, fan or Pro on Bluetooth LE, for tests and the start. It advertises
 * its name, takes the app's GATT connection through Robolectric's Bluetooth shadows and answers the
 * binding exchange as a device does: it reassembles the app's packets ([seq][packNo<<4|packCount]
 * [u16: encrypt<<15|type<<14|cmd] + up to 16 payload bytes), decrypts them when the encrypt bit is
 * set (AES/CBC, key and IV = the first 16 characters of its MAC text) and notifies framed replies:
 * cmd 11 [0x08][uid][len][version] -> [6][MAC bytes][len][firmware version];
 * cmd 21 [len][ssid][len][password] -> [1] when the password is the one it accepts, else [0];
 * cmd 22 (empty) -> [4][device id, int32 big-endian], telling the backend stand-in its model and MAC.
 * The nested Peripheral is the part shared with DanyStandIn: install(), the GATT link and notify.
 */
package stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import static org.robolectric.Shadows.shadowOf;

public class BleDeviceStandIn {
    static final UUID SERVICE = UUID.fromString("22210000-554a-4546-5542-46534450464d");
    static final UUID WRITE = UUID.fromString("22210001-554a-4546-5542-46534450464d");
    static final UUID NOTIFY = UUID.fromString("22210002-554a-4546-5542-46534450464d");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String FIRMWARE = "1.0.0";

    private final int deviceId;
    private final String wifiPassword;
    private final Peripheral peripheral;

    // what the device learned; written on its radio thread, read by tests
    private volatile long uid = -1;
    private volatile String appVersion;
    private volatile String ssid;
    private volatile String password;
    private volatile boolean deviceIdHandedOut;

    // the request being reassembled, and the sequence number of its own packets
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private int nextPackNo = 1;
    private int seq;

    /** name as advertised (e.g. "AirWater A5", "Fan_H6", or the Pro profile's name); MAC as "AA:BB:CC:DD:EE:FF". */
    public BleDeviceStandIn(String name, String mac, int deviceId, String wifiPassword) {
        this.deviceId = deviceId;
        this.wifiPassword = wifiPassword;
        this.peripheral = new Peripheral(name, mac) {
            @Override
            BluetoothGattService service() {
                BluetoothGattService service = new BluetoothGattService(SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(writable(WRITE));
                service.addCharacteristic(notifying(NOTIFY));
                return service;
            }

            @Override
            void advertise(ByteArrayOutputStream ad) {
            }

            @Override
            void onConnected() {
                request.reset();
                nextPackNo = 1;
            }

            @Override
            void onWrite(UUID characteristic, byte[] value) {
                if (WRITE.equals(characteristic)) {
                    onPacket(value);
                }
            }
        };
    }

    /** Makes the device visible to the app: see Peripheral.install. */
    public void install() {
        peripheral.install();
    }

    public String getName() {
        return peripheral.name;
    }

    public String getAddress() {
        return peripheral.address;
    }

    /** The user id the app sent at cmd 11, or -1 before that. */
    public long getUid() {
        return uid;
    }

    /** The version string the app sent at cmd 11. */
    public String getAppVersion() {
        return appVersion;
    }

    /** The Wi-Fi name the app sent at cmd 21. */
    public String getSsid() {
        return ssid;
    }

    /** The Wi-Fi password the app sent at cmd 21. */
    public String getPassword() {
        return password;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /** True once cmd 22 was answered with the device id. */
    public boolean isDeviceIdHandedOut() {
        return deviceIdHandedOut;
    }

    private void onPacket(byte[] p) {
        if (p.length < 4) {
            return;
        }
        int packNo = (p[1] >> 4) & 0x0f;
        int packCount = p[1] & 0x0f;
        int word = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
        boolean encrypted = (word & 0x8000) != 0;
        int cmd = word & 0x3fff;
        if (packNo == 1) {
            request.reset();
        } else if (packNo != nextPackNo) {
            // a packet out of order: drop the message
            request.reset();
            nextPackNo = 1;
            return;
        }
        request.write(p, 4, p.length - 4);
        nextPackNo = packNo + 1;
        if (packNo < packCount) {
            return;
        }
        byte[] body = request.toByteArray();
        request.reset();
        nextPackNo = 1;
        try {
            if (encrypted && body.length > 0) {
                body = aes(Cipher.DECRYPT_MODE, body);
            }
            byte[] reply = answer(cmd, ByteBuffer.wrap(body));
            if (reply != null) {
                send(cmd, encrypted, reply);
            }
        } catch (Exception e) {
            // a request it cannot read or decrypt gets no answer
        }
    }

    private byte[] answer(int cmd, ByteBuffer in) throws Exception {
        switch (cmd) {
            case 11: {
                long id = 0;
                for (int n = in.get() & 0xff; n > 0; n--) {
                    id = (id << 8) | (in.get() & 0xff);
                }
                appVersion = string(in, in.get() & 0xff);
                uid = id;
                byte[] mac = macBytes();
                byte[] version = FIRMWARE.getBytes(StandardCharsets.UTF_8);
                return ByteBuffer.allocate(2 + mac.length + version.length)
                        .put((byte) mac.length).put(mac)
                        .put((byte) version.length).put(version).array();
            }
            case 21: {
                String name = string(in, in.get() & 0xff);
                String pass = string(in, in.get() & 0xff);
                ssid = name;
                password = pass;
                return new byte[]{(byte) (pass.equals(wifiPassword) ? 1 : 0)};
            }
            case 22:
                Hosts.runningBackend().madeOverBluetooth(deviceId, model(), peripheral.address);
                deviceIdHandedOut = true;
                return ByteBuffer.allocate(5).put((byte) 4).putInt(deviceId).array();
            default:
                return null;
        }
    }

    /** Its model as the backend keeps it (BindDevice.subType), from the name it advertises: 10 unless the C6 or A3 (20), A3S (21) or A2 (30). */
    private int model() {
        String name = peripheral.name;
        return name.contains("A3S") ? 21 : name.contains("C6") || name.contains("A3") ? 20 : name.contains("A2") ? 30 : 10;
    }

    /** Frames a reply like the app frames its requests: 16 payload bytes a packet. */
    private void send(int cmd, boolean encrypt, byte[] payload) throws Exception {
        if (encrypt) {
            payload = aes(Cipher.ENCRYPT_MODE, payload);
        }
        int count = Math.max(1, (payload.length + 15) / 16);
        for (int i = 0; i < count; i++) {
            int from = i * 16;
            int len = Math.min(16, payload.length - from);
            ByteBuffer packet = ByteBuffer.allocate(4 + len);
            packet.put((byte) ++seq);
            packet.put((byte) (((i + 1) << 4) | count));
            packet.putShort((short) ((encrypt ? 0x8000 : 0) | (cmd & 0x3fff)));
            packet.put(payload, from, len);
            peripheral.notify(NOTIFY, packet.array());
        }
    }

    private byte[] macBytes() {
        String[] parts = peripheral.address.split(":");
        byte[] mac = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        byte[] key = Arrays.copyOf(peripheral.address.getBytes(StandardCharsets.US_ASCII), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    private static String string(ByteBuffer in, int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** A notify characteristic with its client configuration descriptor (CCCD). */
    static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * One BLE peripheral as Robolectric's Bluetooth shadows let a test provide it. install() turns
     * Bluetooth on, grants the scan, connect and location permissions, and adds its scan result to
     * the shadow scanner (a scan already running with matching filters gets it at once). Each
     * connectGatt on its device gets its GATT table as the discoverable service; the app's
     * callback is wrapped so that every write reaches onWrite. The shadow completes connect,
     * discovery and writes with GATT_SUCCESS at once; the peripheral hands those results, and its
     * notifications, to the app's callback on its own thread a few milliseconds later, in order,
     * as the Bluetooth stack does.
     */
    abstract static class Peripheral {
        private static final int RSSI = -60;
        private static final long LINK_DELAY_MS = 10;

        final String name;
        final String address;
        private final ExecutorService radio;
        private volatile Link link;

        Peripheral(String name, String address) {
            this.name = name;
            this.address = address.toUpperCase();
            this.radio = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ble-" + this.address);
                t.setDaemon(true);
                return t;
            });
        }

        /** Its GATT table, built anew for each connection. */
        abstract BluetoothGattService service();

        /** Adds advertising structures beyond the flags and the name. */
        abstract void advertise(ByteArrayOutputStream ad);

        /** A new connection: forget any half-received message. Runs on the radio thread. */
        abstract void onConnected();

        /** What the app wrote to one of its characteristics. Runs on the radio thread. */
        abstract void onWrite(UUID characteristic, byte[] value);

        void install() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadowOf(device).setGattConnectionInterceptor(this::attach);

            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()),
                    RSSI, SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            scanner.addScanResult(result);
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null && matches(scan.scanFilters(), result)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }

        private static boolean matches(List<ScanFilter> filters, ScanResult result) {
            if (filters == null || filters.isEmpty()) {
                return true;
            }
            for (ScanFilter filter : filters) {
                if (filter.matches(result)) {
                    return true;
                }
            }
            return false;
        }

        private byte[] advertisement() {
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            structure(ad, ScanRecord.DATA_TYPE_FLAGS, new byte[]{0x06}); // LE general discoverable, no BR/EDR
            if (name != null) {
                structure(ad, ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE, name.getBytes(StandardCharsets.UTF_8));
            }
            advertise(ad);
            return ad.toByteArray();
        }

        static void structure(ByteArrayOutputStream ad, int type, byte[] data) {
            ad.write(data.length + 1);
            ad.write(type);
            ad.write(data, 0, data.length);
        }

        /** Called by ShadowBluetoothDevice.connectGatt with the new BluetoothGatt. */
        private void attach(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (shadow.getGattCallback() == null) {
                return;
            }
            BluetoothGattService service = service();
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
            Link next = new Link(gatt, service, shadow.getGattCallback());
            shadow.setGattCallback(next);
            link = next;
            later(this::onConnected);
        }

        /** Notifies the app of a new value of one of its characteristics (split into 20-byte notifications). */
        void notify(UUID characteristic, byte[] value) {
            for (int from = 0; from < value.length || from == 0; from += 20) {
                byte[] part = Arrays.copyOfRange(value, from, Math.min(value.length, from + 20));
                later(() -> {
                    Link l = link;
                    if (l == null || !shadowOf(l.gatt).isConnected()) {
                        return;
                    }
                    BluetoothGattCharacteristic c = l.service.getCharacteristic(characteristic);
                    // Each notification gets its own characteristic object: the app reads the
                    // value later on its own handler, and a shared object could be overwritten
                    // by the next notification by then.
                    BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(characteristic,
                            c.getProperties(), c.getPermissions());
                    sent.setValue(part);
                    l.app.onCharacteristicChanged(l.gatt, sent, part);
                });
            }
        }

        private void later(Runnable r) {
            radio.execute(() -> {
                try {
                    Thread.sleep(LINK_DELAY_MS);
                    r.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        /** The app's callback behind the shadow: results reach the app later, writes reach the device. */
        private final class Link extends BluetoothGattCallback {
            final BluetoothGatt gatt;
            final BluetoothGattService service;
            final BluetoothGattCallback app;

            Link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCallback app) {
                this.gatt = gatt;
                this.service = service;
                this.app = app;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                later(() -> app.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                later(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                UUID uuid = c.getUuid();
                later(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    onWrite(uuid, value);
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                later(() -> app.onMtuChanged(g, mtu, status));
            }
        }
    }
}
