/*
 * Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line), which no
 * registry serves. The charts are plain Views: they keep the data, axes, limit lines and highlights
 * they are given and draw them plainly in onDraw (axes with labels from the app's formatters, limit
 * lines, then the data through the subclass: LineChart lines, HorizontalBarChart bars). They take
 * no touch gestures; the scale, pinch and highlight-per-tap/drag switches are kept only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    protected T mData;
    protected Highlight[] mIndicesToHighlight;
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected String mNoDataText = "No chart data available.";
    protected boolean mDrawMarkers = true, mDrawGridBackground, mScaleEnabled = true, mPinchZoom;
    protected boolean mHighlightPerTap = true, mHighlightPerDrag = true;
    protected int mMaxVisibleCount = 100;
    /** True when x runs up the left side and y along the bottom (horizontal bars). */
    protected boolean mSwapAxes;
    /** True when entry values are written inside the bar or below the point. */
    protected boolean mValuesInside;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Shows new data; earlier highlights are dropped. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    /** Recomputes the axes' ranges from the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) calcRanges();
        invalidate();
    }

    protected void calcRanges() {
        float pad = getXPadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Room, in x units, added on both sides of the data. */
    protected float getXPadding() { return 0f; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public void setDescription(Description d) { mDescription = d; }
    public Legend getLegend() { return mLegend; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }

    /** Entry values are written only for data sets with fewer entries than count. */
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }
    public boolean isDrawMarkersEnabled() { return mDrawMarkers; }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** Highlights the entry of the data set closest to x and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(new Highlight(x, Float.NaN, dataSetIndex), true);
    }

    /** Highlights without telling the listener. */
    public void highlightValue(Highlight h) { highlightValue(h, false); }

    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        if (e == null) {
            h = null;
            mIndicesToHighlight = null;
        } else {
            // Unlike the library, which stores the given highlight as it is and passes that same
            // object to the listener, this stub rebuilds it from the found entry's x and y, so the
            // listener gets a new object.
            h = new Highlight(e.getX(), e.getY(), h.getDataSetIndex());
            mIndicesToHighlight = new Highlight[]{h};
        }
        if (callListener && mSelectionListener != null) {
            if (h == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    /** The pixel of the highlighted entry (as the data set holds it now). */
    public float[] getMarkerPosition(Highlight h) {
        Entry e = mData.getEntryForHighlight(h);
        // The library returns the position recorded for the highlight at draw time. This stub
        // recomputes it from the entry, or from the highlight's own x and y when the data set no
        // longer holds that entry.
        return e != null ? toPixels(e.getX(), e.getY()) : toPixels(h.getX(), h.getY());
    }

    /** The app sets no marker through this API (MyLineChart draws its own), so nothing here. */
    protected void drawMarkers(Canvas canvas) {
    }

    /** The pixel of a value, y read on the left axis. */
    protected float[] toPixels(float x, float y) {
        RectF r = mViewPortHandler.getContentRect();
        float fx = frac(x, mXAxis), fy = frac(y, mAxisLeft);
        // The library maps y through the axis each data set depends on and through the zoom
        // matrix. Here every value is read on the left axis with no zoom, so a data set bound to
        // the right axis is placed on the left axis' scale.
        return mSwapAxes ? new float[]{r.left + fy * r.width(), r.bottom - fx * r.height()}
                : new float[]{r.left + fx * r.width(), r.bottom - fy * r.height()};
    }

    private static float frac(float v, AxisBase a) {
        return (v - a.mAxisMinimum) / (a.mAxisMaximum - a.mAxisMinimum);
    }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            text(canvas, mNoDataText, Color.GRAY, 12f, getWidth() / 2f, getHeight() / 2f, Paint.Align.CENTER);
            return;
        }
        calcRanges();
        AxisBase[] axes = {mXAxis, mAxisLeft, mAxisRight};
        int[] edges = mSwapAxes ? new int[]{LEFT, TOP, BOTTOM}
                : new int[]{mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? TOP : BOTTOM, LEFT, RIGHT};
        float[] off = {dp(8), dp(8), dp(8), dp(8)};
        for (int i = 0; i < 3; i++) {
            if (!axes[i].isEnabled()) continue;
            mPaint.setTextSize(dp(axes[i].getTextSize()));
            float room = mPaint.getFontSpacing();
            if (edges[i] == LEFT || edges[i] == RIGHT) {
                room = 0;
                for (float v : axes[i].getLabelValues()) room = Math.max(room, mPaint.measureText(axes[i].getFormattedLabel(v)));
            }
            off[edges[i]] += room;
        }
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        if (mLegend.isEnabled()) off[BOTTOM] += mPaint.getFontSpacing();
        mViewPortHandler.setContentRect(off[LEFT], off[TOP], getWidth() - off[RIGHT], getHeight() - off[BOTTOM]);
        RectF r = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(r, mPaint);
        }
        for (int i = 0; i < 3; i++) drawAxis(canvas, axes[i], edges[i]);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        int saved = canvas.save();
        canvas.clipRect(r);
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawValues(canvas);
        if (mDrawMarkers && valuesToHighlight()) drawMarkers(canvas);
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            text(canvas, mDescription.getText(), mDescription.getTextColor(), mDescription.getTextSize(),
                    getWidth() - dp(4), getHeight() - dp(4), Paint.Align.RIGHT);
        }
        if (mLegend.isEnabled()) drawLegend(canvas);
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    private void drawAxis(Canvas c, AxisBase a, int edge) {
        if (!a.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        boolean vertical = edge == LEFT || edge == RIGHT;
        for (float v : a.getLabelValues()) {
            float f = frac(v, a), pos = vertical ? r.bottom - f * r.height() : r.left + f * r.width();
            if (a.isDrawGridLinesEnabled()) {
                if (vertical) line(c, a.getGridColor(), 1f, r.left, pos, r.right, pos);
                else line(c, a.getGridColor(), 1f, pos, r.top, pos, r.bottom);
            }
            String s = a.getFormattedLabel(v);
            if (vertical) {
                text(c, s, a.getTextColor(), a.getTextSize(), edge == LEFT ? r.left - dp(4) : r.right + dp(4),
                        pos + dp(a.getTextSize()) / 3 + dp(a.getYOffset()), edge == LEFT ? Paint.Align.RIGHT : Paint.Align.LEFT);
            } else {
                text(c, s, a.getTextColor(), a.getTextSize(), pos,
                        edge == BOTTOM ? r.bottom + dp(a.getTextSize()) + dp(2) : r.top - dp(4), Paint.Align.CENTER);
            }
        }
        if (a.isDrawAxisLineEnabled()) {
            float x = edge == RIGHT ? r.right : r.left, y = edge == TOP ? r.top : r.bottom;
            if (vertical) line(c, a.getGridColor(), 1f, x, r.top, x, r.bottom);
            else line(c, a.getGridColor(), 1f, r.left, y, r.right, y);
        }
    }

    /** A y axis' limit lines, across the data area at their value. */
    private void drawLimitLines(Canvas c, AxisBase a) {
        RectF r = mViewPortHandler.getContentRect();
        for (LimitLine l : a.getLimitLines()) {
            float f = frac(l.getLimit(), a);
            float[] p = mSwapAxes ? new float[]{r.left + f * r.width(), r.top, r.left + f * r.width(), r.bottom}
                    : new float[]{r.left, r.bottom - f * r.height(), r.right, r.bottom - f * r.height()};
            line(c, l.getLineColor(), l.getLineWidth(), p[0], p[1], p[2], p[3]);
            if (l.getLabel() == null || l.getLabel().isEmpty()) continue;
            LimitLine.LimitLabelPosition lp = l.getLabelPosition();
            boolean right = lp == LimitLine.LimitLabelPosition.RIGHT_TOP || lp == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = lp == LimitLine.LimitLabelPosition.LEFT_TOP || lp == LimitLine.LimitLabelPosition.RIGHT_TOP;
            text(c, l.getLabel(), l.getTextColor(), l.getTextSize(), right ? p[2] - dp(4) : p[0] + dp(4),
                    top ? p[1] - dp(4) : p[3] + dp(l.getTextSize()) + dp(2), right ? Paint.Align.RIGHT : Paint.Align.LEFT);
        }
    }

    /** Each entry's value beside it, through the data's value formatter. */
    protected void drawValues(Canvas c) {
        IValueFormatter fmt = mData.getValueFormatter();
        float size = mData.getValueTextSize(), out = mValuesInside ? -dp(4) : dp(4);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            // The library checks the whole data's entry count against the max visible count times
            // the zoom scale. This stub checks each data set on its own.
            if (!set.isDrawValuesEnabled() || set.getEntryCount() >= mMaxVisibleCount) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = toPixels(e.getX(), e.getY());
                String s = fmt != null ? fmt.getFormattedValue(e.getY(), e, i, mViewPortHandler) : AxisBase.defaultFormat(e.getY());
                if (mSwapAxes) {
                    text(c, s, mData.getValueTextColor(), size, p[0] + out, p[1] + dp(size) / 3,
                            out > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                } else {
                    text(c, s, mData.getValueTextColor(), size, p[0], p[1] - out, Paint.Align.CENTER);
                }
            }
        }
    }

    private void drawLegend(Canvas c) {
        float x = dp(4), y = getHeight() - dp(4), size = dp(mLegend.getTextSize());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            // The library draws each legend form in its own shape, such as a circle or a line.
            // This stub draws a filled square for every form except NONE.
            if (mLegend.getForm() != Legend.LegendForm.NONE) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(0));
                c.drawRect(x, y - size, x + size, y, mPaint);
                x += size + dp(4);
            }
            String label = set.getLabel() != null ? set.getLabel() : "";
            text(c, label, mLegend.getTextColor(), mLegend.getTextSize(), x, y, Paint.Align.LEFT);
            x += mPaint.measureText(label) + dp(8);
        }
    }

    protected void line(Canvas c, int color, float widthDp, float x1, float y1, float x2, float y2) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        c.drawLine(x1, y1, x2, y2, mPaint);
    }

    protected void text(Canvas c, String s, int color, float sizeDp, float x, float y, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
        c.drawText(s, x, y, mPaint);
    }
}
