/*
 * Holds one shared in-memory copy of this week's training items per day and the set of completed
 * item ids. refreshDayData fills the day lists from the database and refreshCompleteTrainingSet
 * fills the id set. The query methods read only these copies, so they reflect the last refresh.
 * resetCache drops the instance, so the next getCache starts with empty lists.
 */
package com.belleria.workout.data;

import android.util.Log;

import com.belleria.sportmanager.training.TrainingPreference;
import com.belleria.workout.MainApplication;
import com.belleria.workout.common.Utils;
import com.belleria.workout.db.DataBaseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Cache{

    private String TAG = "Cache";
    private static Cache mInstance;
    /**
     * mMaxDay sets both how many day slots init creates and how many days refreshDayData walks;
     * mCurrentDay is only stored and returned.
     */
    private int mCurrentDay = 1, mMaxDay = 7;

    private List<List<TopicItems>> mlistDay = new ArrayList<List<TopicItems>>();
    private Set<String> msetCompleteTraining = new HashSet<String>();

    /***************************************************************************
     *
     * Create Cache Instance.
     *
     **************************************************************************/

    private Cache() {
        init();
    }

    public static Cache getCache() {
        if (mInstance == null)
            mInstance = new Cache();
        return mInstance;
    }

    private void init(){
        // Creates mMaxDay + 1 lists, so indices 0 to 7 exist and day numbers 1 to 7 index
        // directly; any other index throws IndexOutOfBoundsException in getDayData and setDayData.
        for(int i = 0; i <= mMaxDay; i++) {
            mlistDay.add(new ArrayList<TopicItems>());
        }
    }

    private void uninit(){

    }

    public static void resetCache(){
        if (mInstance != null) {
            mInstance.uninit();
            mInstance = null;
        }
    }

    public void setCurrentDay(int currentDay){
        mCurrentDay = currentDay;
    }

    public int getCurrentDay(){
        return mCurrentDay;
    }

    /**
     * Refills the day's existing list instead of replacing it, so a list that getDayData returned
     * earlier shows the new items.
     */
    public void setDayData(int day, List<TopicItems> list){
        List<TopicItems> listdatas = mlistDay.get(day);
        listdatas.clear();
        listdatas.addAll(list);
    }

    public List<TopicItems> getDayData(int day){
        return mlistDay.get(day);
    }

    public void refreshDayData(){

        Calendar curCal = Utils.getMondayOfThisWeek();

        for(int i = 1; i <= mMaxDay; i++) {

            //get topic;
            Date date = curCal.getTime();
            // Topics are matched on _workoutDatetime by string equality, so this format and the
            // calendar's time must equal the stored value exactly.
            String strDateTime = Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime());

            String strID = "";
            List<Topics> listTopic = DataBaseUtils.queryAllTopics(MainApplication.mContext,
                    "_workoutDatetime=?", new String[]{strDateTime});
            Log.d("penny", strDateTime + "~" + listTopic.size());
            //get Topic items;
            for (int j = 0, size = listTopic.size(); j < size; j++) {
                Topics topic = listTopic.get(j);
                // Builds a comma-separated list of quoted dataId_id keys; for example, topics (5,
                // 1) and (5, 2) give '5_1', '5_2'. With no topics the string stays empty.
                strID += "'" + topic.getDataId() +"_" + topic.getId() + "'";

                if (j != size - 1) strID += ", ";
            }

            List<TopicItems> list = DataBaseUtils.queryAllItemsByIds(MainApplication.mContext, strID);

            //set cache topic items;
            Log.d("penny", " " + list.size());
            // Items are filed under the day number Utils.getDay returns for this date, not under
            // the loop index i.
            Cache.getCache().setDayData(Utils.getDay(date.getTime()), list);

            curCal.add(Calendar.DATE, 1);
        }

    }

    public void refreshCompleteTrainingSet(){

        Set<String> set = TrainingPreference.getInstance(MainApplication.mContext).getCompleteTrainingSet();
        Log.d("penny", "refreshCompleteTrainingSet " + set.size());
        msetCompleteTraining.clear();
        msetCompleteTraining.addAll(set);
    }

    public boolean isCompleteTraining(long dataID){

        // Completed ids are kept as decimal strings, so 42 is looked up as "42".
        String strDataID = dataID + "";
        if (msetCompleteTraining != null){
            return msetCompleteTraining.contains(strDataID);
        } else {
            return false;
        }
    }

    public boolean isAllDayTrainingComplete(int day){
        List<TopicItems> listday = getDayData(day);
        // A day with no items counts as complete, so this returns true both when every item id is
        // in the completed set and when the list is empty.
        if(!listday.isEmpty()){
            Iterator iterator = listday.iterator();
            while(iterator.hasNext()){
                TopicItems topicItems = (TopicItems)iterator.next();
                if(!isCompleteTraining(topicItems.getId()))return false;
            }

            return true;
        }
        return true;
    }

    public boolean hasDayData(int day){

        List<TopicItems> listday = getDayData(day);
        return !listday.isEmpty();
    }
}
