/*
 * Lists trainers found by a BLEScanner built with a TrainerFilter, keeping the saved trainer as a
 * fixed first row with a link/unlink icon, and lets the user pair, reconnect or delete it. init
 * reads whether a trainer is saved into bHasTrainer, registers a connection listener with
 * BLEGateway, starts the scan and a one-second loop that reloads mDeviceList, strips the paired
 * device and redraws MyAdapter. A tap updates DeviceSharedPreferences, shows a busy pane with a
 * 15-second timeout and connects through the helper for the device's type; the listener closes the
 * screen when a connection arrives while that pane is showing. onDestroy unregisters the listener
 * and cancels the scan and both runnables.
 */
package com.belleria.workout.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.BLEScanner;
import com.belleria.workout.R;

import java.util.ArrayList;

public class ScanTrainerActivity extends AppCompatActivity {
    private static final String TAG = "Tool_ScanTrainerActivity";

    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Holds the icon of whichever view last drew row 0; null until that row is drawn, which the
     * listener checks before using it.
     */
    private ImageButton mTrainerConnectionStateIcon;
    /**
     * Registered in init and unregistered in onDestroy; it closes the screen on a pending connect
     * and repaints the first-row icon.
     */
    private BLEGateway.ConnectionStateListener mTrainerConnectionStateListener;

    private BLEScanner mBLEScanner;

