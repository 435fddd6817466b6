/*
 * Callback for the end of an update: success carries one boolean flag, and failure carries none.
 */
package com.belleria.workout.training.trainingpeaks;

public interface TPDownloadFinishedListener {
    void onUpdateSuccess(boolean hasNewWorkout);
    void onUpdateFailed();
}
