// Stand-in for FastBle 2.4.0 (com.clj.fastble.BleManager): the members the app calls, over the
// stand-in locks put in range with addDevice instead of a Bluetooth adapter. Like FastBle it needs
// init(Application) before Bluetooth counts as on, splits writes into splitWriteNum-byte packets,
// and delivers every callback on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stublock.StubLock;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    /**
     * The locks in range, by upper-case mac.
     */
    private static final Map<String, StubLock> DEVICES = new LinkedHashMap<>();

    private final Map<String, Link> links = new LinkedHashMap<>();
    private Application context;
    private Handler handler;
    private int splitWriteNum = 20;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts a lock in range: scans list it and connects to its mac reach it.
     */
    public static void addDevice(StubLock lock) {
        DEVICES.put(key(lock.getMac()), lock);
    }

    /**
     * Takes a lock out of range; a connection to it drops.
     */
    public static void removeDevice(StubLock lock) {
        DEVICES.remove(key(lock.getMac()));
        Link link = INSTANCE.links.remove(key(lock.getMac()));
        if (link != null) {
            INSTANCE.post(() -> link.callback.onDisConnected(false, link.device, null, 0));
        }
    }

    public void init(Application app) {
        if (context == null && app != null) {
            context = app;
        }
    }

    public boolean isBlueEnable() {
        return context != null;
    }

    /**
     * Bluetooth is on from init, so there is nothing to switch on.
     */
    public void enableBluetooth() {
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    private int scans;

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        List<BleDevice> found = new ArrayList<>();
        for (StubLock lock : DEVICES.values()) {
            found.add(new BleDevice(lock.getName(), lock.getMac(), lock.getRssi()));
        }
        // FastBle scans until its configured timeout. This stub reports every lock in range at
        // once, and its results are dropped if a later scan or cancelScan bumps the counter before
        // they are delivered.
        int scan = ++scans;
        post(() -> callback.onScanStarted(true));
        for (BleDevice device : found) {
            post(() -> {
                if (scan == scans) {
                    callback.onLeScan(device);
                    callback.onScanning(device);
                }
            });
        }
        post(() -> callback.onScanFinished(scan == scans ? found : new ArrayList<>()));
    }

    /**
     * Stops the running scan: the devices it has not reported yet are dropped.
     */
    public void cancelScan() {
        scans++;
    }

    /**
     * Returns null where FastBle returns the BluetoothGatt; the app does not use it.
     */
    public BluetoothGatt connect(String mac, BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        StubLock lock = DEVICES.get(key(mac));
        BleDevice device = new BleDevice(lock == null ? null : lock.getName(), mac, lock == null ? 0 : lock.getRssi());
        if (!isBlueEnable()) {
            post(() -> bleGattCallback.onConnectFail(device, new OtherException("Bluetooth not enable!")));
            return null;
        }
        post(bleGattCallback::onStartConnect);
        if (lock == null) {
            post(() -> bleGattCallback.onConnectFail(device, new TimeoutException()));
            return null;
        }
        Link link = new Link(lock, device, bleGattCallback);
        post(() -> {
            links.put(key(mac), link);
            bleGattCallback.onConnectSuccess(device, null, 0);
        });
        return null;
    }

    public boolean isConnected(String mac) {
        return mac != null && links.containsKey(key(mac));
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        Link link = link(bleDevice);
        return link == null ? null : link.lock.getServices();
    }

    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        // FastBle passes the request to the connection's BluetoothGatt. This stub changes nothing
        // and returns true for any connected device.
        return link(bleDevice) != null;
    }

    /**
     * The granted MTU is the smaller of the requested one and the lock's.
     */
    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        Link link = link(bleDevice);
        if (mtu > 512) {
            post(() -> callback.onSetMTUFailure(new OtherException("requiredMtu should lower than 512 !")));
        } else if (mtu < 23) {
            post(() -> callback.onSetMTUFailure(new OtherException("requiredMtu should higher than 23 !")));
        } else if (link == null) {
            post(() -> callback.onSetMTUFailure(new OtherException("This device is not connected!")));
        } else {
            link.mtu = Math.min(mtu, link.lock.getMtu());
            post(() -> callback.onMtuChanged(link.mtu));
        }
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        Link link = link(bleDevice);
        if (link == null) {
            post(() -> callback.onNotifyFailure(new OtherException("This device not connect!")));
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristic(link, uuid_service, uuid_notify);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        if (characteristic == null || (characteristic.getProperties() & notify) == 0) {
            post(() -> callback.onNotifyFailure(new OtherException("this characteristic not support notify!")));
            return;
        }
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        post(callback::onNotifySuccess);
    }

    public boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : characteristic(link, uuid_service, uuid_notify);
        return characteristic != null && link.notifyCallbacks.remove(characteristic.getUuid()) != null;
    }

    /**
     * Hands the data to the lock in packets of at most splitWriteNum bytes, reporting each one;
     * whatever the lock notifies in answer goes to the callback subscribed on its characteristic.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        if (data == null) {
            post(() -> callback.onWriteFailure(new OtherException("data is Null!")));
            return;
        }
        Link link = link(bleDevice);
        if (link == null) {
            post(() -> callback.onWriteFailure(new OtherException("This device not connect!")));
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristic(link, uuid_service, uuid_write);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (characteristic == null || (characteristic.getProperties() & write) == 0) {
            post(() -> callback.onWriteFailure(new OtherException("this characteristic not support write!")));
            return;
        }
        // Like Android's GATT client: a write with response longer than the MTU allows goes as a long write.
        boolean withResponse = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
        int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            if (packet.length > (withResponse ? 512 : link.mtu - 3)) {
                post(() -> callback.onWriteFailure(new OtherException("data is longer than the MTU allows!")));
                return;
            }
            int current = i + 1;
            post(() -> callback.onWriteSuccess(current, total, packet));
            for (byte[] notification : link.lock.receive(packet)) {
                post(() -> deliver(link, notification));
            }
        }
    }

    public void disconnectAllDevice() {
        List<Link> dropped = new ArrayList<>(links.values());
        links.clear();
        for (Link link : dropped) {
            post(() -> link.callback.onDisConnected(true, link.device, null, 0));
        }
    }

    /**
     * Drops the notification when the link is gone or nobody subscribed to the characteristic.
     */
    private void deliver(Link link, byte[] notification) {
        BleNotifyCallback callback = link.notifyCallbacks.get(UUID.fromString(link.lock.getNotifyUuid()));
        if (links.get(key(link.device.getMac())) == link && callback != null) {
            callback.onCharacteristicChanged(notification);
        }
    }

    private Link link(BleDevice bleDevice) {
        return bleDevice == null || bleDevice.getMac() == null ? null : links.get(key(bleDevice.getMac()));
    }

    private static BluetoothGattCharacteristic characteristic(Link link, String uuid_service, String uuid_characteristic) {
        if (uuid_service == null || uuid_characteristic == null) {
            return null;
        }
        for (BluetoothGattService service : link.lock.getServices()) {
            if (service.getUuid().equals(UUID.fromString(uuid_service))) {
                return service.getCharacteristic(UUID.fromString(uuid_characteristic));
            }
        }
        return null;
    }

    private static String key(String mac) {
        return mac.toUpperCase(Locale.ROOT);
    }

    private void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /**
     * One connected lock and the app's callbacks on it.
     */
    private static class Link {
        final StubLock lock;
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        int mtu = 23;

        Link(StubLock lock, BleDevice device, BleGattCallback callback) {
            this.lock = lock;
            this.device = device;
            this.callback = callback;
        }
    }
}
