/*
 * Scans for Bluetooth LE devices whose name starts with "Dfu" and starts a Nordic DFU update with
 * the given zip on one of them. startScan registers MyLeScanCallback, which records each new
 * device. A name containing the target serial starts DFU at once. A first other device is started
 * only after a five-second wait, and a second other device within that wait aborts the run. Scan
 * timeouts and the auto-choose delay run on one main-looper Handler; stopScan cancels the timeout
 * and closeBLE cancels the auto-choose.
 */
package com.belleria.sportmanager.ble.noza.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * A helper class for DFU through the Nordic DFU library.
 */
public class NozaDfuHelper {

    /**
     * onDfuDeviceFound fires for every advertisement of a Dfu-named device, repeats included.
     * onAborted carries ERROR_NO_DEVICE_FOUND or ERROR_MULTIPLE_DEVICES_FOUND.
     */
    public interface BLEListener {

        void onDfuDeviceFound(BluetoothDevice device);

        void onAborted(int reason);
    }

    /**
     * Static, so every instance shares the scanning flag: while one helper scans, startScan on any
     * other only logs and returns.
     */
    private static boolean sIsScanning = false;
    // Scanned devices.
    private ArrayList<BluetoothDevice> mScannedDevices = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;
    private BluetoothGatt mBluetoothGatt = null;
    private BLEListener mBLEListener = null;
    /**
     * Matched as a substring of the advertised name, so it must be non-null; a target of "123"
     * matches both "Dfu 123" and "Dfu 91234".
     */
    private String mTargetSN = null;
    private String mZipPath = null;
    /**
     * Non-null once a first non-target device has been seen in the current scan. startScan resets
     * it, and while it is set a second non-target device turns into an abort.
     */
    private Runnable mAutoChooseRunnable = null;

    /**
     * How long the target may still appear after another Dfu device has been found.
     */
    private static final int AUTO_CHOOSE_TIME_MS = 5000;

    private static final boolean LOG = true;
    private static final String TAG = "Tool_NozaDfuHelper";

    public static final int ERROR_NO_DEVICE_FOUND
            = 1810171;
    public static final int ERROR_MULTIPLE_DEVICES_FOUND
            = 1810172;

    public static final int SCAN_DEFAULT_MS = 30000;

    /**
     * With this value no stop runnable is posted, so the scan runs until stopScan or a found
     * device ends it.
     */
    public static final int SCAN_FOREVER = -1;

