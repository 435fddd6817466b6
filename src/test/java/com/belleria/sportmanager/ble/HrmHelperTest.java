/*
 * Checks that HrmHelper reads heart rate notifications in both value widths. It connects to a
 * simulated device, Peripheral sends two Heart Rate Measurement values, and the values the
 * listener collected are compared.
 */
package com.belleria.sportmanager.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HrmHelperTest {

    /** Heart Rate Measurement: bit 0 of the flags byte tells an 8-bit from a 16-bit value. */
    @Test
    public void heartRateFormatFollowsTheMeasurementFlags() {
        // Values are collected in arrival order, so index 0 holds the first notification.
        final List<Double> bpm = new ArrayList<>();
        HrmHelper helper = new HrmHelper(RuntimeEnvironment.getApplication(), new HrmHelper.BLEListener() {
            public void onValueChanged(BluetoothDevice device, String characterId, double value) { bpm.add(value); }
            public void onConnected(BluetoothDevice device) {}
            public void onDisconnected(BluetoothDevice device) {}
        });
        String address = "00:11:22:33:44:01";
        helper.connect(address);
        BluetoothGatt gatt = Peripheral.gatt(address);

        // Flags 0x00 mean the single next byte is the rate, 72.
        Peripheral.send(gatt, "2a37", new byte[]{0x00, 72});
        Peripheral.send(gatt, "2a37", new byte[]{0x01, 0x2C, 0x01}); // 0x012C = 300

        // A delta of 0 means both values must come out exactly.
        assertEquals(72, bpm.get(0), 0);
        assertEquals(300, bpm.get(1), 0);
    }
}
