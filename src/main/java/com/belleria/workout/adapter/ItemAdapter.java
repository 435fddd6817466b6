/*
 * Lists the training items the Cache holds for its current day. Each row shows the item's title, a
 * duration and distance summary taken from the matching Plan in the database, and a done or undone
 * icon from the Cache's completion record. Count and items are read from the Cache on every call
 * rather than from a copy, so the list follows whatever day the Cache reports.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Cache;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.db.DataBaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public ItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Each call reads the Cache's current day afresh before counting that day's items.
        int day = Cache.getCache().getCurrentDay();
        return Cache.getCache().getDayData(day).size();
    }

    @Override
    public TopicItems getItem(int position) {
        int day = Cache.getCache().getCurrentDay();
        return Cache.getCache().getDayData(day).get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicItems item = getItem(position);

        if (item != null) {

            String itemId = item.getTopicsId();
            try {
                // The part of the topic id before the first "_" is parsed as the plan id, e.g.
                // "42_3" gives 42. A parse failure, an empty query result or a cast failure goes
                // to the outer catch, which shows the title with empty text for this bind.
                long planId = Long.valueOf(itemId.split("_")[0]);
                // The plan is looked up by id on every bind, so each row drawn costs one database
                // query; only the first result is used.
                List listPlan = DataBaseUtils.queryDataFromId(mContext, planId);
                Plan plan = (Plan) listPlan.get(0);
                if (plan != null) {
                    holder.tvTitle.setText(item.getTitle());
                    String strDuration = "";
                    double distance = plan.getDistance();
                    String plan_duration = plan.getDuration();
                    // The duration is stored as JSON text whose "sec" field holds seconds. A
                    // missing field or malformed JSON is printed and leaves the duration empty,
                    // while the distance is still shown.
                    if (plan_duration != null && !plan_duration.isEmpty()) {
                        try {
                            JSONObject jsonDuration = new JSONObject(plan_duration);
                            int duration = jsonDuration.getInt("sec");
                            // Zero or negative seconds leave the duration part out.
                            if (duration > 0) {
                                strDuration = Utils.getDuration(duration);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The separator is added only when both parts exist. A duration and a positive
                    // distance give "duration/distance", distance alone gives just the distance
                    // text, and neither gives an empty string.
                    if (distance > 0) {
                        if (!TextUtils.isEmpty(strDuration)) {
                            strDuration += "/";
                        }
                        strDuration += Utils.getDistance(distance);
                    }
                    holder.tvText.setText(strDuration);
                }
            } catch (Exception e) {
                holder.tvTitle.setText(item.getTitle());
                holder.tvText.setText("");
            }
            // Completion is looked up by the item's id, not its topic id. Both icons are set so a
            // recycled row does not keep a stale one.
            if (Cache.getCache().isCompleteTraining(item.getId())) {
                holder.imgIcon.setImageResource(R.drawable.icn_done);
            } else {
                holder.imgIcon.setImageResource(R.drawable.icn_undone);

            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvText;
        ImageView imgIcon;
    }

}
