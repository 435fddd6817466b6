// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): see Chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from the left: x runs up the left side, each bar's length is its y. */
public class HorizontalBarChart extends Chart<BarData> {
    private boolean mDrawBarShadow, mFitBars;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwapAxes = true;
    }

    /** A grey bar over the whole value range behind each bar. */
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { mValuesInside = !enabled; }

    /** Widens the x range by half a bar on each side so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        notifyDataSetChanged();
    }

    @Override protected float getXPadding() { return mFitBars ? mData.getBarWidth() / 2f : 0f; }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (mDrawBarShadow) {
                    float[] a = toPixels(e.getX() - half, mAxisLeft.mAxisMinimum), b = toPixels(e.getX() + half, mAxisLeft.mAxisMaximum);
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(a[0], b[1], b[0], a[1], mPaint);
                }
                float[] a = toPixels(e.getX() - half, 0f), b = toPixels(e.getX() + half, e.getY());
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(a[0], b[0]), b[1], Math.max(a[0], b[0]), a[1], mPaint);
            }
        }
    }
}
