/*
 * Scans for Bluetooth LE devices advertising the Cycling Power service, connects to one over GATT,
 * and passes parsed power measurements to a BLEListener. Scan hits go through MyLeScanCallback
 * into mScannedDevices and the listener. Each connect call opens or reuses the single
 * mBluetoothGatt. Its MyBluetoothGattCallback then runs a fixed chain of descriptor writes and
 * characteristic reads after service discovery, ending with a firmware read; each step starts only
 * from the completion callback of the step before it. A main-looper Handler runs the optional scan
 * stop and the connect timeout, and closeBLE tears the connection down and cancels any pending
 * timeout.
 */
package com.belleria.sportmanager.ble.wahoo;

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
import java.util.UUID;

public class WahooHelper 
{
	private static final String TAG = "Tool_WahooHelper";
	private static final boolean LOG = true;
	/**
	 * Device-type tag stored with each BLEDevice added to the scan list.
	 */
	public static final int DEVICE_TYPE_WAHOO = 200212;
	/**
	 * Milliseconds (30,000) before a connect made with autoConnect false is abandoned;
	 * auto-connect calls get no timeout.
	 */
	private static final int CONNECT_TIMEOUT = 30*1000;
	/**
	 * Sentinel scan period: when passed, no delayed stopScan is posted and scanning runs until
	 * stopScan is called.
	 */
	private static final int SCAN_FOREVER = -1;
		
    /**
     * Static, so one flag is shared by every instance in the process; it blocks a second
     * startLeScan and is cleared by stopScan or by a failed start.
     */
    private static boolean sIsScanning = false;
    
    /**
     * Stays null until the first startScan, which also empties it at the start of each scan.
     */
    private ArrayList<BLEDevice> mScannedDevices = null;
    
    /**
     * 16-bit IDs written as hex strings; the fields below expand them into full UUIDs, and the
     * measurement ID is also matched as a substring in onCharacteristicChanged.
     */
    private static final String SERVICE_ID_CYCLING_POWER = "1818";
    private static final String CHARACTERISTIC_ID_CP_MEASUREMENT = "2a63";
    private static final String CHARACTERISTIC_ID_CP_CONTROL_POINT = "2a66";
    private static final String CHARACTERISTIC_ID_CP_FEATURE = "2a65";
    private static final String CHARACTERISTIC_ID_SENSOR_LOCATION = "2a5d";
    /**
     * Full 128-bit UUID used as is, not expanded from a 16-bit ID; the setup chain subscribes to
     * it after the feature read.
     */
    public static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL = UUID.fromString("a026e005-0a7d-4ab3-97fa-f1500f9feb8b");
    
    private static final String SERVICE_ID_DEVICE_INFORMATION = "180a";
    private static final String CHARACTERISTIC_ID_FIRMWARE_REVISION = "2a26";
    
