package com.belleria.sportmanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class BLEScanner {
    private static final String TAG = "Tool_BLEScanner";
    private static final boolean LOG = true;

    public static final String SERVICE_ID_CYCLING_SPEED_CADENCE = "1816";
    public static final String SERVICE_ID_CYCLING_POWER = "1818";
    public static final String SERVICE_ID_FITNESS_MACHINE = "1826";

    public static final String SERVICE_ID_HEART_RATE = "";

    private static boolean sIsScanning = false;
    private ArrayList<BluetoothDevice> mScannedDevices = null;
    private ArrayList<BLEDevice> mScannedCustomDevices = null;
    
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    
    private BluetoothAdapter mBluetoothAdapter = null;
    
    private MyLeScanCallback mLeScanCallback = null;
    
    private BLEScannerListener mBLEScannerListener = null;
    
    private DeviceFilter mCustomDeviceFilter = null;

    /**
     * Scanning time for BLEDevice to search.
     */
    public static final int SCAN_FOREVER = -1;

    /**
     * Constructor of BLEScanner
     * 
     * @param context Current context.
     * @param bleScannerListener The listener to notify whenever specific BLE
     *        device is discovered.
     * @param customDeviceFilter The filter that decides the custom device type.
     */
    public BLEScanner(Context context, BLEScannerListener bleScannerListener, 
            DeviceFilter customDeviceFilter) {
        mHandler = new Handler(context.getMainLooper());
        final BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) mBluetoothAdapter = bluetoothManager.getAdapter();
        mBLEScannerListener = bleScannerListener;
        mCustomDeviceFilter = customDeviceFilter;
    }

    /**
     * Get the scanning state.
     * 
     * @return Boolean indicating whether the BLEScanner is under scanning.
     */
    public static boolean isScanning() {
        return sIsScanning;
    }

    /**
     * Check if bluetooth adapter is available.
     * 
     * @return Boolean indicating whether bluetooth adapter is available.
     */
    public boolean isBluetoothAdapterAvailable() {
        return (mBluetoothAdapter != null);
    }

    /**
     * Scanning for BLEDevice. The Scanner will scan forever until user call
     * stopScan.
     * 
     * @see #stopScan()
     */
    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    /**
     * Scanning for BLEDevice. The Scanner will scan for given @param
     * milliseconds.
     * 
     * @param milliseconds The time to scan for BLEDevice in milliseconds.
     */
    public void startScan(int milliseconds) {
        if (mLeScanCallback == null) mLeScanCallback = new MyLeScanCallback();
        if (mScannedDevices == null) mScannedDevices = new ArrayList<BluetoothDevice>();
        if (mScannedCustomDevices == null) mScannedCustomDevices = new ArrayList<BLEDevice>();

        if (mBluetoothAdapter != null) {
            if (!sIsScanning) {
                sIsScanning = true;
                if (LOG) Log.v(TAG, "[startScan]");
                mScannedDevices.clear();
                mScannedCustomDevices.clear();
                if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                    sIsScanning = false;
                    return;
                }
                if (mStopScanRunnable == null) {
                    mStopScanRunnable = new Runnable() {
                        @Override
                        public void run() {
                            stopScan();
                        }
                    };
                }
                if (mHandler != null && milliseconds != SCAN_FOREVER) 
                    mHandler.postDelayed(mStopScanRunnable, milliseconds);
            } else {
                if (LOG) Log.d(TAG, "[startScan]Already scanning..");
            }
        }
    }

    /**
     * Stop scanning for BLEDevice.
     */
    public void stopScan() {
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            if (LOG) Log.d(TAG, "[stopScan]");
            if (mHandler != null && mStopScanRunnable != null) mHandler.removeCallbacks(mStopScanRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            sIsScanning = false;
        }

    }

    /**
     * Get the list of scanned devices.
     * 
     * @return The list of scanned devices.
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        if (mScannedDevices == null) return new ArrayList<BluetoothDevice>();
        return new ArrayList<BluetoothDevice>(mScannedDevices);
    }

    /**
     * Get the list of scanned custom devices.
     *
     * @return The list of scanned custom devices.
     */
    public ArrayList<BLEDevice> getScannedCustomDevices() {
        if (mScannedCustomDevices == null) return new ArrayList<BLEDevice>();
        return new ArrayList<BLEDevice>(mScannedCustomDevices);
    }

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // CASE: Broadcast the scan result to receiver
            if (mBLEScannerListener != null) mBLEScannerListener.onDeviceDiscovered(device, rssi);

            if (!mScannedDevices.contains(device)) {
                if (LOG)
                    if (device.getName() != null)
                        Log.d(TAG, "[onLeScan]Device found. " +
                                "Name: " + device.getName() + ", " +
                                "address: " + device.getAddress());

                // CASE: Add device on the list
                if (device.getName() != null) mScannedDevices.add(device);

                // CASE: Add custom device on the list
                // A device without a name never enters mScannedDevices, so the custom list is
                // checked for it as well.
                boolean listed = false;
                for (BLEDevice custom : mScannedCustomDevices) listed |= custom.device.equals(device);
                if (mCustomDeviceFilter != null && !listed) {
                    int type = mCustomDeviceFilter.deviceType(device, rssi, scanRecord);
                    if (type != DeviceFilter.DEVICE_TYPE_DEFAULT) {
                        if (LOG) Log.d(TAG, "[onLeScan]Adding custom device: " + device.getName());
                        mScannedCustomDevices.add(new BLEDevice(device, type));
                    }
                }
            }
        }
    }

    public interface BLEScannerListener {
        /**
         * The callback listener to notify whenever a BLEDevice is discovered.
         * 
         * @param device The discovered BluetoothDevice.
         * @param rssi Bluetooth connection signal
         */
        void onDeviceDiscovered(BluetoothDevice device, int rssi);
    }

    public interface DeviceFilter {
        /**
         * Define default device type.
         * The value of DEVICE_TYPE_DEFAULT should be a type that device filter
         * decide not to add the device.
         */
        int DEVICE_TYPE_DEFAULT = -1;

        /**
         * Parse the device type from BLE advertising data.
         * @param device The discovered BluetoothDevice.
         * @param rssi Bluetooth connection signal
         * @param scanRecord BLE scan record
         * @return The device type.
         * @see #DEVICE_TYPE_DEFAULT
         */
        int deviceType(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

}
