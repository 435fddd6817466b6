/*
 * Builds a file-transfer GATT service and publishes a JSON list of files as the value of its
 * read/write characteristic. init adds a notify characteristic and a readable, writable
 * characteristic to one primary service. It also opens the base GATT server and queues this
 * service behind the base class's own service. setFiles rebuilds the file list and writes it into
 * that characteristic. Reads from clients are answered by GattServer.onCharacteristicReadRequest,
 * which returns that stored value from the requested offset. setFiles publishes only after init
 * has created the characteristic; before that it only refreshes the list.
 */
package com.belleria.sportmanager.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileServer extends GattServer {
    private static final String TAG = "Tool_FileServer";

    /**
     * These fixed UUIDs build this class's service, while the serviceId and characteristic IDs
     * passed to init go to the separate service that initiateGattServer registers.
     */
    public static final String SERVICE_ID_FILE_TRANSFER          = "02e08e00-f2cc-4a26-9c55-1fb8b56f3426";
    public static final String CHARACTERISTIC_ID_NOTIFY          = "02e08e02-f2cc-4a26-9c55-1fb8b56f3426";
    public static final String CHARACTERISTIC_ID_READ_WRITE      = "02e08e01-f2cc-4a26-9c55-1fb8b56f3426";

    /**
     * Stays null until init runs, and setFiles publishes JSON only once it is set.
     */
    private BluetoothGattCharacteristic mCharacteristicReadWrite = null;
    /**
     * One entry per file that passed the checks in setFiles, in input order.
     */
    private ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();

    /**
     * Inner, non-static class, so each instance is tied to an enclosing FileServer.
     */
    public class FileInfo {
        public String name = null;
        public long size = 0;
        public String md5 = null;
        public File file = null;
    }

    public boolean init(Context context, @NonNull String serviceId, @NonNull String notifyCharacteristicId, @NonNull String readWriteCharacteristicId) {
        Log.v(TAG, "[init]");

        boolean success = true;

        // Prepare service
        BluetoothGattCharacteristic characteristicNotify = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC_ID_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Client Characteristic Configuration descriptor, so clients can enable notifications;
        // GattServer.onDescriptorWriteRequest records such subscribers per characteristic UUID.
        BluetoothGattDescriptor descriptorNotify = new BluetoothGattDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        mCharacteristicReadWrite = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC_ID_READ_WRITE),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService primaryService = new BluetoothGattService(
                UUID.fromString(SERVICE_ID_FILE_TRANSFER),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Add to service
        boolean result = characteristicNotify.addDescriptor(descriptorNotify);
        Log.d(TAG, "[init]Descriptor added: " + result);
        // Each && stops at the first failed step, so one failed add skips the later adds and also
        // skips initiateGattServer below.
        result = result && primaryService.addCharacteristic(characteristicNotify);
        Log.d(TAG, "[init]characteristicNotify added: " + result);
        result = result && primaryService.addCharacteristic(mCharacteristicReadWrite);
        Log.d(TAG, "[init]mCharacteristicReadWrite added: " + result);

        // Add service to GATT server
        success = success && result && initiateGattServer(context, serviceId, notifyCharacteristicId, readWriteCharacteristicId);
        Log.d(TAG, "[init]initiateGattServer success: " + success);

        // The server exists only after initiateGattServer, so this runs after it. Because that
        // call has just submitted its own service, this one is queued and added from
        // onServiceAdded.
        addPrimaryService(primaryService);

        // Only the in-memory list is reset; the characteristic keeps whatever value it already
        // held.
        mFileList.clear();

        return success;
    }

    /**
     * Replaces the list. Null or empty input empties it and publishes an empty JSON array, so the
     * previous JSON is no longer readable.
     */
    public void setFiles(ArrayList<File> fileList) {
        mFileList.clear();

        if(fileList == null) {
            fileList = new ArrayList<File>();
        }

        JSONArray array = new JSONArray();

        for(File file : fileList) {
            // Check if file exists
            if(file.exists() == false || file.isFile() == false) {
                continue;
            }

            // Get file info
            String name = file.getName();
            long size = file.length();
            String md5 = ""; // TODO: Not implemented yet

            // Check file info
            if(name.length() <= 0 || size <= 0) {
                continue;
            }

            // Add FileInfo to list
            FileInfo info = new FileInfo();
            info.name = name;
            info.size = size;
            info.md5 = md5;
            info.file = file;
            // The entry is added before the JSON is built, so if a put throws, the file stays in
            // mFileList but is missing from the array.
            mFileList.add(info);

            // Add to json array
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("size", size);
                obj.put("md5", md5);
                array.put(obj);
            } catch(Exception e) {
                Log.w(TAG, "[setFiles]Error: " + e.toString());
            }
        }

        // Before init, nothing is published. For example, one 10-byte file named a.txt gives the
        // 37-character string [{"name":"a.txt","size":10,"md5":""}], which clients may read in
        // pieces at increasing offsets.
        if(mCharacteristicReadWrite != null) {
            String json = array.toString();
            if(mCharacteristicReadWrite.setValue(json)) {
                Log.d(TAG, "[setFiles]File list json: " + json + ", length: " + json.length() + ", characteristic value size: " + mCharacteristicReadWrite.getValue().length);
            }
        }
    }
}
