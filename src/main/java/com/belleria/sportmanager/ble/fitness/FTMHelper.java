package com.belleria.sportmanager.ble.fitness;

import android.util.Log;

/**
 * Helper that parse to received data from Fitness Machine Characteristic -- Indoor Bike Data
 */
public class FTMHelper {
    private static final String TAG = "Tool_FTMHelper";
    private static final boolean PRINT_FLAG = false;

    /**
     * @param data byte[] as received from FMT characteristic -- Indoor Bike Data
     * @return double[5] the 5 readings { Total distance, Cadence, Speed, Power, Heart rate } in order,
     * put -1 value if no such data; null if the data cannot be parsed
     */
    public static double[] getReadings(byte[] data) {
        // Less than two flag bytes plus one 1-byte field cannot hold any reading.
        if (data.length < 3) {
            Log.e(TAG, "[getReadings]Data size incorrect! Size: " + data.length);
            return null;
        }

        // Bit 0 is inverted: instantaneous speed is present when the bit is 0.
        boolean isInstantaneousSpeed = (data[0] & 0x01) == 0;
        boolean isAverageSpeed = (data[0] & 0x02) == 0x02;
        boolean isInstantaneousCadence = (data[0] & 0x04) == 0x04;
        boolean isAverageCadence = (data[0] & 0x08) == 0x08;
        boolean isTotalDistance = (data[0] & 0x10) == 0x10;
        boolean isResistanceLevel = (data[0] & 0x20) == 0x20;
        boolean isInstantaneousPower = (data[0] & 0x40) == 0x40;
        boolean isAveragePower = (data[0] & 0x80) == 0x80;

        boolean isExpendedEnergy = (data[1] & 0x01) == 0x01;
        boolean isHeartRate = (data[1] & 0x02) == 0x02;

        int iIndex = 2;
        double totalDistance = -1, heartRate = -1, cadence = -1, speed = -1, power = -1;
        try {
            if (isInstantaneousSpeed) {
                int instantaneousSpeed;
                instantaneousSpeed = ((data[iIndex+1] & 0xFF) << 8) | (data[iIndex] & 0xFF);
                iIndex += 2;
                // Raw unit is 0.01 km/h, converted to m/s. For example, 3600 gives 36.00 km/h,
                // which is 10.0 m/s.
                speed = instantaneousSpeed / 100.0 / 3.6;
            }

            if (isAverageSpeed) {
                iIndex += 2;
            }

            if (isInstantaneousCadence) {
                int instantaneousCadence;
                instantaneousCadence = ((data[iIndex + 1] & 0xFF) << 8) | (data[iIndex] & 0xFF);
                iIndex += 2;
                // Raw unit is 0.5 rpm, so 180 gives 90 rpm.
                cadence = instantaneousCadence / 2.0;
            }

            if (isAverageCadence) {
                iIndex += 2;
            }

            if (isTotalDistance) {
                // 24-bit little-endian value
                totalDistance = ((data[iIndex + 2] & 0xFF) << 16) | ((data[iIndex + 1] & 0xFF) << 8) | (data[iIndex] & 0xFF);
                iIndex += 3;
            }

            // Resistance level is only skipped.
            if (isResistanceLevel) {
                iIndex += 2;
            }

            if (isInstantaneousPower) {
                // Signed 16-bit value
                int instantaneousPower;
                instantaneousPower = (short) (((data[iIndex + 1] & 0xFF) << 8) | (data[iIndex] & 0xFF));
                iIndex += 2;
                power = instantaneousPower;
            }

            if (isAveragePower) {
                iIndex += 2;
            }

            // Expended energy fields take 5 bytes before the heart rate
            if (isExpendedEnergy) {
                iIndex += 5;
            }

            if (isHeartRate) {
                // Heart rate is a single unsigned byte; 0xB4 reads as 180, not -76.
                heartRate = data[iIndex] & 0xFF;
            }

            // Fields whose flag is clear stay -1. Fields after heart rate are never read.
            return new double[]{totalDistance, cadence, speed, power, heartRate};
        } catch (Exception e) {
            Log.e(TAG, "[getReadings]Value parsing error: " + e.toString());
        }

        return null;
    }
}
