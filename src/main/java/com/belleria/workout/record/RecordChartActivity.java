/*
 * Shows the charts of one recorded workout, with two buttons switching a container between a
 * distance-based fragment and a time-based one. The launching intent must carry the record as the
 * serializable "MyData_detail" extra, and the fragments read it from that intent again. At start
 * mTimeSwitch is clicked in code so the time fragment loads first, and the time spent in onCreate
 * is printed. While the static tag is -1, a switch is skipped if a fragment with the target tag
 * already exists; any other value always replaces the fragment.
 */
package com.belleria.workout.record;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;

import java.util.Calendar;

public class RecordChartActivity extends Activity implements View.OnClickListener{
    private Button mDistanceSwitch;
    private Button mTimeSwitch;
    private RecordData myData;
    private LineChart mHeartRateChart, mPowerChart, mAltitudeChart, mTemperatureChart, mCadenceChart, mDistanceChart, mSpeedChart;
    /**
     * Static, so its value is shared by every instance and decides which switch method the click
     * handlers use.
     */
    public static int tag = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_chart);
        myData = (RecordData) getIntent().getExtras().getSerializable("MyData_detail");
        long millisStart = Calendar.getInstance().getTimeInMillis();
        findContentViews();
        // performClick goes through onClick to clickTime, running the same highlighting and
        // fragment switch as a user tap.
        mTimeSwitch.performClick();//default switch to time page
        long millisEnd = Calendar.getInstance().getTimeInMillis();
        // Elapsed milliseconds from reading the record through the first fragment switch.
        System.out.println("==== spend time: "+(millisEnd-millisStart)+" ====");
    }

    //將特定的fragment設定進framelayout中取代掉已經存在的fragment
    public void switchFragment(Fragment f, String tag){
        final Fragment fragment = getFragmentManager().findFragmentByTag(tag);

        // A fragment with this tag is already in place, so tapping the active page again does not
        // rebuild it.
        if (fragment != null)
            return;

        if(f != null){
            // commitAllowingStateLoss lets the replace run even after the activity state has been
            // saved, at the cost of the change possibly being lost on restore.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, f,tag)
                    .commitAllowingStateLoss();
        }
    }
    //將特定的fragment設定進framelayout中取代掉已經存在的fragment
    public void switchFragment_tag(Fragment f, String tag){
        // Replaces unconditionally, so the chosen page is rebuilt even if it is already showing.
        if(f != null){
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, f,tag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findContentViews() {
        // mDistanceSwitch is bound to the view with id time_switch and mTimeSwitch to
        // distance_switch; onClick dispatches by field, not by id.
        mDistanceSwitch = (Button) findViewById(R.id.time_switch);
        mTimeSwitch = (Button) findViewById(R.id.distance_switch);
        mDistanceSwitch.setOnClickListener(this);
        mTimeSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the two stored buttons; other views are ignored.
        if(v == mDistanceSwitch){
            clickKm();
        }else if(v == mTimeSwitch){
            clickTime();
        }

    }
    //perform the page layout by click event
    private void clickKm() {
        // Selected state and white text mark the active button; the other gets the grey chart
        // color.
        mDistanceSwitch.setSelected(true);
        mDistanceSwitch.setTextColor(getResources().getColor(R.color.colorWhite));
        mTimeSwitch.setSelected(false);
        mTimeSwitch.setTextColor(getResources().getColor(R.color.chart_gy));
        if(tag == -1){
            switchFragment(new RecordChartKmFragment(), RecordChartKmFragment.TAG);}
        else{
            switchFragment_tag(new RecordChartKmFragment(), RecordChartKmFragment.TAG);
        }
    }
    //perform the page layout by click event
    private void clickTime() {
        mDistanceSwitch.setSelected(false);
        mDistanceSwitch.setTextColor(getResources().getColor(R.color.chart_gy));
        mTimeSwitch.setSelected(true);
        mTimeSwitch.setTextColor(getResources().getColor(R.color.colorWhite));
        if(tag == -1){
            switchFragment(new RecordChartTimeFragment(), RecordChartTimeFragment.TAG);}
        else{
            switchFragment_tag(new RecordChartTimeFragment(),RecordChartTimeFragment.TAG);
        }
    }
}
