/*
 * Records one ride as an Android bound service. start opens a track row, resets sensor values,
 * schedules a recording tick once per second on a single-thread executor, and registers a BLE
 * listener that writes the latest readings into a shared SensorData. Each tick clamps those
 * readings, adds them to whole-track and current-lap totals in TrackData, derives route position,
 * slope and elevation, writes a log row and the updated track row, advances the TrainingExecutor
 * if a training item was set, and posts a FieldData to a main-thread Handler that passes it to
 * every listener. pause and resume swap the recording executor for an idle one and add paused time
 * to mPauseTime. stopSaveActivity or stopDiscardActivity end the track, and user, route and
 * training setters must run before start because start reads them.
 */
package com.belleria.sportmanager.datamanager;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.ChallengeRouteComputeData;
import com.belleria.sportmanager.datamanager.datamodel.ChallengeRouteData;
import com.belleria.sportmanager.datamanager.datamodel.ChallengeTrainingComputeData;
import com.belleria.sportmanager.datamanager.datamodel.ChallengeTrainingData;
import com.belleria.sportmanager.datamanager.datamodel.FieldData;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.sportmanager.datamanager.datamodel.SensorData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;
import com.belleria.sportmanager.datamanager.datamodel.TrainerMode;
import com.belleria.sportmanager.datamanager.datamodel.TrainerResistanceData;
import com.belleria.sportmanager.datamanager.datamodel.TrainingCheckMode;
import com.belleria.sportmanager.datamanager.datamodel.TrainingTargetData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;
import com.belleria.sportmanager.datamanager.math.CalculateNewSlope;
import com.belleria.sportmanager.datamanager.math.FitnessMath;
import com.belleria.sportmanager.datamanager.math.PhysicalMath;
import com.belleria.sportmanager.training.Action;
import com.belleria.sportmanager.training.AlertCallback;
import com.belleria.sportmanager.training.AlertNotReachData;
import com.belleria.sportmanager.training.AlertValueType;
import com.belleria.sportmanager.training.Item;
import com.belleria.sportmanager.training.StateCallback;
import com.belleria.sportmanager.training.TrainDataChangeCallback;
import com.belleria.sportmanager.training.TrainingExecutor;
import com.belleria.sportmanager.training.TrainingPreference;
import com.belleria.sportmanager.training.TrainingSensorData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 開始一個 Activity 後，透過呼叫此 Service 來執行操作，包含記錄軌跡及存入資料庫，
 * 將暫停/繼續等計時狀態也存入資料庫，管理器資料，並提供資料介面。
 */
public class ActivityRecordService extends Service {

    /**
     * When true, each tick overwrites SensorData with random readings: power and heart rate
     * 100–149, cadence 90–99, and speed and distance 5–7.
     */
    public static boolean DEBUG;
    /**
     * Both stop paths send this power to the trainer before the BLE listener is removed.
     */
    public static final int STOP_ACTIVITY_POWER_DEAFAULT_VALUE = 30; // activity stop, NOZA power should reset to 30W
    /**
     * Slope is sent to the trainer only on ticks whose whole timer seconds are a multiple of this
     * value.
     */
    private static final int DELAY_SEND_SLOPE_SECONDS = 3;

    private MyBinder m_MyBinder = new MyBinder();
    /**
     * Stays null until start creates it, so every method that stores, updates or deletes rows
     * needs start to have run first.
     */
    private DatabaseHelper m_DatabaseHelper = null;

    /**
     * Written by the BLE listener and read at the top of every tick, so a tick always sees the
     * most recent values, whenever they arrived.
     */
    private SensorData m_SensorData = new SensorData();
    /**
     * Null until start, and almost every tick step, lap step and getter dereferences it.
     */
    private TrackData  m_TrackData  = null;
    private UserData   m_UserData   = new UserData();

    /**
     * One instance is created per start and reused across resume, so its prevDistM and
     * runStartTime carry over pauses.
     */
    private ActivityRecordRunnable         m_ActivityRecordRunnable      = null;
    private ActivityPauseRunnable          m_ActivityPauseRunnable       = null;
    /**
     * A shut-down executor cannot be rescheduled, so resume and pause each build a new one instead
     * of restarting the old one.
     */
    private ScheduledExecutorService       m_ScheduledExecutorService      = null;
    private ScheduledExecutorService       m_ScheduledExecutorServicePause = null;
    private ArrayList<StateCallback>       m_TrainRegStateCallbackList  = new ArrayList<StateCallback>();
    private ArrayList<AlertCallback>       m_TrainRegAlertCallbackList  = new ArrayList<AlertCallback>();
    private ArrayList<FieldDataListener>   m_FieldDataListenerList      = new ArrayList<>();
    private ArrayList<RouteListener> m_RouteListenerList     = new ArrayList<>();
    /**
     * Wall-clock ms at which pause ran, with 0 meaning not paused. resume and stopSaveActivity add
     * the time since then to mPauseTime and clear it.
     */
    private long                           m_LastPauseTimeStamp = 0;
    /**
     * Row id returned by startNewTrack, and the key for every log, lap and track write after it.
     */
    private long m_TrackID = -1;
    private HandlerMsg                     m_HandlerMsg = new HandlerMsg();
    private TrainerResistanceData m_TrainerResistanceData = new TrainerResistanceData();
    private TrainingTargetData m_TrainingTargetData = null;
    private TrainingTargetData m_NextTrainingTargetData = null;
    private RouteData m_RouteData = null;
    /**
     * Last half-slope sent to the trainer. The initial -9999 makes the first eligible slope
     * differ, so it is always sent.
     */
    private float m_NowSlope = -9999;
    /**
     * Sentinel meaning no previous altitude yet; the first route position replaces it in
     * m_PrevAlt.
     */
    private static float ALT_NULL_VALUE = -9999;
    private float m_PrevAlt = ALT_NULL_VALUE;
    /**
     * Holds a recorded ride to race against. Each tick moves it to the current timer time and
     * copies the values at that index into a new m_ChallengeRouteData.
     */
    private ChallengeRouteComputeData m_ChallengeRouteComputeData = null;
    private ChallengeRouteData m_ChallengeRouteData = null;
    /**
     * Works like the route pair, but the tick checks m_ChallengeTrainingData rather than the
     * compute object; both are set together in setChallengeTrainingRecord.
     */
    private ChallengeTrainingComputeData m_ChallengeTrainingComputeData = null;
    private ChallengeTrainingData m_ChallengeTrainingData = null;
    /**
     * -1 until finishPlan supplies the plan's rate, then written to the trainingCompletionRate
     * column on every track update.
     */
    private float m_TrainingChallengeRate = -1;

    // Training
    private TrainingExecutor m_TrainingExecutor;

