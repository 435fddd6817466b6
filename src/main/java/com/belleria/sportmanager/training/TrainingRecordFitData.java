/*
 * Plain holder of one step's targets and limits, with public fields and no behavior.
 */
package com.belleria.sportmanager.training;

public class TrainingRecordFitData {
    public String stepName;
    public int gear;
    public int rpmMin;
    public int rpmMax;
    public int ftpMin;
    public int ftpMax;
    public int distanceM;
    public long durationS;
    public int hrmMin;
    public int hrmMax;
    public int spdMin;
    public int spdMax;
}
