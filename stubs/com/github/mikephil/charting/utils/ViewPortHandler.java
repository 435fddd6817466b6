// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): not served by any registry.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart view, in pixels, that the data is drawn in. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() { return mContentRect; }

    /** True when the pixel lies in the content area (one pixel of tolerance). */
    public boolean isInBounds(float x, float y) {
        return x >= mContentRect.left - 1 && x <= mContentRect.right + 1
                && y >= mContentRect.top - 1 && y <= mContentRect.bottom + 1;
    }
}
