/*
 * Groups actions that repeat loop times and sums their results: duration and success seconds from
 * each Action's record slots, and the action count once loops are expanded.
 */
package com.belleria.sportmanager.training;

import java.util.ArrayList;
import java.util.List;

public class Step {

    public List<Action> actionList = new ArrayList<Action>();

    public String title = "";

    public int loop = -1;
    protected int curLoop = 1;

    /**
     * Sums spentTime over actions startIndex through endIndex inclusive; returns 0 if the range is
     * reversed or either end is out of range.
     */
    private int getSomeSpentTime(int startIndex, int endIndex) {
        int timeTotal = 0;

        if (startIndex <= endIndex && checkActionIndexValid(startIndex) && checkActionIndexValid(endIndex)) {
            for (int i = startIndex; i <= endIndex; i++) {
                timeTotal += actionList.get(i).spentTime;
            }
        }

        return timeTotal;
    }


    private boolean checkActionIndexValid(int actionIndex) {
        if (actionList == null) {
            return false;
        } else return actionIndex >= 0 && actionIndex < actionList.size();
    }

    /**
     * Returns null for an index outside actionList.
     */
    protected Action getActionFor(int actionIndex) {

        if (!checkActionIndexValid(actionIndex)) {
            return null;
        } else {
            return actionList.get(actionIndex);
        }


    }

    /**
     * Also logs each action's title, duration and success seconds under the Chk tag.
     */
    protected long getTotalDuration() {
        long totalDuration = 0;
        for (Action action : actionList) {
            totalDuration += action.getTotalDuration();
            Logger.d("Chk", "action.title=" + action.title);
            Logger.d("Chk", "action.duration=" + action.getTotalDuration());
            Logger.d("Chk", "action.successCumulativeSec=" + action.getTotalsuccessCumulativeSec());
        }
        return totalDuration;
    }

    protected long getSuccessDuration() {

        long successDuration = 0;

        for (Action action : actionList) {
            successDuration += action.getTotalsuccessCumulativeSec();
        }

        return successDuration;
    }

    /**
     * Equals loop times the number of actions, e.g. loop 3 with 4 actions gives 12; the default
     * loop of -1 counts as 0.
     */
    public int getExpandCount() {
        int loopCount = this.loop;
        if (loopCount < 0) loopCount = 0;
        int actionCount = 0;
        for (int i = 0; i < loopCount; i++) {
            for (int j = 0; j < this.actionList.size(); j++) {
                actionCount += 1;
            }

        }
        return actionCount;
    }

}
