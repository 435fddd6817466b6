/*
 * Connects the app to its saved BLE trainer, heart-rate sensor and cadence sensor, and relays what
 * those devices report. init wires callbacks into BLEGateway: connection changes show toasts while
 * the app is in the foreground and record trainer usage, and firmware, smoothing and
 * fitness-machine reports are re-sent as broadcasts on one shared action. It then asks the user to
 * turn on Bluetooth if needed and starts autoConnect. That method's background thread waits for
 * the adapter, may scan, and connects the three saved devices in turn, while a static flag stops a
 * second call from starting another thread. getMD5 and LongToDateString are standalone helpers for
 * file hashing and timestamp formatting.
 */
package com.belleria.workout.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.BLEScanner;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.workout.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 裝置訊號傳輸的工具程式。<br>
 * 基本上, 各自定目的功能實現在鏈結 {@link BLEGateway} 所連接的 \n
 * 各自 Helper 裡, see [com.belleria.sportmanager.ble]. \n
 */
public class DeviceUtility {
    private static final String TAG = "Tool_DeviceUtility";

    // BLE auto-connect retry, see [autoConnect()]
    private static final int AutoConnectRetryDelayMS = 5000;
    /**
     * Upper bound on how many delay-length sleeps autoConnect makes while the adapter is off; once
     * reached, it goes on to connect anyway.
     */
    private static final int AutoConnectRetryWaitForBLE = 240; // 20 minutes

