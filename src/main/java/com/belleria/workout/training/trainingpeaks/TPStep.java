/*
 * Holds one step of a structured workout: its length, an intensity given as a single target or as
 * a min/max range, and an optional cadence range. Unit strings for intensity are turned into
 * IntensityTarget_Unit values by exact name match. Unset ranges keep -1 in both bounds, and
 * hasIntensityRange and hasCadenceRange test for that sentinel.
 */
package com.belleria.workout.training.trainingpeaks;

import com.belleria.workout.training.trainingpeaks.TPWorkout.IntensityTarget_Unit;

public class TPStep {
    private String length_unit;
    private int length_value;

    private IntensityTarget_Unit intensitytarget_unit;
    private int intensitytarget_value;
    private String cadencetarget_unit;

    /**
     * -1 marks an unset bound, so a real bound of -1 would read as no range.
     */
    private int intensityrange_min = -1;
    private int intensityrange_max = -1;
    private int cadencerange_min = -1;
    private int cadencerange_max = -1;

    private String intensityClass;
    private String name;

    public TPStep(String intensityClass, String name) {
        this.intensityClass = intensityClass;
        this.name = name;
    }

    public void setLength(String unit, int value) {
        length_unit = unit;
        length_value = value;
    }

    /**
     * Shares unit parsing with setIntensityRange, so whichever of the two runs last decides the
     * unit. The target value stays 0 if this is never called.
     */
    public void setIntensityTarget(String unit, int value) {
        setIntensitytarget(unit);
        intensitytarget_value = value;
    }

    public void setIntensityRange(String unit, int min, int max) {
        setIntensitytarget(unit);
        intensityrange_min = min;
        intensityrange_max = max;
    }

    public void setCadenceRange(String unit, int min, int max) {
        cadencetarget_unit = unit;
        cadencerange_min = min;
        cadencerange_max = max;
    }

    /**
     * Matching is exact and case-sensitive against the enum names. "percentofftp", null, or "Rpe"
     * match no branch and leave the previous unit unchanged, which is null on a new step.
     */
    private void setIntensitytarget(String unit) {
        if (IntensityTarget_Unit.PercentOfFtp.name().equals(unit)) {
            intensitytarget_unit = IntensityTarget_Unit.PercentOfFtp;
        } else if (IntensityTarget_Unit.PercentOfMaxHr.name().equals(unit)) {
            intensitytarget_unit = IntensityTarget_Unit.PercentOfMaxHr;
        } else if (IntensityTarget_Unit.PercentOfThresholdHr.name().equals(unit)) {
            intensitytarget_unit = IntensityTarget_Unit.PercentOfThresholdHr;
        } else if (IntensityTarget_Unit.PercentOfThresholdSpeed.name().equals(unit)) {
            intensitytarget_unit = IntensityTarget_Unit.PercentOfThresholdSpeed;
        }
    }

    public String getIntensityClass() {
        return intensityClass;
    }

    public String getName() {
        return name;
    }

    public String getLengthUnit() {
        return length_unit;
    }

    public int getLengthValue() {
        return length_value;
    }

    public IntensityTarget_Unit getIntensityTargetUnit() {
        return intensitytarget_unit;
    }

    public int getTargetValue() {
        return intensitytarget_value;
    }

    /**
     * Both bounds must be set, so min 90 with max -1 gives false.
     */
    public boolean hasIntensityRange() {
        return intensityrange_min != -1 && intensityrange_max != -1;
    }

    public boolean hasCadenceRange() {
        return cadencerange_min != -1 && cadencerange_max != -1;
    }

    public int getRangeMin() {
        return intensityrange_min;
    }

    public int getRangeMax() {
        return intensityrange_max;
    }

    public int getCadencerange_min() {
        return cadencerange_min;
    }

    public int getCadencerange_max() {
        return cadencerange_max;
    }
}
