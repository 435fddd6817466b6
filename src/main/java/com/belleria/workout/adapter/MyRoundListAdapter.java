/*
 * Shows one row per lap with its number, elapsed time as hh:mm:ss, distance and average speed.
 * Distance and speed are rounded to two decimals and shown with km units. When the unit setting
 * from Utils is "Miles", they are converted with Utils.CONVERT_VALUE_KM_MI instead. A value of -1
 * in a field shows the no-data string in its place.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.List;

public class MyRoundListAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	List<RecordData.LapData> list = null;
	Context context;

	public MyRoundListAdapter(Context context,  List<RecordData.LapData> list) {
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View xianView, ViewGroup viewGroup) {

		ViewTag viewTag;
		if (xianView == null) {
			xianView = myInflater.inflate(R.layout.roundlist_item, null);
			viewTag = new ViewTag(
					(TextView) xianView.findViewById(R.id.number_of_turns),
					(TextView) xianView.findViewById(R.id.time),
					(TextView) xianView.findViewById(R.id.distance),
					(TextView) xianView
							.findViewById(R.id.average_speed_item));

			xianView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) xianView.getTag();
		}

		RecordData.LapData data = list.get(position);

		// Laps are numbered from 1, so position 0 shows "1".
		viewTag.numberOfTurns.setText(String.valueOf(position + 1));

		// Splits the duration into hours, minutes and seconds. For example, 3725 gives 1 hour,
		// then 125 / 60 = 2 minutes, then 125 % 60 = 5 seconds, shown as "01:02:05".
		int iDaySec = (int) (data.duration / 3600);
		int iHourSec = (int) ((data.duration % 3600) / 60);
		int iMinuteSec = (int) ((data.duration % 3600) % 60);
		StringBuilder sb = new StringBuilder("");
		sb.append(String.format("%02d", iDaySec));
		sb.append(":");
		sb.append(String.format("%02d", iHourSec));
		sb.append(":");
		sb.append(String.format("%02d", iMinuteSec));
		// A duration of -1 shows the no-data string; the formatted text is built first either way.
		viewTag.time
				.setText(data.duration == -1 ? context
						.getString(R.string.no_data_na) : sb);

		// Divided by 1000 and rounded to two decimals before the " km" suffix is added.
		float fDistance_1 = (float) (Math.round(
				data.distance / 1000 * 100) / 100.0);
		String tempDistance_1 = String.valueOf(fDistance_1) + " km";
		// The mile figure is converted from the already rounded kilometre value and then rounded
		// again to two decimals.
		String tempDistance_2 = String.valueOf((float) (Math
				.round(fDistance_1 * (Utils.CONVERT_VALUE_KM_MI) * 100) / 100.0)) + " mi";
		// The unit setting is read through MainApplication.mContext rather than this adapter's own
		// context.
		if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals(
				"Miles")) {
			tempDistance_1 = tempDistance_2;
		}

		viewTag.distance
				.setText(data.distance == -1 ? context
						.getString(R.string.no_data_na) : tempDistance_1);

		// Multiplied by 3.6 and rounded to two decimals, so 2.5 gives 9.0, shown as "9.0 km/h".
		// The mi/h figure is derived from that rounded value.
		float fDistance_2 = (float) (Math.round(
				data.avgSpeed * 3.6 * 100) / 100.0);
		String tempSpeed_1 = String.valueOf(fDistance_2) + " km/h";
		String tempSpeed_2 = String.valueOf((float) (Math
				.round(fDistance_2 * (Utils.CONVERT_VALUE_KM_MI) * 100) / 100.0)) + " mi/h";
		if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals(
				"Miles")) {
			tempSpeed_1 = tempSpeed_2;
		}

		viewTag.averageSpeed
				.setText(data.avgSpeed == -1 ? context
						.getString(R.string.no_data_na) : tempSpeed_1);
		return xianView;
	}

	class ViewTag {
		TextView numberOfTurns;
		TextView time;
		TextView distance;
		TextView averageSpeed;

		public ViewTag(TextView numberOfTurns, TextView time,
					   TextView distance, TextView averageSpeed) {
			this.numberOfTurns = numberOfTurns;
			this.time = time;
			this.distance = distance;
			this.averageSpeed = averageSpeed;
		}

	}
}
