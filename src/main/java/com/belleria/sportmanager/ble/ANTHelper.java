package com.belleria.sportmanager.ble;

import android.util.Log;

public class ANTHelper {

    private static final String TAG = "Tool_ANTHelper";

    public static final int FEC_MESSAGE_DATA_TYPE_CALIBRATION_REQUEST_AND_RESPONSE = 0x01;
    public static final int FEC_MESSAGE_DATA_TYPE_CALIBRATION_IN_PROGRESS = 0x02;
    public static final int FEC_MESSAGE_DATA_TYPE_GENERAL = 0x10;
    public static final int FEC_MESSAGE_DATA_TYPE_TRAINER = 0x19;

    public static final int CALIBRATION_TYPE_ZERO_OFFSET = 201907161;
    public static final int CALIBRATION_TYPE_SPIN_DOWN = 201907162;

    private static final boolean PRINT_CONTENT = false;

    public static double[] getReadings(byte[] data) {
        if (data[0] != (byte) 0xa4) {
            Log.w(TAG, "[getReadings]Sync byte error! " +
                    "Sync Byte: " + String.format("", data[0]));
            return null;
        }

        if (data[1] != 0x09) {
            Log.i(TAG, "[getReadings]Message length is not 9, currently not supported. " +
                    "Message length: " + (data[1] & 0xff));
            return null;
        }

        if (data[2] != 0x4f && data[2] != 0x4e) {
            Log.i(TAG, "[getReadings]Message ID is not 4e nor 4f, currently not supported. " +
                    "Message ID: " + String.format("", data[2]));
            return null;
        }

        // Get Checksum
        byte tempChecksum = data[data.length - 1];

        // Calculate checksum
        byte calculatedChecksum = 0x00;
        for (int i = 0; i < data.length - 1; ++i) calculatedChecksum ^= data[i];

        // Checksum check
        if (tempChecksum != calculatedChecksum) {
            Log.w(TAG, "[getReadings]Checksum error! " +
                    "Checksum: " + String.format("", tempChecksum) + ", " +
                    "computed checksum: " + String.format("", calculatedChecksum));
            return null;
        }

        byte[] message = new byte[9];
        System.arraycopy(data, 3, message, 0, 9);

        double dataType = message[1];

        if (dataType == 16.0) {
            // Message: General Data Page
            if (message[5] == (byte)0xff && message[6] == (byte)0xff) {
                Log.i(TAG, "[getReadings]Speed field invalid!");
                return null;
            } else {
                return new double[]{
                        dataType,
                        message[ 4] & 0xff,
                        (((long) (message[ 6] & 0xff) << 8) + (message[ 5] & 0xff)) / 1000.0
                };
            }
        } else if (dataType == 25.0) {
            // Message: Trainer Data Page
            if (message[6] == (byte)0xff && (message[7] & 0x0f) == 0x0f) {
                Log.i(TAG, "[getReadings]Power field invalid!");
                return null;
            } else {
                return new double[]{
                        dataType,
                        ((long) (message[ 7] & 0x0f) << 8) + ((long) message[ 6] & 0xff)
                };
            }

        } else if (dataType == 1.0) {
            // Calibration Message: Request & Response Message

            // Return: type, Requesting Transmission of Zero Offset Support, Requesting Transmission of Spin Down Support, TargetTorque, SpinDownTime, ZeroOffset
            return new double[]{
                    dataType,
                    (message[2] & 0x40) >> 6,
                    (message[2] & 0x80) >> 7,
                    (message[4] == (byte)0xff) ? 255.0 : (message[4] & 0xff) * 0.5 - 25,
                    (message[5] == (byte)0xff && message[6] == (byte)0xff) ? (-1)
                            : ((long) (message[6] & 0xff) << 8) + (message[5] & 0xff),
                    (message[7] == (byte)0xff && message[8] == (byte)0xff) ? (-1)
                            : ((long) (message[8] & 0xff) << 8) + (message[7] & 0xff)
            };

        } else if (dataType == 2.0) {
            // Calibration Message: Calibration in Progress Message

            // Return: type, Requesting Transmission of Zero Offset Support, Requesting Transmission of Spin Down Support, ZeroOffset Calibration, SpinDown Calibration, TargetTorque, SpinDownTime, ZeroOffset
            return new double[]{
                    dataType,
                    (message[2] & 0x40) >> 6,
                    (message[2] & 0x80) >> 7,
                    (message[3] & 0x30) >> 4,
                    (message[3] & 0xc0) >> 6,
                    (message[4] == (byte)0xff) ? 255.0 : (message[4] & 0xff) * 0.5 - 25,
                    (message[5] == (byte)0xff && message[6] == (byte)0xff) ? (-1)
                            : (((long) (message[6] & 0xff) << 8) + (message[5] & 0xff)) / 1000.0,
                    (message[7] == (byte)0xff && message[8] == (byte)0xff) ? (-1)
                            : (((long) (message[8] & 0xff) << 8) + (message[7] & 0xff)) / 1000.0
            };

        }

        return null;
    }

