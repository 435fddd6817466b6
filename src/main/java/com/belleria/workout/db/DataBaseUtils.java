/*
 * Maps the app's data objects to rows in SQLite tables reached through DataBase: plans with their
 * nested topics, items, step groups and steps, party accounts, routes, sync logs and device usage
 * times. Each public method builds a new DataBase on the given Context and gets its
 * SQLiteDatabase; when that is null it skips the work and returns its starting value. Plan content
 * is stored as a five-level tree across Table_Data, Table_Topics, Table_Items, Table_Steps and
 * Table_Step. Each child row points at its parent through a text key made by joining the parent's
 * key and id with an underscore; queryData walks this tree down and deletePlan removes it. All
 * methods except queryData and queryTopicItems are static synchronized, so they share the class
 * lock and run one at a time across threads.
 */
package com.belleria.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belleria.workout.common.Loog;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.Step;
import com.belleria.workout.data.SyncLog;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.TopicSteps;
import com.belleria.workout.data.Topics;
import com.belleria.workout.device.DeviceUsage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no instance state; every member is static, so callers use the class directly and pass a
 * Context on each call.
 */
public class DataBaseUtils {
    /**
     * Tag for the Table_Usage methods, which log through android.util.Log rather than Loog.
     */
    private static final String LOG_TAG = "Tool_DataBaseUtils";
    /**
     * Tag passed to Loog by the plan, party, route and sync-log methods.
     */
    public static final String TAG = "DataBaseUtils";

// ------------------------------------------- QUERY WORKOUT DATA --------------------------------------------

    public static synchronized List<Plan> queryAllData(Context context) {
        // Reads every Table_Data row as a Plan with only its own columns filled; topics and deeper
        // levels come from queryData. The query sorts newest _startTime first, but each plan is
        // put at index 0, so the list ends up oldest first. For example, rows returned as C, B, A
        // (C newest) give the list [A, B, C].
        Loog.d(TAG, "queryAllData");
        List<Plan> planList = new ArrayList<Plan>();
        DataBase dataBase = new DataBase(context);
        String orderBy = "_startTime desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, null, null, orderBy);

            // moveToFirst is false on an empty cursor, so an empty table or a null cursor yields
            // an empty list rather than an error.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Plan plan = readDataWithCursor(cursor);
                    // Inserting at the front reverses the cursor order; this is what turns the
                    // descending query into an ascending list.
                    planList.add(0, plan);
                } while (cursor.moveToNext());
            }
            // The cursor is closed here, after the list is built, because the Plan objects hold
            // copied values and no longer need it.
            if (cursor != null) cursor.close();
        }

        return planList;
    }

    public static synchronized List<Plan> queryAllData(Context context, String WHERE, String[] SELECTION_ARGS) {
        // Same as the unfiltered version, but the caller's WHERE clause and arguments go straight
        // to queryDB on Table_Data. The result keeps the same oldest-first order, because each
        // plan is again put at index 0.
        Loog.d(TAG, "queryAllData");
        List<Plan> planList = new ArrayList<Plan>();
        DataBase dataBase = new DataBase(context);
        String orderBy = "_startTime desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, WHERE, SELECTION_ARGS, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Plan plan = readDataWithCursor(cursor);
                    planList.add(0, plan);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return planList;
    }

    private static synchronized Plan readDataWithCursor(Cursor cursor) {
        // Maps the current Table_Data row to a Plan. getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the sixteen named columns is missing from the cursor,
        // so queries must select all columns, as the null projection here does.
        Plan plan = new Plan();
        plan.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        plan.setType(cursor.getString(cursor.getColumnIndexOrThrow("_type")));
        plan.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        plan.setWeek(cursor.getInt(cursor.getColumnIndexOrThrow("_week")));
        plan.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("_level")));
        plan.setSport(cursor.getString(cursor.getColumnIndexOrThrow("_sport")));
        plan.setAccessories(cursor.getString(cursor.getColumnIndexOrThrow("_accessories")));
        // _duration is read as text for a Plan, while a Step's _duration is read as an int.
        plan.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("_duration")));
        plan.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("_distance")));
        plan.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
        plan.setImage(cursor.getString(cursor.getColumnIndexOrThrow("_image")));
        plan.setCoach(cursor.getString(cursor.getColumnIndexOrThrow("_coach")));
        plan.setUpdateDatetime(cursor.getString(cursor.getColumnIndexOrThrow("_updateDatetime")));
        // insertData and updateData never write _startTime or _jsonFilePath. They are set only by
        // updateDataStartTime and updateDatajsonFilePath, and getString yields null for a row
        // where they were never set.
        plan.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("_startTime")));
        // The _version column is what fills the plan's JSON version.
        plan.setJsonVersion(cursor.getInt(cursor.getColumnIndexOrThrow("_version")));
        plan.setJsonFilePath(cursor.getString(cursor.getColumnIndexOrThrow("_jsonFilePath")));
        return plan;
    }

    public static synchronized List<Plan> queryDataFromId(Context context, long id) {
        // Returns every Table_Data row whose _id equals id, appended in query order. The list is
        // empty when none match or the database is unavailable, so callers test its size rather
        // than null.
        Loog.d(TAG, "queryDataFromId");
        List<Plan> planList = new ArrayList<Plan>();
        // The long id is turned into text only for binding to the ? placeholder.
        String[] selectionArgs = new String[]{String.valueOf(id)};
        DataBase dataBase = new DataBase(context);
        final String where = "_id=?";
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Plan plan = readDataWithCursor(cursor);
                    planList.add(plan);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return planList;
    }

