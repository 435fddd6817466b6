/*
 * Builds the summary list for one recorded workout. onCreate reads the RecordData from the intent
 * extra "MyData_detail" and turns each metric into a HashMap row. Each row holds a title, text1
 * and text2 and sometimes a chart_data flag. Numbers are formatted with units, and speed, altitude
 * and temperature switch to imperial units when the unit setting is "Miles". A value of -1 is
 * shown as label plus "no data" text. The rows feed a SummaryAdapter on the ListView. A tap stores
 * the row in selectedMap and, for rows whose view type is not 0, asks the parent
 * RecordDetailActivity to open the chart.
 */
package com.belleria.workout.record;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.SummaryAdapter;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordSummaryActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * This static field holds the most recently tapped row so that other code can read it after
	 * onItemClick. Because it is static, it is shared by every instance.
	 */
	public static HashMap selectedMap;

	/**
	 * Passed as the format argument to every summary_* string resource, so each label is built
	 * with this spacing.
	 */
	private String spacing = " ";
	private RecordData myData;
	/**
	 * These are the keys of each row map. text1 and text2 hold StringBuilders, and chart_data
	 * holds an Integer that is 1 when the metric has a value and 0 when it is -1.
	 */
	public static final String title = "title", text1 = "text1", text2 = "text2", chart_data = "chart_data";

	private ListView summaryList;
	
	private SummaryAdapter summaryAdapter;
	
	public static String changeChartScroll = "CHANGE_CHART_SCROLL";

	/**
	 * Before each use this gets a fresh "label + no_data_na" builder, so no two rows share one
	 * instance.
	 */
	private StringBuilder NullVaule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_summary);
		Bundle b = getIntent().getExtras();
		// The intent must carry a RecordData under "MyData_detail", because every later line reads
		// myData.
		myData = (RecordData) b.get("MyData_detail");

		List<HashMap> list_title = new ArrayList<HashMap>();

		summaryList = (ListView) findViewById(R.id.summary_list);

		HashMap distanceStrings = new HashMap();
		distanceStrings.put(title, getResources().getString(R.string.record_distance));

		HashMap timeRideStrings = new HashMap();
		timeRideStrings.put(title, getResources().getString(R.string.record_time));

		HashMap aveSpeedStrings = new HashMap();
		aveSpeedStrings.put(title, getResources().getString(R.string.record_speed));

		HashMap aveHeartRateStrings = new HashMap();
		aveHeartRateStrings.put(title, getResources().getString(R.string.record_heart_rate));

		HashMap aveThreadStrings = new HashMap();
		aveThreadStrings.put(title, getResources().getString(R.string.record_tread_frequency));

		HashMap avePowerStrings = new HashMap();
		avePowerStrings.put(title, getResources().getString(R.string.record_power));

		HashMap heightStrings = new HashMap();
		heightStrings.put(title, getResources().getString(R.string.record_altitude));

		HashMap temperatureStrings = new HashMap();
		temperatureStrings.put(title, getResources().getString(R.string.record_temperature));

		HashMap kilocalorieStrings = new HashMap();
		kilocalorieStrings.put(title, getResources().getString(R.string.kilocalorie_Title));

		// distanceStrings 距離的全部
		StringBuilder distDalhs = new StringBuilder(getResources().getString(R.string.summary_distance, spacing));
		distDalhs.append(Utils.getFormatDistance_Value(myData.distance));
		distDalhs.append(" ");
		distDalhs.append(Utils.getFormatDistance_Unit(myData.distance));

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_distance, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		// -1 marks a missing distance, and the row then shows the label with the no-data text. The
		// distance row has an empty text2.
		distanceStrings.put(text1, (myData.distance == (float) -1 ? NullVaule : distDalhs));
		distanceStrings.put(text2, new StringBuilder(""));
		long hour = 0;
		long min = 0;
		long second = 0;

		// movingTime is split as seconds into hours, minutes and seconds. For example, 3725 gives
		// 1, 2 and 5 and prints "01:02:05". Hours are not capped, so 100 hours or more prints
		// three or more digits.
		hour = myData.movingTime / 3600;
		min = (myData.movingTime % 3600) / 60;
		second = (myData.movingTime % 3600) % 60;

		StringBuilder movingTime = new StringBuilder(getResources().getString(R.string.summary_ride_time,
				spacing));
		// Each part below 10 gets a leading zero to keep two digits.
		movingTime.append( (hour < 10) ? ("0" + hour) : hour);
		movingTime.append(":");
		movingTime.append( (min < 10) ? ("0" + min) : min);
		movingTime.append(":");
		movingTime.append( (second < 10) ? ("0" + second) : second);

		hour = 0;
		min = 0;
		second = 0;

		// totalTime is split the same way for the second line of the time row.
		hour = myData.totalTime / 3600;
		min = (myData.totalTime % 3600) / 60;
		second = (myData.totalTime % 3600) % 60;

		StringBuilder totalTime = new StringBuilder(getResources().getString(R.string.summary_spend_time,
				spacing));
		totalTime.append( (hour < 10) ? ("0" + hour) : hour);
		totalTime.append(":");
		totalTime.append( (min < 10) ? ("0" + min) : min);
		totalTime.append(":");
		totalTime.append( (second < 10) ? ("0" + second) : second);

		// 時間的全部
		NullVaule = new StringBuilder(getResources().getString(R.string.summary_ride_time, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		// The -1 check is on the raw field, so a missing time shows no-data text instead of a
		// negative clock.
		timeRideStrings.put(text1, myData.movingTime == (long) -1 ? NullVaule : movingTime);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_spend_time, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		timeRideStrings.put(text2, myData.totalTime == (long) -1 ? NullVaule : totalTime);

		// 速度的全部
		float avgSpeed = (float) (Math.round(myData.avgSpeed * 3.6 * 100.0) / 100.0);
		StringBuilder avgSpeedEnglish = new StringBuilder(getResources().getString(R.string.summary_average_speed,
				spacing));
		avgSpeedEnglish.append(avgSpeed);
		avgSpeedEnglish.append(" km/h");
		float maxSpeed = (float) (Math.round(myData.maxSpeed * 3.6 * 100.0) / 100.0);
		StringBuilder maxSpeedEnglish = new StringBuilder(getResources().getString(R.string.summary_max_speed,
				spacing));
		maxSpeedEnglish.append(maxSpeed);
		maxSpeedEnglish.append(" km/h");

		if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
			// The miles conversion starts from the already rounded km/h value and rounds to two
			// decimals again.
			avgSpeed = (float) (Math.round(avgSpeed * Utils.CONVERT_VALUE_KM_MI * 100.0) / 100.0);
			avgSpeedEnglish = new StringBuilder(getResources().getString(R.string.summary_average_speed, spacing));
			avgSpeedEnglish.append(avgSpeed);
			avgSpeedEnglish.append(" mi/h");
			maxSpeed = (float) (Math.round(maxSpeed * Utils.CONVERT_VALUE_KM_MI * 100.0) / 100.0);
			maxSpeedEnglish = new StringBuilder(getResources().getString(R.string.summary_max_speed, spacing));
			maxSpeedEnglish.append(maxSpeed);
			maxSpeedEnglish.append(" mi/h");
		}

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_average_speed, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		// The sentinel is checked on the raw myData field, not on the converted number, so -1
		// still shows no-data text after scaling.
		aveSpeedStrings.put(text1, myData.avgSpeed == -1 ? NullVaule : avgSpeedEnglish);
		// chart_data depends only on the average field. A missing maximum alone does not clear it.
		aveSpeedStrings.put(chart_data, myData.avgSpeed == -1 ? 0 : 1);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_max_speed, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		aveSpeedStrings.put(text2, myData.maxSpeed == -1 ? NullVaule : maxSpeedEnglish);
		// 心跳的全部
		StringBuilder aveHeartRateEnglish = new StringBuilder(getResources().getString(
				R.string.summary_average_heart_rate, spacing));
		aveHeartRateEnglish.append(myData.avgHeartRate);
		aveHeartRateEnglish.append(" bpm");
		StringBuilder maxHeartRateEnglish = new StringBuilder(getResources().getString(
				R.string.summary_max_heart_rate, spacing));
		maxHeartRateEnglish.append(myData.maxHeartRate);
		maxHeartRateEnglish.append(" bpm");

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_average_heart_rate, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		aveHeartRateStrings.put(text1, myData.avgHeartRate == -1 ? NullVaule : aveHeartRateEnglish);
		aveHeartRateStrings.put(chart_data, myData.avgHeartRate == -1 ? 0 : 1);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_max_heart_rate, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		aveHeartRateStrings.put(text2, myData.maxHeartRate == -1 ? NullVaule : maxHeartRateEnglish);
		// 分鐘的全部
		StringBuilder aveThreadEnglish = new StringBuilder(getResources().getString(
				R.string.summary_average_tread_frequency, spacing));
		aveThreadEnglish.append(myData.avgCadence);
		aveThreadEnglish.append(" rpm");
		StringBuilder maxThreadEnglish = new StringBuilder(getResources().getString(
				R.string.summary_max_tread_frequency, spacing));
		maxThreadEnglish.append(myData.maxCadence);
		maxThreadEnglish.append(" rpm");

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_average_tread_frequency, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		aveThreadStrings.put(text1, myData.avgCadence == -1 ? NullVaule : aveThreadEnglish);
		aveThreadStrings.put(chart_data, myData.avgCadence == -1 ? 0 : 1);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_max_tread_frequency, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		aveThreadStrings.put(text2, myData.maxCadence == -1 ? NullVaule : maxThreadEnglish);

		// 功率的全部
		StringBuilder avePowerEnglish = new StringBuilder(getResources().getString(R.string.summary_average_power,
				spacing));
		avePowerEnglish.append(myData.avgPower);
		avePowerEnglish.append(" w");
		StringBuilder maxPowerEnglish = new StringBuilder(getResources().getString(R.string.summary_max_power,
				spacing));
		maxPowerEnglish.append(myData.maxPower);
		maxPowerEnglish.append(" w");

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_average_power, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		avePowerStrings.put(text1, myData.avgPower == -1 ? NullVaule : avePowerEnglish);
		avePowerStrings.put(chart_data, myData.avgPower == -1 ? 0 : 1);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_max_power, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		avePowerStrings.put(text2, myData.maxPower == -1 ? NullVaule : maxPowerEnglish);

		// 高度的全部
		float total = (float) (Math.round(myData.totalAscent * 100) / 100.0);
		StringBuilder totalAscentEnglish = new StringBuilder(getResources().getString(R.string.summary_climb_up_total,
				spacing));
		totalAscentEnglish.append(total);
		totalAscentEnglish.append(" m");
		float total2 = (float) (Math.round(myData.totalDescent * 100) / 100.0);
		StringBuilder totalDescentEnglish = new StringBuilder(getResources().getString(
				R.string.summary_decline_total, spacing));
		totalDescentEnglish.append(total2);
		totalDescentEnglish.append(" m");
		if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
			// In "Miles" mode the rounded metre values are scaled with CONVERT_VALUE_M_FT, rounded
			// again and labelled "ft".
			total = (float) (Math.round(total * Utils.CONVERT_VALUE_M_FT * 100.0) / 100.0);
			totalAscentEnglish = new StringBuilder(getResources().getString(R.string.summary_climb_up_total, spacing));
			totalAscentEnglish.append(total);
			totalAscentEnglish.append(" ft");
			total2 = (float) (Math.round(total2 * Utils.CONVERT_VALUE_M_FT * 100.0) / 100.0);
			totalDescentEnglish = new StringBuilder(getResources().getString(R.string.summary_decline_total, spacing));
			totalDescentEnglish.append(total2);
			totalDescentEnglish.append(" ft");
		}

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_climb_up_total, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		heightStrings.put(text1, myData.totalAscent == -1 ? NullVaule : totalAscentEnglish);
		heightStrings.put(chart_data, myData.totalAscent == -1 ? 0 : 1);

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_decline_total, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		heightStrings.put(text2, myData.totalDescent == -1 ? NullVaule : totalDescentEnglish);

		// The temperatures are rounded to two decimals and suffixed with the summary_temp resource
		// string.
		float avg = (float) (Math.round(myData.avgTemperature * 100) / 100.0);
		StringBuilder avgtempString = new StringBuilder(getResources().getString(R.string.summary_average_temperature,
				spacing));
		avgtempString.append(avg);
		avgtempString.append(getResources().getString(R.string.summary_temp));
		float max = (float) (Math.round(myData.maxTemperature * 100) / 100.0);
		StringBuilder maxtempString = new StringBuilder(getResources().getString(R.string.summary_max_temperature,
				spacing));
		maxtempString.append(max);
		maxtempString.append(getResources().getString(R.string.summary_temp));

		if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")) {
			// In "Miles" mode the value is converted by Utils.convertCelciusToFahrenheit and
			// labelled "°F".
			avg = (float) (Utils.convertCelciusToFahrenheit(avg) * 100 / 100.0);
			avgtempString = new StringBuilder(getResources().getString(R.string.summary_average_temperature, spacing));
			avgtempString.append(avg);
			avgtempString.append("°F");
			max = (float) (Utils.convertCelciusToFahrenheit(max) * 100 / 100.0);
			maxtempString = new StringBuilder(getResources().getString(R.string.summary_average_temperature, spacing));
			maxtempString.append(max);
			maxtempString.append("°F");
		}

		NullVaule = new StringBuilder(getResources().getString(R.string.summary_average_temperature, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		temperatureStrings.put(text1, myData.avgTemperature == -1 ? NullVaule : avgtempString);
		temperatureStrings.put(chart_data, myData.avgTemperature == -1 ? 0 : 1);
		NullVaule = new StringBuilder(getResources().getString(R.string.summary_max_temperature, spacing));
		NullVaule.append(getResources().getString(R.string.no_data_na));
		temperatureStrings.put(text2, myData.maxTemperature == -1 ? NullVaule : maxtempString);

		// The add order sets the on-screen order: time, distance, speed, heart rate, cadence,
		// power, then altitude. Each of these rows except time and distance carries chart_data.
		list_title.add(timeRideStrings);
		list_title.add(distanceStrings);
		list_title.add(aveSpeedStrings);
		list_title.add(aveHeartRateStrings);
		list_title.add(aveThreadStrings);
		list_title.add(avePowerStrings);
		list_title.add(heightStrings);

		summaryAdapter = new SummaryAdapter(this, list_title);
		summaryList.setAdapter(summaryAdapter);

		// 設置listview監聽
		summaryList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// selectedMap is set before the view-type check, so tapping a type-0 row still replaces
		// it.
		selectedMap = summaryAdapter.getItem(position);

		if (summaryAdapter.getItemViewType(position) == 0)
			return;

		((RecordDetailActivity) getParent()).gotoChart2Activity();
	}
	
	@Override
	public void onBackPressed() {
		// Back presses go to the hosting parent, so the host decides how to leave the screen.
		getParent().onBackPressed();
	}
}
