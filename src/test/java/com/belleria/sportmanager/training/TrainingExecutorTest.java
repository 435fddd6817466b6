/*
 * Runs a workout through TrainingExecutor one tick at a time and logs every callback, stamped with
 * the tick it fired on. The plan is parsed from JSON and the callbacks and a data provider are
 * set. triggerTimeTick is then called 65 times, the plan's full 15 + 2 x (20 + 5) seconds. The
 * expected log fixes the order and timing of alerts, step and action changes, ramp power and the
 * completion rate.
 */
package com.belleria.sportmanager.training;

import static org.junit.Assert.assertEquals;

import com.belleria.sportmanager.datamanager.datamodel.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingExecutorTest {

    /**
     * Every action gets the same -1 heart-rate and cadence bounds; only the FTP targets vary.
     */
    private static final String OPEN = "\"hrmMin\":-1,\"hrmMax\":-1,\"rpmMin\":-1,\"rpmMax\":-1";
    /** 15 s at 70-80% FTP, then twice: a 20 s ramp from 50 to 100% and 5 s at 90-100%. */
    private static final String PLAN = "{\"id\":7,\"title\":\"Ramps\",\"steps\":["
            + "{\"title\":\"Warm up\",\"loop\":1,\"step\":[{\"duration\":15,\"ftpMin\":70,\"ftpMax\":80," + OPEN + "}]},"
            + "{\"title\":\"Ramps\",\"loop\":2,\"step\":[{\"duration\":20,\"ftpConStart\":50,\"ftpConEnd\":100," + OPEN + "},"
            + "{\"duration\":5,\"ftpMin\":90,\"ftpMax\":100," + OPEN + "}]}]}";

    private final List<String> mLog = new ArrayList<>();
    /**
     * Read by the callbacks to stamp each entry with the current tick.
     */
    private int mTick;

    @Test
    public void stepsThroughThePlanWithItsCallbacks() {
        TrainingExecutor executor = new TrainingExecutor();
        executor.setItem(Utils.jsonStringToItem(PLAN));
        executor.setCallback(new StateCallback() {
            public void changeAction(int step, int action) { mLog.add("action " + step + "," + action + " @" + mTick); }
            public void changeStep(int step, int action) { mLog.add("step " + step + "," + action + " @" + mTick); }
            public void finishPlan(float rate) { mLog.add("finish " + Math.round(rate) + " @" + mTick); }
        });
        executor.setAlertCallback(new AlertCallback() {
            public void changeNextAfterTenSec(int step, int action) { mLog.add("next " + step + "," + action + " @" + mTick); }
            public void changeNextAfterDistanceM(int step, int action) { mLog.add("next-m @" + mTick); }
            public void notReachValue(ArrayList<AlertNotReachData> list) { mLog.add("not reached @" + mTick); }
            public void reachValue(ArrayList<AlertValueType> list) { mLog.add("reached @" + mTick); }
        });
        executor.setTrainingDataChangeCallback(new TrainDataChangeCallback() {
            public void powerChange(int watts) { mLog.add("power " + watts + " @" + mTick); }
        });
        // every lap averages 150 W: within 70-80% and 50-100% of FTP 200 (5% slack), not 90-100%
        executor.setDataProvider(new TrainingExecutor.DataProvider() {
            public TrainingExecutor.LapData getLapData() {
                TrainingExecutor.LapData lap = new TrainingExecutor.LapData();
                // Each finished action is judged on this 150 W lap average, 75% of FTP 200.
                lap.avgPower = 150;
                return lap;
            }
        });
        // One warm-up action plus 2 loops x 2 actions.
        assertEquals(5, executor.getTotalActionCount());

        UserData user = new UserData();
        user.userFTP = 200;
        TrainingSensorData sensor = new TrainingSensorData();
        sensor.power = 150;
        sensor.userDistanceM = 0;
        for (mTick = 1; mTick <= 65; mTick++) {
            executor.triggerTimeTick(sensor, user);
        }

        // the ramp is halfway (75% FTP = 150 W) after 10 of its 20 s; 3 of 5 actions met their targets
        assertEquals(Arrays.asList("next 1,0 @5", "step 1,0 @15", "next 1,1 @25", "power 150 @25", "action 1,1 @35",
                "action 1,0 @40", "next 1,1 @50", "power 150 @50", "action 1,1 @60", "finish 60 @65"), mLog);
    }
}
