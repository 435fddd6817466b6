/*
 * Holds a training plan as an ordered list of steps together with its source JSON, and aggregates
 * results across the steps.
 */
package com.belleria.sportmanager.training;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Item {

    public long id = -1;

    public String title;
    public String description;

    public List<Step> stepList = new ArrayList<Step>();

    public JSONObject json;

    /**
     * Returns null when stepIndex is out of range.
     */
    protected Step getStepFor(int stepIndex) {

        if (stepIndex >= 0 && stepIndex < stepList.size()) {
            return stepList.get(stepIndex);
        } else {
            return null;
        }

    }

    /**
     * Completion percentage: success seconds over recorded duration across all steps' actions,
     * e.g. 450 of 600 gives 75.0. A zero total makes the float division yield NaN or Infinity
     * instead of throwing.
     */
    protected float getCompleteRate() {
        long totalSuccessCumulativeSec = 0;
        long totalDurationTime = 0;

        for (Step step : stepList) {
            totalDurationTime += step.getTotalDuration();
            totalSuccessCumulativeSec += step.getSuccessDuration();
        }

        Logger.d("Chk", "item successDuratin=" + totalSuccessCumulativeSec);
        Logger.d("Chk", "item totalDuration=" + totalDurationTime);
        float result = ((float) totalSuccessCumulativeSec / (float) totalDurationTime) * 100;

        Logger.d("Chk", "item result=" + result);
        return result;
    }

    /**
     * Counts actions with each step's loops expanded; steps with a negative loop add nothing.
     */
    public int getExpandActionCount() {

        int total = 0;
        for (Step step : stepList) {
            total += step.getExpandCount();
        }

        return total;
    }

}
