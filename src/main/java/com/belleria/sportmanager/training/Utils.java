/*
 * Shared helpers for the training package: a null check that logs, conversion of a plan's JSON
 * into an Item holding Steps and their Actions, and two pace conversions. Parsing goes from string
 * to JSONObject to Item, with steps and actions built by the list helpers. Missing fields take the
 * JSON library's opt defaults instead of failing.
 */
package com.belleria.sportmanager.training;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static String TAG = "Utils";

    /**
     * Returns true after logging errorMsg under tag when obj is null, so callers can bail out in a
     * single if.
     */
    protected static boolean checkNullAndLog(Object obj, String tag, String errorMsg) {
        if (obj == null) {
            Logger.e(tag, errorMsg);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the string is not valid JSON; the exception is printed and swallowed.
     */
    public static Item jsonStringToItem(String str) {
        Item item = null;
        try {
            Logger.d(TAG, "Start parsing item json String:" + str);
            item = jsonObjectToItem(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    protected static Item jsonObjectToItem(JSONObject obj) {
        Item item = new Item();
        // optLong yields 0 for a missing id, which setItem(Item) then refuses.
        item.id = obj.optLong("id");
        Logger.d(TAG, "Item.id = " + item.id);
        item.title = obj.optString("title");
        Logger.d(TAG, "Item.title = " + item.title);
        item.description = obj.optString("description");
        Logger.d(TAG, "Item.description = " + item.description);

        JSONArray stepArray = obj.optJSONArray("steps");
        // Without a non-empty steps array, stepList is left as Item sets it.
        if (stepArray != null && stepArray.length() > 0) {
            item.stepList = stepJsonArrToList(stepArray);
        }
        item.json = obj;
        return item;
    }

    protected static List<Step> stepJsonArrToList(JSONArray array) {
        List<Step> steps = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.optJSONObject(i);
            if (obj != null) {
                Step step = new Step();
                step.title = obj.optString("title");
                // A missing loop reads as 0, and the value is also handed to every Action of the
                // step.
                step.loop = obj.optInt("loop");

                // A step's actions sit under the key step, not steps.
                JSONArray actionArray = obj.optJSONArray("step");
                if (actionArray != null && actionArray.length() > 0) {
                    step.actionList = actionJsonArrToList(actionArray, step.loop);
                }
                steps.add(step);
            }
        }
        return steps;
    }

    private static List<Action> actionJsonArrToList(JSONArray array, int loop) {
        List<Action> actions = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.optJSONObject(i);
            if (obj != null) {
                Action act = new Action(loop);
                act.title = obj.optString("title");
                act.duration = obj.optLong("duration");
                act.distance = obj.optInt("distance");// unit: meters
                act.pace = obj.optLong("pace");
                act.range = obj.optInt("range");
                // Target fields absent from the JSON become 0, while spdMin, spdMax, ftpConStart
                // and ftpConEnd default to -1. For speed, -1 on both sides means no limit in
                // checkValue.
                act.ftpMin = obj.optInt("ftpMin");
                act.ftpMax = obj.optInt("ftpMax");
                act.hrmMin = obj.optInt("hrmMin");
                act.hrmMax = obj.optInt("hrmMax");
                act.rpmMin = obj.optInt("rpmMin");
                act.rpmMax = obj.optInt("rpmMax");
                act.spdMin = obj.optInt("spdMin", -1);// 此為可輸入,所以沒這個欄位-1為未輸入
                act.spdMax = obj.optInt("spdMax", -1);// 此為可輸入,所以沒這個欄位-1為未輸入
                act.ftpConStart = obj.optInt("ftpConStart", -1);// 此為可輸入,所以沒這個欄位-1為未輸入
                act.ftpConEnd = obj.optInt("ftpConEnd", -1);// 此為可輸入,所以沒這個欄位-1為未輸入
                act.gear = obj.optInt("gear");
                actions.add(act);
            }
        }
        return actions;
    }

    /**
     * Pace in seconds per kilometer: 1500 s over 5000 m gives 1500 / 5 = 300. Zero distance
     * returns -1 instead of dividing by zero.
     */
    protected static int calculatePaceFor(double distance, long duration) {//unit: seconds/kilometers
        if (distance == 0) {
            return -1;
        }
        return (int) (duration / (distance / 1000));
    }

    /**
     * Converts meters per second to seconds per 1000 m: 4 m/s gives 0.25 * 1000 = 250. Zero or
     * negative speed returns -1.
     */
    protected static long getPaceForLocationSpeed(double speed) {//unit: seconds/1000meters
        if (speed > 0) {
            return (long) ((1 / speed) * 1000);
        } else {
            return -1;
        }
    }

}
