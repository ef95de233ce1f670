/*
 * Fields of the 4-byte packet header shared by requests and responses; PacketRequest packs them
 * and ResponsePacket unpacks them. encrypt is 0 or 1, while packNumber and packCount fit in four
 * bits.
 */
package com.alroza.xinfeng.ble.protocol;

/**蓝牙通讯协议包头*/
public abstract class ProtocolHeader {
    /**基本序号， 每一包一个编号*/
    protected byte numbering;
    protected byte packCount;
    protected byte packNumber;
    protected byte encrypt;
    /**命令类型*/
    protected byte type;
    protected short cmd;

    public short getCmd() {
        return cmd;
    }

    public void setEncrypt(byte encrypt) {
        this.encrypt = encrypt;
    }
    
    @Override
    public String toString() {
        return "Protocol{" +
                "numbering=" + numbering +
                ", packCount=" + packCount +
                ", packNumber=" + packNumber +
                ", encrypt=" + encrypt +
                ", type=" + type +
                ", cmd=" + cmd +
                '}';
    }
}
