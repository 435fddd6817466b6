package com.belleria.sportmanager.ble;

import static com.belleria.sportmanager.ble.Peripheral.answer;
import static com.belleria.sportmanager.ble.Peripheral.fec;
import static com.belleria.sportmanager.ble.Peripheral.send;
import static com.belleria.sportmanager.ble.Peripheral.service;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Tacx (FE-C over BLE), Wahoo and fitness-machine helpers connect through their own code and feed BLEGateway. */
@RunWith(RobolectricTestRunner.class)
public class TrainerHelpersTest {
    private static final String FEC = "6e40fec1-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Every FE-C page in the Tacx test is sent on this characteristic.
     */
    private static final String FEC_DATA = "6e40fec2-b5a3-f393-e0a9-e50e24dcca9e";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Replaced on each onValueChanged, so asserts see only the newest array: index 0 is distance
     * since the previous page, 1 cadence, 2 power, 3 speed in m/s, 4 heart rate.
     */
    private double[] mLast;

    @Before
    public void setUp() {
        BLEGateway.registerListener(new BLEGateway.Listener() {
            public void onValueChanged(double[] data) { mLast = data; }
        });
        BLEGateway.setEventListener(new BLEGateway.EventListener() {
            public void onFitnessMachineFeatureRead(boolean[] feature, boolean[] control) {
                // Records only feature bit 1 and control bit 3, the two bits the fitness-machine
                // test sets.
                mEvents.add("features " + feature[1] + " " + control[3]);
            }
            public void onFirmwareVersionRead(String version) { mEvents.add("firmware " + version); }
            public void onDataSmoothRead(boolean isDataSmooth) { }
        });
        // The Wahoo speed depends on this circumference: 2 turns a second at 2.096 m gives 4.192
        // m/s.
        BLEGateway.setTrainerWheelSize(2096);
    }

    @After
    public void tearDown() {
        BLEGateway.close();
    }

    @Test
    public void tacxSubscribesReadsFirmwareAndPassesFecPages() {
        BLEGateway.getTacxHelper(mContext).connect("00:11:22:33:77:01");
        BluetoothGatt gatt = Peripheral.connect("00:11:22:33:77:01", service(FEC, FEC_DATA, "6e40fec3-b5a3-f393-e0a9-e50e24dcca9e"), service("180a", "2a26"));
        // 01 00 is the notification-enable value the helper writes.
        assertArrayEquals("notifications on", Peripheral.bytes(1, 0), Peripheral.written(gatt));
        answer(gatt, "2a26", "4.2.1".getBytes());
        assertTrue(BLEGateway.IsTrainerConnected());

        // 0xB8, 0x0B is 3000 little endian, read back as 3.0 m/s.
        send(gatt, FEC_DATA, fec(0x10, 0x19, 0, 250, 0xB8, 0x0B, 0xFF, 0x30));
        send(gatt, FEC_DATA, fec(0x10, 0x19, 4, 6, 0xB8, 0x0B, 0xFF, 0x30)); // 250 -> 6 m: the byte rolls over
        // 6 + 256 - 250 = 12 m since the previous page; the first page only set the baseline.
        assertEquals(12, mLast[0], 0);
        assertEquals(3.0, mLast[3], 1e-9);
        send(gatt, FEC_DATA, fec(0x19, 0, 90, 0, 0, 0x2C, 0x01, 0));      // 300 W
        assertEquals(300, mLast[2], 0);
        send(gatt, FEC_DATA, fec(0x19, 0, 90, 0, 0, 0xFF, 0xFF, 0));      // no power field: dropped
        // A 0xFFFF power field leaves mLast[2] at the 300 W from the page before.
        assertEquals(300, mLast[2], 0);
        assertEquals("[firmware 4.2.1]", mEvents.toString());
        // the link drops and comes back: the first page only sets where the counter stands
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Without a reset here, the 100 m page would be measured against the 6 m from before the
        // drop.
        Peripheral.connect("00:11:22:33:77:01");
        send(gatt, FEC_DATA, fec(0x10, 0x19, 8, 100, 0xB8, 0x0B, 0xFF, 0x30));
        assertEquals(0, mLast[0], 0);
        send(gatt, FEC_DATA, fec(0x10, 0x19, 12, 110, 0xB8, 0x0B, 0xFF, 0x30));
        assertEquals(10, mLast[0], 0);
        send(gatt, FEC_DATA, fec(0x10, 0x19, 16, 255, 0xB8, 0x0B, 0xFF, 0x30));
        send(gatt, FEC_DATA, fec(0x10, 0x19, 20, 4, 0xB8, 0x0B, 0xFF, 0x30));   // 255 -> 4 m
        // 4 + 256 - 255 = 5 m, the wrap of the single distance byte.
        assertEquals(5, mLast[0], 0);
    }

