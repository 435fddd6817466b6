// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): see Chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Each data set as a line (straight segments in either mode), with its fill, circles and highlight lines. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public LineData getLineData() { return mData; }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        for (ILineDataSet s : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path path = new Path();
            float[] first = toPixels(set.getEntryForIndex(0).getX(), set.getEntryForIndex(0).getY()), prev = first;
            path.moveTo(first[0], first[1]);
            for (int i = 1; i < n; i++) {
                float[] p = toPixels(set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY());
                path.lineTo(p[0], p[1]);
                prev = p;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(prev[0], r.bottom);
                fill.lineTo(first[0], r.bottom);
                fill.close();
                Drawable d = set.getFillDrawable();
                if (d != null) {
                    int saved = canvas.save();
                    canvas.clipPath(fill);
                    d.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    d.draw(canvas);
                    canvas.restoreToCount(saved);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    // The library fills with the data set's own fill color and fill alpha. This
                    // stub uses the line's first color at a fixed quarter alpha, and it fills down
                    // to the content area's bottom.
                    mPaint.setColor(set.getColor(0) & 0x40FFFFFF);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    float[] p = toPixels(set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY());
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(p[0], p[1], dp(set.getCircleRadius()), mPaint);
                    mPaint.setColor(set.getCircleHoleColor());
                    // The library sizes the hole by the data set's circle hole radius. Here it is
                    // always half the circle radius.
                    canvas.drawCircle(p[0], p[1], dp(set.getCircleRadius()) / 2, mPaint);
                }
            }
        }
        if (!valuesToHighlight()) return;
        for (Highlight h : mIndicesToHighlight) {
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null || !set.isHighlightEnabled()) continue;
            float[] p = toPixels(e.getX(), e.getY());
            if (set.isVerticalHighlightIndicatorEnabled()) line(canvas, set.getHighLightColor(), 1f, p[0], r.top, p[0], r.bottom);
            if (set.isHorizontalHighlightIndicatorEnabled()) line(canvas, set.getHighLightColor(), 1f, r.left, p[1], r.right, p[1]);
        }
    }
}
