/*
 * Shows a recorded workout's sample series (distance, speed, heart rate, cadence, power, altitude
 * and temperature) as a list of charts. When the view is created, findContentView takes the record
 * from the host activity's intent or, if absent, from RecordDetailActivity.data_. It then zeroes
 * missing samples, converts units for non-metric users and packs each series into a title/value
 * map. Either all seven maps go to CharTimeAdapter, or only the one matching
 * RecordSummaryActivity.selectedMap goes to CharTimeNLevelAdapter with zone data and, for power, a
 * footer of power statistics. onResume scrolls to the row stored in RecordChartActivity.tag.
 */
package com.belleria.workout.record;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.CharTimeAdapter;
import com.belleria.workout.adapter.CharTimeNLevelAdapter;
import com.belleria.workout.adapter.Summary2Adapter;
import com.belleria.workout.common.Utils;
import com.belleria.workout.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordChartTimeFragment extends Fragment {

    public static final String TAG = "RecordChartTimeFragment";

    private View mView = null;
    /**
     * Set when the intent carries no record; it switches the fragment into single-chart mode with
     * zone levels and the power footer.
     */
    private boolean bIsOpenNewPage = false;
    private ListView chartTimeList;
    /**
     * Record whose sample lists are charted; findContentView edits its lists in place.
     */
    private RecordData myData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in mView because findContentView looks up the chart list through it
        // rather than through a view argument.
        mView = inflater.inflate(R.layout.tab_activity_chart_fragment_km,
                container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before onActivityCreated, so the list and its adapter exist before init and before
        // onResume scrolls the list.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment object and its fields across configuration
        // changes, but the view is still recreated, so onViewCreated and findContentView run
        // again.
        setRetainInstance(true);
        init();
    }

    private void findContentView() {

        Log.d(TAG, "fragment_TEST");
        // Reads the extra from the host activity's intent, not from fragment arguments; when the
        // key is absent, get returns null and the next branch supplies the record.
        myData = (RecordData) getActivity().getIntent().getExtras().get("MyData_detail");
        /**
         * A null record means the fragment was opened from the detail page;
         * only the selected chart is shown then.
         */
        if (myData == null) {
            bIsOpenNewPage = true;
            // This cast requires the host to be RecordDetailActivity; data_ holds whatever record
            // that activity last stored.
            myData = ((RecordDetailActivity) getActivity()).data_;
        }

        // These locals alias the record's own lists, so the zeroing below changes myData itself.
        List<Float> mDistanceList = myData.mDistanceList;
        List<Float> mSpeedList = myData.mSpeedList;
        List<Integer> mHeartRateList = myData.mHeartRateList;
        List<Integer> mCadenceList = myData.mCadenceList;
        List<Integer> mPowerList = myData.mPowerList;
        List<Float> mAltitudeList = myData.mAltitudeList;
        List<Float> mTemperatureList = myData.mTemperatureList;

        // Missing samples are stored as -1; show them as 0
        if (mDistanceList != null && mDistanceList.size() > 0) {
            // The loop bound is the distance count, so every other list must hold at least that
            // many samples; a null or empty distance list skips the cleanup entirely.
            for (int i = 0; i < mDistanceList.size(); i++) {
                // The boxed value is unboxed for the comparison, e.g. a sample of -1.0f is
                // replaced by 0f while 0.5f is left unchanged.
                if (mDistanceList.get(i) == -1) {
                    mDistanceList.set(i, 0f);
                }

                if (mSpeedList.get(i) == -1) {
                    mSpeedList.set(i, 0f);
                }

                if (mHeartRateList.get(i) == -1) {
                    mHeartRateList.set(i, 0);
                }

                if (mCadenceList.get(i) == -1) {
                    mCadenceList.set(i, 0);
                }

                if (mPowerList.get(i) == -1) {
                    mPowerList.set(i, 0);
                }

                if (mAltitudeList.get(i) == -1) {
                    mAltitudeList.set(i, 0f);
                }

                if (mTemperatureList.get(i) == -1) {
                    mTemperatureList.set(i, 0f);
                }
            }
        }

        // Each entry is one chart row for the adapters: title holds the label, value holds the
        // sample list, and in single-chart mode level_title, level, level_text and colors can add
        // zone data.
        List<LinkedHashMap> list = new ArrayList<>();

        LinkedHashMap<String, Object> distanceMap = new LinkedHashMap<String, Object>();
        distanceMap.put("title", getResources().getString(R.string.record_distance));
        // Any unit setting other than Kilometers converts to imperial; in the Kilometers case the
        // record's own list goes into the map rather than a copy.
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            distanceMap.put("value", mDistanceList);
        } else {
            List<Float> list_mi = new ArrayList<Float>();
            for (Float f : mDistanceList) {
                // Converts and rounds to one decimal, e.g. a converted value of 3.107 gives
                // Math.round(31.07) = 31, then 31 / 10.0 = 3.1.
                list_mi.add((float) (Math.round((f * Utils.CONVERT_VALUE_KM_MI) * 10) / 10.0));
            }
            distanceMap.put("value", list_mi);
        }

        LinkedHashMap<String, Object> speedMap = new LinkedHashMap<String, Object>();
        speedMap.put("title", getResources().getString(R.string.record_speed));
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            speedMap.put("value", mSpeedList);
        } else {
            List<Float> list_mi = new ArrayList<Float>();
            for (Float f : mSpeedList) {
                list_mi.add((float) (Math.round((f * Utils.CONVERT_VALUE_KM_MI) * 10) / 10.0));
            }
            speedMap.put("value", list_mi);
        }
        LinkedHashMap<String, Object> heartRateMap = new LinkedHashMap<String, Object>();
        heartRateMap.put("title", getResources().getString(R.string.record_heart_rate));
        heartRateMap.put("value", mHeartRateList);
        LinkedHashMap<String, Object> cadenceMap = new LinkedHashMap<String, Object>();
        cadenceMap.put("title", getResources().getString(R.string.record_tread_frequency));
        cadenceMap.put("value", mCadenceList);
        LinkedHashMap<String, Object> powerMap = new LinkedHashMap<String, Object>();
        powerMap.put("title", getResources().getString(R.string.record_power));
        powerMap.put("value", mPowerList);
        LinkedHashMap<String, Object> altitudeMap = new LinkedHashMap<String, Object>();
        altitudeMap.put("title", getResources().getString(R.string.record_altitude));
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            altitudeMap.put("value", mAltitudeList);
        } else {
            List<Float> list_ft = new ArrayList<Float>();
            for (Float f : mAltitudeList) {
                // Altitude is rounded to a whole number after conversion, e.g. 123.6 becomes 124.
                list_ft.add((float) Math.round(f * Utils.CONVERT_VALUE_M_FT));
            }
            altitudeMap.put("value", list_ft);
        }

        LinkedHashMap<String, Object> temperatureMap = new LinkedHashMap<String, Object>();
        temperatureMap.put("title", getResources().getString(R.string.record_temperature));
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            temperatureMap.put("value", mTemperatureList);
        } else {
            List<Float> list_f = new ArrayList<Float>();
            for (Float f : mTemperatureList) {
                // Each sample is converted with the shared helper; no rounding is applied here.
                list_f.add(Utils.convertCelciusToFahrenheit(f));
            }
            temperatureMap.put("value", list_f);
        }

        if (bIsOpenNewPage) {
            // Zone data is attached only when the record has the matching target, so the level
            // keys are present only on the heart-rate and power maps, and only then.
            if (myData.hasZonesTargetMaxHeartRate()) {
                // The stored zone percentages are boxed to Integer so that Arrays.asList yields a
                // List<Integer> that can be copied into an ArrayList.
                Integer[] zonesHRPercentArray = Utils.toConvertInteger(myData.mZonesHRPercentArray);
                ArrayList<Integer> zoneslist = new ArrayList<Integer>(Arrays.asList(zonesHRPercentArray));
                heartRateMap.put("level_title", getResources().getString(R.string.heartRateSection));
                heartRateMap.put("level", zoneslist);
                heartRateMap.put("level_text", (getResources().getString(R.string.zonesTarget_MaxHeartRate) + " : " + myData.zonesTarget_MaxHeartRate));
                heartRateMap.put("colors", CharTimeNLevelAdapter.HeartRate_COLORS);
            }

            if (myData.hasZonesTargetFTP()) {
                Integer[] zonesPPercentArray = Utils.toConvertInteger(myData.mZonesPowerPercentArray);
                ArrayList<Integer> zoneslist = new ArrayList<Integer>(Arrays.asList(zonesPPercentArray));
                powerMap.put("level_title", getResources().getString(R.string.powerSection));
                powerMap.put("level", zoneslist);
                powerMap.put("level_text", (getResources().getString(R.string.zonesTarget_FTP) + " : " + myData.zonesTarget_FTP));
                powerMap.put("colors", CharTimeNLevelAdapter.Power_COLORS);
            }

            // Exactly one map is kept, chosen by comparing the summary screen's selected title
            // with each localized label; if nothing is selected or no label matches, the list
            // stays empty.
            if (RecordSummaryActivity.selectedMap == null) {

            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_distance))) {
                list.add(distanceMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_speed))) {
                list.add(speedMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_heart_rate))) {
                list.add(heartRateMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_tread_frequency))) {
                list.add(cadenceMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_power))) {
                list.add(powerMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_altitude))) {
                list.add(altitudeMap);
            } else if (((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_temperature))) {
                list.add(temperatureMap);
            }
        } else {
            // Without a selection, the overview shows all seven series in this fixed order.
            list.add(distanceMap);
            list.add(speedMap);
            list.add(heartRateMap);
            list.add(cadenceMap);
            list.add(powerMap);
            list.add(altitudeMap);
            list.add(temperatureMap);
        }

        getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The full screen width in pixels is handed to whichever adapter is built below.
        int width = dm.widthPixels;

        // 讀取短時間跟一覽Chart List
        chartTimeList = (ListView) mView.findViewById(R.id.chartList_km);
        if (bIsOpenNewPage) {
            CharTimeNLevelAdapter ctnla = new CharTimeNLevelAdapter(getActivity(), list, width, myData);
            chartTimeList.setAdapter(ctnla);
            // The statistics footer is added only below the single power chart.
            if (RecordSummaryActivity.selectedMap != null && ((String) RecordSummaryActivity.selectedMap.get("title")).contentEquals(getResources().getString(R.string.record_power))) {
                View v = getPowerOtherInfo(myData);
                if (v != null) {
                    chartTimeList.addFooterView(v);
                }
            }
        } else {
            CharTimeAdapter cta = new CharTimeAdapter(getActivity(), list, width, myData);
            chartTimeList.setAdapter(cta);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 marks no pending position; any other value is the row index that the list scrolls to
        // each time the fragment resumes.
        if (RecordChartActivity.tag != -1) {

            chartTimeList.setSelection(RecordChartActivity.tag);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init() {

    }

    private void uninit() {

    }


    /**
     * Builds six label/value rows (maximum power, best 20-minute average, normalized power,
     * energy, training stress score and intensity factor) for Summary2Adapter and wraps them in an
     * ExpandableHeightListView; text2 is left empty in every row.
     */
    private View getPowerOtherInfo(RecordData rData) {
        List<HashMap> dataList = new ArrayList<HashMap>();

        StringBuilder text1;
        StringBuilder text2;

        text1 = new StringBuilder();
        text2 = new StringBuilder();

        // -1 marks an absent value, e.g. maxPower 350 shows 350w and -1 shows the localized
        // not-available text.
        text1.append(rData.maxPower != -1 ? (rData.maxPower + "w") : getResources().getString(R.string.no_data_na));

        HashMap dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.maxPower));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);


        text1 = new StringBuilder();
        text2 = new StringBuilder();
        if (rData.hasMaxPower20Min()) {
            text1.append(rData.maxPower20Min + "w");
        } else {
            text1.append(getResources().getString(R.string.no_data_na));
        }
        dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.maxAvgPowerOver20Min));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);

        text1 = new StringBuilder();
        text2 = new StringBuilder();

        if (rData.hasPowerNP()) {
            // One decimal using the default locale, e.g. 215.46 becomes 215.5w, with the decimal
            // mark following the device locale.
            text1.append(String.format("%.1f", rData.power_NP) + "w");
        } else {
            text1.append(getResources().getString(R.string.no_data_na));
        }
        dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.normalizedPower));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);

        text1 = new StringBuilder();
        text2 = new StringBuilder();

        // A return value of -1 from getKilojoules means no energy value is available.
        if (rData.getKilojoules() != -1) {
            text1.append(String.format("%.1f", rData.getKilojoules()) + "kj");
        } else {
            text1.append(getResources().getString(R.string.no_data_na));
        }
        dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.powerInJoule));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);

        text1 = new StringBuilder();
        text2 = new StringBuilder();

        if (rData.hasPowerTSS()) {
            text1.append(String.format("%.1f", rData.power_TSS));
        } else {
            text1.append(getResources().getString(R.string.no_data_na));
        }

        dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.trainingStressScore));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);

        text1 = new StringBuilder();
        text2 = new StringBuilder();

        if (rData.hasPowerIF()) {
            // The intensity factor keeps two decimals, e.g. 0.876 is shown as 0.88.
            text1.append(String.format("%.2f", rData.power_IF));
        } else {
            text1.append(getResources().getString(R.string.no_data_na));
        }

        dataMap = new HashMap();
        dataMap.put("title", getResources().getString(R.string.intensityFactor));
        dataMap.put("text1", text1);
        dataMap.put("text2", text2);
        dataList.add(dataMap);

        if (dataList.isEmpty()) {
            return null;
        }

        Summary2Adapter adapter = new Summary2Adapter(getActivity(), dataList);

        ExpandableHeightListView listView = new ExpandableHeightListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

}