    /**
     * Receives plan progress from the TrainingExecutor, updates this service's targets and trainer
     * resistance, then forwards each event unchanged to every registered StateCallback.
     */
    private StateCallback m_TrainingStateCallback = new StateCallback() {
        @Override
        public void finishPlan(float challengeRate) {
            m_TrainingChallengeRate = challengeRate;

            // Remaining distance and time are read before the executor reference is cleared. After
            // that, getNowStepIndex and getNowActionIndex return -1 and the tick fills the
            // remaining values with 0.
            m_TrainingTargetData.remainDistanceM = m_TrainingExecutor.getRemainDistanceM();
            m_TrainingTargetData.remainSec = m_TrainingExecutor.getRemainDurationS();

            // set Executor null
            m_TrainingExecutor = null;

            // propagate to upper layer
            for (StateCallback callback : m_TrainRegStateCallbackList) {
                callback.finishPlan(challengeRate);
            }
        }

        // The current lap is closed first so the finished action's averages are saved as their own
        // lap. Then the targets for the new action and the one after it are rebuilt, which also
        // sets trainer resistance through calculateTargetData.
        @Override
        public void changeAction(int stepIndex, int actionIndex) {
            // change current target
            lap();

            Action action = m_TrainingExecutor.getItem().stepList.get(stepIndex).actionList.get(actionIndex);
            calculateTargetData(action);
            calculateNextTargetData(m_TrainingExecutor.findNext());

            // propagate
            for (StateCallback callback : m_TrainRegStateCallbackList) {
                callback.changeAction(stepIndex, actionIndex);
            }
        }

        // Same order as changeAction: save the lap, rebuild the current and next targets, then
        // forward. The step and action indexes select the Action from the item's stepList.
        @Override
        public void changeStep(int stepIndex, int actionIndex) {
            // change current target
            lap();

            Action action = m_TrainingExecutor.getItem().stepList.get(stepIndex).actionList.get(actionIndex);
            calculateTargetData(action);
            calculateNextTargetData(m_TrainingExecutor.findNext());

            // propagate
            for (StateCallback callback : m_TrainRegStateCallbackList) {
                callback.changeStep(stepIndex, actionIndex);
            }
        }
    };

    // Alert Callback
    private AlertCallback m_TrainingAlertCallback = new AlertCallback() {
        // Alerts are only forwarded; the service keeps no alert state of its own.
        @Override
        public void notReachValue(ArrayList<AlertNotReachData> dataList) {
            // tell UI not reached value
            for (AlertCallback callback : m_TrainRegAlertCallbackList) {
                callback.notReachValue(dataList);
            }
        }

        @Override
        public void reachValue(ArrayList<AlertValueType> alertValueTypeList) {
            // tell UI reached
            for (AlertCallback callback : m_TrainRegAlertCallbackList) {
                callback.reachValue(alertValueTypeList);
            }
        }

        @Override
        public void changeNextAfterTenSec(int stepIndex, int actionIndex) {
            // propagate
            for (AlertCallback callback : m_TrainRegAlertCallbackList) {
                callback.changeNextAfterTenSec(stepIndex, actionIndex);
            }
        }

        @Override
        public void changeNextAfterDistanceM(int stepIndex, int actionIndex) {
            // propagate
            for (AlertCallback callback : m_TrainRegAlertCallbackList) {
                callback.changeNextAfterDistanceM(stepIndex, actionIndex);
            }
        }
    };

    // TrainDataChangeCallback changed
    // change NOZA value by power
    private TrainDataChangeCallback m_TrainDataChangeCallback = new TrainDataChangeCallback() {
        // Each new power target from the executor goes straight to the trainer's resistance.
        @Override
        public void powerChange(int power) {
            ActivityRecordService.this.setNozaResistanceByPower(power);
        }
    };

    // Data Provider
    // bridge between lap data in TrackData and TrainingExecutor
    private TrainingExecutor.DataProvider m_DataProvider = new TrainingExecutor.DataProvider() {
        // Averages come from the lap counters, which lap() resets, and changeAction and changeStep
        // call lap(). So the executor sees averages for the current action only.
        @Override
        public TrainingExecutor.LapData getLapData() {
            TrainingExecutor.LapData data = new TrainingExecutor.LapData();
            data.avgHeartRate = m_TrackData.getLapAvgHeartRate();
            // in m/s, as the step's speed bounds are built from thresholdSpeedMS
            data.avgSpeed = m_TrackData.getLapAvgSpeedByLapDistanceTime() / 3.6;
            data.avgCadence = m_TrackData.getLapAvgCandence();
            data.avgPower = m_TrackData.getLapAvgPower();

            return data;
        }
    };

    private BLEGateway.Listener m_BLEGatewayListener = new BLEGateway.Listener() {
        // distM and speedMS are stored as floats. Cadence, power and heart rate are truncated by
        // the int casts, so 92.7 rpm becomes 92. The listener is registered in start and removed
        // in both stop methods.
        @Override
        public void onValueChanged(double[] values) {
            // distM, cadence, power, speedMS, heartRate
            m_SensorData.setDistM((float) values[0]);
            m_SensorData.setCadence((int) values[1]);
            m_SensorData.setPower((int) values[2]);
            m_SensorData.setSpeedMS((float) values[3]);
            m_SensorData.setHeartRate((int) values[4]);
        }
    };

    public float m_TotalDebugDistM = 0;
    /***********************************************************************************************
     Record Service API
     **********************************************************************************************/

    /**
     * servive start api, please call this function when start the service by other activity
     */
    public long start(ProductInfo deviceInfo) {
        // trainingID stays -1 when no training item was set, and it is stored with the new track.
        // With an item, its id is saved to preferences and the first action of the first step
        // becomes the target; any exception there, such as an empty step list, sets resistance to
        // 0. Without an item, resistance is 40% of FTP with the fraction cut off, so FTP 213 gives
        // 85.2 and then 85 W.
        long trainingID = -1;
        if (m_TrainingExecutor != null && m_TrainingExecutor.getItem() != null) {
            trainingID = m_TrainingExecutor.getItem().id;
            TrainingPreference pref = TrainingPreference.getInstance(getApplicationContext());
            pref.saveCompleteTrainingItem("" + trainingID);
            try {
                calculateTargetData(m_TrainingExecutor.getItem().stepList.get(0).actionList.get(0));
                calculateNextTargetData(m_TrainingExecutor.findNext());
            } catch (Exception e) {
                // if cannot find training action, set noza blank
                setNozaResistanceByPower(0);
                e.printStackTrace();
            }
        } else {
            // set power to 40% of user's FTP
            setNozaResistanceByPower((int) (m_UserData.userFTP * 0.4f));
        }

        String routeGUID = null;
        if(m_RouteData != null) {
            routeGUID = m_RouteData.id;
        }

        // A new helper is created on every start; every later write goes through this instance.
        m_DatabaseHelper = new DatabaseHelper(getApplicationContext());

        // Track related
        m_ActivityRecordRunnable = new ActivityRecordRunnable();
        // The track row is created before TrackData exists, using the route id (null without a
        // route), the device info and the user data.
        m_TrackID = m_DatabaseHelper.startNewTrack(null, trainingID, deviceInfo, routeGUID, m_UserData);

        // Clears readings left from a previous session so the first tick does not count them.
        m_SensorData.resetValue();
        m_TrackData = new TrackData();
        m_TrackData.fitSerialNumber = deviceInfo.sn;

        // First tick runs 1 s after start and then every second at a fixed rate. The BLE listener
        // is registered just after scheduling, so early ticks may see reset values.
        m_ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        m_ScheduledExecutorService.scheduleAtFixedRate(m_ActivityRecordRunnable, 1, 1, TimeUnit.SECONDS);
        BLEGateway.registerListener(m_BLEGatewayListener);

        return m_TrackID;
    }

