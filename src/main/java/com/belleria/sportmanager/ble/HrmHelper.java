package com.belleria.sportmanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

/**
 * For initiating BLE related operations. Detect the presence, read and disconnect heart rate monitor (HRM)
 *
 */
public class HrmHelper {
    private final static String TAG = "Tool_HrmHelper";
    private final static boolean LOG = false;

    public static final int DEVICE_TYPE_HRM = 181211;

    private final static String SERVICE_ID_HEART_RATE = "180d";
    private final static String CHARACTERISTIC_ID_HEART_RATE = "2a37";
    private final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private final static int CONNECT_TIMEOUT = 45000;   // 45 seconds
    private final static int SCAN_FOREVER = -1;

    /**
     * Flag for a scan in progress
     */
    private static boolean sIsScanning = false;

    public interface BLEListener {
        void onValueChanged(BluetoothDevice device, String characterId, double value);
        void onConnected(BluetoothDevice device);
        void onDisconnected(BluetoothDevice device);
    }

    private ArrayList<BluetoothDevice> mScannedDevices = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private Runnable mStopConnectRunnable = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    private MyLeScanCallback mLeScanCallback = null;

    private BluetoothGatt mBluetoothGatt = null;
    private MyBluetoothGattCallback mBluetoothGattCallback = null;