    /**
     * Call once with a long-lived context, because every listener registered here keeps it for
     * toasts, preferences, activities and broadcasts. The listeners are installed before
     * autoConnect starts, so the first connection already triggers the toast and usage record.
     */
    public static void init(final Context context)
    {
        BLEGateway.registerTrainerConnectionStateListener(new BLEGateway.ConnectionStateListener() {
            @Override
            public void onConnected()
            {
                // Toasts appear only while the app is in the foreground; usage below is recorded
                // either way.
                if (!AppStateMonitor.isAppInBackground())
                {
                    final String toastText = DeviceSharedPreferences.readTrainer(context).name + "："  + context.getResources().getString(R.string.MyDevice_Status_Connected);
                    // The toast is posted to the main looper, so it is shown on the UI thread
                    // whatever thread reports the connection.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // 連接 Trainer 時使用紀錄
                if (DeviceSharedPreferences.readTrainer(context).type == DeviceConstant.DEVICE_TYPE_NOZA) {
                    DeviceUsage.AddUsage(context,"NOZA-N1-" + DeviceSharedPreferences.readTrainerSN(context));
                }
                if (DeviceSharedPreferences.readTrainer(context).type == DeviceConstant.DEVICE_TYPE_MAGENE)
                {
                    // Usage ids for this trainer type come from the saved name, with spaces turned
                    // into hyphens and the fixed prefix added once. For example, "S 3" becomes
                    // "S-3" and is then recorded with the prefix; a name already carrying the
                    // prefix is kept as is.
                    String tempTrainerName = DeviceSharedPreferences.readTrainer(context).name.replace(" ", "-");
                    if (!tempTrainerName.startsWith("NOZA-S-"))
                    {
                        tempTrainerName = "NOZA-S-" + tempTrainerName;
                    }
                    DeviceUsage.AddUsage(context, tempTrainerName);
                }
            }

            @Override
            public void onDisconnected() {
                if (!AppStateMonitor.isAppInBackground())
                {
                    final String toastText = DeviceSharedPreferences.readTrainer(context).name + "："  + context.getResources().getString(R.string.MyDevice_Status_Not_Connected);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        checkBLEAndWarn(context);
        autoConnect(context);

        // 將目前使用者設定過的一些參數套用到裝置串接
        BLEGateway.setTrainerWheelSize(DeviceSharedPreferences.readTrainerWheelSize(context));
        BLEGateway.setPowerFilterEnabled(DeviceSharedPreferences.readPowerFilterEnabled(context));

        // 註冊事件監聽
        BLEGateway.setEventListener(new BLEGateway.EventListener() {
            @Override
            public void onFirmwareVersionRead(final String version) {
                // The stored firmware version is rewritten only when a non-null version differs
                // from it. A null version leaves storage alone but is still compared and broadcast
                // below.
                if (version != null)
                {
                    String lastVersion = DeviceSharedPreferences.readTrainerFirmwareVersion(context);
                    if (!version.equals(lastVersion))
                    {
                        DeviceSharedPreferences.writeTrainerFirmwareVersion(context, version);
                    }
                }

                // 讀取韌體版本時比對, 是否有最新版本的韌體可以更新
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The server lookup runs on its own thread so the callback returns at
                        // once. The dialog is started with FLAG_ACTIVITY_NEW_TASK because the
                        // context need not be an activity.
                        String[] versionInfo = TrainerFirmwareHelper.getVersionInfoFromServer(context);
                        // The versions are compared part by part, numbers as numbers. The dialog
                        // appears only when the server version is the newer one, and never when
                        // either one is null.
                        if (versionInfo != null && version != null && NozaHelper.compareVersion(versionInfo[0], version) > 0)
                        {
                            BLEDevice.saved dev = DeviceSharedPreferences.readTrainer(context);
                            // For the one trainer type checked here, the update dialog opens only
                            // when the saved name starts with the prefix. Every other type always
                            // gets the dialog when the server version is newer.
                            if (dev.type != DeviceConstant.DEVICE_TYPE_MAGENE || dev.name.startsWith("NOZA-S"))
                            {
                                Intent intent = new Intent(context, DialogActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("Type", 190222);
                                context.startActivity(intent);
                            }
                        }
                    }
                }).start();

                // 廣播韌體版本資訊
                Intent broadcast = new Intent("com.belleria.workout.broadcast");
                // All three reports share one broadcast action, so receivers tell them apart by
                // which extra key is present.
                broadcast.putExtra("Firmware.Version", version);
                context.sendBroadcast(broadcast);
            }

            @Override
            public void onDataSmoothRead(final boolean enabled) {
                // 是否有開啟資訊平滑功能的通知, 由 BLE 裝置發送過來
                Intent broadcast = new Intent("com.belleria.workout.broadcast");
                // The flag is sent as a one-element boolean array rather than a plain boolean
                // extra, so receivers must read it as an array.
                broadcast.putExtra("Data.Smooth", new boolean[]{ enabled });
                context.sendBroadcast(broadcast);
            }

            @Override
            public void onFitnessMachineFeatureRead(final boolean[] feature, final boolean[] control) {
                // Fitness machine device feature & controllable parameter info
                Intent broadcast = new Intent("com.belleria.workout.broadcast");
                broadcast.putExtra("Fitness.Machine.Supported", feature);
                broadcast.putExtra("Fitness.Machine.Controls", control);
                context.sendBroadcast(broadcast);
            }
        });

        // The upload is started after the listeners and the connection attempt have been set up.
        DeviceUsage.uploadUsage(context); // 上傳使用紀錄
    }

    // 如果手機 BLE 功能尚未開啟, 就顯示系統 BLE 開關訊息, 並透過此訊息讓使用者開啟: 由 [init()] 叫用.
    public static void checkBLEAndWarn(final Context context) {
        // The enable request is an activity start, so it needs FLAG_ACTIVITY_NEW_TASK when the
        // context is not an activity.
        if(!checkBLE(context)) {
            Intent enableList = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableList);
        }
    }

    // 檢查 BLE 功能是否已開啟.
    public static boolean checkBLE(final Context context) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager or adapter counts as Bluetooth being off, so this returns
        // false.
        BluetoothAdapter mBluetoothAdapter = bm != null ? bm.getAdapter() : null;
        boolean bEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        Log.d(TAG, "[checkBLE]BLE enabled: " + bEnabled);
        return bEnabled;
    }

    // 是否正進行自動連接
    private static boolean sbIsAutoConnecting = false;

    // 自動連接此前儲存的裝置: 由 [init()] 叫用.
    public static void autoConnect(final Context context)
    {
        // The flag is set before the thread starts and cleared only after all three connect calls,
        // so calls in between return immediately.
        if (sbIsAutoConnecting)
            return;
        sbIsAutoConnecting = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 檢查 BLE 功能是否可用, 如果不可用, 就等 BLE 開起來
                int retryCount = 0;
                // The count is compared before it is incremented, so at most 240 sleeps of 5000 ms
                // happen before the loop gives up and the connects still run.
                while (!checkBLE(context) && retryCount++ < AutoConnectRetryWaitForBLE) {
                    Log.d(TAG, "[autoConnect]BLE not enabled, waiting & retry#" + retryCount);
                    SystemClock.sleep(AutoConnectRetryDelayMS); // 5 sec.
                }

                // On API 28 and above, the thread always sleeps 6500 ms, whether or not a scan was
                // started. This outlasts the 6000 ms scan, so its results can arrive before the
                // connects.
                if (Build.VERSION.SDK_INT >= 28)
                {
                    // SDK 28 以上, 若已儲存的裝置尚未被發現, 先掃描
                    if (shouldScanBLE(context))
                    {
                        new BLEScanner(context, null, null).startScan(6000);
                    }
                    SystemClock.sleep(6500);
                }

                // Connects run in a fixed order, trainer first. Each reads its device from
                // preferences again, so changes saved during the wait are used.
                connectTrainer(context);
                connectHRM(context);
                connectCSC(context);

                sbIsAutoConnecting = false;
            }
        }).start();
    }

    /// 先檢查一下已儲存的 BLE-Device 是否可以建立連線
    private static boolean shouldScanBLE(final Context context) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bm.getAdapter();
        boolean scan = false;

        // 訓練台
        BLEDevice.saved trainer = DeviceSharedPreferences.readTrainer(context);
        // A null name from getRemoteDevice means the adapter knows no name for that address, which
        // is taken as the device not yet being discovered. Checks stop at the first such device,
        // in the order trainer, heart-rate sensor, cadence sensor.
        if (trainer.address != null && mBluetoothAdapter.getRemoteDevice(trainer.address).getName() == null) {
            scan = true;
        }
        if (scan)
            return true;

        // 心率裝置
        BLEDevice.saved hrm = DeviceSharedPreferences.readHRM(context);
        if (hrm.address != null) {
            // Saved devices without an address are skipped and leave scan unchanged.
            scan = mBluetoothAdapter.getRemoteDevice(hrm.address).getName() == null;
        }
        if (scan)
            return true;

        // 踏頻感測器
        BLEDevice.saved csc = DeviceSharedPreferences.readCSC(context);
        if (csc.address != null) {
            scan = mBluetoothAdapter.getRemoteDevice(csc.address).getName() == null;
        }

        return scan; // 用於函式 [autoConnect()]
    }

    // 連接已儲存的訓練台裝置.
    private static void connectTrainer(final Context context) {
        BLEDevice.saved dev = DeviceSharedPreferences.readTrainer(context);
        Log.d(TAG, "[connectTrainer]Trainer name: " + dev.name + ", address: " + dev.address + ", type: " + dev.type);

        // A saved trainer whose type matches none of the three constants leads to no connect call.
        if(dev.type == DeviceConstant.DEVICE_TYPE_NOZA) {
            BLEGateway.getNozaHelper(context).connect(dev.address);
        }
        else if(dev.type == DeviceConstant.DEVICE_TYPE_MAGENE) {
            BLEGateway.getMageneHelper(context).connect(dev.address);
        }
        else if(dev.type == DeviceConstant.DEVICE_TYPE_WAHOO) {
            BLEGateway.getWahooHelper(context).connect(dev.address);
        }
    }

    // 關閉訓練台連接, 釋放訓練台 BLE 裝置.
    public static void disconnectTrainer(final Context context) {
        BLEDevice.saved dev = DeviceSharedPreferences.readTrainer(context);
        Log.d(TAG, "[disconnectTrainer]Trainer name: " + dev.name + ", address: " + dev.address + ", type: " + dev.type);

        // The same type dispatch as connectTrainer, so the helper that opened the link is the one
        // closed.
        if(dev.type == DeviceConstant.DEVICE_TYPE_NOZA) {
            BLEGateway.getNozaHelper(context).closeBLE();
        }
        else if(dev.type == DeviceConstant.DEVICE_TYPE_MAGENE) {
            BLEGateway.getMageneHelper(context).closeBLE();
        }
        else if(dev.type == DeviceConstant.DEVICE_TYPE_WAHOO) {
            BLEGateway.getWahooHelper(context).closeBLE();
        }
    }

    // 連接已儲存的心率感應器裝置.
    private static void connectHRM(final Context context) {
        BLEDevice.saved dev = DeviceSharedPreferences.readHRM(context);
        Log.d(TAG, "[connectHRM]HRM name: " + dev.name + ", address: " + dev.address);

        // The saved address is passed to the helper without a null check.
        BLEGateway.getHrmHelper(context).connect(dev.address);
    }

    // 連接已儲存的自行車踏頻感測器裝置.
    private static void connectCSC(final Context context) {
        BLEDevice.saved dev = DeviceSharedPreferences.readCSC(context);
        Log.d(TAG, "[connectCSC]CSC name: " + dev.name + ", address: " + dev.address);

        BLEGateway.getCscHelper(context).connect(dev.address);
    }

    /**
     * 讓外部工具程式可以叫用的 MD5 編碼演算法.
     * @param fname 檔案路徑, 及要做 MD5 編碼的檔案名稱
     * @return MD5 編碼值
     */
    public static String getMD5(String fname) {
        // If opening, reading or hashing throws, value stays empty and the method returns an empty
        // string.
        String value = ""; // 回傳值
        InputStream fin = null;
        try {
            fin = new FileInputStream(fname);
            byte[] buffer = new byte[4096];
            int len = 0;

            // 取檔案內容
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // The file is read in 4096-byte chunks until read returns -1. Zero-length reads add
            // nothing to the digest.
            while (len != -1) {
                len = fin.read(buffer);
                if (len > 0) {
                    algorithm.update(buffer, 0, len);
                }
            }
            // 關閉資源
            fin.close();

            // MD5 編碼:
            byte[] digest = algorithm.digest();
            for (byte b : digest) {
                int v = b & 0xFF;
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero. For example, 0x0A gives 266, which is "10a", which becomes "0a". The
                // 16-byte digest becomes 32 characters.
                value += Integer.toString(v + 0x100, 16).substring(1);
            }
        } catch (Throwable throwable) {
            // Any failure is only printed; callers detect it by the empty result.
            throwable.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // The hex string is upper-cased, so callers get digits plus A to F.
        return value.toUpperCase();
    }

    public static String LongToDateString(long ts)
    {
        // Values below 100000000000 are taken as seconds and scaled to milliseconds. For example,
        // 1500000000 becomes 1500000000000, while a millisecond value of that size is left alone.
        if (ts < 100000000000L)
        {
            ts *= 1000L;
        }
        // Locale.US keeps the digits ASCII, and the time is shown in the device's default time
        // zone, to the minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(new Date(ts));
    }
}
