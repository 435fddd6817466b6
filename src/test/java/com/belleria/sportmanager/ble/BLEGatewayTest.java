package com.belleria.sportmanager.ble;

import static com.belleria.sportmanager.ble.Peripheral.le;
import static com.belleria.sportmanager.ble.Peripheral.send;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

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
        BluetoothGatt trainer = Peripheral.connect("00:11:22:33:44:02");
        send(trainer, "2a63", le(12).putShort((short) 0x14).putShort((short) 200)
                .putShort((short) 0).putInt(100).putShort((short) 64512).array());
        send(trainer, "2a63", le(12).putShort((short) 0x14).putShort((short) 200)
                .putShort((short) 0).putInt(103).putShort((short) 1024).array());
        // 3 turns of a 2.096 m wheel in 2048 ticks = 1 s
        assertEquals(6.288, mLast[0], 1e-9);
        assertEquals(6.288, mLast[3], 1e-9);

        // Cadence sensor: crank data only (flags 0x02).
        BLEGateway.getCscHelper(context).connect("00:11:22:33:44:03");
        BluetoothGatt csc = Peripheral.connect("00:11:22:33:44:03");
        send(csc, "2a5b", le(5).put((byte) 0x02).putShort((short) 10).putShort((short) 64512).array());
        send(csc, "2a5b", le(5).put((byte) 0x02).putShort((short) 12).putShort((short) 512).array());
        // 2 turns in 1536 ticks = 1.5 s
        assertEquals(80, mLast[1], 1e-9);
    }
}
