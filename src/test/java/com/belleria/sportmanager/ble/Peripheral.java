package com.belleria.sportmanager.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test helper: Robolectric's Bluetooth shadows play a BLE peripheral (trainer or sensor) for the
 * app's helpers: its advertisement, its GATT services, its connection, notifications and replies.
 */
public final class Peripheral {
    private Peripheral() {
    }

    /** A 16-bit id on the Bluetooth base UUID, or a full UUID. */
    public static UUID uuid(String id) {
        return UUID.fromString(id.length() == 4 ? "0000" + id + "-0000-1000-8000-00805f9b34fb" : id);
    }

    public static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** The device comes in range under the name: each running scan hears its advertisement. */
    public static BluetoothDevice advertise(String address, String name, int... scanRecord) {
        BluetoothDevice device = device(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, bytes(scanRecord));
        }
        return device;
    }

    /** A primary service whose characteristics can be read, written and notified (with a CCCD). */
    public static BluetoothGattService service(String id, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** The GATT client the app opened last to this device. */
    public static BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(device(address)).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** The device offers these services on the app's last GATT client and connects. */
    public static BluetoothGatt connect(String address, BluetoothGattService... services) {
        BluetoothGatt gatt = gatt(address);
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        // Only that client hears it: on Android a closed client's callback gets nothing more.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** The offered characteristic, or a bare one when the device offered none under that id. */
    public static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String id) {
        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getCharacteristic(uuid(id)) != null) {
                return service.getCharacteristic(uuid(id));
            }
        }
        return new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    }

    /** The device notifies a new value of the characteristic. */
    public static void send(BluetoothGatt gatt, String id, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(gatt, id);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** The device answers a read of the characteristic. */
    public static void answer(BluetoothGatt gatt, String id, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(gatt, id);
        c.setValue(value);
        shadowOf(gatt).readIncomingCharacteristic(c);
    }

    /**
     * The stack reports the write of the characteristic done once more: the shadows report it
     * within writeCharacteristic, before the app's next line runs, where Android reports it later.
     */
    public static void acknowledge(BluetoothGatt gatt, String id) {
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, characteristic(gatt, id), BluetoothGatt.GATT_SUCCESS);
    }

    /** What the app last wrote to the device. */
    public static byte[] written(BluetoothGatt gatt) {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** An ANT+ FE-C message over BLE: sync, length 9, id 0x4F, channel 5, the 8-byte page, XOR checksum. */
    public static byte[] fec(int... page) {
        byte[] b = new byte[13];
        b[0] = (byte) 0xA4;
        b[1] = 0x09;
        b[2] = 0x4F;
        b[3] = 0x05;
        for (int i = 0; i < 8; i++) {
            b[4 + i] = (byte) page[i];
        }
        for (int i = 0; i < 12; i++) {
            b[12] ^= b[i];
        }
        return b;
    }
}
