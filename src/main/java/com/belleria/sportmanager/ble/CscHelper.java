/*
 * Finds and talks to Bluetooth LE Cycling Speed and Cadence sensors. A scan filtered on service
 * 0x1816 collects named devices, and getScannedDevices returns a copy of them. connect opens a
 * single GATT link, and once the services are discovered, notifications are enabled on CSC
 * Measurement 0x2A5B. Each notification is parsed into wheel and crank counts and event times and
 * passed to the BLEListener. A Handler on the main looper stops timed scans and closes direct
 * connections that do not come up within 45 seconds. The scanning flag is static and shared by all
 * instances.
 */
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

public class CscHelper {
    private static final String TAG = "Tool_CscHelper";
    public static final String SERVICE_ID_CYCLING_SPEED_CADENCE = "1816";
    public static final String CHARACTERISTIC_ID_CSC_MEASUREMENT = "2a5b";
    /**
     * Value left in each of the four listener fields when the notification's flags say that field
     * is absent.
     */
    public static final long DEFAULT_CSC_MEASUREMENT = -1;
    private static final String CLIENT_CHARACTERISTIC_CONFIG  = "00002902-0000-1000-8000-00805f9b34fb";
    public static final int DEVICE_TYPE_CSC                         = 190102;
    /**
     * Passing this to startScan(int) skips posting the auto-stop, so the scan runs until stopScan
     * is called.
     */
    public static final int SCAN_FOREVER = -1;

    /**
     * Only armed when connecting with autoconnect false. It is cancelled when the connected state
     * arrives or when closeBLE runs.
     */
    private static final int CONNECT_TIMEOUT = 45 * 1000; // auto disconnect after 45 seconds if not connected.
    private static final boolean LOG = false;

    /**
     * Filled by the scan callback and cleared at the start of each scan; getScannedDevices hands
     * out copies.
     */
    private ArrayList<BluetoothDevice> mScannedDevices = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private Runnable mStopConnectRunnable = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;
    /**
     * The one GATT connection this helper owns; connecting to a different device closes it first.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private MyBluetoothGattCallback mBluetoothGattCallback = null;
    private BLEListener mBLEListener = null;
    /**
     * Static, so it is shared by every CscHelper instance: while one instance is scanning,
     * startScan on another does nothing.
     */
    private static boolean sIsScanning = false;

