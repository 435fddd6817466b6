/*
 * Builds the list of per-metric charts for one workout record. findContentView, run from
 * onViewCreated, takes the record from the activity's intent and replaces -1 samples with 0 in
 * place. It then pairs seven metric lists with localized titles and gives them, together with the
 * screen width, the distance list and the record, to CharKmAdapter. The layout inflated is
 * tab_activity_chart_fragment_time with list id chartList_time.
 */
package com.belleria.workout.record;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.adapter.CharKmAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordChartKmFragment extends Fragment {
    public static final String TAG = RecordChartKmFragment.class.getSimpleName();
    private View mView = null;
    List<Float> DistanceList;
    private RecordData myData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_activity_chart_fragment_time, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the record and list fields across configuration changes.
        setRetainInstance(true);
    }

    private void init() {
    }

    private void findContentView() {
        Log.d(TAG, "fragmentTime_TEST");

        // The activity must have been started with a "MyData_detail" extra, or this lookup fails.
        myData = (RecordData) getActivity().getIntent().getExtras().get("MyData_detail");
        DistanceList = myData.mDistanceList;
        List<Float> speedList = myData.mSpeedList;
        List<Integer> heartRateList = myData.mHeartRateList;
        List<Integer> cadenceList = myData.mCadenceList;
        List<Integer> powerList = myData.mPowerList;
        List<Float> altitudeList = myData.mAltitudeList;
        List<Float> temperatureList = myData.mTemperatureList;
        //replace missing values (-1) with 0
        if(DistanceList != null && DistanceList.size() > 0){
            // The loop runs over the distance list's size and indexes every other list at the same
            // i, so each must be non-null and at least as long.
            for(int i = 0; i < DistanceList.size(); i++){
                // The Float is unboxed and -1 widened to float, so only samples exactly equal to
                // -1.0 are replaced.
                if(DistanceList.get(i) == -1)
                    DistanceList.set(i, (float) 0);
                if(speedList.get(i) == -1)
                    speedList.set(i, (float) 0);
                if(heartRateList.get(i) == -1)
                    heartRateList.set(i, new Integer(0));
                if(cadenceList.get(i) == -1)
                    cadenceList.set(i, new Integer(0));
                if(powerList.get(i) == -1)
                    powerList.set(i, new Integer(0));
                if(altitudeList.get(i) == -1)
                    altitudeList.set(i, (float) 0);
                if(temperatureList.get(i) == -1)
                    temperatureList.set(i, (float) 0);
            }
        }

        // Each row is a map holding a "title" string and a "value" list; the list order sets the
        // row order.
        List<LinkedHashMap> data = new ArrayList<LinkedHashMap>();
        LinkedHashMap map = new LinkedHashMap();
        // The first row pairs the record_time string with the distance list.
        map.put("title", getResources().getString(R.string.record_time));
        map.put("value", DistanceList);
        LinkedHashMap map1 = new LinkedHashMap();
        map1.put("title", getResources().getString(R.string.record_speed));
        map1.put("value", speedList);
        LinkedHashMap map2 = new LinkedHashMap();
        map2.put("title", getResources().getString(R.string.record_heart_rate));
        map2.put("value", heartRateList);
        LinkedHashMap map3 = new LinkedHashMap();
        map3.put("title", getResources().getString(R.string.record_tread_frequency));
        map3.put("value", cadenceList);
        LinkedHashMap map4 = new LinkedHashMap();
        map4.put("title", getResources().getString(R.string.record_power));
        map4.put("value", powerList);
        LinkedHashMap map5 = new LinkedHashMap();
        map5.put("title", getResources().getString(R.string.record_altitude));
        map5.put("value", altitudeList);
        LinkedHashMap map6 = new LinkedHashMap();
        map6.put("title", getResources().getString(R.string.record_temperature));
        map6.put("value", temperatureList);

        // Rows appear as distance, speed, heart rate, cadence, power, altitude, temperature.
        data.add(map);
        data.add(map1);
        data.add(map2);
        data.add(map3);
        data.add(map4);
        data.add(map5);
        data.add(map6);
        WindowManager w = getActivity().getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The display width in pixels is passed to the adapter along with the rows.
        int width = metrics.widthPixels;

        // Looked up on the view kept from onCreateView, since this runs during onViewCreated.
        ListView listView = (ListView) mView.findViewById(R.id.chartList_time);
        listView.setAdapter(new CharKmAdapter(getActivity(), data, width, DistanceList, myData));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void uninit() {
    }
}