    // ****************************************
    // For Company commands (Basic resistance)
    // ****************************************

    //******************************************************
    // @reqireCommand: Set Basic Resistance
    // @param: The resistance level 0%~100%
    // @return: The byte array that can be send to the BLE
    //******************************************************
    public static byte[] getBasicResistanceCommand(float percentage) {
        byte arr[] = new byte[13];
        arr[0] = (byte) 0xa4;       // Byte0: Sync byte
        arr[1] = (byte) 0x09;       // Byte1: Message length (Data length)
        arr[2] = (byte) 0x4f;       // Byte2: Message ID
        arr[3] = (byte) 0x05;       // Byte3: Channel Number
        arr[4] = (byte) 0x30;       // Byte4: Default 0x30 (Basic Resistance)

        arr[5] = (byte) 0xff;       // Byte5: Set as invalid (reserved)
        arr[6] = (byte) 0xff;       // Byte6: Set as invalid (reserve2)
        arr[7] = (byte) 0xff;       // Byte7: Set as invalid (reserve3)
        arr[8] = (byte) 0xff;       // Byte8: Set as invalid (reserve4)
        arr[9] = (byte) 0xff;       // Byte9: Set as invalid (reserve5)
        arr[10] = (byte) 0xff;      // Byte10: Set as invalid (reserve6)

        arr[11] = (byte) (percentage / 0.5f);
                                    // Byte11: Target resistance in 0.5% units
        byte checksum = 0x00;
        for (int i = 0; i < 12; ++i) {
            checksum = (byte) (checksum ^ arr[i]);
        }
        arr[12] = checksum;         // Byte12: Checksum

        return arr;
    }

    // *****************************************
    // For Company commands (Target power)
    // *****************************************

    //******************************************************
    // @reqireCommand: Set Target Power
    // @param: Target power in watt
    // @return: The byte array that can be send to the BLE
    //******************************************************
    public static byte[] getTargetPowerCommand(int powerInWatt) {
        byte arr[] = new byte[13];
        arr[0] = (byte) 0xa4;       // Byte0: Sync byte
        arr[1] = (byte) 0x09;       // Byte1: Message length (Data length)
        arr[2] = (byte) 0x4f;       // Byte2: Message ID
        arr[3] = (byte) 0x05;       // Byte3: Channel Number
        arr[4] = (byte) 0x31;       // Byte4: Default 0x31 (Target Power)

        arr[5] = (byte) 0xff;       // Byte5: Set as invalid (reserved)
        arr[6] = (byte) 0xff;       // Byte6: Set as invalid (reserve2)
        arr[7] = (byte) 0xff;       // Byte7: Set as invalid (reserve3)
        arr[8] = (byte) 0xff;       // Byte8: Set as invalid (reserve4)
        arr[9] = (byte) 0xff;       // Byte9: Set as invalid (reserve5)

        int target = (int) (powerInWatt / 0.25f);
        arr[10] = (byte) (target & 0xff);
                                    // Byte10: Target Power Low
        arr[11] = (byte) ((target >> 8) & 0xff);
                                    // Byte11: Target Power High

        byte checksum = 0x00;
        for (int i = 0; i < 12; ++i) {
            checksum = (byte) (checksum ^ arr[i]);
        }
        arr[12] = checksum;         // Byte12: Checksum

        return arr;
    }

