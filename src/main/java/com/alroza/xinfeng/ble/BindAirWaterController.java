/*
 * Abstract BLE central that scans for a device matching a DeviceProfile, opens a GATT connection,
 * discovers services and then hands writes to a GattWriteTask; subclasses supply the protocol
 * through onConnected and onDataReceived. The platform callbacks in GattCallback post their work
 * to handler, so connection state, gatt and gattTask change only on that handler's thread. A
 * single retryCount is shared by connection, discovery, descriptor-write and characteristic-write
 * failures: each path allows five retries and resets the count on success. Two delayed handler
 * messages act as watchdogs, one for a device reply and one for service discovery, and either one
 * disconnects when it fires.
 */
package com.alroza.xinfeng.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class BindAirWaterController {
    /**
     * Milliseconds the response watchdog (message 0x0101) waits before disconnecting; 45000 is 45
     * seconds. It is restarted on each write that returns 1, each enqueue and each descriptor
     * write, and cancelled when a notification arrives.
     */
    private static int responseTimeout = 45000;
    private Context context;
    private BluetoothAdapter adapter;
    private DeviceProfile config;
    private BleScanCallback scanCallback;
    private GattCallback gattCallback;
    private BluetoothGatt gatt;
    /**
     * One counter for all retry paths. It is tested with retryCount++ < 5, so values 0 through 4
     * retry and the sixth consecutive failure (count 5) gives up. Each success resets it to 0.
     */
    int retryCount = 0;
    private String deviceAddress;

    public static int instanceCount;

    /**
     * 数据包序号，每个请求取下一个
     */
    public static int sequence;

    /**
     * Receives scan, connection, discovery, write and timeout events. Every call site checks it
     * for null, so events are simply dropped when none is set.
     */
    BleCallback listener;
    /**
     * Message 0x0101 is the response watchdog and 0x0102 the 3-second service discovery watchdog;
     * both end in disconnect(). disconnect() removes both messages, so a watchdog cannot fire
     * after the connection is already closed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0101:
                    //等待响应超时 回调
                    BleLogger.logInfo("BleController", "等待响应超时...");
                    if (listener != null) {
                        listener.onResponseTimeout();
                    }
                    disconnect();
                    break;
                case 0x0102:
                    disconnect();
                    //服务发现超时
                    if (listener != null) {
                        listener.onServicesTimeout();
                    }
                    break;
            }
        }
    };
    /**
     * Replaced after each successful service discovery. writeData, writePackets and enableNotify
     * only reach the device while this is non-null; the two write methods also require it to be
     * running.
     */
    GattWriteTask gattTask;

    public BindAirWaterController(Context context, DeviceProfile profile) {
        this.context = context;
        this.config = profile;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
        instanceCount = 0;
    }

    /**
     * Stops and drops the write task. disconnect() does not do this, so a caller that wants the
     * task gone must call this as well.
     */
    public void cancelTask() {
        if (gattTask != null) {
            gattTask.stop();
            gattTask = null;
        }
    }

    public void enableNotify(UUID notifyCharUuid) {
        if (gattTask != null) {
            gattTask.enableNotification(notifyCharUuid);
        }
    }

    abstract void onConnected();

    abstract void onDataReceived(UUID uuid, byte[] value);

    /**
     * BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed address, so
     * callers must pass a valid MAC string. The method returns null only when the device has no
     * Bluetooth adapter.
     */
    public BluetoothDevice findDevice(String address) {
        if (adapter != null) {
            return adapter.getRemoteDevice(address);
        }
        return null;
    }

    /**
     * Starts a connection without waiting for it; the result arrives in
     * GattCallback.onConnectionStateChange. Returns true once a connection attempt is made, even
     * if connectGatt returned null, and false only when findDevice fails.
     */
    public boolean connect(String address) {
        BluetoothDevice device = findDevice(address);
        if (device != null) {
            // The retry count is kept when reconnecting to the same address, so retries made from
            // the callbacks keep counting toward the limit of five. Moving to a new address starts
            // the count again.
            if (!address.equals(deviceAddress)) {
                retryCount = 0;
            }
            deviceAddress = address;
            //先关闭之前的连接
            disconnect();
            // A new callback per attempt also starts discoverRequested at false for every attempt.
            gattCallback = new GattCallback();
            // autoConnect is false, so the platform makes one direct attempt; its failure comes
            // back as STATE_DISCONNECTED and drives the retry logic.
            gatt = device.connectGatt(context, false, gattCallback);
            if (gatt != null) {
                gatt.connect();
            }
            BleLogger.logInfo("BleController", "gatt connecting...");
            return true;
        }
        return false;
    }

    public boolean isAdapterEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Stops scanning, clears the GATT service cache, closes the client, and cancels both
     * watchdogs. gattTask and retryCount are left as they are.
     */
    public void disconnect() {
        stopScan();
        if (gatt != null) {
            //refresh service cache
            try {
                // BluetoothGatt.refresh is not public API, so it is looked up by reflection. Any
                // failure is only logged, and the disconnect goes on.
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.invoke(gatt);
                }
            } catch (Exception localException) {
                BleLogger.logError("refreshServices()", "An exception occured while refreshing device");
            }
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        handler.removeMessages(0x0101);
        handler.removeMessages(0x0102);
    }

    public void setListener(BleCallback listener) {
        this.listener = listener;
    }

    /**
     * Replaces any running scan and resets the retry count. Filters come from the profile: a
     * service UUID with a mask gives a service-data filter built from the mask and data arrays; a
     * UUID alone gives a service-UUID filter; with no UUID, each device name gives its own name
     * filter.
     */
    public void startScan() {
        stopScan();
        retryCount = 0;
        BleLogger.logInfo("BleController", "startScan sdkInt=" + Build.VERSION.SDK_INT + " filterUUID=" + config.getExtraUuid() + " filterName=" + Arrays.toString(config.getDeviceNames()));
        scanCallback = new BleScanCallback();
        BluetoothLeScanner bleScanner = adapter.getBluetoothLeScanner();
        List<ScanFilter> scanFilters = new ArrayList<>();
        if (config.getExtraUuid() != null) {
            byte[] mask = config.getFilterMask();
            ScanFilter filter;
            if (mask != null) {
                filter = new ScanFilter.Builder()
                        .setServiceData(ParcelUuid.fromString(config.getExtraUuid().toString()), mask, config.getFilterData())
                        .build();
            } else {
                filter = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(config.getExtraUuid().toString()))
                        .build();
            }
            scanFilters.add(filter);
        } else {
            String[] names = config.getDeviceNames();
            // A null or empty name array leaves scanFilters empty, and Android then reports every
            // advertising device.
            for (int i = 0; names != null && i < names.length; i++) {
                ScanFilter filter = new ScanFilter.Builder()
                        .setDeviceName(names[i])
                        .build();
                scanFilters.add(filter);
            }
        }
        // getBluetoothLeScanner returns null while Bluetooth is off; the scan is then skipped
        // silently, with scanCallback already set.
        if (bleScanner == null) return;
        bleScanner.startScan(scanFilters, new ScanSettings.Builder().build(), scanCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopScan() {
        if (scanCallback != null && adapter != null) {
            BluetoothLeScanner bleScanner = adapter.getBluetoothLeScanner();
            if (bleScanner != null) {
                bleScanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
    }

    /**
     * Returns the task's status. Only status 1 restarts the response watchdog. With no running
     * task it disconnects and returns -2, which DanyBinder.configWifi treats as a reason to stop
     * sending.
     */
    public int writeData(UUID uuid, byte[] value) {
        if (gattTask != null && gattTask.isRunning()) {
            int status = gattTask.writeData(uuid, value);
            if (status == 1) {
                handler.removeMessages(0x0101);
                handler.sendEmptyMessageDelayed(0x0101, responseTimeout);
            }
            return status;
        } else {
            disconnect();
            return -2;
        }
    }

    /**
     * Queues packets on the task and restarts the response watchdog. With no running task it
     * disconnects, and the packets are dropped without any report to the caller.
     */
    protected void writePackets(List<byte[]> listToSend) {
        if (gattTask != null && gattTask.isRunning()) {
            gattTask.enqueueData(listToSend);
            handler.removeMessages(0x0101);
            handler.sendEmptyMessageDelayed(0x0101, responseTimeout);
        } else
            disconnect();
    }

    public interface BleCallback {
        void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onServicesTimeout();

        void onDeviceFound(BluetoothDevice bleDevice, int rssi);

        void onResponseTimeout();

        void onServicesDiscovered(BluetoothGatt gatt, int status);

        void onConnectionChanged(BluetoothGatt gatt, int status, int newState);

        void onScanFailed();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class BleScanCallback extends ScanCallback {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            BleLogger.logInfo("BleController", "扫描失败 code=" + errorCode);
            if (listener != null) {
                listener.onScanFailed();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice bleDevice = result.getDevice();
            BleLogger.logInfo("BleController", "bleDevice:" + result.toString());

            //检测配置智能匹配扫描到的设备 如果mask存在则按位与比较
            if (config.getFilterMask() != null) {
                byte[] data = result.getScanRecord().getServiceData(ParcelUuid.fromString(config.getExtraUuid().toString()));
                if (data != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (byte b : data) {
                        sb.append(Integer.toHexString(b)).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    BleLogger.logInfo("BleController", " result serviceData:" + sb.append("]").toString());

                    byte[] mask = config.getFilterMask();
                    // Shorter service data than the mask cannot be compared, so the result is
                    // dropped rather than read past its end.
                    if (data.length < mask.length) {
                        BleLogger.logInfo("BleController", "不匹配的 bleDevice:" + result.toString());
                        return;
                    }
                    for (int i = 0; i < mask.length; i++) {
                        if (mask[i] != (data[i] & config.getFilterData()[i])) {
                            BleLogger.logInfo("BleController", "不匹配的 bleDevice:" + result.toString());
                            return;
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onDeviceFound(bleDevice, result.getRssi());
            }
        }
    }

    class GattCallback extends BluetoothGattCallback {
        /**
         * Set once discoverServices has been called on this connection. A later disconnect then
         * means an established link was lost, which gets a full cleanup, rather than a failed
         * connect, which gets a retry.
         */
        boolean discoverRequested = false;

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            BleLogger.logInfo("BleController", "onCharacteristicChanged");
            // The value is copied now because the characteristic object can hold a newer value by
            // the time the posted task runs.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UUID uuid = characteristic.getUuid();
                    // Any notification counts as the awaited reply, so the response watchdog is
                    // cancelled before the subclass handles the data.
                    handler.removeMessages(0x0101);
                    onDataReceived(uuid, value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            BleLogger.logInfo("BleController", "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BleLogger.logInfo("BleController", "onCharacteristicWrite status=" + status);
            handler.post(new WriteCompleteTask(this, status, gatt, characteristic));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BleLogger.logInfo("BleController", "onConnectionStateChange status=" + status + " newState=" + newState);
            //尝试重连
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (controller().gatt == null) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        //连接成功 发现蓝牙设备
                        if (controller().gatt != null) {
                            discoverRequested = true;
                            boolean state = controller().gatt.discoverServices();
                            BleLogger.logInfo("BleController", "调用发现设备服务返回 state=" + state);
                            //开启发现超时
                            if (!state) {
                                //如果失败 尝试重连
                                if (retryCount++ < 5) {
                                    BleLogger.logInfo("BleController", "调用发现设备失败,重新初始化 重试 count=" + retryCount);
                                    connect(deviceAddress);
                                } else {
                                    BleLogger.logInfo("BleController", "调用发现设备失败,重试达到最大值不再重试，回调失败");
                                    //回调失败
                                    if (listener != null) {
                                        listener.onConnectionChanged(gatt, status, newState);
                                    }
                                }
                                return;
                            } else {
                                // After a successful request, onServicesDiscovered must arrive
                                // within 3000 ms, or message 0x0102 disconnects. The method then
                                // falls through to report the CONNECTED state to the listener.
                                handler.removeMessages(0x0102);
                                handler.sendEmptyMessageDelayed(0x0102, 3000);
                            }
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop after discovery was requested is final: disconnect() cleans up,
                        // and the listener is told below. A drop before that is a failed connect
                        // and is retried, returning early so the listener is not told.
                        if (discoverRequested) {
                            controller().disconnect();
                        } else if (controller().retryCount++ < 5) {
                            BleLogger.logInfo("BleController", "连接设备失败,重新初始化 重试 count=" + retryCount);
                            connect(deviceAddress);
                            return;
                        } else {
                            BleLogger.logInfo("BleController", "连接设备失败,重试达到最大值不再重试，回调失败");
                        }
                    } else if (newState == BluetoothProfile.STATE_CONNECTING || newState == BluetoothProfile.STATE_DISCONNECTING) {
                        // do nothing if connecting
                    } else {
                        // Any other state value is retried only when status reports a failure;
                        // otherwise it is passed to the listener.
                        if (status != BluetoothGatt.GATT_SUCCESS && retryCount++ < 5) {
                            connect(deviceAddress);
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onConnectionChanged(gatt, status, newState);
                    }
                }
            });
        }

        /**
         * Gives nested task classes access to the outer controller's fields.
         */
        final BindAirWaterController controller() {
            return BindAirWaterController.this;
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BleLogger.logInfo("BleController", "onDescriptorWrite status=" + status);

            // A descriptor write (enabling notifications) restarts the response watchdog at once,
            // on the callback thread, before the posted work runs.
            handler.removeMessages(0x0101);
            handler.sendEmptyMessageDelayed(0x0101, responseTimeout);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattTask != null) {
                        // Marks the write task free for its next operation, whatever the status.
                        gattTask.setIdle();
                    }

                    // Failure reconnects after 1 s, up to five times, without telling the
                    // listener. Past the limit it disconnects and then reports the failed status.
                    // Success resets the retry count.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        //如果失败 尝试重连
                        if (retryCount++ < 5) {
                            //1s 后尝试重连
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect(deviceAddress);
                                }
                            }, 1000);
                            return;
                        } else {
                            disconnect();
                        }
                    } else {
                        retryCount = 0;
                    }

                    if (listener != null) {
                        listener.onDescriptorWritten(gatt, descriptor, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancels the 3-second discovery watchdog armed in onConnectionStateChange.
                    handler.removeMessages(0x0102);
                    BleLogger.logInfo("BleController", "onServicesDiscovered status=" + status);
                    switch (status) {
                        case BluetoothGatt.GATT_SUCCESS:
                            // Any task from an earlier connection is stopped, so only one task
                            // writes to the device.
                            if (gattTask != null) {
                                gattTask.stop();
                                gattTask = null;
                            }
                            try {
                                BleLogger.logInfo("BleController", "executor gatt conn task");
                                // gattTask is assigned before onServicesDiscovered and
                                // onConnected, so enableNotify and writes issued from there find
                                // it. It uses the controller's gatt field, not the callback
                                // argument.
                                gattTask = new GattWriteTask(BindAirWaterController.this.gatt, gattCallback, config);
                                // The emitter is never signalled, so the Observable only serves to
                                // run the blocking gattTask.run() on an RxJava io thread, away
                                // from the handler thread.
                                io.reactivex.Observable.create(emitter -> gattTask.run()).subscribeOn(Schedulers.io()).subscribe();

                                retryCount = 0;
                                if (listener != null) {
                                    listener.onServicesDiscovered(gatt, status);
                                }
                                // Runs after the listener has been told and after gattTask exists,
                                // so subclass setup such as enableNotify and writePackets reaches
                                // a live task.
                                onConnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the task cannot be set up, the link is rebuilt after 1 s.
                                // After five retries it disconnects and reports status -100 to the
                                // listener.
                                if (retryCount++ < 5) {
                                    //1s 后尝试重连
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            connect(deviceAddress);
                                        }
                                    }, 1000);
                                    return;
                                } else {
                                    disconnect();
                                }

                                if (listener != null) {
                                    listener.onServicesDiscovered(gatt, -100);
                                }
                            }
                            break;
                        default:
                            // A failed discovery status is retried by reconnecting after 1 s. Only
                            // after the limit is the listener told, with the original status.
                            if (retryCount++ < 5) {
                                //1s 后尝试重连
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect(deviceAddress);
                                    }
                                }, 1000);
                            } else {
                                disconnect();
                                if (listener != null) {
                                    listener.onServicesDiscovered(gatt, status);
                                }
                            }
                            break;
                    }
                }
            });
        }

        /**
         * Runs on the handler thread for each characteristic write result. Failures retry the same
         * write after 1 s, up to five times, without telling the listener. Success frees the task
         * for its next write. The listener hears only of successes and of the final failure.
         */
        class WriteCompleteTask implements Runnable {
            final GattCallback gattCallback;
            final int status;
            final BluetoothGatt gatt;
            final BluetoothGattCharacteristic characteristic;

            WriteCompleteTask(GattCallback gattCallback, int status, BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic) {
                this.gattCallback = gattCallback;
                this.status = status;
                this.gatt = gatt;
                this.characteristic = characteristic;
            }

            @Override
            public void run() {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    if (gattCallback.controller().retryCount++ < 5) {
                        //1s 后重新写入
                        gattCallback.controller().handler.postDelayed(new RetryWriteTask(this), 1000);
                        return;
                    } else {
                        gattCallback.controller().disconnect();
                    }
                } else {
                    // Success clears the shared retry count, so the next failure anywhere gets
                    // five fresh retries.
                    gattCallback.controller().retryCount = 0;
                    if (gattCallback.controller().gattTask != null) {
                        gattCallback.controller().gattTask.setIdle();
                    }
                }
                if (gattCallback.controller().listener != null) {
                    gattCallback.controller().listener.onCharacteristicWritten(gatt, characteristic, status);
                }
            }

            class RetryWriteTask implements Runnable {
                final WriteCompleteTask writeTask;

                RetryWriteTask(WriteCompleteTask writeTask) {
                    this.writeTask = writeTask;
                }

                @Override
                public void run() {
                    // Writes the characteristic again with the value it still holds from the
                    // failed write. The result comes back through onCharacteristicWrite and a new
                    // WriteCompleteTask.
                    writeTask.gatt.writeCharacteristic(writeTask.characteristic);
                }
            }
        }
    }
}
