package com.belleria.sportmanager.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HrmHelperTest {

    /** Heart Rate Measurement: bit 0 of the flags byte tells an 8-bit from a 16-bit value. */
    @Test
    public void heartRateFormatFollowsTheMeasurementFlags() {
        final List<Double> bpm = new ArrayList<>();
        HrmHelper helper = new HrmHelper(RuntimeEnvironment.getApplication(), new HrmHelper.BLEListener() {
            public void onValueChanged(BluetoothDevice device, String characterId, double value) { bpm.add(value); }
            public void onConnected(BluetoothDevice device) {}
            public void onDisconnected(BluetoothDevice device) {}
        });
        String address = "00:11:22:33:44:01";
        helper.connect(address);
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

        measurement.setValue(new byte[]{0x00, 72});
        callback.onCharacteristicChanged(gatt, measurement);
        measurement.setValue(new byte[]{0x01, 0x2C, 0x01}); // 0x012C = 300
        callback.onCharacteristicChanged(gatt, measurement);

        assertEquals(72, bpm.get(0), 0);
        assertEquals(300, bpm.get(1), 0);
    }
}
