package com.belleria.sportmanager.ble;

import static org.junit.Assert.assertArrayEquals;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belleria.sportmanager.ble.magene.MageneHelper;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.ble.tacx.TacxHelper;
import com.belleria.sportmanager.ble.wahoo.WahooHelper;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Power, slope and level commands as BLEGateway sends them to the connected trainer. */
@RunWith(RobolectricTestRunner.class)
public class CommandHelperTest {

    private BluetoothGatt mGatt;

    @After
    public void tearDown() {
        BLEGateway.close();
    }

    @Test
    public void trainerCommandBytesForEachBrand() {
        Context context = RuntimeEnvironment.getApplication();

        // Noza: 16-bit values, low byte first; slope 0x8000 + 330 per uphill % (165 downhill), level = 4 x slope
        NozaHelper noza = BLEGateway.getNozaHelper(context);
        noza.connect("00:11:22:33:55:01");
        connect("00:11:22:33:55:01", noza.characteristic_write_UUID_Zwift);
        sent(BLEGateway.setTrainerResistanceByPower(250), 0x42, 0xFA, 0x00);
        sent(BLEGateway.setTrainerResistanceBySlope(5), 0x46, 0x72, 0x86);   // 34418
        sent(BLEGateway.setTrainerResistanceBySlope(-2), 0x46, 0xB6, 0x7E);  // 32438
        sent(BLEGateway.setTrainerResistance(40), 0x46, 0xE4, 0x8C);         // 10%: 36068

        // Wahoo: slope 0x8000 + 327.68 per %, level 0..100 inverted onto 0x3FFF..0
        BLEGateway.getWahooHelper(context).connect("00:11:22:33:55:02");
        connect("00:11:22:33:55:02", WahooHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
        sent(BLEGateway.setTrainerResistanceByPower(250), 0x4B, 0xFA, 0x00, 0x64, 0x00);
        sent(BLEGateway.setTrainerResistanceBySlope(5), 0x46, 0x66, 0x86);   // 34406
        sent(BLEGateway.setTrainerResistance(50), 0x40, 0xFF, 0x1F);

        // Magene and Tacx: ANT+ FE-C pages 0x31 (0.25 W), 0x33 (grade +200% in 0.01%, then crr
        // in 5e-5: 0.001 and 0.004) and 0x30 (0.5%), each ending in the XOR of the bytes before
        int[] power = {0xA4, 0x09, 0x4F, 0x05, 0x31, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xE8, 0x03, 0xC2};
        int[] level = {0xA4, 0x09, 0x4F, 0x05, 0x30, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x3C, 0xEB};
        BLEGateway.getMageneHelper(context).connect("00:11:22:33:55:03");
        connect("00:11:22:33:55:03", MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE);
        sent(BLEGateway.setTrainerResistanceByPower(250), power);
        sent(BLEGateway.setTrainerResistanceBySlope(5), 0xA4, 0x09, 0x4F, 0x05, 0x33, 0xFF, 0xFF, 0xFF, 0xFF, 0x14, 0x50, 0x14, 0x84);
        sent(BLEGateway.setTrainerResistance(30), level);

        BLEGateway.getTacxHelper(context).connect("00:11:22:33:55:04");
        connect("00:11:22:33:55:04", TacxHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
        sent(BLEGateway.setTrainerResistanceByPower(250), power);
        sent(BLEGateway.setTrainerResistanceBySlope(5), 0xA4, 0x09, 0x4F, 0x05, 0x33, 0xFF, 0xFF, 0xFF, 0xFF, 0x14, 0x50, 0x50, 0xC0);
        sent(BLEGateway.setTrainerResistance(30), level);
    }

    /** The trainer offers its command characteristic and connects. */
    private void connect(String address, UUID command) {
        mGatt = Peripheral.connect(address, Peripheral.service("fff0", command.toString()));
    }

    private void sent(boolean written, int... expected) {
        assertArrayEquals(Peripheral.bytes(expected), written ? Peripheral.written(mGatt) : null);
    }
}
