/*
 * Encrypted command 21 that carries Wi-Fi credentials. Both setters must be called before
 * buildPackets, since getPayload reads both strings.
 */
package com.alroza.xinfeng.ble.protocol;

import com.alroza.xinfeng.ble.BindAirWaterController;

import java.nio.ByteBuffer;

public class WifiSsidRequest extends PacketRequest {
    private String wifiSsid;
    private String wifiPassword;

    public WifiSsidRequest() {
        cmd = 21;
        encrypt = 1;
        numbering = (byte) ++BindAirWaterController.sequence;
    }

    @Override
    public byte[] getPayload() {
        // The layout is SSID length, SSID bytes, password length, then password bytes. For
        // example, SSID "home" with an 8-byte password gives 1+4+1+8 = 14 bytes. Each length is a
        // single byte, so only lengths up to 255 are stored exactly.
        byte[] names = wifiSsid.getBytes();
        byte[] passwords = wifiPassword.getBytes();

        ByteBuffer buffer = ByteBuffer.allocate(1 + names.length + 1 + passwords.length);
        buffer.put((byte) names.length);
        buffer.put(names);
        buffer.put((byte) passwords.length);
        buffer.put(passwords);

        buffer.flip();
        return buffer.array();
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    @Override
    public String toString() {
        return super.toString() +"\n"+ "ReqWifiSsid{" +
                "wifiSsid='" + wifiSsid + '\'' +
                ", sifiPassword='" + wifiPassword + '\'' +
                '}';
    }
}
