/*
 * Listener for plan progress: action and step changes, and plan completion with its completion
 * rate.
 */
package com.belleria.sportmanager.training;

public interface StateCallback {
    void changeAction(int stepIndex, int actionIndex);

    void changeStep(int step, int loop);

    void finishPlan(float completeRate);
}
