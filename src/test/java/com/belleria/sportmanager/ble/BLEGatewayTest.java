package com.belleria.sportmanager.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLEGatewayTest {

    private double[] mLast;

    @After
    public void tearDown() {
        BLEGateway.close();
    }

    /**
     * Event times are 16-bit counters (1/2048 s for the wheel, 1/1024 s for the crank) that roll
     * over from 65535 to 0, so a smaller time means 65536 ticks were added.
     */
    @Test
    public void speedAndCadenceSpanTheEventTimeRollover() {
        Context context = RuntimeEnvironment.getApplication();
        BLEGateway.registerListener(new BLEGateway.Listener() {
            public void onValueChanged(double[] data) { mLast = data; }
        });
        BLEGateway.setTrainerWheelSize(2096);

        // Trainer: cycling power measurement with torque and wheel data (flags 0x14).
        BLEGateway.getNozaHelper(context).connect("00:11:22:33:44:02");
        BluetoothGatt trainer = connected("00:11:22:33:44:02");
        notify(trainer, "2a63", le(12).putShort((short) 0x14).putShort((short) 200)
                .putShort((short) 0).putInt(100).putShort((short) 64512));
        notify(trainer, "2a63", le(12).putShort((short) 0x14).putShort((short) 200)
                .putShort((short) 0).putInt(103).putShort((short) 1024));
        // 3 turns of a 2.096 m wheel in 2048 ticks = 1 s
        assertEquals(6.288, mLast[0], 1e-9);
        assertEquals(6.288, mLast[3], 1e-9);

        // Cadence sensor: crank data only (flags 0x02).
        BLEGateway.getCscHelper(context).connect("00:11:22:33:44:03");
        BluetoothGatt csc = connected("00:11:22:33:44:03");
        notify(csc, "2a5b", le(5).put((byte) 0x02).putShort((short) 10).putShort((short) 64512));
        notify(csc, "2a5b", le(5).put((byte) 0x02).putShort((short) 12).putShort((short) 512));
        // 2 turns in 1536 ticks = 1.5 s
        assertEquals(80, mLast[1], 1e-9);
    }

    private static BluetoothGatt connected(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void notify(BluetoothGatt gatt, String id, ByteBuffer value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value.array());
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onCharacteristicChanged(gatt, c);
    }
}
