/*
 * Turns a list of RecordData into rows that show the distance with its unit, the start time as
 * HH:mm, and an icon for the kind of session. Each inflated row keeps a ViewTag holder, so
 * recycled rows skip the view lookups. The list given to the constructor is kept by reference, so
 * clearData and callers that edit getList() change the rows once notifyDataSetChanged is called.
 */
package com.belleria.workout.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.List;

public class RecordListViewAdapter extends BaseAdapter {
    private LayoutInflater myInflater;
    List<RecordData> mDataList;

    public RecordListViewAdapter(Context c, List<RecordData> dataList) {
        myInflater = LayoutInflater.from(c);
        mDataList = dataList;
    }


    public int getCount() {

        return mDataList.size();
    }

    public RecordData getItem(int position) {

        return mDataList.get(position);
    }

    public long getItemId(int position) {

        // The row position serves as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewTag viewTag;
        // Inflates only when no recycled view is offered and caches the child views in a ViewTag
        // on it.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.listview_item_record, parent, false);

            // The speed slot is left null; only the icon, distance and duration views are looked
            // up.
            viewTag = new ViewTag((ImageButton) convertView.findViewById(R.id.iconImgView), (TextView) convertView.findViewById(R.id.distanceTV),((TextView) convertView.findViewById(R.id.durationTV)), null);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        if(mDataList!=null && mDataList.size()>0) {
            RecordData recordData = getItem(position);
            if(recordData != null) {
                // Both the value and the unit come from Utils, so the unit follows whatever Utils
                // chooses for the distance.
                String dis = Utils.getFormatDistance_Value(recordData.distance) + " " + Utils.getFormatDistance_Unit(recordData.distance);
                // The duration row shows this start time, formatted as hours and minutes.
                String dt = Utils.getDateTime("HH:mm", recordData.startTime.getTime());
                long hour = recordData.totalTime / 3600L;
                long min = (recordData.totalTime % 3600L) / (60L);
                long sec = (recordData.totalTime % 3600L) % (60L);
                StringBuilder duration = new StringBuilder(dt);
                float tmpSpeed = recordData.avgSpeed;
                tmpSpeed = (float) (Math.round(tmpSpeed * 3.6 * 100) / 100.0);
                StringBuilder speed = new StringBuilder("").append(tmpSpeed).append(" km/h ");
                viewTag.distanceTV.setText(dis);
                viewTag.durationTV.setText(duration);
                // Any trainingItemID other than -1 selects the workout icon. Otherwise a non-null
                // routeID selects the path icon, and anything else selects the free-ride icon.
                if (recordData.trainingItemID!=-1){
                    viewTag.iconImgView.setImageResource(R.drawable.icn_menu_workout);
                }else {
                    if(recordData.routeID!=null){
                        viewTag.iconImgView.setImageResource(R.drawable.img_path);
                    }else {
                        viewTag.iconImgView.setImageResource(R.drawable.img_freeride);
                    }
                } // workout,route or free

            }
        }
        else {
            viewTag.distanceTV.setText("0"+(position+1) + "km");
            viewTag.durationTV.setText("11:22");
            convertView.setTag(viewTag);
        }

        return convertView;
    }
    /**
     * Empties the shared list in place; callers must call notifyDataSetChanged afterwards.
     */
    public void clearData() {
        mDataList.clear();
    }
    public List<RecordData> getList()
    {
        return mDataList;
    }

    class ViewTag {
        ImageButton iconImgView;
        TextView distanceTV,durationTV,speedTV;

        public ViewTag(ImageButton _iconImgView, TextView _distanceTV, TextView _durationTV, TextView _speedTV) {
            iconImgView = _iconImgView;
            distanceTV = _distanceTV;
            durationTV = _durationTV;
            speedTV = _speedTV;
        }
    }
}
