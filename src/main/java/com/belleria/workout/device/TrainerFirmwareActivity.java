/*
 * Shows the stored trainer serial number and firmware version, checks for newer firmware, and runs
 * a firmware update over Bluetooth. Pressing the update button first looks for a matching firmware
 * package in a local folder and offers it in a dialog. Otherwise it uses the helper's cached
 * version info either to download and flash the firmware or to ask the server on a worker thread.
 * Flashing branches on the stored trainer type: DEVICE_TYPE_NOZA goes through NozaHelper and
 * NozaDfuHelper, with progress arriving through a DfuProgressCallback, and DEVICE_TYPE_MAGENE goes
 * through MageneDfuHelper. The progress bar runs through download, transfer and a wait for the
 * trainer to reconnect and broadcast its new version, and two Handler timers bound the transfer
 * and reconnect phases. The fields mVersionInfo, mLocalZip and bHasNew carry state between the
 * button, the dialog, the worker threads and the callbacks.
 */
package com.belleria.workout.device;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.magene.MageneDfuHelper;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.ble.noza.dfu.DfuListener;
import com.belleria.sportmanager.ble.noza.dfu.DfuProgressCallback;
import com.belleria.sportmanager.ble.noza.dfu.NozaDfuHelper;
import com.belleria.workout.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class TrainerFirmwareActivity extends AppCompatActivity {
    private static final String TAG = "Tool_TrainerFirmwareActivity";
    private Resources mResources;
    private RelativeLayout mRoot;

    private TextView mTrainerSNText;
    private TextView mFirmwareVersionText;
    private TextView mUpdateStatusText;

    private Button mUpdateButton;

    /**
     * Its visibility doubles as the busy flag that onBackPressed checks; every success, failure
     * and timeout path sets it to GONE.
     */
    private View mBusyingPane = null;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarCircle;
    /**
     * Non-null only between a completed DFU and the trainer's version broadcast, so onDestroy
     * knows whether it still has to unregister it.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Registered with NozaDfuHelper only between onResume and onPause, so progress callbacks reach
     * this screen only while it is in the foreground.
     */
    private DfuListener mDfuListener;
    private String mSN;

    private Handler mHandler;
    /**
     * One-shot timeout, armed when the DFU device connects and cancelled on completion, abort,
     * error or destroy.
     */
    private Runnable mDfuCompleteTimer;
    /**
     * Reposts itself every second while the activity waits for the reconnected trainer to report
     * its version.
     */
    private Runnable mFirmwareReadTimer;

    private final int DfuCompleteTimeoutMS = 3 * 60 * 1000; // 3 min
    /**
     * Counted in the one-second ticks of mFirmwareReadTimer, so the reconnect wait gives up after
     * about 120 ticks.
     */
    private final int FirmwareReadTimeout = 120; // in sec

    /**
     * Short codes appended in parentheses to a failure message, for example the Update_Fail text
     * followed by " (DT)" when the DFU timer fires.
     */
    private static final String ERROR_CODE_CHECK_VERSION_FAIL = "CV";
    private static final String ERROR_CODE_DOWNLOAD_FAIL = "DL";
    private static final String ERROR_CODE_DFU_ABORTED = "DA";
    private static final String ERROR_CODE_DFU_FAIL = "DF";
    private static final String ERROR_CODE_DFU_TIMEOUT = "DT";
    private static final String ERROR_CODE_RECONNECT_TIMEOUT = "RT";

    /**
     * Index 0 holds the version string and index 1 the release date as a decimal long in text
     * form, which Long.valueOf parses after DFU completes.
     */
    private String[] mVersionInfo = null;
    /**
     * Set only when checkLocalZip finds a local package whose hash matches the info file and whose
     * version differs from the installed one; while set, updateUI keeps the version from that info
     * file.
     */
    private File mLocalZip = null;

    /**
     * Recomputed by updateUI and cleared after a completed DFU; it decides between download and
     * server check and whether the busy pane shows a bar or a spinner.
     */
    private boolean bHasNew = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trainerfirmware);
        Toolbar topBar = (Toolbar) findViewById(R.id.toolbar);
        topBar.setTitle("");
        this.setSupportActionBar(topBar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.findContentView();
        this.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateUI();
        // Paired with the unregister in onPause so the same listener is never registered twice
        // across resume cycles.
        NozaDfuHelper.registerProgressListener(this, mDfuListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NozaDfuHelper.unregisterProgressListener(this, mDfuListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending timer runnables so they cannot write to this activity's views after
        // it is destroyed.
        stopDfuTimer();
        stopReconnectTimer();

        if( mReceiver != null ) {
            // Still non-null only if the activity closes before the version broadcast arrives; the
            // receiver nulls the field itself once it unregisters.
            unregisterReceiver( mReceiver );
        }
    }

    @Override
    public void onBackPressed() {
        // Prevent from going back while busy
        if (mBusyingPane.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed so the busy-pane guard applies to the toolbar button
            // as well.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void findContentView() {

        this.mRoot = (RelativeLayout) this.findViewById(R.id.TrainerFirmwareRoot);
        this.mBusyingPane = this.findViewById(R.id.TrainerFirmwareBusyingPane);

        this.mTrainerSNText = (TextView) this.findViewById(R.id.TrainerSNText);
        this.mFirmwareVersionText = (TextView) this.findViewById(R.id.TrainerFirmwareVersionText);
        this.mUpdateStatusText = (TextView) this.findViewById(R.id.TrainerUpdateStatusText);

        this.mProgressBar = (ProgressBar) this.findViewById(R.id.TrainerFirmwareBusyingProgressBar);
        this.mProgressBarCircle = (ProgressBar) this.findViewById(R.id.TrainerFirmwareBusyingProgressBarCircle);

        this.mUpdateButton = (Button) this.findViewById(R.id.TrainerUpdateButton);
    }

    private void init() {

        this.mResources = this.getResources();
        TextView title = (TextView) this.findViewById(R.id.tvToolbarTitle);
        title.setText(R.string.MyDevice_Title_Trainer_Firmware);

        float density = this.mResources.getDisplayMetrics().scaledDensity;
        // Fixed label width of 120 scaled pixels, for example 240 px at a scaledDensity of 2.0, so
        // the three title columns share one width and the values line up.
        int w = (int) (density * 120);

        TextView SNTitle = (TextView) this.findViewById(R.id.TrainerSNTitle);
        SNTitle.setWidth(w);
        TextView firmwareTitle = (TextView) this.findViewById(R.id.TrainerFirmwareVersionTitle);
        firmwareTitle.setWidth(w);
        TextView updateTitle = (TextView) this.findViewById(R.id.TrainerUpdateStatusTitle);
        updateTitle.setWidth(w);

        mSN = DeviceSharedPreferences.readTrainerSN(this);
        mTrainerSNText.setText(mSN);

        mTrainerSNText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Inverts the stored power-filter flag, pushes it to BLEGateway at once, then
                // updateUI recolours the serial text to show the new state.
                boolean enabled = !DeviceSharedPreferences.readPowerFilterEnabled(TrainerFirmwareActivity.this);
                DeviceSharedPreferences.writePowerFilterEnabled(TrainerFirmwareActivity.this, enabled);
                BLEGateway.setPowerFilterEnabled(enabled);
                updateUI();

                return true;
            }
        });
        mFirmwareVersionText.setText(DeviceSharedPreferences.readTrainerFirmwareVersion(this));

        mUpdateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update needs a live trainer connection, so this branch only sets a status
                // message and never shows the busy pane.
                if (!BLEGateway.IsTrainerConnected()) {

                    mUpdateStatusText.setText(R.string.MyDevice_Firmware_Trainer_Not_Connected);
                    return;
                }

                // The indicator is chosen before the local check: a determinate bar if an update
                // is already known, otherwise the spinner for the server check.
                showBusyingPane(bHasNew);
                TrainerFirmwareActivity.this.checkLocalZip();

                // A matching local package hands control to the dialog, and checkLocalZip has
                // already hidden the busy pane.
                if (mLocalZip != null) {

                    return;
                }

                // Reloaded because checkLocalZip may have replaced mVersionInfo with values from
                // the local info file even when no package matched.
                TrainerFirmwareActivity.this.mVersionInfo = TrainerFirmwareHelper.getVersionInfo();

                if (bHasNew) {

                    TrainerFirmwareActivity.this.downloadAndUpdateFirmware();
                } else {

                    TrainerFirmwareActivity.this.connectServerAndCheckVersion();
                }
            }
        });

        DfuProgressCallback dfuProgressCallback = new DfuProgressCallback() {

            @Override
            public void onDeviceConnecting(final String deviceAddress) {

            }

            @Override
            public void onDeviceConnected(final String deviceAddress) {
                // The three-minute timeout starts at connection, not at scan, so it bounds the
                // transfer itself.
                startDfuTimer();
                setProgressBarProgress(15);
            }

            @Override
            public void onDfuProcessStarting(final String deviceAddress) {

            }

            @Override
            public void onDfuProcessStarted(final String deviceAddress) {
                setProgressBarProgress(20);
            }

            @Override
            public void onEnablingDfuMode(final String deviceAddress) {

            }

            @Override
            public void onProgressChanged(final String deviceAddress, final int percent,
                    final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
                // Maps transfer percent onto 25–75 of the bar: 0% shows 25, 40% shows 45, 100%
                // shows 75, leaving 75–100 for the reconnect wait.
                setProgressBarProgress(25 + percent/2);
            }

            @Override
            public void onFirmwareValidating(final String deviceAddress) {

            }

            @Override
            public void onDeviceDisconnecting(final String deviceAddress) {

            }

            @Override
            public void onDeviceDisconnected(final String deviceAddress) {

            }

            @Override
            public void onDfuCompleted(final String deviceAddress) {
                stopDfuTimer();

                // Requires mVersionInfo to be non-null here, with index 1 parseable as a long, or
                // Long.valueOf throws.
                String version = mVersionInfo[0];
                DeviceSharedPreferences.writeTrainerFirmwareVersion(TrainerFirmwareActivity.this, version);
                Long releaseDate = Long.valueOf(mVersionInfo[1]);
                DeviceSharedPreferences.writeTrainerFirmwareDate(TrainerFirmwareActivity.this, releaseDate);
                mUpdateButton.setText(R.string.MyDevice_Firmware_Check);
                bHasNew = false;

                // NOZA trainers are told to leave DFU mode through the gateway's helper before the
                // activity waits for them to reconnect.
                if (DeviceSharedPreferences.readTrainer(TrainerFirmwareActivity.this).type == DeviceConstant.DEVICE_TYPE_NOZA) {
                    NozaHelper nozaHelper = BLEGateway.getNozaHelper(TrainerFirmwareActivity.this);
                    nozaHelper.quitDFU();
                }

                // Success is reported only after the reconnected trainer broadcasts an intent with
                // a Firmware.Version extra; intents without it are ignored.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String version = intent.getStringExtra("Firmware.Version");
                        if (version != null) {
                            stopReconnectTimer();
                            mFirmwareVersionText.setText(version);
                            mUpdateStatusText.setText(R.string.MyDevice_Firmware_Update_Success);
                            mBusyingPane.setVisibility(View.GONE);
                            // The field is nulled after unregistering so onDestroy does not
                            // unregister the same receiver a second time, which would throw
                            // IllegalArgumentException.
                            unregisterReceiver(mReceiver);
                            mReceiver = null;
                        }
                    }
                };
                registerReceiver(mReceiver, new IntentFilter("com.belleria.workout.broadcast"));
                // From here the bar climbs from 75 until the broadcast arrives or the read timeout
                // fires.
                startReconnectTimer();
            }

            @Override
            public void onDfuAborted(final String deviceAddress) {
                stopDfuTimer();
                // The abort is reported with the fixed DA code rather than any detail from the DFU
                // process.
                String errorCode = mResources.getString(R.string.MyDevice_Firmware_Update_Fail) + " "
                        + "(" + ERROR_CODE_DFU_ABORTED + ")";
                mUpdateStatusText.setText(errorCode);
                mBusyingPane.setVisibility(View.GONE);
            }

            @Override
            public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
                stopDfuTimer();
                String errorCode = mResources.getString(R.string.MyDevice_Firmware_Update_Fail) + " "
                        + "(" + message + ")";
                mUpdateStatusText.setText(errorCode);
                mBusyingPane.setVisibility(View.GONE);
            }
        };

        this.mDfuListener = new DfuListener(dfuProgressCallback);
        this.mHandler = new Handler();
        this.setupTimers();
    }

    private void updateUI() {
        Log.v(TAG, "[updateUI]");

        // While a local package is selected, the version from its info file is kept instead of the
        // helper's cached one.
        if (mLocalZip == null) {
            mVersionInfo = TrainerFirmwareHelper.getVersionInfo();
        }
        String currentVersion = DeviceSharedPreferences.readTrainerFirmwareVersion(this);
        // An update is offered only when both versions are known and compareVersion ranks the
        // available one higher; an unknown installed version never counts as outdated.
        bHasNew = mVersionInfo != null && currentVersion != null
                && NozaHelper.compareVersion(mVersionInfo[0], currentVersion) > 0;

        // For this trainer type only NOZA-S models are offered updates
        BLEDevice.saved trainer = DeviceSharedPreferences.readTrainer(this);
        if (trainer.type == DeviceConstant.DEVICE_TYPE_MAGENE  && !trainer.name.startsWith("NOZA-S")) {

            bHasNew = false;
        }

        String updateStatus;
        String buttonTitle;
        if (bHasNew) {

            updateStatus = mResources.getString(R.string.MyDevice_Firmware_New_Available) + "：" + "\n"
                    + mVersionInfo[0];
            buttonTitle = mResources.getString(R.string.MyDevice_Firmware_Update_Now);
        } else {
            updateStatus = "";
            long checkDate = DeviceSharedPreferences.readTrainerFirmwareLastCheck(this);

            // A stored check time of 0 or less is treated as never checked, and the status stays
            // blank.
            if (checkDate > 0) {

                updateStatus = mResources.getString(R.string.MyDevice_Firmware_Last_Check_Time)
                        + "\n" + DeviceUtility.LongToDateString(checkDate);
            }

            buttonTitle = mResources.getString(R.string.MyDevice_Firmware_Check);
        }

        mUpdateStatusText.setText(updateStatus);
        mUpdateButton.setText(buttonTitle);

        // 彩蛋
        if (DeviceSharedPreferences.readPowerFilterEnabled(this))
            mTrainerSNText.setTextColor(mResources.getColor(R.color.colorWhite));
        else
            mTrainerSNText.setTextColor(mResources.getColor(R.color.colorBlue));
    }

    private void setupTimers() {

        // Runs once, DfuCompleteTimeoutMS after being posted, and reports timeout code DT unless
        // stopDfuTimer removed it first.
        this.mDfuCompleteTimer = new Runnable() {
            @Override
            public void run() {

                String errorCode = mResources.getString(R.string.MyDevice_Firmware_Update_Fail) + " "
                        + "(" + ERROR_CODE_DFU_TIMEOUT + ")";
                mUpdateStatusText.setText(errorCode);
                mBusyingPane.setVisibility(View.GONE);
            }
        };

        this.mFirmwareReadTimer = new Runnable() {
            // The tick count lives in the runnable, so it carries across every repost of this same
            // instance.
            int second = 0;

            @Override
            public void run() {

                second++;

                // At the 120th tick the counter resets and the failure is shown, and the runnable
                // stops reposting itself.
                if (second >= FirmwareReadTimeout) {
                    second = 0;

                    String errorCode = mResources.getString(R.string.MyDevice_Firmware_Reconnect_Fail) + " "
                            + "(" + ERROR_CODE_RECONNECT_TIMEOUT + ")";
                    mUpdateStatusText.setText(errorCode);
                    mBusyingPane.setVisibility(View.GONE);
                } else {
                    // Spreads the wait over 75–99 with integer division, for example tick 60 gives
                    // 25*60/120 + 75 = 87.
                    setProgressBarProgress(((25 * second) / FirmwareReadTimeout) + 75);
                    mHandler.postDelayed(mFirmwareReadTimer, 1000);
                }
            }
        };
    }

    private void checkLocalZip() {
        // Cleared first so a match from an earlier press never carries over into this check.
        this.mLocalZip = null;

        File folder = new File(DeviceConstant.getNozaFirmwareLocalPath());
        // listFiles returns null when the folder is missing or unreadable, and the null check
        // below then skips the whole search.
        File[] listOfFiles = folder.listFiles();
        String MD5 = null;

        if (listOfFiles != null && listOfFiles.length > 0) {

            for (File safeFile : listOfFiles) {

                // Only the file named info is parsed; every other name is skipped in this pass.
                if (!safeFile.getName().equals("info")) {continue;}

                // Find the info file
                try {
                    BufferedReader in = new BufferedReader(new FileReader(safeFile));
                    // The whole JSON object must sit on the first line, because only one line is
                    // read.
                    String json = in.readLine();
                    in.close();

                    JSONObject reader = new JSONObject(json);

                    // The info file applies only if its DeviceType matches the trainer type, N1
                    // for NOZA and S for MAGENE; otherwise MD5 stays null and no package is
                    // searched.
                    if ((DeviceSharedPreferences.readTrainer(this).type == DeviceConstant.DEVICE_TYPE_NOZA && reader.getString("DeviceType").equals("N1")) ||
                        (DeviceSharedPreferences.readTrainer(this).type == DeviceConstant.DEVICE_TYPE_MAGENE && reader.getString("DeviceType").equals("S"))) {

                        mVersionInfo = new String[]{reader.getString("Version"),
                                                    reader.getString("ReleaseDate")};

                        String md5Str = reader.getString("MD5");
                        MD5 = md5Str.toUpperCase();
                        Log.d(TAG, "[checkLocalZip]Version: " + mVersionInfo[0] + ", ReleaseDate: " + mVersionInfo[1]
                                + ", MD5: " + MD5);
                    }

                    // The loop ends after the first info file is read, whether or not its
                    // DeviceType matched.
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "[checkLocalZip]Read info error: " + e.toString());
                    // Any read or JSON error ends the check with mLocalZip still null, so the
                    // caller goes on to the online path.
                    return;
                }
            }

            // Looking for the zip file.
            if (MD5 != null) {
                for (File zip : listOfFiles) {
                    // A package is picked by content hash, not by name, so every non-empty file in
                    // the folder is hashed, the info file included.
                    if (zip.length() > 0 ) {
                        String zipMD5 = DeviceUtility.getMD5(zip.getPath());
                        // The expected hash was uppercased above, and String.equals compares
                        // case-sensitively.
                        if (zipMD5.equals(MD5)) {

                            String currentVersion = DeviceSharedPreferences.readTrainerFirmwareVersion(this);

                            // A package with the installed version is not offered, and the return
                            // below still ends the search.
                            if (!mVersionInfo[0].equals(currentVersion)) {

                                // The pane is hidden because the dialog now waits for the user's
                                // choice.
                                mBusyingPane.setVisibility(View.GONE);
                                mLocalZip = zip;
                                ShowLocalUpdateDialog();
                            }

                            return;
                        }
                    }
                }
            }
        }
    }

    private void connectServerAndCheckVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The server request runs off the UI thread, and views are touched only inside
                // runOnUiThread below.
                mVersionInfo = TrainerFirmwareHelper.getVersionInfoFromServer(getApplicationContext());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The pane is hidden on both outcomes, before the result is checked.
                        mBusyingPane.setVisibility(View.GONE);

                        if (mVersionInfo == null) {
                            Log.w(TAG, "[connectServerAndCheckVersion]Can't get version info");

                            String updateStatus;
                            updateStatus = mResources.getString(R.string.MyDevice_Firmware_Check_Fail) + " "
                                    + "(" + ERROR_CODE_CHECK_VERSION_FAIL + ")";
                            mUpdateStatusText.setText(updateStatus);
                        } else {

                            // On success updateUI recomputes bHasNew, so the button changes to
                            // update-now when a newer version exists.
                            updateUI();
                            Log.d(TAG, "[connectServerAndCheckVersion]Version: " + mVersionInfo[0]
                                    + ", release date: " + DeviceUtility.LongToDateString(Long.valueOf(mVersionInfo[1])));
                        }
                    }
                });
            }
        }).start();
    }

    private void ShowLocalUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.MyDevice_Firmware_Local_Update_Message);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Accepting the local package always shows the determinate bar, because flashing
                // follows.
                showBusyingPane(true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // mLocalZip was set before the dialog was shown, and this worker thread
                        // reads it only to get the path.
                        final String zipPath = TrainerFirmwareActivity.this.mLocalZip.getPath();
                        Log.d(TAG, "[onClick@ShowLocalUpdateDialog]zipPath: " + zipPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpdateStatusText.setText(R.string.MyDevice_Firmware_Updating);
                                setProgressBarProgress(0);
                            }
                        });

                        // The flashing branch matches downloadAndUpdateFirmware, but with no
                        // download step the bar jumps from 0 to 10 when the DFU device is found.
                        switch (DeviceSharedPreferences.readTrainer(TrainerFirmwareActivity.this).type) {
                            case DeviceConstant.DEVICE_TYPE_NOZA:{
                                NozaHelper nozaHelper = BLEGateway.getNozaHelper(TrainerFirmwareActivity.this);
                                // The normal BLE link is closed and the trainer is told to enter
                                // DFU by its stored address before NozaDfuHelper scans for it with
                                // the serial and package path.
                                nozaHelper.closeBLE();
                                nozaHelper.performDFU(DeviceSharedPreferences.readTrainer(TrainerFirmwareActivity.this).address);
                                NozaDfuHelper dfuHelper = new NozaDfuHelper(getApplicationContext(), mSN, zipPath, new NozaDfuHelperListener());
                                dfuHelper.startScan(30000);
                                break;}
                            case DeviceConstant.DEVICE_TYPE_MAGENE:{
                                startMageneDfu(zipPath);
                                break;}
                            default:break;
                        }
                    }
                }).start();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining discards the local package and repeats the decision the button makes
                // on its online path.
                mLocalZip = null;
                showBusyingPane(bHasNew);
                // Restart Check
                mVersionInfo = TrainerFirmwareHelper.getVersionInfo();

                if (bHasNew)
                    TrainerFirmwareActivity.this.downloadAndUpdateFirmware();
                else
                    TrainerFirmwareActivity.this.connectServerAndCheckVersion();
            }
        });
        alert.create().show();
    }

    /**
     * Receives scan results and scan aborts from NozaDfuHelper; transfer progress comes separately
     * through mDfuListener.
     */
    private class NozaDfuHelperListener implements NozaDfuHelper.BLEListener {

        @Override
        public void onDfuDeviceFound(BluetoothDevice device) {

            Log.d(TAG, "[onDfuDeviceFound]Name: " + device.getName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBarProgress(10);
                }
            });
        }

        @Override
        public void onAborted(int errorCode) {
            // Each of the two recognised codes logs, shows a toast and a status label, and hides
            // the pane; any other code changes nothing on screen.
            switch (errorCode) {

                case 1810171: {
                    Log.i(TAG, "[onAborted]ERROR_NO_DEVICE_FOUND");
                    Toast.makeText(TrainerFirmwareActivity.this, "ERROR_NO_DEVICE_FOUND", Toast.LENGTH_SHORT).show();
                    mUpdateStatusText.setText("ERROR_NO_DEVICE_FOUND");
                    mBusyingPane.setVisibility(View.GONE);
                    break;
                }
                case 1810172: {

                    Log.i(TAG, "[onAborted]ERROR_MULTIPLE_DEVICES_FOUND");
                    Toast.makeText(TrainerFirmwareActivity.this, "ERROR_MULTIPLE_DEVICES_FOUND", Toast.LENGTH_SHORT).show();
                    mUpdateStatusText.setText("ERROR_MULTIPLE_DEVICES_FOUND");
                    mBusyingPane.setVisibility(View.GONE);

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * True shows the determinate bar used while updating; false shows the indeterminate spinner
     * used while checking.
     */
    private void showBusyingPane(boolean bNoCheck) {

        mBusyingPane.setVisibility(View.VISIBLE);

        if (bNoCheck) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBarCircle.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mProgressBarCircle.setVisibility(View.VISIBLE);
        }
    }

    private void downloadAndUpdateFirmware() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateStatusText.setText(R.string.MyDevice_Firmware_Updating);

                        // Every download restarts the bar at 0 before the blocking download call
                        // below.
                        setProgressBarProgress(0);
                    }
                });

                // The download runs on this worker thread, and a null path is the only failure
                // signal checked.
                String zipPath = TrainerFirmwareHelper.downloadFirmware(DeviceConstant.getNozaFirmwareSavePath(TrainerFirmwareActivity.this));
                Log.d(TAG, "[onClick@downloadAndUpdateFirmware]zipPath: " + zipPath);

                if (zipPath != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Marks the end of the download; scanning and DFU callbacks then move
                            // the bar to 10, 15, 20 and beyond.
                            setProgressBarProgress(5);
                        }
                    });

                    switch (DeviceSharedPreferences.readTrainer(TrainerFirmwareActivity.this).type) {

                        case DeviceConstant.DEVICE_TYPE_NOZA: {
                            NozaHelper nozaHelper = BLEGateway.getNozaHelper(TrainerFirmwareActivity.this);
                            nozaHelper.closeBLE();
                            nozaHelper.performDFU(DeviceSharedPreferences.readTrainer(TrainerFirmwareActivity.this).address);
                            NozaDfuHelper dfuHelper = new NozaDfuHelper(getApplicationContext(), mSN, zipPath, new NozaDfuHelperListener());
                            dfuHelper.startScan(30000);
                            break;
                        }
                        case DeviceConstant.DEVICE_TYPE_MAGENE: {
                            startMageneDfu(zipPath);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // The message is built on the worker thread and captured as final so the UI
                    // runnable can show it.
                    final String errorCode = mResources.getString(R.string.MyDevice_Firmware_Download_Fail) + " "
                            + "(" + ERROR_CODE_DOWNLOAD_FAIL + ")";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateStatusText.setText(errorCode);
                            mBusyingPane.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    private void setProgressBarProgress(int progress) {
        Log.d(TAG, "[setProgressBarProgress]" + progress);
        // Guards against a call before findContentView has run.
        if (this.mProgressBar != null) {
            this.mProgressBar.setProgress(progress);
        }
    }

    /**
     * Hands the file to the connected Magene trainer; a start that fails shows the DFU error and
     * hides the busy pane.
     */
    private void startMageneDfu(String zipPath) {
        MageneDfuHelper dfuHelper = new MageneDfuHelper(getApplicationContext(), zipPath);
        boolean succeed = dfuHelper.start();
        if (!succeed) {
            final String errorCode = mResources.getString(R.string.MyDevice_Firmware_Update_Fail) + " "
                    + "(" + ERROR_CODE_DFU_FAIL + ")";
            // Callers run this on worker threads, so the failure is posted back to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdateStatusText.setText(errorCode);
                    mBusyingPane.setVisibility(View.GONE);
                }
            });
        }
    }

    private void startDfuTimer() {
        Log.v(TAG, "[startDfuTimer]");
        // The null checks cover calls made before init has created the handler and timers.
        if (this.mHandler != null && this.mDfuCompleteTimer != null) {
            // Posting again while one is pending would leave two copies queued, and each
            // removeCallbacks call clears all of them.
            this.mHandler.postDelayed(this.mDfuCompleteTimer, DfuCompleteTimeoutMS);
        }
    }

    private void stopDfuTimer() {
        Log.v(TAG, "[stopDfuTimer]");
        if (this.mHandler != null && this.mDfuCompleteTimer != null) {
            // Removing a runnable that is not pending does nothing, so this is called freely on
            // every terminal path and in onDestroy.
            this.mHandler.removeCallbacks(this.mDfuCompleteTimer);
        }
    }

    private void startReconnectTimer() {
        Log.v(TAG, "[startReconnectTimer]");
        if (this.mHandler != null && this.mFirmwareReadTimer != null) {
            // The first tick comes one second after DFU completion, and each later tick reposts
            // itself from within the runnable.
            this.mHandler.postDelayed(this.mFirmwareReadTimer, 1000);
        }
    }

    private void stopReconnectTimer() {
        Log.v(TAG, "[stopReconnectTimer]");
        if (this.mHandler != null && this.mFirmwareReadTimer != null) {
            // This only stops the reposting; the tick count inside the runnable is not reset here.
            this.mHandler.removeCallbacks(this.mFirmwareReadTimer);
        }
    }
}
