// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): not served by any registry.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** An axis: its range (from the data or set), labels, grid and limit lines. */
public abstract class AxisBase extends ComponentBase {
    protected int mGridColor = Color.GRAY;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mForceLabels;
    protected int mLabelCount = 6;
    protected IAxisValueFormatter mValueFormatter;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();
    protected float mCustomMin = Float.NaN, mCustomMax = Float.NaN;
    protected float mSpaceMin, mSpaceMax, mGranularity;
    /** The range in use, worked out by {@link #calculate}. */
    public float mAxisMinimum = 0f, mAxisMaximum = 1f;

    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setLabelCount(int count) { setLabelCount(count, false); }

    /** With force, exactly count labels spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }
    public void setAxisMinimum(float min) { mCustomMin = min; }
    public void setAxisMaximum(float max) { mCustomMax = max; }

    /** Room, in axis units, left before the data's minimum and after its maximum. */
    public void setSpaceMin(float space) { mSpaceMin = space; }
    public void setSpaceMax(float space) { mSpaceMax = space; }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    /** Sets the range from the data's (limit lines included), unless a minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        for (LimitLine l : mLimitLines) {
            dataMin = Math.min(dataMin, l.getLimit());
            dataMax = Math.max(dataMax, l.getLimit());
        }
        mAxisMinimum = Float.isNaN(mCustomMin) ? dataMin - mSpaceMin : mCustomMin;
        mAxisMaximum = Float.isNaN(mCustomMax) ? dataMax + mSpaceMax : mCustomMax;
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
    }

    /** The values that get a label: forced ones evenly spread, else multiples of a round step. */
    public List<Float> getLabelValues() {
        List<Float> out = new ArrayList<>();
        int n = Math.max(mLabelCount, 2);
        float range = mAxisMaximum - mAxisMinimum;
        if (mForceLabels) {
            for (int i = 0; i < n; i++) out.add(mAxisMinimum + range * i / (n - 1));
            return out;
        }
        double step = range / (n - 1), mag = Math.pow(10, Math.floor(Math.log10(step))), r = step / mag;
        step = Math.max((r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * mag, mGranularity);
        for (double v = Math.ceil(mAxisMinimum / step) * step; v <= mAxisMaximum + step * 1e-4; v += step) {
            out.add((float) v);
        }
        return out;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : defaultFormat(value);
    }

    /** Whole numbers without decimals, others with one. */
    public static String defaultFormat(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
