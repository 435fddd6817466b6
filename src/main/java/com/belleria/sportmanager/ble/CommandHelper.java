/*
 * Turns a target power, grade or resistance into a command frame for one of four trainer helpers
 * and writes it to that helper's command characteristic. Every method returns false without
 * writing when the helper is null; otherwise it returns the helper's writeCommand result and logs
 * it. The Noza and Wahoo frames are built here as a header byte followed by a 16-bit value in
 * little-endian order. The Magene and Tacx commands are built by ANTHelper. There is no shared
 * state, so the methods can be called in any order.
 */
package com.belleria.sportmanager.ble;

import android.util.Log;

import com.belleria.sportmanager.ble.magene.MageneHelper;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.ble.tacx.TacxHelper;
import com.belleria.sportmanager.ble.wahoo.WahooHelper;

public class CommandHelper {
    private static final String TAG = "Tool_CommandHelper";

    // Noza
    public static boolean setNozaResistanceByPower(int power, NozaHelper nozaHelper) {
        // Stays false when the helper is null, so a missing helper and a failed write both return
        // false.
        boolean result = false;
        if(nozaHelper != null) {
            byte rcByteCmdHdr = 0x42;
            // Power is formatted as at least four hex digits and only the last four are used,
            // which keeps the low 16 bits: 250 gives "00FA", 70000 gives "11170" whose last four
            // are "1170", and -200 gives "FFFFFF38" whose last four are "FF38".
            String powerHex = String.format("%04X", power);
            byte rcByteMsb = (byte) Integer.valueOf(powerHex.substring(powerHex.length() - 4, powerHex.length() - 2), 16).intValue();
            byte rcByteLsb = (byte) Integer.valueOf(powerHex.substring(powerHex.length() - 2, powerHex.length() - 0), 16).intValue();
            // The frame is the 0x42 header followed by the value low byte first, so 250 W becomes
            // {0x42, 0xFA, 0x00}, written to the helper's Zwift write characteristic.
            result = nozaHelper.writeCommand(new byte[] {rcByteCmdHdr, rcByteLsb, rcByteMsb}, nozaHelper.characteristic_write_UUID_Zwift);
            Log.d(TAG, "[setNozaResistanceByPower]Power: "+powerHex+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setNozaResistanceBySlope(float slope, NozaHelper nozaHelper) {
        boolean result = false;
        if(nozaHelper != null) {
            byte rcByteCmdHdr = 0x46;
            String slopeHex;
            // Positive and negative grades use different scales around 0x8000
            if (slope >= 0) {
                // Each unit of positive slope adds 330 above 0x8000: 2.5 gives 825 + 32768 =
                // 33593, sent as "8339"; the int cast truncates toward zero.
                slopeHex = String.format("%04X", (int) ((slope * 330 + 0x8000)));
            } else {
                // Negative slopes use half that step: -2 gives 32768 - 330 = 32438, sent as
                // "7EB6".
                slopeHex = String.format("%04X", (int) ((slope * 165 + 0x8000)));
            }
            // Same split as the power command, and the low byte again goes out before the high
            // byte.
            byte rcByteMsb = (byte) Integer.valueOf(slopeHex.substring(slopeHex.length() - 4, slopeHex.length() - 2), 16).intValue();
            byte rcByteLsb = (byte) Integer.valueOf(slopeHex.substring(slopeHex.length() - 2, slopeHex.length() - 0), 16).intValue();
            result = nozaHelper.writeCommand(new byte[] {rcByteCmdHdr, rcByteLsb, rcByteMsb}, nozaHelper.characteristic_write_UUID_Zwift);
            Log.d(TAG, "[setNozaResistanceBySlope]Slope: "+slopeHex+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setNozaResistance(float resistance, NozaHelper nozaHelper) {
        // Resistance is treated as four times the slope: 10 becomes slope 2.5, takes the positive
        // branch and sends 0x8339.
        return setNozaResistanceBySlope(resistance / 4, nozaHelper);
    }

    // Magene
    public static boolean setMageneResistanceByPower(int power, MageneHelper mageneHelper) {
        boolean result = false;
        if(mageneHelper != null) {
            // ANTHelper does the power encoding; this method only picks the Magene command channel
            // and logs the result.
            byte[] command = ANTHelper.getTargetPowerCommand(power);
            result = mageneHelper.writeCommand(command, MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE);
            Log.d(TAG, "[setMageneResistanceByPower]Power: "+power+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setMageneResistanceBySlope(float slope, MageneHelper mageneHelper) {
        boolean result = false;
        if(mageneHelper != null) {
            // The second argument differs per brand: Magene passes 0.001f here, while the Tacx
            // slope command passes 0.004f.
            byte[] command = ANTHelper.getSlopeCommand(slope, 0.001f);
            result = mageneHelper.writeCommand(command, MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE);
            Log.d(TAG, "[setMageneResistanceBySlope]Slope: "+slope+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setMageneResistance(float resistance, MageneHelper mageneHelper) {
        boolean result = false;
        if(mageneHelper != null) {
            byte[] command = ANTHelper.getBasicResistanceCommand(resistance);
            result = mageneHelper.writeCommand(command, MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE);
            Log.d(TAG, "[setMageneResistance]Resistance: "+resistance+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean startMageneSpinDownCalibration(MageneHelper mageneHelper) {
        boolean result = false;
        if(mageneHelper != null) {
            // The calibration command is built from a fixed integer that is passed unchanged to
            // ANTHelper.
            byte[] command = ANTHelper.getCalibrationCommand(201907162);
            result = mageneHelper.writeCommand(command, MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE);
            Log.d(TAG, "[startMageneSpinDownCalibration]writeCommand: "+result);
        }
        return result;
    }

    // Wahoo
    /**
     * @param power target power
     */
    public static boolean setWahooResistanceByPower(int power, WahooHelper wahooHelper) {
        boolean result = false;
        if(wahooHelper != null) {
            byte rcByteCmdHdr = 0x4b;
            String powerHex = String.format("%04X", power);
            byte rcByteMsb = (byte) Integer.valueOf(powerHex.substring(powerHex.length() - 4, powerHex.length() - 2), 16).intValue();
            byte rcByteLsb = (byte) Integer.valueOf(powerHex.substring(powerHex.length() - 2, powerHex.length() - 0), 16).intValue();
            // Unlike the slope and resistance frames, the power frame is five bytes: header 0x4B,
            // low byte, high byte, then 0x64 and 0. For example, 200 W gives {0x4B, 0xC8, 0x00,
            // 0x64, 0x00}.
            byte initTimeout = 0x64;
            byte frameCount = 0;
            result = wahooHelper.writeCommand(new byte[] {rcByteCmdHdr, rcByteLsb, rcByteMsb, initTimeout, frameCount},
                                              WahooHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setWahooResistanceByPower]Power: "+powerHex+", writeCommand: "+result);
        }
        return result;
    }

    /**
     * @param percentage target grade
     */
    public static boolean setWahooResistanceBySlope(float percentage, WahooHelper wahooHelper) {
        boolean result = false;
        if(wahooHelper != null) {
            byte rcByteCmdHdr = 0x46;
            // 100%*0x8000 -> 100*327.68+32768
            if(percentage > 100) percentage = 100;
            // Only the upper bound is clamped. 100% maps to 65536, which Math.min caps at 0xFFFF.
            // 5% gives 34406.4, truncated to 34406 = "8666", and -5% gives 31129 = "7999". Grades
            // below -100 are not clamped and come out negative, so only the low 16 bits taken from
            // the last four hex digits are sent.
            String slopeHex = String.format("%04X", (int) Math.min(percentage * 327.68f + 0x8000, 0xFFFF));
            byte rcByteMsb = (byte) Integer.valueOf(slopeHex.substring(slopeHex.length() - 4, slopeHex.length() - 2), 16).intValue();
            byte rcByteLsb = (byte) Integer.valueOf(slopeHex.substring(slopeHex.length() - 2, slopeHex.length() - 0), 16).intValue();
            result = wahooHelper.writeCommand(new byte[] {rcByteCmdHdr, rcByteLsb, rcByteMsb},
                                              WahooHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setWahooResistanceBySlope]Slope: "+slopeHex+", writeCommand: "+result);
        }
        return result;
    }
    /**
     * @param unit target resistance, clamped to 0..100
     */
    public static boolean setWahooResistance(float unit, WahooHelper wahooHelper) {
        boolean result = false;
        if(wahooHelper != null) {
            byte rcByteCmdHdr = 0x40;
            if(unit > 100) unit = 100;
            else if(unit < 0) unit = 0;
            // Clamping keeps the value within 0..0x3FFF, and the scale is inverted: 0 sends
            // 0x3FFF, 100 sends 0x0000, and a larger unit always gives a smaller encoded value.
            String resistanceHex = String.format("%04X", (int) (0x3FFF - unit * 163.83f));
            byte rcByteMsb = (byte) Integer.valueOf(resistanceHex.substring(resistanceHex.length() - 4, resistanceHex.length() - 2), 16).intValue();
            byte rcByteLsb = (byte) Integer.valueOf(resistanceHex.substring(resistanceHex.length() - 2, resistanceHex.length() - 0), 16).intValue();
            result = wahooHelper.writeCommand(new byte[] {rcByteCmdHdr, rcByteLsb, rcByteMsb},
                                              WahooHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setWahooResistance]Resistance: "+resistanceHex+", writeCommand: "+result);
        }
        return result;
    }

    // Tacx
    public static boolean setTacxResistanceByPower(int power, TacxHelper tacxHelper) {
        boolean result = false;
        if(tacxHelper != null) {
            // Tacx uses the same ANTHelper commands as Magene but writes them to TacxHelper's
            // command channel.
            byte[] command = ANTHelper.getTargetPowerCommand(power);
            result = tacxHelper.writeCommand(command, TacxHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setTacxResistanceByPower]Power: "+power+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setTacxResistanceBySlope(float slope, TacxHelper tacxHelper) {
        boolean result = false;
        if(tacxHelper != null) {
            // Same slope command as Magene, but with 0.004f as the second argument.
            byte[] command = ANTHelper.getSlopeCommand(slope, 0.004f);
            result = tacxHelper.writeCommand(command, TacxHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setTacxResistanceBySlope]Slope: "+slope+", writeCommand: "+result);
        }
        return result;
    }
    public static boolean setTacxResistance(float resistance, TacxHelper tacxHelper) {
        boolean result = false;
        if(tacxHelper != null) {
            byte[] command = ANTHelper.getBasicResistanceCommand(resistance);
            result = tacxHelper.writeCommand(command, TacxHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL);
            Log.d(TAG, "[setTacxResistance]Resistance: "+resistance+", writeCommand: "+result);
        }
        return result;
    }
}
