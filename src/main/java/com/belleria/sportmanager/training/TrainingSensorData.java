/*
 * Sensor readings passed in on each tick; any field left unset stays -1.
 */
package com.belleria.sportmanager.training;

public class TrainingSensorData {
    public int heartRate = -1;
    public int power = -1;
    public int RPM = -1;
    public double userDistanceM = -1.0;
    public double speedMeterSecond = -1.0;
}
