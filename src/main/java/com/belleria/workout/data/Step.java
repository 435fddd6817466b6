/*
 * A serializable description of one workout step: an id, a string steps id, a title, a duration
 * and distance, and min/max pairs for ftp, hrm, spd, rpm and gear ratio. It only stores values;
 * the setters do not check that a min is at most its max.
 */
package com.belleria.workout.data;

import com.belleria.workout.MainApplication;
import com.belleria.workout.R;

import java.io.Serializable;

public class Step  implements Serializable{
    /**
     * Fixed at 5L so serialized steps still load after compatible field changes; changing it makes
     * older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5L;
    public static final String TAG = "Step";

    /**
     * A numeric id kept separate from the string StepsId; until set, they hold 0 and null.
     */
    private long id;
    private String StepsId;

    private String title;
    private int duration;
    private int distance;

    private int ftpMin;
    private int ftpMax;

    private int hrmMin;
    private int hrmMax;

    private int spdMin;
    private int spdMax;

    private int rpmMin;
    private int rpmMax;

    private int gearRatioMin;
    private int gearRatioMax;

    /**
     * Falls back to the localized R.string.Unknown text when the title is empty. The title must be
     * set first, since a null title throws NullPointerException on isEmpty.
     */
    public String getTitle() {
        if (title.isEmpty()){
            return MainApplication.mContext.getString(R.string.Unknown);
        }else {
            return title;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getFtpMin() {
        return ftpMin;
    }

    public void setFtpMin(int ftpMin) {
        this.ftpMin = ftpMin;
    }

    public int getFtpMax() {
        return ftpMax;
    }

    public void setFtpMax(int ftpMax) {
        this.ftpMax = ftpMax;
    }

    public int getHrmMin() {
        return hrmMin;
    }

    public void setHrmMin(int hrmMin) {
        this.hrmMin = hrmMin;
    }

    public int getHrmMax() {
        return hrmMax;
    }

    public void setHrmMax(int hrmMax) {
        this.hrmMax = hrmMax;
    }

    public int getSpdMin() {
        return spdMin;
    }

    public void setSpdMin(int spdMin) {
        this.spdMin = spdMin;
    }

    public int getSpdMax() {
        return spdMax;
    }

    public void setSpdMax(int spdMax) {
        this.spdMax = spdMax;
    }

    public int getRpmMin() {
        return rpmMin;
    }

    public void setRpmMin(int rpmMin) {
        this.rpmMin = rpmMin;
    }

    public int getRpmMax() {
        return rpmMax;
    }

    public void setRpmMax(int rpmMax) {
        this.rpmMax = rpmMax;
    }

    public int getGearRatioMin() {
        return gearRatioMin;
    }

    public void setGearRatioMin(int gearRatioMin) {
        this.gearRatioMin = gearRatioMin;
    }

    public int getGearRatioMax() {
        return gearRatioMax;
    }

    public void setGearRatioMax(int gearRatioMax) {
        this.gearRatioMax = gearRatioMax;
    }

    public String getStepsId() {
        return StepsId;
    }

    /**
     * Assigns the field StepsId, whose capitalized name differs from the parameter stepsId, so no
     * this. qualifier is needed.
     */
    public void setStepsId(String stepsId) {
        StepsId = stepsId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
