/*
 * Stores the paired trainer, heart-rate monitor and speed/cadence sensor, plus trainer settings
 * such as wheel size and firmware data, as keys in one private SharedPreferences file named
 * "Device". Each device's values are spread over keys built from a device prefix plus a .NAME,
 * .ADDRESS or .TYPE suffix, so reads and deletes must use the same prefix as the matching save.
 * Every write and delete uses commit(), which runs synchronously and returns whether the change
 * was stored, and that boolean is passed back to the caller. Serial-number parsing reads the
 * stored trainer name, then gets the type through readTrainer.
 */
package com.belleria.workout.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceSharedPreferences {
    private final static int DEFAULT_NUMBER = -1;
    /**
     * Returned for name, address and firmware version when the key is absent, so callers get null
     * rather than an empty string.
     */
    private final static String DEFAULT_STRING = null;
    /**
     * Marks a device type as unknown; the HRM and CSC reads always report it because their type is
     * never stored.
     */
    private static final int DEFAULT_DEVICE_TYPE = -1;
    private final static String TAG = "Tool_DeviceSharedPreferences";
    private static final String PREF_FILE_DEVICE = "Device";
    private static final String PREF_KEY_Power_Filter_Enabled = "Power.Filter.Enabled";//boolean
    private static final String PREF_KEY_Trainer = "Trainer";
    private static final String PREF_KEY_Trainer_Firmware_Date = "Trainer.Firmware.Date";//long
    private static final String PREF_KEY_Trainer_Firmware_Version = "Trainer.Firmware.Version";
    private static final String PREF_KEY_Trainer_Wheel_Size = "Trainer.Wheel.Size";//int
    private static final String PREF_KEY_Trainer_Firmware_Last_Check = "Trainer.Firmware.Last.Check";//long

    private static final String PREF_KEY_HRM = "HeartRateMonitor";
    private static final String PREF_KEY_CSC = "CyclingSpeedAndCadence";

    /**
     * Appended to PREF_KEY_Trainer, PREF_KEY_HRM or PREF_KEY_CSC to form a full key, e.g.
     * "HeartRateMonitor.ADDRESS".
     */
    private static final String SUFFIX_NAME = ".NAME";
    private static final String SUFFIX_ADDRESS = ".ADDRESS";
    private static final String SUFFIX_TYPE = ".TYPE";

    /*Power.Filter.Enabled*/
    public static boolean readPowerFilterEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        // Defaults to true, so the filter counts as enabled until a value has been written.
        return sharedPreferences.getBoolean(PREF_KEY_Power_Filter_Enabled, true);
    }

    public static boolean writePowerFilterEnabled(Context context, boolean checkBox) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putBoolean(PREF_KEY_Power_Filter_Enabled, checkBox)
                .commit();
    }

    /*Trainer*/
    public static BLEDevice.saved readTrainer(Context context) {
        // Never returns null: missing keys give a saved record with null name and address and type
        // -1, so callers must check its fields to tell whether a trainer is paired.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        String name = sharedPreferences.getString(PREF_KEY_Trainer + SUFFIX_NAME, DEFAULT_STRING);
        String address = sharedPreferences.getString(PREF_KEY_Trainer + SUFFIX_ADDRESS, DEFAULT_STRING);
        int type = sharedPreferences.getInt(PREF_KEY_Trainer + SUFFIX_TYPE, DEFAULT_DEVICE_TYPE);
        return new BLEDevice.saved(name, address, type);
    }

    /**
     * Expects gattDevice and its wrapped device to be non-null; name, address and type go into one
     * edit and one commit, so they are stored together.
     */
    public static boolean saveTrainer(Context context, BLEDevice gattDevice) {
        String name = gattDevice.device.getName();
        String address = gattDevice.device.getAddress();

        Log.d(TAG, "[saveTrainer]Name: " + name
                                   + ", address: " + address
                                   + ", type: " + gattDevice.type);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putString(PREF_KEY_Trainer + SUFFIX_NAME, name)
                .putString(PREF_KEY_Trainer + SUFFIX_ADDRESS, address)
                .putInt(PREF_KEY_Trainer + SUFFIX_TYPE, gattDevice.type)
                .commit();
    }

    /**
     * Returns an empty string when no name is stored, when the type matches neither case, or when
     * the name fits neither pattern; the type comes from readTrainer, so it is -1 if only the name
     * key exists.
     */
    public static String readTrainerSN(Context context) {
        String out = "";
        String name = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE)
                .getString(PREF_KEY_Trainer + SUFFIX_NAME, DEFAULT_STRING);
        if (name != null) {
            int type = readTrainer(context).type;
            // the serial number format depends on the trainer type code
            switch (type) {
                case DeviceConstant.DEVICE_TYPE_MAGENE:
                    // Names with the fixed prefix keep everything after it, including any further
                    // spaces.
                    if (name.startsWith("NOZA-S ")) {
                        out = name.substring("NOZA-S ".length()); //ex: "NOZA-S 16010024" -> "16010024"
                    } else {
                        // Otherwise the first run of four or five digits directly followed by a
                        // dash and two or three digits is taken, e.g. "XY 12345-678" gives
                        // "12345".
                        Pattern pattern = Pattern.compile("[^0-9]*([0-9]{4,5})-[0-9]{2,3}");
                        Matcher match = pattern.matcher(name);
                        if (match.find()) {
                            out = match.group(1);
                        }
                    }
                    break;
                case DeviceConstant.DEVICE_TYPE_NOZA:
                case DeviceConstant.DEVICE_TYPE_WAHOO:
                    // Greedy .+ backtracks to the last non-digit that has digits right after it,
                    // so the group is the last run of digits, e.g. "AB 12 CD 34" gives "34"; a
                    // name made only of digits has no non-digit and does not match.
                    Pattern pattern = Pattern.compile(".+[^0-9]([0-9]+)");
                    Matcher match = pattern.matcher(name);
                    if (match.find()) {
                        out = match.group(1); //ex: "BTDLE 16100148" -> "16100148"
                    }
                    break;
                default:
                    break;
            }
        }
        return out;
    }

    public static long readTrainerSNLong(Context context) {
        try {
            // An empty serial from readTrainerSN makes Long.valueOf throw, so an unparsed serial
            // yields the fallback below; leading zeros are dropped, e.g. "016" gives 16.
            return Long.valueOf(readTrainerSN(context));
        }catch (Exception e){
            return 9999999L;
        }
    }

    public static boolean deleteTrainer(Context context) {
        Log.v(TAG, "[deleteTrainer]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        // The three device keys go in one commit; the four trainer settings are cleared below by
        // separate commits.
        boolean result = sharedPreferences.edit()
                .remove(PREF_KEY_Trainer + SUFFIX_NAME)
                .remove(PREF_KEY_Trainer + SUFFIX_ADDRESS)
                .remove(PREF_KEY_Trainer + SUFFIX_TYPE)
                .commit();
        // Each delete call sits to the left of && so it always runs even after an earlier failure;
        // result stays true only if every commit succeeded.
        result = (deleteTrainerFirmwareDate(context) && result);
        result = (deleteTrainerFirmwareVersion(context) && result);
        result = (deleteTrainerWheelSize(context) && result);
        result = (deleteTrainerFirmwareLastCheck(context) && result);
        return result;
    }

    public static long readTrainerFirmwareDate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        // -1 means no firmware date has been stored.
        return sharedPreferences.getLong(PREF_KEY_Trainer_Firmware_Date, -1L);
    }

    public static boolean writeTrainerFirmwareDate(Context context, long hexDate){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putLong(PREF_KEY_Trainer_Firmware_Date,hexDate)
                .commit();
    }
    /**
     * Private and called only by deleteTrainer, so the firmware date is cleared only together with
     * the trainer itself.
     */
    private static boolean deleteTrainerFirmwareDate(Context context) {
        Log.v(TAG, "[deleteTrainerFirmwareDate]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_Trainer_Firmware_Date)
                .commit();
    }

    public static String readTrainerFirmwareVersion(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_KEY_Trainer_Firmware_Version, DEFAULT_STRING);
    }

    public static boolean writeTrainerFirmwareVersion(Context context, String version){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putString(PREF_KEY_Trainer_Firmware_Version,version)
                .commit();
    }
    private static boolean deleteTrainerFirmwareVersion(Context context) {
        Log.v(TAG, "[deleteTrainerFirmwareVersion]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_Trainer_Firmware_Version)
                .commit();
    }

    public static int readTrainerWheelSize(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        // Returns -1 when no wheel size is stored.
        return sharedPreferences.getInt(PREF_KEY_Trainer_Wheel_Size, DEFAULT_DEVICE_TYPE);
    }

    public static boolean writeTrainerWheelSize(Context context, int wheelSize){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        boolean updateSuccess = sharedPreferences.edit()
                .putInt(PREF_KEY_Trainer_Wheel_Size,wheelSize)
                .commit();
        // The size is pushed to BLEGateway only after the commit succeeds, so a failed write
        // leaves the gateway's wheel size unchanged.
        if(updateSuccess) BLEGateway.setTrainerWheelSize(wheelSize);
        return updateSuccess;
    }
    private static boolean deleteTrainerWheelSize(Context context) {
        Log.v(TAG, "[deleteTrainerWheelSize]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_Trainer_Wheel_Size)
                .commit();
    }

    public static long readTrainerFirmwareLastCheck(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        // -1 means no check time has been recorded.
        return sharedPreferences.getLong(PREF_KEY_Trainer_Firmware_Last_Check, -1L);
    }

    public static boolean writeTrainerFirmwareLastCheck(Context context, long lastCheck) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putLong(PREF_KEY_Trainer_Firmware_Last_Check, lastCheck)
                .commit();
    }

    private static boolean deleteTrainerFirmwareLastCheck(Context context) {
        Log.v(TAG, "[deleteTrainerFirmwareLastCheck]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_Trainer_Firmware_Last_Check)
                .commit();
    }

    /*HeartRateMonitor*/
    public static BLEDevice.saved readHRM(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        String name = sharedPreferences.getString(PREF_KEY_HRM + SUFFIX_NAME, DEFAULT_STRING);
        String address = sharedPreferences.getString(PREF_KEY_HRM + SUFFIX_ADDRESS, DEFAULT_STRING);
        // Only name and address are kept for this sensor, so the type is always
        // DEFAULT_DEVICE_TYPE; missing keys give null fields, not a null record.
        return new BLEDevice.saved(name, address, DEFAULT_DEVICE_TYPE);
    }

    /**
     * Overwrites any previously saved monitor; BluetoothDevice.getName() can return null, and
     * putString with null acts like removing that key.
     */
    public static boolean saveHRM(Context context, BluetoothDevice btleDevice) {
        String name = btleDevice.getName();
        String address = btleDevice.getAddress();

        Log.d(TAG, "[saveHRM]Name: " + name + ", address: " + address);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putString(PREF_KEY_HRM + SUFFIX_NAME, name)
                .putString(PREF_KEY_HRM + SUFFIX_ADDRESS, address)
                .commit();
    }

    /**
     * Removes only the two HRM keys, leaving trainer and CSC entries untouched.
     */
    public static boolean deleteHRM(Context context) {
        Log.v(TAG, "[deleteHRM]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_HRM + SUFFIX_NAME)
                .remove(PREF_KEY_HRM + SUFFIX_ADDRESS)
                .commit();
    }

    /*CyclingSpeedAndCadence*/
    public static BLEDevice.saved readCSC(Context context) {
        // Same layout as readHRM under the CyclingSpeedAndCadence prefix; the type is not stored,
        // so it is always reported as unknown.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        String name = sharedPreferences.getString(PREF_KEY_CSC + SUFFIX_NAME, DEFAULT_STRING);
        String address = sharedPreferences.getString(PREF_KEY_CSC + SUFFIX_ADDRESS, DEFAULT_STRING);
        return new BLEDevice.saved(name, address, DEFAULT_DEVICE_TYPE);
    }

    /**
     * Replaces any previously saved sensor under the same two keys.
     */
    public static boolean saveCSC(Context context, BluetoothDevice btleDevice) {
        String name = btleDevice.getName();
        String address = btleDevice.getAddress();

        Log.d(TAG, "[saveCSC]Name: " + name + ", address: " + address);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putString(PREF_KEY_CSC + SUFFIX_NAME, name)
                .putString(PREF_KEY_CSC + SUFFIX_ADDRESS, address)
                .commit();
    }

    public static boolean deleteCSC(Context context) {
        Log.v(TAG, "[deleteCSC]");

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_DEVICE, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .remove(PREF_KEY_CSC + SUFFIX_NAME)
                .remove(PREF_KEY_CSC + SUFFIX_ADDRESS)
                .commit();
    }

}
