package com.belleria.workout.training.trainingpeaks;

/**
 * Each field stays -1 until set; treat -1 as unknown.
 */
public class TPWorkoutDetail {
    // information for workout details begins from here

    public int ftp = -1;
    public int maxHr = -1;
    public int thresholdHr = -1;
    public double thresholdSpeed = -1.0;

    // end for workout details
}
