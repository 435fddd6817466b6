/*
 * Shows an input dialog over an activity that sets no content view of its own, so the user can
 * change CalculateNewSlope.SLOPE_DISTANCE_M_RANGE, a static field shared with that class. onCreate
 * inflates the layout, writes the current value into a label and attaches two button listeners.
 * Confirm parses the typed text into that field and, on success, dismisses the dialog and finishes
 * the activity; cancel only dismisses and finishes. The new value lives only in the static field,
 * and nothing here writes it to storage.
 */
package com.belleria.sportmanager.datamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleria.sportmanager.R;
import com.belleria.sportmanager.datamanager.math.CalculateNewSlope;

public class SettingSlopeDistanceActivity extends Activity
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent is null because the dialog, not the activity, hosts this view; setContentView
        // is never called.
        View view = getLayoutInflater().inflate(R.layout.activity_setting_slope_distance, null);
        m_TextView_NowSlope = (TextView) view.findViewById(R.id.now_slope);
        m_EditText_SlopeDistance = (EditText) view.findViewById(R.id.settings_slope);
        // %d prints the current static value as an integer, e.g. a range of 30 ends the label with
        // "30m".
        m_TextView_NowSlope.setText(String.format("目前設定坡度前後距離%dm", CalculateNewSlope.SLOPE_DISTANCE_M_RANGE));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton("確定", m_OnClickListener_Confirm);
        builder.setNegativeButton("取消", m_OnClickListener_Cancel);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both views are set in onCreate, and the listeners below read m_EditText_SlopeDistance, so
     * they depend on onCreate having run first.
     */
    private TextView m_TextView_NowSlope = null;
    private EditText m_EditText_SlopeDistance = null;

    private DialogInterface.OnClickListener m_OnClickListener_Confirm = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            String tmp = m_EditText_SlopeDistance.getText().toString();
            // Empty input, or digits too many for an int, leaves the setting unchanged and does
            // not finish the activity.
            if (!TextUtils.isEmpty(tmp))
            {
                try
                {
                    // The parsed value replaces the static field as is, e.g. "25" and "+25" both
                    // store 25, and every later read of the field anywhere sees it.
                    CalculateNewSlope.SLOPE_DISTANCE_M_RANGE = Integer.parseInt(tmp);
                }
                catch (NumberFormatException e)
                {
                    return;
                }
                dialog.dismiss();
                SettingSlopeDistanceActivity.this.finish();
            }
        }
    };

    private DialogInterface.OnClickListener m_OnClickListener_Cancel = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            SettingSlopeDistanceActivity.this.finish();
        }
    };

}
