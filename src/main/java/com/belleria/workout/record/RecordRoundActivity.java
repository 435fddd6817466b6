/*
 * Shows the laps of one record received in the intent under "MyData_detail". It also shows the
 * total lap time as HH:MM:SS and the total lap distance in kilometres, or in miles when the unit
 * setting is "Miles". With no laps, the list is hidden and a no-data message appears with zero
 * totals.
 */
package com.belleria.workout.record;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.MyRoundListAdapter;
import com.belleria.workout.common.Utils;

import java.util.List;

public class RecordRoundActivity extends Activity {
    private ListView mNumberOfTurnsList;
    private TextView mTimeTotal, mDistanceTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //引入一個XML並繫結到這個Activity中
        setContentView(R.layout.tab_activity_round);
        Bundle bundle = getIntent().getExtras();
        // Expects the intent extras to hold a RecordData under this key.
        RecordData mRecordData = (RecordData)bundle.get("MyData_detail");
        List<RecordData.LapData> mLapDataList =  mRecordData.mLapDataList;
        mNumberOfTurnsList = (ListView)findViewById(R.id.number_of_turns_list);
        mTimeTotal = (TextView) findViewById(R.id.time_total);
        mDistanceTotal = ( TextView) findViewById(R.id.distance_total);
        Log.d("TAG_Round",""+mLapDataList.size());
        if(mLapDataList.size() <= 0){
            mNumberOfTurnsList.setVisibility(View.INVISIBLE);
            TextView mNonData = (TextView) findViewById(R.id.non_data_round);
            mNonData.setVisibility(View.VISIBLE);
            mTimeTotal.setText("0");
            mDistanceTotal.setText("0");
        }
        else {
            mNumberOfTurnsList.setAdapter(new MyRoundListAdapter(this, mLapDataList));
            /*Compute TimeTotal*/
            long tmpTotalSec = 0;
            float tmpTotalDistance = 0;
            for (RecordData.LapData tmp : mLapDataList) {
                tmpTotalSec += tmp.duration;
                tmpTotalDistance += tmp.distance;
            }

        /*set total*/
            int totalHour = (int) (tmpTotalSec / 3600L);
            int totalMin = (int) ((tmpTotalSec % 3600L) / (60L));
            int totalSec = (int) ((tmpTotalSec % 3600L) % (60L));
            StringBuilder totalTime = new StringBuilder("");
            totalTime.append(String.format("%02d", totalHour)).append(":").append(String.format("%02d", totalMin)).append(":").append(String.format("%02d", totalSec));
            // Converts metres to kilometres rounded to two decimals: 1234 m gives 1.23 km.
            tmpTotalDistance = tmpTotalDistance / 1000;
            tmpTotalDistance = (float) (Math.round(tmpTotalDistance * 100) / 100.0);
            mTimeTotal.setText(String.valueOf(totalTime));
            mDistanceTotal.setText(String.valueOf(tmpTotalDistance) + " km");
            // In miles mode, the already rounded kilometre value is converted, rounded again and
            // replaces the km text.
            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
                tmpTotalDistance = (float) (Math.round(tmpTotalDistance * Utils.CONVERT_VALUE_KM_MI * 100.0) / 100.0);
                mDistanceTotal.setText(String.valueOf(tmpTotalDistance) + " mi");
            }
        }
    }

}