// -------------------------------------------QUERY COURSE DATA --------------------------------------------

    public static Plan queryData(Context context, Plan plan) {
        // Loads plan's whole tree in place and returns the same object. Topics are found by plan
        // id. Each topic's items are found by the key dataId_topicId, for example plan 12, topic 3
        // gives "12_3". Each item's step groups use topicsId_itemId, giving "12_3_7", and each
        // group's steps use topicItemId_groupId, giving "12_3_7_2". Each level is a separate
        // locked query, and this method holds no lock itself, so writes from other threads can
        // fall between levels.
        plan.setTopicsList(queryAllTopics(context,String.valueOf(plan.getId())));
        for (int i = 0; i < plan.getTopicsList().size(); i++) {
            Topics topics = plan.getTopicsList().get(i);
            // This key must equal the _topicsId that insertItems stored, or the topic loads with
            // no items.
            String topicsId = topics.getDataId()+"_"+topics.getId();
            topics.setTopicItemsList(queryAllItems(context,topicsId));
            for(int k = 0; k < topics.getTopicItemsList().size();k++){
                TopicItems item = topics.getTopicItemsList().get(k);
                // Built from the item's stored parent key plus its own id, so it extends the topic
                // key by one more segment.
                String itemId = item.getTopicsId()+"_"+item.getId();
                item.setTopicStepsList(queryAllSteps(context,itemId));
                for(int s = 0; s<item.getTopicStepsList().size();s++){
                    TopicSteps step = item.getTopicStepsList().get(s);
                    // Extends the item key by the group's id; queryAllStep matches it against
                    // Table_Step._stepsId.
                    String stepId = step.getTopicItemId()+"_"+step.getId();
                    step.setTopicStepList(queryAllStep(context,stepId));
                }
            }
        }
        return plan;
    }

    public static TopicItems queryTopicItems(Context context, TopicItems item) {
        // Runs only the lower two levels of queryData for one item, using the same keys. It fills
        // the item in place and returns it. The item's topicsId must already be set, as
        // readTopicItemsWithCursor does.
        String itemId = item.getTopicsId()+"_"+item.getId();
        item.setTopicStepsList(queryAllSteps(context,itemId));
        for(int s = 0; s<item.getTopicStepsList().size();s++){
            TopicSteps step = item.getTopicStepsList().get(s);
            String stepId = step.getTopicItemId()+"_"+step.getId();
            step.setTopicStepList(queryAllStep(context,stepId));
        }
        return item;
    }

    public static synchronized List<Topics> queryAllTopics(Context context, String dataId) {
        // Returns the topics of one plan, matched on _dataId, highest _id first. String.valueOf of
        // a String returns it unchanged, and the text "null" when dataId is null, so a null id
        // matches only rows stored with that text.
        Loog.d(TAG, "queryAllTopics");
        List<Topics> topicsList = new ArrayList<Topics>();
        String[] selectionArgs = new String[]{String.valueOf(dataId)};
        DataBase dataBase = new DataBase(context);
        final String where = "_dataId=?";
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Topics", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Topics topics = readTopicsWithCursor(cursor);
                    topicsList.add(topics);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return topicsList;
    }

    public static synchronized List<Topics> queryAllTopics(Context context, String WHERE, String[] SELECTION_ARGS) {
        // Same row mapping and _id-descending order as the other overload, but with a
        // caller-supplied filter on Table_Topics.
        Loog.d(TAG, "queryAllTopics");
        List<Topics> topicsList = new ArrayList<Topics>();
        DataBase dataBase = new DataBase(context);
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Topics", null, WHERE, SELECTION_ARGS, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Topics topics = readTopicsWithCursor(cursor);
                    topicsList.add(topics);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return topicsList;
    }

    private static synchronized Topics readTopicsWithCursor(Cursor cursor) {
        // The topic's own id is a long, while its parent key _dataId is kept as text, because
        // child keys are built by joining strings.
        Topics topics = new Topics();
        topics.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        topics.setWorkoutDatetime(cursor.getString(cursor.getColumnIndexOrThrow("_workoutDatetime")));
        topics.setWeek(cursor.getInt(cursor.getColumnIndexOrThrow("_week")));
        topics.setDay(cursor.getInt(cursor.getColumnIndexOrThrow("_day")));
        topics.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        topics.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("_level")));
        topics.setDataId(cursor.getString(cursor.getColumnIndexOrThrow("_dataId")));
        return topics;
    }

    public static synchronized List<TopicItems> queryAllItems(Context context, String topicsId) {
        // Returns the items under one topic key such as "12_3", highest _id first.
        Loog.d(TAG, "queryAllItems");
        List<TopicItems> topicItemsList = new ArrayList<TopicItems>();
        String[] selectionArgs = new String[]{String.valueOf(topicsId)};
        DataBase dataBase = new DataBase(context);
        final String where = "_topicsId=?";
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Items", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    TopicItems items = readTopicItemsWithCursor(cursor);
                    topicItemsList.add(items);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return topicItemsList;
    }

    public static synchronized List<TopicItems> queryAllItemsByIds(Context context, String topicsIds) {
        // Unlike the other queries, topicsIds is placed directly into an IN (...) clause with no
        // bind arguments. The caller must therefore pass the keys already written as SQL text
        // values, for example '12_3','12_4'; the keys contain underscores, so each must be quoted.
        // It logs under the name queryAllItems.
        Loog.d(TAG, "queryAllItems");
        List<TopicItems> topicItemsList = new ArrayList<TopicItems>();
        final String where = "_topicsId IN (" + topicsIds + ")";
        DataBase dataBase = new DataBase(context);
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Items", null, where, null, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    TopicItems items = readTopicItemsWithCursor(cursor);
                    topicItemsList.add(items);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return topicItemsList;
    }

    private static synchronized TopicItems readTopicItemsWithCursor(Cursor cursor) {
        // The parent key _topicsId is copied onto the item, because queryTopicItems and deletePlan
        // build the next key level from it.
        TopicItems topicsItems = new TopicItems();
        topicsItems.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        topicsItems.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        topicsItems.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
        topicsItems.setGoal(cursor.getString(cursor.getColumnIndexOrThrow("_goal")));
        topicsItems.setTopicsId(cursor.getString(cursor.getColumnIndexOrThrow("_topicsId")));
        return topicsItems;
    }

    public static synchronized List<TopicSteps> queryAllSteps(Context context, String topicItemsId) {
        // Returns the step groups under one item key such as "12_3_7", highest _id first.
        Loog.d(TAG, "queryAllSteps");
        List<TopicSteps> topicStepsList = new ArrayList<TopicSteps>();
        String[] selectionArgs = new String[]{String.valueOf(topicItemsId)};
        DataBase dataBase = new DataBase(context);
        final String where = "_itemId=?";
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Steps", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    TopicSteps steps = readTopicStepsWithCursor(cursor);
                    topicStepsList.add(steps);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        // This query closes its DataBase before returning, after the cursor is already closed.
        dataBase.close();
        return topicStepsList;
    }

    private static synchronized TopicSteps readTopicStepsWithCursor(Cursor cursor) {
        // _loop is read as an int and _break as text; _itemId keeps the parent key needed to build
        // the key for Table_Step.
        TopicSteps topicsSteps = new TopicSteps();
        topicsSteps.setLoop(cursor.getInt(cursor.getColumnIndexOrThrow("_loop")));
        topicsSteps.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        topicsSteps.setStepsBreak(cursor.getString(cursor.getColumnIndexOrThrow("_break")));
        topicsSteps.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        topicsSteps.setTopicItemId(cursor.getString(cursor.getColumnIndexOrThrow("_itemId")));
        return topicsSteps;
    }

    public static synchronized List<Step> queryAllStep(Context context, String stepsId) {
        // Returns the steps of one group key such as "12_3_7_2". It is ordered by _id ascending,
        // unlike the descending child queries above, so steps come back lowest id first.
        Loog.d(TAG, "queryAllStep");
        List<Step> StepList = new ArrayList<Step>();
        String[] selectionArgs = new String[]{String.valueOf(stepsId)};
        DataBase dataBase = new DataBase(context);
        final String where = "_stepsId=?";
        String orderBy = "_id";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Step", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    Step step = readTopicWithCursor(cursor);
                    StepList.add(step);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return StepList;
    }

    private static synchronized Step readTopicWithCursor(Cursor cursor) {
        // Builds a Step from a Table_Step row. All twelve range and target values are read as int,
        // so any fraction stored in these columns is cut off.
        Step step = new Step();
        step.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        step.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("_duration")));
        step.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("_distance")));
        step.setFtpMin(cursor.getInt(cursor.getColumnIndexOrThrow("_ftpMin")));
        step.setFtpMax(cursor.getInt(cursor.getColumnIndexOrThrow("_ftpMax")));
        step.setHrmMin(cursor.getInt(cursor.getColumnIndexOrThrow("_hrmMin")));
        step.setHrmMax(cursor.getInt(cursor.getColumnIndexOrThrow("_hrmMax")));
        step.setSpdMin(cursor.getInt(cursor.getColumnIndexOrThrow("_spdMin")));
        step.setSpdMax(cursor.getInt(cursor.getColumnIndexOrThrow("_spdMax")));
        step.setRpmMin(cursor.getInt(cursor.getColumnIndexOrThrow("_rpmMin")));
        step.setRpmMax(cursor.getInt(cursor.getColumnIndexOrThrow("_rpmMax")));
        step.setGearRatioMin(cursor.getInt(cursor.getColumnIndexOrThrow("_gearRatioMin")));
        step.setGearRatioMax(cursor.getInt(cursor.getColumnIndexOrThrow("_gearRatioMax")));
        step.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        step.setStepsId(cursor.getString(cursor.getColumnIndexOrThrow("_stepsId")));
        return step;
    }

