package com.belleria.workout.view;

import android.content.Context;
import android.widget.TextView;

import com.belleria.workout.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Pin marker of the altitude chart: shows the highlighted point's value, rounded as the y-axis
 * labels are.
 */
public class MyMarkerView extends MarkerView {

    private TextView mtvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mtvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mtvContent.setText(String.format("%.0f", e.getY()));
        super.refreshContent(e, highlight);
    }
}
