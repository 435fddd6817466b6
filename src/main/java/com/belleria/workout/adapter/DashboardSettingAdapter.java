/*
 * Lists Dashboard entries as choices. Each row shows the entry's setting title and a done icon if
 * the entry's type equals the selected type, or an undone icon otherwise.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.data.Dashboard;

import java.util.List;

public class DashboardSettingAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Dashboard> mlist;
    /**
     * Starts at 0 until setSelectedType is called; each row compares it with its Dashboard's type
     * field.
     */
    private int mselectedType;

    public DashboardSettingAdapter(Context context, List<Dashboard> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    /**
     * Only stores the value, so rows already on screen keep their icons until they are bound
     * again.
     */
    public void setSelectedType(int type) {
        mselectedType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Dashboard getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_dashboardsetting, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dashboard dashboard = getItem(position);
        if (dashboard != null) {
            holder.tvTitle.setText(dashboard.getSettingTitle());
            // Both icons are set explicitly because a recycled row may still show the icon of its
            // previous item.
            if (dashboard.type == mselectedType) {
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
