/*
 * Finds trainers advertising the FE-C service, keeps one TACX/Tacx-named entry per address, and
 * manages a single GATT connection to one of them. A scan runs until stopScan() or an optional
 * main-thread timer, and a direct connect (autoConnect false) is guarded by a 30 s timer that
 * closes the link if no connection arrives. After connecting, the GATT callback runs a fixed
 * chain: discover services, turn on FE-C notifications, then read the software revision string
 * once that descriptor write completes. Incoming FE-C notifications are turned into readings by
 * ANTHelper and passed to the BLEListener along with connect, disconnect, timeout and discovery
 * events.
 */
package com.belleria.sportmanager.ble.tacx;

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

/**
 * Scans for and connects to Tacx devices over BLE.
 */
public class TacxHelper {

    private static final String TAG = "Tool_TacxHelper";
    private static final boolean LOG = false;

    /**
     * The FE-C service UUID is both the scan filter and the service holding the notifying
     * characteristic.
     */
    private static final String SERVICE_ID_FEC = "6e40fec1-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String CHARACTERISTIC_ID_FEC = "6e40fec2-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * A 16-bit short UUID, expanded to 128 bits in the constructor.
     */
    private static final String CHARACTERISTIC_ID_SOFTWARE_REVISION = "2a26";
    public static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL = UUID.fromString("6e40fec3-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard Client Characteristic Configuration descriptor, written to make the device send
     * notifications.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String SERVICE_ID_DEVICE_INFORMATION = "180a";
    /**
     * Sentinel for startScan meaning no auto-stop timer is posted.
     */
    private static final int SCAN_FOREVER = -1;
    /**
     * Milliseconds before a direct connection attempt is abandoned.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    /**
     * Type tag stored in each BLEDevice built from a scan result.
     */
    public static final int DEVICE_TYPE_TACX = 200420;

    // Thread
    private Context mContext = null;
    /**
     * Bound to the main looper, so the scan-stop and connect-timeout runnables run on the main
     * thread.
     */
    private Handler mHandler = null;
    private Runnable mStopScanRunnable = null;
    private Runnable mStopConnectRunnable = null;

    // BLE
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so the flag is shared by every TacxHelper instance and one instance's scan blocks
     * startScan on the others.
     */
    private static boolean sIsScanning = false;
    private MyLeScanCallback mLeScanCallback = null;
    /**
     * Deduplicated by address in the scan callback and cleared at the start of each scan.
     */
    private ArrayList<BLEDevice> mScannedDevices = null;
    private BluetoothGatt mBluetoothGatt = null;
    private MyBluetoothGattCallback mBluetoothGattCallback = null;

    private UUID mTargetServiceID;
    private UUID mTargetCharacteristicID;
    private UUID mSoftwareRevisionServiceID;
    private UUID mSoftwareRevisionCharacteristicID;

    // Listener
    private BLEListener mBLEListener = null;

    /**
     * Must be built with a Context that provides BLUETOOTH_SERVICE, because getAdapter() is called
     * on the result without a null check.
     */
    public TacxHelper(Context context, BLEListener listener) {
        this.mTargetServiceID = UUID.fromString(SERVICE_ID_FEC);
        this.mTargetCharacteristicID = UUID.fromString(CHARACTERISTIC_ID_FEC);

        // Expands a short ID onto the Bluetooth base UUID: 0x180a is formatted with %08x as
        // 0000180a, giving 0000180a-0000-1000-8000-00805f9b34fb.
        this.mSoftwareRevisionServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(SERVICE_ID_DEVICE_INFORMATION, 16)));
        this.mSoftwareRevisionCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_SOFTWARE_REVISION, 16)));

        this.mContext = context;
        this.mHandler = new Handler(context.getMainLooper());

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();

        this.mBLEListener = listener;
    }

    public void startScan() {
        startScan(SCAN_FOREVER);
    }

    /**
     * intervalAutoStop is in milliseconds; a call made while a scan is running, or when there is
     * no adapter, does nothing.
     */
    public void startScan(int intervalAutoStop) {
        if (mBluetoothAdapter != null && !sIsScanning) {
            sIsScanning = true;

            if (mLeScanCallback == null) mLeScanCallback = new MyLeScanCallback();
            if (mScannedDevices == null) mScannedDevices = new ArrayList<BLEDevice>();

            mScannedDevices.clear();

            // Only devices advertising the FE-C service reach the callback; if the scan cannot
            // start, the flag is reset so a later call can try again.
            if (!mBluetoothAdapter.startLeScan(new UUID[]{this.mTargetServiceID}, mLeScanCallback)) {
                sIsScanning = false;
                return;
            }

            // Created once and reused, which lets stopScan() cancel the pending auto-stop by
            // reference.
            if (mStopScanRunnable == null) mStopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            };

            if (mHandler != null && intervalAutoStop != SCAN_FOREVER)
                mHandler.postDelayed(mStopScanRunnable, intervalAutoStop);
        }
    }

    /**
     * Has no effect before the first startScan(), because the scan callback is created there.
     */
    public void stopScan() {
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            if (mHandler != null && mStopScanRunnable != null)
                mHandler.removeCallbacks(mStopScanRunnable);

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            sIsScanning = false;
        }
    }

    /**
     * Uses autoConnect true, so no connect timeout is posted.
     */
    public boolean connect(String address) {
        return this.connect(address, true);
    }

    /**
     * Returns true once a GATT attempt has been started or restarted, and false on a missing
     * adapter, null or rejected address, or an exception.
     */
    public boolean connect(final String address, boolean autoConnect) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (address == null) {
            Log.w(TAG, "[connect]Address is null.");
            return false;
        }

        boolean ret = true;

        try {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

            if (device == null) {
                Log.w(TAG, "[connect]Device not found.");
                return false;
            }

            if (this.mBluetoothGattCallback == null) {
                this.mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            // A GATT object for the same address is reused through connect(); any other address
            // first tears down the current link, which fires onDisconnected for the old device.
            if (mBluetoothGatt == null || !address.equals(mBluetoothGatt.getDevice().getAddress())) {
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
                ret = true;
            } else {
                ret = mBluetoothGatt.connect();
            }

            // Only direct connections get a timeout, and any earlier timer is removed so at most
            // one is pending; onConnectionStateChange cancels it on STATE_CONNECTED, otherwise
            // after 30000 ms the listener gets onConnectionTimeout and the link is closed.
            if (!autoConnect && this.mHandler != null) {
                if (mStopConnectRunnable != null)
                    this.mHandler.removeCallbacks(mStopConnectRunnable);

                this.mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mBLEListener != null) mBLEListener.onConnectionTimeout(device);

                        closeBLE();
                    }
                };

                this.mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }

        } catch (Exception e) {
            // Also catches the IllegalArgumentException getRemoteDevice throws for a malformed MAC
            // address.
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            ret = false;
        }

        return ret;
    }

    public boolean connect(BluetoothDevice device) {
        return this.connect(device, true);
    }

    /**
     * Same flow as the address overload, but the existing GATT object is matched by
     * BluetoothDevice equality instead of by address string.
     */
    public boolean connect(final BluetoothDevice device, boolean autoConnect) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (device == null) {
            Log.w(TAG, "[connect]Device is null.");
            return false;
        }

        boolean ret = true;

        try {
            if (this.mBluetoothGattCallback == null) {
                this.mBluetoothGattCallback = new MyBluetoothGattCallback();
            }

            if (mBluetoothGatt == null || !mBluetoothGatt.getDevice().equals(device)) {
                closeBLE();
                mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
                ret = true;
            } else {
                ret = mBluetoothGatt.connect();
            }

            if (!autoConnect && this.mHandler != null) {
                if (mStopConnectRunnable != null) {
                    this.mHandler.removeCallbacks(mStopConnectRunnable);
                }

                this.mStopConnectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mBLEListener != null) mBLEListener.onConnectionTimeout(device);

                        closeBLE();
                    }
                };

                this.mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
            }

        } catch (Exception e) {
            Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
            ret = false;
        }

        return ret;
    }

    /**
     * Does nothing when no GATT object is held; otherwise it disconnects and closes it, reports
     * onDisconnected, drops the reference so the next connect builds a new one, and cancels any
     * pending connect timeout.
     */
    public void closeBLE() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            if (mBLEListener != null) mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
            mBluetoothGatt = null;

            if (mStopConnectRunnable != null) {
                mHandler.removeCallbacks(mStopConnectRunnable);
                mStopConnectRunnable = null;
            }
        }
    }

    /**
     * Returns a copy, so callers can change the list without touching the scan state; before any
     * scan it is a new empty list.
     */
    public ArrayList<BLEDevice> getScannedDevices() {
        if (this.mScannedDevices == null) return new ArrayList<BLEDevice>();
        return new ArrayList<BLEDevice>(this.mScannedDevices);
    }

    /**
     * Writes to the first discovered service that contains the given characteristic, such as
     * CHARACTERISTIC_ID_COMMAND_CHANNEL; it returns false with no connection, before service
     * discovery has filled getServices(), or when no service has that UUID.
     */
    public boolean writeCommand(byte[] bytes, UUID uuid) {
        if (mBluetoothGatt != null) {
            for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                if (service.getCharacteristic(uuid) != null) {
                    return writeCharacteristic(bytes, service.getCharacteristic(uuid));
                }
            }
        }

        return false;
    }

    /**
     * Only issues the read; the value arrives later in onCharacteristicRead.
     */
    private void readFirmwareVersion() {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(mSoftwareRevisionServiceID);

            if (service != null) {
                BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(mSoftwareRevisionCharacteristicID);
                if (gattCharacteristic != null) mBluetoothGatt.readCharacteristic(gattCharacteristic);
            }
        }
    }

    /**
     * Returns whether the write was queued, not whether the device acknowledged it.
     */
    private boolean writeCharacteristic(byte[] bytes, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) return false;

        characteristic.setValue(bytes);

        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public interface BLEListener {
        void onConnected(BluetoothDevice bluetoothDevice);

        void onDisconnected(BluetoothDevice bluetoothDevice);

        void onConnectionTimeout(BluetoothDevice bluetoothDevice);

        void onDeviceDiscovered(BluetoothDevice device, int rssi);

        void onFirmwareVersionRead(String version);

        void onValueChanged(BluetoothDevice device, String serviceID, double[] values);
    }

    /**
     * The int argument is the RSSI, passed on unchanged as onDeviceDiscovered's second argument;
     * devices with no name are ignored.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            String deviceName = device.getName();

            if (deviceName != null && (deviceName.startsWith("TACX") || deviceName.startsWith("Tacx"))) {
                boolean isNewDevice = true;

                // Linear scan by address, so each trainer is added and reported once per scan even
                // though advertisements repeat.
                for (BLEDevice d : mScannedDevices) {
                    if (d.device.getAddress().equals(device.getAddress())) {
                        isNewDevice = false;
                        break;
                    }
                }

                if (isNewDevice) {
                    mScannedDevices.add(new BLEDevice(device, DEVICE_TYPE_TACX));
                    if (mBLEListener != null) mBLEListener.onDeviceDiscovered(device, i);
                }
            }
        }
    }

    /**
     * Callbacks run in order: connection, service discovery, descriptor write, firmware read, and
     * then a stream of characteristic changes.
     */
    private class MyBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery has to finish before onServicesDiscovered can find the FE-C
                // characteristic and turn on notifications.
                gatt.discoverServices();

                if (mHandler != null && mStopConnectRunnable != null) {
                    mHandler.removeCallbacks(mStopConnectRunnable);
                    mStopConnectRunnable = null;
                }

                if (mBLEListener != null) mBLEListener.onConnected(gatt.getDevice());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT object is kept, so a later connect() with the same device reuses it
                // instead of building a new one.
                if (mBLEListener != null) mBLEListener.onDisconnected(gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mTargetServiceID != null && mTargetCharacteristicID != null) {
                    BluetoothGattService service = gatt.getService(mTargetServiceID);

                    if (service != null) {
                        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(mTargetCharacteristicID);

                        if (characteristic != null) {
                            // This only enables local delivery; the CCCD write below is what makes
                            // the trainer send notifications.
                            gatt.setCharacteristicNotification(characteristic, true);

                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }
            } else {
                Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The revision bytes are turned into a String with the platform default charset.
            if (characteristic.getUuid().equals(mSoftwareRevisionCharacteristicID)) {
                if (mBLEListener != null) mBLEListener.onFirmwareVersionRead(new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Once notifications are enabled on the FE-C characteristic, read the firmware version
            if (descriptor.getCharacteristic().getUuid().equals(mTargetCharacteristicID)) {
                readFirmwareVersion();
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();

            // UUID.toString() is lowercase like the constant, so this matches only the FE-C
            // characteristic; a null result from ANTHelper.getReadings is not forwarded.
            if (characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_FEC)) {
                double[] readings = ANTHelper.getReadings(data);

                if (readings != null && mBLEListener != null)
                    mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_FEC, readings);
            }
        }
    }
}
