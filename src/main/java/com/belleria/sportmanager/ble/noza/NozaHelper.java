/*
 * Scans for Bluetooth LE cycling-power devices, connects to one over GATT, and forwards events to
 * a BLEListener. A scan filtered on the Cycling Power service feeds MyLeScanCallback, which keeps
 * a list without duplicate addresses. connect opens a BluetoothGatt, and MyBluetoothGattCallback
 * drives the rest. On connection it discovers services, then either writes a two-byte DFU command
 * (when performDFU set the flag) or enables Cycling Power Measurement notifications, whose
 * descriptor write triggers a software-revision read that may switch the command-channel UUIDs.
 * The scan flag is static and shared by all instances; the GATT handle, timeouts and channel UUIDs
 * belong to each instance.
 */
package com.belleria.sportmanager.ble.noza;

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
import android.os.SystemClock;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEDevice;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NozaHelper {

	private static final String TAG = "Tool_NozaHelper";
	private static final boolean LOG = false;
	
    private static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL_NOZA = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");	// DFU command channel
    private static final UUID CHARACTERISTIC_ID_COMMAND_CHANNEL_ZWIFT = UUID.fromString("a026e005-b5a3-f393-e0a9-e50e24dcca9e");	// for zwift
    
    // new command channels for BT204.2.1.01 and later
    private static final UUID CHARACTERISTIC_ID_NEW_COMMAND_CHANNEL_NOZA = UUID.fromString("a026e002-0a7d-4ab3-97fa-f1500f9feb8b");   // DFU command channel
    private static final UUID CHARACTERISTIC_ID_NEW_COMMAND_CHANNEL_ZWIFT = UUID.fromString("a026e005-0a7d-4ab3-97fa-f1500f9feb8b");
    
    /**
     * 16-bit assigned numbers as hex strings; the constructor expands each one to a full UUID on
     * the Bluetooth base UUID.
     */
    private static final String SERVICE_ID_CYCLING_POWER = "1818";
    private static final String CHARACTERISTIC_ID_CP_MEASUREMENT = "2a63";
    
    // to check the software revision for BT204.2.1.01
    private static final String SERVICE_ID_DEVICE_INFORMATION = "180a";
    private static final String CHARACTERISTIC_ID_SOFTWARE_REVISION = "2a28";
    
	/**
	 * Milliseconds a direct-mode (autoConnect false) connect may take before the timeout runnable
	 * reports it and closes the GATT.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * Sentinel meaning no stop is scheduled; startScan tests the literal -1, so only that exact
	 * value disables the stop.
	 */
	private static final int SCAN_FOREVER = -1;
	private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Type tag stored with every device MyLeScanCallback adds to the scan list.
	 */
	public static final int DEVICE_TYPE_NOZA = 181016;
	
	private ArrayList<BLEDevice> mScannedDevices;
    private Context mContext;
    private Handler mHandler;
	/**
	 * Pending runnables on mHandler; the connect one is replaced on each direct-mode connect and
	 * cleared when a connection completes or closeBLE runs.
	 */
	private Runnable mStopScanRunnable;
	private Runnable mStopConnectRunnable;
	private BluetoothAdapter mBluetoothAdapter;
	private MyLeScanCallback mLeScanCallback;
	private BluetoothGatt mBluetoothGatt;
	private MyBluetoothGattCallback mBluetoothGattCallback;
	
	private UUID mTargetServiceID;
    private UUID mTargetCharacteristicID;
    /**
     * Channel used for the DFU write. It starts on the older UUID and is never switched back, so a
     * later DFU connect in the same instance keeps the newer channel once one has been read.
     */
    private UUID mTargetCharacteristicRxUUID = CHARACTERISTIC_ID_COMMAND_CHANNEL_NOZA;
    /**
     * Updated in the same step as the rx channel, so a caller reading it after
     * onFirmwareVersionRead sees the matching channel.
     */
    public UUID characteristic_write_UUID_Zwift = CHARACTERISTIC_ID_COMMAND_CHANNEL_ZWIFT;
    private UUID mSoftwareRevisionServiceID; // for BT204: 0x180a
    private UUID mSoftwareRevisionCharacteristicID; // for BT204: 0x2a28
    
	private BLEListener mBLEListener;

	/**
	 * Set by performDFU and reset in onServicesDiscovered, so it selects the DFU path for a single
	 * service discovery.
	 */
	private boolean bEnableDfuMode;
	
    /**
     * Static, so one instance's scan blocks startScan on every other instance until some instance
     * calls stopScan.
     */
    private static boolean sIsScanning = false;

    public NozaHelper(Context context, BLEListener listener) {

    	mScannedDevices = null;
    	mContext = null;
    	mHandler = null;
    	mStopScanRunnable = null;
    	mStopConnectRunnable = null;
    	mBluetoothAdapter = null;
    	mLeScanCallback = null;
    	mBluetoothGatt = null;
    	mBluetoothGattCallback = null;
    	
    	// Example: "1818" parses to 0x1818 and formats as 00001818-0000-1000-8000-00805f9b34fb;
    	// the other three follow the same pattern.
    	mTargetServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(SERVICE_ID_CYCLING_POWER, 16)));
        mTargetCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(CHARACTERISTIC_ID_CP_MEASUREMENT, 16)));
        mSoftwareRevisionServiceID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(SERVICE_ID_DEVICE_INFORMATION, 16)));
        mSoftwareRevisionCharacteristicID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.valueOf(CHARACTERISTIC_ID_SOFTWARE_REVISION, 16)));
    	mBLEListener = null;

    	bEnableDfuMode = false;

    	/*
    	 * Initialize
    	 * */
    	mContext = context;
    	// Main-looper handler: the scan stop and connect timeout run here, as does the timeout
    	// cancel posted from the GATT callback.
    	mHandler = new Handler(mContext.getMainLooper());
    	
    	BluetoothManager btMgr = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    	// getAdapter yields null on hardware without Bluetooth, and every scan and connect method
    	// then returns early.
    	mBluetoothAdapter = btMgr.getAdapter();
    	
    	mBLEListener = listener;
    }
   	
	public void startScan() {
		startScan(SCAN_FOREVER);
	}

	/**
	 * Returns with no effect if there is no adapter or any instance is already scanning. The
	 * result list is cleared on each start, so earlier results are lost. A positive expiry posts
	 * stopScan after that many milliseconds; 0 posts it for the next main-loop turn.
	 */
	public void startScan(int expireMillesecond) {
		if (mBluetoothAdapter == null
				|| sIsScanning) {
			return;
		}
		
		sIsScanning = true;
		
		if (mLeScanCallback == null) {
			mLeScanCallback = new MyLeScanCallback();
		}
		
		if (mScannedDevices == null) {
			mScannedDevices = new ArrayList<BLEDevice>();
		}
		
		mScannedDevices.clear();

		// If the platform refuses to start the scan, the flag is rolled back so a later call can
		// try again.
		if (!mBluetoothAdapter.startLeScan(new UUID[] { mTargetServiceID }, mLeScanCallback)) {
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

		if (mHandler != null && expireMillesecond != -1) {
			mHandler.postDelayed(mStopScanRunnable, expireMillesecond);
		}
	}

	/**
	 * Returns before touching the static flag when this instance never scanned. Removing the
	 * pending stop first keeps an old runnable from cutting a later scan short.
	 */
	public void stopScan() {
		if (mBluetoothAdapter == null || mLeScanCallback == null) {
			return;
		}
		
		if (mHandler != null && mStopScanRunnable != null) {
			mHandler.removeCallbacks(mStopScanRunnable);
		}
		
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		
		sIsScanning = false;
	}
   	
	/**
	 * @param address: Device address.
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously 
	 * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
    public boolean connect(String address) {
    	return connect(address, true);
    }

	/**
	 * @param address: Device address.
	 * @param autoConnect: whether to directly connect to the remote device (false) or to automatically connect as soon as the remote device becomes available (true).
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously 
	 * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public boolean connect(String address, boolean autoConnect) {
		// An existing GATT for the same address is reused through connect(); otherwise closeBLE
		// drops the old one, reporting onDisconnected for the old device, and a new GATT is
		// opened. Only direct mode arms the timeout; the one-argument overload passes autoConnect
		// true and never times out. An invalid address makes getRemoteDevice throw, and the catch
		// turns that into false.
		boolean result = true;

		if (mBluetoothAdapter == null) {
			Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
			result = false;
		}
		else if (address == null) {
			Log.w(TAG, "[connect]Address is null.");
			result = false;
		}
		else {
			final BluetoothDevice device;

			try {
				device = mBluetoothAdapter.getRemoteDevice(address);
				
				if (device == null) {
					Log.w(TAG, "[connect]Device not found.");
					result = false;
				}
				else {
					if (mBluetoothGattCallback == null) {
						mBluetoothGattCallback = new MyBluetoothGattCallback();
					}

					if (mBluetoothGatt != null
							&& address.equals(mBluetoothGatt.getDevice().getAddress())
							) {
						result = mBluetoothGatt.connect();
					}
					else {
						closeBLE();
						mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
					}

					/*
					 * Start to connect for 30 seconds if set to direct mode
					 * */
					if (!autoConnect && mHandler != null) {
						// An earlier timeout is removed so that only the latest connect attempt
						// can fire.
						if (mStopConnectRunnable != null) {
							mHandler.removeCallbacks(mStopConnectRunnable);
						}
						
						mStopConnectRunnable = new Runnable() {
							
							@Override
							public void run() {
								// The timeout reports and then closes, and closeBLE calls
								// onDisconnected too, so a listener sees onConnectionTimeout
								// followed by onDisconnected.
								if (mBLEListener != null) {
									mBLEListener.onConnectionTimeout(device);
								}
								
								closeBLE();
							}
						};
						
						mHandler.postDelayed(mStopConnectRunnable, CONNECT_TIMEOUT);
					}
				}
			}
			catch (Exception e) {
				Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
				result = false;
			}
		}

		return result;
	}

	/**
	 * @param device: BLE device.
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously 
	 * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public boolean connect(BluetoothDevice device) {
		return connect(device, true);
	}
	
	public boolean connect(final BluetoothDevice device, boolean autoConnect) {
		// Same flow as connect(String, boolean), but the existing GATT is matched by
		// BluetoothDevice equality instead of by address string.
		boolean result = true;

		if (mBluetoothAdapter == null) {
			Log.w(TAG, "[connect]BluetoothAdapter not initialized.");
			result = false;
		}
		else if (device == null) {
			Log.w(TAG, "[connect]Device is null.");
			result = false;
		}
		else {
			try {
				if (mBluetoothGattCallback == null) {
					mBluetoothGattCallback = new MyBluetoothGattCallback();
				}

				if (mBluetoothGatt != null
						&& mBluetoothGatt.getDevice().equals(device)
						) {
					result = mBluetoothGatt.connect();
				}
				else {
					closeBLE();
					mBluetoothGatt = device.connectGatt(mContext, autoConnect, mBluetoothGattCallback);
				}

				/*
				 * Start to connect for 30 seconds if set to direct mode
				 * */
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
			}
			catch (Exception e) {
				Log.w(TAG, "[connect]Failed to start to the device, error: " + e.toString());
				result = false;
			}
		}

		return result;
	}
    
    public boolean performDFU(String address) {
    	 // Set before connecting, so the next successful service discovery writes the DFU command
    	 // instead of enabling notifications; autoConnect is true here, so no timeout is armed.
    	 bEnableDfuMode = true;
    	 return connect(address);
    }
    
    public void quitDFU() {
   	 // Only clears the flag; once service discovery has run, the command has already been sent.
   	 bEnableDfuMode = false;
   }
	
    public void closeBLE() {
    	// A second call does nothing. The listener gets the device from the closed GATT before the
    	// field is nulled; after that, writes return false until a new connect.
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
		// Returns a copy, so callers cannot change the scan list. The list only exists after the
		// first startScan; before that an empty list is returned.
		if (mScannedDevices == null) {
			return new ArrayList<BLEDevice>();
		}
		return new ArrayList<BLEDevice>(mScannedDevices);
	}

	/**
	 * Compares dot-separated parts pairwise: when both are all digits, by value through
	 * BigInteger, so long digit runs cannot overflow; otherwise by String.compareTo. Example:
	 * "BT204.2.10" against "BT204.2.9" has equal "BT204" and "2", then 10 > 9 gives a positive
	 * result. If all shared parts match, the longer wins: "1.2" against "1.2.0" gives -1; "01" and
	 * "1" compare equal.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			int c;
			if (pa[i].matches("[0-9]+") && pb[i].matches("[0-9]+")) {
				c = new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]));
			} else {
				c = pa[i].compareTo(pb[i]);
			}
			if (c != 0) {
				return c;
			}
		}
		return pa.length - pb.length;
	}

	private static long intValueOrZero(BluetoothGattCharacteristic c, int format, int offset) {
		// getIntValue yields null when the value is too short for the format at that offset;
		// mapping that to 0 lets the measurement parser read optional fields without a null
		// unboxing.
		Integer v = c.getIntValue(format, offset);
		return v != null ? v : 0;
	}

	
	///////////////////////////////////////////////////////////////////////////////////////
	public boolean writeCommand(byte[] command, UUID target_characteristic_uuid) {
		// Writes to the first discovered service holding the UUID. Returns false if there is no
		// GATT, discovery has not finished, the characteristic is absent or the write was not
		// initiated. True means only that the write was queued; the outcome arrives in
		// onCharacteristicWrite.
		boolean result = false;
		
		if (mBluetoothGatt != null) {
			for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
				BluetoothGattCharacteristic target_characteristic = gattService.getCharacteristic(target_characteristic_uuid);
				if (target_characteristic != null) {
					result = writeCharacteristic(command, target_characteristic);
					break;
				}
			}
		}
		
		return result;
	}
	
	/*
	 * For BT204 firmware version checking.
	 * */
	private void readFirmwareVersion() {
        // The read is asynchronous and its value arrives in onCharacteristicRead; if the service
        // or characteristic is absent, nothing is read and onFirmwareVersionRead is never called.
        if (mBluetoothGatt != null) {
            BluetoothGattService service = null;
            BluetoothGattCharacteristic characteristic;

            service = mBluetoothGatt.getService(mSoftwareRevisionServiceID);
            
            if (service != null) {
                characteristic = service.getCharacteristic(mSoftwareRevisionCharacteristicID);
                if (characteristic != null) {
                	mBluetoothGatt.readCharacteristic(characteristic);
                }
            }
        }
    }
	
    private boolean writeCharacteristic(byte[] data, BluetoothGattCharacteristic gattCharacteristic) {
    	boolean result = false;
    	
        if (mBluetoothGatt != null) {
            if (gattCharacteristic != null) {
            	gattCharacteristic.setValue(data);
                result = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            }
        }
        
        return result;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    
	public interface BLEListener {
		/**
		 * Called once per address per scan, with the RSSI of the first sighting only.
		 */
		void onDeviceDiscovered(BluetoothDevice device, int rssi);
		
		void onConnected(BluetoothDevice device);

		void onConnectionTimeout(BluetoothDevice device);

		/**
		 * Sent both from closeBLE and from a disconnected state change.
		 */
		void onDisconnected(BluetoothDevice device);

		/**
		 * values holds, in order: flags, power, accumulated torque, cumulative wheel revolutions
		 * and last wheel event time; fields absent from the packet are 0.
		 */
		void onValueChanged(BluetoothDevice device, String characteristicID, long[] values);
		
		/**
		 * Receives the revision with its first four characters removed.
		 */
		void onFirmwareVersionRead(String version);
	}

	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		
		/**
		 * Needs a name containing one of the markers, and the regex must find at least one
		 * character, a non-digit, then digits: "NOZA 1234" passes with group "1234", while "NOZA"
		 * alone fails. Unnamed devices are skipped. Duplicates are caught by address, so a renamed
		 * re-advertisement is not reported again.
		 */
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			boolean isNotInList = true;
			boolean isNozaDevice = false;
			String deviceName = device.getName();
			
	    	if (deviceName != null) {
				if (deviceName.contains("NOZA")
						|| deviceName.contains("Noza")
						|| deviceName.contains("noza")
						|| deviceName.contains("POWER+V3")
						|| deviceName.contains("Ntrainer")
				) {
					isNozaDevice = true;
					
					// only show devices that have at least one number behind the name
					try {
						Pattern pattern = Pattern.compile(".+[^0-9]([0-9]+)");
						Matcher matcher = pattern.matcher(deviceName);
						if (matcher.find() && matcher.group(1) != null && !matcher.group(1).isEmpty()){
							isNozaDevice = true;
						} else {
							isNozaDevice = false;
						}
					} catch (Exception ex) {
						isNozaDevice = false;
					}
				}
			}
			
			if (isNozaDevice) {
				// startScan creates this list before the scan starts, so it exists whenever the
				// callback runs.
				for (BLEDevice dev : mScannedDevices) {
					if (dev.device.getAddress().equals(device.getAddress())) {
						isNotInList = false;
						break;
					}
				}
				
				if (isNotInList) {
					mScannedDevices.add(new BLEDevice(device, DEVICE_TYPE_NOZA));
					
					if (mBLEListener != null) {
						mBLEListener.onDeviceDiscovered(device, rssi);
					}
				}
			}
		}
	}

	private class MyBluetoothGattCallback extends BluetoothGattCallback {
		
		/**
		 * Only the new state is checked here. On connect, service discovery starts first, and the
		 * rest continues in onServicesDiscovered. Listener calls here run on the GATT callback
		 * thread, not the main looper.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
				
				// A completed connection cancels the pending direct-mode timeout on the main
				// looper, where the timeout runs.
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mStopConnectRunnable != null) {
								mHandler.removeCallbacks(mStopConnectRunnable);
								mStopConnectRunnable = null;
							}
						}
					});
				}
				
				if (mBLEListener != null) {
					mBLEListener.onConnected(gatt.getDevice());
				}
				
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (mBLEListener != null) {
					mBLEListener.onDisconnected(gatt.getDevice());
				}
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// One discovery runs either the DFU write or notification setup, never both; no
				// revision read happens on the DFU path, so the rx UUID is whatever an earlier
				// read left.
				if (bEnableDfuMode) {
					int retry_times = 0;
					
					bEnableDfuMode = false;
					
					/*
					 * Send the DFU command, trying up to three times
					 * */
					byte[] command = {(byte) 0xea, (byte) 0xa8};
					
					// Up to three attempts, sleeping one second after each failure on this
					// callback thread: three failures sleep three seconds in all and then stop
					// without reporting.
					do {
						retry_times++;
						
						boolean result = writeCommand(command, mTargetCharacteristicRxUUID);
						
						if (!result) {
							SystemClock.sleep(1000);
						}
						else {
							break;
						}
					}
					while (retry_times < 3);
				}
				else {
					
					// Notifications need both the local flag and a write of the Client
					// Characteristic Configuration descriptor; that write's completion chains to
					// the revision read, so only one GATT operation is in flight at a time.
					if (
							mTargetServiceID != null
							&& mTargetCharacteristicID != null
					) {
						
						BluetoothGattService gattService = gatt.getService(mTargetServiceID);
						if (gattService != null) {
							final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(mTargetCharacteristicID);
							if (characteristic != null) {
								gatt.setCharacteristicNotification(characteristic, true);
								
			                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			                    mBluetoothGatt.writeDescriptor(descriptor);
							}
						}
					}
				}
			}
			else {
				Log.w(TAG, "[onServicesDiscovered]Unsuccessful, status: " + status);
			}
		}
		
		/**
		 * Runs for any descriptor write, whatever its status, and always starts the revision read.
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// read software revision
			readFirmwareVersion();
		}
		
		/*
		* Read software revision
		* */
	    @Override
	    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	        if (characteristic.getUuid().equals(mSoftwareRevisionCharacteristicID)
	        		&& status == BluetoothGatt.GATT_SUCCESS
	        		&& characteristic.getValue() != null) {
	            // The bytes are decoded with the platform default charset.
	            final String firmwareVersion = new String(characteristic.getValue());
	            if (firmwareVersion.length() < 4) {
	            	return;
	            }
				
				/*
				* BT204.2.1.01 and later use the new command channels
				* - rx: a026e002, tx: a026e005
				* */
	            String actualFirmwareVersion = firmwareVersion.substring(4);
				// The first four characters of the revision string are dropped, so the value must
				// be at least four characters long. Dot-separated numeric parts are compared as
				// numbers, other parts in string order.
				if (compareVersion(actualFirmwareVersion, "BT204.2.1.01") >= 0) {
					mTargetCharacteristicRxUUID = CHARACTERISTIC_ID_NEW_COMMAND_CHANNEL_NOZA;
					characteristic_write_UUID_Zwift = CHARACTERISTIC_ID_NEW_COMMAND_CHANNEL_ZWIFT;	
				}
				
				if (mBLEListener != null) {
					mBLEListener.onFirmwareVersionRead(actualFirmwareVersion);
				}
	        }
	    }
	    
		/**
		 * Write outcomes, including the DFU command's, are not acted on.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			String debug_message = "[onCharacteristicChanged]From " + gatt.getDevice().getName();
			
			UUID characteristic_id = characteristic.getUuid();
			
            // Matched by substring of the UUID text, so any characteristic whose UUID string
            // contains "2a63" goes through this parser.
            if (characteristic_id.toString().contains(CHARACTERISTIC_ID_CP_MEASUREMENT)) {
            	// Cycling Power Measurement
                Long cp_flag = Long.valueOf(intValueOrZero(characteristic, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
                debug_message += ". Flag: " + cp_flag;
                Long cp_strength = Long.valueOf(intValueOrZero(characteristic, BluetoothGattCharacteristic.FORMAT_UINT16, 2));
                debug_message += ". Power: " + cp_strength;
                int cp_offset = 4;
                // Bit 0 marks one byte of pedal power balance, which is skipped, not returned.
                if ((cp_flag & 0x01) != 0) {
                	cp_offset += 1;
                }
                Long cp_accumulated_torque = Long.valueOf(0);
                // Example: flags 0x15 (bits 0, 2 and 4) move the offset from 4 to 5 for the
                // balance byte. Torque is read at 5, the offset becomes 7, wheel revolutions are
                // read as uint32 at 7 and the event time at 11.
                if ((cp_flag & 0x04) != 0) {
                	cp_accumulated_torque = Long.valueOf(intValueOrZero(characteristic, BluetoothGattCharacteristic.FORMAT_UINT16, cp_offset));
                	cp_offset += 2;
                }
                debug_message += ". Accumulated Torque: " + cp_accumulated_torque;
                Long cp_cumulative_wheel_revolutions = Long.valueOf(0);
                Long cp_last_wheel_event_time = Long.valueOf(0);
                // The offset is not advanced after wheel data because no later field is parsed;
                // bits 0x02 and 0x08 carry no data of their own and are not checked.
                if ((cp_flag & 0x10) != 0) {
                	cp_cumulative_wheel_revolutions = Long.valueOf(intValueOrZero(characteristic, BluetoothGattCharacteristic.FORMAT_UINT32, cp_offset));
                	cp_last_wheel_event_time = Long.valueOf(intValueOrZero(characteristic, BluetoothGattCharacteristic.FORMAT_UINT16, cp_offset + 4));
                }
                debug_message += ". Cumulative Wheel Revolutions: " + cp_cumulative_wheel_revolutions;
                debug_message += ". Last Wheel Event Time: " + cp_last_wheel_event_time;
                
                if (mBLEListener != null) {
                    mBLEListener.onValueChanged(gatt.getDevice(), CHARACTERISTIC_ID_CP_MEASUREMENT, 
                    			new long[] {cp_flag, cp_strength, cp_accumulated_torque, cp_cumulative_wheel_revolutions, cp_last_wheel_event_time});
                }
            }
		}
	}
	
}