    // *****************************************
    // For Company commands (Slope)
    // *****************************************

    //******************************************************
    // @reqireCommand: Set Slope
    // @param: The slope in percent
    // @return: The byte array that can be send to the BLE
    //******************************************************
    public static byte[] getSlopeCommand(float gradient) {
        return getSlopeCommand(gradient, 0.004f);
    }

    //******************************************************
    // @reqireCommand: Set Slope
    // @param: The slope in percent, the coefficient of rolling resistance
    // @return: The byte array that can be send to the BLE
    //******************************************************
    public static byte[] getSlopeCommand(float gradient, float crr) {
        byte arr[] = new byte[13];
        arr[0] = (byte) 0xa4;       // Byte0: Sync byte
        arr[1] = (byte) 0x09;       // Byte1: Message length (Data length)
        arr[2] = (byte) 0x4f;       // Byte2: Message ID
        arr[3] = (byte) 0x05;       // Byte3: Channel Number
        arr[4] = (byte) 0x33;       // Byte4: Default 0x33 (Slope)

        arr[5] = (byte) 0xff;       // Byte5: Set as invalid (reserved)
        arr[6] = (byte) 0xff;       // Byte6: Set as invalid (reserve2)
        arr[7] = (byte) 0xff;       // Byte7: Set as invalid (reserve3)
        arr[8] = (byte) 0xff;       // Byte8: Set as invalid (reserve4)

        if (gradient > -200.0f && gradient < 200.0f) {
            int targetSlope = (int)((gradient + 200.0f) / 0.01f);
            arr[9] = (byte)(targetSlope & 0xff);
                                    // Byte9: Slope (offset by 200%, 0.01% units) Low
            arr[10] = (byte)((targetSlope >> 8) & 0xff);
                                    // Byte10: Slope (offset by 200%, 0.01% units) High
        } else {
            arr[9] = (byte) 0xff;       // Byte9: Set as invalid
            arr[10] = (byte) 0xff;      // Byte10: Set as invalid
        }

        arr[11] = (byte)(crr / 0.00005f);
                                    // Byte11: Coefficient of Rolling Resistance

        byte checksum = 0x00;
        for (int i = 0; i < 12; ++i) {
            checksum = (byte) (checksum ^ arr[i]);
        }
        arr[12] = checksum;         // Byte12: Checksum

        return arr;
    }

    // *******************************
    // For Command: Calibration
    // *******************************

    //******************************************************
    // @reqireCommand: Calibration
    // @param: The calibration type
    // @return: The byte array that can be send to the BLE
    //******************************************************
    public static byte[] getCalibrationCommand(int type) {
        byte arr[] = new byte[13];
        arr[0] = (byte) 0xa4;       // Byte0: Sync byte
        arr[1] = (byte) 0x09;       // Byte1: Message length (Data length)
        arr[2] = (byte) 0x4f;       // Byte2: Message ID
        arr[3] = (byte) 0x05;       // Byte3: Channel Number
        arr[4] = (byte) 0x01;       // Byte4: Default 0x01 (Calibration Message)

        // Byte5: Calibration request type
        if (type == CALIBRATION_TYPE_SPIN_DOWN) {
            arr[5] = (byte) 0x80;
        } else if (type == CALIBRATION_TYPE_ZERO_OFFSET) {
            arr[5] = (byte) 0x40;
        }
        arr[6] = (byte) (0x00);     // Byte6: Calibration ID

        arr[7] = (byte) 0xff;       // Byte7: Set as invalid (reserve2)
        arr[8] = (byte) 0xff;       // Byte8: Set as invalid (reserve3)
        arr[9] = (byte) 0xff;       // Byte9: Set as invalid (reserve4)
        arr[10] = (byte) 0xff;      // Byte10: Set as invalid (reserve5)
        arr[11] = (byte) 0xff;      // Byte11: Set as invalid (reserve6)

        byte checksum = 0x00;
        for (int i = 0; i < 12; ++i) {
            checksum = (byte) (checksum ^ arr[i]);
        }
        arr[12] = checksum;         // Byte12: Checksum

        return arr;
    }

}
