package com.belleria.workout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A dashboard page of GoActivity holding its grids and chart list. The page itself takes the
 * click; its GridView and ListView hand their item clicks on through performClick.
 */
public class LayoutDashboard extends LinearLayout {

    public LayoutDashboard(Context context) {
        super(context);
        setClickable(true);
    }

    public LayoutDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
