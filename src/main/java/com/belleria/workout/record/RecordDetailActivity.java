/*
 * Hosts the detail view of one recorded workout as tabs whose contents are separate activities run
 * through a LocalActivityManager. onCreate shows the record's start time in the toolbar and passes
 * the record from the launching intent to a background thread. That thread reloads the full record
 * by trackID and posts message 1 to mHandler, which then builds the tabs on the UI thread. The
 * lifecycle overrides forward each stage to the manager, and a RecordChartTimeFragment can be
 * layered over the tabs and removed again with back.
 */
package com.belleria.workout.record;

import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

public class RecordDetailActivity extends AppCompatActivity {
    private final String TAG = "recordDetail_test";
    /**
     * Public and static, so it is reachable without an instance; it stays null until
     * findContentView assigns it.
     */
    public static TabHost tabHost;
    private ProgressBar mRecordDetailProgress;
    private boolean syn_status = false;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The manager field is initialized at construction, so it already exists here even though
        // it is declared further down.
        localActivityManager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail_draw);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only part of this record is used here: startTime for the title and trackID for the full
        // read.
        data_ = (RecordData) getIntent().getExtras().get("MyData");

        String _date = Utils.getDateTime("yyyy-MM-dd HH:mm", data_.startTime.getTime());
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(_date);

        readRecord(data_);

    }

    // Loads the full record from the database off the UI thread, then builds the tabs
    private void readRecord(final RecordData record){

        Thread t = new Thread(){
            public void run() {
                DatabaseHelper sqlhelper = new DatabaseHelper(RecordDetailActivity.this);
                // data_ is replaced from this worker thread; the UI reads it only after message 1
                // arrives, which places the write before findContentView.
                data_ = sqlhelper.readRecordDataForTrackID(record.trackID);
                System.out.println("recordData.totalTime = " + data_.totalTime);
                System.out.println("recordData.movingTime = " + data_.movingTime);
                System.out.println("recordData.mLapDataList.size() = " + data_.mLapDataList.size());
                System.out.println("recordData.mLocationList.size() = " + data_.mLocationList.size());
                Message msg1 = new Message();
                msg1.what = 1;
                mHandler.sendMessage(msg1);
            }
        };
        t.start();
    }


    /**
     * Created during construction on the main thread, so its messages are handled there: 1 builds
     * the tabs, 2 advances the progress bar and 3 hides it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    findContentView(data_);
                    break;
                case 2:
                    Log.d(TAG, "message=2");
                    Log.d(TAG, "" + i);

                    // The counter wraps: once i reaches 51, both the counter and the bar restart
                    // at zero before the next step, so the bar cycles instead of staying full.
                    if (i > 50) {
                        i = 0;
                        mRecordDetailProgress.setProgress(0);

                    }
                    mRecordDetailProgress.incrementProgressBy(1);
                    i++;

                    break;
                case 3:
                    Log.d(TAG, "message=3");

                    mRecordDetailProgress.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Step counter for message 2.
     */
    private int i = 0;


    private int REQUEST_READ_PERMISSION = 100;

    /**
     * Runs the embedded tab activities; passing false selects non-single mode, so several tab
     * activities can be kept at once.
     */
    private LocalActivityManager localActivityManager = new LocalActivityManager(RecordDetailActivity.this,false);
    public RecordData data_;
    private void findContentView(RecordData data) {
        Intent overviewIntent = new Intent();
        Intent pathIntent = new Intent();
        Intent noturnIntent = new Intent();
        Intent km10Intent = new Intent();

        Bundle bundle = new Bundle();
        // One bundle holds the record under MyData_detail, the key RecordChartTimeFragment looks
        // for in its host's intent, and is shared by all the intents.
        bundle.putSerializable("MyData_detail", data);

        overviewIntent.putExtras(bundle);
        pathIntent.putExtras(bundle);
        noturnIntent.putExtras(bundle);
        km10Intent.putExtras(bundle);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // The tab host must be set up with the manager before tabs whose content is an Intent can
        // be added.
        tabHost.setup(localActivityManager);

        TabHost.TabSpec spec = tabHost.newTabSpec("t1");
        spec.setIndicator(null, getDrawable(R.drawable.tab_overview_seletor));
        overviewIntent.setClass(this, RecordSummaryActivity.class);
        spec.setContent(overviewIntent);
        tabHost.addTab(spec);

        // The route tab exists only for records with a routeID, so when it is missing the round
        // tab moves from index 2 to index 1.
        if(data_.routeID!=null) {
            spec = tabHost.newTabSpec("t2");
            spec.setIndicator(null, getDrawable(R.drawable.tab_path_seletor));
            pathIntent.setClass(this, RecordRouteActivity.class);
            spec.setContent(pathIntent);
            tabHost.addTab(spec);
        }

        spec = tabHost.newTabSpec("t3");
        spec.setIndicator(null, getDrawable(R.drawable.tab_noturns_seletor));
        noturnIntent.setClass(this, RecordRoundActivity.class);
        spec.setContent(noturnIntent);
        tabHost.addTab(spec);

        // Opens on the summary tab.
        tabHost.setCurrentTab(0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards to the manager so the embedded tab activities follow
        // this activity's state.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the embedded activities are being torn down for
        // good.
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localActivityManager.dispatchDestroy(isFinishing());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed, so it also closes an open chart fragment first.
        if(item.getItemId()==android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lays the chart fragment over the tabs in R.id.container; unless this activity's intent also
     * carries MyData_detail, the fragment takes its record from data_ and shows only the selected
     * chart.
     */
    public void gotoChart2Activity(){
        RecordChartTimeFragment fragment = new RecordChartTimeFragment();

        getFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, RecordChartTimeFragment.TAG)
                .commit();

    }

    @Override
    public void onBackPressed() {
        // Back first removes the chart fragment found by its tag; only when none is shown does the
        // activity close.
        Fragment fragment = getFragmentManager().findFragmentByTag(RecordChartTimeFragment.TAG);

        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();

        } else {
            super.onBackPressed();
        }
    }
}
