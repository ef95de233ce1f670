/*
 * Reassembles a response from one or more BLE packets. Each call to parseResponse decodes one
 * packet's 4-byte header and appends its body to a buffer kept between calls. On the last packet
 * it decrypts the whole payload if the encrypt bit is set. Packets must arrive in order, starting
 * with packNumber 1, which allocates the buffer.
 */
package com.alroza.xinfeng.ble.protocol;

import com.alroza.xinfeng.ble.BleLogger;
import com.alroza.xinfeng.util.AesCipher;

import java.nio.ByteBuffer;

public class ResponsePacket extends ProtocolHeader {
    private byte[] payload;
    /**
     * Created by packet 1 with room for packCount*16 bytes, then reused by the following packets
     * of the same response.
     */
    private ByteBuffer buffer;
    
    // 返回true时,payload才有效
    public boolean parseResponse(byte[] aesKey, byte[] response) {
        StringBuilder builder1 = new StringBuilder();
        builder1.append("[");
        for (byte temp: response) {
            String s = Integer.toHexString(temp);
            if (s.length() == 1) {
                s = "0" + s;
            } else if (s.length() > 2) {
                s = s.substring(s.length() - 2, s.length());
            }
            builder1.append("0x" + s);
            builder1.append(",");
        }
        builder1.deleteCharAt(builder1.length() - 1);
        builder1.append("]");
        BleLogger.logInfo("BluetoothProtocol", "response=" + builder1.toString());

        boolean b = false;
        // Shorter than a header, so it is rejected without touching the buffer.
        if (response.length < 4) {
            return false;
        }
        ByteReader byteReader = new ByteReader(response, response.length);
        numbering = byteReader.readByte();
        byte b2 = byteReader.readByte();
        // The high four bits are packNumber and the low four are packCount, so 0x23 means packet 2
        // of 3.
        packNumber = (byte) ((b2 & 0xf0)>>4);
        packCount = (byte) (b2 & 0x0f);
        short s = byteReader.readShort();
        // Bit 15 is encrypt, bit 14 is type and the low 14 bits are cmd, so 0x8015 gives encrypt
        // 1, type 0 and cmd 21.
        encrypt = (byte)((s & 0x8000) >> 15);
        type =  (byte)((s & 0x4000) >> 14);
        cmd = (short) (s & 0x3fff);

        if (packNumber == 1){
            buffer = ByteBuffer.allocate(
                    packCount*16);
        }
        // A later packet with no buffer, or a body that would overflow it, drops the partial
        // response and returns false.
        if (buffer == null || buffer.remaining() < response.length - 4) {
            if (buffer != null) {
                buffer.clear();
            }
            return false;
        }
        buffer.put(response, 4, response.length - 4);

        if (packNumber >= packCount) {
            buffer.flip();

            // array() returns the whole backing array, so the assembled payload is packCount*16
            // bytes long and is decrypted in full.
            byte[] payloadBytes = buffer.array();
            buffer.clear();
            if (encrypt == 1){ // 加密
                try {
                    payloadBytes = AesCipher.decryptAes(aesKey, payloadBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    payload = null;
                    return false;
                }
            }

            payload = payloadBytes;

            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (byte temp: payload) {
                String hex = Integer.toHexString(temp);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                } else if (hex.length() > 2) {
                    hex = hex.substring(hex.length() - 2, hex.length());
                }
                builder.append("0x" + hex);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
            BleLogger.logInfo("BluetoothProtocol", "解密后response="+builder.toString());
        }
        // Packet 2 of 3 returns false here; packet 3 of 3 returns true once decryption has
        // succeeded.
        if (packCount <= packNumber) {
            b = true;
        }
        return b;
    }

    public byte[] getPayload() {
        return payload;
    }
}
