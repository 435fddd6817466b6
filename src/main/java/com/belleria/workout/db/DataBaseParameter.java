/*
 * Holds the SQLite schema as constants: the database file name and version, column name strings
 * for each table, the CREATE TABLE statements built by joining those strings, two ALTER TABLE
 * statements that add a later column to existing tables, and int and string codes used with the
 * sync log. Each CREATE statement is concatenated from the column constants, so SQL that reads or
 * writes through the same constants uses matching names. Column names repeat across tables, with
 * several tables using "_id" and "_title", so a constant names a column only within its own table.
 */
package com.belleria.workout.db;

public class DataBaseParameter {
    /** 資料庫 */
    public static final String DB_NAME = "workout.db";
    /**
     * Changing a CREATE string here only affects databases created afterwards; tables already on a
     * device keep their old columns unless an ALTER statement such as those below is run on them.
     */
    public static final int DB_VERSION = 4;

    public static final String COMMON_COLUMN_ID = "_id";
    public static final String COMMON_COLUMN_CREATE_DATETIME = "_createtime";
    public static final String COMMON_COLUMN_UPDATE_DATETIME = "_updatetime";
    public static final String COMMON_COLUMN_TIME_STAMP= "_timestamp";
    public static final String COMMON_COLUMN_RESERVE1 = "_reserve1";
    public static final String COMMON_COLUMN_RESERVE2 = "_reserve2";
    public static final String COMMON_COLUMN_RESERVE3 = "_reserve3";

    /**
     *  Table : Table_Usage
     */
    public static final String Table_Usage = "Table_Usage";
    public static final String Usage_SN = "_sn";
    public static final String Usage_Time = "_time";
    /**
     * Square brackets quote each name, as SQLite allows. The table has no primary key or UNIQUE
     * constraint, so the same _sn can be inserted any number of times. LONG is not an SQLite
     * storage type; by SQLite's affinity rules it gets NUMERIC affinity, and whole numbers are
     * still stored as integers.
     */
    public static final String Create_Table_Usage = "CREATE TABLE ["+Table_Usage+
            "] (" +
            "["+ Usage_SN +"] TEXT NOT NULL," +
            "["+ Usage_Time +"] LONG DEFAULT 0" +
            ")";


    /**
     *  Table : Table_Data
     */
    public static final String Table_Data = "Table_Data";
    public static final String Data_id = "_id";
    public static final String Data_type = "_type";
    public static final String Data_title = "_title";
    public static final String Data_week = "_week";
    public static final String Data_level = "_level";
    public static final String Data_sport = "_sport";
    public static final String Data_accessories = "_accessories";
    public static final String Data_duration = "_duration";
    public static final String Data_distance = "_distance";
    public static final String Data_description = "_description";
    public static final String Data_image = "_image";
    public static final String Data_coach = "_coach";
    public static final String Data_updateDatetime = "_updateDatetime";
    public static final String Data_topics = "_topics";
    public static final String Data_jsonFilePath = "_jsonFilePath";
    public static final String Data_startTime = "_startTime";
    /**
     * The constant is named jsonversion, but the column it names is "_version".
     */
    public static final String Data_jsonversion = "_version";
    /**
     * UNIQUE (_id,_type) allows one _id under several _type values but rejects a repeated pair. An
     * insert that repeats a pair fails unless the caller picks a conflict mode such as replace.
     * Example: (5,'a') and (5,'b') can both be stored, but a second (5,'a') cannot. Because _id
     * defaults to 0, rows inserted without an id are limited to one per _type. _distance defaults
     * to -1 rather than 0, so a row without a distance can be told apart from one with distance 0.
     */
    public static final String Create_Table_Data = "CREATE TABLE ["+ Table_Data+"] (" +
            "["+ Data_id +"] INT DEFAULT 0," +
            "["+ Data_type +"] TEXT NOT NULL ," +
            "["+ Data_title +"] TEXT NOT NULL," +
            "["+ Data_week +"] INT DEFAULT 0,"+
            "["+ Data_level +"]  INT DEFAULT 0,"+
            "["+ Data_sport +"] TEXT DEFAULT ''," +
            "["+ Data_accessories +"] TEXT DEFAULT ''," +
            "["+ Data_duration+"] TEXT DEFAULT ''," +
            "["+ Data_distance +"] INT DEFAULT -1," +
            "["+ Data_description+"] TEXT DEFAULT '',"+
            "["+ Data_image+"] TEXT DEFAULT''," +
            "["+ Data_coach +"] TEXT DEFAULT '',"+
            "["+ Data_updateDatetime+"] TEXT DEFAULT ''," +
            "["+ Data_topics+"] TEXT DEFAULT ''," +
            "["+ Data_jsonFilePath +"] TEXT DEFAULT ''," +
            "["+ Data_startTime+"] TEXT DEFAULT ''," +
            "["+ Data_jsonversion+"] INT DEFAULT '-1'," +
            "UNIQUE (_id,_type)" +
            ")";

