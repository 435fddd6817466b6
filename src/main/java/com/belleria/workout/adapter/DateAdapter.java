/*
 * Shows seven day cells for the current week, starting at the Monday from
 * Utils.getMondayOfThisWeek. Each bind works out the cell's date, day number and short weekday
 * name, and highlights the cell that matches the Cache's current day. It also picks an icon for
 * today, for a day with no items, or for a day whose items are all complete or not. Positions 0 to
 * 6 map to Cache day numbers 1 to 7.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Cache;

import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Recomputed from the Cache on every bind, so it follows changes to the current day the next
     * time cells are drawn.
     */
    private int mSelectedItem = 0;

    public DateAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One cell per weekday, Monday through Sunday.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Cells are drawn from dates and the Cache rather than from item objects, so there is no
        // item to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_date, null);
            holder = new ViewHolder();
            holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            holder.tvDay2 = (TextView) convertView.findViewById(R.id.tvDay2);
            holder.tvWeek = (TextView) convertView.findViewById(R.id.tvWeek);
            holder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layoutSelected);
            holder.layoutNormal = (LinearLayout) convertView.findViewById(R.id.layoutNormal);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Calendar calendarMonday = Utils.getMondayOfThisWeek();
        // Position 2, for example, moves that Monday two days ahead to the same week's Wednesday.
        if (position != 0) {
            calendarMonday.add(Calendar.DATE, position);
        }
        Date date = calendarMonday.getTime();
        // "d" gives the day of month without padding, and "EEE" gives the locale's short weekday
        // name.
        String day = DateFormat.format("d", date).toString();
        String week = DateFormat.format("EEE", date).toString();

        holder.tvDay.setText(day);
        holder.tvDay2.setText(day);
        holder.tvWeek.setText(week);

        // Cache days count from 1, so day 1 selects position 0, the Monday cell.
        mSelectedItem = Cache.getCache().getCurrentDay() - 1;
        // The selected and normal layouts are swapped by visibility, and the weekday label
        // switches between bold blue and plain white. Every branch sets all of these because cells
        // are recycled.
        if (position == mSelectedItem) {
            holder.layoutSelected.setVisibility(View.VISIBLE);
            holder.layoutNormal.setVisibility(View.GONE);
            holder.tvWeek.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvWeek.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
        } else {
            holder.layoutSelected.setVisibility(View.GONE);
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.tvWeek.setTypeface(Typeface.DEFAULT);
            holder.tvWeek.setTextColor(Color.parseColor("#FFFFFF"));
        }
        Calendar calendarToday = Calendar.getInstance();
        // Only the day of month is compared; the seven consecutive dates of this week all have
        // different days of month.
        if (calendarMonday.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
            holder.imgIcon.setImageResource(R.drawable.img_wheel_today);
        } else {
            // Other days look up Cache day position + 1. No items there shows the relax image;
            // otherwise the image is done or undone, depending on whether all of that day's
            // training is complete.
            if (Cache.getCache().getDayData(position + 1).size() == 0) {
                holder.imgIcon.setImageResource(R.drawable.img_relax);
            } else {
                if (Cache.getCache().isAllDayTrainingComplete(position + 1)) {
                    holder.imgIcon.setImageResource(R.drawable.img_done);
                } else {
                    holder.imgIcon.setImageResource(R.drawable.img_undone);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvDay;
        TextView tvDay2;
        TextView tvWeek;
        LinearLayout layoutSelected;
        LinearLayout layoutNormal;
        ImageView imgIcon;
    }

}
