/*
 * Builds a workout list from JSON array text. TrainingPeakJsonParser turns the array into
 * workouts, and then those of sport type Other are removed. If the text is not a valid array, the
 * error is logged and the list stays null.
 */
package com.belleria.workout.training.trainingpeaks;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TPWorkoutList {
    private final String TAG = "TPWorkoutList";

    private List<TPWorkout> tpWorkoutList;

    public TPWorkoutList(String jsonString) {
        try {
            JSONArray jsonObjects = new JSONArray(jsonString);
            tpWorkoutList = TrainingPeakJsonParser.parserWorkoutItems(jsonObjects);

            removeSportTypeFromList(TPWorkout.SportType.Other);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void removeSportTypeFromList(TPWorkout.SportType typeToBeRemove) {
        // Removing through the iterator avoids ConcurrentModificationException during the loop.
        Iterator<TPWorkout> iterator = tpWorkoutList.iterator();
        while (iterator.hasNext()) {
            TPWorkout tpWorkout = iterator.next();
            if (tpWorkout.getWorkoutType() == typeToBeRemove) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns null when the constructor's parsing failed.
     */
    public List<TPWorkout> getWorkoutList() {
        return tpWorkoutList;
    }
}
