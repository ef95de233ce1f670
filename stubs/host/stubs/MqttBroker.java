/*
 * A stand-in for the app's MQTT broker host: a real broker (Moquette, io.moquette:moquette-broker)
 * run inside this JVM on 127.0.0.1:1883, the port the app's code fixes. It binds loopback only,
 * lets any client in (anonymous or any user name and password), keeps sessions and queues in
 * memory and sends no telemetry. The app and the device stand-ins talk through it.
 *
 * The broker is loaded by the JVM's own class loader, not by Robolectric's sandbox loader, so it
 * runs uninstrumented and one broker serves every test of the JVM. start() is idempotent: when
 * something already listens on the port, it is taken as the broker.
 */
package stubs;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public final class MqttBroker {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 1883;

    private static Object server;

    private MqttBroker() {
    }

    /** The URL the clients connect to. */
    public static String url() {
        return "tcp://" + HOST + ":" + PORT;
    }

    /** Starts the broker unless one already listens on 127.0.0.1:1883. */
    public static synchronized void start() throws IOException {
        if (isRunning()) {
            return;
        }
        Properties config = new Properties();
        config.setProperty("host", HOST);
        config.setProperty("port", String.valueOf(PORT));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.mqtt.message_size", "65536");
        try {
            Class<?> type = Class.forName("io.moquette.broker.Server", true, ClassLoader.getSystemClassLoader());
            Object broker = type.getConstructor().newInstance();
            type.getMethod("startServer", Properties.class).invoke(broker, config);
            server = broker;
        } catch (InvocationTargetException e) {
            if (isRunning()) {
                return; // another loader of this class started it meanwhile
            }
            throw new IOException("the MQTT broker did not start", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IOException("the MQTT broker (io.moquette:moquette-broker) is not on the class path", e);
        }
    }

    /** Stops the broker if this class started it. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.getClass().getMethod("stopServer").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = null;
    }

    /** Whether something accepts connections on 127.0.0.1:1883. */
    public static boolean isRunning() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
