/*
 * Shows one confirmation dialog, chosen by the launch intent, and closes itself once the user
 * answers, so no screen is left behind. onCreate picks the dialog from the "Type" extra, and every
 * button and cancel path ends in finish.
 */
package com.belleria.workout.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belleria.workout.R;

/**
 * Asks from outside any screen, started with FLAG_ACTIVITY_NEW_TASK and an int extra "Type".
 * Type 190222 (see DeviceUtility): the server has newer trainer firmware; Update opens
 * TrainerFirmwareActivity.
 */
public class DialogActivity extends AppCompatActivity {
    private static final String TAG = "Tool_DialogActivity";
    public static final int TYPE_FIRMWARE_UPDATE = 190222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the extra is missing, which falls to the default branch.
        int type = getIntent().getIntExtra("Type", -1);
        Log.d(TAG, "onCreate Type=" + type);

        switch (type) {
            case TYPE_FIRMWARE_UPDATE:
                showFirmwareDialog();
                break;
            default:
                // Unknown types close at once and show nothing.
                finish();
                break;
        }
    }

    private void showFirmwareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.MyDevice_Title_Trainer_Firmware);
        builder.setMessage(R.string.MyDevice_Firmware_New_Available);
        builder.setPositiveButton(R.string.MyDevice_Firmware_Update_Now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The firmware screen starts before finish, so it takes over as this one closes,
                // and Back does not come back to the dialog.
                startActivity(new Intent(DialogActivity.this, TrainerFirmwareActivity.class));
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Back or a tap outside answers no as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}
