/*
 * Builds 13-byte control frames for the trainer. Each frame shares the same fixed leading bytes,
 * has a type byte at index 4 and 0xFF filler. The value goes in the last data bytes, and an XOR
 * checksum sits at index 12.
 */
package com.belleria.sportmanager.ble.magene;

public class MageneUtils {

    public static byte[] getBasicResistanceByte(float resistancePercentage) {
        // Resistance is in 0.5% steps and stored in one byte at index 11. For example, 50% gives
        // step 100. Fractions are truncated, and the byte cast keeps only the low 8 bits, so steps
        // above 255 wrap.
        int step = (int) (resistancePercentage / 0.5);

        byte[] res = new byte[13];

        res[0] = (byte) 0xA4;
        res[1] = (byte) 0x09; // ANT+ Msg Length
        res[2] = (byte) 0x4F;
        res[3] = (byte) 0x05;
        res[4] = (byte) 0x30;
        res[5] = (byte) 0xFF;
        res[6] = (byte) 0xFF;
        res[7] = (byte) 0xFF;
        res[8] = (byte) 0xFF;
        res[9] = (byte) 0xFF;
        res[10] = (byte) 0xFF;
        res[11] = (byte) step;
        res[12] = computerChecksum(res, 0, 12);

        return res;
    }

    public static byte[] getTargetPower(float targetPower) {
        // Power is in 0.25 steps, stored as a 16-bit little-endian value. For example, 250 gives
        // step 1000 = 0x03E8, so index 10 holds 0xE8 and index 11 holds 0x03.
        int step = (int) (targetPower / 0.25);

        byte[] res = new byte[13];

        res[0] = (byte) 0xA4;
        res[1] = (byte) 0x09; // ANT+ Msg Length
        res[2] = (byte) 0x4F;
        res[3] = (byte) 0x05;
        res[4] = (byte) 0x31;
        res[5] = (byte) 0xFF;
        res[6] = (byte) 0xFF;
        res[7] = (byte) 0xFF;
        res[8] = (byte) 0xFF;
        res[9] = (byte) 0xFF;
        res[10] = (byte) (step & 0xFF);
        res[11] = (byte) ((step >> 8) & 0xFF);
        res[12] = computerChecksum(res, 0, 12);

        return res;
    }

    public static byte[] getGradeByte(double gradePercentage, float rollingResistance) {
        // The offset of 200 keeps negative grades positive, with 0.01 steps. For example, 0% gives
        // 20000 = 0x4E20, stored low byte first at indices 9 and 10.
        int gradeValue = (int) ((gradePercentage + 200) / 0.01);
        // Rolling resistance is in units of 5×10^-5 and truncated. For example, 0.004 gives about
        // 80; results above 255 wrap in the byte.
        byte crr = (byte) (int) (rollingResistance / (Math.pow(10.0, -5.0) * 5.0));

        byte[] res = new byte[13];

        res[0] = (byte) 0xA4;
        res[1] = (byte) 0x09; // ANT+ Msg Length
        res[2] = (byte) 0x4F;
        res[3] = (byte) 0x05;
        res[4] = (byte) 0x33;
        res[5] = (byte) 0xFF;
        res[6] = (byte) 0xFF;
        res[7] = (byte) 0xFF;
        res[8] = (byte) 0xFF;
        res[9] = (byte) (gradeValue & 0xFF);
        res[10] = (byte) ((gradeValue >> 8) & 0xFF);
        res[11] = crr;
        res[12] = computerChecksum(res, 0, 12);

        return res;
    }

    /**
     * XORs length bytes starting at offset; callers pass 0 and 12 to cover every byte before the
     * checksum slot.
     */
    private static byte computerChecksum(byte[] p, int offset, int length) {
        byte checksum = 0;
        for (int i = offset; i < offset + length; i++) checksum ^= p[i];
        return checksum;
    }

}
