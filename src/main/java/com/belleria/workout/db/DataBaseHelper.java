/*
 * Creates and migrates the app's SQLite file workout.db at schema version 4. A fresh install goes
 * straight through onCreate, which already has every column the upgrades add, and an older file
 * goes through onUpgrade, whose steps run cumulatively. A schema change therefore needs a new
 * onCreate statement, a new version block and a raised version number.
 */
package com.belleria.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belleria.workout.common.Loog;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "workout.db";
    private Context mContext;

    public DataBaseHelper(Context context) {
        // On first open, SQLiteOpenHelper compares 4 with the version stored in the file and calls
        // onCreate for a new file or onUpgrade for a lower version.
        super(context, DATABASE_NAME, (SQLiteDatabase.CursorFactory) null, 4);
        this.mContext = context;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        Loog.d("dbCreate");
        // _id is unique only together with _type, so one id may appear under several types;
        // inserting a repeated pair makes SQLiteDatabase.insert return -1.
        db.execSQL("CREATE TABLE [Table_Data] ([_id] INT DEFAULT 0,[_type] TEXT NOT NULL ,[_title] TEXT NOT NULL,[_week] INT DEFAULT 0,[_level]  INT DEFAULT 0,[_sport] TEXT DEFAULT '',[_accessories] TEXT DEFAULT '',[_duration] TEXT DEFAULT '',[_distance] INT DEFAULT -1,[_description] TEXT DEFAULT '',[_image] TEXT DEFAULT'',[_coach] TEXT DEFAULT '',[_updateDatetime] TEXT DEFAULT '',[_topics] TEXT DEFAULT '',[_jsonFilePath] TEXT DEFAULT '',[_startTime] TEXT DEFAULT '',[_version] INT DEFAULT '-1',UNIQUE (_id,_type))");
        db.execSQL("CREATE TABLE [Table_Topics] ([_id] INT NOT NULL,[_workoutDatetime] TEXT DEFAULT '',[_week] INT DEFAULT 0,[_day] INT DEFAULT 0,[_title] TEXT DEFAULT '',[_level] INT DEFAULT 0,[_items] TEXT DEFAULT '',[_dataId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_Items] ([_id] INT NOT NULL,[_title] TEXT NOT NULL,[_description] TEXT DEFAULT '',[_steps] TEXT DEFAULT '',[_goal] TEXT DEFAULT '',[_topicsId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_Steps] ([_title] TEXT DEFAULT '',[_loop] INT DEFAULT 0,[_step] TEXT DEFAULT '',[_break] TEXT DEFAULT '',[_id] INT DEFAULT 0,[_itemId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_Step] ([_title] TEXT NOT NULL,[_duration] INT DEFAULT 0,[_distance] INT DEFAULT -1,[_ftpMin] INT DEFAULT 0,[_ftpMax] INT DEFAULT 0,[_hrmMin] INT DEFAULT 0,[_hrmMax] INT DEFAULT 0,[_rpmMin] INT DEFAULT 0,[_rpmMax] INT DEFAULT 0,[_spdMin] INT DEFAULT -1,[_spdMax] INT DEFAULT -1,[_gearRatioMin] INT DEFAULT 0,[_gearRatioMax] INT DEFAULT 0,[_id] INT DEFAULT 0,[_stepsId] TEXT DEFAULT 0)");
        // Party ids autoincrement and names are unique, which allows one row per name.
        db.execSQL("CREATE TABLE [Table_Party] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[_name] TEXT NOT NULL,[_loginStatus] INT DEFAULT 0,[_lastSyncTime] LONG DEFAULT 0,[_isAutoUpload] INT DEFAULT 0 ,[_isGetRoute] INT DEFAULT 0,[_isGetCours] INT DEFAULT 0,UNIQUE (_name))");
        // The four-column key matches the id, dataType, sourceType and transmissionType fields of
        // SyncLog; the version 4 upgrade also adds _errMsg.
        db.execSQL("CREATE TABLE [Table_Party_syncLog] ([_id] TEXT NOT NULL,[_dataType] INT DEFAULT 0,[_sourceType] TEXT NOT NULL,[_transmissionType] INT DEFAULT 0 ,[_externalId] TEXT DEFAULT '',[_content] TEXT DEFAULT '',[_syncTime] LONG DEFAULT 0,[_status] INT DEFAULT 0,[_fileName] TEXT DEFAULT '',[_errMsg] TEXT DEFAULT '',UNIQUE (_id,_dataType,_sourceType,_transmissionType))");
        // Both timestamps default to the local time of the insert; _isShow defaults to 1 and is
        // also added by the version 3 upgrade.
        db.execSQL("CREATE TABLE [Table_Route] ([_id] TEXT NOT NULL ,[_type] TEXT NOT NULL ,[_name] TEXT DEFAULT '',[_distance] DOUBLE DEFAULT 0,[_ascent] DOUBLE DEFAULT 0,[_descent] DOUBLE DEFAULT 0,[_difficulty] INT DEFAULT 0,[_thumbnail] TEXT DEFAULT '',[_filePath] TEXT DEFAULT '',[_isShow] INT DEFAULT 1,[_updatetime] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),[_createtime] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),UNIQUE (_id,_type))");
        // The version 2 upgrade also creates this table for files that lack it.
        db.execSQL("CREATE TABLE [Table_Usage] ([_sn] TEXT NOT NULL,[_time] LONG DEFAULT 0)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Loog.d("dbUpgrade");
        // The blocks have no else, so a file at version 1 runs all three in order and a file at
        // version 3 runs only the last one.
        if (oldVersion < 2) {
            upgradeV1ToV2(db);
        }
        if (oldVersion < 3) {
            Loog.d("dbUpgrade oldVersion < 3");
            db.execSQL("ALTER TABLE Table_Route ADD COLUMN _isShow INT DEFAULT 1");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 4) {
            Loog.d("dbUpgrade oldVersion < 4");
            db.execSQL("ALTER TABLE Table_Party_syncLog ADD COLUMN _errMsg TEXT DEFAULT ''");
            Loog.d("dbUpgrade over!!!");
        }
    }

    /**
     * Returns false for a null name or a failed query, and true only when sqlite_master lists a
     * table with the trimmed name. It asks the database it is given, since onUpgrade runs while
     * this helper is still opening its own.
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tabName.trim()});
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks first, because a plain CREATE TABLE fails when the table already exists.
     */
    private void upgradeV1ToV2(SQLiteDatabase db) {
        if (!tabIsExist(db, "Table_Usage")) {
            db.execSQL("CREATE TABLE [Table_Usage] ([_sn] TEXT NOT NULL,[_time] LONG DEFAULT 0)");
        }
    }
}
