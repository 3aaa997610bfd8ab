// Stand-in for FastBle 2.4.0 (com.clj.fastble.data.BleDevice): a device found by a scan or named
// by a connect, with the members the app reads.
package com.clj.fastble.data;

public class BleDevice {
    private final String name;
    private final String mac;
    private final int rssi;

    /**
     * Name, mac and rssi are fixed when the stub is built, whereas FastBle's BleDevice reads the
     * name and mac from the BluetoothDevice it wraps.
     */
    public BleDevice(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }
}
