/*
 * Reads big-endian values from a byte array in sequence. Each value is copied through a scratch
 * ByteBuffer, and a position then advances past it; ResponsePacket reads its 4-byte header this
 * way.
 */
package com.alroza.xinfeng.ble.protocol;

import java.nio.ByteBuffer;

public class ByteReader {
    protected int position;
    protected byte [] data;

    protected ByteBuffer buffer;

    public ByteReader(byte[] data, int s) {
        this(data, 0, s);
    }

    /**
     * Copies size bytes into the cleared scratch buffer, then reads the value at index 0 by type
     * code (0 byte, 1 short, 2 int, 3 float, 4 long, 5 double) and advances position. For example,
     * bytes 0x12 0x34 give short 0x1234.
     */
    private Object readValue(int size, int type){
        buffer.put(data, position, size);
        Object v = null;
        switch (type){
            case 0:
                v=buffer.get(0);
                break;
            case 1:
                v=buffer.getShort(0);
                break;
            case 2:
                v=buffer.getInt(0);
                break;
            case 3:
                v=buffer.getFloat(0);
                break;
            case 4:
                v=buffer.getLong(0);
                break;
            case 5:
                v=buffer.getDouble(0);
                break;
        }
        buffer.clear();
        position+=size;
        return v;
    }

    public byte readByte() {
       return (byte) readValue(1,0);
    }
    
    public byte [] readBytes(int size){
        byte [] value = new byte[size];
        buffer.put(data, position, size);
        buffer.flip();
        buffer.get(value);
        buffer.clear();
        position+=size;
        return value;
    }

    public int readInt() {
        return (int)readValue(4,2);
    }
    public short readShort(){
        return (short)readValue(2,1);
    }

    /**
     * The scratch buffer's capacity must be at least the largest single read.
     */
    public ByteReader(byte[] data, int start, int size) {
        position = start;
        this.data = data;
        buffer = ByteBuffer.allocate(size);
    }
}
