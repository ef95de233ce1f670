/*
 * Runs the bind and Wi-Fi provisioning exchange with a device over BLE. On connect it writes a
 * bind request, and replies arrive through onDataReceived, which reassembles them with a
 * ResponsePacket and dispatches on the command number. Command 11 fills macBytes from the device's
 * MAC and reports bind success, 21 carries the Wi-Fi config result and on success writes an
 * EmptyRequest, and 22 delivers an id and disconnects. macBytes is passed to every request's
 * buildPackets, so sendWifiConfig depends on a bind reply having been handled first. Outcomes
 * reach the caller through BleCallback.
 */
package com.alroza.xinfeng.ble;

import android.content.Context;

import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.ble.protocol.BindRequest;
import com.alroza.xinfeng.ble.protocol.ByteReader;
import com.alroza.xinfeng.ble.protocol.EmptyRequest;
import com.alroza.xinfeng.ble.protocol.ResponsePacket;
import com.alroza.xinfeng.ble.protocol.WifiSsidRequest;

import java.util.List;
import java.util.UUID;

/**
 * 新风绑定
 */

public class EagleBleController extends BindAirWaterController {

    private String tag = "AirMxBleController";

    /**
     * Holds a partly received response between notifications; null when no response is in
     * progress.
     */
    ResponsePacket packetParser;

    /**
     * Sixteen bytes passed to every buildPackets and parseResponse call; handleBindResponse
     * overwrites them from the bind reply.
     */
    private byte[] macBytes = new byte[16];

    private BleCallback callback;

    private final DeviceProfile profile;

    public EagleBleController(Context mContext, DeviceProfile profile) {
        super(mContext, profile);
        this.profile = profile;
    }

    @Override
    void onConnected() {
        BindRequest bindRequest = new BindRequest();
        // The bind token is the current user's id.
        bindRequest.setToken(UserManager.getInstance().getUid());
        bindRequest.setVersion("1.0.0");
        List<byte[]> data = bindRequest.buildPackets(macBytes);
        writePackets(data);
    }

    @Override
    void onDataReceived(UUID charUuid, byte[] data) {
        // Notifications shorter than 4 bytes are dropped without touching the parser state.
        if (data == null ||data.length<4){
            return;
        }
        if (packetParser == null){
            packetParser = new ResponsePacket();
        }
        // False means the response is not complete yet; the same parser is kept so the next
        // notification continues it.
        boolean parserResult = packetParser.parseResponse(macBytes,data);
        if (parserResult){
            short cmd = packetParser.getCmd();
            switch (cmd){
                case 11:
                    BleLogger.logInfo(tag,"绑定信息返回");
                    handleBindResponse(packetParser.getPayload());
                    break;
                case 21:
                    BleLogger.logInfo(tag,"配网命令返回");
                    handleConfigResponse(packetParser.getPayload());
                    break;
                case 22:
                    byte[] msg = packetParser.getPayload();
                    // Reply layout as read here: one leading byte that is skipped, then an int
                    // taken as the id.
                    ByteReader reader = new ByteReader(msg, msg.length);
                    reader.readByte();
                    long eagleId = reader.readInt();
                    BleLogger.logInfo(tag,"获取EagleId 返回 eagleId="+eagleId);
                    if (callback!=null){
                        callback.onEagleIdReceived(eagleId);
                    }
                    // This reply ends the exchange, so the link is closed.
                    disconnect();
                    break;
            }
            // Reset after every complete response, including unknown commands, so the next
            // notification starts a new response.
            packetParser = null;
        }else{
            BleLogger.logInfo(tag,"等待后续数据包 "+packetParser.toString());
        }
    }


    private void handleBindResponse(byte[] payload){
        try{
            // Payload layout: a length byte and that many MAC bytes, then a length byte and that
            // many version bytes.
            ByteReader reader = new ByteReader(payload, payload.length);
            int macLength = (int) reader.readByte();
            byte[] mac = reader.readBytes(macLength);
            StringBuilder sb = new StringBuilder();
            for (int i = 0 ;i < mac.length;i++){
                // Bytes are signed, so a negative one gives eight hex digits and is cut to the
                // last two: 0xAB (-85) gives "ffffffab", then "ab"; 5 gives "5", padded to "05".
                String hex = Integer.toHexString(mac[i]);
                if (hex.length()==1){
                    hex = "0"+hex;
                }else if (hex.length()>2){
                    hex = hex.substring(hex.length()-2,hex.length());
                }
                sb.append(hex);
                sb.append(":");
            }
            if (sb.length()>0){
                // Removes the trailing colon.
                sb.deleteCharAt(sb.length()-1);
                byte[] macString = sb.toString().toUpperCase().getBytes();
                // Only 16 bytes are copied. A six-byte MAC gives 17 characters, so its last
                // character is left out, and text shorter than 16 throws and ends in the catch
                // below.
                System.arraycopy(macString,0,macBytes,0,16);
                int versionLength = (int) reader.readByte();
                byte[] version = reader.readBytes(versionLength);
                BleLogger.logInfo(tag,"获取MAC MAC="+sb.toString().toUpperCase()+" version="+new String(version));
            }


            // Success is reported even when the MAC length is zero and macBytes is left unchanged.
            if (callback != null) {
                callback.onBindSuccess();
            }
        }catch (Exception e){
            BleLogger.logError(tag,"解析EagleMac失败 "+e.getLocalizedMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onBindFailed();
            }
            disconnect();
        }
    }


    private void handleConfigResponse(byte[] data) {
        // An empty payload is ignored, with no callback and no disconnect.
        if (data.length >= 1) {
            byte result = data[0];
            BleLogger.logInfo(tag,"msg result = " + Integer.toHexString(result));
            // 0x01 is taken as success; any other value reports config failure and disconnects.
            if (result == 0x01) {
                EmptyRequest emptyRequest = new EmptyRequest();
                // The encrypt flag is 1 when the profile requires bonding, otherwise 0.
                emptyRequest.setEncrypt((byte) (profile.isBondRequired()?1:0));
                List<byte[]> packets = emptyRequest.buildPackets(macBytes);
                writePackets(packets);
            } else {
                if (callback != null) {
                    callback.onConfigFailed();
                }
                disconnect();
            }
        }
    }



    public void setCallback(BleCallback callback) {
        this.callback = callback;
    }

    /**
     * Call only after onBindSuccess, because the packets are built with macBytes.
     */
    public void sendWifiConfig(String ssid,String password){
        WifiSsidRequest wifiSsidRequest = new WifiSsidRequest();
        wifiSsidRequest.setEncrypt((byte) (profile.isBondRequired()?1:0));
        wifiSsidRequest.setWifiSsid(ssid);
        wifiSsidRequest.setWifiPassword(password);
        List<byte[]> data = wifiSsidRequest.buildPackets(macBytes);
        writePackets(data);
    }

    public interface BleCallback {
        void onBindSuccess();

        void onConfigFailed();

        void onBindFailed();

        void onEagleIdReceived(long eagleId);
    }
}