    public NozaDfuHelper(Context context, String targetSN, String zipPath, BLEListener listener) {
        mContext = context;
        mTargetSN = targetSN;
        mZipPath = zipPath;
        mBLEListener = listener;
        // Bound to the main looper, so the timeout and auto-choose runnables run on the main
        // thread whichever thread posted them.
        mHandler = new Handler(Looper.getMainLooper());

        // Setup BLE.
        final BluetoothManager bluetoothManager
                = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // May be null on hardware without Bluetooth; startScan and stopScan then return without
        // doing anything.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }


    /**
     * Do not forget to do {@link #unregisterProgressListener} when {@link android.app.Activity#onDestroy} is called.
     */
    public static void registerProgressListener(Context context, DfuListener listener) {
        // Registration depends only on the context, so it is static. The listener then gets the
        // events of the service started from onLeScan or from the auto-choose runnable.
        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    public static void unregisterProgressListener(Context context, DfuListener listener) {
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }

    /**
     * Scans with no timeout, so the scan ends only through stopScan or the scan callback.
     */
    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    /**
     * @param timeoutMillis give a valid value to auto stop scan, otherwise set it to {@link #SCAN_FOREVER}
     */
    public void startScan(int timeoutMillis) {
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!sIsScanning) {

            if (LOG) {
                Log.d(TAG, "[startScan]");
            }

            // Set before startLeScan and reset below if the platform refuses to start the scan.
            sIsScanning = true;

            if (mLeScanCallback == null) {
                mLeScanCallback = new MyLeScanCallback();
            }
            if (mScannedDevices == null) {
                mScannedDevices = new ArrayList<>();
            }

            // Remove devices from previous scan.
            mScannedDevices.clear();
            // Cancels any auto-choose left from an earlier scan and clears it. The first
            // non-target device of this scan then schedules a fresh wait instead of causing an
            // abort.
            if (mHandler != null && mAutoChooseRunnable != null) {
                mHandler.removeCallbacks(mAutoChooseRunnable);
            }
            mAutoChooseRunnable = null;
            // Discover devices.
            if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                // startLeScan returned false: no timeout is posted and no error is reported to the
                // listener.
                sIsScanning = false;
                return;
            }

            // After the timeout, stop scanning.
            if (mStopScanRunnable == null) {
                // Created once and reused across scans. When it fires it ends the scan and reports
                // ERROR_NO_DEVICE_FOUND.
                mStopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();

                        // Notify user.
                        if (mBLEListener != null) {
                            mBLEListener.onAborted(ERROR_NO_DEVICE_FOUND);
                        }
                    }
                };
            }
            // With timeoutMillis of 30000 (SCAN_DEFAULT_MS), the stop runnable fires 30 s later
            // unless stopScan removes it first.
            if (mHandler != null && timeoutMillis != SCAN_FOREVER) {
                mHandler.postDelayed(mStopScanRunnable, timeoutMillis);
            }
        } else {
            Log.d(TAG, "[startScan]Already scanning..");
        }
    }

    /**
     * Cancels the pending timeout but not a pending auto-choose, which only closeBLE removes.
     */
    public void stopScan() {

        // A null callback means no scan was ever started, because startScan creates the callback
        // before scanning.
        if (mBluetoothAdapter == null || mLeScanCallback == null) {
            return;
        }

        if (LOG) {
            Log.d(TAG, "[stopScan]");
        }

        // Remove the task.
        if (mHandler != null && mStopScanRunnable != null) {
            mHandler.removeCallbacks(mStopScanRunnable);
        }

        // Stop scanning.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);

        sIsScanning = false;
    }

    /**
     * Cancels the pending auto-choose runnable without clearing the field, and closes any held
     * GATT connection. Scanning itself is left to stopScan.
     */
    public void closeBLE() {
        if (LOG) {
            Log.d(TAG, "[closeBLE]");
        }

        if (mHandler != null && mAutoChooseRunnable != null) {
            mHandler.removeCallbacks(mAutoChooseRunnable);
        }

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    // =========================================================================
    // Scan
    // =========================================================================

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        /**
         * The order of checks matters. The listener is told before the duplicate test, and the
         * duplicate test comes before the target test, so repeated advertisements of one device
         * never count as a second device.
         */
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Check device name.
            String deviceName = device.getName();
            // Filters by name prefix only; devices that advertise no name are ignored.
            if (deviceName == null || !deviceName.startsWith("Dfu")) {
                return;
            }

            if (mBLEListener != null) {
                mBLEListener.onDfuDeviceFound(device);
            }

            // Check duplicates.
            if (mScannedDevices.contains(device)) {
                return;
            }

            if (LOG) {
                Log.d(TAG, "[onLeScan]Noza DFU device found."
                        + " Name: " + deviceName + ", address: " + device.getAddress());
            }

            mScannedDevices.add(device);

            // Check if found device is target.
            if (deviceName.contains(mTargetSN)) {

                // Stop scan and close BLE connection.
                stopScan();
                closeBLE();

                // Start DFU in background.
                final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                        .setDeviceName(device.getName())
                        .setKeepBond(true)
                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                        .setZip(mZipPath);
                if (LOG) {
                    Log.d(TAG, "[onLeScan]DfuServiceInitiator created");
                }

                // From Android O the library needs a notification channel, so it is created before
                // the service starts.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // In order to initiate DFU notification channel.
                    DfuServiceInitiator.createDfuNotificationChannel(mContext);
                }

                // Starts DfuService through the library with this device's address and the zip.
                // Progress then reaches any registered DfuListener.
                starter.start(mContext, DfuService.class);
            } else {

                // Another non-target device was already found. Abort due to multiple devices.
                if (mAutoChooseRunnable != null) {
                    // Reached when a second distinct non-target device appears. For example, with
                    // target "333", "Dfu 111" followed by "Dfu 222" within 5000 ms cancels both
                    // the scan and the pending auto-choose.
                    stopScan();
                    closeBLE();

                    // Notify user.
                    if (mBLEListener != null) {
                        mBLEListener.onAborted(ERROR_MULTIPLE_DEVICES_FOUND);
                    }
                } else {

                    String foundSn = null;
                    try {
                        // The parsed serial is only logged. "Dfu 2048 X" gives "2048", and a name
                        // without digits after "Dfu " leaves it null.
                        Pattern pattern = Pattern.compile("Dfu ([0-9]+)");
                        Matcher matcher = pattern.matcher(deviceName);
                        if (matcher.find()) {
                            foundSn = matcher.group(1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[onLeScan]SN parsing onError: " + e.toString());
                    }

                    Log.d(TAG, "[onLeScan]found_sn: " + foundSn);

                    // Target device is not found yet.
                    // Set up the delayed task.
                    mAutoChooseRunnable = new Runnable() {
                        // Captures the first non-target device. If neither the target nor another
                        // device appears within 5000 ms, DFU starts on it with the same settings
                        // as the target path.
                        @Override
                        public void run() {

                            stopScan();
                            closeBLE();

                            // Start DFU in background.
                            final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                                    .setDeviceName(device.getName())
                                    .setKeepBond(true)
                                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                                    .setZip(mZipPath);
                            if (LOG) {
                                Log.d(TAG, "[AutoChooseRunnable@onLeScan]DfuServiceInitiator created");
                            }

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // In order to initiate DFU notification channel.
                                DfuServiceInitiator.createDfuNotificationChannel(mContext);
                            }

                            starter.start(mContext, DfuService.class);
                        }
                    };

                    if (mHandler != null) {
                        mHandler.postDelayed(mAutoChooseRunnable,
                                AUTO_CHOOSE_TIME_MS);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can change it without affecting the scan's duplicate checks; the
     * list is empty before any scan.
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        if (mScannedDevices == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mScannedDevices);
    }
}
