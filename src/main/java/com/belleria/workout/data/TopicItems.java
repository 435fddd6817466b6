package com.belleria.workout.data;

import com.belleria.workout.MainApplication;
import com.belleria.workout.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One workout of a topic. Its steps JSON is parsed into topicStepsList, one TopicSteps per group.
 */
public class TopicItems implements Serializable {
    private static final long serialVersionUID = 3;
    private long id;
    private String title;
    private String description;
    private String goal;
    private String topicsId;
    private String steps;
    private List<TopicSteps> topicStepsList = new ArrayList();

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        // An empty title falls back to the localized Unknown string.
        if (this.title.isEmpty()) {
            return MainApplication.mContext.getString(R.string.Unknown);
        }
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoal() {
        return this.goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getTopicsId() {
        return this.topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    public String getSteps() {
        return this.steps;
    }

    /**
     * Set topicsId and id before this, because each group's topicItemId is built from them. Each
     * group's id is its index in the array. Groups are appended without clearing.
     */
    public void setSteps(String steps) {
        this.steps = steps;
        try {
            JSONArray jsonArray = new JSONArray(steps);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                TopicSteps topicSteps = new TopicSteps();
                topicSteps.setId(i);
                // For example, topicsId "12_3" with id 7 gives "12_3_7".
                topicSteps.setTopicItemId(this.topicsId + "_" + String.valueOf(this.id));
                topicSteps.setTitle(js.getString("title"));
                topicSteps.setLoop(js.getInt("loop"));
                topicSteps.setStepsBreak(js.optString("break"));
                topicSteps.setStep(js.getString("step"));
                this.topicStepsList.add(topicSteps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<TopicSteps> getTopicStepsList() {
        return this.topicStepsList;
    }

    public void setTopicStepsList(List<TopicSteps> topicStepsList) {
        // Reverses the caller's list in place, as Topics.setTopicItemsList does: the groups come
        // from the database newest _id first and are kept in their JSON order.
        Collections.reverse(topicStepsList);
        this.topicStepsList = topicStepsList;
    }
}
