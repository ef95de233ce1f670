/*
 * A stand-in for a device in hotspot (access point) mode, on loopback: it takes the Wi-Fi the app
 * sends over UDP and answers with the id it hands out, as AwBindHotWifiActivity expects.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class HotspotDeviceStandIn implements AutoCloseable {
    private final DatagramSocket socket;
    private final long deviceId;
    private final int type;
    private volatile String ssid;
    private volatile String password;
    private volatile long uid;

    public HotspotDeviceStandIn(int port, long deviceId, int type) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.deviceId = deviceId;
        this.type = type;
        Thread thread = new Thread(this::serve, "hotspot-device");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JsonObject message = JsonParser.parseString(
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                ssid = message.get("ssid").getAsString();
                password = message.get("password").getAsString();
                uid = message.get("uid").getAsLong();
                JsonObject reply = new JsonObject();
                reply.addProperty("deviceId", deviceId);
                reply.addProperty("type", type);
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // closed, or not a message of the app's: keep listening until closed
            }
        }
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public void close() {
        socket.close();
    }
}
