/*
 * Sets up a LineChart with black axis text, duration labels on the x axis and integer labels on a
 * left y axis starting at 0, and fills it with one blue cubic line. initChart is called once
 * before data arrives; notifyDataSetChanged can then run repeatedly, updating the x maximum and
 * red Max and Min limit lines before handing the entries to setChartData, which builds the data
 * set on first use and afterwards only replaces its values.
 */
package com.belleria.workout.view;

import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.List;

public class ChartUtils {

    public static LineChart initChart(LineChart chart) {
        // description
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(MainApplication.mContext.getString(R.string.no_data));
        chart.setDrawGridBackground(false);
        // disable zoom
        chart.setScaleEnabled(false);

        // right side axis
        chart.getAxisRight().setEnabled(false);

        // legend
        chart.getLegend().setEnabled(false);

        // x-axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.parseColor("#30FFFFFF"));
        xAxis.setLabelCount(5, true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The zero label at the origin is left blank; other values are cast to long and
                // passed to Utils.getDuration.
                if (value == 0) {
                    return "";
                }
                return Utils.getDuration((long) value);
            }
        });

        // left side axis
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setTextSize(12f);
        yAxis.setYOffset(-3f);
        yAxis.setAxisMinimum(0f);        // 设置最小值为0
        yAxis.setLabelCount(4, true);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates, so any value below 1, such as 0.7, becomes 0 and is shown as
                // blank.
                int valueInt = (int) value;
                if (valueInt == 0) {
                    return "";
                }
                return String.valueOf(valueInt);
            }
        });

        chart.invalidate();
        // Clears any OnTouchListener set on the view.
        chart.setOnTouchListener(null);
        return chart;
    }

    /**
     * Later calls keep the styling of the first data set and only replace its entries before
     * notifying the data and the chart.
     */
    public static void setChartData(LineChart chart, List<Entry> list) {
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
            LineData lineData = new LineData(lineDataSet);
            chart.setData(lineData);
            chart.invalidate();
        }
    }

    /**
     * A value of -1 for maxX, maxY or minY means "leave unset"; isZero is not read here.
     */
    public static void notifyDataSetChanged(LineChart chart, List<Entry> list, float maxX, float maxY, float minY, boolean isZero) {
        Log.d("WorkoutChart", "notifyDataSetChanged RefreshChart!!!" + maxX + "/" + maxY + "/" + minY);
        // Once set, the x maximum stays in place on calls that pass -1.
        if (maxX != -1) {
            chart.getXAxis().setAxisMaximum(maxX);
        }
        // Existing limit lines are removed first so repeated refreshes do not pile up duplicate
        // Max and Min lines.
        chart.getAxisLeft().removeAllLimitLines();
        if (maxY != -1) {
            // The label truncates the value, so a maxY of 182.6 reads "Max 182" while the line
            // itself is drawn at 182.6.
            LimitLine maxLimitLine = new LimitLine(maxY, "Max " + (int) maxY);
            maxLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            maxLimitLine.setTextSize(10f);
            maxLimitLine.setTextColor(Color.RED);
            maxLimitLine.setLineColor(Color.RED);
            chart.getAxisLeft().addLimitLine(maxLimitLine);
        }
        if (minY != -1) {
            LimitLine minLimitLine = new LimitLine(minY, "Min " + (int) minY);
            minLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            minLimitLine.setTextSize(10f);
            minLimitLine.setTextColor(Color.RED);
            minLimitLine.setLineColor(Color.RED);
            chart.getAxisLeft().addLimitLine(minLimitLine);
        }
        chart.invalidate();
        setChartData(chart, list);
    }
}
