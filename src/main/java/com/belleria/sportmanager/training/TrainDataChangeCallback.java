/*
 * Receives the target power that Action computes for ramped intervals every ten units of passTime.
 */
package com.belleria.sportmanager.training;

public interface TrainDataChangeCallback {
    void powerChange(int value);
}
