/*
 * Holds device type codes, broadcast intent keys and helpers that return firmware folder paths,
 * creating each folder when it is missing.
 */
package com.belleria.workout.device;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DeviceConstant {

    public static final int DEFAULT_TRAINER_WHEEL_SIZE = 2096;

    private static final String Local = "workout";
    private static final String BLE = "ble";
    public static final String LOCAL_ZIP_INFO_FILENAME = "info";
    private static final String Noza = "Noza";

    public static final int DEVICE_TYPE_NOZA = 181016;
    public static final int DEVICE_TYPE_HRM = 181211;
    public static final int DEVICE_TYPE_MAGENE =190618;
    public static final int DEVICE_TYPE_WAHOO = 200212;


    public static final String INTENT_ACTION_BROADCAST = "com.belleria.workout.broadcast";
    public static final String INTENT_KEY_FIRMWARE_VERSION = "Firmware.Version";
    public static final String INTENT_KEY_FTM_CONTROLS = "Fitness.Machine.Controls";
    public static final String INTENT_KEY_FTM_SUPPORTED = "Fitness.Machine.Supported";
    public static final String INTENT_KEY_DATA_SMOOTH = "Data.Smooth";

    /**
     * Get Noza Firmware file path.
     * @param context - context
     * @return Noza Firmware file save path
     */
    public static String getNozaFirmwareSavePath(Context context) {
        // Builds <app external files dir>/ble/Noza inside the app's own external storage. mkdirs
        // also creates missing parent folders. The path string is returned whether or not the
        // folder now exists.
        String path = context.getExternalFilesDir(null) + File.separator + BLE + File.separator + Noza;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;
    }

    /**
     * Get Noza local Firmware path.
     */
    public static String getNozaFirmwareLocalPath(){
        // Uses the shared external storage root instead of the app's own directory, giving
        // <storage root>/workout.
        String path = Environment.getExternalStorageDirectory() + File.separator + Local;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;
    }
}
