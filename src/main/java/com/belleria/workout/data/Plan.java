/*
 * Holds one training plan's fields as plain properties with getters and setters and no logic of
 * its own. LocalService.savePlan fills it from a plan's "data" JSON before inserting it. The
 * topics list starts empty until something sets it or adds to it.
 */
package com.belleria.workout.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One training plan, a row of Table_Data. Its topics are filled by DataBaseUtils.queryData.
 */
public class Plan implements Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same class version until someone changes this
     * number.
     */
    private static final long serialVersionUID = 1;
    /**
     * The plan id from the JSON; each topic stores it as text in its dataId.
     */
    private long id;
    /**
     * The source type given to savePlan, such as the Belleria or TrainingPeaks constant.
     */
    private String type;
    private String title;
    private String sport;
    private String accessories;
    /** JSON text with a "sec" field. */
    private String duration;
    private String description;
    private String image;
    private String coach;
    private String updateDatetime;
    /** yyyyMMdd */
    private String startTime;
    private String jsonFilePath;
    /** -1 for a single workout, whose first topic holds its one item. */
    private int week;
    private int level;
    /**
     * -1 when the plan JSON has no totalDistance.
     */
    private int distance;
    /**
     * Compared with the catalogue's version to decide whether to fetch the plan again; 0 when the
     * JSON had no version.
     */
    private int jsonVersion;
    /**
     * Not null unless setTopicsList(null) is called. getTopicsList returns this list itself, so
     * changes made through it show in the plan.
     */
    private List<Topics> topicsList = new ArrayList();

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSport() {
        return this.sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getAccessories() {
        return this.accessories;
    }

    public void setAccessories(String accessories) {
        this.accessories = accessories;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCoach() {
        return this.coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public String getUpdateDatetime() {
        return this.updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getJsonFilePath() {
        return this.jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public int getWeek() {
        return this.week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getJsonVersion() {
        return this.jsonVersion;
    }

    public void setJsonVersion(int jsonVersion) {
        this.jsonVersion = jsonVersion;
    }

    public List<Topics> getTopicsList() {
        return this.topicsList;
    }

    /**
     * Keeps the given list as it is, without copying it.
     */
    public void setTopicsList(List<Topics> topicsList) {
        this.topicsList = topicsList;
    }
}
