// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): not served by any registry.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A labelled list of entries with its colours and range. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T e);

    /** The entry whose x is closest to x, or null when there are none. */
    T getEntryForXValue(float x);

    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    /** The colour of the entry at index, going round the colours when there are fewer. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    boolean isHighlightEnabled();
}
