/*
 * Scans for a BLE trainer, connects to it and talks to it over GATT, reporting every event through
 * a BLEListener. A scan is filtered by the FEC service UUID and by device name, and keeps one
 * BLEDevice per address. After a connection, setup runs as a chain of callbacks. Service discovery
 * turns on UART notifications, and that descriptor write sends the "Erg_Mode" query. The reply
 * sets the data-smooth status and starts the FEC subscription, and that descriptor write reads the
 * firmware revision. FEC notifications are converted by ANTHelper, and all GATT work goes through
 * the single mBluetoothGatt field, which closeBLE releases.
 */
package com.belleria.sportmanager.ble.magene;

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

import com.belleria.sportmanager.ble.ANTHelper;
import com.belleria.sportmanager.ble.BLEDevice;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MageneHelper {
    private static final String TAG = "Tool_MageneHelper";
    private static final boolean LOG = false;

    /**
     * Type tag given to each BLEDevice this scanner records.
     */
    public static final int DEVICE_TYPE_MAGENE = 190618;

    /**
     * Special timeout value that means no stop is scheduled.
     */
    private static final int SCAN_FOREVER = -1;
    /**
     * Milliseconds (30 s) before a non-auto connect attempt is given up.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 30;

    /**
     * 16-bit short ID, expanded to a full UUID in mSoftwareRevisionServiceID.
     */
    private static final String SERVICE_ID_DEVICE_INFORMATION = "180a";

    private static final String SERVICE_ID_FEC = "6e40fec1-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String CHARACTERISTIC_ID_FEC = "6e40fec2-b5a3-f393-e0a9-e50e24dcca9e";
    public static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE = UUID.fromString("6e40fec3-b5a3-f393-e0a9-e50e24dcca9e");
    private static final String CHARACTERISTIC_ID_SOFTWARE_REVISION = "2a28";

    private static final String UART_SERVICE_ID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_TX_CHARACTERISTIC_ID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_RX_CHARACTERISTIC_ID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Static, so it is shared by every instance: while one instance scans, startScan on any other
     * does nothing until stopScan clears the flag.
     */
    private static boolean sIsScanning = false;

    /**
     * Created lazily by startScan and emptied at the start of each scan; the scan callback appends
     * to it.
     */
    private ArrayList<BLEDevice> mScannedDevices = null;

    /**
     * Set only by UART replies; reset to 0 on each connect and after each smoothing command is
     * accepted.
     */
    private int mDataSmoothStatus = 0;
    /**
     * Set after a smoothing command write is accepted, so that the next write callback sends
     * exactly one status query.
     */
    private boolean bReadDataSmooth = false;
    /**
     * Reset on each connect and set when the FEC descriptor write completes, which stops later
     * UART replies from subscribing again.
     */
    private boolean bFECSubscribed = false;

    private Context mContext = null;
    /**
     * Main-looper handler that runs the scan-stop and connect-timeout runnables.
     */
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    /**
     * Pending connect timeout; it is non-null only while a non-auto connect attempt is waiting.
     */
    private Runnable mStopConnectRunnable = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;

    /**
     * The single GATT connection; null means never connected or closed. connect reuses it when the
     * same device is requested.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private MyBluetoothGattCallback mBluetoothGattCallback = null;
    /**
     * The FEC service is the scan filter, and its characteristic carries the readings.
     */
    private UUID mTargetServiceID = UUID.fromString(SERVICE_ID_FEC);
    private UUID mTargetCharacteristicID = UUID.fromString(CHARACTERISTIC_ID_FEC);
    /**
     * Expands a 16-bit ID with the Bluetooth base UUID: "180a" gives
     * 0000180a-0000-1000-8000-00805f9b34fb.
     */
    private UUID mSoftwareRevisionServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(SERVICE_ID_DEVICE_INFORMATION, 16)));
    private UUID mSoftwareRevisionCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_SOFTWARE_REVISION, 16)));
    private UUID mUartServiceID = UUID.fromString(UART_SERVICE_ID);
    /**
     * The "TX" characteristic delivers UART replies as notifications; commands are written to
     * mUartCharacteristicRxID.
     */
    private UUID mUartCharacteristicID = UUID.fromString(UART_TX_CHARACTERISTIC_ID);
    private UUID mUartCharacteristicRxID = UUID.fromString(UART_RX_CHARACTERISTIC_ID);

    private BLEListener mBLEListener = null;

    public MageneHelper(Context context, BLEListener bleListener) {
        mContext = context;
        // Runnables posted here run on the main thread.
        mHandler = new Handler(context.getMainLooper());
        // getAdapter can return null on hardware without Bluetooth, so the scan and connect
        // methods check mBluetoothAdapter before using it.
        mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mBLEListener = bleListener;
    }

    public void startScan() {
        // Runs until stopScan is called.
        startScan(SCAN_FOREVER);
    }

    public void startScan(int timeout) {
        // A call made while any instance is scanning is ignored, and the current device list is
        // left as it is.
        if (mBluetoothAdapter != null && !sIsScanning) {
            sIsScanning = true;

            if (mLeScanCallback == null) {
                mLeScanCallback = new MyLeScanCallback();
            }
            if (mScannedDevices == null) {
                mScannedDevices = new ArrayList<>();
            }
            // Each scan starts with an empty list, so getScannedDevices reflects only the latest
            // scan.
            mScannedDevices.clear();

            // Only advertisers listing the FEC service UUID reach the callback; if the adapter
            // refuses, the flag is rolled back so a later call can retry.
            if (!mBluetoothAdapter.startLeScan(new UUID[]{mTargetServiceID}, mLeScanCallback)) {
                sIsScanning = false;
                return;
            }

            // One runnable is kept so stopScan can remove a pending post by identity.
            if (mStopScanRunnable == null) {
                mStopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }

            // The timeout is in milliseconds; for example, startScan(10000) stops the scan after
            // 10 s.
            if (mHandler != null && timeout != SCAN_FOREVER) {
                mHandler.postDelayed(mStopScanRunnable, timeout);
            }
        }
    }

    public void stopScan() {
        // Does nothing if this instance never started a scan, because the callback is created on
        // the first scan.
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            // Cancels a pending timed stop so it cannot fire later and end a scan started
            // afterwards.
            if (mHandler != null && mStopScanRunnable != null) {
                mHandler.removeCallbacks(mStopScanRunnable);
            }

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            sIsScanning = false;
        }
    }

    /**
     * Connect to a device by its address, automatically
     * reconnecting to the device.
     *
     * @param trainerAddress Mac address of the device.
     * @return Success or fail.
     */
    public boolean connect(String trainerAddress) {
        return connect(trainerAddress, true);
    }

    /**
     * Connect to a device by its address.
     *
     * @param trainerAddress Mac address of the device.
     * @param autoConnect    Whether the SDK should automatically try to reconnect
     *                       to the device.
     * @return Success or fail.
     */
    public boolean connect(String trainerAddress, boolean autoConnect) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (trainerAddress == null) {
            Log.w(TAG, "[connect]Address is null.");
            return false;
        }

        boolean res = true;

        // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch below
        // turns that into a false return.
        try {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(trainerAddress);

            if (device == null) {
                Log.w(TAG, "[connect]Device not found.");
                return false;
            }

            if (mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            // Comparing addresses lets a repeated call for the same device reuse the GATT object.
            // For any other device, closeBLE runs first, which also sends onDisconnected for the
            // old device.
            if (mBluetoothGatt == null || !trainerAddress.equals(mBluetoothGatt.getDevice().getAddress())) { // Unable to reuse mBluetoothGatt
                closeBLE(); // Close the previous connection

                mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
                // connectGatt only starts the attempt and the result arrives in
                // onConnectionStateChange, so true here means started, not connected.
                res = true;
            } else { // Reuse mBluetoothGatt, no need to create a new object
                // On an existing GATT, connect() returns whether the reconnect request was
                // accepted.
                res = mBluetoothGatt.connect();
            }

            // Auto-connect attempts have no timeout. A direct attempt gets CONNECT_TIMEOUT (30 s),
            // after which the listener receives onConnectionTimeout and the connection is closed.
            // Any earlier timeout is replaced, so only the latest attempt counts.
            if (!autoConnect && mHandler != null) {
                if (mStopConnectRunnable != null) {
                    mHandler.removeCallbacks(mStopConnectRunnable);
                }

                mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mBLEListener != null) {
                            mBLEListener.onConnectionTimeout(device);
                        }

                        closeBLE();
                    }
                };

                mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }

            return res;

        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            res = false;
        }

        return res;
    }

    /**
     * Connect to a device by its BluetoothDevice object.
     *
     * @param device The BLE device.
     * @return Success or fail.
     */
    public boolean connect(BluetoothDevice device) {
        return connect(device, true);
    }

    /**
     * Connect to a device by its BluetoothDevice object.
     *
     * @param device      The BLE device.
     * @param autoConnect Whether the SDK should automatically try to reconnect
     *                    to the device.
     * @return Success or fail.
     */
    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (device == null) {
            Log.w(TAG, "[connect]Device is null.");
            return false;
        }

        boolean res = true;

        try {
            if (mBluetoothGattCallback == null) {
                mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            // Same flow as connect(String, boolean), but the existing GATT is matched with
            // BluetoothDevice.equals, which compares addresses.
            if (mBluetoothGatt == null || !mBluetoothGatt.getDevice().equals(device)) { // Unable to reuse mBluetoothGatt
                closeBLE(); // Close the previous connection

                mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
                res = true;
            } else { // Reuse mBluetoothGatt, no need to create a new object
                res = mBluetoothGatt.connect();
            }

            if (!autoConnect && mHandler != null) {
                if (mStopConnectRunnable != null) {
                    mHandler.removeCallbacks(mStopConnectRunnable);
                }

                mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mBLEListener != null) {
                            mBLEListener.onConnectionTimeout(device);
                        }

                        closeBLE();
                    }
                };

                mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }

        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            res = false;
        }

        return res;
    }

    /**
     * Calls disconnect and then close to release the client, and reports the old device to the
     * listener. With no GATT object it does nothing, so repeated calls are harmless.
     */
    public void closeBLE() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();

            if (mBLEListener != null) {
                // Must run before mBluetoothGatt is set to null, or getDevice would throw
                // NullPointerException.
                mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
            }

            mBluetoothGatt = null;

            // Drops any pending connect timeout so it cannot close a later connection.
            if (mStopConnectRunnable != null) {
                mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = null;
            }
        }
    }

    public ArrayList<BLEDevice> getScannedDevices() {
        // Returns a copy and never null, so callers can iterate over it while the scan callback
        // keeps adding devices.
        return (mScannedDevices == null) ? new ArrayList<BLEDevice>() : new ArrayList<BLEDevice>(mScannedDevices);
    }

    public boolean writeCommand(byte[] bytes, UUID commandUUID) {
        if (mBluetoothGatt != null) {
            // Uses the first discovered service that carries commandUUID. Before service discovery
            // the list is empty, and the method returns false.
            for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                if (service.getCharacteristic(commandUUID) != null) {
                    return writeCharacteristic(bytes, service.getCharacteristic(commandUUID));
                }
            }
        }

        return false;
    }

    public BluetoothDevice getTrainer() {
        return (mBluetoothGatt == null) ? null : mBluetoothGatt.getDevice();
    }

    public boolean enableDataSmooth() {
        // On success the status is reset to unknown (0), and the next write callback sends a
        // status query whose reply sets it to 1 or -1.
        boolean res = writeCommand("Smooth_Enabled".getBytes(), mUartCharacteristicRxID);

        if (res) {
            bReadDataSmooth = true;
            mDataSmoothStatus = 0;
        }

        return res;
    }

    public boolean disableDataSmooth() {
        // Same sequence as enableDataSmooth, with the opposite command.
        boolean res = writeCommand("Smooth_Disabled".getBytes(), mUartCharacteristicRxID);

        if (res) {
            bReadDataSmooth = true;
            mDataSmoothStatus = 0;
        }

        return res;
    }

    /**
     * @return 1 is enabled, -1 is disabled, 0 is unknown.
     */
    public int getDataSmoothStatus() {
        return mDataSmoothStatus;
    }

    /**
     * Reads the Device Information software revision; the value arrives in onCharacteristicRead. A
     * missing service or characteristic skips the read without any report.
     */
    private void readFirmwareVersion() {
        if (mBluetoothGatt != null) {
            BluetoothGattService softwareRevisionService = mBluetoothGatt.getService(mSoftwareRevisionServiceID);
            if (softwareRevisionService != null) {
                BluetoothGattCharacteristic firmwareVersionCharac = softwareRevisionService.getCharacteristic(mSoftwareRevisionCharacteristicID);
                if (firmwareVersionCharac != null) {
                    mBluetoothGatt.readCharacteristic(firmwareVersionCharac);
                }
            }
        }
    }

    /**
     * Works by sending a query: it writes "Erg_Mode", and an "Enabled" or "Disabled" reply is
     * handled in onCharacteristicChanged.
     */
    private void readDataSmoothSetting() {
        writeCommand("Erg_Mode".getBytes(), mUartCharacteristicRxID);
    }

    /**
     * Returns whether the write was queued; completion comes through onCharacteristicWrite.
     */
    private boolean writeCharacteristic(byte[] bytes, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(bytes);

            return mBluetoothGatt.writeCharacteristic(characteristic);
        }

        return false;
    }

    /**
     * onDisconnected can come from two places, closeBLE and the GATT state callback.
     */
    public interface BLEListener {
        void onDeviceDiscovered(BluetoothDevice device, int rssi);
        void onConnected(BluetoothDevice device);
        void onDisconnected(BluetoothDevice device);
        void onConnectionTimeout(BluetoothDevice device);
        void onValueChanged(BluetoothDevice device, String uuid, double[] data);
        void onFirmwareVersionRead(String firmwareVersion);
        void onDataSmoothRead(boolean isDataSmoothEnabled);
    }

    /**
     * Keeps only named advertisers whose name contains one of the listed substrings plus a digit
     * run, and reports each address once per scan.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();

            if (name == null) {
                return;
            }

            if (name.contains("NOZA") //
                    || name.contains("Noza") //
                    || name.contains("noza") //
                    || name.contains("POWER+V3") //
                    || name.contains("Ntrainer")) {
                boolean hasNumber = false;

                // find() succeeds when a non-digit that is not the first character is followed by
                // digits. Looking at the regex alone, "XY1" matches with group "1", while "X1" and
                // "12" do not.
                try { // Only accept names that have a number after a non-digit character
                    Pattern pattern = Pattern.compile(".+[^0-9]([0-9]+)");
                    Matcher matcher = pattern.matcher(name);

                    hasNumber = matcher.find() && matcher.group(1) != null && !matcher.group(1).isEmpty();
                } catch (Exception e) {
                }

                if (!hasNumber) {
                    return;
                }

                boolean isNewDevice = true;

                // The same address usually advertises many times during a scan; only the first
                // sighting is stored and reported.
                for (BLEDevice scanned : mScannedDevices) {
                    if (scanned.device.getAddress().equals(device.getAddress())) {
                        isNewDevice = false;
                        break;
                    }
                }

                if (isNewDevice) {
                    mScannedDevices.add(new BLEDevice(device, MageneHelper.DEVICE_TYPE_MAGENE));

                    if (mBLEListener != null) {
                        mBLEListener.onDeviceDiscovered(device, rssi);
                    }
                }
            }
        }

    }

    private class MyBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Starts service discovery, which drives the rest of setup, and cancels the connect
            // timeout so it cannot close this connection.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();

                if (mHandler != null && mStopConnectRunnable != null) {
                    mHandler.removeCallbacks(mStopConnectRunnable);
                    mStopConnectRunnable = null;
                }

                if (mBLEListener != null) {
                    mBLEListener.onConnected(gatt.getDevice());
                }

                // Resetting these per connection makes the first UART reply subscribe to FEC
                // again, and marks smoothing as unknown until it is read.
                bFECSubscribed = false;
                mDataSmoothStatus = 0;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only notifies the listener; the GATT object is kept so a later connect to the
                // same device can reuse it.
                if (mBLEListener != null) {
                    mBLEListener.onDisconnected(gatt.getDevice());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only the UART characteristic is subscribed here. FEC waits for the first UART reply,
            // because Android allows one outstanding descriptor write at a time.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(mUartServiceID);

                if (service != null) {
                    BluetoothGattCharacteristic charac = service.getCharacteristic(mUartCharacteristicID);

                    if (charac != null) {
                        gatt.setCharacteristicNotification(charac, true);

                        // setCharacteristicNotification only enables delivery on the phone;
                        // writing ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor makes the
                        // device send notifications.
                        BluetoothGattDescriptor descriptor = charac.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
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
            // The status argument is not examined, so the next step runs whether or not the
            // descriptor write succeeded.
            if (descriptor.getCharacteristic().getUuid().equals(mTargetCharacteristicID)) { // FEC subscribed
                bFECSubscribed = true;
                // FEC is the last subscription, after which the firmware revision is read.
                readFirmwareVersion();
            } else if (descriptor.getCharacteristic().getUuid().equals(mUartCharacteristicID)) {
                // UART notifications are now on, so the status query can be sent and its reply
                // received.
                readDataSmoothSetting();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(mSoftwareRevisionCharacteristicID)) {
                if (mBLEListener != null) {
                    // Bytes are decoded with the platform default charset.
                    mBLEListener.onFirmwareVersionRead(new String(characteristic.getValue()));
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The flag is cleared before the query is sent, so the query's own write callback does
            // not send another one. Any write completion uses up the flag, not only the smoothing
            // command.
            if (bReadDataSmooth) {
                bReadDataSmooth = false;
                readDataSmoothSetting();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();

            // FEC is matched by substring on the lowercase UUID text; notifications are dropped
            // when ANTHelper returns null.
            if (characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_FEC)) {
                double[] readings = ANTHelper.getReadings(data);

                if (readings != null) {
                    if (mBLEListener != null) {
                        mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_FEC, readings);
                    }
                }
            } else if (characteristic.getUuid().equals(mUartCharacteristicID)) {
                // Any other reply text leaves the status unchanged but still reaches the FEC
                // subscription check below.
                String str = new String(data);
                if (str.equals("Enabled")) {
                    mDataSmoothStatus = 1;

                    if (mBLEListener != null) {
                        mBLEListener.onDataSmoothRead(true);
                    }
                } else if (str.equals("Disabled")) {
                    mDataSmoothStatus = -1;

                    if (mBLEListener != null) {
                        mBLEListener.onDataSmoothRead(false);
                    }
                }

                // bFECSubscribed is set only when the FEC descriptor write completes, so UART
                // replies arriving before then can request the subscription again.
                if (!bFECSubscribed) {
                    BluetoothGattService service = gatt.getService(mTargetServiceID);

                    if (service != null) {
                        BluetoothGattCharacteristic charac = service.getCharacteristic(mTargetCharacteristicID);

                        if (charac != null) {
                            gatt.setCharacteristicNotification(charac, true);

                            BluetoothGattDescriptor descriptor = charac.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }

    }

}
