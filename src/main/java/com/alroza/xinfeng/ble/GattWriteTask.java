/*
 * Sends byte packets to one GATT write characteristic in order, one write at a time, on the thread
 * that runs this task. The constructor resolves the service and characteristics from a
 * DeviceProfile and turns on notification or indication for the read characteristic. enqueueData
 * fills a bounded queue, and run drains it. A shared busy flag, guarded by busyLock, is set before
 * every write and cleared only by setIdle, so the owner must call setIdle each time a write,
 * including the initial descriptor write, completes. If a write is rejected twice, the task stops
 * and reports a disconnect to the callback.
 */
package com.alroza.xinfeng.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Thread for gatt write operations
 */
public class GattWriteTask implements Runnable {
    
    // Device
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback gattCallback;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic readChar;
    private boolean running;
    /**
     * True while a descriptor or characteristic write is outstanding; run waits on busyLock while
     * it is set, and writeData returns 0.
     */
    private boolean deviceBusy = false;
    /**
     * Monitor on which run waits for the busy flag to clear and through which setIdle wakes it.
     */
    private Object busyLock = new Object();
    // Gatt
    private ArrayBlockingQueue<byte[]> dataQueue;
    

    /**
     * Throws if the service, the write characteristic or the read characteristic is not on the
     * device. The queue created here holds 15 packets, so enqueueData blocks while 15 are waiting.
     */
    public GattWriteTask(BluetoothGatt gatt, BluetoothGattCallback gattCallback, DeviceProfile deviceProfile) throws Exception {
        super();
        this.gattCallback = gattCallback;
        this.gatt = gatt;
        
        // Service
        service = this.gatt.getService(deviceProfile.getServiceUuid()); 
        if (service == null){
            throw new Exception("无法找到蓝牙服务 "+deviceProfile.getServiceUuid().toString());
        }
        
        // Write characteristic
        writeChar = service.getCharacteristic(deviceProfile.getWriteCharUuid());
        // WRITE_TYPE_DEFAULT requests a write with response, so each write's completion is
        // reported back through the GATT callback.
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // Read / Notify characteristic
        readChar = service.getCharacteristic(deviceProfile.getReadCharUuid());

        BleLogger.logInfo("WriteGattDataRunnable", "WriteGattDataRunnable init");

        // Logs every characteristic the service offers, which shows what the device has when one
        // of the lookups below fails.
        List<BluetoothGattCharacteristic> cs = service.getCharacteristics();
        if (cs != null) {
            for (BluetoothGattCharacteristic c : cs) {
                BleLogger.logInfo("WriteGattDataRunnable", "characteristics:" + c.getUuid());
            }
        }
        if (writeChar == null){
            BleLogger.logInfo("WriteGattDataRunnable", "无法找到蓝牙写数据服务 UUID:" + deviceProfile.getWriteCharUuid());
            throw new Exception("无法找到蓝牙写数据服务 " + deviceProfile.getWriteCharUuid());
        } else if (readChar == null) {
            BleLogger.logInfo("WriteGattDataRunnable", "无法找到蓝牙读数据服务 UUID:" + deviceProfile.getReadCharUuid());
            throw new Exception("无法找到蓝牙读数据服务 " + deviceProfile.getReadCharUuid());
        }

        // Turn on notification on the read characteristic
        if ((readChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            BleLogger.logInfo("WriteGattDataRunnable", "PROPERTY_NOTIFY");
            this.gatt.setCharacteristicNotification(readChar, true);
            BluetoothGattDescriptor descriptor = readChar.getDescriptor(deviceProfile.getDescriptorUuid());
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            this.gatt.writeDescriptor(descriptor);
            // Android's BluetoothGatt handles one operation at a time, so the first queued packet
            // must wait until setIdle reports that the descriptor write is done. If the read
            // characteristic has neither notify nor indicate, no descriptor is written and the
            // flag stays false.
            deviceBusy = true;
        } else if ((readChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            BleLogger.logInfo("WriteGattDataRunnable", "PROPERTY_INDICATE");
            this.gatt.setCharacteristicNotification(readChar, true);
            BluetoothGattDescriptor descriptor = readChar.getDescriptor(deviceProfile.getDescriptorUuid());
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            this.gatt.writeDescriptor(descriptor);
            deviceBusy = true;
        }

        // Enable notification on read characteristic
        this.gatt.setCharacteristicNotification(readChar, true);

        // Gatt stuffs
        dataQueue = new ArrayBlockingQueue<>(15);
        // Running from construction, so packets queued before run() starts on its thread are kept.
        running = true;
    }

    /**
     * Clears the busy flag and wakes run so it can send the next packet; does nothing once the
     * task has stopped.
     */
    public void setIdle(){
        if (!running)
            return;

        BleLogger.logInfo("WriteGattDataRunnable", "device idle ...");

        deviceBusy  = false;
        
        // Notify the sending thread that it should try to send the nextlist
        synchronized(busyLock)
        {
            busyLock.notifyAll();
        }
    }

    /**
     * Only turns on local delivery of changes for the characteristic; unlike the constructor, it
     * writes no descriptor to the device.
     */
    public void enableNotification(UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicUuid);
        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Returns null when the service is missing or has no characteristic with that UUID.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID characteristicUuid) {
        if (service != null) {
            return service.getCharacteristic(characteristicUuid);
        }
        return null;
    }

    public boolean isRunning(){
        return running;
    }

    /**
     * Blocks while the queue is full. An interrupt stops adding the rest of the list, leaves
     * packets already queued in place and is not reported to the caller.
     */
    public void enqueueData(List<byte[]> dataList){
        try {
            for (byte[] data : dataList) {
                dataQueue.put(data);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notify thread close
     */
    public void stop(){
        // run checks this flag only at the top of each loop pass, so a pass already under way
        // finishes first.
        running = false;
    }

    /**
     * Writes directly, outside the queue and without setting the busy flag. Returns 0 if busy, -2
     * if the characteristic is not found, -1 if the write is rejected and 1 if it is accepted.
     */
    public int writeData(UUID characteristicUUID, byte[] data) {
        if (deviceBusy) {
            return 0;
        }

        BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicUUID);

        if (characteristic == null) {
            BleLogger.logInfo("WriteGattDataRunnable", "无法获取到 UUID:" + characteristicUUID + " 特征");
            return -2;
        }

        characteristic.setValue(data);

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean b = gatt.writeCharacteristic(characteristic);
        return b ? 1 : -1;
    }

    @Override
    public void run() {
        byte[] data;
        boolean b;

        try {
            while(running) {
                BleLogger.logInfo("WriteGattDataRunnable", "isRuning");

                BleLogger.logInfo("WriteGattDataRunnable", "dataQueue take...");
                // Blocks until a packet is queued.
                data = dataQueue.take();

                synchronized(busyLock) {
                    // A loop rather than a single wait, so a wake-up that arrives while the device
                    // is still busy waits again.
                    while(deviceBusy) {
                        BleLogger.logInfo("WriteGattDataRunnable", "device busy ...");
                        busyLock.wait();
                    }
                    // Set before each write so the next packet waits for the write callback to
                    // call setIdle, even when that call comes before the write returns.
                    deviceBusy = true;
                }
                
                BleLogger.logInfo("WriteGattDataRunnable", "write data");
                writeChar.setValue(data);
                b = gatt.writeCharacteristic(writeChar);
                BleLogger.logInfo("WriteGattDataRunnable", "写入数据状态 b=" + b);

                // A rejected write is retried once after one second, with the same value still set
                // on the characteristic.
                if (!b) {
                    BleLogger.logInfo("WriteGattDataRunnable", "写入数据失败 重新尝试");

                    Thread.sleep(1000);

                    b = gatt.writeCharacteristic(writeChar);

                    if (!b) {
                        BleLogger.logInfo("WriteGattDataRunnable", "尝试重新写入数据状态 b = false");
                        // Status 0 with new state 0 (STATE_DISCONNECTED) tells the callback the
                        // link is lost; the task then ends.
                        running = false;
                        if (gattCallback != null) {
                            gattCallback.onConnectionStateChange(gatt, 0, 0);
                        }
                        return;
                    } else {
                        BleLogger.logInfo("WriteGattDataRunnable", "尝试重新写入数据状态 b = true");
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during take, wait or sleep ends the task without changing the running
            // flag.
            e.printStackTrace();
        }
    }
}
