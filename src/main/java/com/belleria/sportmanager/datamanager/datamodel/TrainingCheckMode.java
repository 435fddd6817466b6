/*
 * Values naming either all metrics or one: power, heart rate, speed or cadence.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public enum TrainingCheckMode {
    all, onlyPower, onlyHeartRate, onlySpeed, onlyCadence
}
