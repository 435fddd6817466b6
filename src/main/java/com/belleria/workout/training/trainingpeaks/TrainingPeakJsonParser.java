/*
 * Converts TrainingPeaks JSON into TPWorkout objects, writes a parsed TPWorkout out in a different
 * nested JSON layout, and reads threshold values back from that layout. parserWorkoutItems builds
 * summary workouts from a list response. parserWorkoutDetail then fills an existing workout in
 * place with a workout-level intensity unit and a step structure, calling setNewStep for each
 * step. WorkoutToJson reads that structure and unit, so the detail pass must run first, and
 * JsonToWorkoutDetail reads the threshold keys it writes. Each public method catches its own parse
 * errors and returns whatever it built before the failure.
 */
package com.belleria.workout.training.trainingpeaks;

import android.text.TextUtils;

import com.belleria.workout.training.trainingpeaks.TPWorkout.IntensityTarget_Unit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPeakJsonParser {

    /**
     * Used as a task's title when a step's name is empty.
     */
    private static final String DEFAULT_STEP_TITLE = "TASK";
    /**
     * Written as the top-level "version" field of the JSON built by WorkoutToJson.
     */
    private static final int TRAINING_JSON_VERSIONS = 1;
    
    /* TrainingPeaks workout json object */
    public static List<TPWorkout> parserWorkoutItems(JSONArray apiJA) {
        // A JSONException on any element ends the whole loop. Workouts already added stay in the
        // returned list, and the rest of the array is dropped.
        JSONObject tpJo = null;
        TPWorkout workout;
        List<TPWorkout> tpWorkouts = new ArrayList<TPWorkout>();
        try {
            for (int i = 0; i < apiJA.length(); i++) {
                tpJo = apiJA.getJSONObject(i);
                workout = new TPWorkout();
                workout.setWorkoutFileFormats(tpJo
                        .getJSONArray("WorkoutFileFormats"));
                workout.setId(tpJo.getLong("Id"));
                workout.setAthleteId(tpJo.getInt("AthleteId"));
                // A JSON null or missing title becomes "NoName", so later title lookups never see
                // null from this path.
                if (tpJo.isNull("Title"))
                    workout.setTitle("NoName");
                else
                    workout.setTitle(tpJo.getString("Title"));
                workout.setWorkoutType(tpJo.getString("WorkoutType"));
                workout.setCompleted(tpJo.getBoolean("Completed"));
                workout.setWorkoutDay(tpJo.getString("WorkoutDay"));

                // The planned totals and the description are optional: absent or null keys leave
                // the workout's own values untouched.
                if (!tpJo.isNull("TotalTimePlanned"))
                    workout.setTotalTimePlanned(tpJo
                            .getDouble("TotalTimePlanned"));
                if (!tpJo.isNull("DistancePlanned"))
                    workout.setDistancePlanned(tpJo.getDouble("DistancePlanned"));
                if (!tpJo.isNull("Description"))
                    workout.setDescription(tpJo.getString("Description"));

                tpWorkouts.add(workout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tpWorkouts;
    }

    /**
     * Mutates and returns the same tpWorkout instance that was passed in. If parsing fails
     * partway, the structure is not replaced and hasDetail is not set, but an intensity target
     * chosen before the failure may already be stored.
     */
    public static TPWorkout parserWorkoutDetail(TPWorkout tpWorkout, String responseString){

        try {
            JSONObject tpJo = new JSONObject(responseString);
            @SuppressWarnings("unused")
            String id = tpJo.getString("Id");
            @SuppressWarnings("unused")
            String title = tpJo.getString("Title");
            @SuppressWarnings("unused")
            String type = tpJo.getString("Type");

            // These four keys are required, since getInt and getDouble throw when a key is absent.
            int ftp = tpJo.getInt("Ftp");
            int maxHr = tpJo.getInt("MaxHr");
            int thresholdHr = tpJo.getInt("ThresholdHr");
            double thresholdSpeed = tpJo.getDouble("ThresholdSpeed");

            // Picks the first positive threshold in a fixed priority: FTP, then max HR, then
            // threshold HR, then threshold speed. For example, ftp 0 and maxHr 190 give
            // PercentOfMaxHr with the value "190". If all four are zero or less, no unit is set
            // here.
            if(ftp>0)
                tpWorkout.setIntensityTargetValue(TPWorkout.IntensityTarget_Unit.PercentOfFtp, String.valueOf(ftp));
            else if(maxHr>0)
                tpWorkout.setIntensityTargetValue(TPWorkout.IntensityTarget_Unit.PercentOfMaxHr, String.valueOf(maxHr));
            else if(thresholdHr>0)
                tpWorkout.setIntensityTargetValue(TPWorkout.IntensityTarget_Unit.PercentOfThresholdHr, String.valueOf(thresholdHr));
            else if(thresholdSpeed>0.0){
                tpWorkout.setIntensityTargetValue(TPWorkout.IntensityTarget_Unit.PercentOfThresholdSpeed, String.valueOf(thresholdSpeed));
            }

            List<TPStructure> tpStructures = new ArrayList<TPStructure>();

            JSONArray structureJA = tpJo.getJSONArray("Structure");
            for (int i = 0; i < structureJA.length(); i++) {
                TPStructure tpStructure;
                JSONObject temp = structureJA.getJSONObject(i);
                // The type string is compared with the enum constant's name, so a JSON "Type" must
                // match "Step" or "Repetition" exactly. Entries of any other type are skipped
                // silently.
                if(temp.getString("Type").equals(StructureType.Step.name())){
                    String intensityClass = temp.getString("IntensityClass");
                    String name = temp.getString("Name");
                    JSONObject length = temp.getJSONObject("Length");
                    TPStep tpStep = setNewStep(temp, intensityClass, name, length.getString("Unit"), length.getInt("Value"));
                    // This fallback runs only when no threshold was positive. The first single
                    // step that carries a unit then sets the workout's unit with the value "0".
                    // Steps inside repetitions never take part in this fallback.
                    if(tpWorkout.getIntensityTarget_unit() == null && tpStep.getIntensityTargetUnit() != null){
                        tpWorkout.setIntensityTargetValue(tpStep.getIntensityTargetUnit() , "0");
                    }
                    // A single step is wrapped as a structure with a repeat count of 1, so later
                    // code can treat every entry the same way: a group of steps plus a repeat
                    // count.
                    tpStructure = new TPStructure(1);
                    tpStructure.addStep(tpStep);
                    tpStructures.add(tpStructure);
                }else if(temp.getString("Type").equals(StructureType.Repetition.name())){
                    JSONObject repeat = temp.getJSONObject("Length");
                    // The repetition's "Length.Value" is the number of times its inner steps are
                    // repeated, not a length in time or distance.
                    int repeatTime = repeat.getInt("Value");
                    tpStructure = new TPStructure(repeatTime);

                    JSONArray tpStepJA = temp.getJSONArray("Steps");
                    for (int j=0; j<tpStepJA.length(); ++j){
                        TPStep tpStep;
                        JSONObject tpStepJO = tpStepJA.getJSONObject(j);
                        String intensityClass = tpStepJO.getString("IntensityClass");
                        String name = tpStepJO.getString("Name");
                        JSONObject length = tpStepJO.getJSONObject("Length");
                        tpStep = setNewStep(tpStepJO, intensityClass, name, length.getString("Unit"), length.getInt("Value"));
                        tpStructure.addStep(tpStep);
                    }
                    tpStructures.add(tpStructure);
                }
            }
            tpWorkout.setStructure(tpStructures);
            tpWorkout.setHasDetail(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tpWorkout;
    }

    /**
     * Builds one step from a step JSON object. Length and intensity target are required; a missing
     * "IntensityTarget" throws and ends the caller's whole parse. A range is stored only when both
     * MinValue and MaxValue are present. The cadence target is optional.
     */
    private static TPStep setNewStep(JSONObject temp, String intensityClass,
            String name, String lengthUnit, int lengthValue)
                    throws JSONException {
        TPStep tpStep;
        tpStep = new TPStep(intensityClass, name);
        tpStep.setLength(lengthUnit, lengthValue);

        JSONObject intensityTarget = temp.getJSONObject("IntensityTarget");
        String targetUnit = intensityTarget.getString("Unit");
        int targetValue = intensityTarget.getInt("Value");
        tpStep.setIntensityTarget(targetUnit, targetValue);
        if(intensityTarget.has("MinValue") && intensityTarget.has("MaxValue")){
            tpStep.setIntensityRange(targetUnit, intensityTarget.getInt("MinValue"), intensityTarget.getInt("MaxValue"));
        }

        // optJSONObject returns null instead of throwing, so a step without a cadence target still
        // parses.
        JSONObject cadenceTarget = temp.optJSONObject("CadenceTarget");
        if(cadenceTarget != null){
            if(cadenceTarget.has("MinValue") && cadenceTarget.has("MaxValue")){
                tpStep.setCadenceRange(cadenceTarget.getString("Unit"), cadenceTarget.getInt("MinValue"), cadenceTarget.getInt("MaxValue"));
            }
        }
        return tpStep;
    }
    

    /**
     * Builds nested JSON: data holds one topic, the topic holds one item, and that item's "steps"
     * holds one group per structure. Each group's "step" array holds that structure's tasks. The
     * value -1 stands for "not set" throughout.
     */
    public static JSONObject WorkoutToJson(TPWorkout workout){
        JSONObject wokroutDBJson = new JSONObject();
        JSONObject dataJSON = new JSONObject();
        JSONArray topicJA = new JSONArray();
        JSONObject topicJO = new JSONObject();
        JSONObject totalTimeJO = new JSONObject();
        JSONArray itemsJA = new JSONArray();
        JSONObject itemsJO = new JSONObject();
        JSONArray stepsJA = new JSONArray();

        try {
            wokroutDBJson.put("version", TRAINING_JSON_VERSIONS);
            wokroutDBJson.put("success", workout.isCompleted());

            // Child objects are attached before they are filled. org.json stores the instance
            // itself, so later puts into dataJSON, totalTimeJO, topicJO and itemsJO still show up
            // in the result.
            wokroutDBJson.put("data", dataJSON);
            dataJSON.put("id", workout.getDbId());
            dataJSON.put("title", workout.getTitle());
            dataJSON.put("sport", TPUtils.sportTypeToDbFormat(workout.getWorkoutType()));
            dataJSON.put("accessories", TPUtils.accessoriesToDbFormat(workout.getIntensityTarget_unit()));
            dataJSON.put("week", -1);
            dataJSON.put("level", -1);
            // Only the key that matches the workout's unit is written, which is what
            // JsonToWorkoutDetail later reads back. A workout with no unit gets none of the four
            // keys.
            if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfFtp)
                dataJSON.put("ftp", workout.getTargetValue());
            else if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfMaxHr)
                dataJSON.put("maxHr", workout.getTargetValue());
            else if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfThresholdHr)
                dataJSON.put("thresholdHr", workout.getTargetValue());
            else if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfThresholdSpeed)
                dataJSON.put("thresholdSpeed", workout.getTargetValue());
            dataJSON.put("totalDistance", -1);
            dataJSON.put("totalTime", totalTimeJO);
            totalTimeJO.put("week", -1);
            totalTimeJO.put("sec", -1);
            dataJSON.put("description", workout.getDescription());
            dataJSON.put("image", "");
            dataJSON.put("coach", "");
            dataJSON.put("updateDatetime", TPUtils.DatetimeToDbFormat(workout.getWorkoutDay()));
            dataJSON.put("topics", topicJA);
            topicJA.put(topicJO);
            topicJO.put("id", workout.getDbId());
            topicJO.put("workoutDatetime", TPUtils.DatetimeToDbFormat(workout.getWorkoutDay()));
            topicJO.put("week", -1);
            topicJO.put("day", -1);
            topicJO.put("title", workout.getTitle());
            topicJO.put("level", -1);
            topicJO.put("class", "");
            topicJO.put("items", itemsJA);
            itemsJA.put(itemsJO);
            itemsJO.put("id", workout.getDbId());
            itemsJO.put("title", workout.getTitle());
            itemsJO.put("description", "");
            itemsJO.put("steps", stepsJA);

            // Running totals include repeats. For a repetition of 3 with a 400 Meter step and a 60
            // Second step, the distance total grows by 1200 and the time total by 180.
            int workout_totalDistance = 0;
            int workout_totalTime = 0;
            List<TPStructure> tpStructures = workout.getStructure();
            for(int i = 0; i<tpStructures.size(); ++i) {
                TPStructure structure = tpStructures.get(i);
                JSONObject group = new JSONObject();
                JSONObject repetition = new JSONObject();
                repetition.put("distance", -1);
                repetition.put("consecutive", -1);
                repetition.put("pace", -1);
                JSONArray tasksJA = new JSONArray();

                group.put("title", "STEP " + (i+1) );
                // The group's "loop" carries the repeat count, while each task below keeps the
                // length of a single pass.
                group.put("loop", structure.getRepeat());
                group.put("step", tasksJA);
                group.put("break", repetition);

                // for each structure tasks
                for(TPStep step : structure.getStepList() ) {
                    JSONObject task = new JSONObject();

                    if(TextUtils.isEmpty(step.getName()) )
                        task.put("title", DEFAULT_STEP_TITLE);
                    else
                        task.put("title", step.getName());


                    // length
                    if(step.getLengthUnit().equals("Meter") ) {
                        workout_totalDistance += step.getLengthValue() * structure.getRepeat();
                        task.put("distance", step.getLengthValue());
                    }
                    if(step.getLengthUnit().equals("Second") ) {
                        workout_totalTime += step.getLengthValue() * structure.getRepeat();
                        task.put("duration", step.getLengthValue());
                    }

                    // target
                    int heartRate_min=-1, heartRate_max=-1;
                    int power_min=-1, power_max=-1;

                    // The workout's unit, not the step's own unit, decides which target fields are
                    // filled. For example, under PercentOfFtp a step with range 90 to 105 gives
                    // ftpMin 90 and ftpMax 105, and both hrm fields stay -1. A single target fills
                    // only the minimum field.
                    if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfFtp) {
                        if(step.hasIntensityRange() ) {
                            power_min = step.getRangeMin();
                            power_max = step.getRangeMax();
                        } else {
                            power_min = step.getTargetValue();
                        }
                    } else if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfMaxHr
                            || workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfThresholdHr) {
                        if(step.hasIntensityRange() ) {
                            heartRate_min = step.getRangeMin();
                            heartRate_max = step.getRangeMax();
                        } else {
                            heartRate_min = step.getTargetValue();
                        }
                    } else if(workout.getIntensityTarget_unit() == IntensityTarget_Unit.PercentOfThresholdSpeed) {
                        // Speed targets are written straight into spdMin and spdMax. These keys
                        // appear only for speed workouts, while the hrm and ftp fields stay -1.
                        if(step.hasIntensityRange() ) {
                            task.put("spdMin", step.getRangeMin());
                            task.put("spdMax", step.getRangeMax());
                        } else {
                            task.put("spdMin", step.getTargetValue());
                            task.put("spdMax", -1);
                        }
                    }

                    int cadence_min=-1, cadence_max=-1;
                    if(step.hasCadenceRange() ) {
                        cadence_min = step.getCadencerange_min();
                        cadence_max = step.getCadencerange_max();
                    }

                    task.put("hrmMin", heartRate_min);
                    task.put("hrmMax", heartRate_max);
                    task.put("ftpMin", power_min);
                    task.put("ftpMax", power_max);
                    task.put("rpmMin", cadence_min);
                    task.put("rpmMax", cadence_max);
                    task.put("gear", -1);

                    tasksJA.put(task);
                }

                stepsJA.put(group);
            }

            // These puts replace the -1 placeholders written earlier with the summed totals. The
            // totals start at 0, so a workout with no Meter steps reports 0 rather than -1.
            if(workout_totalDistance != -1)
                dataJSON.put("totalDistance", workout_totalDistance);
            if(workout_totalTime != -1)
                totalTimeJO.put("sec", workout_totalTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wokroutDBJson;
    }

    /**
     * Reads the threshold keys back from the "data" object. optString returns an empty string for
     * a missing key, so only the keys that are present get parsed.
     */
    public static TPWorkoutDetail JsonToWorkoutDetail(String jsonStr) {
        TPWorkoutDetail workoutDetail = new TPWorkoutDetail();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject workoutJSON = jsonObject.getJSONObject("data");

            String ftp = workoutJSON.optString("ftp");
            String maxHr = workoutJSON.optString("maxHr");
            String thresholdHr = workoutJSON.optString("thresholdHr");
            String thresholdSpeed = workoutJSON.optString("thresholdSpeed");

            // A value that is not a number throws NumberFormatException. The broad catch below
            // handles it, and any fields parsed before it stay set.
            if(!ftp.isEmpty() ) {
                workoutDetail.ftp = Integer.parseInt(ftp);
            }
            if(!maxHr.isEmpty() ) {
                workoutDetail.maxHr = Integer.parseInt(maxHr);
            }
            if(!thresholdHr.isEmpty() ) {
                workoutDetail.thresholdHr = Integer.parseInt(thresholdHr);
            }
            if(!thresholdSpeed.isEmpty() ) {
                workoutDetail.thresholdSpeed = Double.parseDouble(thresholdSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return workoutDetail;
    }

    /**
     * The constant names are compared with the JSON "Type" strings through name(), so renaming a
     * constant changes which entries parserWorkoutDetail recognises.
     */
    public enum StructureType {
        Step,
        Repetition,
    }

}
