/*
 * Runs a BLE GATT server and LE advertiser, and acts as its own server callback.
 * initiateGattServer opens the server through BluetoothManager, fetches the advertiser and
 * registers a primary service with one notify and one read/write characteristic. Services are
 * added one at a time: addPrimaryService queues a service while an add is pending, and
 * onServiceAdded submits the next. Clients enable notifications through the CCCD, and the
 * descriptor callback keeps per-characteristic subscriber lists, pruned on disconnect, which
 * sendNotification targets. Advertising uses the settings from setupAdvertisement and falls back
 * to the server's own service UUID.
 */
package com.belleria.sportmanager.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class GattServer extends BluetoothGattServerCallback {

    private static final String TAG = "Tool_GattServer";

    /**
     * The standard Client Characteristic Configuration descriptor UUID (0x2902).
     */
    static final String CLIENT_CHARACTERISTIC_CONFIG             = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Advertised by buildAdvertiseData when no explicit service ID list is set.
     */
    private String mServiceID = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGattServer mBluetoothGattServer = null;
    private AdvertiseCallback mAdvertiseCallback = null;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser = null;

    /**
     * True while an addService call awaits onServiceAdded; further services wait in mServicesToAdd
     * in FIFO order.
     */
    private boolean bAddingService = false;
    private ArrayList<BluetoothGattService> mServicesToAdd = new ArrayList<BluetoothGattService>();

    /**
     * Null means only mServiceID is advertised.
     */
    private String[] mAdvertiseServiceIDArray = null;
    private int mAdvertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
    private int mAdvertiseTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
    /**
     * 0 means advertising has no time limit.
     */
    private int mAdvertiseTimeout = 0;
    private boolean bIncludeDeviceName = false;

    /**
     * Protected so subclasses can pass it to sendNotification.
     */
    protected BluetoothGattCharacteristic mCharacteristicNotify = null;
    /**
     * Maps a characteristic UUID to the devices that enabled notifications on it; lists are
     * created on the first descriptor write.
     */
    private HashMap<UUID, ArrayList<BluetoothDevice>> mSubscriberLists = new HashMap<UUID, ArrayList<BluetoothDevice>>();

    public boolean initiateGattServer(Context context, @NonNull String serviceId, @NonNull String notifyCharacteristicId, @NonNull String readWriteCharacteristicId) {
        Log.v(TAG, "[initiateGattServer]");

        boolean error = false;

        // Reset
        mSubscriberLists.clear();

        // Get BluetoothManager
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            // Initial GATT server
            closeGattServer();
            mBluetoothGattServer = bluetoothManager.openGattServer(context.getApplicationContext(), this);

            // Get BluetoothAdapter
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Get BluetoothLeAdvertiser
            if(mBluetoothAdapter != null) {
                mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            }

            // Both the server and the advertiser are required; a null adapter means no advertiser
            // is fetched.
            if (mBluetoothGattServer != null && mBluetoothLeAdvertiser != null) {
                // Clear all service
                mBluetoothGattServer.clearServices();

                // Prepare service
                mServiceID = serviceId;
                mCharacteristicNotify = new BluetoothGattCharacteristic(UUID.fromString(notifyCharacteristicId),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                BluetoothGattDescriptor descriptorNotify = new BluetoothGattDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG),
                        BluetoothGattDescriptor.PERMISSION_WRITE);
                BluetoothGattCharacteristic characteristicReadWrite = new BluetoothGattCharacteristic(UUID.fromString(readWriteCharacteristicId),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattService primaryService = new BluetoothGattService(
                        UUID.fromString(serviceId),
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);

                // Add to service
                mCharacteristicNotify.addDescriptor(descriptorNotify);
                primaryService.addCharacteristic(mCharacteristicNotify);
                primaryService.addCharacteristic(characteristicReadWrite);

                // Add service to GATT server
                addPrimaryService(primaryService);
            } else {
                // Log error
                Log.w(TAG, "[initiateGattServer]Error! mBluetoothGattServer is null: " + (mBluetoothGattServer == null)
                        + ", mBluetoothAdapter is null: " + (mBluetoothAdapter == null)
                        + ", mBluetoothLeAdvertiser is null: " + !(mBluetoothLeAdvertiser != null));

                // The server is closed and nulled, so later addPrimaryService and sendResponse
                // calls see null.
                closeGattServer();
                mBluetoothGattServer = null;
                error = true;
            }
        } else {
            // Log error
            Log.w(TAG, "[initiateGattServer]Error! BluetoothManager is null.");

            error = true;
        }

        return !error;
    }

    /**
     * Android reports each addService through onServiceAdded, so a new add waits for that
     * callback. A null server or a non-primary service is logged and dropped, not queued.
     */
    public void addPrimaryService(BluetoothGattService primaryService) {
        if(mBluetoothGattServer == null) {
            Log.w(TAG, "[addPrimaryService]mBluetoothGattServer is null");
            return;
        }

        if(primaryService.getType() != BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            Log.w(TAG, "[addPrimaryService]Service is not of type BluetoothGattService.SERVICE_TYPE_PRIMARY");
            return;
        }

        if(bAddingService == true) {
            mServicesToAdd.add(primaryService);
        } else {
            bAddingService = true;
            mBluetoothGattServer.addService(primaryService);
        }
    }

    public void setupAdvertisement(int advertiseMode, int advertiseTxPowerLevel, int advertiseTimeout, boolean includeDeviceName, String[] arrayOfServiceID) {
        Log.d(TAG, "[setupAdvertisement]AdvertiseMode: " + advertiseMode+ ", TxPowerLevel: " + advertiseTxPowerLevel + ", Timeout: " + advertiseTimeout);
        mAdvertiseMode = advertiseMode;
        mAdvertiseTxPowerLevel = advertiseTxPowerLevel;
        // Values above three minutes are clamped: for example, 200000 becomes 180000. A negative
        // value passes through, makes the builder throw, and the default timeout is kept.
        mAdvertiseTimeout = (advertiseTimeout <= 180000) ? advertiseTimeout : 180000; // Maximum limit of advertise timeout is 3 minutes
        bIncludeDeviceName = includeDeviceName;
        mAdvertiseServiceIDArray = arrayOfServiceID;
    }

    public void setAdvertiseServices(String[] serviceIDArray) {
        Log.v(TAG, "[setAdvertiseServices]");

        mAdvertiseServiceIDArray = serviceIDArray;
    }

    public void startAdvertising() {

        Log.v(TAG, "[startAdvertising]");

        // Check if device supports multiple advertisement
        if (!IsMultipleAdvertisementSupported()) {

            Log.d(TAG, "[startAdvertising]Device does not support multiple advertisement");

        } else if (mBluetoothLeAdvertiser == null) {

            Log.d(TAG, "[startAdvertising]mBluetoothLeAdvertiser is null");

        } else {

            // Build advertisement data
            if (mAdvertiseCallback == null) {
                mAdvertiseCallback = new MyAdvertiseCallback();
            }
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData();

            // Start advertising
            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
        }
    }

    public void stopAdvertising() {
        // Does nothing until startAdvertising has created the callback.
        if (mBluetoothLeAdvertiser != null && mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

    /**
     * Sets the value once, then notifies each subscriber with confirm=false, meaning notifications
     * rather than indications. An empty list returns before setValue, so the characteristic keeps
     * its old value.
     */
    public synchronized void sendNotification(@NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] notificationValue, @NonNull ArrayList<BluetoothDevice> subscriberList) {
        Log.d(TAG, "[sendNotification]value: " + new String(notificationValue));

        if(subscriberList.isEmpty()) {
            return;
        }

        characteristic.setValue(notificationValue);

        for(BluetoothDevice device : subscriberList) {
            mBluetoothGattServer.notifyCharacteristicChanged(device, characteristic, false);
        }
    }

    /**
     * Fields are not nulled, so a later initiateGattServer call is needed before the server is
     * used again.
     */
    public void close() {
        Log.v(TAG, "[close]");

        // Close GATT server
        closeGattServer();

        // Stop advertising
        stopAdvertising();
    }

    private boolean IsMultipleAdvertisementSupported() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported();
    }

    /**
     * The field is kept as is after close; callers that need it cleared set it to null themselves.
     */
    private void closeGattServer() {
        if (mBluetoothGattServer != null) {
            mBluetoothGattServer.close();
        }
    }

    /**
     * All setters share one try block, so an invalid mode skips the power and timeout setters, and
     * builder defaults are used for them.
     */
    private AdvertiseSettings buildAdvertiseSettings() {

        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        try {
            settingsBuilder.setAdvertiseMode(mAdvertiseMode);
            settingsBuilder.setTxPowerLevel(mAdvertiseTxPowerLevel);
            settingsBuilder.setTimeout(mAdvertiseTimeout);
        } catch(Exception e) {
            Log.e(TAG, "[buildAdvertiseSettings]Error: " + e.toString());
        }

        return settingsBuilder.build();
    }

    /**
     * An invalid UUID string throws inside the try, which skips the remaining entries and
     * setIncludeDeviceName. For example, with {A, "bad", B} only A is advertised.
     */
    private AdvertiseData buildAdvertiseData() {

        AdvertiseData.Builder adBuilder = new AdvertiseData.Builder();
        try {
            if(mAdvertiseServiceIDArray == null) {
                if(mServiceID != null) {
                    adBuilder.addServiceUuid(ParcelUuid.fromString(mServiceID));
                }
            } else {
                for(String serviceID : mAdvertiseServiceIDArray) {
                    if(serviceID != null) {
                        adBuilder.addServiceUuid(ParcelUuid.fromString(serviceID));
                    }
                }
            }
            adBuilder.setIncludeDeviceName(bIncludeDeviceName);
        } catch(Exception e) {
            Log.e(TAG, "[buildAdvertiseData]Error: " + e.toString());
        }

        return adBuilder.build();
    }

    /**
     * Matches by address across every characteristic's list; iterator.remove allows removal while
     * iterating without a ConcurrentModificationException.
     */
    private void removeDisconnectedSubscriber(String address) {

        for(ArrayList<BluetoothDevice> subscriberList : mSubscriberLists.values()) {
            Iterator<BluetoothDevice> iterator = subscriberList.iterator();
            while(iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                if(device.getAddress().equals(address)) {
                    Log.d(TAG, "[removeDisconnectedSubscriber]Removing: " + device.getAddress());
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {

        String address = device.getAddress();
        // Any state other than STATE_CONNECTED, including connecting and disconnecting, counts as
        // a disconnect.
        boolean connected = (newState == BluetoothProfile.STATE_CONNECTED) ? true:false;

        Log.d(TAG, "[onConnectionStateChange]device: " + device.getName() + " / " + address
                + ", status: " + status + ", newState: " + (connected ? "Connected" : "Disconnected"));

        if(!connected) {
            // Remove disconnected subscriber
            removeDisconnectedSubscriber(device.getAddress());
        }

        super.onConnectionStateChange(device, status, newState);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        Log.d(TAG, "[onServiceAdded]service: " + service.getUuid() + ", added: " + (status == 0));

        // The flag is cleared before the next add, so the dequeued service is submitted rather
        // than re-queued. The queue advances even when status reports a failure.
        bAddingService = false;
        if(mServicesToAdd.size() > 0) {
            addPrimaryService(mServicesToAdd.remove(0));
        }

        super.onServiceAdded(status, service);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "[onCharacteristicReadRequest]device: " + device.getName() + ", requestId: " + requestId
                + ", offset: " + offset + ", characteristic: " + characteristic.getUuid());

        super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

        // Every read gets the characteristic's stored value from the requested offset, which for
        // the FileServer read/write characteristic is the JSON from setFiles.
        byte[] value = characteristic.getValue();
        // An offset equal to the length passes and yields an empty array. For example, with a
        // 37-byte value, offset 22 returns the last 15 bytes, and offset 40 gets
        // GATT_INVALID_OFFSET.
        if (value != null && offset > value.length) {
            mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
            return;
        }
        if (value != null && offset > 0) {
            value = Arrays.copyOfRange(value, offset, value.length);
        }
        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                value);
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

        Log.d(TAG, "[onCharacteristicWriteRequest]device: " + device.getName() + ", characteristic: " + characteristic.getUuid()
                + ", value: " + new String(value)
                + ", requestId: " + requestId
                + ", preparedWrite: " + preparedWrite
                + ", responseNeeded: " + responseNeeded
                + ", offset: " + offset);

        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

        // Always answers with success and echoes the received bytes, even when responseNeeded is
        // false; this class does not store the written value.
        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        Log.d(TAG, "[onDescriptorReadRequest]device: " + device.getName() + ", descriptor: " + descriptor.getUuid());

        super.onDescriptorReadRequest(device, requestId, offset, descriptor);

        // Returns the descriptor's whole stored value; the offset is echoed but not applied to the
        // data.
        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Only an exact ENABLE_NOTIFICATION_VALUE written to the CCCD subscribes. Any other write
        // to a descriptor, including a disable or an indication enable, unsubscribes the device.
        boolean subscribe = (descriptor.getUuid().toString().equals(CLIENT_CHARACTERISTIC_CONFIG)
                && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ) ? true : false;
        UUID characteristicUUID = descriptor.getCharacteristic().getUuid();
        if(mSubscriberLists.get(characteristicUUID) == null) {
            // New characteristic, add to HashMap
            mSubscriberLists.put(characteristicUUID, new ArrayList<BluetoothDevice>());
        }

        ArrayList<BluetoothDevice> subscriberList = mSubscriberLists.get(characteristicUUID);
        // The contains check keeps a device from appearing twice in one list.
        if(subscribe == true && !subscriberList.contains(device)) {
            subscriberList.add(device);
        } else if(subscribe == false) {
            subscriberList.remove(device);
        }

        Log.d(TAG, "[onDescriptorWriteRequest]device: " + device.getName()
                + ", characteristic: " + characteristicUUID
                + ", descriptor: " + descriptor.getUuid()
                + ", subscribe: " + subscribe);

        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);

        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        Log.d(TAG, "[onExecuteWrite]device: " + device.getName() + ", requestId: " + requestId + ", execute: " + execute);

        super.onExecuteWrite(device, requestId, execute);

        // Acknowledges both execute and cancel with success and no data.
        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        Log.d(TAG, "[onNotificationSent]device: " + device.getName() + " / " + device.getAddress() + ", status: " + ((status == 0) ? "success" : status));

        super.onNotificationSent(device, status);
    }

    /**
     * Only logs the result; a start failure is not retried.
     */
    private class MyAdvertiseCallback extends AdvertiseCallback {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.d(TAG, "[onStartFailure]errorCode: " + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.v(TAG, "[onStartSuccess]");
        }
    }
}
