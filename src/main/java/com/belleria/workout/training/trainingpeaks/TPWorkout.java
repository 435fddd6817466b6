/*
 * Models one planned workout and declares the enums used for units and types. Its fields are
 * filled through setters, and the structure list holds TPStructure blocks of TPStep items. Numeric
 * planned values use -1 for absent, and nullable Integer fields use null. Sport type names outside
 * SportType are stored as Other.
 */
package com.belleria.workout.training.trainingpeaks;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class TPWorkout {
    public enum SportType {
        Bike,
        MTB,
        Other
    };

    public enum IntensityTarget_Unit {
        PercentOfFtp,
        PercentOfMaxHr,
        PercentOfThresholdHr,
        PercentOfThresholdSpeed,
        Rpe,
    }

    public enum IntensityClass {
        WarmUp,
        CoolDown,
        Active,
        Rest
    }

    public enum CadenceTarget_Unit {
        rpm,
    }

    public enum Length_Unit {
        Meter,
        Second
    }

    private SportType mWorkoutType;

    private long id;
    private Integer athleteId;
    private String title;
    private String workoutDay;
    private boolean completed;
    private String description;

    /**
     * The constructor sets -1 here to mean not planned. tssPlanned uses null for the same meaning.
     */
    private double totalTimePlanned;
    private Integer tssPlanned;
    private double distancePlanned;

    private JSONArray workoutFileFormats;

    private IntensityTarget_Unit mIntensityTarget_unit;
    private String mIntensityTarget_value;
    private CadenceTarget_Unit mCadenceTarget_unit;

    private Length_Unit mLength_Unit;

    /**
     * Stays null until setStructure is called.
     */
    private List<TPStructure> structure;

    private boolean hasDetail;

    public TPWorkout() {
        // Starts null so callers can tell that no formats were supplied.
        workoutFileFormats = null;

        totalTimePlanned = -1;
        distancePlanned = -1;
    }

    /**
     * valueOf matches case-sensitively, so "bike" or any unknown name becomes Other. type must not
     * be null, because valueOf then throws NullPointerException, which this catch does not handle.
     */
    public void setWorkoutType(String type) {
        try {
            mWorkoutType = SportType.valueOf(type);
        } catch (IllegalArgumentException e) {
            mWorkoutType = SportType.Other;
        }
    }

    public SportType getWorkoutType() {
        return mWorkoutType;
    }

    public long getId() {
        return id;
    }

    /**
     * Shifts the id by 10^18 into a separate numeric range, so id 42 gives 1000000000000000042.
     * Ids above about 8.22e18 overflow to negative values.
     */
    public long getDbId() {
        return id + 1000000000000000000L;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getAthleteId() {
        return athleteId;
    }

    public void setAthleteId(Integer athleteId) {
        this.athleteId = athleteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkoutDay() {
        return workoutDay;
    }

    public void setWorkoutDay(String workoutDay) {
        this.workoutDay = workoutDay;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getDescription() {
        // Both null and empty return "", so callers never get null here.
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getTotalTimePlanned() {
        return totalTimePlanned;
    }

    public void setTotalTimePlanned(double totalTimePlanned) {
        this.totalTimePlanned = totalTimePlanned;
    }

    public Integer getTssPlanned() {
        return tssPlanned;
    }

    public void setTssPlanned(Integer tssPlanned) {
        this.tssPlanned = tssPlanned;
    }

    public double getDistancePlanned() {
        return distancePlanned;
    }

    public void setDistancePlanned(double distancePlanned) {
        this.distancePlanned = distancePlanned;
    }

    public JSONArray getWorkoutFileFormats() {
        return workoutFileFormats;
    }

    public void setWorkoutFileFormats(JSONArray workoutFileFormats) {
        this.workoutFileFormats = workoutFileFormats;
    }

    public IntensityTarget_Unit getIntensityTarget_unit() {
        return mIntensityTarget_unit;
    }

    public CadenceTarget_Unit getCadenceTarget_unit() {
        return mCadenceTarget_unit;
    }

    /**
     * Unit and value are always set together; the value stays a string and is not parsed.
     */
    public void setIntensityTargetValue(IntensityTarget_Unit unit, String value) {
        mIntensityTarget_unit = unit;
        mIntensityTarget_value = value;
    }

    public String getTargetValue() {
        return mIntensityTarget_value;
    }

    public void setCadenceTarget_unit(CadenceTarget_Unit cadenceTarget_unit) {
        mCadenceTarget_unit = cadenceTarget_unit;
    }

    public Length_Unit getLength_Unit() {
        return mLength_Unit;
    }

    public void setLength_Unit(Length_Unit mLength_Unit) {
        this.mLength_Unit = mLength_Unit;
    }

    public List<TPStructure> getStructure() {
        return structure;
    }

    public void setStructure(List<TPStructure> structure) {
        this.structure = structure;
    }

    /**
     * Reports only the flag set by setHasDetail and does not check whether structure is filled.
     */
    public boolean hasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }
}