// ---------------------------------------cheakDataidExist-----------------------------------
    public static synchronized boolean cheakDataidExist(Context context, long dataId) {
        // Returns true when at least one Table_Data row has _id equal to dataId. The plan type is
        // not checked, unlike isDataExist.
        Loog.d(TAG, "cheakDataidExist");
        List<Plan> planList = new ArrayList<Plan>();
        // Held as an int only for logging each matching id; a long id beyond int range would log a
        // wrapped value.
        int id = 0;
        String[] selectionArgs = new String[]{String.valueOf(dataId)};

        DataBase dataBase = new DataBase(context);
        final String where = "_id=?";
        String orderBy = "_id desc";
        boolean isDataIdExist = false;


        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    Log.d("TAG_DataidExist", String.valueOf(id));
                } while (cursor.moveToNext());
                // Set once after the loop, and only when the cursor had a first row, so the answer
                // does not depend on how many rows matched.
                isDataIdExist = true;
            }
            if (cursor != null) cursor.close();
        }

        return isDataIdExist;
    }

    public static synchronized boolean isDataExist(Context context, long dataId, String type) {
        // Both _id and _type must match. For example, a row with id 12 and type "A" is not found
        // when asked for id 12 and type "B".
        final String where = "_id=? AND _type=?";
        String orderBy = null;
        // dataId + "" converts the long to text for binding.
        String[] qArgs = new String[]{dataId + "", type};

        DataBase dataBase = new DataBase(context);
        boolean exist = false;
        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, where, qArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
                Loog.d(TAG, "isDataExist - " + dataId + "(" + type + ")");
            }
            if (cursor != null) cursor.close();
        }
        return exist;
    }