    /**
     *  Table : Table_Topics
     */
    public static final String Table_Topics = "Table_Topics";
    public static final String Topic_id = "_id";
    public static final String Topic_workoutDatetime = "_workoutDatetime";
    public static final String Topic_week = "_week";
    public static final String Topic_day = "_day";
    public static final String Topic_title = "_title";
    public static final String Topic_level = "_level";
    public static final String Topic_items = "_items";
    public static final String Topic_dataId = "_dataId";
    public static final String Topic_startTime = "_startTime";
    public static final String Topic_endTime = "_endTime";
    /**
     * _id is NOT NULL but neither unique nor a primary key. _dataId is TEXT with a numeric default
     * of 0; TEXT affinity makes SQLite store that default as the text '0'. No FOREIGN KEY is
     * declared here or in the tables below, so links between rows are kept only by the code that
     * writes them.
     */
    public static final String Create_Table_Topics = "CREATE TABLE ["+ Table_Topics +"] (" +
            "["+ Topic_id +"] INT NOT NULL," +
            "["+ Topic_workoutDatetime +"] TEXT DEFAULT ''," +
            "["+ Topic_week +"] INT DEFAULT 0,"+
            "["+ Topic_day +"] INT DEFAULT 0,"+
            "["+ Topic_title +"] TEXT DEFAULT ''," +
            "["+ Topic_level +"] INT DEFAULT 0," +
            "["+ Topic_items+"] TEXT DEFAULT ''," +
            "["+ Topic_dataId +"] TEXT DEFAULT 0" +
            ")";

    /**
     *  Table : Table_Items
     */
    public static final String Table_Items = "Table_Items";
    public static final String Items_id = "_id";
    public static final String Items_title = "_title";
    public static final String Items_description = "_description";
    public static final String Items_steps = "_steps";
    public static final String Items_goal = "_goal";
    public static final String Items_topicsId = "_topicsId";
    /**
     * _title is NOT NULL with no default, so every insert must supply a title. Like _dataId above,
     * _topicsId stores its default 0 as the text '0'.
     */
    public static final String Create_Table_Items = "CREATE TABLE ["+ Table_Items+"] (" +
            "["+ Items_id +"] INT NOT NULL," +
            "["+ Items_title +"] TEXT NOT NULL,"+
            "["+ Items_description +"] TEXT DEFAULT ''," +
            "["+ Items_steps +"] TEXT DEFAULT ''," +
            "["+ Items_goal +"] TEXT DEFAULT ''," +
            "["+ Items_topicsId +"] TEXT DEFAULT 0" +
            ")";

    /**
     *  Table : Table_Step
     */
    public static final String Table_Step = "Table_Step";
    public static final String Step_title = "_title";
    public static final String Step_duration = "_duration";
    public static final String Step_distance = "_distance";
    public static final String Step_ftpMin = "_ftpMin";
    public static final String Step_ftpMax = "_ftpMax";
    public static final String Step_hrmMin = "_hrmMin";
    public static final String Step_hrmMax = "_hrmMax";
    public static final String Step_rpmMin = "_rpmMin";
    public static final String Step_rpmMax = "_rpmMax";
    public static final String Step_spdMin = "_spdMin";
    public static final String Step_spdMax = "_spdMax";
    public static final String Step_gearRatioMin = "_gearRatioMin";
    public static final String Step_gearRatioMax = "_gearRatioMax";
    public static final String Step_id = "_id";
    public static final String Step_stepsId = "_stepsId";
    public static final String Step_range = "_range";
    public static final String Step_pace = "_pace";
    /**
     * Each metric has a min and max column. The speed columns and _distance default to -1, and the
     * other ranges default to 0. _title is the only column without a default and must be given on
     * insert.
     */
    public static final String Create_Table_Step = "CREATE TABLE ["+ Table_Step+"] (" +
            "["+ Step_title +"] TEXT NOT NULL,"+
            "["+ Step_duration +"] INT DEFAULT 0,"+
            "["+ Step_distance +"] INT DEFAULT -1,"+
            "["+ Step_ftpMin +"] INT DEFAULT 0,"+
            "["+ Step_ftpMax +"] INT DEFAULT 0,"+
            "["+ Step_hrmMin +"] INT DEFAULT 0,"+
            "["+ Step_hrmMax +"] INT DEFAULT 0,"+
            "["+ Step_rpmMin +"] INT DEFAULT 0,"+
            "["+ Step_rpmMax +"] INT DEFAULT 0,"+
            "["+ Step_spdMin +"] INT DEFAULT -1,"+
            "["+ Step_spdMax +"] INT DEFAULT -1,"+
            "["+ Step_gearRatioMin +"] INT DEFAULT 0,"+
            "["+ Step_gearRatioMax +"] INT DEFAULT 0,"+
            "["+ Step_id +"] INT DEFAULT 0," +
            "["+ Step_stepsId +"] TEXT DEFAULT 0" +
            ")";

