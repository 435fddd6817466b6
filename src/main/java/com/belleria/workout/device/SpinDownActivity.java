/*
 * Runs a trainer spin-down calibration screen. A timed warm-up raises the shown target speed in
 * three stages, then a calibration request is sent through BLEGateway, and the screen reacts to
 * the progress and result messages that come back. One Handler, created in init, schedules the
 * warm-up runnable and the repeating wheel, arrow and step animations. Each animation's runnable
 * field also works as its "running" flag, which the start and stop methods check and clear. The
 * step label colors act as shared state: the live speed listener starts the wheel only while step
 * 1 is highlighted, and the calibration listener moves to step 2 only while step 2 is still white.
 */
package com.belleria.workout.device;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.workout.R;

public class SpinDownActivity extends AppCompatActivity {
    private static final String TAG = "Tool_SpinDownActivity";
    private Handler mHandler = null;
    private TextView mTargetSpeedTitle;
    private TextView mCurrentSpeedTitle;
    private TextView mTargetSpeedValue;
    private TextView mCurrentSpeedValue;
    private TextView mTargetSpeedUnit;
    private TextView mCurrentSpeedUnit;
    private ImageView mSpinDownWheel;
    private ImageView mSpinDownSign;
    private View mSpinDownStatus;
    private TextView mSpinDownResultThisTime;

    private TextView mSpinDownStep1;
    private TextView mSpinDownStep2;
    private TextView mSpinDownStep3;
    private TextView mSpinDownReset;

    /**
     * Warm-up stage delays in milliseconds. Time1 comes before the 10→20 change, Time2 before
     * 20→30, and Time3 before the calibration request, so the request goes out 30 s after init.
     */
    private final int WormUpTime1 = 10 * 1000;
    private final int WormUpTime2 = 10 * 1000;
    private final int WormUpTime3 = 10 * 1000;
    /**
     * Warm-up target speeds in km/h. The warm-up runnable reads its stage back from the text of
     * mTargetSpeedValue, so these three values must stay distinct.
     */
    private final int WormUpTargetSpeed1 = 10;
    private final int WormUpTargetSpeed2 = 20; //km/hr
    private final int WormUpTargetSpeed3 = 30; //km/hr
    private Runnable mWormUpRefresh = null;
    /**
     * Full length of one target-speed pulse: 400 ms to grow and 400 ms to shrink.
     */
    private final int TargetSpeedAnimationInterval = 800;

    private Runnable mSpinDownAnimation = null;
    /**
     * Each frame shows one of the two wheel drawables, so a full two-frame cycle takes 334 ms.
     */
    private int SpinDownFrameDuration = 167 /*ms*/;
    private Runnable mArrowAnimation = null;
    /**
     * The arrow pulse repeats every ArrowAnimationInterval + 50 ms, which is 1950 ms.
     */
    private int ArrowAnimationInterval = 1900;
    private Runnable mStepAnimation = null;
    private int StepAnimationInterval = 1300;

    /**
     * Set from the calibration response. It picks the success or fail word in the result text and
     * whether the status view is shown.
     */
    private boolean mbSpinDownCalibrationSuccess = false;
    /**
     * Spin-down time in seconds, cut to one decimal place.
     */
    private double mSpinDownTime = 0.0d;

