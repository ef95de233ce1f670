/*
 * Runs a device's binding and network setup over BLE as a chain of request and reply steps: token
 * pairing, token check, Wi-Fi credentials, MQTT server settings, then MQTT topics. onConnected
 * starts the chain. onDataReceived moves it forward on each device reply and reports progress and
 * failures through DanyListener. configWifi is public and is not called from the reply handling,
 * so the Wi-Fi step after onAuthSuccess is started from outside this class. Payloads are framed by
 * buildPackets. The Wi-Fi packets are written one at a time on a private HandlerThread, and the
 * other steps are queued through writePackets.
 */
package com.alroza.xinfeng.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alroza.xinfeng.mqtt.MqttServerAddress;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DanyBinder extends BindAirWaterController {

    private String tag = "DanyBleController";
    private final UUID writeCharUuid;
    private final UUID notifyCharUuid;
    private long deviceId;
    private String token;

    private DanyListener callback;
    /**
     * Its thread is started in the constructor and never quit here. configWifi blocks on it with
     * sleeps, so the controller's handler thread is not held up.
     */
    private final Handler workHandler;

    public DanyBinder(Context context, DeviceProfile deviceProfile, long deviceId, String token) {
        super(context, deviceProfile);
        this.deviceId = deviceId;
        this.token = token;
        writeCharUuid = UUID.fromString("0000000D-0000-1000-8000-00805F9B34FB");
        notifyCharUuid = UUID.fromString("0000000E-0000-1000-8000-00805F9B34FB");
        //创建线程
        HandlerThread handlerThread = new HandlerThread(tag);
        //开启子线程
        handlerThread.start();
        //获取子线程的Handler用于添加任务
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Payload is four space-separated fields: host, port 1883, site id and token. For deviceId 42
     * the site id is "snow_42". The device answers with repCmd 27.
     */
    private void sendMqttConfig() {
        BleLogger.logInfo(tag, "第四步 配置 MQTT 1");
        //mqtt 地址 port siteId token
        String mqttHost = MqttServerAddress.getMqttHost();
        String siteId = "snow_" + deviceId;
        String mqttData = mqttHost + " 1883 " + siteId + " " + token;
        List<byte[]> packList = buildPackets((byte) 27, mqttData);
        writePackets(packList);
    }

    /**
     * Three space-separated fields: client id, subscribe topic and publish topic, each ending in
     * the device id. The device answers with repCmd 28, which finishes setup.
     */
    private void sendMqttTopics() {
        BleLogger.logInfo(tag, "第五步 配置 MQTT 2");
        //clientId subTopic pubTopic
        String clientId = "Snow_" + deviceId;
        String subTopic = "airmx/01/+/1/+/+/" + deviceId;
        String pubTopic = "airmx/01/1/0/1/1/" + deviceId;
        String topicData = clientId + " " + subTopic + " " + pubTopic;
        List<byte[]> packList = buildPackets((byte) 28, topicData);
        writePackets(packList);
    }

    /**
     * Builds one fixed 18-byte packet: 0x11, repCmd, then the token's bytes. A token longer than
     * 16 bytes is cut to 16. A shorter one leaves the rest zero; "abc" fills bytes 2 to 4 and
     * leaves 5 to 17 zero.
     */
    private void sendAuthPacket(byte repCmd) {
        if (repCmd == 01) {
            BleLogger.logInfo(tag, "第一步 绑定匹配");
        } else {
            BleLogger.logInfo(tag, "第二步 验证 token");
        }

        byte[] data = token.getBytes();

        List<byte[]> packList = new ArrayList<>();
        //cmd 0x11, repCmd, token(16 default)
        byte[] ps = new byte[2 + 16];
        ps[0] = 0x11;
        ps[1] = repCmd;
        System.arraycopy(data, 0, ps, 2, Math.min(data.length, 16));

        BleLogger.logInfo(tag, "打包数据 cmd:" + repCmd + ", pack length:" + ps.length);

        packList.add(ps);
        writePackets(packList);
    }

    //打印格式化的16进制数组
    private String formatHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (byte b : bytes) {
            // For a negative byte, Integer.toHexString gives eight digits, so only the last two
            // are kept: -128 becomes "FFFFFF80", then "80". A single digit is padded: 5 becomes
            // "05".
            String hexString = Integer.toHexString(b).toUpperCase();
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            } else if (hexString.length() > 2) {
                hexString = hexString.substring(hexString.length() - 2, hexString.length());
            }
            stringBuilder.append(hexString).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.append("]").toString();
    }

    /**
     * Frames as [length-1, cmd, data...] and splits the frame into 20-byte chunks, with the last
     * chunk holding the remainder. A 45-byte payload gives length 47, first byte 46 and chunks of
     * 20, 20 and 7 bytes. String.getBytes uses the platform default charset.
     */
    public List<byte[]> buildPackets(byte cmd, String data) {
        BleLogger.logInfo(tag, "打包数据：cmd:" + Integer.toHexString(cmd).toUpperCase() + " ,data length:" + data.length());
        List<byte[]> list = new ArrayList<>();
        byte[] bytes = data.getBytes();
        int length = bytes.length + 2;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put((byte) (length - 1));
        buffer.put(cmd);
        buffer.put(bytes);
        buffer.flip();
        byte[] bs = buffer.array();

        //打包分包  每包20字节
        byte pkCount = (byte) (length / 20);
        byte pkRemind = (byte) (length % 20);
        if (pkRemind > 0) {
            pkCount += 1;
        }

        int tempLength = 0;

        for (int i = 0; i < pkCount; i++) {
            int perLength;
            if (i == pkCount - 1 && pkRemind > 0) {
                perLength = pkRemind;
            } else {
                perLength = 20;
            }

            ByteBuffer perBuf = ByteBuffer.allocate(perLength);
            perBuf.put(bs, tempLength, perLength);
            perBuf.flip();
            byte[] res = perBuf.array();
            list.add(res);
            tempLength += perLength;
        }


        int index = 0;
        for (byte[] bytes1 : list) {
            index += 1;
            BleLogger.logInfo(tag, "pck" + index + ":" + bytes1.length + " bytes");
        }


        return list;
    }

    public void setCallback(DanyListener callback) {
        this.callback = callback;
    }

    /**
     * The credentials are sent as "ssid","psw" under command 1, starting 100 ms later on the
     * worker thread. Each packet is retried every 500 ms while writeData returns 0. The next
     * packet follows 500 ms after a status of 1. Any other status stops the remaining packets.
     */
    public void configWifi(String ssid, String psw) {
        BleLogger.logInfo(tag, "第三步 配置 AP");
        List<byte[]> packages = buildPackets((byte) 1, "\"" + ssid + "\",\"" + psw + "\"");

        workHandler.postDelayed(() -> {
            for (int i = 0; i < packages.size(); i++) {
                int status = 0;
                while (status == 0) {
                    status = writeData(writeCharUuid, packages.get(i));
                    BleLogger.logInfo(tag, "第三步 配置 AP 写入数据 state:" + status + ", packIndex:" + i);
                    if (status == 0) {
                        SystemClock.sleep(500);
                    }
                }

                if (status != 1) {
                    break;
                } else {
                    SystemClock.sleep(500);
                }
            }
        }, 100);
    }

    @Override
    void onConnected() {
        enableNotify(notifyCharUuid);
        sendAuthPacket((byte) 1);
    }

    @Override
    void onDataReceived(UUID uuid, byte[] value) {
        BleLogger.logInfo(tag, "接收到BLE数据 characteristicUUID:" + uuid + ", value:" + formatHex(value));
        // Replies on this characteristic are read as: value[1] must be -1 (0xFF), value[2] is the
        // command being answered and value[4] its error code. The value must hold at least five
        // bytes. Any nonzero error code ends the chain through onDeviceError.
        if (EagleUuids.fdcdNotifyUuid.equals(uuid)) {
            //收到服务器回应报文
            if (value == null || value.length < 5) {
                BleLogger.logInfo(tag, "未知信令暂不处理");
                return;
            }
            byte cmd = value[1];
            if (cmd != -1) {
                BleLogger.logInfo(tag, "未知信令暂不处理");
                return;
            }

            byte repCmd = value[2];
            byte repErr = value[4];

            if (repErr != 0) {
                if (callback != null) {
                    callback.onDeviceError();
                }
                BleLogger.logInfo(tag, "设备处理异常 cmd:" + Integer.toHexString(cmd) + ", repCmd:" + Integer.toHexString(repCmd) + ", repCode:" + Integer.toHexString(repErr));
                return;
            }

            // Moves the chain forward: a reply to 1 sends step 2; a reply to 2 reports
            // onAuthSuccess; a reply to 27 sends the topics; a reply to 28 reports
            // onSetupComplete.
            if (repCmd == 1) {
                //第一步回复
                sendAuthPacket((byte) 2);
            } else if (repCmd == 2) {
                //第二步回复 绑定成功
                if (callback != null) {
                    callback.onAuthSuccess();
                }
            } else if (repCmd == 27) {
                //第四步回复
                sendMqttTopics();
            } else if (repCmd == 28) {
                //第五步回复
                if (callback != null) {
                    callback.onSetupComplete();
                }
            } else {
                BleLogger.logInfo(tag, "未匹配到的交互指令 repCmd:" + Integer.toHexString(repCmd));
            }
        } else {
            //收到wiff会话通知
            if (value == null || value.length < 3) {
                BleLogger.logInfo(tag, "未知信令暂不处理");
                return;
            }

            byte cmd = value[1];

            // The Wi-Fi result arrives on notifyCharUuid with cmd 0x01, and value[2] == 1 means
            // success. Success goes on to the MQTT server settings. Any other value reports
            // onWifiFailed.
            if (notifyCharUuid.equals(uuid) && cmd == 0x01) {
                //WIFI 第一次配置通知
                byte result = value[2];
                if (result == 1) {
                    //第三步回复
                    sendMqttConfig();
                } else {
                    BleLogger.logInfo(tag, "配网 WIIF 失败");
                    if (callback != null) {
                        callback.onWifiFailed();
                    }
                }
            } else {
                BleLogger.logInfo(tag, "未匹配到的交互指令 repCmd:" + Integer.toHexString(cmd));
            }
        }
    }

    public interface DanyListener {
        void onDeviceError();

        void onAuthSuccess();

        void onWifiFailed();

        void onSetupComplete();
    }
}