    /**
     *  Table : Table_Steps
     */
    public static final String Table_Steps = "Table_Steps";
    public static final String Steps_title = "_title";
    public static final String Steps_loop = "_loop";
    public static final String Steps_step = "_step";
    public static final String Steps_break = "_break";
    public static final String Steps_id = "_id";
    public static final String Steps_itemId = "_itemId";
    /**
     * Every column has a default, so an insert that supplies no values still succeeds and yields
     * '' titles, 0 loop and id, and the text '0' in _itemId.
     */
    public static final String Create_Table_Steps = "CREATE TABLE ["+ Table_Steps+"] (" +
            "["+ Steps_title +"] TEXT DEFAULT ''," +
            "["+ Steps_loop +"] INT DEFAULT 0," +
            "["+ Steps_step +"] TEXT DEFAULT ''," +
            "["+ Steps_break +"] TEXT DEFAULT ''," +
            "["+ Steps_id+"] INT DEFAULT 0," +
            "["+ Steps_itemId +"] TEXT DEFAULT 0"
            +")";

    /**
     * Integer codes 0 to 3. The sync log's _dataType column is INT with default 0, the same value
     * as DATA_TYPE_Record.
     */
    public static final int DATA_TYPE_Record = 0;
    public static final int DATA_TYPE_Plan = 1;
    public static final int DATA_TYPE_Route = 2;
    public static final int DATA_TYPE_RenewToken = 3;


    public static final int dataEnable = 0;
    public static final int dataDisable = 171121;
    /**
     * Table : Table_Party
     */
    public static final String Table_Party = "Table_Party";
    public static final String Party_id = "_id";
    public static final String Party_name = "_name";
    public static final String Party_loginStatus="_loginStatus";
    public static final String Party_lastSyncTime="_lastSyncTime";
    public static final String Party_isAutoUpload="_isAutoUpload";
    public static final String Party_isGetRoute="_isGetRoute";
    public static final String Party_isGetCourse="_isGetCours";

    /**
     * INTEGER PRIMARY KEY makes _id the rowid, and AUTOINCREMENT stops SQLite from reusing ids of
     * deleted rows. UNIQUE on _name allows one row per name. The column named by Party_isGetCourse
     * is "_isGetCours", so raw SQL must use that spelling.
     */
    public static final String Create_Table_Party = "CREATE TABLE ["+Table_Party+"] ("+
            "["+Party_id+"] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
            "["+Party_name+"] TEXT NOT NULL," +
            "["+Party_loginStatus+"] INT DEFAULT 0," +
            "["+Party_lastSyncTime+"] LONG DEFAULT 0," +
            "["+Party_isAutoUpload+"] INT DEFAULT 0 ,"+
            "["+Party_isGetRoute+"] INT DEFAULT 0,"+
            "["+Party_isGetCourse+"] INT DEFAULT 0,"+
            "UNIQUE ("+Party_name+")"+
            ")";

    /**
     * Table : Table_Party_syncLog
     */
    public static final String Table_Party_syncLog = "Table_Party_syncLog";
    public static final String Party_syncLog_id = "_id";
    public static final String Party_syncLog_dataType = "_dataType";
    public static final String Party_syncLog_sourceType = "_sourceType";
    public static final String Party_syncLog_transmissionType = "_transmissionType";
    public static final String Party_syncLog_externalId="_externalId";
    public static final String Party_syncLog_content="_content";
    public static final String Party_syncLog_syncTime="_syncTime";
    public static final String Party_syncLog_status="_status";
    public static final String Party_syncLog_fileName="_fileName";
    public static final String Party_syncLog_errMsg="_errMsg";