    /**
     * The two wheel frames. The wheel animation compares the current drawable against mWheel1 with
     * equals to decide which frame comes next.
     */
    private Drawable mWheel1;
    private Drawable mWheel2;
    private BLEGateway.Listener mBLEGatewayListener = null;
    private Resources mResources;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spindown);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The title is left empty here because init writes the visible title into tvToolbarTitle.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Views must be bound before init, because init and the warm-up start write to them at
        // once.
        findContentView();
        init();
    }

    @Override
    protected void onDestroy() {

        // Cancels a pending warm-up stage so the calibration request is not sent after the screen
        // is destroyed.
        if(mHandler!=null){
            if(mWormUpRefresh!=null){
                mHandler.removeCallbacks(mWormUpRefresh);
            }
        }

        // Detaches the live speed listener and the calibration listener. The calibration listener
        // is detached even if the warm-up never reached the request.
        BLEGateway.unregisterListener(mBLEGatewayListener);
        BLEGateway.unregisterCalibrationListener();

        stopSpinDownAnimation();
        stopArrowAnimation();
        stopStepAnimation();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, and the item still passes on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
        Look up and bind content views
     */
    private void findContentView(){
        mTargetSpeedTitle = (TextView)findViewById(R.id.TargetSpeedTitle);
        mCurrentSpeedTitle = (TextView)findViewById(R.id.CurrentSpeedTitle);
        mTargetSpeedValue = (TextView)findViewById(R.id.TargetSpeedValue);
        mCurrentSpeedValue = (TextView)findViewById(R.id.CurrentSpeedValue);
        mTargetSpeedUnit = (TextView)findViewById(R.id.TargetSpeedUnit);
        mCurrentSpeedUnit = (TextView)findViewById(R.id.CurrentSpeedUnit);
        mSpinDownWheel = (ImageView)findViewById(R.id.SpinDownWheel);
        mSpinDownSign = (ImageView)findViewById(R.id.SpinDownSign);
        mSpinDownStatus = findViewById(R.id.SpinDownStatus);
        mSpinDownResultThisTime = (TextView)findViewById(R.id.SpinDownResultThisTime);

        mSpinDownStep1 = (TextView)findViewById(R.id.SpinDownStep1);
        mSpinDownStep2 = (TextView)findViewById(R.id.SpinDownStep2);
        mSpinDownStep3 = (TextView)findViewById(R.id.SpinDownStep3);
        mSpinDownReset = (TextView)findViewById(R.id.SpinDownReset);
    }

    private void init(){
        Log.v(TAG, "[init]");

        // A Handler built with no arguments binds to the looper of the calling thread, here the
        // main thread, so every runnable posted to it touches views on the UI thread. It must
        // exist before startCalibrationProcedure posts to it.
        mHandler = new Handler();

        mBLEGatewayListener = new MyBLEGatewayListener();
        // Registered before the warm-up starts, so the current speed is shown from the first
        // second.
        BLEGateway.registerListener(mBLEGatewayListener);

        // Starts the 30 s warm-up timer that ends in the calibration request.
        startCalibrationProcedure();

        mResources = getResources();

        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(R.string.MyDevice_Title_Trainer_SpinDown);

        //Set layout for target/current speed and unit
        int speedTVWidth = (int)(100 * getResources().getDisplayMetrics().scaledDensity);
        ((TextView)findViewById(R.id.TargetSpeedValue)).setWidth((int)(speedTVWidth/2.5));
        ((TextView)findViewById(R.id.TargetSpeedUnit)).setWidth(speedTVWidth);
        ((TextView)findViewById(R.id.CurrentSpeedValue)).setWidth((int)(speedTVWidth/2.5));
        ((TextView)findViewById(R.id.CurrentSpeedUnit)).setWidth(speedTVWidth);

        // Each step label gets a numbered prefix in front of its localized text.
        mSpinDownStep1.setText("\u24f5 "+mResources.getString(R.string.MyDevice_SpinDown_Start));
        mSpinDownStep2.setText("\u24f6 "+mResources.getString(R.string.MyDevice_SpinDown_Stop));
        mSpinDownStep3.setText("\u24f7 "+mResources.getString(R.string.MyDevice_SpinDown_Result));
        mSpinDownReset.setText("PS. "+mResources.getString(R.string.MyDevice_SpinDown_Reset));

        // Only steps 1 and 2 ever pulse, so only they get a horizontal pivot for the scale
        // animation.
        mSpinDownStep1.setPivotX(100f);
        mSpinDownStep2.setPivotX(100f);

        // These exact instances are the ones the wheel animation compares against when it swaps
        // frames.
        mWheel1 = mResources.getDrawable(R.drawable.icon_spindowntime_go_01);
        mWheel2 = mResources.getDrawable(R.drawable.icon_spindowntime_go_02);

        // The arrow keeps pulsing until the activity is destroyed.
        startArrowAnimation();

        // Starting state: wheel and sign visible, status hidden, step 1 blue and pulsing.
        hideResultPane();
        highlightCurrentStep(1);
    }

    private void startCalibrationProcedure(){
        // The initial text "10" seeds the stage machine in the runnable below.
        mTargetSpeedValue.setText(String.valueOf(WormUpTargetSpeed1));

        // A three-state machine keyed on the shown text. At "10" it animates to 20 and reschedules
        // after 10 s. At "20" it animates to 30 and reschedules. At "30" it sends the calibration
        // request and stops rescheduling. Any other text does nothing.
        mWormUpRefresh = new Runnable(){
            @Override
            public void run() {
                if(mTargetSpeedValue.getText().equals(String.valueOf(WormUpTargetSpeed1))){
                    changeTargetSpeedWithAnimation(String.valueOf(WormUpTargetSpeed2));
                    mHandler.postDelayed(mWormUpRefresh, WormUpTime2);
                }
                else if(mTargetSpeedValue.getText().equals(String.valueOf(WormUpTargetSpeed2))){
                    changeTargetSpeedWithAnimation(String.valueOf(WormUpTargetSpeed3));
                    mHandler.postDelayed(mWormUpRefresh, WormUpTime3);
                }
                else if(mTargetSpeedValue.getText().equals(String.valueOf(WormUpTargetSpeed3))){
                    /*
                     Send the spin-down calibration request when the warm-up spinning has finished.
                     */
                    BLEGateway.startTrainerSpinDownCalibration(new MyCalibrationListener());
                }
            }
        };
        // The first stage change fires after WormUpTime1.
        mHandler.postDelayed(mWormUpRefresh, WormUpTime1);
    }

    /**
     * The new text is set at once. The value then grows to 3.2x over 400 ms, and a runnable posted
     * 425 ms later shrinks it back over 400 ms. The 25 ms gap lets the grow finish before the
     * shrink starts.
     */
    private void changeTargetSpeedWithAnimation(String newValue){
        mTargetSpeedValue.setText(newValue);
        if(mHandler!=null){
            mTargetSpeedValue.animate().scaleX(3.2f).scaleY(3.2f).setDuration(TargetSpeedAnimationInterval/2);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTargetSpeedValue.animate().scaleX(1f).scaleY(1f).setDuration(TargetSpeedAnimationInterval/2);
                }
            }, TargetSpeedAnimationInterval/2+25);
        }
    }

    /**
     * The null check on mSpinDownAnimation keeps the speed listener, which calls this on every
     * update, from stacking extra frame loops.
     */
    private void startSpinDownAnimation(){
        if(mHandler!=null && mSpinDownAnimation==null){
            mSpinDownAnimation = new Runnable() {
                @Override
                public void run() {
                    // If the current image is mWheel1 the next frame is mWheel2; any other image,
                    // including a stop icon or the layout default, becomes mWheel1.
                    mSpinDownWheel.setImageDrawable(
                            mSpinDownWheel.getDrawable().equals(mWheel1)?
                            mWheel2:mWheel1
                    );
                    mHandler.postDelayed(mSpinDownAnimation, SpinDownFrameDuration);
                }
            };
            mHandler.postDelayed(mSpinDownAnimation, SpinDownFrameDuration);
        }
    }
    /**
     * Clearing the field lets startSpinDownAnimation run the loop again later.
     */
    private void stopSpinDownAnimation(){
        if(mHandler!=null && mSpinDownAnimation!=null){
            mHandler.removeCallbacks(mSpinDownAnimation);
            mSpinDownAnimation = null;
        }
    }

    /**
     * Posted right away. Each run shrinks the sign to 0.8x over 950 ms, restores it from 975 ms,
     * and runs again at 1950 ms.
     */
    private void startArrowAnimation() {
        if(mHandler!=null && mArrowAnimation==null){
            mArrowAnimation = new Runnable() {
                @Override
                public void run() {
                    mSpinDownSign.animate().scaleX(0.8f).scaleY(0.8f).setDuration(ArrowAnimationInterval / 2);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSpinDownSign.animate().scaleX(1f).scaleY(1f).setDuration(ArrowAnimationInterval / 2);
                        }
                    }, ArrowAnimationInterval / 2 + 25);
                    mHandler.postDelayed(mArrowAnimation, ArrowAnimationInterval + 50);
                }
            };
            mHandler.post(mArrowAnimation);
        }
    }
    private void stopArrowAnimation(){
        if(mHandler!=null && mArrowAnimation!=null){
            mHandler.removeCallbacks(mArrowAnimation);
            mArrowAnimation = null;
        }
        // Called even when no loop is running, to drop any view animation left on the sign.
        mSpinDownSign.clearAnimation();
    }

    /**
     * Only steps 1 and 2 have a pulse. Any other number leaves tv null and nothing starts. Only
     * one step pulse can run at a time, because mStepAnimation must be null.
     */
    private void startStepAnimation(int stepNum){
        TextView tv = null;
        switch (stepNum){
            case 1:
                tv = mSpinDownStep1; break;
            case 2:
                tv = mSpinDownStep2; break;
        }

        if(mHandler!=null && mStepAnimation==null && tv!=null){
            final TextView stepTV = tv;
            mStepAnimation = new Runnable() {
                @Override
                public void run() {
                    // Scales to 1.06x over 650 ms, returns from 675 ms, and repeats every 1350 ms.
                    stepTV.animate().scaleX(1.06f).scaleY(1.06f).setDuration(StepAnimationInterval / 2);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stepTV.animate().scaleX(1f).scaleY(1f).setDuration(StepAnimationInterval / 2);
                        }
                    }, StepAnimationInterval / 2 + 25);
                    mHandler.postDelayed(mStepAnimation, StepAnimationInterval + 50);
                }
            };
            mHandler.post(mStepAnimation);
        }
    }
    private void stopStepAnimation(){
        if(mHandler!=null && mStepAnimation!=null) {
            mHandler.removeCallbacks(mStepAnimation);
            mStepAnimation = null;
        }
        mSpinDownStep1.clearAnimation();
        mSpinDownStep2.clearAnimation();
    }

    /**
     * The wheel loop is stopped first; otherwise its next frame would replace the stop image.
     */
    private void showStopSpinDownImage(){
        stopSpinDownAnimation();
        mSpinDownWheel.setImageResource(R.drawable.icon_spindowntime_stop_01);
        mSpinDownSign.setImageResource(R.drawable.icon_spindowntime_stop_02);
    }

    private void hideResultPane(){
        mSpinDownWheel.setVisibility(View.VISIBLE);
        mSpinDownSign.setVisibility(View.VISIBLE);
        mSpinDownStatus.setVisibility(View.GONE);
    }
    /**
     * The optional flag works like this: true hides the status view but keeps its space with
     * INVISIBLE, while false or no argument shows it. The live speed listener is detached first so
     * later speed updates do not overwrite the result text in mCurrentSpeedValue.
     */
    private void showResultPane(boolean... bSuccess){
        BLEGateway.unregisterListener(mBLEGatewayListener);

        updateResultText();
        mSpinDownWheel.setVisibility(View.INVISIBLE);
        mSpinDownSign.setVisibility(View.INVISIBLE);
        mSpinDownStatus.setVisibility((bSuccess.length>0 && bSuccess[0])?View.INVISIBLE:View.VISIBLE);
    }

    /**
     * Reuses the speed rows for the result. The target row is blanked, and the current row shows
     * the result title with the success or fail word in its unit field. The time is then shown in
     * brackets, such as "【 12.3s 】".
     */
    private void updateResultText(){
        mTargetSpeedTitle.setText("");
        mTargetSpeedValue.setText("");
        mTargetSpeedUnit.setText("");

        mCurrentSpeedTitle.setText(R.string.MyDevice_SpinDown_Result);
        mCurrentSpeedValue.setText("");
        mCurrentSpeedUnit.setText(
                mbSpinDownCalibrationSuccess?R.string.MyDevice_SpinDown_Success:R.string.MyDevice_SpinDown_Fail);

        mSpinDownResultThisTime.setText(mResources.getString(R.string.MyDevice_SpinDown_Result_This_Time) + "【 "+mSpinDownTime+"s 】");
    }

    /**
     * All three labels are reset to white before the chosen one turns blue, because other code
     * reads these colors as the current step. Case 1 starts a pulse without stopping one first,
     * since none runs at startup. Case 3 only stops the pulse.
     */
    private void highlightCurrentStep(int stepNum) {
        mSpinDownStep1.setTextColor(mResources.getColor(R.color.colorWhite));
        mSpinDownStep2.setTextColor(mResources.getColor(R.color.colorWhite));
        mSpinDownStep3.setTextColor(mResources.getColor(R.color.colorWhite));

        switch (stepNum){
            case 1:
                mSpinDownStep1.setTextColor(mResources.getColor(R.color.colorBlue));
                startStepAnimation(1);
                break;
            case 2:
                mSpinDownStep2.setTextColor(mResources.getColor(R.color.colorBlue));
                stopStepAnimation();
                startStepAnimation(2);
                break;
            case 3:
                mSpinDownStep3.setTextColor(mResources.getColor(R.color.colorBlue));
                stopStepAnimation();
                break;
        }
    }

    /**
     * vals[0] selects the message layout: 1.0 is the final response and 2.0 is a progress report.
     * Any other value is ignored.
     */
    private class MyCalibrationListener implements BLEGateway.CalibrationListener{
        @Override
        public void onValueChanged(double[] vals) {
            // vals[0]: 1 = calibration request/response, 2 = calibration in progress
            if (vals[0]==1.0) {
                // In the response layout, indices 1 to 5 carry the two success flags, temperature,
                // zero offset and spin-down time.
                double ZeroOffsetCalibrationSuccess = vals[1];
                double SpinDownCalibrationSuccess = vals[2];
                double temperature = vals[3];
                double ZeroOffset = vals[4];
                double SpinDownTime = vals[5];

                // A temperature above 100 is logged as N/A.
                Log.d(TAG, "[onValueChanged@MyCalibrationListener]FEC_MESSAGE_DATA_TYPE_CALIBRATION_REQUEST_AND_RESPONSE: "+
                        "ZeroOffsetCalibrationSuccess: "+ZeroOffsetCalibrationSuccess+
                        ", SpinDownCalibrationSuccess: "+SpinDownCalibrationSuccess+
                        ", temperature: "+((temperature>100)?"N/A":temperature)+
                        ", ZeroOffset: "+ZeroOffset+
                        ", SpinDownTime: "+SpinDownTime
                );

                // Success counts only when the flag is exactly 1.
                mbSpinDownCalibrationSuccess = (SpinDownCalibrationSuccess==1);
                // Milliseconds are turned into seconds cut to one decimal. For example, 12345
                // becomes 12.345, then 123.45, then the int 123, then 12.3.
                mSpinDownTime = (int)(SpinDownTime/1000 * 10)/10d;

                //Stop animation and show result pane.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Step 3 stops the step pulse before the result pane replaces the wheel
                        // and sign.
                        highlightCurrentStep(3);
                        showResultPane(mbSpinDownCalibrationSuccess);
                    }
                });
            }
            else if(vals[0]==2.0){
                // In the progress layout, indices 1 to 7 carry the pending flags, the two
                // condition codes, temperature, target speed and target time.
                double ZeroOffsetCalibrationPending = vals[1];
                double SpinDownCalibrationPending = vals[2];
                double FECMeasurementConditions = vals[3];
                final double TrainerTooHighToComplete = vals[4];
                double SpinDownTemperature = vals[5];
                double TargetSpinDownSpeed = vals[6];
                double TargetSpinDownTime = vals[7];

                // The numeric code is turned into a word only for the log line; unmapped codes
                // stay empty.
                String sFECMeasurementConditions = "";
                if(FECMeasurementConditions==0)
                    sFECMeasurementConditions = "N/A";
                else if(FECMeasurementConditions==1)
                    sFECMeasurementConditions = "Too Low";
                else if(FECMeasurementConditions==2)
                    sFECMeasurementConditions = "OK";
                else if(FECMeasurementConditions==3)
                    sFECMeasurementConditions = "Too High";

                // Codes 0 and 3 both log as N/A. Code 2, logged as OK, is also the value that
                // moves the screen to step 2 below.
                String sTrainerTooHighToComplete = "";
                if(TrainerTooHighToComplete==0 || TrainerTooHighToComplete==3)
                    sTrainerTooHighToComplete = "N/A";
                else if(TrainerTooHighToComplete==1)
                    sTrainerTooHighToComplete = "Too Low";
                else if(TrainerTooHighToComplete==2)
                    sTrainerTooHighToComplete = "OK";

                Log.d(TAG, "[onValueChanged@MyCalibrationListener]FEC_MESSAGE_DATA_TYPE_CALIBRATION_IN_PROGRESS: "+
                        "ZeroOffsetCalibrationPending: "+ZeroOffsetCalibrationPending+
                        ", SpinDownCalibrationPending: "+SpinDownCalibrationPending+
                        ", temperatureCondition: "+sFECMeasurementConditions+
                        ", speedCondition: "+sTrainerTooHighToComplete+
                        ", temperature: "+((SpinDownTemperature>100)?"N/A":SpinDownTemperature)+
                        ", targetSpeed: "+TargetSpinDownSpeed+
                        ", targetSpinDownTime: "+TargetSpinDownTime
                );

                // Multiplying by 3.6 turns m/s into km/h, and the int cast truncates. For example,
                // 8.9 becomes 32.04, shown as "32".
                final String newTargetSpeedValue = String.valueOf((int)(3.6*TargetSpinDownSpeed));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The target is replaced only while it still reads "30", so just the first
                        // progress message after the warm-up sets it.
                        if(mTargetSpeedValue.getText().equals(String.valueOf(WormUpTargetSpeed3))) {
                            changeTargetSpeedWithAnimation(String.valueOf(newTargetSpeedValue));
                        }
                        // Step 2 is white only before highlightCurrentStep(2) runs, so this block
                        // fires at most once. It shows a target of 0, moves to step 2 and swaps in
                        // the stop images.
                        if(TrainerTooHighToComplete==2 &&
                                mSpinDownStep2.getCurrentTextColor()==mResources.getColor(R.color.colorWhite)) {
                            //Show speed = 0 to user
                            changeTargetSpeedWithAnimation("0");

                            //Switch to step 2 and show the stop images
                            highlightCurrentStep(2);
                            // This also stops the wheel loop. After that, step 1 is white, so the
                            // speed listener cannot restart the loop.
                            showStopSpinDownImage();
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns vals[3] into whole km/h for the current speed display. The wheel loop starts only when
     * speed is above zero, step 1 is still highlighted and no loop is running.
     */
    private class MyBLEGatewayListener implements BLEGateway.Listener{
        @Override
        public void onValueChanged(double[] vals) {
            final int speedKmH = (int)(3.6*vals[3]);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mSpinDownAnimation==null &&
                            mSpinDownStep1.getCurrentTextColor()!=mResources.getColor(R.color.colorWhite) &&
                            speedKmH>0){
                        startSpinDownAnimation();
                    }
                    // The current speed is updated on every message until showResultPane detaches
                    // this listener.
                    mCurrentSpeedValue.setText(String.valueOf(speedKmH));
                }
            });
        }
    }
}