    /** Wahoo: measurement, control point, sensor location, feature, command channel, firmware, each after the one before. */
    @Test
    public void wahooWalksItsSetupChainAndParsesOptionalFields() {
        BLEGateway.getWahooHelper(mContext).connect("00:11:22:33:77:02");
        BluetoothGatt gatt = Peripheral.connect("00:11:22:33:77:02",
                service("1818", "2a63", "2a66", "2a5d", "2a65", "a026e005-0a7d-4ab3-97fa-f1500f9feb8b"), service("180a", "2a26"));
        answer(gatt, "2a5d", Peripheral.bytes(13));
        answer(gatt, "2a65", Peripheral.bytes(0x0C, 0, 0, 0));
        answer(gatt, "2a26", "3.1".getBytes());
        assertEquals("[firmware 3.1]", mEvents.toString());

        // flags 0x15: pedal power balance, torque and wheel data; balance shifts what follows it
        send(gatt, "2a63", Peripheral.le(13).putShort((short) 0x15).putShort((short) 180).put((byte) 50)
                .putShort((short) 0).putInt(40).putShort((short) 1000).array());
        // 13 bytes: flags, 180 W, the balance byte, torque, a 32-bit wheel count and a 16-bit
        // event time in 1/2048 s; from 40 to 42 turns and 1000 to 3048 ticks is 2 turns in 1 s.
        send(gatt, "2a63", Peripheral.le(13).putShort((short) 0x15).putShort((short) 180).put((byte) 50)
                .putShort((short) 0).putInt(42).putShort((short) 3048).array());
        assertEquals(180, mLast[2], 0);
        // 2 turns x 2.096 m over 2048/2048 s = 4.192 m/s.
        assertEquals(4.192, mLast[3], 1e-9);
    }

    @Test
    public void fitnessMachineReadsFeaturesThenPassesIndoorBikeData() {
        BLEGateway.getFitnessMachineHelper(mContext).connect("00:11:22:33:77:03");
        BluetoothGatt gatt = Peripheral.connect("00:11:22:33:77:03", service("1826", "2acc", "2ad2", "2ad9"));
        answer(gatt, "2acc", Peripheral.bytes(0x02, 0, 0, 0, 0x08, 0, 0, 0)); // cadence; power target
        assertEquals("[features true true]", mEvents.toString());
        assertArrayEquals("indoor bike data on", Peripheral.bytes(1, 0), Peripheral.written(gatt));

        // speed 36 km/h, cadence 90 rpm, power 250 W, heart rate 140, no distance field
        for (int i = 0; i < 2; i++) {
            // Flags 0x0244 keep bit 0 clear, so speed follows: 0x0E10 = 3600 x 0.01 km/h = 36
            // km/h, then cadence 180 x 0.5 = 90 rpm, power 0x00FA = 250 W, heart rate 140.
            send(gatt, "2ad2", Peripheral.bytes(0x44, 0x02, 0x10, 0x0E, 180, 0, 0xFA, 0x00, 140));
        }
        // Speed comes out as 36 / 3.6 = 10 m/s and distance as 0, since the data has no distance
        // field.
        assertArrayEquals(new double[]{0, 90, 250, 10, 140}, mLast, 1e-9);
    }
}
