/*
 * Finds BLE devices that advertise the Fitness Machine service, connects to one over GATT and
 * streams its indoor bike data to a BLEListener. startScan feeds MyLeScanCallback, which keeps
 * each named device once in mScannedDevices and reports it. connect opens mBluetoothGatt with
 * MyBluetoothGattCallback, and the setup then runs as a chain of callbacks: connected, then
 * service discovery, then a read of the feature characteristic, then enabling notifications. Each
 * notification is parsed by FTMHelper.getReadings and passed on as values. Only one GATT
 * connection is held at a time, and writeCommand finds nothing to write to until services have
 * been discovered.
 */
package com.belleria.sportmanager.ble.fitness;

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

import com.belleria.sportmanager.ble.BLEDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FitnessMachineHelper {

	private static final String TAG = "Tool_FitnessMachineHelper";
	private static final boolean LOG = true;

	/**
	 * Static, so every instance shares it: while one helper is scanning, startScan on any other
	 * instance only logs. Only stopScan or a failed startLeScan clears it.
	 */
	private static boolean sIsScanning = false;
	/**
	 * Thirty seconds; this timer is armed only for connects with autoConnect set to false.
	 */
	private static final int CONNECT_TIMEOUT = 30000; // ms

	/**
	 * The 16-bit ids are expanded into full UUIDs below. The onCharacteristicRead and
	 * onCharacteristicChanged callbacks also match them with contains against UUID.toString(),
	 * which is lowercase hex, so these strings must stay lowercase.
	 */
	private static final String SERVICE_ID_FITNESS_MACHINE = "1826";
	private static final String CHARACTERISTIC_ID_INDOOR_BIKE_DATA = "2ad2";
	private static final String CHARACTERISTIC_ID_FITNESS_MACHINE_FEATURE = "2acc";
	public static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL = UUID.fromString("00002ad9-0000-1000-8000-00805f9b34fb");	
	/**
	 * Client Characteristic Configuration descriptor; writing the notification value to it makes
	 * the device start sending indoor bike data.
	 */
	private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Sentinel time: startScan posts no timed stop for it, so the scan runs until stopScan is
	 * called.
	 */
	private static final int SCAN_FOREVER = -1;
	
	/**
	 * Type tag stored in every BLEDevice created by the scan callback.
	 */
	public static final int DEVICE_TYPE_FTM = 200602;

	/**
	 * Null until the first startScan, which creates it before scanning starts so the scan callback
	 * can rely on it; it is cleared at the start of each scan.
	 */
	private ArrayList<BLEDevice> mScannedDevices = null;

	private Context mContext = null;
	private Handler mHandler = null;
	private Runnable mStopScanRunnable = null;
	private Runnable mStopConnectRunnable = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private MyLeScanCallback mLeScanCallback = null;
	private BluetoothGatt mBluetoothGatt = null;
	private MyBluetoothGattCallback mBluetoothGattCallback = null;

	/**
	 * Builds the full UUID from the 16-bit id parsed as hex: "1826" becomes 0x1826 and then
	 * "00001826-0000-1000-8000-00805f9b34fb".
	 */
	private UUID mTargetServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(SERVICE_ID_FITNESS_MACHINE, 16)));
	private UUID mTargetCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(CHARACTERISTIC_ID_INDOOR_BIKE_DATA, 16)));

	private BLEListener mBLEListener = null;
	
	public interface BLEListener {
		public void onDeviceDiscovered(BluetoothDevice device, int rssi);

		public void onConnectionTimeout(BluetoothDevice device);

		public void onConnected(BluetoothDevice device);

		public void onDisconnected(BluetoothDevice device);

		public void onValueChanged(BluetoothDevice device, String characteristicUUID, double[] values);
		
		public void onFeatureRead(boolean[] machineFeature, boolean[] targetSettings);
	}

	public FitnessMachineHelper(Context context, BLEListener listener) {
		mContext = context;
		// Bound to the main looper, so the timed stop-scan and connect-timeout runnables run on
		// the main thread.
		mHandler = new Handler(context.getMainLooper());

		mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		
		mBLEListener = listener;
	}

	public void startScan() {
		startScan(SCAN_FOREVER);
	}

	/**
	 * time is in milliseconds; for example, 10000 posts stopScan to run 10 s after the scan
	 * starts.
	 */
	public void startScan(int time) {
		if (mBluetoothAdapter != null) {
			if (!sIsScanning) {
				sIsScanning = true;

				if (LOG)
					Log.d(TAG, "[startScan]");

				if (mLeScanCallback == null) {
					mLeScanCallback = new MyLeScanCallback();
				}

				if (mScannedDevices == null) {
					mScannedDevices = new ArrayList<BLEDevice>();
				}

				// Cleared so that duplicate checks and getScannedDevices reflect only the current
				// scan.
				mScannedDevices.clear();

				// The scan is filtered to the Fitness Machine service UUID. If the call fails, the
				// flag is reset so a later call can try again.
				if (!mBluetoothAdapter.startLeScan(new UUID[] { mTargetServiceID }, mLeScanCallback)) {
					sIsScanning = false;
					return;
				}

				// Created once and reused, because stopScan removes pending callbacks by this same
				// instance.
				if (mStopScanRunnable == null) {
					mStopScanRunnable = new Runnable() {
						@Override
						public void run() {
							stopScan();
						}
					};
				}

				if (mHandler != null && time != SCAN_FOREVER) {
					mHandler.postDelayed(mStopScanRunnable, time);
				}
			} else {
				if (LOG)
					Log.d(TAG, "[startScan]Already scanning..");
			}
		}
	}

	/**
	 * Does nothing if no scan was ever started, since the callback is still null. It removes any
	 * pending timed stop so an old timer cannot end a later scan.
	 */
	public void stopScan() {
		if (mBluetoothAdapter != null && mLeScanCallback != null) {
			if (LOG)
				Log.d(TAG, "[stopScan]");

			if (mHandler != null && mStopScanRunnable != null) {
				mHandler.removeCallbacks(mStopScanRunnable);
			}

			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			sIsScanning = false;
		}
	}

	public boolean connect(final String address) {
		return connect(address, true);
	}
	
	/**
	 * Returns false for a missing adapter, a null address, a null device, or any exception;
	 * getRemoteDevice throws for an address that is not valid, and that case is caught here.
	 * Otherwise the result is true, or the result of reconnecting an existing GATT.
	 */
	public boolean connect(final String address, boolean autoConnect) {
		boolean ret = true;

		if (mBluetoothAdapter == null) {
			if (LOG)
				Log.w(TAG, "[connect]BluetoothAdapter not initialized.");

			ret = false;
		} else if (address == null) {
			if (LOG)
				Log.w(TAG, "[connect]Address is null.");

			ret = false;
		} else {
			try {
				final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

				if (device == null) {
					if (LOG)
						Log.w(TAG, "[connect]Device not found.");

					ret = false;
					return ret;
				}

				if (mBluetoothGattCallback == null) {
					mBluetoothGattCallback = new MyBluetoothGattCallback();
				}

				// The same address as the held GATT means reconnecting that object. A different
				// address first tears down the current connection through closeBLE, which reports
				// onDisconnected for the old device.
				if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
					if (LOG)
						Log.d(TAG, "[connect]Use an existing mBluetoothGatt for connection to " + mBluetoothGatt.getDevice().getName());

					ret = mBluetoothGatt.connect();
				} else {
					closeBLE();

					if (LOG)
						Log.d(TAG, "[connect]Creating a new connection to " + device.getName());

					mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
				}

				// Any request is considered to be successful at this point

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
				if (LOG)
					Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());

				ret = false;
			}
		}

		return ret;
	}
	
	public boolean connect(final BluetoothDevice device) {
		return connect(device, true);
	}

	/**
	 * Same flow as the address overload, but the held GATT is reused only when its device equals
	 * the given device.
	 */
	public boolean connect(final BluetoothDevice device, boolean autoConnect) {
		boolean ret = true;

		if (mBluetoothAdapter == null) {
			if (LOG)
				Log.w(TAG, "[connect]BluetoothAdapter not initialized.");

			ret = false;
		} else if (device == null) {
			if (LOG)
				Log.w(TAG, "[connect]Device is null.");

			ret = false;
		} else {
			try {
				if (mBluetoothGattCallback == null) {
					mBluetoothGattCallback = new MyBluetoothGattCallback();
				}

				if (mBluetoothGatt != null && mBluetoothGatt.getDevice().equals(device)) {
					if (LOG)
						Log.d(TAG, "[connect]Use an existing mBluetoothGatt for connection to " + mBluetoothGatt.getDevice().getName());

					ret = mBluetoothGatt.connect();
				} else {
					closeBLE();

					if (LOG)
						Log.d(TAG, "[connect]Creating a new connection to " + device.getName());

					mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
				}

				// Any request is considered to be successful at this point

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
				if (LOG)
					Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * getDevice is read for the listener before mBluetoothGatt is set to null. Closing also
	 * cancels any pending connect timeout, so it cannot fire against a later connection.
	 */
	public void closeBLE() {
		if (LOG)
			Log.d(TAG, "[closeBLE]");

		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();

			if (mBLEListener != null) {
				mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
			}

			mBluetoothGatt = null;

			if (mStopConnectRunnable != null) {
				mHandler.removeCallbacks(mStopConnectRunnable);
				mStopConnectRunnable = null;
			}
		}
	}

	public ArrayList<BLEDevice> getScannedDevices() {
		// mScannedDevices is created by startScan; before that the list is empty. The caller gets
		// its own list.
		if (mScannedDevices == null) return new ArrayList<BLEDevice>();
		return new ArrayList<BLEDevice>(mScannedDevices);
	}
	
	/**
	 * Despite its name, serviceUUID is used as a characteristic UUID. Each discovered service is
	 * searched, and the first one holding that characteristic receives the write. The result is
	 * false when there is no GATT or no match. A true result only means the write was queued; its
	 * outcome is logged in onCharacteristicWrite.
	 */
	public boolean writeCommand(byte[] bContent, UUID serviceUUID)
	{
		List<BluetoothGattService> ServiceList = null;
		if(mBluetoothGatt!=null )
		{
			 ServiceList = mBluetoothGatt.getServices();
			 for(BluetoothGattService service : ServiceList)
			 {
				  if(service.getCharacteristic(serviceUUID) != null)
				  {
					  return writeCharacteristic(bContent,service.getCharacteristic(serviceUUID));
				  }
			 }
		}
		return false;
	}
	
	/**
	 * The value arrives asynchronously in onCharacteristicRead, which continues the setup. If the
	 * service or characteristic is absent, the chain stops here and notifications are never
	 * enabled.
	 */
	private void readFitnessMachineFeature()
	{
		if (mBluetoothGatt != null)
		{
			BluetoothGattService Service = mBluetoothGatt.getService(mTargetServiceID);
			
			if(Service!=null)
			{
				BluetoothGattCharacteristic mReadCharacteristic =Service.getCharacteristic(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(FitnessMachineHelper.CHARACTERISTIC_ID_FITNESS_MACHINE_FEATURE, 16))));
				
				if(mReadCharacteristic != null)
				{
					mBluetoothGatt.readCharacteristic(mReadCharacteristic);
				}
			}
		}
	}
	
	private boolean writeCharacteristic(byte[] bContent, BluetoothGattCharacteristic mCharacteristic)
	{
		if(mBluetoothGatt != null && mCharacteristic != null)
		{
			// The value is set on the characteristic object before the write is queued, because
			// the write sends whatever value the object holds.
			mCharacteristic.setValue(bContent);
			return mBluetoothGatt.writeCharacteristic(mCharacteristic);
		}
		return false;
	}
	
	private class MyBluetoothGattCallback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// On connect, service discovery starts and the connect timeout is cancelled, so a slow
			// discovery cannot trigger onConnectionTimeout.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				boolean discoverServices = gatt.discoverServices();

				if (LOG)
					Log.d(TAG, "[onConnectionStateChange]Connected to " + gatt.getDevice().getName() + ". Starting service discovery:" + discoverServices);

				if (mHandler != null && mStopConnectRunnable != null) {
					mHandler.removeCallbacks(mStopConnectRunnable);
					mStopConnectRunnable = null;
				}

				if (mBLEListener != null) {
					mBLEListener.onConnected(gatt.getDevice());
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (LOG)
					Log.d(TAG, "[onConnectionStateChange]Disconnected from " + gatt.getDevice().getName());

				if (mBLEListener != null) {
					mBLEListener.onDisconnected(gatt.getDevice());
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only a successful discovery moves on to the feature read; on failure the setup chain
			// ends with a log entry.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (LOG)
					Log.d(TAG, "[onServicesDiscovered]Name: " + gatt.getDevice().getName());

				readFitnessMachineFeature();
			} else {
				if (LOG)
					Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: " + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (LOG)
				Log.d(TAG, "[onDescriptorWrite]Status: " + (status == BluetoothGatt.GATT_SUCCESS ? "Success" : status));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (LOG)
				Log.d(TAG, "[onCharacteristicRead]Status: " + (status == BluetoothGatt.GATT_SUCCESS ? "Success" : status) + ", UUID: " + characteristic.getUuid().toString());
			
			if(characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_FITNESS_MACHINE_FEATURE))
			{
				byte[] result = characteristic.getValue();
				boolean FeaturesValue[] = null;
				boolean SettingValue[] = null;
				
				// Exactly 8 bytes are expected: features in bytes 0 to 3 and target settings in
				// bytes 4 to 7. Each array holds 17 flags: all 8 bits of the first two bytes, then
				// bit 0 of the third. For example, result[0] = 0x05 makes FeaturesValue[0] and [2]
				// true. A signed byte still tests correctly: (byte)0x80 & 0x80 equals 0x80.
				if(status == BluetoothGatt.GATT_SUCCESS && result != null && result.length==8)
				{
					FeaturesValue = new boolean[] { 
							(result[0] & 0x01) == 0x01,(result[0] & 0x02) == 0x02, (result[0] & 0x04) == 0x04, (result[0] & 0x08) == 0x08, (result[0] & 0x10) == 0x10, (result[0] & 0x20) == 0x20, (result[0] & 0x40) == 0x40,(result[0] & 0x80) == 0x80, 
							(result[1] & 0x01) == 0x01, (result[1] & 0x02) == 0x02, (result[1] & 0x04) == 0x04, (result[1] & 0x08) == 0x08, (result[1] & 0x10) == 0x10, (result[1] & 0x20) == 0x20,(result[1] & 0x40) == 0x40,(result[1] & 0x80) == 0x80,
							(result[2] & 0x01) == 0x01 };
					
					SettingValue = new boolean[] {
												  	(result[4] & 0x01) == 0x01,(result[4] & 0x02) == 0x02, (result[4] & 0x04) == 0x04, (result[4] & 0x08) == 0x08, (result[4] & 0x10) == 0x10, (result[4] & 0x20) == 0x20,(result[4] & 0x40) == 0x40,(result[4] & 0x80) == 0x80,
												  	(result[5] & 0x01) == 0x01, (result[5] & 0x02) == 0x02, (result[5] & 0x04) == 0x04, (result[5] & 0x08) == 0x08, (result[5] & 0x10) == 0x10, (result[5] & 0x20) == 0x20,(result[5] & 0x40) == 0x40,(result[5] & 0x80) == 0x80, 
												  	(result[6] & 0x01) == 0x01};
					if(mBLEListener!=null)
					{
						mBLEListener.onFeatureRead(FeaturesValue,SettingValue);
					}
				}
				else
				{
					if(LOG)
						Log.d(TAG, "[onCharacteristicRead]Cannot parse fitness machine feature data! characteristic.getValue().length: "+(result != null ? result.length : 0));
				}
				
				// Enable notifications on the indoor bike data characteristic
				if (mTargetServiceID != null && mTargetCharacteristicID != null) 
				{
					BluetoothGattService Service = gatt.getService(mTargetServiceID);

					if(Service!=null)
					{
						BluetoothGattCharacteristic mReadCharacteristic =Service.getCharacteristic(mTargetCharacteristicID);
						
						if(mReadCharacteristic!=null)
						{
							if (LOG)
								Log.d(TAG, "[onCharacteristicRead]Found characteristic ID: " + mReadCharacteristic.getUuid());
							
							// This call only enables local delivery of notifications; the
							// descriptor write that follows asks the device itself to send them.
							gatt.setCharacteristicNotification(mReadCharacteristic, true);

							BluetoothGattDescriptor descriptor = mReadCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							mBluetoothGatt.writeDescriptor(descriptor);
						}
					}
				}
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			
			if (LOG)
				Log.d(TAG, "[onCharacteristicWrite]Status: " + (status == BluetoothGatt.GATT_SUCCESS ? "Success" : status) + ", UUID: " + characteristic.getUuid().toString());
			
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (LOG)
				Log.d(TAG, "[onCharacteristicChanged]From " + gatt.getDevice().getName());

			byte[] result = characteristic.getValue();
			double values[] = null;

			// Only indoor bike data is parsed; any other characteristic leaves values null, and
			// nothing is forwarded.
			if (characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_INDOOR_BIKE_DATA)) {
				values = FTMHelper.getReadings(result);
			}

			if (values != null && mBLEListener != null) {
				// The listener receives the short id "2ad2", not the full UUID string.
				mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_INDOOR_BIKE_DATA, values);
			}

		}
	}

	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices that report no name are ignored, even if they advertise the service.
			String myDeviceName = device.getName();

			if (myDeviceName != null) {
				boolean isNewDevice = true;

				// Duplicate check by address, by linear search, so repeated advertisements from
				// one device produce a single entry and a single onDeviceDiscovered.
				for (BLEDevice myBLEDevice : mScannedDevices) {
					if (myBLEDevice.device.getAddress().equals(device.getAddress())) {
						isNewDevice = false;
						break;
					}
				}

				if (isNewDevice) {
					if (LOG) {
						Log.d(TAG, "[onLeScan]Fitness machine found. Name: " + myDeviceName + ", address: " + device.getAddress());
					}

					mScannedDevices.add(new BLEDevice(device, DEVICE_TYPE_FTM));

					if (mBLEListener != null) {
						mBLEListener.onDeviceDiscovered(device, rssi);
					}
				}
			}
		}
	}
}
