// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): not served by any registry.
package com.github.mikephil.charting.animation;

/** The share of the data shown along x; this stand-in runs no animation, so all of it is shown. */
public class ChartAnimator {
    protected float mPhaseX = 1f;

    public float getPhaseX() { return mPhaseX; }
}
