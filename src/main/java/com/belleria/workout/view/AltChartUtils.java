/*
 * Configures a MyLineChart with white axis text, distance labels on the x axis and a left y axis
 * starting at 0, then fills it with line data. initChart must run first; the data setters then
 * either build new data sets or, on later calls, replace the values of the existing ones. The
 * marker variant of notifyDataSetChanged scales y values to feet unless the unit setting is
 * "Kilometers", and setMarkerData adds a second data set whose first entry is highlighted so the
 * pinned marker has a point to sit on. Strings and colors come from MainApplication.mContext.
 */
package com.belleria.workout.view;

import android.graphics.Color;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class AltChartUtils {

    /**
     * Returns the same chart it was given. When mv is null, no marker or selection listener is
     * attached.
     */
    public static MyLineChart initChart(final MyLineChart chart, final MyMarkerView mv) {
        // description
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(MainApplication.mContext.getString(R.string.no_data));
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);

        // right side axis
        chart.getAxisRight().setEnabled(false);

        // legend
        chart.getLegend().setEnabled(false);

        // x-axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.parseColor("#30FFFFFF"));
        // Forcing exactly 5 labels spaces them evenly across the x range instead of letting the
        // library choose round steps.
        xAxis.setLabelCount(5, true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The raw x value is passed unchanged to Utils.getFormatDistanceKM, so each
                // entry's x must be in the unit that method expects.
                return Utils.getFormatDistanceKM(value);
            }
        });

        // left side axis
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setTextSize(12f);
        yAxis.setYOffset(-3f);
        yAxis.setAxisMinimum(0f);        // 设置最小值为0
        // With the minimum fixed at 0 and 4 forced labels, a maximum of 300 gives labels at 0,
        // 100, 200 and 300.
        yAxis.setLabelCount(4, true);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Rounds to a whole number, so 99.6 is shown as "100".
                return String.format("%.0f", value);
            }
        });

        if (mv != null) {
            chart.setPinMarker(mv);
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The marker is set again and the highlight reapplied only when
                    // chart.isMarkerAllNull() reports true; otherwise the selection is left alone.
                    if (chart.isMarkerAllNull()) {
                        chart.setPinMarker(mv);
                        chart.highlightValue(h);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }

        chart.invalidate();
        // Tap and drag highlighting are turned off, so highlights come from code such as the
        // highlightValue call in setMarkerData rather than from touch.
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        return chart;
    }

    public static void setChartData(final MyLineChart chart, List<Entry> list) {
        // Once data exists, later calls only swap the values of data set 0, keeping the color,
        // mode and flags set when it was first built.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0)).setValues(list);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet = new LineDataSet(list, "");
            lineDataSet.setColor(MainApplication.mContext.getResources().getColor(R.color.colorBlue));
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setHighlightEnabled(false);
            // A single data set with highlighting disabled, so this line never shows a highlight.
            LineData lineData = new LineData(lineDataSet);
            chart.setData(lineData);
            chart.invalidate();
        }
    }

    public static void notifyDataSetChanged(final MyLineChart chart, List<Entry> list) {
        chart.invalidate();
        setChartData(chart, list);
    }

    public static void notifyDataSetChanged(final MyLineChart chart, List<Entry> list, List<Entry> markerList) {
        chart.invalidate();
        // Any unit string other than exactly "Kilometers" takes the conversion branch.
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            setMarkerData(chart, list, markerList);
        } else {
            // Convert m to ft; the x-axis formatter turns the distance into miles itself.
            List<Entry> alterList = new ArrayList<>();
            List<Entry> alterMarkerList = new ArrayList<>();
            // New Entry objects are built, so the caller's lists keep their metre values; x is
            // copied unchanged.
            for (Entry entry : list) {
                alterList.add(new Entry(entry.getX(), (float) (entry.getY() * Utils.CONVERT_VALUE_M_FT)));
            }
            for (Entry entry : markerList) {
                alterMarkerList.add(new Entry(entry.getX(), (float) (entry.getY() * Utils.CONVERT_VALUE_M_FT)));
            }
            setMarkerData(chart, alterList, alterMarkerList);
        }
    }

    public static void setMarkerData(final MyLineChart chart, List<Entry> list, List<Entry> markerList) {
        // On reuse, data set 0 receives the line values and data set 1 the marker values, matching
        // the order they were added below.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0)).setValues(list);
            ((LineDataSet) chart.getData().getDataSetByIndex(1)).setValues(markerList);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet = new LineDataSet(list, "");
            lineDataSet.setColor(MainApplication.mContext.getResources().getColor(R.color.colorBlue));
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setHighlightEnabled(false);

            LineDataSet lineMarkerDataSet = new LineDataSet(markerList, "");
            lineMarkerDataSet.setDrawCircles(false);
            lineMarkerDataSet.setDrawValues(false);
            // Only the marker set can be highlighted, and its highlight color is the transparent
            // color resource, so the highlight draws no visible line of its own.
            lineMarkerDataSet.setHighlightEnabled(true);
            lineMarkerDataSet.setHighLightColor(MainApplication.mContext.getResources().getColor(R.color.colorTransparent));

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            dataSets.add(lineMarkerDataSet);
            LineData lineData = new LineData(dataSets);
            chart.setData(lineData);
            chart.setDrawMarkers(true);
            // Highlights the first marker entry by its x value in data set index 1; with an empty
            // marker list no highlight is made.
            if (!markerList.isEmpty()) {
                chart.highlightValue(markerList.get(0).getX(), 1);
            }
            chart.invalidate();
        }
    }

}
