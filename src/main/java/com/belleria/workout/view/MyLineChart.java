/*
 * Extends the charting library's LineChart so that highlighted points are drawn with one
 * caller-supplied marker view instead of the chart's own marker. The marker is held through a weak
 * reference, and the overridden drawMarkers draws it at each highlight that is visible and already
 * revealed by the animation.
 */
package com.belleria.workout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.lang.ref.WeakReference;

/**
 * 提供更改新marker的接口
 */
public class MyLineChart extends LineChart {
    /**
     * Weak, so the chart does not keep the marker view alive; once it is collected, drawMarkers
     * draws nothing.
     */
    private WeakReference<MarkerView> mRoundMarkerReference;

    /**
     * True both when no marker was ever set and when the referenced marker has been garbage
     * collected.
     */
    public boolean isMarkerAllNull(){
        if(mRoundMarkerReference==null){
            return true;
        }
        if(mRoundMarkerReference.get()!=null){
            return false;
        }
        return true;
    }

    public void setPinMarker(MarkerView marker) {
        mRoundMarkerReference = new WeakReference<>(marker);
    }

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        // Returning early without a marker means no markers at all are drawn, not the default
        // ones.
        MarkerView pinMarker = mRoundMarkerReference != null ? mRoundMarkerReference.get() : null;

        if (pinMarker == null || !isDrawMarkersEnabled() || !valuesToHighlight())
            return;

        for (int i = 0; i < mIndicesToHighlight.length; i++) {
            Highlight highlight = mIndicesToHighlight[i];

            IDataSet dataSet = mData.getDataSetByIndex(highlight.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);
            int entryIndex = dataSet.getEntryIndex(e);

            // Skips entries the animation has not reached yet: with 100 entries and phaseX 0.5, an
            // entry at index 51 is skipped and index 50 is drawn.
            if (e == null || entryIndex > dataSet.getEntryCount() * mAnimator.getPhaseX())
                continue;
            float[] pos = getMarkerPosition(highlight);
            LineDataSet pinDataSet = (LineDataSet) getLineData().getDataSetByIndex(highlight.getDataSetIndex());

            // Markers whose position falls outside the chart's content area are skipped rather
            // than drawn clipped.
            if (mViewPortHandler.isInBounds(pos[0], pos[1])) {

                float circleRadius = pinDataSet.getCircleRadius();
                pinMarker.refreshContent(e, highlight);
                pinMarker.draw(canvas, pos[0], pos[1]);
            }
        }
    }

}
