package com.belleria.sportmanager.ble.magene;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MageneUtilsTest {

    /** ANT messages end with the XOR of every byte before it, sync byte included. */
    @Test
    public void commandsEndWithTheXorChecksumOfTheMessage() {
        // 250 W in 0.25 W units = 1000 = 0x03E8, little endian
        assertArrayEquals(bytes(0xA4, 0x09, 0x4F, 0x05, 0x31, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xE8, 0x03, 0xC2),
                MageneUtils.getTargetPower(250));
        // 30% in 0.5% units = 60 = 0x3C
        assertArrayEquals(bytes(0xA4, 0x09, 0x4F, 0x05, 0x30, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x3C, 0xEB),
                MageneUtils.getBasicResistanceByte(30));
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }
}
