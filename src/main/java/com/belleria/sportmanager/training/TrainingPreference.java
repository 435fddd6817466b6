/*
 * Keeps the ids of completed training plans under a single string-set key in a private
 * SharedPreferences file. It works through one shared instance created from the first Context
 * passed in. saveCompleteTrainingItem adds an id, and getCompleteTrainingSet reads the stored set.
 */
package com.belleria.sportmanager.training;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TrainingPreference {
    private static TrainingPreference TRAINING_PREFERENCE;
    private static final String FILE_NAME = "TrainingWorkoutPref";
    private static final String KEY_COMPLETE_ITEM_ID_SET = "TrainingCompleteItemID";
    private SharedPreferences m_SharedPreferences = null;

    private TrainingPreference(Context context){
        m_SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static TrainingPreference getInstance(Context context){
        if (TRAINING_PREFERENCE == null){
            TRAINING_PREFERENCE = new TrainingPreference(context);
        }
        return TRAINING_PREFERENCE;
    }

    /**
     * 儲存完成訓練課表 ID
     * 完成訓練課表後呼叫
     * @param itemId
     */
    public void saveCompleteTrainingItem(String itemId){
        Set<String> set = m_SharedPreferences.getStringSet(KEY_COMPLETE_ITEM_ID_SET, new HashSet<String>());
        // The id is added to a fresh copy, so the set read from SharedPreferences is never changed
        // in place; adding an id already stored leaves the set as it was.
        Set<String> set2 = new HashSet<>(set);
        set2.add(itemId);
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putStringSet(KEY_COMPLETE_ITEM_ID_SET, set2);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 取得完成訓練課表 ID
     * 在訓練未開始的時候呼叫
     * @return
     */
    public Set<String> getCompleteTrainingSet(){
        Set<String> set = m_SharedPreferences.getStringSet(KEY_COMPLETE_ITEM_ID_SET, new HashSet<String>());
        if (set == null) return new HashSet<>();
        else return set;
    }
}
