/*
 * Feeds a list of map-based rows into item_summary2 rows of a list view, one row per map. getView
 * inflates a row only when no recycled view is given, caches its two text views in a holder stored
 * as the view's tag, and then copies the map's "title" and "text1" values into them.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.workout.R;

import java.util.HashMap;
import java.util.List;

public class Summary2Adapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each map is read with the key "title" as a String and "text1" as a StringBuilder; values of
     * other types fail the casts in getView.
     */
    private List<HashMap> summaryData;
    private LayoutInflater inflater;

    public Summary2Adapter(Context context, List<HashMap> summaryData) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.summaryData = summaryData;

    }


    @Override
    public int getCount() {
        return summaryData.size();
    }

    @Override
    public Object getItem(int i) {
        return summaryData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_summary2, null);
            TextView title = (TextView) view.findViewById(R.id.summary_title);
            TextView text1 = (TextView) view.findViewById(R.id.summary_text1);

            holder = new viewHolder(title, text1);
            view.setTag(holder);
        } else {
            holder = (viewHolder) view.getTag();
        }

        HashMap data = summaryData.get(i);

        // A null map skips binding, so a recycled row keeps the text it showed before.
        if (data != null) {
            String title = (String) data.get("title");
            StringBuilder text = (StringBuilder) data.get("text1");

            holder.title.setText(title);
            holder.text1.setText(text);
        }

        return view;
    }


    class viewHolder {
        TextView title;
        TextView text1;

        public viewHolder(TextView title, TextView text1) {
            this.title = title;
            this.text1 = text1;
        }
    }
}
