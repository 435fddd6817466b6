/*
 * Serializable model of one block of training steps, read from stored JSON text. setStep keeps the
 * raw string and parses it into Step objects that it appends to topicStepList. Each Step is
 * stamped with a parent key made from topicItemId and id, so setTopicItemId and setId must run
 * before setStep.
 */
package com.belleria.workout.data;

import android.util.Log;

import com.belleria.workout.MainApplication;
import com.belleria.workout.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSteps implements Serializable {
    private static final long serialVersionUID = 4;
    private long id;
    private int loop;
    private String step;
    private String stepsBreak;
    private String title;
    private String topicItemId;
    /**
     * Starts empty so setStep can append at once; setTopicStepList replaces it outright.
     */
    private List<Step> topicStepList = new ArrayList();
    public static final String TAG = "TopicSteps";

    public int getLoop() {
        return this.loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public String getStep() {
        return this.step;
    }

    public String getTitle() {
        // An empty title yields the app's Unknown string resource, read through the context held
        // in MainApplication.
        if (this.title.isEmpty()) {
            return MainApplication.mContext.getString(R.string.Unknown);
        }
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStep(String step) {
        this.step = step;
        // Each array element becomes one Step whose id is its array index; with topicItemId "7"
        // and id 3, every step gets stepsId "7_3". A missing title, ftp, hrm or rpm bound throws
        // and ends the loop, and the steps added before it stay.
        try {
            JSONArray jsonArray = new JSONArray(step);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                Step stepList = new Step();
                stepList.setId(i);
                stepList.setStepsId(this.topicItemId + "_" + String.valueOf(this.id));
                stepList.setTitle(js.getString("title"));
                // duration is left unset when its key is missing or null, while distance, spdMin
                // and spdMax fall back to -1.
                if (!js.isNull("duration")) {
                    stepList.setDuration(js.getInt("duration"));
                }
                stepList.setDistance(js.optInt("distance", -1));
                stepList.setFtpMin(js.getInt("ftpMin"));
                stepList.setFtpMax(js.getInt("ftpMax"));
                stepList.setHrmMin(js.getInt("hrmMin"));
                stepList.setHrmMax(js.getInt("hrmMax"));
                stepList.setRpmMin(js.getInt("rpmMin"));
                stepList.setRpmMax(js.getInt("rpmMax"));
                stepList.setSpdMin(js.optInt("spdMin", -1));
                stepList.setSpdMax(js.optInt("spdMax", -1));
                this.topicStepList.add(stepList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG + "_num", "" + this.topicStepList.size());
    }

    public String getStepsBreak() {
        return this.stepsBreak;
    }

    public void setStepsBreak(String stepsBreak) {
        this.stepsBreak = stepsBreak;
    }

    public List<Step> getTopicStepList() {
        return this.topicStepList;
    }

    public void setTopicStepList(List<Step> topicStepList) {
        this.topicStepList = topicStepList;
    }

    public String getTopicItemId() {
        return this.topicItemId;
    }

    public void setTopicItemId(String topicItemId) {
        this.topicItemId = topicItemId;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
