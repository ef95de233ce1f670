/*
 * Turns a request's payload into BLE packets. Each subclass supplies its command fields and
 * payload. buildPackets AES-encrypts the payload when asked, splits it into 16-byte chunks and
 * puts a 4-byte header in front of each. After each packet, numbering takes the next value of the
 * shared sequence counter, so every packet carries its own number.
 */
package com.alroza.xinfeng.ble.protocol;

import com.alroza.xinfeng.ble.BleLogger;
import com.alroza.xinfeng.ble.BindAirWaterController;
import com.alroza.xinfeng.util.AesCipher;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class PacketRequest extends ProtocolHeader {
    private ArrayList<byte[]> packets;

    public PacketRequest() {
        type = 0;
    }

    public abstract byte[] getPayload();

    /**
     * The header is the numbering byte, then a byte with packNumber in the high nibble and
     * packCount in the low nibble, then a big-endian short with encrypt in bit 15, type in bit 14
     * and cmd in the low 14 bits. For example, packet 2 of 3 of encrypted cmd 21 gives 0x23, 0x80,
     * 0x15.
     */
    private void writeHeader(ByteBuffer buffer){
        buffer.put(numbering);
        buffer.put((byte)(((packNumber & 0x0f) << 4) + (packCount & 0x0f) ));
        // Requests always go out with type 0, whatever the field held before.
        type = (byte)0;
        buffer.putShort((short) ((encrypt << 15) + (type << 14) + (cmd & 0x3fff)));
    }
    /**
     * aesKey is used only when encrypt is 1 and the payload is non-empty. The result holds at
     * least one packet whenever encryption succeeds or is skipped.
     */
    public ArrayList<byte[]> buildPackets(byte[] aesKey){
        packets = new ArrayList<>();
        byte[] payloadBytes = getPayload();
        // If encryption throws, no packets are built.
        if (encrypt == 1 && payloadBytes != null && payloadBytes.length > 0) {
            try {
                // 需要加密
                payloadBytes = AesCipher.encryptAes(aesKey, payloadBytes);
            } catch (Exception e) {
                e.printStackTrace();
                return packets;
            }
        }
        
        if (payloadBytes != null && payloadBytes.length > 0) {
            int length = payloadBytes.length;
            // A 40-byte payload gives count 2 and rest 8, so count is raised to 3 and the packets
            // are 20, 20 and 12 bytes. The header nibbles hold counts up to 15, that is payloads
            // up to 240 bytes.
            int count = length/16;
            int rest = length%16;
            
            if (rest > 0){
                count += 1;
            }
            
            packCount = (byte)count;
            for (int i = 0; i < count; i++) {
                packNumber = (byte)(i + 1);
                if (i == count - 1 && rest > 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(4 + rest);
                    writeHeader(buffer);
                    buffer.put(payloadBytes, i * 16, rest);
                    buffer.flip();
                    byte[] packet = buffer.array();
                    packets.add(packet);
                } else {
                    ByteBuffer buffer = ByteBuffer.allocate(20);
                    writeHeader(buffer);
                    buffer.put(payloadBytes, i * 16, 16);
                    buffer.flip();
                    byte[] packet = buffer.array();
                    packets.add(packet);
                }

                // 设置下一个请求包号
                numbering = (byte) ++BindAirWaterController.sequence;
            }
        } else { // payload 为空
            // An empty or null payload still sends one header-only packet, numbered 1 of 1.
            packNumber = 1;
            packCount = 1;

            ByteBuffer buffer = ByteBuffer.allocate(4);
            writeHeader(buffer);
            byte[] packet = buffer.array();
            packets.add(packet);
        }
        
        BleLogger.logInfo("BluetoothProtocol", "--------------------------request packet start-------------------------");

        for (int i = 0; i < packets.size(); i++) {
            byte[] packet = packets.get(i);
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (byte temp: packet) {
                // toHexString sign-extends negative bytes: -1 gives "ffffffff", and only the last
                // two digits are kept. 5 gives "5", which is padded to "05".
                String s = Integer.toHexString(temp);
                if (s.length() == 1) {
                    s = "0" + s;
                } else if (s.length() > 2) {
                    s = s.substring(s.length() - 2, s.length());
                }
                builder.append("0x" + s);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
            BleLogger.logInfo("BluetoothProtocol", "packet" + i + "=" + builder.toString());
        }
        BleLogger.logInfo("BluetoothProtocol", "--------------------------request packet end-------------------------");

        return packets;
    }
    
}
