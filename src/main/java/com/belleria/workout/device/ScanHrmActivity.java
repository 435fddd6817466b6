/*
 * Scans for devices through the HrmHelper that BLEGateway returns, shows them in a list, and on a
 * tap stores the chosen device, has the helper connect to it and closes. After onCreate sets up
 * the toolbar and views, init starts the scan and a Handler loop that reloads mDeviceList from the
 * helper once a second and tells MyAdapter to redraw. The loop and MyAdapter share mDeviceList
 * directly. onDestroy stops the scan and removes the pending refresh so the loop does not outlive
 * the screen.
 */
package com.belleria.workout.device;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.HrmHelper;
import com.belleria.workout.R;

import java.util.ArrayList;

public class ScanHrmActivity extends AppCompatActivity {
    private static final String TAG = "Tool_ScanHrmActivity";

    private ListView mListView;
    private ProgressBar mProgressBar;

    private HrmHelper mHrmHelper;

    /**
     * Stays null until the first tick; the adapter counts that as zero rows.
     */
    private ArrayList<BluetoothDevice> mDeviceList = null;
    private Handler mHandler = null;
    private Runnable mRefresh = null;
    /**
     * Refresh period in milliseconds: 1000 means one reload per second.
     */
    private int RefreshInterval = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanhrm);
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
        // The refresh runnable reposts itself, so it must be removed here or it would keep firing
        // after destruction; the scan is stopped for the same reason.
        if (mHrmHelper != null) {
            mHrmHelper.stopScan();
        }

        if (mHandler != null && mRefresh != null) {
            mHandler.removeCallbacks(mRefresh);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar's up arrow like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void findContentView() {
        mListView = (ListView)findViewById(R.id.scanHrmList);
        mProgressBar = (ProgressBar)findViewById(R.id.scanHrmScanning);
    }

    private void init() {
        mHrmHelper = BLEGateway.getHrmHelper(this);
        mHrmHelper.startScan();

        // With no adapter reported the spinner is hidden; otherwise nothing in this screen ever
        // hides it.
        if (!mHrmHelper.isBluetoothAdapterAvailable()) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // Periodically pull the scanned devices into the list
        mHandler = new Handler();
        // Replaces the whole list, redraws, and schedules itself again; it runs on the main thread
        // that created the Handler, so the adapter can be updated directly.
        mRefresh = new Runnable() {
                @Override
                public void run() {
                    mDeviceList = mHrmHelper.getScannedDevices();
                    mAdapter.notifyDataSetChanged();

                    mHandler.postDelayed(mRefresh, RefreshInterval);
                }
            };
        // The one-second delay before the first run means mAdapter, set a few lines below, is
        // already assigned when run reads it.
        mHandler.postDelayed(mRefresh, RefreshInterval);

        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(R.string.setting_devices);

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null only when mDeviceList is null, which leaves no row to click.
                BluetoothDevice device = mAdapter.getItem(position);

                DeviceSharedPreferences.saveHRM(ScanHrmActivity.this, device);
                mHrmHelper.connect(device);

                // Closes immediately after asking for the connection; the result of connect is not
                // awaited.
                finish();
            }
        });
    }

    private MyAdapter mAdapter = null;

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mDeviceList != null)? mDeviceList.size(): 0;
        }

        @Override
        public BluetoothDevice getItem(int position) {
            return (mDeviceList != null)? mDeviceList.get(position): null;
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0; the click handler uses position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated once and recycled, and the name is set on every call so a reused
            // row shows the current device.
            if (convertView == null)
                convertView = LayoutInflater.from(ScanHrmActivity.this).inflate(R.layout.item_scandevice, null);

            if (mDeviceList != null) {
                ((TextView)convertView.findViewById(R.id.ScanDeviceItemText)).setText(getItem(position).getName());
            }

            return convertView;
        }
    }

}
