/*
 * Shows map-based summary rows with a title, one or two text lines and a "more" icon, one
 * item_summary row per map. A row's view type comes from the map's optional "chart_data" entry,
 * and getView uses that type to decide whether the icon is visible. Rows reuse recycled views
 * through a holder kept in the view's tag, so findViewById runs only when a row is first inflated.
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

import java.util.HashMap;
import java.util.List;

public class SummaryAdapter extends BaseAdapter {
    /**
     * Values expected under the "chart_data" key; only TYPE_HAS_CHART_DATA makes the more icon
     * visible.
     */
    public static final int TYPE_NO_CHART_DATA = 0;
    public static final int TYPE_HAS_CHART_DATA = 1;

    private Context mContext;
    /**
     * Maps carry "title" as a String, "text1" and optional "text2" as StringBuilder, and
     * optionally "chart_data" as an Integer.
     */
    private List<HashMap> summaryData;
    private LayoutInflater inflater;

    public SummaryAdapter(Context context, List<HashMap> SummaryData) {
        mContext = context;
        this.summaryData = SummaryData;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return summaryData.size();
    }

    @Override
    public HashMap getItem(int position) {
        return summaryData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        HashMap data = getItem(position);
        // A map without "chart_data" counts as having no chart; otherwise the stored Integer is
        // unboxed and returned as is, e.g. 1 gives TYPE_HAS_CHART_DATA.
        if (!data.containsKey("chart_data"))
            return TYPE_NO_CHART_DATA;
        else
            return (int) data.get("chart_data");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        viewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_summary, null);
            TextView title = (TextView) view.findViewById(R.id.summary_title);
            TextView text1 = (TextView) view.findViewById(R.id.summary_text1);
            TextView text2 = (TextView) view.findViewById(R.id.summary_text2);
            ImageView iv_more = (ImageView) view.findViewById(R.id.btnMore);
            holder = new viewHolder(title, text1, text2, iv_more);
            view.setTag(holder);
        } else {
            holder = (viewHolder) view.getTag();
        }

        HashMap data = summaryData.get(position);

        if (data != null) {
            String title = (String) data.get("title");
            StringBuilder text1 = (StringBuilder) data.get("text1");
            StringBuilder text2 = (StringBuilder) data.get("text2");

            holder.title.setText(title);
            holder.text1.setText(text1);

            if (text2 != null && !text2.equals("")) {
                holder.text2.setText(text2);
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the second line's space in the layout, unlike GONE.
                holder.text2.setVisibility(View.INVISIBLE);
            }

            // Any value other than TYPE_HAS_CHART_DATA, including a missing entry, hides the icon;
            // both branches set visibility because the view may be recycled from a row in the
            // other state.
            if (getItemViewType(position) == TYPE_HAS_CHART_DATA) {
                holder.iv_more.setVisibility(View.VISIBLE);
            } else {
                holder.iv_more.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    class viewHolder {
        TextView title;
        TextView text1;
        TextView text2;
        ImageView iv_more;

        public viewHolder(TextView title, TextView text1, TextView text2, ImageView iv_more) {
            this.title = title;
            this.text1 = text1;
            this.text2 = text2;
            this.iv_more = iv_more;
        }
    }
}
