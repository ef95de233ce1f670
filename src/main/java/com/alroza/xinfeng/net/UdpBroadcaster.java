/*
 * Sends and receives UDP text datagrams over one shared MulticastSocket bound to a local port and
 * aimed at a broadcast or group address. The constructor resolves that target. start opens the
 * socket and launches two loops on RxJava io threads: one blocks on receive, and the other takes
 * strings from a bounded queue and sends each one to the remote port. enqueue feeds that queue.
 * stop clears the running flag, wakes the sender and closes the socket, which ends the blocked
 * receive. Each loop closes and nulls the socket when it ends, under socketLock, and reports
 * events through the optional Listener.
 */
package com.alroza.xinfeng.net;

import android.content.Context;
import android.text.TextUtils;

import com.alroza.xinfeng.util.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UdpBroadcaster {
    private static final String TAG = "d";
    /**
     * Shared by both loops and stop; it is created in start, and every close-and-null of it runs
     * under socketLock.
     */
    MulticastSocket socket = null;

    /**
     * Starts true and is set false only by stop; start returns early once it is false, so a
     * stopped instance cannot start again.
     */
    private boolean running = true;
    /**
     * Target of every sent packet; it stays null if resolution fails, and start then reports an
     * error and returns.
     */
    private InetAddress broadcastAddress;
    private final int localPort;// 本地绑定的端口
    private final int remotePort;// 发送地址的端口

    /**
     * Holds at most 100 pending messages; add throws IllegalStateException when the queue is full.
     */
    private BlockingQueue<String> sendQueue = new ArrayBlockingQueue<>(100);

    private Object socketLock = new Object();

    private Listener listener;


    /**
     * Uses the automatically found broadcast address instead of a group address.
     */
    public UdpBroadcaster( Context context,  int remotePort,  int localPort) {
        this(context, null, remotePort, localPort);
    }

    public UdpBroadcaster(
            Context context,
            String groupIp,// 组播ip地址，为空或null时使用自动获取的广播ip地址
            int remotePort,
            int localPort) {

        this.remotePort = remotePort;
        this.localPort = localPort;

        running = true;


        try {
            if (TextUtils.isEmpty(groupIp)) {
                // This can return null without throwing, which also leaves the target unset.
                broadcastAddress = NetworkUtils.getBroadcastAddress(context);
            } else {
                broadcastAddress = InetAddress.getByName(groupIp);
            }
            Logger.debug(TAG, "init broadcastAddress:" + broadcastAddress);
        } catch (IOException e) {
            // The failure is only logged; the object is still built, and start later sees the null
            // address.
            e.printStackTrace();
            Logger.debug(TAG, "获取组播ip地址失败 groupIp：" + groupIp + " msg:" + e.getMessage());
        }


    }

    /**
     * Blocks on socket.receive, reusing one 1024-byte buffer, and passes each datagram's text to
     * the listener until running turns false or the socket fails. Datagrams longer than the buffer
     * are truncated.
     */
    private void startReceiver() {
        Logger.debug(TAG, "startUdpReceiver");
        // The emitter is never used; create only serves to run this body on an io thread when it
        // is subscribed.
        Observable.create(emitter -> {
            if(!running){
                return;
            }
            byte[] data = new byte[1024];

            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                // Closing the socket from stop makes the blocked receive throw, and that is how
                // this loop ends.
                while (running) {

                    socket.receive(packet);
                    Logger.debug(TAG, "receive packet{" +
                            "address:" + packet.getAddress() + ", " +
                            "port:" + packet.getPort() + ", " +
                            "data:" + new String(packet.getData(), packet.getOffset(), packet.getLength()) +
                            "}");
                    if (listener != null) {
                        // Only the received offset and length are decoded, using the platform
                        // default charset.
                        listener.onReceive(packet.getAddress().toString(), packet.getPort(), new String(packet.getData(), packet.getOffset(), packet.getLength()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "receiver error:" + e.getMessage());
                // After stop, running is already false and the listener is null, so the exception
                // caused by the closed socket is not reported.
                if (running && listener != null) {
                    listener.onError("receiver error:" + e.getMessage());
                }
            } finally {
                // stop or the sender loop may already have closed and nulled the socket, so it is
                // checked under the lock before closing.
                synchronized (socketLock) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
                Logger.debug(TAG, "receiver finish thread:" + Thread.currentThread().getName());
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * Takes queued strings and sends each as one datagram to the target address and remote port. A
     * send error ends this loop and closes the shared socket, which also makes the receiver's
     * blocked receive throw.
     */
    private void startSender() {
        Logger.debug(TAG, "startUdpSender");
        Observable.create(
                emitter -> {

                    if(!running){
                        return;
                    }
                    try {
                        while (running) {
                            Logger.debug(TAG, "开始从队列中获取待发送的消息");
                            // Blocks this io thread until enqueue or stop puts a string into the
                            // queue.
                            String msg = sendQueue.take();
                            if (msg.equals("udp-broadcast-exit")) {// 由stop()放入，用于唤醒阻塞的take()
                                continue;
                            }
                            Logger.debug(TAG, "获取到要发送的消息");
                            // Bytes come from the platform default charset; broadcastAddress is
                            // non-null here because start returns early without it.
                            DatagramPacket packet = new DatagramPacket(msg.getBytes(), msg.getBytes().length, broadcastAddress, remotePort);
                            socket.send(packet);
                            Logger.debug(TAG, "send packet{" +
                                    "address:" + packet.getAddress() + ", " +
                                    "port:" + packet.getPort() + ", " +
                                    "data:" + new String(packet.getData(), packet.getOffset(), packet.getLength()) +
                                    "}");
                            if (listener != null) {
                                listener.onSend(packet.getAddress().toString(), packet.getPort(), new String(packet.getData(), packet.getOffset(), packet.getLength()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "sender error:" + e.getMessage());
                        if (running && listener != null) {
                            listener.onError("sender error:" + e.getMessage());
                        }
                    } finally {
                        synchronized (socketLock) {
                            if (socket != null) {
                                socket.close();
                                socket = null;
                            }
                        }
                        Logger.debug(TAG, "sender finish thread:" + Thread.currentThread().getName());
                    }
                }

        ).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Order matters. running is cleared before the socket closes, so both loops treat the
     * resulting exceptions as a normal end. The listener is dropped, so later callback checks find
     * it null.
     */
    public void stop() {
        running = false;
        listener = null;
        synchronized (socketLock) {
            if (socket != null) {
                // Pending messages are dropped before the marker goes in, so the sender wakes,
                // skips the marker, sees running false and exits without sending more; this
                // happens only while a socket is still open.
                sendQueue.clear();
                sendQueue.add("udp-broadcast-exit");
                socket.close();
                socket = null;
            }
        }
    }

    /**
     * Messages offered after stop are dropped silently; while running, they wait in the queue even
     * before start opens the socket.
     */
    public void enqueue(String msg) {
        if(!running){
            return;
        }
        Logger.debug(TAG, "加入消息到待发送消息队列:" + msg);
        sendQueue.add(msg);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener first if errors should be reported. A missing target address or a stopped
     * instance makes this return without opening anything.
     */
    public void start() {
        if (broadcastAddress == null) {
            if (listener != null) {
                listener.onError("无法获取到 广播ip");
            }
            return;
        }
        if(!running){
            return;
        }
        try {
            socket = new MulticastSocket(localPort);
            // Enabling broadcast lets the socket send to a broadcast address as well as to a
            // multicast group.
            socket.setBroadcast(true);
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed open only the listener is told, and both loops below still start.
            if (listener != null) {
                listener.onError("开启 socket 失败 msg：" + e.getMessage());
            }
        }
        startReceiver();
        startSender();
    }

    /**
     * Callbacks run on the loops' io threads, not the main thread. The ip text comes from
     * InetAddress.toString, which begins with a slash when no host name is known.
     */
    public interface Listener {
        void onReceive(String ip, int port, String text);

        void onSend(String ip, int port, String text);

        void onError(String errMsg);
    }


}
