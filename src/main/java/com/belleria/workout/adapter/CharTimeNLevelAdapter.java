/*
 * Supplies one list row per chart map, drawing a time-series line chart with an average readout
 * and, for maps that carry zone counts, a horizontal bar chart of each zone's share. getView
 * inflates the row and reads the map's keys. fairSetting samples the value list into chart
 * entries, picks the average from the record or from the samples based on the title, and then
 * calls setupDataset and setupChart. setLevelBarChart styles the zone chart and hands off to
 * setLevelData, which turns counts into percentages. The fields avt_t and avg_status are shared
 * across rows and carry over from one fairSetting call to the next.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * BaseAdapter whose rows are the maps in mCharTimeMap, keyed by position; the record supplies the
 * stored averages shown under the speed, altitude, temperature, heart rate, cadence and power
 * charts.
 */
public class CharTimeNLevelAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map is one row: "title" and "value" are always read when the map is non-empty, while
     * "level", "level_title", "level_text" and "colors" are read only when "level" is present.
     */
    private List<LinkedHashMap> mCharTimeMap;
    /**
     * Used only to choose the sampling step in fairSetting, which aims for about one plotted point
     * per two width units.
     */
    private int width;
    private RecordData myData;
    /**
     * Last average computed by any row; a row whose stored average is -1 reuses whatever value an
     * earlier row left here, though its text is then replaced with N/A.
     */
    float avt_t=0;
    /**
     * Starts false. It is set true by any branch that finds a stored average and is cleared again
     * after each row, so a row whose average field is -1 ends up showing N/A.
     */
    private boolean avg_status = false;

    // constructor
    public CharTimeNLevelAdapter(Context mContext, List<LinkedHashMap> charTimeMap, int width, RecordData recordData) {
        // The list is held by reference, so getCount and getItem see whatever the caller's list
        // holds at call time.
        this.mCharTimeMap = charTimeMap;
        this.mContext = mContext;
        this.width = width;
        this.myData = recordData;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCharTimeMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mCharTimeMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because rows have no other identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View eachView;
        // inflate the item layout into eachView
        eachView = mInflater.inflate(R.layout.item_chart_fragment_time, null);
        // A fresh row is inflated on every call and convertView is not reused, so each chart
        // starts with no data and no limit lines.
        TextView titleTV = (TextView) eachView.findViewById(R.id.titleTV);
        LineChart chart = (LineChart) eachView.findViewById(R.id.chart);
        TextView avg_value = (TextView) eachView.findViewById(R.id.avg_value);
        // set level chart's controller
        LinearLayout layoutLevel = eachView.findViewById(R.id.layoutLevel);
        TextView title_level = eachView.findViewById(R.id.level_title);
        HorizontalBarChart chartLevel = eachView.findViewById(R.id.chartLevel);
        TextView text_level = eachView.findViewById(R.id.level_text);


        // The value is read as a raw LinkedHashMap, so wrong value types only fail when the casts
        // below run.
        LinkedHashMap<String, Object> map = mCharTimeMap.get(position);

        // An empty map leaves the inflated row with its layout defaults and no chart data.
        if (map != null && map.size() > 0) {
            fairSetting(titleTV, chart,
                    (String) map.get("title"),
                    (List) map.get("value"), avg_value);

            if (map.containsKey("level")) {
                title_level.setText((String) map.get("level_title"));
                text_level.setText((String) map.get("level_text"));

                // The level section is made visible only here, so rows without a "level" key keep
                // whatever visibility the layout declares.
                layoutLevel.setVisibility(View.VISIBLE);
                setLevelBarChart(chartLevel, (List<Integer>) map.get("level"), (int[]) map.get("colors"));

            }
        }

        return eachView;
    }

    /**
     * Plots the samples and sets the average text. The average comes from the matching RecordData
     * field, except for distance, where it is the mean of the sampled points. The limit line is
     * attached only when an average was found.
     */
    private void fairSetting(TextView titleTV, LineChart chart,
                             String title, List value, TextView avg_value) {

        // title
        titleTV.setText(title);
        List<Entry> entries_x = new ArrayList<>();
        Float detay_float = 0.0f;
        Integer detay_int = 0;
        // Sampling step, rounded down by integer division: with width 400 and 1000 values, detay
        // is 1000 / 200 = 5. Points are then taken at i = 1, 6, 11 and so on.
        int detay = value.size() / (width / 2);
        Log.d("TAG_TIMEINT", width + "/" + value.size() + "/" + detay);
        // Lists shorter than width / 2 give a step of 0, which would never advance the loop, so
        // every value is plotted instead.
        if (detay == 0) {
            detay = 1;
        }
        int avg_count = 0;
        // Entries use the 1-based sample index as x. avg_count counts only the sampled points, so
        // the distance average is over the thinned samples, not every value.
        for (int i = 1; i <= value.size(); i += detay) {
            avg_count++;
            // The first element's type picks Float or Integer handling for the whole list. Other
            // element types add no entries and leave the totals at zero.
            if (value.get(0) instanceof Float) {
                if (i == value.size()) {
                    entries_x.add(new Entry(i, (float) value.get(i - 1)));
                } else {
                    entries_x.add(new Entry(i, (float) value.get(i - 1)));
                }
                detay_float = detay_float + (float) value.get(i - 1);
            } else if (value.get(0) instanceof Integer) {
                if (i == value.size()) {
                    entries_x.add(new Entry(i, (int) value.get(i - 1)));
                } else {
                    entries_x.add(new Entry(i, (int) value.get(i - 1)));
                }
                detay_int = detay_int + (int) value.get(i - 1);
            }
        }

        // An empty list produces no entries, and this check then skips all chart setup, so the
        // chart keeps no data.
        if (value != null && value.size() > 0) {
            LineDataSet dataset = new LineDataSet(entries_x, title);
            setupDataset(dataset);

            LineData lineData = new LineData();
            lineData.addDataSet(dataset);

            // Prefix shared by every average text, including the N/A case at the end.
            String str_avg = mContext.getResources().getString(R.string.record_avg) + " ";

            // Placeholder at 0. Every title branch below replaces it, and it is only added to the
            // axis when avg_status is true.
            LimitLine ll = new LimitLine(0f, "");

            if (value.get(0) instanceof Float) {

                // Titles are matched against the localized resource strings, so a title outside
                // these lists falls into the final else branches.
                if (title.equals(mContext.getResources().getString(R.string.record_distance))) {
                    avg_status = true;
                    // Mean of the sampled distances, scaled down by 1000 and rounded to one
                    // decimal. For example, samples summing to 15000 over 3 points give 5000,
                    // which shows as 5.0.
                    float d_f_t = detay_float / avg_count;
                    avt_t = Math.round(d_f_t / 1000 * 10) / 10.0f;
                    if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                        avt_t = (float) (Math.round(avt_t * Utils.CONVERT_VALUE_KM_MI * 10.0) / 10.0);
                    }
                    ll = new LimitLine(avt_t, "");
                    avg_value.setText(str_avg + avt_t);
                }else if (title.equals(mContext.getResources().getString(R.string.record_speed))) {
                    // The limit line sits at the stored speed rounded to one decimal, in the
                    // chart's data unit. The text is that value times 3.6, so 2.5 gives a line at
                    // 2.5 and the text 9.0.
                    if (myData.avgSpeed != -1) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgSpeed * 10) / 10.0f;
                        ll = new LimitLine(avt_t, "");
                        if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                            ll = new LimitLine((float) (Math.round(avt_t * Utils.CONVERT_VALUE_KM_MI * 10.0) / 10.0), "");
                        }
                        // This multiplies the already rounded value, so the km/h text derives from
                        // the one-decimal speed rather than the raw average.
                        avt_t = avt_t * 3.6F;
                        if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                            avt_t = (float) (Math.round(avt_t * Utils.CONVERT_VALUE_KM_MI * 10.0) / 10.0);
                        }
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        // No stored speed means avg_status stays false, and the text set here is
                        // overwritten with N/A below.
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                }else if (title.equals(mContext.getResources().getString(R.string.record_altitude))) {
                    if (myData.avgAltitude != -1) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgAltitude * 10) / 10.0f;
                        if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                            avt_t = (float) (Math.round(avt_t * Utils.CONVERT_VALUE_M_FT * 10.0) / 10.0);
                        }
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                }else if (title.equals(mContext.getResources().getString(R.string.record_temperature))) {
                    // Temperature is converted with Utils.convertCelciusToFahrenheit when the unit
                    // setting is Miles, then rounded again to one decimal.
                    if (myData.avgTemperature != -1.0F) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgTemperature * 10) / 10.0f;
                        if(Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Miles")){
                            avt_t = Math.round(Utils.convertCelciusToFahrenheit(avt_t) * 10) / 10.0f;
                        }
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                } else {
                    ll = new LimitLine(avt_t, "");
                    avg_value.setText(str_avg + avt_t);
                }

            } else if (value.get(0) instanceof Integer){
                // Integer series take their average only from the record. A -1 field leaves
                // avg_status false, so these rows end up showing N/A.
                if (title.equals(mContext.getResources().getString(R.string.record_heart_rate))) {
                    if (myData.avgHeartRate != -1) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgHeartRate * 10) / 10.0f;
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                }else if (title.equals(mContext.getResources().getString(R.string.record_tread_frequency))) {
                    if (myData.avgCadence != -1) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgCadence * 10) / 10.0f;
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                    }else if (title.equals(mContext.getResources().getString(R.string.record_power))) {
                    if (myData.avgPower != -1) {
                        avg_status = true;
                        avt_t = Math.round(myData.avgPower * 10) / 10.0f;
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }else{
                        ll = new LimitLine(avt_t, "");
                        avg_value.setText(str_avg + avt_t);
                    }
                } else {
                    ll = new LimitLine(avt_t, "");
                    avg_value.setText(str_avg + avt_t);
                }
            }


            // Styling is applied even when the line is not attached, because the line object
            // always exists at this point.
            ll.setLineColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setLineWidth(1f);
            ll.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            ll.setTextSize(15f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            // avg_status is checked and reset in the same step, so the next row's call starts from
            // false regardless of this row's outcome.
            if(!avg_status){
                avg_value.setText(str_avg + mContext.getString(R.string.no_data_na));
            }else{
                avg_status=false;
                // Distance rows show the average text but never draw a limit line.
                if(!title.equals(mContext.getResources().getString(R.string.record_distance)))
                    chart.getAxisLeft().addLimitLine(ll);
            }
            // Data is set after the limit line so the chart is given both together before
            // setupChart styles the axes.
            chart.setData(lineData);

            chart.setScaleEnabled(false);


            setupChart(chart, title);

        }
    }

    /**
     * Styles the line chart. Distance and speed titles get their own left-axis formatters, while
     * other titles keep the library's default labels.
     */
    private void setupChart(LineChart chart, String title) {

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setScaleEnabled(false);
        // Turns off the chart view's enabled state, on top of the scaling switch above.
        chart.setEnabled(false);

        // The legend is hidden by giving it no form and transparent text rather than disabling it.
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(mContext.getResources().getColor(R.color.colorTransparent));

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(15f);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        // The x values are sample indices, and each label is produced by passing the index as a
        // long to Utils.getDuration.
        xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());
        xAxis.setAxisMinimum(0f);
        xAxis.setLabelCount(3);
        xAxis.setSpaceMin(10f);
        xAxis.setSpaceMax(50f);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setTextSize(15f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        // The distance formatter divides by 1000 and the speed formatter multiplies by 3.6,
        // matching how fairSetting derives those two averages.
        if(title.equals(mContext.getResources().getString(R.string.record_distance))){
            yAxis.setValueFormatter(new MyCustomYAxisValueFormatter());
        }else if(title.equals(mContext.getResources().getString(R.string.record_speed))){
            yAxis.setValueFormatter(new MyCustomSpeedAxisValueFormatter());
        }
        // Only the left axis carries labels and limit lines.
        YAxis yAxis2 = chart.getAxisRight();
        yAxis2.setEnabled(false);

    }

    /**
     * Sets how the series looks. Since the second setDrawCircles call comes later, the line is
     * drawn without point circles, as a smoothed curve with a gradient fill.
     */
    private void setupDataset(LineDataSet dataSet) {

        dataSet.setDrawCircles(true);
        dataSet.setDrawVerticalHighlightIndicator(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setDrawValues(false);

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(mContext.getResources().getColor(R.color.colorBlue));
        dataSet.setCircleColor(mContext.getResources().getColor(R.color.colorBlue));
        dataSet.setCircleColorHole(mContext.getResources().getColor(R.color.colorBlue));
        dataSet.setFillDrawable(mContext.getResources().getDrawable(R.drawable.fillbackgroung));
        dataSet.setDrawFilled(true);
    }

    /**
     * Styles a horizontal bar chart for zone shares, with percentage labels on the value axis and
     * zone numbers on the category axis, then loads the data through setLevelData.
     */
    private void setLevelBarChart(final HorizontalBarChart chart, final List<Integer> levels, int[] zoneColor){
        chart.setScaleEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        // A granularity of 10 matches the bar spacing in setLevelData, so one label appears per
        // zone.
        xl.setGranularity(10f);
        xl.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        xl.setValueFormatter(new LevelXAxisValueFormatter());


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // Both value axes start at 0 so every percentage bar is measured from the same base.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.colorTransparent));


        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setTextColor(mContext.getResources().getColor(R.color.colorGray));
        rightAxis.setValueFormatter(new LevelYAxisValueFormatter());

        // Data is loaded before setFitBars so the fit works on the actual bars.
        setLevelData(chart,levels, zoneColor);

        chart.setFitBars(true);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(mContext.getResources().getColor(R.color.colorTransparent));
    }

    /**
     * Converts raw zone counts into percentages of their total. For example, counts [1, 3] give a
     * total of 4, which becomes 25 and 75.
     */
    private void setLevelData(HorizontalBarChart chart, List<Integer> levels, int[] zoneColor) {

        int count = levels.size();
        float range = 100;
        ArrayList<BarEntry> values = new ArrayList<>();
        int total =0;
        // The total is computed first because every bar needs it as the divisor.
        for (int j=0;j<count;j++){
            total+= levels.get(j);
        }

        Log.d("RecordChartTimeFragment", "==================total="+total);
        for (int i = 0; i < count; i++) {
            float val = 0;
            // If all counts are zero, every bar stays at 0 and the division is avoided.
            if(total!=0)
                val = levels.get(i) * 1.0f / total * range;
            Log.d("RecordChartTimeFragment", "==================val="+val);
            // Zones sit at x = 10, 20, 30 and so on. LevelXAxisValueFormatter divides by 10 to
            // label them 1, 2, 3, and the bar width of 9 leaves a gap between them.
            values.add(new BarEntry((i+1)*10f, val));
        }

        // On a chart that already has data, the first data set's values are swapped in place and
        // the chart is told to recompute. Rows from getView are always freshly inflated, so they
        // take the other branch.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // A new data set takes its colors from the row's "colors" array, indexed by bar
            // position.
            BarDataSet set1;
            set1=new BarDataSet(values,"DataSet 1");

            set1.setDrawIcons(false);
            set1.setColors(zoneColor);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTextColor(mContext.getResources().getColor(R.color.colorWhite));
            data.setValueFormatter(new LevelValueFormatter());
            // Bar width of 9 against a spacing of 10 keeps the bars from touching.
            data.setBarWidth(9f);
            chart.setData(data);
        }

    }

    /**
     * Labels each bar with its percentage rounded half up.
     */
    public class LevelValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // Adding 0.5 before truncating rounds non-negative values, so 24.6 becomes 25%.
            String round_val = (int) (value + 0.5) + "%";
            return "" + round_val;
        }
    }

    /**
     * Turns the bar positions back into zone numbers.
     */
    public class LevelXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // Integer division drops fractions, so 10 through 19.9 all label as 1.
            int dur = (int) value/10;
            return "" + dur;
        }
    }

    /**
     * Labels the right axis as whole percentages.
     */
    public class LevelYAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // The cast truncates, so 37.8 shows as 37%.
            int val = (int) value;
            String valStr = val+"%";
            return "" + valStr;
        }
    }

    /**
     * Labels the line chart's x axis by passing each value to Utils.getDuration.
     */
    public class MyCustomXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // The cast to long truncates any fractional axis value before formatting.
            long dur_l = (long) value;
            return Utils.getDuration(dur_l);
        }
    }

    /**
     * Scales distance axis values by 1/1000 and rounds to one decimal, the same way fairSetting
     * computes the distance average.
     */
    public class MyCustomYAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            float d_t = value;
            // For example, 12345 becomes 12.345, then 123.45, which rounds to 123 and shows as
            // 12.3.
            float round_distance = Math.round(( d_t / 1000 )*10)/10.0f;
            return ""+round_distance;

        }
    }

    /**
     * Formats speed axis values multiplied by 3.6, so the labels match the average text that
     * fairSetting writes for speed.
     */
    public class MyCustomSpeedAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            float dis_t = value; // m/s

            // km/h, one decimal
            return "" + (float) (Math.round(dis_t * 3.6 * 10.0) / 10.0);
        }
    }

    /**
     * Five zone colors, for callers to put in a map's "colors" entry.
     */
    public static final int[] HeartRate_COLORS = {
            ColorTemplate.rgb("#888888"),
            ColorTemplate.rgb("#10a9ed"),
            ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ff9f0d"),
            ColorTemplate.rgb("#ff003b")
    };

    /**
     * Seven zone colors. It shares its first three and last entries with HeartRate_COLORS and adds
     * a fourth color and a seventh.
     */
    public static final int[] Power_COLORS = {
            ColorTemplate.rgb("#888888"),
            ColorTemplate.rgb("#10a9ed"),
            ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ffff00"),
            ColorTemplate.rgb("#ff9f0d"),
            ColorTemplate.rgb("#ff003b"),
            ColorTemplate.rgb("#7c01f9")
    };
}