    /**
     * Expands the 16-bit assigned number into the Bluetooth base UUID, so 0x1816 becomes
     * 00001816-0000-1000-8000-00805f9b34fb.
     */
    private UUID mTargetServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(SERVICE_ID_CYCLING_SPEED_CADENCE, 16)));
    private UUID mTargetCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(CHARACTERISTIC_ID_CSC_MEASUREMENT, 16)));

    public interface BLEListener {
        void onConnected(BluetoothDevice device);
        void onDisconnected(BluetoothDevice device);
        /**
         * value holds, in order, cumulative wheel revolutions, last wheel event time, cumulative
         * crank revolutions and last crank event time, each -1 when absent.
         */
        void onValueChanged(BluetoothDevice device, String characteristicID, long[] value);
    }

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Unnamed advertisers are skipped, and the contains check stops a device that
            // advertises repeatedly from being listed twice.
            if(device.getName() != null && !mScannedDevices.contains(device))
                mScannedDevices.add(device);
        }
    }

    private class MyBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts first; notifications are enabled only once onServicesDiscovered
                // reports the services.
                gatt.discoverServices();
                // Reaching the connected state cancels the timeout armed by a non-autoconnect
                // call, so closeBLE does not tear down a working link.
                if(mHandler != null && mStopConnectRunnable != null) {
                    mHandler.removeCallbacks(mStopConnectRunnable);
                    mStopConnectRunnable = null;
                }
                if(mBLEListener != null) mBLEListener.onConnected(gatt.getDevice());
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                if(mBLEListener != null) mBLEListener.onDisconnected(gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Write notification to target characteristic
                if(mTargetServiceID != null && mTargetCharacteristicID != null) {
                    BluetoothGattService targetService = gatt.getService(mTargetServiceID);
                    if(targetService != null) {
                        BluetoothGattCharacteristic chara_csc_measurement = targetService.getCharacteristic(mTargetCharacteristicID);
                        if(chara_csc_measurement != null) {
                            // Enabling notification takes two steps. setCharacteristicNotification
                            // routes updates to this callback locally, and writing
                            // ENABLE_NOTIFICATION_VALUE to the 0x2902 client configuration
                            // descriptor tells the sensor to send them.
                            gatt.setCharacteristicNotification(chara_csc_measurement, true);
                            BluetoothGattDescriptor descriptor = chara_csc_measurement.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }
                // Every discovered service and characteristic is logged, whether or not the CSC
                // service was found.
                for (BluetoothGattService gattService : gatt.getServices()) {
                    Log.d(TAG, " Service ID: " + gattService.getUuid().toString());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        Log.d(TAG, "  Characteristic ID: " + gattCharacteristic.getUuid().toString());
                    }
                }
            } else {
                Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: "+status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String value = "[onCharacteristicChanged]From " + gatt.getDevice().getName();
            // Matches on the substring "2a5b" in the full lowercase UUID string.
            if (characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_CSC_MEASUREMENT)) { //2a5b CSC Measurement
                int format = BluetoothGattCharacteristic.FORMAT_UINT8;
                int offset = 0;
                // The first byte holds the flags. Bit 0 marks wheel data and bit 1 marks crank
                // data, and each group is present only when its bit is set, so offset advances as
                // each field is read.
                int flags = characteristic.getIntValue(format, offset);
                offset++;

                int cumulativeWheelRevolutions = (int) DEFAULT_CSC_MEASUREMENT;
                int lastWheelEventTime = (int) DEFAULT_CSC_MEASUREMENT;
                int cumulativeCrankRevolutions = (int) DEFAULT_CSC_MEASUREMENT;
                int lastCrankEventTime = (int) DEFAULT_CSC_MEASUREMENT;

                // Single byte
                if((flags & 0x01) != 0) { // Wheel Revolution Data
                    // Wheel data is a 4-byte revolution count followed by a 2-byte event time, so
                    // with bit 0 set the crank data begins at offset 7.
                    cumulativeWheelRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                    offset += 4; // Byte size of Uint 32
                    value += ". Cumulative Wheel Revolutions: "+cumulativeWheelRevolutions;

                    lastWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2; // Byte size of Uint 16
                    value += ". Last Wheel Event Time: "+lastWheelEventTime;
                }

                if((flags & 0x02) != 0) { // Crank Revolution Data
                    // Crank data begins right after the wheel data when both are present (offset
                    // 7), or right after the flags (offset 1) when only bit 1 is set.
                    cumulativeCrankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2; // Byte size of Uint 16
                    value += ". Cumulative Crank Revolutions: "+cumulativeCrankRevolutions;

                    lastCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2; // Byte size of Uint 16
                    value += ". Last Crank Event Time: "+lastCrankEventTime;
                }

                if(mBLEListener != null) {
                    // The listener is called for every CSC notification, even when neither flag is
                    // set and all four values are -1.
                    mBLEListener.onValueChanged(gatt.getDevice(),
                                                CHARACTERISTIC_ID_CSC_MEASUREMENT,
                                                new long[]{cumulativeWheelRevolutions,
                                                           lastWheelEventTime,
                                                           cumulativeCrankRevolutions,
                                                           lastCrankEventTime
                                                });
                }

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    }

    public static boolean isScanning() {
        return sIsScanning;
    }

    public CscHelper(Context context, BLEListener listener) {
        mContext = context;
        // Timeout runnables are posted to the main looper, so the scan stop and the connect
        // timeout run on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        // Obtain BluetoothAdapter
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, and isBluetoothAdapterAvailable
        // then reports false.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // BLE listener
        mBLEListener = listener;
    }

    public boolean isBluetoothAdapterAvailable() {
        if(mBluetoothAdapter != null) return true;
        else return false;
    }

    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    public void startScan(int lengthInMillis) {
        // Because of the static flag, a second call does nothing until stopScan runs, even when it
        // comes from another instance.
        if(mBluetoothAdapter != null && !sIsScanning) {
            sIsScanning = true;
            if(mLeScanCallback == null) mLeScanCallback = new MyLeScanCallback();
            if (mScannedDevices == null) mScannedDevices = new ArrayList<BluetoothDevice>();
            // Results from an earlier scan are dropped before the new one begins.
            mScannedDevices.clear();
            // Scanning is filtered to advertisers of the CSC service. If the adapter refuses to
            // start, the flag is reset so a later call can retry.
            if(!mBluetoothAdapter.startLeScan(new UUID[]{mTargetServiceID}, mLeScanCallback)) {
                sIsScanning = false;
                return;
            }
            if(mStopScanRunnable == null) {
                mStopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            // With SCAN_FOREVER no stop is posted, and the caller must call stopScan.
            if(mHandler != null && lengthInMillis != SCAN_FOREVER) {
                mHandler.postDelayed(mStopScanRunnable, lengthInMillis);
            }
        }
    }

    public void stopScan() {
        // Returns early if this instance never started a scan, because there is no callback to
        // pass to stopLeScan.
        if(mBluetoothAdapter == null || mLeScanCallback == null) return ;

        // Removing the pending auto-stop keeps a stale stopScan from firing later, possibly during
        // a newer scan.
        if(mHandler != null && mStopScanRunnable != null) mHandler.removeCallbacks(mStopScanRunnable);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        sIsScanning = false;
    }

    public boolean connect(final String address) {
        // Defaults to autoconnect true, which arms no 45-second timeout.
        return connect(address, true);
    }
    public boolean connect(final String address, boolean autoconnect) {
        boolean result = true;

        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            result = false;
            return result;
        }
        if (address == null) {
            Log.w(TAG, "[connect]Address is null.");
            result = false;
            return result;
        }
        try {
            // getRemoteDevice throws for a malformed address; the catch below turns that into a
            // false return.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "[connect]Device not found.");
                return false;
            }
            if(mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }
            // Reconnecting to the same address reuses the existing GATT and returns the result of
            // its connect(). Any other address first closes the old link, which also sends
            // onDisconnected for it, and then returns true once connectGatt is called.
            if(mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
                result = mBluetoothGatt.connect();
            } else {
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, autoconnect, mBluetoothGattCallback);
            }
            // Only a direct connection (autoconnect false) gets a timeout. Any earlier timeout is
            // replaced, and if the link is not up within CONNECT_TIMEOUT the GATT is closed.
            if(!autoconnect && mHandler != null) {
                if(mStopConnectRunnable != null) mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Force to Close GATT
                        closeBLE();
                    }
                };
                mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }
        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: "+e.toString());
            result = false;
        }
        return result;
    }
    public boolean connect(BluetoothDevice device) {
        // Works like connect(address), but compares BluetoothDevice objects instead of address
        // strings.
        return connect(device, true);
    }
    public boolean connect(BluetoothDevice device, boolean autoconnect) {
        boolean result = true;

        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            result = false;
            return result;
        }
        if (device == null) {
            Log.w(TAG, "[connect]Device is null.");
            result = false;
            return result;
        }
        try {
            if(mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }
            if(mBluetoothGatt != null && mBluetoothGatt.getDevice().equals(device)) {
                result = mBluetoothGatt.connect();
            } else {
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, autoconnect, mBluetoothGattCallback);
            }
            if(!autoconnect && mHandler != null) {
                if(mStopConnectRunnable != null) mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Force to Close GATT
                        closeBLE();
                    }
                };
                mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }
        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: "+e.toString());
            result = false;
        }
        return result;
    }

    public void closeBLE() {
        if(mBluetoothGatt != null) {
            // disconnect and then close release the GATT. The listener is told right here, before
            // the field is cleared, using the device of the closed GATT.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            if(mBLEListener != null) mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
            mBluetoothGatt = null;
            // Clearing the timeout here stops a stale runnable from closing a later connection.
            if(mStopConnectRunnable != null) {
                mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = null;
            }
        }
    }

    /**
     * Returns a snapshot: devices the scan callback adds afterwards do not appear in it, and
     * changing it does not affect the internal list.
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        // No scan has run yet
        if (mScannedDevices == null) return new ArrayList<BluetoothDevice>();
        // Copy array to avoid exception
        return new ArrayList<BluetoothDevice>(mScannedDevices);
    }
}
