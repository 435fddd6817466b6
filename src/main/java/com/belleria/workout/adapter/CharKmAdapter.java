/*
 * Feeds a list view in which each row is a smoothed line chart of one recorded series, with the
 * series' average shown as text and, when known, as a horizontal limit line. getView inflates a
 * fresh row and hands the row's map ("title" and "value") to fairSetting. fairSetting thins the
 * values according to the chart width, pairs them with x positions from mDistanceList, and picks
 * an average from RecordData by matching the title against string resources. It then calls
 * setupDataset and setupChart for styling. The avg_status and avt_t fields are shared by all rows,
 * so each row starts from the state left by the row drawn before it.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CharKmAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map holds a String under "title" and a non-empty List of Integer or Float under
     * "value"; a null map leaves its row blank.
     */
    private List<LinkedHashMap> mCharKmMap;
    /**
     * Used as a divisor through mWidth / 2, so it must be at least 2 or the interval computation
     * divides by zero.
     */
    private int mWidth;
    /**
     * X positions indexed like the value lists; the x-axis formatter divides them by 1000 for
     * display.
     */
    private List<Float> mDistanceList;
    /**
     * Localised average label with a trailing space, built once and prefixed to every average
     * text.
     */
    private String record_avg;
    /**
     * Supplies the avg fields; -1 in any of them means no average is known for that series.
     */
    private RecordData myData;
    /**
     * Most recently computed average, kept across rows. A row with no average of its own still
     * builds its limit line and text from this value, but then shows N/A and skips the line.
     */
    float avt_t = 0;
    /**
     * Starts false and is set true by a row that has a record average. Adding that row's limit line
     * resets it to false, and a row that finds it false shows N/A and draws no line.
     */
    private boolean avg_status = false;

    public CharKmAdapter(Context context, List<LinkedHashMap> charKmMap, int width, List<Float> distanceList, RecordData data) {
        this.mInflater = LayoutInflater.from(context);
        this.mCharKmMap = charKmMap;
        this.mContext = context;
        this.mWidth = width;
        this.mDistanceList = distanceList;
        this.myData = data;
        this.record_avg = mContext.getResources().getString(R.string.record_avg) + " ";
    }

    @Override
    public int getCount() {
        return mCharKmMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mCharKmMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call without reusing convertView, so each scroll rebuilds the
     * chart from the data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.item_chart_fragment_km, null);

        TextView titleTV = (TextView) convertView.findViewById(R.id.titleTV);
        LineChart chart = (LineChart) convertView.findViewById(R.id.chart);
        TextView avg_value = (TextView)convertView.findViewById(R.id.avg_value);

        // A missing map skips fairSetting and returns the row with its layout defaults.
        LinkedHashMap map = mCharKmMap.get(position);
        if (null != map) {
            fairSetting(chart, titleTV, (String) map.get("title"), (List) map.get("value"), avg_value);
        }

        return convertView;
    }

    /**
     * list must be non-empty, because its first element decides between Integer and Float
     * handling. Any other element type yields no points and leaves the chart without data.
     */
    private void fairSetting(LineChart chart, TextView titleTV, String title, List list, TextView avg_value) {
        // set title
        titleTV.setText(title);
        int interval = 1;
        // set line chart
        List<Entry> lineChartValue = new ArrayList<>();
        Integer int_total;
        int count = 0;
        int index_total = 0;

        int_total = 0;


        // set interval
        int total = list.size();
        // Integer division: 1000 values on width 400 give 1000 / 200 = 5, so every fifth value is
        // plotted. Fewer values than mWidth / 2 give 0, which is raised to 1 so every value is
        // plotted.
        interval = total / (mWidth / 2);
        if (0 == interval) {
            interval = 1;
        }
        boolean speedcheck = false;
        // Only the time series is plotted with value and index swapped, and only in the Float
        // branch.
        if (title.equals(mContext.getResources().getString(R.string.record_time))) {
            speedcheck = true;
        }
        if (list.get(0) instanceof Integer) {
            // i runs from 1 to size, so the plotted indices are 0, interval, 2*interval and so
            // on. For example, size 11 with interval 5 plots indices 0, 5 and 10. Each x comes from
            // mDistanceList, which must be at least that long.
            for (int i = 1; i <= list.size(); i += interval) {
                count++;
                int x = i - 1;
                int y = (int) list.get(x);
                if (i == list.size()) {
                    lineChartValue.add(new Entry(mDistanceList.get(x), y));
                    int_total += (int) list.get(x);
                } else {
                    lineChartValue.add(new Entry(mDistanceList.get(x), y));
                    int_total += (int) list.get(x);
                }
            }
        } else if (list.get(0) instanceof Float) {
            // Unlike the Integer loop, this loop also adds the 1-based i of each sample to
            // index_total and counts the samples for the time average. For example, size 11 with
            // interval 5 samples i = 1, 6 and 11, giving 18 / 3 = 6.
            for (int i = 1; i <= list.size(); i += interval) {
                count++;
                index_total += i;
                int x = i - 1;
                float y = (Float) list.get(x);

                if (i == list.size()) {
                    //check record_time setting
                    if (speedcheck) {
                        // For the time series the sample value is the x coordinate and the 1-based
                        // sample number i is the y coordinate; mDistanceList is not used.
                        lineChartValue.add(new Entry(y, i));
                    } else {
                        lineChartValue.add(new Entry(mDistanceList.get(x), y));
                    }

                } else {
                    //check record_time setting
                    if (speedcheck) {
                        lineChartValue.add(new Entry(y, i));
                    } else {
                        lineChartValue.add(new Entry(mDistanceList.get(x), y));
                    }

                }
            }

        }

        // No point is produced only when the elements are neither Integer nor Float, since the
        // loops always run at least once.
        if (lineChartValue.size() > 0) {
            LineDataSet chartDataSet = new LineDataSet(lineChartValue, title);
            setupDataset(chartDataSet);

            LineData chartData = new LineData();
            chartData.addDataSet(chartDataSet);

            LimitLine ll = null;

            if (list.get(0) instanceof Float) {
                // average of the sampled point indices
                int avg = index_total / count;
                Integer hour = 0, min = 0, sec = 0;
                if (title.equals(mContext.getResources().getString(R.string.record_time))) {
                    // Splits the average index into hours, minutes and seconds without zero
                    // padding; 3725 becomes 1:2:5.
                    hour = avg / 3600;
                    min = avg % 3600 / 60;
                    sec = avg % 3600 % 60;

                    StringBuilder time_builder = new StringBuilder().append(hour).append(":").append(min).append(":").append(sec);
                    // The limit line sits at the average index, in the same units as the y values
                    // of the time chart.
                    ll = new LimitLine(avg, "");
                    avg_value.setText(record_avg + time_builder);
                    avg_status = true;

                } else if (title.equals(mContext.getResources().getString(R.string.record_speed))) {
                    // The line is drawn at the stored speed rounded to one decimal, and the text
                    // shows that value times 3.6, rounded again. 2.54 gives a line at 2.5 and the
                    // text 9.0, matching the speed axis formatter, which also multiplies by 3.6.
                    if (myData.avgSpeed != -1f) {
                        avg_status = true;
                        avt_t = (float) ((Math.round(myData.avgSpeed * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avt_t = (float) (Math.round(avt_t * 3.6 * 10) / 10.0);
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        // With no stored speed, avg_status stays false, so the N/A text below
                        // replaces this text and the line is not added.
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else if (title.equals(mContext.getResources().getString(R.string.record_altitude))) {
                    if (myData.avgAltitude != -1f) {

                        avg_status = true;
                        // Rounded to one decimal for both the line and the text; 12.34 gives 12.3.
                        avt_t = (float) ((Math.round(myData.avgAltitude * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else if (title.equals(mContext.getResources().getString(R.string.record_temperature))) {
                    if (myData.avgTemperature != -1f) {
                        avg_status = true;
                        avt_t = (float) ((Math.round(myData.avgTemperature * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else {
                    // Float series with any other title never set avg_status, so they show N/A.
                    ll = new LimitLine(avt_t, "");
                    avg_value.setText(record_avg + avt_t);
                }


            } else if (list.get(0) instanceof Integer) {
                // Whole-number series follow the same pattern: each of the three titles below uses
                // its own RecordData average when that value is not -1.
                if (title.equals(mContext.getResources().getString(R.string.record_heart_rate))) {
                    if (myData.avgHeartRate != -1) {
                        avg_status = true;
                        avt_t = (float) ((Math.round(myData.avgHeartRate * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else if (title.equals(mContext.getResources().getString(R.string.record_tread_frequency))) {
                    if (myData.avgCadence != -1) {
                        avg_status = true;
                        avt_t = (float) ((Math.round(myData.avgCadence * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else if (title.equals(mContext.getResources().getString(R.string.record_power))) {
                    if (myData.avgPower != -1) {
                        avg_status = true;
                        avt_t = (float) ((Math.round(myData.avgPower * 10)) / 10.0);
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    } else {
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(record_avg + avt_t);
                    }
                } else {
                    // Other Integer titles never set avg_status and show N/A.
                    ll = new LimitLine(avt_t, "");
                    avg_value.setText(record_avg + avt_t);
                }

            }
            // ll is non-null here: points exist only when the first element is Integer or Float,
            // and every sub-branch of both assigns ll. Styling is applied even to a line that is
            // then left out.
            ll.setLineColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setLineWidth(1f);
            ll.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setTextSize(15f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            if (avg_status) {
                avg_status = false;
                chart.getAxisLeft().addLimitLine(ll);
            }else {
                // Overwrites the text set in the branch above, so a row whose average is unknown
                // reads N/A.
                avg_value.setText(record_avg + mContext.getString(R.string.no_data_na));
            }
            chart.setData(chartData);
            chart.setScaleEnabled(false);
            setupChart(chart, title);

        }

    }

    /**
     * Hides the description and legend (no form, transparent text), puts x labels at the bottom,
     * and turns off the right axis. The left axis gets a custom formatter only for the time and
     * speed titles; other titles keep the default labels.
     */
    private void setupChart(LineChart chart, String title){
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setScaleEnabled(false);
        chart.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(mContext.getResources().getColor(R.color.colorTransparent));

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(15);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());
        // About four x labels; setSpaceMin and setSpaceMax add 10 axis units of padding before the
        // first point and after the last.
        xAxis.setLabelCount(4);
        xAxis.setSpaceMin(10);
        xAxis.setSpaceMax(10);


        YAxis yAxis1 = chart.getAxisLeft();
        yAxis1.setDrawAxisLine(false);
        yAxis1.setTextSize(15);
        yAxis1.setTextColor(mContext.getResources().getColor(R.color.colorGray));

        if (title.equals(mContext.getResources().getString(R.string.record_time))) {
            yAxis1.setValueFormatter(new MyCustomTimeYAxisValueFormatter());
        }else if (title.equals(mContext.getResources().getString(R.string.record_speed))){

            yAxis1.setValueFormatter(new MyCustomSpeedAxisValueFormatter());

        }

        YAxis yAxis2 = chart.getAxisRight();
        yAxis2.setEnabled(false);


    }


    /**
     * Draws a smooth cubic line with a drawable fill and no value labels or highlight lines.
     * setDrawCircles is called twice and the later false takes effect, so the circle colours are
     * not shown.
     */
    private void setupDataset(LineDataSet chartDataSet) {
        chartDataSet.setDrawCircles(true);
        chartDataSet.setDrawVerticalHighlightIndicator(false);
        chartDataSet.setDrawHorizontalHighlightIndicator(false);
        chartDataSet.setDrawValues(false);
        chartDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        chartDataSet.setDrawCircles(false);
        chartDataSet.setLineWidth(1.5f);

        chartDataSet.setColor(mContext.getResources().getColor(R.color.colorBlue));
        chartDataSet.setCircleColor(mContext.getResources().getColor(R.color.colorBlue));
        chartDataSet.setCircleColorHole(mContext.getResources().getColor(R.color.colorBlue));
        chartDataSet.setFillDrawable(mContext.getResources().getDrawable(R.drawable.fillbackgroung));
        chartDataSet.setDrawFilled(true);
    }


    /**
     * Shows an x value divided by 1000 with one decimal; 2345 gives "2.3".
     */
    public class MyCustomXAxisValueFormatter implements IAxisValueFormatter {

        public MyCustomXAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Math.round on a float returns an int, so dividing by 10.0 leaves exactly one decimal
            // place: 23.45 rounds to 23, then 23 / 10.0 = 2.3.
            return ((float) (Math.round(value / 1000 * 10) / 10.0)) + "";
        }

    }


    /**
     * Formats y values as durations through Utils.getDuration. The long cast drops any fraction
     * first, so 59.9 is passed as 59.
     */
    public class MyCustomTimeYAxisValueFormatter implements IAxisValueFormatter {

        public MyCustomTimeYAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return Utils.getDuration((long)value);
        }

    }

    /**
     * Multiplies each y value by 3.6 and rounds to one decimal, the same conversion applied to the
     * speed average text; 2.5 is shown as 9.0.
     */
    public class MyCustomSpeedAxisValueFormatter implements IAxisValueFormatter {

        public MyCustomSpeedAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            float v = (float) (Math.round(value * 3.6 * 10) / 10.0);
            return v+"";
        }

    }


}
