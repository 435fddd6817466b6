/*
 * Converts workout values into the forms used for storage: a sport type becomes a string, an
 * intensity unit becomes a one-element accessory array, and a timestamp is re-formatted.
 */
package com.belleria.workout.training.trainingpeaks;

import com.belleria.workout.common.Utils;

import org.json.JSONArray;

public class TPUtils {
    /**
     * Only Bike and MTB map to "cycling", and Other returns null. A null sportType throws
     * NullPointerException at the switch.
     */
    static String sportTypeToDbFormat(TPWorkout.SportType sportType) {
        switch (sportType) {
            case Bike:
            case MTB:
                return "cycling";
        }

        return null;
    }

    static JSONArray accessoriesToDbFormat(TPWorkout.IntensityTarget_Unit intensityTarget) {
        // This guard is needed because a switch on a null enum throws.
        if (intensityTarget == null) {
            return null;
        }

        switch (intensityTarget) {
            case PercentOfMaxHr:
            case PercentOfThresholdHr:
                return new JSONArray().put("hrm");
            case PercentOfFtp:
                return new JSONArray().put("power");
        }

        // PercentOfThresholdSpeed and Rpe fall through to null.
        return null;
    }

    /**
     * The input pattern has no zone, while the output pattern appends one with Z.
     */
    static String DatetimeToDbFormat(String originalTime) {
        return Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ",
                Utils.stringDateToTime("yyyy-MM-dd'T'HH:mm:ss", originalTime));
    }
}
