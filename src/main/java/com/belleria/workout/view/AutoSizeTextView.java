/*
 * Shrinks its text size after each global layout pass so the whole text fits on one line within
 * the view's width minus padding. The size only ever goes down; a later, wider layout does not
 * enlarge it again.
 */
package com.belleria.workout.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeTextSize();
            }
        });
    }

    public float resizeTextSize() {
        int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measures the full text as one line with the current paint.
        float textWidth = getPaint().measureText(String.valueOf(getText()));
        float textSize = getTextSize();
        // A width of 0 means layout has not happened yet, so nothing is changed. Example: 200 px
        // available, text measuring 250 px at 40 px gives 40 × 200 / 250 = 32 px.
        if (targetWidth != 0 && targetWidth < textWidth) {
            textSize = textSize * ((float) targetWidth / textWidth);
            // Setting the size causes another layout, which runs this method again; the text then
            // fits and the size is kept.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        return textSize;
    }

}
