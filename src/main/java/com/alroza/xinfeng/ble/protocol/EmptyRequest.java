/*
 * Command 22 with no payload: buildPackets skips encryption and sends a single 4-byte header with
 * the encrypt bit set.
 */
package com.alroza.xinfeng.ble.protocol;

import com.alroza.xinfeng.ble.BindAirWaterController;

public class EmptyRequest extends PacketRequest {
    public EmptyRequest() {
        encrypt = 1;
        cmd = 22;
        numbering = (byte) ++BindAirWaterController.sequence;
    }

    @Override
    public byte[] getPayload() {
        return new byte[0];
    }
}
