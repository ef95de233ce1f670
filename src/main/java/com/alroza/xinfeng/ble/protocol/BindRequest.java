/*
 * Unencrypted bind request with command 11. The caller must set the token and the version before
 * building packets, since getPayload reads both.
 */
package com.alroza.xinfeng.ble.protocol;

import com.alroza.xinfeng.ble.BindAirWaterController;

import java.nio.ByteBuffer;

public class BindRequest extends PacketRequest {
    private long token;
    private String version;

    public BindRequest() {
        encrypt = 0;
        cmd = 11;
        numbering = (byte) ++BindAirWaterController.sequence;
    }

    @Override
    public byte[] getPayload() {
        // The payload is 0x08, the token as eight big-endian bytes, a version length byte, then
        // the version bytes cut to at most 16. For example, version "1.0.3" gives 1+8+1+5 = 15
        // bytes.
        byte[] versionTemp = version.getBytes();
        if (versionTemp.length > 16) {
            byte[] bytes = new byte[16];
            System.arraycopy(versionTemp, 0, bytes, 0, 16);
            versionTemp = bytes;
        }

        ByteBuffer buffer = ByteBuffer.allocate(versionTemp.length + 1 + 8 + 1);
        buffer.put((byte) 0x08);
        buffer.putLong(token);
        buffer.put((byte) versionTemp.length);
        buffer.put(versionTemp);
        buffer.flip();
        return buffer.array();
    }

    public void setToken(long token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return super.toString() +"\n"+ "ReqBindEagleBlu{" +
                "token=" + token +
                ", version='" + version + '\'' +
                '}';
    }
}
