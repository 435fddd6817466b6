/*
 * Holds a found BluetoothDevice with an int type; BLEScanner creates one whenever its DeviceFilter
 * returns a type other than DEVICE_TYPE_DEFAULT, and saved keeps name, address and type without a
 * device object.
 */
package com.belleria.sportmanager.ble;

import android.bluetooth.BluetoothDevice;

public class BLEDevice {
    public final BluetoothDevice device;
    public final int type;

    public BLEDevice(BluetoothDevice device, int type) {
        this.device = device;
        this.type = type;
    }

    public static class saved {
        public final String name;
        public final String address;
        public final int type;

        public saved(String name, String address, int type) {
            this.name = name;
            this.address = address;
            this.type = type;
        }
    }
}