    /**
     * Expands the 16-bit id onto the Bluetooth base UUID, e.g. "180d" becomes
     * 0000180d-0000-1000-8000-00805f9b34fb. The characteristic id below is expanded the same way.
     */
    private UUID mTargetServiceID = UUID.fromString
            (String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(SERVICE_ID_HEART_RATE, 16)));
    private UUID mTargetCharacteristicID = UUID.fromString
            (String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_HEART_RATE, 16)));

    private BLEListener mBLEListener = null;

    public HrmHelper(Context context, BLEListener bleListener) {
        mContext = context;

        // Handler on the main looper, so the scan and connect timeouts run on the main thread.
        mHandler = new Handler(context.getMainLooper());

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();

        mBLEListener = bleListener;
    }

    /**
     * Static, so the flag is shared by every instance, not just this one.
     */
    public static boolean isScanning() {
        return sIsScanning;
    }

    public boolean isBluetoothAdapterAvailable() {
        return mBluetoothAdapter != null;
    }

    /**
     * Start scanning with default scan time that forever (never timeout)
     */
    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    /**
     * Start scanning devices to filter out those with wished service
     *
     * @param scanTime the duration of scan time
     */
    public void startScan(int scanTime) {
        // Only one scan at a time across all instances, because the flag is static; a second call
        // is ignored rather than restarting the scan.
        if (mBluetoothAdapter == null || sIsScanning) {
            return;
        }

        sIsScanning = true;

        if (mLeScanCallback == null) {
            mLeScanCallback = new MyLeScanCallback();
        }

        if (mScannedDevices == null) {
            mScannedDevices = new ArrayList<>();
        }

        // Each scan starts with an empty result list, so getScannedDevices only reflects the
        // latest scan window.
        mScannedDevices.clear();

        UUID[] serviceArray = new UUID[1];
        serviceArray[0] = mTargetServiceID;
        // Only advertisers listing the heart rate service are reported.
        if (!mBluetoothAdapter.startLeScan(serviceArray, mLeScanCallback)) {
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

        // With SCAN_FOREVER no stop is scheduled, and the scan runs until stopScan is called.
        if (mHandler != null && scanTime != SCAN_FOREVER) {
            mHandler.postDelayed(mStopScanRunnable, scanTime);
        }
    }

    /**
     * Stop ongoing scanning process immediately
     */
    public void stopScan() {
        if (mBluetoothAdapter == null || mLeScanCallback == null) {
            return;
        }

        if (mHandler != null && mStopScanRunnable != null) {
            // Drops any pending timed stop, so it cannot end a later scan early.
            mHandler.removeCallbacks(mStopScanRunnable);
        }

        mBluetoothAdapter.stopLeScan(mLeScanCallback);

        // Cleared last, after the adapter stop, so a new startScan cannot run while the old scan
        // is still active.
        sIsScanning = false;
    }

    /**
     * Connect to the specific BLE device with the given address
     *
     * @param address the MAC address of target BLE device
     * @return true if connection attempt is success or there were already connected to the device (And the GATT still in
     * usable state), otherwise, false is returned
     */
    public boolean connect(String address) {
        return connect(address, true);
    }

    /**
     * Connect to the specific BLE device with the given address
     *
     * @param address the MAC address of target BLE device
     * @param isWorkerThread passed as autoConnect to connectGatt; if false, the attempt is closed after a timeout
     * @return true if connection attempt is success or there were already connected to the device (And the GATT still in
     * usable state), otherwise, false is returned
     */
    public boolean connect(String address, boolean isWorkerThread) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (address == null) {
            Log.w(TAG, "[connect]Address is null.");
            return false;
        }

        boolean returnValue = true;
        try {
            // getRemoteDevice throws on a malformed address, which the catch below turns into a
            // logged warning.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "[connect]Device not found.");
                return false;
            }

            if (mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            if (mBluetoothGatt != null
                    && address.equals(mBluetoothGatt.getDevice().getAddress())) {
                // Same device as the held GATT: reconnect on it instead of opening a second one.
                returnValue = mBluetoothGatt.connect();
            } else {
                // Releases any GATT for another device first, so at most one GATT is held. This
                // also reports onDisconnected for that device.
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, isWorkerThread, mBluetoothGattCallback);
            }

            // A direct connection (autoConnect false) is given CONNECT_TIMEOUT (45 s) to succeed,
            // after which closeBLE abandons it.
            if (!isWorkerThread) {
                if (mHandler != null) {
                    if (mStopConnectRunnable != null) {
                        // Cancels the previous attempt's timer, so only the newest attempt's
                        // timeout can fire.
                        mHandler.removeCallbacks(mStopConnectRunnable);
                    }

                    mStopConnectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            closeBLE();
                        }
                    };
                    mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
                }
            }

            return returnValue;
        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            return false;
        }
    }

    /**
     * Connect to the specific BLE device
     *
     * @param device the target BLE device
     * @return true if connection attempt is success or there were already connected to the device (And the GATT still in
     * usable state), otherwise, false is returned
     */
    public boolean connect(BluetoothDevice device) {
        return connect(device, true);
    }

    /**
     * Connect to the specific BLE device
     *
     * @param device the target BLE device
     * @param isWorkerThread passed as autoConnect to connectGatt; if false, the attempt is closed after a timeout
     * @return true if connection attempt is success or there were already connected to the device (And the GATT still in
     * usable state), otherwise, false is returned
     */
    public boolean connect(BluetoothDevice device, boolean isWorkerThread) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (device == null) {
            Log.w(TAG, "[connect]Device is null.");
            return false;
        }

        boolean returnValue = true;
        try {
            if (mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            if (mBluetoothGatt != null
                    && mBluetoothGatt.getDevice().equals(device)) {
                // Same device as the held GATT: reconnect on it instead of opening a second one.
                returnValue = mBluetoothGatt.connect();
            } else {
                // Releases any GATT for another device first, so at most one GATT is held.
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, isWorkerThread, mBluetoothGattCallback);
            }

            // A direct connection (autoConnect false) is given CONNECT_TIMEOUT (45 s) to succeed,
            // after which closeBLE abandons it.
            if (!isWorkerThread) {
                if (mHandler != null) {
                    if (mStopConnectRunnable != null) {
                        mHandler.removeCallbacks(mStopConnectRunnable);
                    }

                    mStopConnectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            closeBLE();
                        }
                    };
                    mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
                }
            }

            return returnValue;
        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            return false;
        }
    }

    /**
     * Disconnect from the device and close the GATT
     */
    public void closeBLE() {
        // No-op when nothing is connected, so calling it twice is harmless.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();

            if (mBLEListener != null) {
                mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
            }

            // Cleared so the next connect opens a fresh GATT instead of reusing a closed one.
            mBluetoothGatt = null;

            // The pending timeout should be clear
            if (mStopConnectRunnable != null) {
                mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = null;
            }
        }
    }

    /**
     * Return BLE devices that were scanned in the previous time window (From call #startScan to #stopScan or timeout)
     *
     * @return a copied list of #BluetoothDevice
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        if (mScannedDevices == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mScannedDevices);
    }

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback  {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan callbacks repeat for the same device, so duplicates are skipped and each device
            // is listed once.
            if (!mScannedDevices.contains(device)) {
                mScannedDevices.add(device);
            }
        }
    }

    private class MyBluetoothGattCallback extends BluetoothGattCallback {

        /**
         * Runs on a Bluetooth binder thread, not on mHandler's main thread.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Notifications are enabled only after discovery completes, in
                // onServicesDiscovered.
                gatt.discoverServices();

                // The pending timeout should be clear
                if (mHandler != null && mStopConnectRunnable != null) {
                    // Without this, the 45 s timeout would close a link that has already
                    // connected.
                    mHandler.removeCallbacks(mStopConnectRunnable);
                    mStopConnectRunnable = null;
                }

                if (mBLEListener != null) {
                    mBLEListener.onConnected(gatt.getDevice());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mBLEListener != null) {
                    mBLEListener.onDisconnected(gatt.getDevice());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService targetService = gatt.getService(mTargetServiceID);
                if (targetService != null) {
                    BluetoothGattCharacteristic targetCharacteristic = targetService.getCharacteristic(mTargetCharacteristicID);
                    if (targetCharacteristic != null) {
                        // Enabling locally only routes notifications to this client; the CCCD
                        // write below asks the sensor to send them. Both are needed.
                        gatt.setCharacteristicNotification(targetCharacteristic, true);

                        UUID uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
                        BluetoothGattDescriptor descriptor = targetCharacteristic.getDescriptor(uuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            } else {
                Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String logMsg = "[onCharacteristicChanged]From " + gatt.getDevice().getName();

            // Only heart rate measurements are forwarded; other characteristics are ignored.
            if (characteristic.getUuid().equals(mTargetCharacteristicID)) {
                // UINT8 0 / UINT16 1
                int heartRateFormat = BluetoothGattCharacteristic.FORMAT_UINT8;
                if ((characteristic.getValue()[0] & 0x01) != 0) {
                    heartRateFormat = BluetoothGattCharacteristic.FORMAT_UINT16;
                    logMsg += ". Heart rate format UINT16";
                } else {
                    logMsg += ". Heart rate format UINT8";
                }

                // Offset 1 skips the flags byte that starts a heart rate measurement.
                final int bpm = characteristic.getIntValue(heartRateFormat, 1);
                logMsg += ". BPM: " + bpm;

                if (mBLEListener != null) {
                    mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_HEART_RATE, bpm);
                }
            }
        }
    }
}