// -------------------------------------------INSERT DATA --------------------------------------------

    public static synchronized Long insertData(Context context, Plan plan) {
        // Writes fourteen columns, taking _id from the plan rather than letting the table generate
        // one. Because of this, the same plan id can be queried, updated and deleted by that
        // value. Returns insertDB's row id, boxed as Long, or -1 when no database is available.
        Loog.d(TAG, "insertData");
        long rowID = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_id", plan.getId());
            createValues.put("_type", plan.getType());
            createValues.put("_title", plan.getTitle());
            createValues.put("_week", plan.getWeek());
            createValues.put("_level", plan.getLevel());
            createValues.put("_sport", plan.getSport());
            createValues.put("_accessories", plan.getAccessories());
            createValues.put("_duration", plan.getDuration());
            createValues.put("_distance", plan.getDistance());
            createValues.put("_description", plan.getDescription());
            createValues.put("_image", plan.getImage());
            createValues.put("_coach", plan.getCoach());
            createValues.put("_updateDatetime", plan.getUpdateDatetime());
            createValues.put("_version", plan.getJsonVersion());
            rowID = dataBase.insertDB("Table_Data", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized Long updateData(Context context, Plan plan) {
        // Rewrites the same columns as insertData except _id, for the row matched by plan id.
        // _startTime and _jsonFilePath keep their values. Returns updateDB's count, or -1 when no
        // database is available.
        Loog.d(TAG, "updateData");
        String[] qArgs = new String[]{String.valueOf(plan.getId())};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_type", plan.getType());
            createValues.put("_title", plan.getTitle());
            createValues.put("_week", plan.getWeek());
            createValues.put("_level", plan.getLevel());
            createValues.put("_sport", plan.getSport());
            createValues.put("_accessories", plan.getAccessories());
            createValues.put("_duration", plan.getDuration());
            createValues.put("_distance", plan.getDistance());
            createValues.put("_description", plan.getDescription());
            createValues.put("_image", plan.getImage());
            createValues.put("_coach", plan.getCoach());
            createValues.put("_updateDatetime", plan.getUpdateDatetime());
            createValues.put("_version", plan.getJsonVersion());

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Data", createValues, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }

    public static synchronized Long insertTopics(Context context, Topics topics) {
        // Inserts one topic row with its given id. dataId must be the parent plan's id as text, or
        // queryAllTopics and deletePlan will not reach this row.
        Loog.d(TAG, "insertTopics");
        long rowID = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_id", topics.getId());
            createValues.put("_workoutDatetime", topics.getWorkoutDatetime());
            createValues.put("_week", topics.getWeek());
            createValues.put("_day", topics.getDay());
            createValues.put("_title", topics.getTitle());
            createValues.put("_level", topics.getLevel());
            createValues.put("_dataId", topics.getDataId());

            rowID = dataBase.insertDB("Table_Topics", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized Long updateTopics(Context context, Topics topics) {
        // Updates one topic by _id. _workoutDatetime is not among the columns written, so it keeps
        // the value from insertTopics.
        Loog.d(TAG, "updateTopics");
        // Matches on _id alone, so any Table_Topics row with this id is changed, whatever its
        // _dataId.
        String[] qArgs = new String[]{String.valueOf(topics.getId())};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_week", topics.getWeek());
            createValues.put("_day", topics.getDay());
            createValues.put("_title", topics.getTitle());
            createValues.put("_level", topics.getLevel());
            createValues.put("_dataId", topics.getDataId());

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Topics", createValues, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }

    public static synchronized Long insertItems(Context context, TopicItems items) {
        // Inserts one item. topicsId must be the composite dataId_topicId key, for example "12_3",
        // so the item can be found from its topic.
        Loog.d(TAG, "insertTopicItems");
        long rowID = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_id", items.getId());
            createValues.put("_title", items.getTitle());
            createValues.put("_description", items.getDescription());
            createValues.put("_goal", items.getGoal());
            createValues.put("_topicsId", items.getTopicsId());
            rowID = dataBase.insertDB("Table_Items", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized Long updateItems(Context context, TopicItems items) {
        // Rewrites title, description, goal and parent key for the item with this _id. Because
        // _topicsId is included, an item can be moved under another topic.
        Loog.d(TAG, "updateTopicItems");
        String[] qArgs = new String[]{String.valueOf(items.getId())};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_title", items.getTitle());
            createValues.put("_description", items.getDescription());
            createValues.put("_goal", items.getGoal());
            createValues.put("_topicsId", items.getTopicsId());
            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Items", createValues, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }

    public static synchronized Long insertSteps(Context context, TopicSteps steps) {
        // Inserts one step group. Its _itemId must be the composite topicsId_itemId key, for
        // example "12_3_7".
        Loog.d(TAG, "insertTopicSteps");
        long rowID = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_loop", steps.getLoop());
            createValues.put("_title", steps.getTitle());
            createValues.put("_break", steps.getStepsBreak());
            createValues.put("_id", steps.getId());
            createValues.put("_itemId", steps.getTopicItemId());
            rowID = dataBase.insertDB("Table_Steps", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized Long updateSteps(Context context, TopicSteps steps) {
        // Rewrites every Table_Steps column for the row with this _id. The _id written back equals
        // the one matched, so the key itself does not change.
        Loog.d(TAG, "updateTopicItems");
        String[] qArgs = new String[]{String.valueOf(steps.getId())};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_loop", steps.getLoop());
            createValues.put("_title", steps.getTitle());
            createValues.put("_break", steps.getStepsBreak());
            createValues.put("_id", steps.getId());
            createValues.put("_itemId", steps.getTopicItemId());
            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Steps", createValues, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }


    public static synchronized Long insertStep(Context context, Step step) {
        // Inserts one step with fifteen columns. Its _stepsId must be the composite key of its
        // group, for example "12_3_7_2", for queryAllStep to find it.
        Loog.d(TAG, "insertTopic");
        long rowID = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_title", step.getTitle());
            createValues.put("_duration", step.getDuration());
            createValues.put("_distance", step.getDistance());
            createValues.put("_ftpMin", step.getFtpMin());
            createValues.put("_ftpMax", step.getFtpMax());
            createValues.put("_hrmMin", step.getHrmMin());
            createValues.put("_hrmMax", step.getHrmMax());
            createValues.put("_spdMin", step.getSpdMin());
            createValues.put("_spdMax", step.getSpdMax());
            createValues.put("_rpmMin", step.getRpmMin());
            createValues.put("_rpmMax", step.getRpmMax());
            createValues.put("_gearRatioMin", step.getGearRatioMin());
            createValues.put("_gearRatioMax", step.getGearRatioMax());
            createValues.put("_id", step.getId());
            createValues.put("_stepsId", step.getStepsId());

            rowID = dataBase.insertDB("Table_Step", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized Long updateStep(Context context, Step step) {
        // Rewrites all columns of the step with this _id except _id, including its parent key
        // _stepsId.
        Loog.d(TAG, "updateTopicItems");
        String[] qArgs = new String[]{String.valueOf(step.getId())};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_title", step.getTitle());
            createValues.put("_duration", step.getDuration());
            createValues.put("_distance", step.getDistance());
            createValues.put("_ftpMin", step.getFtpMin());
            createValues.put("_ftpMax", step.getFtpMax());
            createValues.put("_hrmMin", step.getHrmMin());
            createValues.put("_hrmMax", step.getHrmMax());
            createValues.put("_spdMin", step.getSpdMin());
            createValues.put("_spdMax", step.getSpdMax());
            createValues.put("_rpmMin", step.getRpmMin());
            createValues.put("_rpmMax", step.getRpmMax());
            createValues.put("_gearRatioMin", step.getGearRatioMin());
            createValues.put("_gearRatioMax", step.getGearRatioMax());
            createValues.put("_stepsId", step.getStepsId());

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Step", createValues, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }

// -------------------------------------------UPDATE DATA --------------------------------------------

    public static synchronized int updateDataStartTime(Context context, long id, String startTime) {
        // Sets only _startTime on one plan. Because queryAllData sorts on this column, a new value
        // moves the plan within that list. Returns the updated row count, which stays 0 when no
        // database is available.
        Loog.d(TAG, "updateDataStartTime - " + startTime);
        String[] qArgs = new String[]{String.valueOf(id)};
        int rows = 0;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_startTime", startTime);

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Data", createValues, where, qArgs);
            Loog.d(TAG, "   rows=" + rows);
        }
        return rows;
    }

    public static synchronized int updateDatajsonFilePath(Context context, long id, String jsonFilePath) {
        // Sets only _jsonFilePath on one plan; readDatajsonFilePath reads it back. Returns the
        // updated row count, or 0 without a database.
        Loog.d(TAG, "updateDatajsonFilePath - " + jsonFilePath);
        String[] qArgs = new String[]{String.valueOf(id)};
        int rows = 0;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_jsonFilePath", jsonFilePath);

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Data", createValues, where, qArgs);
            Loog.d(TAG, "   rows=" + rows);
        }
        return rows;
    }

// -------------------------------------------READ DATA --------------------------------------------

    public static synchronized String readDataStartTime(Context context, int dataId) {
        // Takes an int id, while the other id-based methods take long. Returns "" when no row
        // matches or no database is available, and null when the row exists but _startTime was
        // never set.
        Loog.d(TAG, "readDataStartTime");
        String startTimeSt = "";
        String[] selectionArgs = new String[]{String.valueOf(dataId)};

        DataBase dataBase = new DataBase(context);
        final String where = "_id=?";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, where, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                startTimeSt = cursor.getString(cursor.getColumnIndexOrThrow("_startTime"));
            }
            if (cursor != null) cursor.close();
        }
        Loog.d(TAG, "   startTime=" + startTimeSt);
        return startTimeSt;
    }

    public static synchronized String readDatajsonFilePath(Context context, long dataId) {
        // Returns the stored path of one plan, "" when no row matches, and null when the row
        // exists without a path.
        Loog.d(TAG, "readDatajsonFilePath");
        String jsonFilePath = "";
        String[] selectionArgs = new String[]{String.valueOf(dataId)};

        DataBase dataBase = new DataBase(context);
        final String where = "_id=?";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Data", null, where, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                jsonFilePath = cursor.getString(cursor.getColumnIndexOrThrow("_jsonFilePath"));
            }
            if (cursor != null) cursor.close();
        }
        Loog.d(TAG, "   jsonFilePath=" + jsonFilePath);
        return jsonFilePath;
    }

    // --------------------------------- DELETE DATA --------------------------------------------

    public static synchronized int deletePlan(Context context, Plan plan) {
        // Removes a plan and its tree, in order from Table_Data down to Table_Step. Only the plan
        // and topic rows are found by plan id. Items, step groups and steps are reached only
        // through the lists already attached to plan, so it should be loaded with queryData first.
        // With empty lists, only the plan and topic rows are removed.
        Loog.d(TAG, "deletePlan");

        // A null plan returns -1 before any database work.
        if (plan == null)
            return -1;

        String[] whereArgs = new String[]{String.valueOf(plan.getId())};
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            //First remove the data record.
            int rows = dataBase.deleteDB("Table_Data", "_id=?", whereArgs);
            Loog.d(TAG, "   rows=" + rows);
            // The child deletes run unless deleteDB reports -1. A count of 0, when no plan row
            // existed, still clears the topics and the listed children.
            if (rows != -1) {
                //Second remove the topics.
                int rows_T = dataBase.deleteDB("Table_Topics", "_dataId=?", new String[]{String.valueOf(plan.getId())});
                Loog.d(TAG, "   rows_deletTopics=" + rows_T);
                //Third remove the items.
                for (Topics topics : plan.getTopicsList()) {
                    // Uses the same key layout as queryData, for example "12_3" for topic 3 of
                    // plan 12.
                    int rows_I = dataBase.deleteDB("Table_Items", "_topicsId=?", new String[]{String.valueOf(topics.getDataId()+"_"+topics.getId())});
                    Loog.d(TAG, "   rows_deletItems=" + rows_I);
                    for (TopicItems items : topics.getTopicItemsList()) {
                        //Fourth remove the steps.
                        int rows_S = dataBase.deleteDB("Table_Steps", "_itemId=?", new String[]{String.valueOf(items.getTopicsId()+"_"+items.getId())});
                        Loog.d(TAG, "   rows_deletSteps=" + rows_S);
                        for (TopicSteps steps : items.getTopicStepsList()) {
                            //Fifth remove the step.
                            int rows_Step = dataBase.deleteDB("Table_Step", "_stepsId=?", new String[]{String.valueOf(steps.getTopicItemId()+"_"+steps.getId())});
                            Loog.d(TAG, "   rows_deletStep=" + rows_Step);
                        }
                    }
                }
            }
            // Only the Table_Data delete count is returned; the child counts are only logged.
            return rows;
        }
        return -1;
    }

    public static synchronized int deleteTopics(Context context, Plan plan) {
        // Runs the same cascade as deletePlan but keeps the Table_Data row, so a plan's content
        // can be replaced while the plan stays listed. Returns the number of topic rows deleted,
        // or -1 for a null plan or no database. It logs under the name deletePlan.
        Loog.d(TAG, "deletePlan");

        if (plan == null)
            return -1;

        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            //Remove the topics.
            int rows_T = dataBase.deleteDB("Table_Topics", "_dataId=?", new String[]{String.valueOf(plan.getId())});
            Loog.d(TAG, "   rows_deletTopics=" + rows_T);
            //Second remove the items.
            for (Topics topics : plan.getTopicsList()) {
                int rows_I = dataBase.deleteDB("Table_Items", "_topicsId=?", new String[]{String.valueOf(topics.getDataId()+"_"+topics.getId())});
                Loog.d(TAG, "   rows_deletItems=" + rows_I);
                for (TopicItems items : topics.getTopicItemsList()) {
                    //Third remove the steps.
                    int rows_S = dataBase.deleteDB("Table_Steps", "_itemId=?", new String[]{String.valueOf(items.getTopicsId()+"_"+items.getId())});
                    Loog.d(TAG, "   rows_deletSteps=" + rows_S);
                    for (TopicSteps steps : items.getTopicStepsList()) {
                        //Fourth remove the step.
                        int rows_Step = dataBase.deleteDB("Table_Step", "_stepsId=?", new String[]{String.valueOf(steps.getTopicItemId()+"_"+steps.getId())});
                        Loog.d(TAG, "   rows_deletStep=" + rows_Step);
                    }
                }
            }

            return rows_T;
        }
        return -1;
    }

    // ==============PARTY==============

    public static synchronized List<PartyData> queryAllParty(Context context) {
        // Returns every Table_Party row sorted by _name ascending, or an empty list when there are
        // none.
        Loog.d(TAG, "queryAllParty");
        List<PartyData> partyDataList = new ArrayList<PartyData>();
        DataBase dataBase = new DataBase(context);
        String orderBy = "_name asc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Party", null, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    PartyData partyData = readPartyWithCursor(cursor);
                    partyDataList.add(partyData);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return partyDataList;
    }

    public static synchronized PartyData queryParty_name(Context context, String party_name) {
        // Returns one party by name, or null when none matches. If several rows share the name,
        // each read overwrites the last. Because the order is _id descending, the lowest _id is
        // kept; for example, ids 9, 5 and 2 return the row with id 2.
        Loog.d(TAG, "queryParty_name");
        PartyData partyData = null;
        String[] selectionArgs = new String[]{party_name};
        DataBase dataBase = new DataBase(context);
        final String where = "_name=?";
        String orderBy = "_id desc";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Party", null, where, selectionArgs, orderBy);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    partyData = readPartyWithCursor(cursor);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return partyData;
    }

    private static synchronized PartyData readPartyWithCursor(Cursor cursor) {
        // The four flags are stored as integers, and any positive value reads as true. insertParty
        // and updateParty always write 1 or 0.
        PartyData partyData = new PartyData();
        partyData.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        partyData.setPartyName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));
        partyData.setLastSyncTime(cursor.getLong(cursor.getColumnIndexOrThrow("_lastSyncTime")));
        partyData.setLoginStatus(cursor.getInt(cursor.getColumnIndexOrThrow("_loginStatus")) > 0);
        partyData.setAutoUpload(cursor.getInt(cursor.getColumnIndexOrThrow("_isAutoUpload")) > 0);
        partyData.setGetRoute(cursor.getInt(cursor.getColumnIndexOrThrow("_isGetRoute")) > 0);
        // The column name _isGetCours is spelled as stored; changing it here alone would make
        // getColumnIndexOrThrow throw.
        partyData.setGetCourse(cursor.getInt(cursor.getColumnIndexOrThrow("_isGetCours")) > 0);
        return partyData;
    }

    public static synchronized void insertParty(Context context, PartyData partyData) {
        // Inserts a party without setting _id, so the row id comes from the table. It is only
        // logged, not returned, and this method has no result for the caller to check.
        Loog.d(TAG, "insertParty");
        DataBase dataBase = new DataBase(context);
        long rowID;

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_name", partyData.getPartyName());
            createValues.put("_lastSyncTime", partyData.getLastSyncTime());
            createValues.put("_loginStatus", partyData.isLoginStatus() ? 1 : 0);
            createValues.put("_isAutoUpload", partyData.isAutoUpload() ? 1 : 0);
            createValues.put("_isGetRoute", partyData.isGetRoute() ? 1 : 0);
            createValues.put("_isGetCours", partyData.isGetCourse() ? 1 : 0);
            rowID = dataBase.insertDB("Table_Party", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
    }

    public static synchronized int updateParty(Context context, PartyData partyData) {
        // Rewrites all six party columns for the row whose _id equals the PartyData id. Returns
        // the updated row count, or 0 without a database.
        Loog.d(TAG, "updateParty");
        String[] qArgs = new String[]{String.valueOf(partyData.getId())};
        int rows = 0;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_name", partyData.getPartyName());
            createValues.put("_lastSyncTime", partyData.getLastSyncTime());
            createValues.put("_loginStatus", partyData.isLoginStatus() ? 1 : 0);
            createValues.put("_isAutoUpload", partyData.isAutoUpload() ? 1 : 0);
            createValues.put("_isGetRoute", partyData.isGetRoute() ? 1 : 0);
            createValues.put("_isGetCours", partyData.isGetCourse() ? 1 : 0);

            final String where = "_id=?";
            rows = dataBase.updateDB("Table_Party", createValues, where, qArgs);
            Loog.d(TAG, "   rows=" + rows);
        }
        return rows;
    }

    // ============== ROUTE ==============
    public static synchronized long insertRoute(Context context, MyRoute route) {
        // Inserts one route with a caller-given text _id and _type; this pair is what
        // isRouteExist, hideRoute and readMyRoute match on. Returns -1 for a null route or when no
        // database is available.
        Loog.d(TAG, "insertRoute");

        long rowID = -1;

        if (route == null) {
            return rowID;
        }

        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_id", route.getId());
            createValues.put("_type", route.getType());
            createValues.put("_name", route.getName());
            // Distance, ascent and descent are put as numbers, and readMyRouteItem reads them back
            // as double.
            createValues.put("_distance", route.getDistance());
            createValues.put("_ascent", route.getAscent());
            createValues.put("_descent", route.getDescent());
            createValues.put("_difficulty", route.getDifficulty());
            createValues.put("_thumbnail", route.getThumbnail());
            createValues.put("_filePath", route.getFilePath());
            createValues.put("_updatetime", route.getDatetimeUpdate());
            createValues.put("_createtime", route.getDatetimeCreate());
            // A null time is left out, so the column's default (the local time now) applies.
            if (route.getDatetimeUpdate() == null) {
                createValues.remove("_updatetime");
            }
            if (route.getDatetimeCreate() == null) {
                createValues.remove("_createtime");
            }
            rowID = dataBase.insertDB("Table_Route", createValues);
            Loog.d(TAG, "   rowID=" + rowID);
        }
        return rowID;
    }

    public static synchronized boolean isRouteExist(Context context, String id, String type) {
        // Returns true if a route with this _id and _type is stored. _isShow is not checked, so
        // routes hidden by hideRoute still count as existing.
        final String where = "_id=? AND _type=?";
        String orderBy = null;
        String[] qArgs = new String[]{id, type};

        DataBase dataBase = new DataBase(context);
        boolean exist = false;
        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Route", null, where, qArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
                Loog.d(TAG, "isRouteExist - " + id + "(" + type + ")");
            }
            if (cursor != null) cursor.close();
        }
        return exist;
    }

    public static synchronized Long hideRoute(Context context, String id, String type) {
        // Hides a route by setting _isShow to 0 instead of deleting it. readMyRoute(Context) lists
        // only rows with _isShow=1, while isRouteExist and the id-and-type readMyRoute still find
        // the row. Returns the updated row count, or -1 without a database.
        Loog.d(TAG, "hideRoute");
        String[] qArgs = new String[]{id, type};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("_isShow", 0);

            final String where = "_id=? AND _type=?";
            rows = dataBase.updateDB("Table_Route", values, where, qArgs);
            Loog.d(TAG, "   rowID=" + rows);
        }
        return rows;
    }



    public static synchronized boolean isSyncLogExist(Context context, SyncLog syncLog) {
        // A sync log is identified by four fields together: id, dataType, sourceType and
        // transmissionType. The two int fields are turned into text with +"" for binding; for
        // example ("a1", 0, "S", 1) binds as ["a1", "0", "S", "1"].
        Loog.d(TAG, " -isSyncLogExist");
        final String where =    "_id=? AND " +
                                "_dataType=? AND " +
                                "_sourceType=? AND " +
                                "_transmissionType=?";
        String orderBy = null;
        String[] qArgs = new String[]{syncLog.id, syncLog.dataType +"", syncLog.sourceType, syncLog.transmissionType +""};

        DataBase dataBase = new DataBase(context);
        boolean exist = false;
        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Party_syncLog", null, where, qArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
                Loog.d(TAG, "   Exist (" + syncLog.id + "," + syncLog.dataType + "," + syncLog.sourceType + "," + syncLog.transmissionType +")");
            }
            if (cursor != null) cursor.close();
        }
        return exist;
    }

    public static synchronized Long insertSyncLog(Context context, SyncLog syncLog) {
        // Inserts or updates a sync log. If no row has the same four-field key, all ten columns
        // are inserted and the new row id is returned. Otherwise updateSyncLog runs and its row
        // count is returned; it only changes externalId, status and errMsg, so content, syncTime
        // and fileName keep their first values. The nested synchronized calls re-enter the class
        // lock this thread already holds.
        Loog.d(TAG, "insertSyncLog");
        long rowID = -1;

        if (!isSyncLogExist(context, syncLog)) {
            DataBase dataBase = new DataBase(context);

            SQLiteDatabase db = dataBase.getSQLiteDatabase();
            if (db != null) {
                ContentValues createValues = new ContentValues();
                createValues.put("_id", syncLog.id);
                createValues.put("_dataType", syncLog.dataType);
                createValues.put("_sourceType", syncLog.sourceType);
                createValues.put("_transmissionType", syncLog.transmissionType);
                createValues.put("_externalId", syncLog.externalId);
                createValues.put("_content", syncLog.content);
                createValues.put("_syncTime", syncLog.syncTime);
                createValues.put("_status", syncLog.status);
                createValues.put("_fileName", syncLog.fileName);
                createValues.put("_errMsg", syncLog.errMsg);
                rowID = dataBase.insertDB("Table_Party_syncLog", createValues);
                Loog.d(TAG, "  insertSyncLog rowID=" + rowID);
            }
        } else {
            rowID = updateSyncLog(context, syncLog);
        }
        return rowID;
    }

    public static synchronized Long updateSyncLog(Context context, SyncLog syncLog) {
        // Rewrites externalId, status and errMsg for the row matching the four-field key. Returns
        // the updated row count, or -1 without a database.
        Loog.d(TAG, " -updateSyncLog");
        String[] qArgs = new String[]{syncLog.id, syncLog.dataType +"", syncLog.sourceType, syncLog.transmissionType +""};
        long rows = -1;
        DataBase dataBase = new DataBase(context);

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            ContentValues createValues = new ContentValues();
            createValues.put("_externalId", syncLog.externalId);
            createValues.put("_status", syncLog.status);
            createValues.put("_errMsg", syncLog.errMsg);

            final String where =    "_id=? AND " +
                                    "_dataType=? AND " +
                                    "_sourceType=? AND " +
                                    "_transmissionType=?";
            rows = dataBase.updateDB("Table_Party_syncLog", createValues, where, qArgs);
            Loog.d(TAG, "  updateSyncLog rowID=" + rows);
        }
        return rows;
    }

    public static synchronized List<SyncLog> querySyncLog(Context context, String sourceType, String limit) {
        // Returns the logs of one sourceType, newest _syncTime first, capped at limit rows. limit
        // must not be null, because contentEquals is called on it; it is passed as text to the
        // six-argument queryDB.
        Loog.d(TAG, "querySyncLog");
        List<SyncLog> syncLogList = new ArrayList<SyncLog>();
        String[] selectionArgs = new String[]{sourceType};

        DataBase dataBase = new DataBase(context);
        final String where = "_sourceType=?";
        String orderBy = "_syncTime desc";
        // "-1" means no limit
        if (limit.contentEquals("-1"))
            limit = "";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Party_syncLog", null, where, selectionArgs, orderBy, limit);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    SyncLog SyncLog = readSyncLogWithCursor(cursor);
                    syncLogList.add(SyncLog);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        return syncLogList;
    }

    private static synchronized SyncLog readSyncLogWithCursor(Cursor cursor) {
        // The columns are read into locals first because SyncLog is built through its constructor.
        // The argument order on the final line must match that constructor's parameter order.
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        int dataType = cursor.getInt(cursor.getColumnIndexOrThrow("_dataType"));
        String sourceType = cursor.getString(cursor.getColumnIndexOrThrow("_sourceType"));
        int transmissionType = cursor.getInt(cursor.getColumnIndexOrThrow("_transmissionType"));
        String externalId = cursor.getString(cursor.getColumnIndexOrThrow("_externalId"));
        String content = cursor.getString(cursor.getColumnIndexOrThrow("_content"));
        long syncTime = cursor.getLong(cursor.getColumnIndexOrThrow("_syncTime"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));
        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("_fileName"));
        String ErrorMsg = cursor.getString(cursor.getColumnIndexOrThrow("_errMsg"));

        return new SyncLog(id,dataType,sourceType,transmissionType, externalId, content, syncTime, status, fileName, ErrorMsg);
    }

    public static synchronized int deleteSyncLog(Context context, String sourceType) {
        // Deletes every sync log of the given sourceType and returns the number of rows removed,
        // or 0 without a database.
        Loog.d(TAG, "deleteSyncLog");
        List<SyncLog> syncLogList = new ArrayList<SyncLog>();
        String[] selectionArgs = new String[]{sourceType};

        DataBase dataBase = new DataBase(context);
        int rows = 0;

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            rows = dataBase.deleteDB("Table_Party_syncLog", "_sourceType=?", selectionArgs);
        }

        return rows;
    }

    public static synchronized HashSet<String> queryUploadedRecordId(Context context, String sourceType) {
        // Returns the ids of logs for sourceType whose _dataType and _transmissionType are both 0.
        // _status is not filtered, so a row counts whatever status it holds. The set answers
        // membership checks by id.
        Loog.d(TAG, "queryUploadedRecordId");
        HashSet<String> uploadedLog = new HashSet<String>();
        String[] selectionArgs = new String[] {  String.valueOf(0), sourceType, String.valueOf(0)};

        DataBase dataBase = new DataBase(context);
        final String where = "_dataType=? AND _sourceType=? AND _transmissionType=?";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Party_syncLog", null, where, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    uploadedLog.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        return uploadedLog;
    }

    public static synchronized List<MyRoute> readMyRoute(Context context){
        // Lists visible routes, those with _isShow=1. No sort order is given, and the cursor is
        // walked from its last row to its first, so the list is the reverse of the order SQLite
        // returns. The list is empty when no route is visible.
        Loog.d(TAG, "readMyRoute");
        List<MyRoute> myRouteList = new ArrayList<MyRoute>();
        DataBase dataBase = new DataBase(context);
        final String where = "_isShow=1";

        SQLiteDatabase db = dataBase.getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = dataBase.queryDB("Table_Route", null, where, null, null);

            if (cursor != null && cursor.moveToLast()) {
                do {
                    MyRoute myRoute = readMyRouteItem(cursor);
                    myRouteList.add(myRoute);
                }
                while (cursor.moveToPrevious());
            }
            if (cursor != null) cursor.close();
        }
        return  myRouteList;
    }

    public static synchronized MyRoute readMyRoute(Context context, String id, String type){
        // Returns the first route matching both _id and _type, or null when none matches. _isShow
        // is ignored, so hidden routes are returned too.
        Loog.d(TAG, "readMyRoute - " + type + "/" + id);
        MyRoute route = null;

        DataBase dataBase = new DataBase(context);
        String where = "_id=? AND _type=?";
        String[] whereArgs = new String[]{id, type};

        SQLiteDatabase db = dataBase.getSQLiteDatabase();

        if (db != null){
            Cursor cursor = dataBase.queryDB("Table_Route", null, where, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()){
                route = readMyRouteItem(cursor);
            }
            if (cursor != null) cursor.close();
        }

        return route;
    }

    public static synchronized MyRoute readMyRouteItem(Cursor cursor){
        // Public so callers holding their own Table_Route cursor can reuse it. It expects all
        // eleven columns and reads the three measurements as double and the two times as text.
        Loog.d(TAG, "readMyRouteItem");
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("_type"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        double distance = cursor.getDouble(cursor.getColumnIndexOrThrow("_distance"));
        double ascent = cursor.getDouble(cursor.getColumnIndexOrThrow("_ascent"));
        double descent = cursor.getDouble(cursor.getColumnIndexOrThrow("_descent"));
        int difficulty = cursor.getInt(cursor.getColumnIndexOrThrow("_difficulty"));
        String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("_thumbnail"));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_filePath"));
        String updatetime = cursor.getString(cursor.getColumnIndexOrThrow("_updatetime"));
        String createtime = cursor.getString(cursor.getColumnIndexOrThrow("_createtime"));

        MyRoute myRoute = new MyRoute();
        myRoute.setId(id);
        myRoute.setType(type);
        myRoute.setName(name);
        myRoute.setDistance(distance);
        myRoute.setAscent(ascent);
        myRoute.setDescent(descent);
        myRoute.setDifficulty(difficulty);
        myRoute.setThumbnail(thumbnail);
        myRoute.setFilePath(filePath);
        myRoute.setDatetimeUpdate(updatetime);
        myRoute.setDatetimeCreate(createtime);

        return myRoute;
    }

    /**
     * Adds one usage record for a device serial number. It calls SQLiteDatabase.insert directly,
     * which returns -1 on failure, so only a non-negative row id counts as success. Any exception
     * is caught and logged, and the method then returns false.
     */
    public static synchronized boolean insertUsage(Context context, String sn, long time) {
        boolean isSuccess = false;
        try {
            DataBase dataBase = new DataBase(context);
            SQLiteDatabase db = dataBase.getSQLiteDatabase();

            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put("_sn", sn);
                cv.put("_time", time);

                long l = db.insert("Table_Usage", null, cv);
                if (l >= 0)
                    isSuccess = true;
            } else {
                Log.e(LOG_TAG, "[insertUsage]Unable to get the SQLiteDatabase.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[insertUsage]Exception: " + e.toString());
        }
        Log.d(LOG_TAG, "[insertUsage]Success: " + isSuccess);

        return isSuccess;
    }

    /**
     * Returns every usage record as a two-element array: the serial as a String and the time as a
     * boxed Long, oldest _time first. Callers must cast the elements. An exception partway through
     * leaves whatever was already added in the list.
     */
    public static synchronized ArrayList<Object[]> queryAllUsage(Context context) {
        ArrayList<Object[]> usageArray = new ArrayList<>();
        try {
            DataBase dataBase = new DataBase(context);
            SQLiteDatabase db = dataBase.getSQLiteDatabase();

            if (db != null) {
                Cursor cursor = db.query("Table_Usage", new String[] { "_sn", "_time" }, null, null, null, null, "_time ASC");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // getLong is autoboxed to Long, so element 1 is a Long, not a
                            // primitive.
                            usageArray.add(new Object[] { cursor.getString(cursor.getColumnIndexOrThrow("_sn")),
                                                          cursor.getLong(cursor.getColumnIndexOrThrow("_time")) });
                        } while (cursor.moveToNext());
                    } else {
                        Log.i(LOG_TAG, "[queryAllUsage]Cursor is empty.");
                    }
                    cursor.close();
                } else {
                    Log.w(LOG_TAG, "[queryAllUsage]Cursor is null.");
                }
            } else {
                Log.e(LOG_TAG, "[queryAllUsage]Unable to get the SQLiteDatabase.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[queryAllUsage]Exception: " + e.toString());
        }
        Log.d(LOG_TAG, "[queryAllUsage]Usage list size: " + usageArray.size());

        return usageArray;
    }

    /**
     * Returns the most recent _time recorded for sn. The query sorts descending and reads only the
     * first row. The result is 0 when sn has no records, no database is available or an exception
     * is thrown, so 0 also means nothing was found.
     */
    public static synchronized long getLastUsageBySN(Context context, String sn) {
        long last_usage = 0;
        try {
            DataBase dataBase = new DataBase(context);
            SQLiteDatabase db = dataBase.getSQLiteDatabase();

            if (db != null) {
                Cursor cursor = db.query("Table_Usage", new String[] { "_time" }, "_sn=?", new String[] { sn }, null, null, "_time DESC");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        last_usage = cursor.getLong(cursor.getColumnIndexOrThrow("_time"));
                    } else {
                        Log.i(LOG_TAG, "[getLastUsageBySN]Cursor is empty.");
                    }
                    cursor.close();
                } else {
                    Log.w(LOG_TAG, "[getLastUsageBySN]Cursor is null.");
                }
            } else {
                Log.e(LOG_TAG, "[getLastUsageBySN]Unable to get the SQLiteDatabase.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[getLastUsageBySN]Exception: " + e.toString());
        }
        // The time is formatted only for the log line; the raw long is what the method returns.
        Log.d(LOG_TAG, "[getLastUsageBySN]SN: " + sn + ", time: " + DeviceUsage.LongToISO8601String(last_usage));

        return last_usage;
    }

    /**
     * Removes usage records up to and including timeTo. For example, timeTo 1000 removes rows at
     * 999 and 1000 but keeps 1001. Returns the number of rows deleted, or 0 when there is no
     * database or the delete throws.
     */
    public static synchronized int deleteUsage(Context context, long timeTo) {
        int r = 0;
        try {
            DataBase dataBase = new DataBase(context);
            SQLiteDatabase db = dataBase.getSQLiteDatabase();

            if (db != null) {
                // The bound limit is compared against _time with <=, so the record at exactly
                // timeTo is removed as well.
                r = db.delete("Table_Usage", "_time<=?", new String[] { String.valueOf(timeTo) });
            } else {
                Log.e(LOG_TAG, "[deleteUsage]Unable to get the SQLiteDatabase.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[deleteUsage]Exception: " + e.toString());
        }
        Log.d(LOG_TAG, "[deleteUsage]Rows deleted: " + r);

        return r;
    }
}
