/*
 * Constant UUIDs for talking to the device over GATT; as interface fields they are implicitly
 * public static final. Two are computed by static helper methods when the interface is
 * initialized: the service UUID, and the descriptor UUID, which equals descriptorUuid.
 */
package com.alroza.xinfeng.ble;

import java.util.UUID;

/**
 * eagle 设备的通信相关 UUID
 */
public interface EagleUuids {

    UUID eagleServiceUuid = initEagleServiceUuid();

    /**
     * Returns the 22210000 UUID, which shares its base with the write (22210001) and notify
     * (22210002) characteristics.
     */
    static UUID initEagleServiceUuid(){
        UUID one = UUID.fromString("0000FFFF-0000-1000-8000-00805F9B34FB");
        UUID two = UUID.fromString("0000F0F0-0000-1000-8000-00805F9B34FB");
        UUID three = UUID.fromString("22210000-554a-4546-5542-46534450464d");
        return three;
    }

    /**
     * eagle 设备发送数据
     */
    UUID eagleWriteUuid = UUID.fromString("22210001-554a-4546-5542-46534450464d");

    /**
     * eagle 设备接收数据
     */
    UUID eagleNotifyUuid = UUID.fromString("22210002-554a-4546-5542-46534450464d");


    /**
     * The standard client characteristic configuration descriptor, which is written to turn
     * notifications on.
     */
    UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * 描述符 UUID
     */
    UUID nordicUuid = initNordicUuid();

    /**
     * The value returned is the 0x2902 descriptor UUID.
     */
    static UUID initNordicUuid(){
        UUID one = UUID.fromString("0000F0F0-0000-1000-8000-00805F9B34FB");

        UUID two = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID three = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
        UUID four = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
        return UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }


    /**
     * The 16-bit values FDCD, 0001 and 0002 are expanded with the Bluetooth base UUID.
     */
    UUID fdcdServiceUuid = UUID.fromString("0000FDCD-0000-1000-8000-00805F9B34FB");



    UUID fdcdWriteUuid = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    UUID fdcdNotifyUuid = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");

}
