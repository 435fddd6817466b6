/*
 * Binds a list of Dashboard items to list cells in one of two modes fixed at construction. Chart
 * mode shows a title with its unit, a formatted value and a LineChart. Value mode shows title,
 * value and unit on alternating backgrounds. getView inflates the layout for the mode, caches its
 * views in a matching holder kept in the view's tag, and fills them from the item at that
 * position. Chart drawing goes to ChartUtils, which gets the item's entries, axis and target
 * limits and a one-shot refresh flag. Helper methods style a smoothed, filled line chart, with
 * axis formatters for durations, distances and speeds.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Dashboard;
import com.belleria.workout.go.DashboardType;
import com.belleria.workout.view.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class DashboardAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given, so getCount and getItem read its current contents on
     * every call.
     */
    private List<Dashboard> mlist;
    /**
     * The mode picks both the layout inflated and the holder class cast in getView. It is only set
     * here and in the constructor, so every recycled view in one adapter carries the holder type
     * that the current mode expects.
     */
    private DashboardType mType = DashboardType.Value;
    private int width;

    public DashboardAdapter(Context context, DashboardType type, List<Dashboard> list, int widthTmp) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mType = type;
        mlist = list;
        width = widthTmp;
    }

    @Override
    public int getCount() {
        return mlist.size();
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
        // Holds either a ViewChartHolder or a ViewHolder, depending on mType; the casts below rely
        // on the same mode that created it.
        Object objHolder = null;
        if (convertView == null) {
            if (mType == DashboardType.Chart) {
                convertView = mInflater.inflate(R.layout.view_dashboard_chart, parent, false);
                objHolder = new ViewChartHolder();
                ((ViewChartHolder) objHolder).title = (TextView) convertView.findViewById(R.id.title);
                ((ViewChartHolder) objHolder).value = (TextView) convertView.findViewById(R.id.value);
                ((ViewChartHolder) objHolder).chart = (LineChart) convertView.findViewById(R.id.chart);
                ((ViewChartHolder) objHolder).layout = (FrameLayout) convertView.findViewById(R.id.layout);
                // Chart styling is applied once per inflated view; a reused view keeps it and only
                // gets new data below.
                ChartUtils.initChart(((ViewChartHolder) objHolder).chart);
                convertView.setTag(objHolder);
            } else if (mType == DashboardType.Value) {
                convertView = mInflater.inflate(R.layout.view_dashboard, parent, false);
                objHolder = new ViewHolder();
                ((ViewHolder) objHolder).tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                ((ViewHolder) objHolder).tvText = (TextView) convertView.findViewById(R.id.tvText);
                ((ViewHolder) objHolder).tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
                ((ViewHolder) objHolder).layout = (FrameLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(objHolder);
            }

        } else {
            objHolder = convertView.getTag();
        }
        Dashboard dashboard = getItem(position);
        int type= dashboard.type;

        if (dashboard != null) {
            String title = dashboard.getTitle();
            if (mType == DashboardType.Chart) {
                ((ViewChartHolder) objHolder).title.setText(title + "(" + dashboard.getUnit() + ")");
                ((ViewChartHolder) objHolder).value.setText(dashboard.getFormatValue());

                // Passes the item's entry values, x-axis maximum, target band limits and refresh
                // flag to ChartUtils in one call.
                ChartUtils.notifyDataSetChanged(((ViewChartHolder) objHolder).chart, dashboard.getEntryValues(), dashboard.xAxisMaximum, dashboard.targetMaximum, dashboard.targetMinimum,dashboard.bRefresh);
                // The flag is cleared after one bind, so any later bind of the same item passes
                // false to ChartUtils.
                if(dashboard.bRefresh){
                    dashboard.bRefresh=false;
                }

            } else if (mType == DashboardType.Value) {
                ((ViewHolder) objHolder).tvTitle.setText(title);
                ((ViewHolder) objHolder).tvText.setText(dashboard.getFormatValue());
                ((ViewHolder) objHolder).tvUnit.setText(dashboard.getUnit());
                // Even positions get the right-hand background and odd ones the left-hand one, so
                // positions 0, 1, 2, 3 run right, left, right, left. Both branches set it because
                // the cell may be recycled from another position.
                if (position % 2 == 0) {
                    ((ViewHolder) objHolder).layout.setBackgroundResource(R.drawable.drawer_dashboard_bg_right);
                } else {
                    ((ViewHolder) objHolder).layout.setBackgroundResource(R.drawable.drawer_dashboard_bg_left);
                }
            }
        }

        return convertView;
    }

    private void fairSetting(TextView txt_unit, LineChart chart, String unit, List list, TextView txt_value) {

        txt_unit.setText(unit);

        if (list.size() < 2) {
            return;
        }
        List<Entry> entries = new ArrayList<>();

        Integer tmp = 0;
        int rate = list.size() / (width / 2);
        Log.d("TAG_TIMEINT", width + "/" + list.size() + "/" + rate);
        if (rate == 0) {
            rate = 1;
        }
        for (int i = 1; i < list.size(); i = i + rate) {
            if (list.get(0) instanceof Float) {
                if (i == list.size()) {
                    entries.add(new Entry(i, (Float) list.get(i - 1)));
                } else {
                    entries.add(new Entry(i, (Float) list.get(i - 1)));
                }
                ((Float) list.get(i - 1)).floatValue();
            } else if (list.get(0) instanceof Integer) {
                if (i == list.size()) {
                    entries.add(new Entry(i, (Integer) list.get(i - 1)));
                } else {
                    entries.add(new Entry(i, (Integer) list.get(i - 1)));
                }
                tmp = tmp + (Integer) list.get(i - 1);
            }
        }

        if (list != null && list.size() > 0) {
            LineDataSet setComp1 = new LineDataSet(entries, unit);

            setupDataset(setComp1);

            LineData lineData = new LineData();
            lineData.addDataSet(setComp1);
            chart.setData(lineData);
            chart.setScaleEnabled(false);
            chart.invalidate();
            setupChart(chart, unit);
        }
    }

    /**
     * Leaves only the line and the bottom and left axes visible: an empty description, a legend
     * with no form and transparent text, no right axis, and the chart view disabled with
     * setEnabled(false).
     */
    private void setupChart(LineChart chart, String unit) {

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setScaleEnabled(false);
        chart.setEnabled(false);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.NONE);
        l.setTextColor(mContext.getResources().getColor(R.color.colorTransparent));

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(15f);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        // X labels become duration text by passing each axis value, cast to long, to
        // Utils.getDuration.
        xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());

        xAxis.setAxisMinimum(0f);
        xAxis.setLabelCount(3);
        xAxis.setSpaceMin(10f);
        xAxis.setSpaceMax(50f);

        YAxis yLeftAxis = chart.getAxisLeft();
        yLeftAxis.setDrawAxisLine(false);
        yLeftAxis.setTextSize(15f);
        yLeftAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));

        // The left-axis formatter is picked by comparing the unit with the localized distance and
        // speed strings. Any other unit keeps the chart's default formatter.
        if (unit.equals(mContext.getResources().getString(R.string.record_distance))){
            yLeftAxis.setValueFormatter(new MyCustomYAxisValueFormatter());
        }else if (unit.equals(mContext.getResources().getString(R.string.record_speed))){
            yLeftAxis.setValueFormatter(new MyCustomSpeedAxisValueFormatter());
        }

        YAxis yRightAxis = chart.getAxisRight();
        yRightAxis.setEnabled(false);
    }

    /**
     * Styles the data set as a blue cubic Bezier line of width 1.5, filled below with the
     * fillbackgroung drawable, with no value labels and no highlight lines.
     */
    private void setupDataset(LineDataSet setComp1) {
        setComp1.setDrawCircles(true);
        setComp1.setDrawVerticalHighlightIndicator(false);
        setComp1.setDrawHorizontalHighlightIndicator(false);
        setComp1.setDrawValues(false);
        setComp1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setComp1.setDrawCircles(false);
        setComp1.setLineWidth(1.5f);
        setComp1.setColor(mContext.getResources().getColor(R.color.colorBlue));
        setComp1.setCircleColor(mContext.getResources().getColor(R.color.colorBlue));
        setComp1.setCircleColorHole(mContext.getResources().getColor(R.color.colorBlue));
        setComp1.setFillDrawable(mContext.getResources().getDrawable(R.drawable.fillbackgroung));
        setComp1.setDrawFilled(true);
    }

    /**
     * The cast to long drops any fraction before formatting, so an axis value of 90.9 is formatted
     * as 90.
     */
    public class MyCustomXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return Utils.getDuration((long) value);
        }
    }

    /**
     * Divides by 1000 and rounds to one decimal. For example, 12345 gives 12.345, times 10 is
     * 123.45, which rounds to 123, and dividing by 10 gives "12.3".
     */
    public class MyCustomYAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return "" + (float) (Math.round(value /1000f * 10.0f ) / 10.0 );
        }
    }

    /**
     * Multiplies by 3.6 and rounds to one decimal. For example, 2.78 gives 10.008, times 10 is
     * 100.08, which rounds to 100, so the label is "10.0".
     */
    public class MyCustomSpeedAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return "" + (float) (Math.round(3.6 * value * 10.0 ) / 10.0 );
        }
    }

    /**
     * Views of a value-mode cell, found once at inflation and reused through the view tag.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvText;
        TextView tvUnit;
        FrameLayout layout;
    }

    /**
     * Views of a chart-mode cell, found once at inflation and reused through the view tag.
     */
    private class ViewChartHolder {
        TextView title;
        TextView value;
        LineChart chart;
        FrameLayout layout;
    }

}
