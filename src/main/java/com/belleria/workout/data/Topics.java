/*
 * Serializable model of one workout day in a plan, placed by week and day. setItems keeps the raw
 * JSON and parses each element into a TopicItems appended to topicItemsList, keyed by dataId and
 * id, so setDataId and setId must run first. setMonDay reads week and day to find this topic's
 * calendar day, so those must also be set before it.
 */
package com.belleria.workout.data;

import android.util.Log;

import com.belleria.workout.MainApplication;
import com.belleria.workout.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topics implements Serializable {
    public static final String TAG = "Topics";
    private static final long serialVersionUID = 2;
    private String dataId;
    private int day;
    private long id;
    private String items;
    private int level;
    private int monDay;
    private String title;
    private int week;
    private String workoutDatetime;
    private List<TopicItems> topicItemsList = new ArrayList();

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWorkoutDatetime() {
        return this.workoutDatetime;
    }

    public void setWorkoutDatetime(String workoutDatetime) {
        this.workoutDatetime = workoutDatetime;
    }

    public int getWeek() {
        return this.week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTitle() {
        if (this.title.isEmpty()) {
            return MainApplication.mContext.getString(R.string.Unknown);
        }
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getItems() {
        return this.items;
    }

    /**
     * Each element needs id, title, description and steps; a missing one throws, which stops
     * parsing and keeps the items already added. With dataId "a" and id 5, every item gets
     * topicsId "a_5". New entries are appended to the list already held.
     */
    public void setItems(String items) {
        this.items = items;
        try {
            JSONArray jsonArray = new JSONArray(items);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                TopicItems topicItemsList = new TopicItems();
                topicItemsList.setId(js.getLong("id"));
                topicItemsList.setTitle(js.getString("title"));
                topicItemsList.setDescription(js.getString("description"));
                topicItemsList.setTopicsId(this.dataId + "_" + String.valueOf(this.id));
                topicItemsList.setSteps(js.getString("steps"));
                // A goal that is absent or JSON null is stored as Java null, not as a string.
                topicItemsList.setGoal(js.isNull("goal") ? null : js.getString("goal"));
                this.topicItemsList.add(topicItemsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<TopicItems> getTopicItemsList() {
        return this.topicItemsList;
    }

    public void setTopicItemsList(List<TopicItems> topicItemsList) {
        // Reverses the caller's list in place and then keeps that same list, so the caller also
        // sees the reversed order.
        Collections.reverse(topicItemsList);
        this.topicItemsList = topicItemsList;
    }

    public String getDataId() {
        return this.dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public int getMonDay() {
        return this.monDay;
    }

    // startTime is yyyyMMdd; monDay becomes the day of month of this topic's workout
    public void setMonDay(String startTime) {
        // A null or empty start leaves monDay unchanged.
        if (startTime != null && !startTime.equals("")) {
            Date mon = new Date();
            // The number is split arithmetically: %100 gives the day, %10000/100 - 1 gives the
            // zero-based month, and /10000 - 1900 gives the year offset that Date expects.
            mon.setDate(Integer.valueOf(startTime).intValue() % 100);
            mon.setMonth((Integer.valueOf(startTime).intValue() % 10000) / 100 - 1);
            mon.setYear((Integer.valueOf(startTime).intValue() / 10000) - 1900);
            // Adds the days since the start, (week-1)*7 + (day-1). Date rolls overflow into the
            // next month, so a start on day 30 of a 31-day month with week 1 and day 3 gives 32,
            // which becomes day 1.
            mon.setDate(((Integer.valueOf(startTime).intValue() % 100) + (this.day - 1)) + ((this.week - 1) * 7));
            Log.d("TAG_StartTime", mon + "/" + mon.getDate());
            this.monDay = mon.getDate();
        }
    }
}
