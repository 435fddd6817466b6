/*
 * Starts a firmware update through the Nordic DFU library for the device that MageneHelper is
 * currently connected to, using the zip path given at construction. start() finds that device,
 * configures the initiator, creates the notification channel on Android O and later, and then
 * hands the work to DfuService. If no device is connected, it returns false and starts nothing.
 */
package com.belleria.sportmanager.ble.magene;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.noza.dfu.DfuService;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * Starts the Nordic DFU service for the currently connected Magene trainer.
 */
public class MageneDfuHelper {
    private static final String TAG = "Tool_MageneDfuHelper";

    private Context mContext;
    private String mZipPath;

    public MageneDfuHelper(Context context, String zipPath) {
        mContext = context;
        mZipPath = zipPath;
    }

    public boolean start() {
        // getTrainer returns null unless a GATT connection object exists, so a connect must have
        // happened first.
        BluetoothDevice trainer = BLEGateway.getMageneHelper(mContext).getTrainer();

        if (trainer != null) {
            // Keeping the bond and enabling the buttonless service lets the library move a running
            // device into its bootloader without a button press.
            DfuServiceInitiator starter = new DfuServiceInitiator(trainer.getAddress())
                    .setDeviceName(trainer.getName())
                    .setKeepBond(true)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                    .setZip(mZipPath);

            Log.d(TAG, "[start]DfuServiceInitiator created");

            // Android 8.0 and later need this channel before the service can post its foreground
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(mContext);
            }

            starter.start(mContext, DfuService.class);

            // True only means the service was asked to start; this return value does not report
            // the outcome.
            return true;

        } else {
            Log.d(TAG, "[start]Unable to get trainer");
            return false;
        }
    }

}
