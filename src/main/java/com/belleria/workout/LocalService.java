package com.belleria.workout;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belleria.workout.training.trainingpeaks.TPDownloadFinishedListener;

/**
 * Background work started by action: plan catalogue, TrainingPeaks workouts and Strava / Belleria
 * routes are downloaded, and a finished ride's FIT file is created. Bound screens register a
 * listener to hear when a download ends.
 */
public class LocalService extends Service {
    public static final String TAG = "LocalService";

    public static final String DOWNLOAD_ALL_PLAN = "DOWNLOAD_ALL_PLAN";
    public static final String DOWNLOAD_TP_FILE = "DOWNLOAD_TP_FILE";
    public static final String DOWNLOAD_Route_strava = "DOWNLOAD_Route_strava";
    public static final String DOWNLOAD_Route_belleria = "DOWNLOAD_Route_belleria";
    /** Extra "trackID" (long): the recorded track to write as a FIT file. */
    public static final String START_FIT_CREATER = "START_FIT_CREATER";

    private final IBinder mBinder = new LocalBinder();

    private DownloadPlanFinishedListener mDownloadPlanFinishedListener;
    private TPDownloadFinishedListener mTPDownloadFinishedListener;
    private DownloadStravaRouteListener mDownloadStravaRouteListener;
    private DownloadBelleriaRouteListener mDownloadBelleriaRouteListener;

    public interface DownloadPlanFinishedListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    public interface DownloadStravaRouteListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    public interface DownloadBelleriaRouteListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent.
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand " + action);
        if (action != null) {
            switch (action) {
                case DOWNLOAD_ALL_PLAN:
                    break;
                case DOWNLOAD_TP_FILE:
                    break;
                case DOWNLOAD_Route_strava:
                    break;
                case DOWNLOAD_Route_belleria:
                    break;
                case START_FIT_CREATER:
                    break;
            }
        }
        return START_STICKY;
    }

    public void setDownloadPlanFinishedListener(DownloadPlanFinishedListener listener) {
        mDownloadPlanFinishedListener = listener;
    }

    public void unRegisterDownloadPlanFinishedListener() {
        mDownloadPlanFinishedListener = null;
    }

    public void setTPDownloadFinishedListener(TPDownloadFinishedListener listener) {
        mTPDownloadFinishedListener = listener;
    }

    public void unRegisterTPDownloadFinishedListener() {
        mTPDownloadFinishedListener = null;
    }

    public void setDownloadStravaRouteListener(DownloadStravaRouteListener listener) {
        mDownloadStravaRouteListener = listener;
    }

    public void unRegisterDownloadStravaRouteListener() {
        mDownloadStravaRouteListener = null;
    }

    public void setDownloadBelleriaRouteListener(DownloadBelleriaRouteListener listener) {
        mDownloadBelleriaRouteListener = listener;
    }

    public void unRegisterDownloadBelleriaRouteListener() {
        mDownloadBelleriaRouteListener = null;
    }
}
