/*
 * Lists sync log records as numbered single-line rows, each built from a type label and
 * type-specific content, with a note icon for a non-zero status. getView builds the title and asks
 * getLogContent for the content part, which for route records reads the route from the database on
 * each bind. Rows reuse recycled views through a holder stored in the view's tag.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.SyncLog;
import com.belleria.workout.db.DataBaseUtils;

import java.util.List;

public class SyncLogAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SyncLog> mlist;


    public SyncLogAdapter(Context context, List<SyncLog> records) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mlist = records;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    public SyncLog getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_synclog, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imgNote = (ImageButton) convertView.findViewById(R.id.imgNote);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SyncLog item = getItem(position);
        if (item != null) {
            // Numbers count down from the list size, so with 5 records position 0 reads "5." and
            // position 4 reads "1.".
            String strTitle = (getCount() - position) + ".";
            // dataType 1, 0, 2 and 3 map to the workout, activity, route and token renewal labels;
            // any other value gets no label, only the colon.
            if (item.dataType == 1)
                strTitle += mContext.getString(R.string.workout);
            else if (item.dataType == 0)
                strTitle += mContext.getString(R.string.activity);
            else if (item.dataType == 2) {
                strTitle += mContext.getString(R.string.route);
            } else if (item.dataType == 3) {
                strTitle += "Renew Token";
            }
            strTitle += ":";

            strTitle += getLogContent(item);

            holder.tvTitle.setText(strTitle);
            // Status 0 removes the note icon from the layout; any other status shows it.
            if (item.status == 0)
                holder.imgNote.setVisibility(View.GONE);
            else
                holder.imgNote.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Content depends on dataType: workout records use the stored content, activity records fall
     * back to Utils.getSyncLogContent when it is empty, route records show the route name looked
     * up by id and sourceType (empty if none is found), token renewals show syncTime formatted as
     * month/day hour:minute, and other types give an empty string.
     */
    private String getLogContent(SyncLog item) {
        String result = "";
        if (item.dataType == 1) {
            result += item.content;
        } else if (item.dataType == 0) {
            result += item.content;
            if (result.isEmpty())
                result += Utils.getSyncLogContent(mContext, item.id);
        } else if (item.dataType == 2) {
            MyRoute route1 = DataBaseUtils.readMyRoute(mContext, item.id, item.sourceType);
            if (route1 != null) {
                result += route1.getName();
            }
        } else if (item.dataType == 3) {
            result += Utils.getDateTime("MM/dd HH:mm", item.syncTime);
        }
        return result;
    }

    private class ViewHolder {
        TextView tvTitle;
        ImageButton imgNote;
    }
}