    /**
     * The four-column UNIQUE key allows one row per id, data type, source type and direction.
     * Example: the same id may appear once as an upload and once as a download for each source.
     * _sourceType is NOT NULL with no default, so it must be supplied. The defaults of _status and
     * _transmissionType are 0, which equal STATUS_Success and TRANSMISSION_TYPE_Upload, so a row
     * inserted without them reads as a successful upload.
     */
    public static final String Create_Table_Party_syncLog = "CREATE TABLE ["+Table_Party_syncLog+"] ("+
            "["+Party_syncLog_id+"] TEXT NOT NULL,"+
            "["+Party_syncLog_dataType+"] INT DEFAULT 0," +
            "["+Party_syncLog_sourceType+"] TEXT NOT NULL," +
            "["+Party_syncLog_transmissionType+"] INT DEFAULT 0 ,"+
            "["+Party_syncLog_externalId+"] TEXT DEFAULT '',"+
            "["+Party_syncLog_content+"] TEXT DEFAULT '',"+
            "["+Party_syncLog_syncTime+"] LONG DEFAULT 0,"+
            "["+Party_syncLog_status+"] INT DEFAULT 0,"+
            "["+Party_syncLog_fileName+"] TEXT DEFAULT '',"+
            "["+Party_syncLog_errMsg+"] TEXT DEFAULT '',"+
            "UNIQUE ("+Party_syncLog_id+","+Party_syncLog_dataType+","+Party_syncLog_sourceType
            +","+ Party_syncLog_transmissionType +")"+
            ")";

    /**
     * Adds _errMsg with the same type and default as in Create_Table_Party_syncLog, so an altered
     * table and a freshly created one end up with the same column. SQLite rejects this statement
     * with a duplicate column error if the table already has _errMsg.
     */
    public static final String DATABASE_ALTER_Party_syncLog = "ALTER TABLE " + Table_Party_syncLog + " ADD COLUMN "
            + Party_syncLog_errMsg + " TEXT DEFAULT ''";


    /**
     * Table : Table_Route
     */
    public static final String Table_Route = "Table_Route";
    public static final String Route_id = "_id";
    public static final String Route_type = "_type";
    public static final String Route_name = "_name";
    public static final String Route_distance = "_distance";
    public static final String Route_ascent = "_ascent";
    public static final String Route_descent = "_descent";
    public static final String Route_difficulty = "_difficulty";
    public static final String Route_thumbnail = "_thumbnail";
    public static final String Route_filePath = "_filePath";
    public static final String Route_isShow = "_isShow";

    /**
     * Both datetime columns default to the insert time, as local-time text in SQLite's 'YYYY-MM-DD
     * HH:MM:SS' form. Defaults apply only on insert, so _updatetime changes on UPDATE only if the
     * caller sets it. DOUBLE gets REAL affinity in SQLite. _isShow defaults to 1.
     */
    public static final String Create_Table_Route = "CREATE TABLE ["+Table_Route+"] (" +
            "["+Route_id+"] TEXT NOT NULL ,"+
            "["+Route_type+"] TEXT NOT NULL ,"+
            "["+Route_name+"] TEXT DEFAULT '',"+
            "["+Route_distance+"] DOUBLE DEFAULT 0,"+
            "["+Route_ascent+"] DOUBLE DEFAULT 0,"+
            "["+Route_descent+"] DOUBLE DEFAULT 0,"+
            "["+Route_difficulty+"] INT DEFAULT 0," +
            "["+Route_thumbnail+"] TEXT DEFAULT '',"+
            "["+Route_filePath+"] TEXT DEFAULT '',"+
            "["+Route_isShow+"] INT DEFAULT 1,"+
            "["+COMMON_COLUMN_UPDATE_DATETIME+"] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME'))," +
            "["+COMMON_COLUMN_CREATE_DATETIME+"] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME'))," +
            "UNIQUE (_id,_type)" +
            ")";
    /**
     * Uses the same type and default as _isShow in Create_Table_Route. SQLite gives rows that
     * already exist the default value 1 when the column is added.
     */
    public static final String DATABASE_ALTER_Route = "ALTER TABLE " + Table_Route + " ADD COLUMN "
            + Route_isShow + " INT DEFAULT 1";

    /**
     * Each pair of codes is 0 and 1, and 0 is the default in Create_Table_Party_syncLog for both
     * _status and _transmissionType.
     */
    public static final int STATUS_Success=0;
    public static final int STATUS_Fail=1;
    public static final int TRANSMISSION_TYPE_Upload=0;
    public static final int TRANSMISSION_TYPE_Download=1;

    /**
     * Short string codes compared by exact text. Because _sourceType is part of the sync log's
     * unique key, a different code means a separate row for the same id.
     */
    public static final String SOURCE_TYPE_Belleria="X";
    public static final String SOURCE_TYPE_Self="Self";
    public static final String SOURCE_TYPE_Strava="S";
    public static final String SOURCE_TYPE_TrainingPeaks="TP";
    public static final String SOURCE_TYPE_BelleriaCN="XCN";
    public static final String SOURCE_TYPE_EXTERNAL_IMPORT="EXT";

}