    /**
     * servive resume api, please call this function when resume the service by other activity
     */
    public void resume() {
        // delay stays 0 when resume runs without a prior pause, so ticks start immediately.
        int delay = 0;

        // Restarts ticks on the same sub-second phase as before the pause. For example, a pause at
        // 3,450 ms after mStartTime gives mod 450 and a delay of 550 ms. If mod is 0, the delay is
        // a full 1,000 ms. The track row is rewritten so the stored pausetime includes this pause.
        if (m_LastPauseTimeStamp != 0) {
            m_TrackData.mPauseTime += System.currentTimeMillis() - m_LastPauseTimeStamp;

            long mod = m_LastPauseTimeStamp - m_TrackData.mStartTime;
            mod = mod % 1000;
            delay = (int) (1000 - mod);

            MyLog.v("debug m_TrackData.mPauseTime=" + m_TrackData.mPauseTime);
            MyLog.v("debug initialDelay=" + delay);

            updateTrackDataToDatabase(m_TrackID, m_RouteData, m_TrainingChallengeRate);
        }

        m_LastPauseTimeStamp = 0;

        // The idle pause executor is no longer needed once recording resumes.
        if (m_ScheduledExecutorServicePause != null) {
            m_ScheduledExecutorServicePause.shutdown();
        }

        m_ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        m_ScheduledExecutorService.scheduleAtFixedRate(m_ActivityRecordRunnable, delay, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * servive pause api, please call this function when pause the service by other activity
     */
    public void pause() {
        new LogData().mTime = System.currentTimeMillis();

        // shutdown stops further ticks but does not wait for one that is running; the pause
        // timestamp is taken afterwards.
        m_ScheduledExecutorService.shutdown();

        // Runs an empty task every second while paused, so pause only has an executor to shut
        // down.
        m_ActivityPauseRunnable = new ActivityPauseRunnable();
        m_ScheduledExecutorServicePause = Executors.newSingleThreadScheduledExecutor();

        m_ScheduledExecutorServicePause.scheduleAtFixedRate(m_ActivityPauseRunnable, 0, 1, TimeUnit.SECONDS);

        m_LastPauseTimeStamp = System.currentTimeMillis();
    }

    /**
     * make a lap data divide
     */
    public void lap() {
        // Only closes the current lap; it does not need a training executor.
        resetLapDataAndSaveLapDataToDatabase();
    }

    /**
     * servive stop api, please call this function when stop the service by other activity
     */
    public void stopSaveActivity() {
        // Order matters here. Resistance is reset and BLE updates stop, then ticks are stopped and
        // awaited so no tick writes after the final update. Pause time, route completion and end
        // time are then settled, the last lap is saved, and the track row is written once more.
        setNozaResistanceByPower(STOP_ACTIVITY_POWER_DEAFAULT_VALUE);

        BLEGateway.unregisterListener(m_BLEGatewayListener);

        if (m_ScheduledExecutorService != null &&
                m_ScheduledExecutorService.isShutdown() == false) {
            // shutdown() lets a tick that is already running finish; the wait below lets it end.
            m_ScheduledExecutorService.shutdown();
        }

        if (m_ScheduledExecutorService != null) {
            try {
                // With Long.MAX_VALUE this waits in practice until the running tick ends. If
                // interrupted, the flag is restored and the save goes on.
                m_ScheduledExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        if (m_ScheduledExecutorServicePause != null &&
                m_ScheduledExecutorServicePause.isShutdown() == false) {
            m_ScheduledExecutorServicePause.shutdown();
        }

        // Stopping while paused counts the paused span as pause time, not timer time.
        if (m_LastPauseTimeStamp != 0) {
            m_TrackData.mPauseTime += System.currentTimeMillis() - m_LastPauseTimeStamp;
            m_LastPauseTimeStamp = 0;
        }

        if (m_RouteData != null) {
            // Computed from total distance before the track write, which reads the rate back
            // through getCompletionRate.
            m_RouteData.calculateCompletionRate(m_SensorData.getTotalDistM());
        }

        m_TrackData.mEndTime = System.currentTimeMillis();

        MyLog.v("debug getTotalTimerTime=" + m_TrackData.getTotalTimerTime());

        //tell (Record) service lap
        resetLapDataAndSaveLapDataToDatabase();

        // Writes the final totals, including mEndTime and the last lap fields, to the track row.
        updateTrackDataToDatabase(m_TrackID, m_RouteData, m_TrainingChallengeRate);

        // Clears the shared CalculateNewSlope singleton before another session uses it.
        CalculateNewSlope.getInstance().resetValue();
    }

    /**
     * Needs start to have run, since m_TrackData is null before then.
     */
    public long getTotalTimerTimeMS() {
        return m_TrackData.getTotalTimerTime();
    }

    public ChallengeRouteData getChallengeRouteData() {
        return m_ChallengeRouteData;
    }

    public ChallengeTrainingData getChallengeTrainingData() {
        return m_ChallengeTrainingData;
    }

    public RouteData getRouteData() {
        return m_RouteData;
    }

    /**
     * Unlike the save path, this does not wait for a running tick and does not settle pause or end
     * time. The lap row is inserted before deleteTrack is called for the track.
     */
    public void stopDiscardActivity() {
        setNozaResistanceByPower(STOP_ACTIVITY_POWER_DEAFAULT_VALUE);

        BLEGateway.unregisterListener(m_BLEGatewayListener);

        if (m_ScheduledExecutorService != null &&
                m_ScheduledExecutorService.isShutdown() == false) {
            m_ScheduledExecutorService.shutdown();
        }

        if (m_ScheduledExecutorServicePause != null &&
                m_ScheduledExecutorServicePause.isShutdown() == false) {
            m_ScheduledExecutorServicePause.shutdown();
        }

        // Pause state is cleared without adding to mPauseTime because the track is being
        // discarded.
        m_LastPauseTimeStamp = 0;

        resetLapDataAndSaveLapDataToDatabase();

        m_DatabaseHelper.deleteTrack(m_TrackID);

        CalculateNewSlope.getInstance().resetValue();
    }

    public long getTrackID() {
        return m_TrackID;
    }

    /**
     * Must be set before start, which reads userFTP for the default resistance and passes the user
     * to startNewTrack. Ticks also read it for IF and TSS.
     */
    public void setUserData(UserData userData) {
        m_UserData = userData;
    }

    /**
     * Set before start so the route id goes into the track row. Ticks use it for position, slope
     * and finish detection.
     */
    public void setRouteData(RouteData routeData) {
        m_RouteData = routeData;
    }

    /**
     * Builds the comparison data from a recorded ride. The tick reads m_ChallengeRouteComputeData
     * every second and replaces m_ChallengeRouteData from it.
     */
    public void setChallengeRouteRecord(RecordData record) {
        m_ChallengeRouteComputeData = new ChallengeRouteComputeData();
        m_ChallengeRouteComputeData.setData(record);
        m_ChallengeRouteData = new ChallengeRouteData();
    }

    /**
     * The tick only updates training challenge data once this has set m_ChallengeTrainingData to a
     * non-null value.
     */
    public void setChallengeTrainingRecord(RecordData record) {
        m_ChallengeTrainingComputeData = new ChallengeTrainingComputeData();
        m_ChallengeTrainingComputeData.setData(record);
        m_ChallengeTrainingData = new ChallengeTrainingData();
    }

    /**
     * All resistance and mode methods below delegate to m_TrainerResistanceData; the service keeps
     * none of this state itself.
     */
    public void setNozaResistanceByPower(int power) {
        m_TrainerResistanceData.setResistanceByPower(power);
    }

    public int getNozaResistanceByPower() {
        return m_TrainerResistanceData.getResistanceByPower();
    }

    public void setNozaFreeRideSlope(int slope) {
        m_TrainerResistanceData.setFreeRideSlope(slope);
    }

    /**
     * Float overload of the int version above; both pass the value through unchanged.
     */
    public void setNozaFreeRideSlope(float slope) {
        m_TrainerResistanceData.setFreeRideSlope(slope);
    }

    public float getNozaFreeRideSlope() {
        return m_TrainerResistanceData.getFreeRideSlope();
    }

    public int addResistance() {
        return m_TrainerResistanceData.addResistance();
    }

    public int reduceResistance() {
        return m_TrainerResistanceData.reduceResistance();
    }

    public int getResistanceValue() {
        return m_TrainerResistanceData.getResistance();
    }

    public TrainerMode switchTrainerMode(TrainerMode mode) {
        return m_TrainerResistanceData.switchMode(mode);
    }

    public TrainerMode getTrainerMode() {
        return m_TrainerResistanceData.getTrainerMode();
    }

    /**
     * Replaces any previous executor and connects it to lap data, alerts, plan state and power
     * changes. It must run before start for the training id and first target to be used.
     */
    public void setTrainingItem(Item item) {
        m_TrainingExecutor = new TrainingExecutor();
        m_TrainingExecutor.setItem(item);
        m_TrainingExecutor.setDataProvider(m_DataProvider);
        m_TrainingExecutor.setAlertCallback(m_TrainingAlertCallback);
        m_TrainingExecutor.setCallback(m_TrainingStateCallback);
        m_TrainingExecutor.setTrainingDataChangeCallback(m_TrainDataChangeCallback);
    }

    /**
     * Needs setTrainingItem to have run first, since it calls the executor directly.
     */
    public void setTrainingCheckMode(TrainingCheckMode checkMode){
        m_TrainingExecutor.setCheckMode(checkMode);
    }

    // Get training target data packet
    public TrainingTargetData getTrainingTargetData() {
        return m_TrainingTargetData;
    }

    public TrainingTargetData getNextTrainingTargetData() {
        return m_NextTrainingTargetData;
    }

    /**
     * Listeners are called on the main thread by HandlerMsg, once per tick.
     */
    public void registerFieldDataListener(FieldDataListener listener) {
        m_FieldDataListenerList.add(listener);
    }

    public void unregisterFieldDataListener(FieldDataListener listener) {
        m_FieldDataListenerList.remove(listener);
    }

    public void registerTrainingStateCallback(StateCallback callback) {
        m_TrainRegStateCallbackList.add(callback);
    }

    public void unregisterTrianingStateCallback(StateCallback callback) {
        m_TrainRegStateCallbackList.remove(callback);
    }

    public void registerTrainingAlertCallback(AlertCallback callback) {
        m_TrainRegAlertCallbackList.add(callback);
    }

    public void unregisterTrainingAlertCallback(AlertCallback callback) {
        m_TrainRegAlertCallbackList.remove(callback);
    }

    /**
     * Guarded by a lock because the tick thread copies this list under the same lock before
     * calling finishRoute.
     */
    public void registerRouteListener(RouteListener listener) {
        synchronized (m_RouteListenerList) {
            m_RouteListenerList.add(listener);
        }
    }

    public void unregisterRouteListener(RouteListener listener) {
        synchronized (m_RouteListenerList) {
            m_RouteListenerList.remove(listener);
        }
    }

    /**
     * Does nothing without an executor; otherwise changeNext may fire the state callbacks above.
     */
    public void gotoNextTrainig() {
        if (m_TrainingExecutor == null) {
            return;
        }

        m_TrainingExecutor.changeNext();
    }

    /**
     * TrainingTargetData is built from m_UserData, so changing FTP means rebuilding both targets
     * to update the shown power and trainer resistance. It needs a live executor.
     */
    public int addFTP() {
        int ret = m_UserData.addFTP();
        // immediately refresh current power
        calculateTargetData(m_TrainingExecutor.getCurAction());
        // need to update next power too
        calculateNextTargetData(m_TrainingExecutor.findNext());

        return ret;
    }

    /**
     * Same as addFTP in the other direction; the return value comes from m_UserData.
     */
    public int reduceFTP() {
        int ret = m_UserData.reduceFTP();

        // immediately refresh current power
        calculateTargetData(m_TrainingExecutor.getCurAction());
        // need to update next power too
        calculateNextTargetData(m_TrainingExecutor.findNext());

        return ret;
    }

    public int getCalculatorFTP() {
        return m_UserData.getCalculatorFTP();
    }

    /**
     * Returns -1 when no executor exists, including after finishPlan has cleared it.
     */
    public int getNowStepIndex() {
        if (m_TrainingExecutor != null) {
            return m_TrainingExecutor.getNowStepIndex();
        }

        return -1;
    }

    public int getNowActionIndex() {
        if (m_TrainingExecutor != null) {
            return m_TrainingExecutor.getNowActionIndex();
        }

        return -1;
    }

    // private function for calculate data and pass to UI
    private void calculateTargetData(Action targetAction){
        m_TrainingTargetData = new TrainingTargetData(targetAction, m_UserData,
                m_TrainingExecutor.getCurExpandIndex(),
                m_TrainingExecutor.getTotalActionCount());

        m_TrainingTargetData.remainDistanceM = m_TrainingExecutor.getRemainDistanceM();
        m_TrainingTargetData.remainSec = m_TrainingExecutor.getRemainDurationS();

        // noza setting
        if (m_TrainingTargetData.hasPowerConStart()) {
            setNozaResistanceByPower(m_TrainingTargetData.powerConStart);
        } else if (m_TrainingTargetData.hasPowerMin()) {
            setNozaResistanceByPower(m_TrainingTargetData.powerMin);
        } else {
            // when no data exist, set noza to ZERO
            setNozaResistanceByPower(0);
        }
    }

    /**
     * No next action means the plan is at its end, and getNextTrainingTargetData then returns
     * null.
     */
    private void calculateNextTargetData(Action nextAction) {
        if (nextAction != null) {
            // we don't know the expand index, so guess + 1
            m_NextTrainingTargetData = new TrainingTargetData(nextAction,
                    m_UserData,
                    m_TrainingExecutor.getCurExpandIndex() + 1,
                    m_TrainingExecutor.getTotalActionCount());
        } else {
            // end of training, set null
            m_NextTrainingTargetData = null;
        }
    }


    /***********************************************************************************************
     system api, usually not be used by other activity
     **********************************************************************************************/
    @Override
    public IBinder onBind(Intent intent) {
        // Clients call getService on the returned binder to use this API directly.
        return m_MyBinder;
    }


    /***********************************************************************************************
     inner class
     **********************************************************************************************/
    public class MyBinder extends Binder {
        public ActivityRecordService getService() {
            return ActivityRecordService.this;
        }
    }

    /**
     * One recording tick: read and clamp sensor values, update totals and laps, store them,
     * advance training, build the challenge and route data, and post a FieldData to the main
     * thread.
     */
    private class ActivityRecordRunnable implements Runnable {

        /**
         * Total distance at the previous tick, used for each tick's delta. It starts at 0, so the
         * first delta is the whole reported total. Distance reported while paused is added on the
         * first tick after resume.
         */
        private float prevDistM   = 0;
        /**
         * Start time of the latest tick; resetLapDataAndSaveLapDataToDatabase uses it as the new
         * lap's start on the timer clock.
         */
        public long runStartTime  = System.currentTimeMillis();

        @Override
        public void run() {
            try {

                runStartTime = System.currentTimeMillis();

                if (DEBUG == true) {
                    Random rd = new Random();
                    float seed = rd.nextInt(3) + 5;
                    int debugPower = rd.nextInt(50) + 100;
                    int debugHeartRate = rd.nextInt(50) + 100;
                    int debugCadence = rd.nextInt(10) + 90;

                    m_SensorData.setHeartRate(debugHeartRate);
                    m_SensorData.setPower(debugPower);
                    m_SensorData.setSpeedMS(seed);
                    m_SensorData.setDistM(seed);
                    m_SensorData.setCadence(debugCadence);
                }

                // A negative speed becomes -1 km/h in speedKMH and 0 in clampedSpeedKMH. 5 m/s
                // gives 18 km/h in both.
                float rawSpeedMS = m_SensorData.getSpeedMS();
                float speedMS = 0;
                float speedKMH = rawSpeedMS < 0 ? ((float) -1) :
                        (rawSpeedMS * (float) 3.6);

                int rawPower = m_SensorData.getPower();
                int rawHeartRate = m_SensorData.getHeartRate();
                int rawCadence = m_SensorData.getCadence();

                float totalDistM = m_SensorData.getTotalDistM();
                speedMS = rawSpeedMS < 0 ? 0 : rawSpeedMS;
                // speed with negative values clamped to zero, used for sums and slope
                float clampedSpeedKMH = speedMS * (float) 3.6;

                // Negative readings are clamped to 0 so they cannot subtract from totals, calories
                // or training checks. The raw values are still logged, shown and used for maxima.
                int power = rawPower < 0 ? 0 : rawPower;
                int heartRate = rawHeartRate < 0 ? 0 : rawHeartRate;
                int cadence = rawCadence < 0 ? 0 : rawCadence;

                float deltaDistM = totalDistM - prevDistM;
                ArrayList<LatLong> latLongList = null;
                LatLong pos = null;
                Double slope = null;
                if (m_RouteData != null) {
                    // The last entry of the returned list is taken as the current position; the
                    // list is also passed to the UI.
                    latLongList = m_RouteData.calculateMockPosOnRouteByTripDist(totalDistM);
                    if (latLongList != null && latLongList.size() > 0) {
                        pos = latLongList.get(latLongList.size() - 1);
                        // Timer ms is truncated to seconds, so 5,999 ms counts as 5 s.
                        long totalRecordTimeS = m_TrackData.getTotalTimerTime()/1000;
                        slope = CalculateNewSlope.getInstance().calculateSlope(
                                clampedSpeedKMH,
                                deltaDistM,
                                pos.altitude,
                                m_RouteData);
                        float slopeF = slope.floatValue();
                        // Slope is sent only on timer seconds divisible by
                        // DELAY_SEND_SLOPE_SECONDS (3 s, 6 s, 9 s...) and only when its half
                        // differs from m_NowSlope.
                        if(totalRecordTimeS % DELAY_SEND_SLOPE_SECONDS == 0 && m_NowSlope!= slopeF / 2) {
                            float slopeFbyTwo = slopeF / 2;
                            BLEGateway.setTrainerResistanceBySlope(slopeFbyTwo);
                            m_NowSlope = slopeFbyTwo;
                        }
                    }
                }
                // Updated on every tick, with or without a route, so the next delta covers only
                // one tick.
                prevDistM = totalDistM;

                LogData logData = new LogData();

                if (pos != null) {
                    logData.mLatLong = pos;
                    logData.mAltitude = pos.altitude;
                }

                logData.mTime = new Date().getTime();
                logData.mSpeed = speedKMH;

                // Every tick's distance belongs to the current lap.
                m_TrackData.mLapDistance += deltaDistM;

                // The long cast truncates each tick, so a stored 100 plus a 5.9 m delta becomes
                // 105.
                m_TrackData.mRecordDistance = (long) (m_TrackData.mRecordDistance + deltaDistM);
                m_TrackData.mTripDist = m_TrackData.mTripDist + deltaDistM;
                // Calories grow every tick from the clamped power of that tick.
                m_TrackData.mCalories = m_TrackData.mCalories + PhysicalMath.calculateCalories( power );

                logData.mPower = rawPower;
                logData.mHeartRate = rawHeartRate;
                logData.mCadence = rawCadence;
                logData.mDistance = totalDistM;

                //update m_TrackData
                m_TrackData.mLogCount++;
                m_TrackData.mTotalSpeed = m_TrackData.mTotalSpeed + clampedSpeedKMH;
                m_TrackData.mTotalHeartRate = m_TrackData.mTotalHeartRate + heartRate;
                m_TrackData.mTotalPower = m_TrackData.mTotalPower + power;
                m_TrackData.mTotalCandence = m_TrackData.mTotalCandence + cadence;

                // Maxima use raw values, so a missing reading of -1 never raises them.
                m_TrackData.mMaxSpeed = speedKMH > m_TrackData.mMaxSpeed ? speedKMH : m_TrackData.mMaxSpeed;
                m_TrackData.mMaxCandence = rawCadence > m_TrackData.mMaxCandence ? rawCadence : m_TrackData.mMaxCandence;
                m_TrackData.mMaxPower = rawPower > m_TrackData.mMaxPower ? rawPower : m_TrackData.mMaxPower;
                m_TrackData.mMaxHeartRate = rawHeartRate > m_TrackData.mMaxHeartRate ? rawHeartRate : m_TrackData.mMaxHeartRate;
                // Feeds the power history that the 3 s, 30 s, 3 min and 20 min averages below are
                // taken from.
                m_TrackData.addPower20Min(power);

                // Sample counts grow only when the sensor reports a value, while sums above grow
                // every tick with 0 standing in for a missing reading.
                if (m_SensorData.hasHeartRate() ) {
                    m_TrackData.mLogHeartRateCount++;
                    m_TrackData.mLapHeartRateCount++;
                }

                if (m_SensorData.hasSpeed() ) {
                    m_TrackData.mLogSpeedCount++;
                    m_TrackData.mLapSpeedCount++;
                }

                if (m_SensorData.hasPower() ) {
                    m_TrackData.mLogPowerCount++;
                    m_TrackData.mLapPowerCount++;
                }

                if (m_SensorData.hasCadence() ) {
                    m_TrackData.mLogCandenceCount++;
                    m_TrackData.mLapCandenceCount++;
                }

                //update m_TrackData lap related date.
                m_TrackData.mLapCount++;
                m_TrackData.mLapTotalSpeed += clampedSpeedKMH;
                m_TrackData.mLapTotalHeartRate += heartRate;
                m_TrackData.mLapTotalPower += power;
                m_TrackData.mLapTotalCandence += cadence;

                if (speedKMH > m_TrackData.mLapMaxSpeed) {
                    m_TrackData.mLapMaxSpeed = speedKMH;
                }

                if (rawCadence > m_TrackData.mLapMaxCadence) {
                    m_TrackData.mLapMaxCadence = rawCadence;
                }

                if (rawPower > m_TrackData.mLapMaxPower) {
                    m_TrackData.mLapMaxPower = rawPower;
                }

                if (rawHeartRate > m_TrackData.mLapMaxHeartRate) {
                    m_TrackData.mLapMaxHeartRate = rawHeartRate;
                }

                // 紀錄Lap最終的結束時間
                m_TrackData.mLapEndTime = System.currentTimeMillis();
                m_TrackData.mLapElapsedTime = m_TrackData.getLapTotalElapsedTime();

                // Needs more than 30 power samples and a non-negative raw power on this tick. IF
                // is NP divided by FTP, so NP 180 with FTP 200 gives 0.9; an FTP of 0 gives
                // Infinity or NaN because the division is in double.
                if (m_TrackData.mLogPowerCount > 30 && rawPower >= 0) {
                    double result = FitnessMath.calculateNormalPower(false, m_TrackData);
                    MyLog.v( "normal: " + result );
                    m_TrackData.mNP = result;

                    double IF = result / m_UserData.userFTP;
                    m_TrackData.mIF = IF;
                    MyLog.v( "intensityFactor: " + IF );

                    double tss = FitnessMath.calculateTSS( m_UserData.userFTP, m_TrackData );
                    m_TrackData.mTSS = tss;
                    MyLog.v( "tss: " + tss );
                }

                // At one sample per tick, 1200 samples is 20 minutes. The best value is only
                // updated once the history holds at least that many.
                int max20minRecentAvgPower = FitnessMath.getRecentAvgPower( 1200, m_TrackData );
                if ( m_TrackData.m_ListPower20Min.size() >= 1200 &&
                        max20minRecentAvgPower > m_TrackData.mMaxPower20Min ) {
                    m_TrackData.mMaxPower20Min = max20minRecentAvgPower;
                }

                // update elevation
                if (pos != null) {
                    // Rise and drop use a 3.5 m threshold against an anchored altitude. From 100
                    // m, a reading of 102 changes nothing; 104 then adds 4 to rise and moves the
                    // anchor to 104.
                    if (m_PrevAlt == ALT_NULL_VALUE) {
                        m_PrevAlt = pos.altitude;
                    }
                    double altDiff = pos.altitude - m_PrevAlt;

                    float alt_threshold = (float)3.5;

                    if (Math.abs(altDiff) > alt_threshold) {
                        // change status
                        if (altDiff > 0) {
                            m_TrackData.mRiseHeight = m_TrackData.mRiseHeight + altDiff;
                        } else {
                            m_TrackData.mDropHeight = m_TrackData.mDropHeight + Math.abs(altDiff);
                        }
                        m_PrevAlt = pos.altitude;
                    }
                }

                // insert to database
                m_DatabaseHelper.storeLocation(m_TrackID, logData);
                updateTrackDataToDatabase(m_TrackID, m_RouteData, m_TrainingChallengeRate);

                // training callback
                // implement sensor data object
                if (m_TrainingExecutor != null) {
                    // The executor gets clamped values and only this tick's distance delta, not
                    // the total.
                    TrainingSensorData trainingSensorData = new TrainingSensorData();

                    trainingSensorData.speedMeterSecond = speedMS;
                    trainingSensorData.power = power;
                    trainingSensorData.RPM = cadence;
                    trainingSensorData.heartRate = heartRate;
                    trainingSensorData.userDistanceM = deltaDistM;
                    m_TrainingExecutor.triggerTimeTick(trainingSensorData, m_UserData);
                    MyLog.v( "m_TrainingExecutor=" + m_TrainingExecutor);

                    // triggerTimeTick can finish the plan, which nulls the executor inside
                    // finishPlan, so it is checked again here.
                    if (m_TrainingExecutor != null) {
                        m_TrainingTargetData.remainDistanceM = m_TrainingExecutor.getRemainDistanceM();
                        m_TrainingTargetData.remainSec = m_TrainingExecutor.getRemainDurationS();
                    } else {
                        // fill with 0
                        m_TrainingTargetData.remainDistanceM = 0;
                        m_TrainingTargetData.remainSec = 0;
                    }
                }

                long timerTime = m_TrackData.getTotalTimerTime();
                //pass data to handler msg -> main thread
                FieldData fieldData = new FieldData();

                fieldData.timerTimeMS = timerTime;

                fieldData.cadence = rawCadence;
                fieldData.speedMS = rawSpeedMS;
                fieldData.speedKMH = speedKMH;
                fieldData.power = rawPower;
                fieldData.heartRate = rawHeartRate;
                fieldData.totalDistM = totalDistM;
                fieldData.totalKilocalorie = m_TrackData.mCalories;

                if (m_SensorData.hasPower() ) {
                    // Recent power averages are filled only while a power sensor reports. The
                    // 20-minute value reuses the one computed above.
                    fieldData.recent3sPower = FitnessMath.getRecentAvgPower(3, m_TrackData);
                    fieldData.recent30sPower = FitnessMath.getRecentAvgPower(30, m_TrackData);
                    fieldData.recent3MinsPower = FitnessMath.getRecentAvgPower(3 * 60, m_TrackData);
                    fieldData.recent20MinsPower = max20minRecentAvgPower;
                }

                if (m_RouteData != null) {
                    fieldData.routeGUID = m_RouteData.id;
                    fieldData.latLongList = latLongList;
                    fieldData.slope = slope;
                }

                // A new object is made each tick, so a FieldData sent earlier keeps the values it
                // was given. The index selects the recorded sample matching the current timer
                // time.
                if(m_ChallengeTrainingData != null){
                    //update ChallengeTrainingData
                    m_ChallengeTrainingComputeData.setCurrentTargetTimerTime(timerTime);
                    int index = m_ChallengeTrainingComputeData.getNowIndex();
                    m_ChallengeTrainingData = new ChallengeTrainingData();
                    m_ChallengeTrainingData.speedMS = m_ChallengeTrainingComputeData.m_SpeedList.get(index);
                    m_ChallengeTrainingData.speedKMH = (float)3.6 * m_ChallengeTrainingData.speedMS;
                    m_ChallengeTrainingData.distM = m_ChallengeTrainingComputeData.m_DistanceList.get(index);
                    m_ChallengeTrainingData.heartRate = m_ChallengeTrainingComputeData.m_HeartRateList.get(index);
                    m_ChallengeTrainingData.power = m_ChallengeTrainingComputeData.m_PowerList.get(index);
                    m_ChallengeTrainingData.completionRate = m_ChallengeTrainingComputeData.completionRate;
                    MyLog.v("Challenge", "index=" + index);
                    MyLog.v("Challenge", "ChallengeRouteComputeData.Second=" + m_ChallengeTrainingComputeData.m_SecondList.get(index));
                    MyLog.v("Challenge", "ChallengeRouteComputeData.speedKMH=" + m_ChallengeTrainingData.speedKMH);
                    MyLog.v("Challenge", "ChallengeRouteComputeData.distM=" + m_ChallengeTrainingData.distM);
                    MyLog.v("Challenge", "ChallengeRouteComputeData.power=" + m_ChallengeTrainingData.power);
                    MyLog.v("Challenge", "ChallengeRouteComputeData.completionRate=" + m_ChallengeTrainingData.completionRate);
                    fieldData.challengeTrainingData = m_ChallengeTrainingData;
                }

                // Unlike the training branch, this is gated on the compute data, which
                // setChallengeRouteRecord creates together with m_ChallengeRouteData.
                if (m_ChallengeRouteComputeData != null) {
                    //update ChallengeRouteData
                    m_ChallengeRouteComputeData.setCurrentTargetTimerTime(timerTime);
                    int index = m_ChallengeRouteComputeData.getNowIndex();
                    m_ChallengeRouteData = new ChallengeRouteData();
                    m_ChallengeRouteData.timertTimeMS = m_ChallengeRouteComputeData.getTotalTimerTimes();
                    m_ChallengeRouteData.latLong = m_ChallengeRouteComputeData.m_LatLongList.get(index);
                    m_ChallengeRouteData.speedMS = m_ChallengeRouteComputeData.m_SpeedList.get(index);
                    m_ChallengeRouteData.speedKMH = (float) 3.6 * m_ChallengeRouteData.speedMS;
                    m_ChallengeRouteData.distM = m_ChallengeRouteComputeData.m_DistanceList.get(index);
                    m_ChallengeRouteData.heartRate = m_ChallengeRouteComputeData.m_HeartRateList.get(index);
                    m_ChallengeRouteData.power = m_ChallengeRouteComputeData.m_PowerList.get(index);
                    MyLog.v("Challenge", "index=" + index);
                    MyLog.v("Challenge", "fieldData.challengeRouteData.Second=" + m_ChallengeRouteComputeData.m_SecondList.get(index));
                    MyLog.v("Challenge", "fieldData.challengeRouteData.speedKMH=" + m_ChallengeRouteData.speedKMH);
                    MyLog.v("Challenge", "fieldData.challengeRouteData.distM=" + m_ChallengeRouteData.distM);
                    MyLog.v("Challenge", "fieldData.challengeRouteData.power=" + m_ChallengeRouteData.power);
                    fieldData.challengeRouteData = m_ChallengeRouteData;
                }

                //check route finish or not.
                if (m_RouteData != null && (!m_RouteData.isRouteFinish()) && pos != null) {
                    LatLong finishPositon = m_RouteData.getLastLatLong();
                    if (finishPositon.latitude == pos.getLatitude() &&
                            finishPositon.longitude == pos.getLongitude()) {
                        m_RouteData.setRouteStatus(true);
                        ArrayList<RouteListener> routeListeners;
                        synchronized (m_RouteListenerList) {
                            routeListeners = new ArrayList<>(m_RouteListenerList);
                        }
                        for(RouteListener listener : routeListeners) {
                            listener.finishRoute();
                        }
                    }
                }

                //updateUI
                Message msg = Message.obtain();

                // HandlerMsg runs handleMessage on the thread that created the service, so
                // listeners never run on the tick thread.
                msg.what = HandlerMsg.MSG_FIELD_DATA_CALLBACK;
                msg.obj = fieldData;
                m_HandlerMsg.sendMessage(msg);
            } catch (Exception e) {
                // A task that throws would stop all later runs of scheduleAtFixedRate, so every
                // exception in a tick is printed and swallowed to keep recording going.
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no work; the pause executor exists only so resume and stop have something to shut down.
     */
    private class ActivityPauseRunnable implements Runnable {

        @Override
        public void run() {
            //Do nothing here.
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the service.
     */
    public class HandlerMsg extends Handler {
        public static final int MSG_FIELD_DATA_CALLBACK = 0x00;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each listener gets the same FieldData object.
            for (FieldDataListener listener : m_FieldDataListenerList) {
                listener.onDataChange((FieldData) msg.obj);
            }
        }
    }

    /**
     * Puts the full current totals and lap fields into one ContentValues keyed by column name and
     * updates the track row. Route completion is -1 without a route, and the training rate is -1
     * until a plan finishes.
     */
    private void updateTrackDataToDatabase(long trackID, RouteData routeData, float trainingChallengeRate) {

        ContentValues values = new ContentValues();

        values.put("creationtime"          , m_TrackData.mStartTime);
        values.put("pausetime"             , m_TrackData.mPauseTime);
        values.put("endtime"               , m_TrackData.mEndTime);

        values.put("distance"              , m_TrackData.mTripDist);
        values.put("calories"              , m_TrackData.mCalories);
        values.put("avgspeed"              , m_TrackData.getAvgSpeed());
        values.put("avgcadence"            , m_TrackData.getAvgCandence());
        values.put("avgpower"              , m_TrackData.getAvgPower());
        values.put("avgheartrate"          , m_TrackData.getAvgHeartRate());
        values.put("maxspeed"              , m_TrackData.mMaxSpeed);
        values.put("maxcadence"            , m_TrackData.mMaxCandence);
        values.put("maxpower"              , m_TrackData.mMaxPower);
        values.put("maxheartrate"          , m_TrackData.mMaxHeartRate);
        values.put("riseheight"            , m_TrackData.mRiseHeight);
        values.put("dropheight"            , m_TrackData.mDropHeight);
        values.put("maxaltitude"           , m_TrackData.mMaxAltitude);
        values.put("minaltitude"           , m_TrackData.mMinAltitude);

        values.put("normalized_power"      , m_TrackData.mNP);
        values.put("training_stress_score" , m_TrackData.mTSS);
        values.put("intensity_facor"       , m_TrackData.mIF);
        values.put("avg_right_ppp"         , m_TrackData.mAvgRightPedalPowerPercentage);
        values.put("max_power20min"        , m_TrackData.mMaxPower20Min);
        values.put("maxtemperature"        , m_TrackData.mMaxTemperature);
        values.put("avgtemperature"        , m_TrackData.getAvgTemperature());

        // Attach routeCompletionRate
        values.put("routeCompletionRate", routeData == null ? -1.0f :
                routeData.getCompletionRate());

        values.put("trainingCompletionRate", trainingChallengeRate);

        // Lap columns are added to the same values, so one update writes track and lap state
        // together.
        updateTrackLapData(values);

        values.put("calibration_alt_diff", m_TrackData.mCalibrationAltDiff);

        // insert
        m_DatabaseHelper.updateTrack(trackID, values);
    }

    /**
     * lap_avg_speed, lap_avg_hr and lap_cadence receive the running lap sums. The matching pre
     * columns hold the previous lap's averages from resetLapDataAndSaveLapDataToDatabase.
     */
    private void updateTrackLapData(ContentValues values) {

        values.put("lap_num"           , m_TrackData.mLapNum);
        values.put("lap_time"          , m_TrackData.getLapTimerTime());
        values.put("lap_pre_time"      , m_TrackData.mLapPreTime);
        values.put("lap_avg_time"      , m_TrackData.mLapAvgTime);
        values.put("lap_avg_speed"     , m_TrackData.mLapTotalSpeed);
        values.put("lap_avg_pre_speed" , m_TrackData.mLapAvgPreSpeed);
        values.put("lap_max_speed"     , m_TrackData.mLapMaxSpeed);
        values.put("lap_pre_max_speed" , m_TrackData.mLapPreMaxSpeed);
        values.put("lap_avg_hr"        , m_TrackData.mLapTotalHeartRate);
        values.put("lap_pre_avg_hr"    , m_TrackData.mLapAvgPreHeartRate);
        values.put("lap_max_hr"        , m_TrackData.mLapMaxHeartRate);
        values.put("lap_pre_max_hr"    , m_TrackData.mLapPreMaxHeartRate);
        values.put("lap_cadence"       , m_TrackData.mLapTotalCandence);
        values.put("lap_pre_cadence"   , m_TrackData.mLapAvgPreCandence);
        values.put("lap_distance"      , m_TrackData.mLapDistance);
        values.put("lap_pre_distance"  , m_TrackData.mLapPreDistance);
        values.put("lap_count"         , m_TrackData.mLapCount);
        values.put("lap_cadence_count" , m_TrackData.mLapCandenceCount);

    }

    /**
     * Order matters: the current lap's averages and maxima are copied to the pre fields and the
     * lap row is saved before the counters are cleared. For example, mLogCount 600 with mLapNum 3
     * gives a lap average time of 200. It needs start to have run, since it uses m_TrackData and
     * m_ActivityRecordRunnable.
     */
    private void resetLapDataAndSaveLapDataToDatabase() {
        //Backup current lap data.
        m_TrackData.mLapAvgPreSpeed = m_TrackData.getLapAvgSpeedByLapDistanceTime();
        m_TrackData.mLapAvgPreCandence = m_TrackData.getLapAvgCandence();
        m_TrackData.mLapAvgPrePower = m_TrackData.getLapAvgPower();
        m_TrackData.mLapAvgPreHeartRate = m_TrackData.getLapAvgHeartRate();
        m_TrackData.mLapPreDistance = m_TrackData.mLapDistance;
        m_TrackData.mLapPreMaxHeartRate = m_TrackData.mLapMaxHeartRate;
        m_TrackData.mLapPreMaxSpeed = m_TrackData.mLapMaxSpeed;
        m_TrackData.mLapPreTime = m_TrackData.getLapTimerTime();

        //Get lap average time.
        m_TrackData.mLapAvgTime = m_TrackData.mLogCount / m_TrackData.mLapNum;

        //Insert to database.
        saveLapDataToDatabase(m_TrackID);

        // set current running lap
        m_TrackData.mLapStartTime = m_TrackData.mLapEndTime;
        // The next lap starts where the last tick ended, and its number goes up by one.
        m_TrackData.mLapNum++;
        m_TrackData.mLapCount = 0;

        m_TrackData.mLapSpeedCount = 0;
        m_TrackData.mLapHeartRateCount = 0;
        m_TrackData.mLapPowerCount = 0;
        m_TrackData.mLapCandenceCount = 0;
        m_TrackData.mLapDistance = 0.0;
        m_TrackData.mLapTotalSpeed = 0.0;
        m_TrackData.mLapTotalCandence = 0.0;
        m_TrackData.mLapTotalPower = 0.0;
        m_TrackData.mLapTotalHeartRate = 0.0;
        // Maxima reset to -1 so any non-negative reading on the next tick replaces them.
        m_TrackData.mLapMaxSpeed = -1.0;
        m_TrackData.mLapMaxHeartRate = -1.0;
        m_TrackData.mLapMaxCadence = -1.0;
        m_TrackData.mLapMaxPower = -1.0;

        m_TrackData.lapElementCount = 0;
        m_TrackData.lapTheFourthPowerSum = 0L;
        // Lap start on the timer clock: a tick that began 125,000 ms after track start with 5,000
        // ms paused gives 120,000.
        m_TrackData.mLapStartTimerTime = m_ActivityRecordRunnable.runStartTime - m_TrackData.mStartTime - m_TrackData.mPauseTime;
        m_TrackData.mLapTimerTime = 0L;
    }

    /**
     * Inserts one lap row linked to the track through tracksegment. calories holds the whole
     * track's running total, and the altitude and ascent columns are written as 0.
     */
    public void saveLapDataToDatabase(long trackID) {

        //insert to database.
        ContentValues values = new ContentValues();

        values.put("tracksegment", trackID);
        values.put("endtime", System.currentTimeMillis());
        values.put("elapsedtime", m_TrackData.getLapTotalElapsedTime());
        values.put("distance", m_TrackData.mLapDistance);
        values.put("calories", m_TrackData.mCalories);
        values.put("avgspeed", m_TrackData.getLapAvgSpeedByLapDistanceTime());
        values.put("maxspeed", m_TrackData.mLapMaxSpeed);
        values.put("avgheartrate", m_TrackData.getLapAvgHeartRate());
        values.put("maxheartrate", m_TrackData.mLapMaxHeartRate);
        values.put("avgcadence", m_TrackData.getLapAvgCandence());
        values.put("maxcadence", m_TrackData.mLapMaxCadence);
        values.put("avgpower", m_TrackData.getLapAvgPower());
        values.put("maxpower", m_TrackData.mLapMaxPower);
        values.put("totalascent", 0);
        values.put("totaldescent", 0);
        values.put("maxaltitude", 0);
        values.put("minaltitude", 0);

        values.put("starttime", m_TrackData.mLapStartTime);
        values.put("timertime", m_TrackData.getLapTimerTime());

        m_DatabaseHelper.insertLap(trackID, values);
    }
}