    /**
     * Scanned trainers without the paired one; when bHasTrainer is true, row positions run one
     * ahead of indexes in this list.
     */
    private ArrayList<BLEDevice> mDeviceList = null;
    private Handler mHandler = null;
    private Runnable mRefresh = null;
    private int RefreshInterval = 1000;
    private Runnable mConnectTimeout = null;
    /**
     * Wait in milliseconds after a tap before giving up on the connection: 15000, so 15 seconds.
     */
    private int ConnectTimeout = 15000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scantrainer);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps BLEGateway from calling into this activity once it is gone; the two
        // removeCallbacks stop the refresh loop and any connect timeout still queued.
        BLEGateway.unregisterTrainerConnectionStateListener(mTrainerConnectionStateListener);

        if (mBLEScanner != null) {
            mBLEScanner.stopScan();
        }

        if (mHandler != null && mRefresh != null) {
            mHandler.removeCallbacks(mRefresh);
        }

        if (mHandler != null && mConnectTimeout != null) {
            mHandler.removeCallbacks(mConnectTimeout);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void findContentView() {
        mListView = (ListView)findViewById(R.id.scanTrainerList);
        mProgressBar = (ProgressBar)findViewById(R.id.scanTrainerScanning);
        mBusyingPane = findViewById(R.id.scanTrainerBusyingPane);
    }

    private void init() {
        // A saved trainer is recognised by a non-null name; this flag decides whether MyAdapter
        // adds the fixed first row.
        bHasTrainer = (DeviceSharedPreferences.readTrainer(this).name != null);

        // Registered before any tap can start a connect, so an onConnected caused by this screen
        // is not missed.
        setupTrainerConnectionStateListener();

        mBLEScanner = new BLEScanner(this, null, new TrainerFilter());
        mBLEScanner.startScan();

        // Without an adapter the spinner is hidden; otherwise it stays visible for the life of the
        // screen.
        if (!mBLEScanner.isBluetoothAdapterAvailable()) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // Periodically pull the scanned devices into the list, without the paired one
        mHandler = new Handler();
        // The list is reloaded and then filtered on each tick, so the paired trainer never appears
        // both as row 0 and as a scanned row.
        mRefresh = new Runnable() {
            @Override
            public void run() {
                mDeviceList = mBLEScanner.getScannedCustomDevices();
                filterDeviceList();
                mAdapter.notifyDataSetChanged();

                mHandler.postDelayed(mRefresh, RefreshInterval);
            }
        };
        mHandler.postDelayed(mRefresh, RefreshInterval);

        // Posted only from a tap. When it fires it hides the busy pane, which also keeps a later
        // onConnected from closing the screen, since that check needs the pane visible.
        mConnectTimeout = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanTrainerActivity.this,
                        getResources().getString(R.string.MyDevice_Status_Not_Connected), Toast.LENGTH_SHORT).show();
                mBusyingPane.setVisibility(View.GONE);
            }
        };

        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(R.string.setting_devices);

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is the paired trainer and getItem returns null for it, so a plain tap
                // there is ignored; the long press handles that row.
                if (bHasTrainer && position == 0) {
                    return;
                }

                BLEDevice device = mAdapter.getItem(position);

                BLEDevice.saved pairedDevice = DeviceSharedPreferences.readTrainer(ScanTrainerActivity.this);
                // A change of device type clears the stored firmware version even when the address
                // stays the same.
                if (device.type != pairedDevice.type) {
                    // Replace the device, need to clear device FW version info
                    TrainerFirmwareHelper.clearVersionInfo();
                }

                // A different address means a new trainer: the old one is disconnected and
                // forgotten, the firmware date reset to 0 and the wheel size to the default. If no
                // address is saved, equals gets null, returns false, and the tap also lands here.
                if (!device.device.getAddress().equals(pairedDevice.address)) {
                    // NEW device, should connect
                    DeviceUtility.disconnectTrainer(ScanTrainerActivity.this);
                    DeviceSharedPreferences.deleteTrainer(ScanTrainerActivity.this);

                    Log.d(TAG, "[onItemClick]New device clicked, connecting..");
                    // Only this branch sets a result code for the caller.
                    setResult(MyDeviceActivity.ACTIVITY_RESULT_CODE_INPUT_WHEEL_SIZE);
                    DeviceSharedPreferences.writeTrainerFirmwareDate(ScanTrainerActivity.this, 0L);
                    DeviceSharedPreferences.writeTrainerWheelSize(ScanTrainerActivity.this, DeviceConstant.DEFAULT_TRAINER_WHEEL_SIZE);

                    // Showing the pane is what onConnected checks to decide whether to close the
                    // screen; the timeout is queued alongside it.
                    mBusyingPane.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mConnectTimeout, ConnectTimeout);
                } else if (!BLEGateway.IsTrainerConnected()) {
                    // Current device but not connected, should connect

                    Log.d(TAG, "[onItemClick]Current paired device clicked but not connected, connecting..");
                    mBusyingPane.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mConnectTimeout, ConnectTimeout);
                } else {
                    // Current device and already connected, do nothing
                    Log.d(TAG, "[onItemClick]Current paired device clicked and is already connected, not doing anything here.");
                    // finish does not leave this method, so the save and connect below still run
                    // in this branch too.
                    finish();
                }

                // Saved in every branch, and after deleteTrainer in the new-device case, so the
                // tapped device becomes the paired one.
                DeviceSharedPreferences.saveTrainer(ScanTrainerActivity.this, device);

                // A device of any other type is saved but no connect is requested.
                if (device.type == DeviceConstant.DEVICE_TYPE_NOZA) {
                    // NOZA
                    BLEGateway.getNozaHelper(ScanTrainerActivity.this).connect(device.device);
                } else if (device.type == DeviceConstant.DEVICE_TYPE_MAGENE) {
                    // MAGENE
                    BLEGateway.getMageneHelper(ScanTrainerActivity.this).connect(device.device);
                } else if (device.type == DeviceConstant.DEVICE_TYPE_WAHOO) {
                    // WAHOO
                    BLEGateway.getWahooHelper(ScanTrainerActivity.this).connect(device.device);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the paired-trainer row offers deletion; returning true consumes the long
                // press on every row so it is not followed by a click.
                if (bHasTrainer && position == 0) {
                    showDeleteDialog();
                }

                return true;
            }
        });
    }

    private void setupTrainerConnectionStateListener() {
        mTrainerConnectionStateListener = new BLEGateway.ConnectionStateListener() {
            @Override
            public void onConnected() {
                // A visible pane means a connect started here is pending, so the screen closes; a
                // connection made from elsewhere only updates the icon.
                if (mBusyingPane.getVisibility() == View.VISIBLE) {
                    finish();
                }

                if (mTrainerConnectionStateIcon != null) {
                    // Icon changes go through runOnUiThread so the view is updated on the UI
                    // thread whichever thread the gateway calls from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTrainerConnectionStateIcon.setImageResource(R.drawable.icn_link);
                        }
                    });
                }
            }

            @Override
            public void onDisconnected() {
                if (mTrainerConnectionStateIcon != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTrainerConnectionStateIcon.setImageResource(R.drawable.icn_unlink);
                        }
                    });
                }
            }
        };
        BLEGateway.registerTrainerConnectionStateListener(mTrainerConnectionStateListener);
    }

    private void filterDeviceList() {
        if (mDeviceList == null) {
            return;
        }
        // The saved address identifies the paired trainer; with none saved nothing is removed.
        String pairedId = DeviceSharedPreferences.readTrainer(this).address;
        if (pairedId != null) {
            for (BLEDevice device: mDeviceList) {
                // The removal is followed at once by break, so the loop's iterator is never
                // advanced after the list changes and no ConcurrentModificationException is
                // thrown; only the first match goes.
                if (pairedId.equals(device.device.getAddress())) {
                    Log.d(TAG, "[filterDeviceList]Current device removal: " + mDeviceList.remove(device));
                    break;
                }
            }
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceUtility.disconnectTrainer(ScanTrainerActivity.this);
                DeviceSharedPreferences.deleteTrainer(ScanTrainerActivity.this);

                // The first row goes away and the list is refilled without filtering; the next
                // refresh tick filters it again against what is then saved.
                bHasTrainer = false;
                mDeviceList = mBLEScanner.getScannedCustomDevices();
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private MyAdapter mAdapter = null;
    private boolean bHasTrainer = false;
    private View mBusyingPane = null;

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: a paired trainer with three scanned devices gives 4 rows, a paired trainer
            // with a null list gives 1, and no trainer with a null list gives 0.
            if (bHasTrainer) {
                return (mDeviceList != null)? mDeviceList.size() + 1: 1;
            } else {
                return (mDeviceList != null)? mDeviceList.size(): 0;
            }
        }

        @Override
        public BLEDevice getItem(int position) {
            if (mDeviceList != null) {
                if (!bHasTrainer) {
                    return mDeviceList.get(position);
                } else if (position > 0) {
                    // Skips the paired-trainer row: position 2 maps to index 1. Position 0 with a
                    // trainer falls through to null.
                    return mDeviceList.get(position - 1);
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(ScanTrainerActivity.this).inflate(R.layout.item_scandevice, null);

            ImageButton icon = (ImageButton) convertView.findViewById(R.id.ConnectionStateIcon);
            // Hidden on every row but the paired one, since a recycled view may still carry the
            // icon from row 0.
            icon.setVisibility((bHasTrainer && position == 0)? View.VISIBLE: View.GONE);

            // First row shows the paired trainer when there is one
            if (bHasTrainer && position == 0) {
                // Connection state is read from BLEGateway on every draw, and the icon view is
                // kept so the listener can flip it later.
                icon.setImageResource(BLEGateway.IsTrainerConnected()? R.drawable.icn_link: R.drawable.icn_unlink);
                mTrainerConnectionStateIcon = icon;

                ((TextView)convertView.findViewById(R.id.ScanDeviceItemText)).setText(DeviceSharedPreferences.readTrainer(ScanTrainerActivity.this).name);
            } else if (mDeviceList != null) {
                ((TextView)convertView.findViewById(R.id.ScanDeviceItemText)).setText(getItem(position).device.getName());
            }

            return convertView;
        }
    }

}