    /**
     * Client Characteristic Configuration descriptor; writing it is what turns notifications or
     * indications on for a characteristic.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	private Context mContext = null;
	private Handler mHandler = null;
	private Runnable mStopScanRunnable = null;
	/**
	 * Replaced on each non-auto connect and set to null once the connection comes up or closeBLE
	 * runs, so non-null means a timeout may still fire.
	 */
	private Runnable mStopConnectRunnable = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MyLeScanCallback mLeScanCallback = null;
    /**
     * The only open connection; connect reuses it when the address matches, and only closeBLE sets
     * it back to null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private MyBluetoothGattCallback mBluetoothGattCallback = null;
	/**
	 * Each 16-bit ID is parsed as hex and placed into the Bluetooth base UUID, e.g. "1818" gives
	 * 0x1818 and then 00001818-0000-1000-8000-00805f9b34fb.
	 */
	private UUID mTargetServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(SERVICE_ID_CYCLING_POWER, 16)));
	private UUID mTargetCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_CP_MEASUREMENT, 16)));
	private UUID mFirmwareRevisionServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(SERVICE_ID_DEVICE_INFORMATION, 16)));
	private UUID mFirmwareRevisionCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_FIRMWARE_REVISION, 16)));
	private UUID mCyclingPowerControlPointCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_CP_CONTROL_POINT, 16)));
	private UUID mSensorLocationCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_SENSOR_LOCATION, 16)));
	private UUID mCyclingPowerFeatureCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(CHARACTERISTIC_ID_CP_FEATURE, 16)));
		
    private BLEListener mBLEListener = null;
    
    /**
     * Receives scan, connection and data events; connection-timeout and closeBLE events come from
     * the main-looper handler or the caller's thread, while the others come from Bluetooth
     * callback threads.
     */
    public interface BLEListener
    {
    	void onDeviceDiscovered(BluetoothDevice device, int rssi);
    	void onConnectionTimeout(BluetoothDevice device);
    	void onConnected(BluetoothDevice device);
    	void onDisconnected(BluetoothDevice device);
    	void onValueChanged(BluetoothDevice device, String info, long[] value);
    	void onFirmwareVersionRead(String firmwareVersion);
    }
    
    public WahooHelper(Context context, BLEListener listener) {
    	mContext = context;
    	// The handler is bound to the main looper, so the scan-stop and timeout runnables run on
    	// the main thread.
    	mHandler = new Handler(mContext.getMainLooper());
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();	    		    
        mBLEListener = listener;
    }
    
    public void startScan()
    {
    	startScan(SCAN_FOREVER);
    }
    
    /**
     * scanPeriod is in milliseconds; SCAN_FOREVER leaves the scan running until stopScan is
     * called.
     */
    public void startScan(final int scanPeriod) 
    {
        if (mBluetoothAdapter == null)
        	return;

        if (sIsScanning==false) {
        	sIsScanning = true;
            
            if (LOG) Log.d(TAG, "[startScan]");
            
            if (mLeScanCallback==null)
            	mLeScanCallback = new MyLeScanCallback();
            
            if (mScannedDevices==null)
            	mScannedDevices = new ArrayList<BLEDevice>();
            
            // Each new scan starts from an empty list, so a device seen in an earlier scan is
            // reported to the listener again.
            mScannedDevices.clear();
            
            // The adapter filters on the Cycling Power service UUID; if the start is refused, the
            // flag is reset so a later call can try again.
            if (!mBluetoothAdapter.startLeScan(new UUID[]{mTargetServiceID}, mLeScanCallback)) {
                sIsScanning = false;
                return;
            }
	        
	        if (mStopScanRunnable==null) {
	        	mStopScanRunnable = new Runnable() {
	        		@Override
	        		public void run() {
	        			stopScan();
	        		}
	        	};
	        }
	        
	        // Posts the stop only for a finite period; a second startScan while scanning is
	        // ignored, so it cannot stack stops.
	        if (mHandler!=null && scanPeriod!=SCAN_FOREVER)
	        	mHandler.postDelayed(mStopScanRunnable, scanPeriod);
        } else
        	if (LOG) Log.d(TAG, "[startScan]Already scanning..");
    }
    
	public void stopScan() 
	{
        // A missing callback means startScan never got that far, so there is no scan to stop.
        if (mBluetoothAdapter == null || mLeScanCallback==null)
        	return;
		    	
    	if (LOG) Log.d(TAG, "[stopScan]");
    				    	
        if (mHandler!=null && mStopScanRunnable!=null) {
        	// Cancels a pending timed stop so it cannot run again after a manual stop.
        	mHandler.removeCallbacks(mStopScanRunnable);
        }

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        
        sIsScanning = false;
    }
    
    /**
     * Uses autoConnect true, so no connection timeout is scheduled.
     */
    public boolean connect(final String address) 
    {
    	return connect(address, true);
    }
    
    public boolean connect(final String address, boolean autoConnect) 
    {
        if (mBluetoothAdapter == null)
        {
        	if (LOG) Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (address == null)
        {
            if (LOG) Log.w(TAG, "[connect]Address is null.");
            return false;
        }
                        
        boolean ret = true;
        
        try {
	        // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
	        // below turns that into false.
	        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        if (device == null) {
	        	if (LOG) Log.w(TAG, "[connect]Device not found.");
	            return false;
	        }
	             	        
	        if (mBluetoothGattCallback==null)
	        	mBluetoothGattCallback = new MyBluetoothGattCallback();
	        
	        // The same address reuses the existing GATT object through connect(); any other
	        // address closes the old connection first, which sends onDisconnected for the old
	        // device.
	        if (mBluetoothGatt!=null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
	            if (LOG) Log.d(TAG, "[connect]Use an existing mBluetoothGatt for connection to " + mBluetoothGatt.getDevice().getName());
	            ret = mBluetoothGatt.connect();
	        } else {	        	
	        	closeBLE();
	        	
	        	if (LOG) Log.d(TAG, "[connect]Creating a new connection to " + device.getName());
	        	mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
	        	// Reports true once connectGatt has been called; whether the link comes up is
	        	// known only through the callback.
	        	ret = true;
	        }
	        
	        // Without auto-connect, give up after CONNECT_TIMEOUT
	        if (autoConnect==false && mHandler!=null) {
	        	
	        	// Cancels an earlier timeout so only the latest connect attempt can time out.
	        	if (mStopConnectRunnable!=null)
	        		mHandler.removeCallbacks(mStopConnectRunnable);
	        	
	        	mStopConnectRunnable = new Runnable() {
					@Override
					public void run() {
						if (mBLEListener!=null)
							mBLEListener.onConnectionTimeout(device);
						
						closeBLE();
					}
				};
				
				// Cancelled by onConnectionStateChange on connect or by closeBLE; otherwise after
				// 30 s the listener gets onConnectionTimeout and the connection is closed.
				mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);				
	        }
        } catch (Exception e) {
        	if (LOG) Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
        	ret = false;
        }
        
        return ret;
    }
    
    public boolean connect(final BluetoothDevice device) 
    {
    	return connect(device, true);
    }
    
    /**
     * Same flow as the address overload, but an existing connection is reused when its device
     * equals the given one, and no address lookup can fail.
     */
    public boolean connect(final BluetoothDevice device, boolean autoConnect) 
    {
        if (mBluetoothAdapter == null)
        {
        	if (LOG) Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
            return false;
        }

        if (device == null)
        {
            if (LOG) Log.w(TAG, "[connect]Device is null.");
            return false;
        }
    	
        boolean ret = true;
        
        try {
	        if (mBluetoothGattCallback==null)
	        	mBluetoothGattCallback = new MyBluetoothGattCallback();
	        
	        if (mBluetoothGatt!=null && mBluetoothGatt.getDevice().equals(device)) {
	            if (LOG) Log.d(TAG, "[connect]Use an existing mBluetoothGatt for connection to " + mBluetoothGatt.getDevice().getName());
	            ret = mBluetoothGatt.connect();
	        } else {	        	
	        	closeBLE();
	        	
	        	if (LOG) Log.d(TAG, "[connect]Creating a new connection to " + device.getName());
	        	mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
	        	ret = true;
	        }
	        
	        // Without auto-connect, give up after CONNECT_TIMEOUT
	        if (autoConnect==false && mHandler!=null) {
	        	
	        	if (mStopConnectRunnable!=null)
	        		mHandler.removeCallbacks(mStopConnectRunnable);
	        	
	        	mStopConnectRunnable = new Runnable() {
					@Override
					public void run() {
						if (mBLEListener!=null)
							mBLEListener.onConnectionTimeout(device);
						
						closeBLE();
					}
				};
				
				mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);				
	        }
        } catch (Exception e) {
        	if (LOG) Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
        	ret = false;
        }

        return ret;
    }

    /**
     * Safe to call with no connection, in which case it only logs; it is also the timeout's
     * cleanup path and runs before any new connection is opened.
     */
    public void closeBLE()
    {
    	if (LOG) Log.d(TAG, "[closeBLE]");
    	
    	if (mBluetoothGatt != null) {
        	mBluetoothGatt.disconnect();
            // disconnect comes before close so the link is dropped first; after close this GATT
            // object gets no more callbacks.
            mBluetoothGatt.close();
            
            // The listener is told directly here, since the closed GATT will not report the
            // disconnect itself.
            if (mBLEListener!=null)
            	mBLEListener.onDisconnected(mBluetoothGatt.getDevice());
            
            mBluetoothGatt = null;
            
            // Removes a pending timeout so it cannot close a later connection.
            if (mStopConnectRunnable!=null) {
	        	mHandler.removeCallbacks(mStopConnectRunnable);
	        	mStopConnectRunnable = null;
			}
        }
    }
    
    /**
     * Callers get a copy, so scan results keep changing without affecting it. The list is created
     * only by startScan; before that an empty list is returned.
     */
    public ArrayList<BLEDevice> getScannedDevices()
    {
    	if (mScannedDevices == null) return new ArrayList<BLEDevice>();
    	return new ArrayList<BLEDevice>(mScannedDevices);
    }
    
    /**
     * Matches device names against a fixed substring and keeps one entry per address.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback
    {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
		{
			String name = device.getName();
			
			// Devices with no advertised name are skipped.
			if (name!=null && name.contains("Wahoo")) {
				boolean isExist = false;
				
				// Duplicate check by address: only a device's first sighting per scan is stored
				// and reported, and later RSSI values are dropped.
				for(BLEDevice d : mScannedDevices) {
					if (d.device.getAddress().equals(device.getAddress())) {
						isExist = true;
						break;
					}
				}
				
				if (isExist==false) {
					if (LOG) Log.d(TAG, "[onLeScan]Wahoo device found. Name: " + name + ", address: " + device.getAddress());
					mScannedDevices.add(new BLEDevice(device, DEVICE_TYPE_WAHOO));
					
					if (mBLEListener!=null)
						mBLEListener.onDeviceDiscovered(device, rssi);
				}
			}
		}    	
    }

    /**
     * After service discovery these callbacks run the setup chain: measurement notify, then
     * control-point indicate, then sensor-location read, then feature read, then command-channel
     * notify, then firmware read. A second GATT request issued before the first completes would be
     * refused, which is why each step waits for the previous callback.
     */
    private class MyBluetoothGattCallback extends BluetoothGattCallback
    {
    	@Override
    	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) 
    	{    		
    		// On connect, discovery starts first; the timeout is cancelled next so a link that
    		// came up is not torn down.
    		if (newState == BluetoothProfile.STATE_CONNECTED) {
    			boolean ret = gatt.discoverServices();        
	            if (LOG) Log.d(TAG, "[onConnectionStateChange]Connected to " + gatt.getDevice().getName() + ". Starting service discovery:" + ret);
	            
	            if (mHandler!=null && mStopConnectRunnable!=null) {
	            	mHandler.removeCallbacks(mStopConnectRunnable);
	            	mStopConnectRunnable = null;
	            }
	            
	            if (mBLEListener!=null)
	            	mBLEListener.onConnected(gatt.getDevice());
	            
	        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {               
	            // A disconnect does not close or clear mBluetoothGatt, so a later connect to the
	            // same device reuses it through connect().
	            if (LOG) Log.d(TAG, "[onConnectionStateChange]Disconnected from " + gatt.getDevice().getName());
        		
	            if (mBLEListener!=null)
	            	mBLEListener.onDisconnected(gatt.getDevice());
	        }
    	}
    	
    	@Override
    	public void onServicesDiscovered(BluetoothGatt gatt, int status)
    	{ 		
    		// A failed discovery only logs, so the setup chain never starts and no measurements
    		// arrive.
    		if (status == BluetoothGatt.GATT_SUCCESS) {
	            if (LOG) Log.d(TAG,  "[onServicesDiscovered]Name: " + gatt.getDevice().getName());
	            
	            if (mTargetServiceID!=null && mTargetCharacteristicID!=null) {
		            BluetoothGattService gattService = gatt.getService(mTargetServiceID);
		            
		            if (gattService!=null) {
		            	BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mTargetCharacteristicID);
		            	
		            	if (gattCharacteristic!=null) {
		            		if (LOG) Log.d(TAG, "[onServicesDiscovered]Found characteristic ID: " + gattCharacteristic.getUuid());
		            		
		            		// Local notification routing plus the descriptor write are both
		            		// needed; the write tells the sensor to start sending, and its result
		            		// comes back in onDescriptorWrite.
		            		gatt.setCharacteristicNotification(gattCharacteristic, true);
		            		BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		            		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);		            		
		            		mBluetoothGatt.writeDescriptor(descriptor);
		            	}
		            }
	            }
	        } else {
	            if (LOG) Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: " + status);
	        }
    	}
    	
    	/**
    	 * Moves the setup chain forward only on success; a failed write stops it.
    	 */
    	@Override
    	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status)
    	{
    		if (LOG) Log.d(TAG,  "[onDescriptorWrite]Status: " + (status==BluetoothGatt.GATT_SUCCESS ? "Success" : status));
    		
    		if (status == BluetoothGatt.GATT_SUCCESS) {
    			
    			// The measurement write leads to the control-point write, the control-point write
    			// leads to the sensor-location read, and any other descriptor write (the command
    			// channel at the end) leads to the firmware read.
    			if (descriptor.getCharacteristic().getUuid().equals(mTargetCharacteristicID)) {
	    			BluetoothGattService gattService = gatt.getService(mTargetServiceID);
		            
		            if (gattService!=null) {
		            	BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mCyclingPowerControlPointCharacteristicID);
		            	
		            	if (gattCharacteristic!=null) {
		            		if (LOG) Log.d(TAG, "[onDescriptorWrite]Found characteristic ID: " + gattCharacteristic.getUuid());
		            						            		
		            		gatt.setCharacteristicNotification(gattCharacteristic, true);
		            		BluetoothGattDescriptor controlPointDescriptor = gattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		            		// The control point uses indications, which the sensor sends with
		            		// acknowledgement, rather than notifications.
		            		controlPointDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);		            		
		            		mBluetoothGatt.writeDescriptor(controlPointDescriptor); 		            	
		            	}
		            } 
    			} else if (descriptor.getCharacteristic().getUuid().equals(mCyclingPowerControlPointCharacteristicID)) {
    				readSensorLocation();
    			} else
    				readFirmwareVersion();
    		}
    	}
    	
    	/**
    	 * The read status is not checked, so a failed sensor-location read still moves the chain
    	 * on to the feature read.
    	 */
    	@Override
    	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status)
    	{
    		if (LOG) Log.d(TAG,  "[onCharacteristicRead]Status: " + (status==BluetoothGatt.GATT_SUCCESS ? "Success" : status) + ", UUID: " + characteristic.getUuid().toString());
    		
    		if (characteristic.getUuid().equals(mSensorLocationCharacteristicID)) {
    			readCyclingPowerFeature();
    		} else if (characteristic.getUuid().equals(mCyclingPowerFeatureCharacteristicID)) {
    			BluetoothGattService gattService = gatt.getService(mTargetServiceID);
	            
	            if (gattService!=null) {
	            	// Subscribes to the command channel once the feature read completes; that
	            	// descriptor write's callback then triggers the firmware read.
	            	BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_ID_COMMAND_CHANNEL);
	            	
	            	if (gattCharacteristic!=null) {
	            		if (LOG) Log.d(TAG, "[onCharacteristicRead]Found characteristic ID: " + gattCharacteristic.getUuid());
	            		
	            		gatt.setCharacteristicNotification(gattCharacteristic, true);
	            		BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
	            		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);		            		
	            		mBluetoothGatt.writeDescriptor(descriptor);
	            	}
	            }
    		} else if (characteristic.getUuid().equals(mFirmwareRevisionCharacteristicID)) {
    			// The firmware bytes are decoded with the platform default charset.
    			String firmwareVersion = new String(characteristic.getValue());
    			
    			if (mBLEListener!=null)
    				mBLEListener.onFirmwareVersionRead(firmwareVersion);
    		}
    	}
    	
    	/**
    	 * Writes from writeCommand finish here; the result is only logged and not passed to the
    	 * listener.
    	 */
    	@Override
    	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status)
    	{
    		if (LOG) Log.d(TAG,  "[onCharacteristicWrite]Status: " + (status==BluetoothGatt.GATT_SUCCESS ? "Success" : status) + ", UUID: " + characteristic.getUuid().toString());
    	}
    	
    	@Override
    	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
    	{
    		String info = "[onCharacteristicChanged]From " + gatt.getDevice().getName();
    		
    		// Matches the measurement characteristic by its 16-bit ID inside the full UUID string.
    		if (characteristic.getUuid().toString().contains(CHARACTERISTIC_ID_CP_MEASUREMENT)) {    		
    			// Only the low flag byte is needed to test bits 0, 2, 4 and 5: pedal balance,
    			// accumulated torque, wheel data and crank data.
    			byte flag = characteristic.getValue()[0];
    			boolean isPBPresent = ((flag & 1) == 1 ? true : false);
    			boolean isATPresent = ((flag>>2 & 1) == 1 ? true : false);
    			boolean isWRPresent = ((flag>>4 & 1) == 1 ? true : false);
    			boolean isCRPresent = ((flag>>5 & 1) == 1 ? true : false);
    			// The full 16-bit flag field, read little-endian from offset 0, is passed on to
    			// the listener as is.
    			long flagValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);    			
    			info += (". Flag: " + flagValue);
    			long powerValue = 0;
    			long accumulatedTorqueValue = 0;
    			long cumulativeWheelRevolutions = 0;
    			long lastWheelEventTime = 0;
    			// Fields begin after the 2-byte flags. For flag 0x0011 (balance and wheel data),
    			// power is read at 2, the offset becomes 5, wheel revolutions are read at 5, and
    			// wheel event time is read at 9.
    			int offset = 2;
    			
    			// Power is signed, so a negative reading keeps its sign.
    			powerValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
    			info += (". Power: " + powerValue);
    			
    			// Skip the pedal power balance byte when present
    			if (isPBPresent)
    				offset++;    		
    			// Steps over the 2-byte power field read above.
    			offset+=2;
    			
    			if (isATPresent) {
    				accumulatedTorqueValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    				info += (". Accumulated Torque: " + accumulatedTorqueValue);
    				offset+=2;    				
    			}
    			
    			// Wheel data is a 4-byte revolution count followed by a 2-byte event time, so the
    			// offset advances 6 bytes in total.
    			if (isWRPresent) {
    				cumulativeWheelRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
    				info += (". Cumulative Wheel Revolutions: " + cumulativeWheelRevolutions);
    				offset+=4;
    				
    				lastWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    				info += (". Last Wheel Event Time: " + lastWheelEventTime);
    				offset+=2;
    			}
    			
    			// Crank values are only logged; they are not put in the array sent to the
    			// listener.
    			if (isCRPresent) {
    				long cumulativeCrankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    				info += (". Cumulative Crank Revolutions: " + cumulativeCrankRevolutions);
    				offset+=2;
    				
    				long lastCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    				info += (". Last Crank Event Time: " + lastCrankEventTime);
    			} 
    			
    			if (LOG) Log.d(TAG, info);
    			
    			if (mBLEListener!=null) {
    				// Order is flag, power, torque, wheel revolutions, wheel event time; any field
    				// missing from the packet stays 0.
    				long[] cpValue = new long[] {flagValue, powerValue, accumulatedTorqueValue, cumulativeWheelRevolutions, lastWheelEventTime};    				
    				mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_CP_MEASUREMENT, cpValue);
    			}
    		}
    	}
    };
    
	/**
	 * Despite the parameter name, serviceId is matched as a characteristic UUID across every
	 * discovered service, and the first match is written; before discovery, or with no match, this
	 * returns false.
	 */
	public boolean writeCommand(byte[] command, UUID serviceId)
	{
    	boolean ret = false;
    	
		if (mBluetoothGatt!=null) {
			
			for(BluetoothGattService s : mBluetoothGatt.getServices())
				if (s.getCharacteristic(serviceId)!=null) {
					ret = writeCharacteristic(command, s.getCharacteristic(serviceId));
					break;
				}
		}		
		
		return ret;
	}   
    
    /**
     * Reads sensor location from the Cycling Power service; the result comes back in
     * onCharacteristicRead, which then reads the feature characteristic.
     */
    private void readSensorLocation()
    {
    	if (mBluetoothGatt!=null) {
    		BluetoothGattService gattService = mBluetoothGatt.getService(mTargetServiceID);
    		
    		if (gattService!=null) {
    			BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mSensorLocationCharacteristicID);
        		
        		if (gattCharacteristic!=null)
        			mBluetoothGatt.readCharacteristic(gattCharacteristic);
        	}
    	}
    }
    
    /**
     * Its read result makes onCharacteristicRead subscribe to the command channel.
     */
    private void readCyclingPowerFeature()
    {
    	if (mBluetoothGatt!=null) {
    		BluetoothGattService gattService = mBluetoothGatt.getService(mTargetServiceID);
    		
    		if (gattService!=null) {
    			BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mCyclingPowerFeatureCharacteristicID);
        		
        		if (gattCharacteristic!=null)
        			mBluetoothGatt.readCharacteristic(gattCharacteristic);
        	}
    	}
    }
    
    /**
     * Reads from the Device Information service; onCharacteristicRead hands the decoded string to
     * onFirmwareVersionRead.
     */
    private void readFirmwareVersion()
    {
    	if (mBluetoothGatt!=null) {
    		BluetoothGattService gattService = mBluetoothGatt.getService(mFirmwareRevisionServiceID);
    		
    		if (gattService!=null) {
    			BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mFirmwareRevisionCharacteristicID);
        		
        		if (gattCharacteristic!=null)
        			mBluetoothGatt.readCharacteristic(gattCharacteristic);
        	}
    	}
    }
        
    private boolean writeCharacteristic(byte[] command, BluetoothGattCharacteristic characteristic) 
	{
		boolean ret = false;
		
		if (mBluetoothGatt!=null && characteristic!=null) {
			characteristic.setValue(command);
			// True means only that the write was queued; the outcome arrives in
			// onCharacteristicWrite.
			ret = mBluetoothGatt.writeCharacteristic(characteristic);
		}
		
		return ret;
	} 
}
