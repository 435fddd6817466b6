/*
 * Closes all BLE connections once the app has gone to the background and the trainer has stayed
 * idle long enough, and reconnects when an activity resumes. Lifecycle callbacks registered by
 * start() drive it: a pause marks the app as backgrounded and schedules a trainer check on the
 * main looper, and the next resume cancels that check, so a quick move between activities does not
 * run it. The check reposts itself until the idle time passes the limit, then closes BLE. start()
 * must run before any callback fires, because it creates the handler.
 */
package com.belleria.workout.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEGateway;

public class AppStateMonitor {
    private static final String TAG = "Tool_" + AppStateMonitor.class.getSimpleName();

    private static final int CheckAfterBackgroundDelayMS = 5 * 1000;
    private static final int DisconnectAfterTrainerIdle = 30 * 1000;

    private static boolean sbAppInBackground;
    private static boolean sbShouldKeepBleConnected = true;
    private static Handler sHandler;

    private static Application.ActivityLifecycleCallbacks sAppStateCallback;

    public static boolean isAppInBackground() {
        return sbAppInBackground;
    }

    public static void start(Application application) {
        sHandler = new Handler(application.getMainLooper());
        sbShouldKeepBleConnected = true;

        // The callback argument "Activity" is just one of the Activity.
        // Simply use it to execute function, but not to get App status.
        sAppStateCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "[onActivityResumed]" + activity.getComponentName());
                sbAppInBackground = false;
                updateCheckRunnable(0);
                // Reconnects only after closeBLE has run. The flag is set back first, so later
                // resumes do not reconnect again.
                if (!sbShouldKeepBleConnected) {
                    sbShouldKeepBleConnected = true;
                    DeviceUtility.autoConnect(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "[onActivityPaused]" + activity.getComponentName());
                sbAppInBackground = true;
                updateCheckRunnable(CheckAfterBackgroundDelayMS);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        application.registerActivityLifecycleCallbacks(sAppStateCallback);
    }

    public static void stop(Application application) {
        Log.v(TAG, "[stop]");
        if (sHandler != null) {
            sHandler.removeCallbacks(sCheckTrainerRunnable);
            sHandler = null;
        }
        if (sAppStateCallback != null && application != null) {
            application.unregisterActivityLifecycleCallbacks(sAppStateCallback);
            sAppStateCallback = null;
        }
    }

    /**
     * A zero delay means cancel rather than run now. removeCallbacks drops every pending post of
     * the runnable, including reposts made by checkTrainer.
     */
    private static synchronized void updateCheckRunnable(int delayMS) {
        if (delayMS > 0) {
            sHandler.postDelayed(sCheckTrainerRunnable, delayMS);
            Log.d(TAG, "[updateCheckRunnable]Runnable posted");
        } else {
            Log.d(TAG, "[updateCheckRunnable]Removing callback");
            sHandler.removeCallbacks(sCheckTrainerRunnable);
        }
    }

    private static Runnable sCheckTrainerRunnable = new Runnable() {
        @Override
        public void run() {
            checkTrainer();
        }
    };

    private static void checkTrainer() {
        Log.v(TAG, "[checkTrainer]");
        long idleMs = BLEGateway.getTrainerIdleTimeMS();
        // Example: an idle time of 12000 ms gives remainMs 18000, so the next check runs 18010 ms
        // later, when idle is about 30010 ms and remainMs is negative. The extra 10 ms keeps that
        // check from landing at exactly zero, which would not close BLE.
        long remainMs = DisconnectAfterTrainerIdle - idleMs;
        if (remainMs < 0) {
            closeBLE();
        } else {
            sHandler.postDelayed(sCheckTrainerRunnable, remainMs+10);
        }
    }

    private static void closeBLE() {
        Log.v(TAG, "[closeBLE]");
        sbShouldKeepBleConnected = false;
        BLEGateway.closeAllBLE();
    }
}
