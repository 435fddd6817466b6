/*
 * Defines the SQLite schema of the tracks table as string constants: column names, their type
 * clauses, a CREATE_STATEMENT that builds the whole table, and seven ALTER TABLE statements that
 * each add one column to a tracks table lacking it. CREATE_STATEMENT joins each name with its type
 * in its own order, while the ALTER strings repeat those names and types as literals, so the two
 * ways of building the table agree only while the literals match the constants. Besides the key,
 * only the three time columns are NOT NULL; the rest are nullable, many with a default of -1.
 */
package com.belleria.sportmanager.datamanager.database;

public class ActivityTrack {

    /**
     * The ALTER statements below spell out "tracks" instead of using this constant, so renaming
     * the table means editing them as well.
     */
    public static final String TABLE = "tracks";
    public static final String NAME = "name";
    public static final String CREATION_TIME = "creationtime";
    public static final String PAUSE_TIME = "pausetime";
    public static final String END_TIME = "endtime";
    public static final String USER_DATA_FTP = "userDataFTP";
    public static final String USER_DATA_MAX_HR = "userDataMaxHR";
    public static final String TRAINING_FTP = "trainingFTP";
    public static final String DISTANCE = "distance";
    /**
     * The stored column name is exactly "intensity_facor"; queries should go through this constant
     * so they match tables already created with it.
     */
    public static final String INTENSITY_FACTOR = "intensity_facor";
    public static final String NORMALIZED_POWER = "normalized_power";
    public static final String TRAINING_STRESS_SCORE = "training_stress_score";
    /**
     * The matching type constant is AVG_RIGHTPEDAL_POWER_PERCENTAGE_TYPE, whose name has no
     * underscore between RIGHT and PEDAL.
     */
    public static final String AVG_RIGHT_PEDAL_POWER_PERCENTAGE = "avg_right_ppp";
    public static final String MAX_POWER20MIN = "max_power20min";
    public static final String CALORIES_BURN_RATE = "caloriesburnrate";
    public static final String CALORIES = "calories";
    public static final String AVG_SPEED = "avgspeed";
    public static final String AVG_POWER = "avgpower";
    public static final String AVG_HEARTRATE = "avgheartrate";
    public static final String AVG_CADENCE = "avgcadence";
    public static final String AVG_TEMPERATURE = "avgtemperature";
    public static final String MAX_SPEED = "maxspeed";
    public static final String MAX_CADENCE = "maxcadence";
    public static final String MAX_POWER = "maxpower";
    public static final String MAX_HEARTRATE = "maxheartrate";
    public static final String MAX_ALTITUDE = "maxaltitude";
    public static final String MAX_TEMPERATURE = "maxtemperature";
    public static final String MIN_ALTITUDE = "minaltitude";
    public static final String RISE_HEIGHT = "riseheight";
    public static final String DROP_HEIGHT = "dropheight";
    public static final String CALIBRATION_ALT_DIFF = "calibration_alt_diff";

    /**
     * Several lap constant names differ from their stored names, e.g. LAPTOTALSPEED maps to
     * "lap_avg_speed", LAPTOTALHR to "lap_avg_hr" and LAPTOTALCADENCE to "lap_cadence", so code
     * should use the constant rather than build the string from the name.
     */
    public static final String LAPNUM= "lap_num";
    public static final String LAPTIME= "lap_time";
    public static final String LAPPRETIME= "lap_pre_time";
    public static final String LAPAVGTIME= "lap_avg_time";
    public static final String LAPTOTALSPEED= "lap_avg_speed";
    public static final String LAPAVGPRESPEED= "lap_avg_pre_speed";
    public static final String LAPMAXSPEED= "lap_max_speed";
    public static final String LAPPREMAXSPEED= "lap_pre_max_speed";
    public static final String LAPTOTALHR="lap_avg_hr";
    public static final String LAPPREAVGHR="lap_pre_avg_hr";
    public static final String LAPMAXHR= "lap_max_hr";
    public static final String LAPPREMAXHR= "lap_pre_max_hr";
    public static final String LAPTOTALCADENCE="lap_cadence";
    public static final String LAPAPRECADENCE= "lap_pre_cadence";
    public static final String LAPDISTANCE= "lap_distance";
    public static final String LAPPREDISTANCE= "lap_pre_distance";
    public static final String LAPCOUNT= "lap_count";
    public static final String LAPCADENCECOUNT= "lap_cadence_count";


    /**
     * Types are paired with names only inside CREATE_STATEMENT, and some pairs do not share a
     * prefix, such as TRAINING_ITEM_ID with TRAINING_ID_TYPE and FIT_SERIAL_NUMBER with
     * FIT_SERIALNUMBER_TYPE.
     */
    public static final String AVG_RIGHTPEDAL_POWER_PERCENTAGE_TYPE = "REAL";
    public static final String NORMALIZED_POWER_TYPE = "REAL";
    public static final String TRAINING_STRESS_SCORE_TYPE = "REAL";
    public static final String INTENSITY_FACTOR_TYPE = "REAL";
    public static final String MAX_POWER20MIN_TYPE = "REAL";
    public static final String CALIBRATION_ALT_DIFF_TYPE = "REAL";
    /**
     * These three time columns are the only ones besides the key declared NOT NULL with no
     * default, so an insert missing the creation, pause or end time fails with a constraint error.
     */
    public static final String CREATION_TIME_TYPE = "INTEGER NOT NULL";
    public static final String PAUSE_TIME_TYPE = "INTEGER NOT NULL";
    public static final String END_TIME_TYPE = "INTEGER NOT NULL";
    public static final String RISE_HEIGHT_TYPE = "REAL";
    public static final String DROP_HEIGHT_TYPE = "REAL";
    public static final String DISTANCE_TYPE = "REAL";
    public static final String CALORIES_TYPE = "REAL";
    public static final String AVG_SPEED_TYPE = "REAL";
    public static final String AVG_POWER_TYPE = "REAL";
    public static final String AVG_HEARTRATE_TYPE = "REAL";
    public static final String AVG_CADENCE_TYPE = "REAL";
    public static final String AVG_TEMPERATURE_TYPE = "REAL";
    public static final String MAX_SPEED_TYPE = "REAL";
    public static final String MAX_CADENCE_TYPE = "REAL";
    public static final String MAX_POWER_TYPE = "REAL";
    public static final String MAX_HEARTRATE_TYPE = "REAL";
    public static final String MAX_ALTITUDE_TYPE = "REAL";
    public static final String MAX_TEMPERATURE_TYPE = "REAL";
    public static final String MIN_ALTITUDE_TYPE = "REAL";
    public static final String NAME_TYPE = "TEXT"; // allow null
    /**
     * Not final, so CREATE_STATEMENT is computed when the class initializes; this line must stay
     * above CREATE_STATEMENT, since an _ID declared later would still be null then and the
     * statement would name the key column "null".
     */
    public static String _ID = "_id"; // PK
    public static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * Every lap column, counters such as LAPNUM and LAPCOUNT included, is nullable REAL, so under
     * REAL affinity inserting the count 3 stores 3.0.
     */
    public static final String LAPNUM_TYPE= "REAL";
    public static final String LAPTIME_TYPE= "REAL";
    public static final String LAPPRETIME_TYPE= "REAL";
    public static final String LAPAVGTIME_TYPE= "REAL";
    public static final String LAPTOTALSPEED_TYPE= "REAL";
    public static final String LAPAVGPRESPEED_TYPE= "REAL";
    public static final String LAPMAXSPEED_TYPE= "REAL";
    public static final String LAPPREMAXSPEED_TYPE= "REAL";
    public static final String LAPTOTALHR_TYPE= "REAL";
    public static final String LAPPREAVGHR_TYPE= "REAL";
    public static final String LAPMAXHR_TYPE= "REAL";
    public static final String LAPPREMAXHR_TYPE= "REAL";
    public static final String LAPTOTALCADENCE_TYPE= "REAL";
    public static final String LAPAPRECADENCE_TYPE= "REAL";
    public static final String LAPDISTANCE_TYPE= "REAL";
    public static final String LAPPREDISTANCE_TYPE= "REAL";
    public static final String LAPCOUNT_TYPE= "REAL";
    public static final String LAPCADENCECOUNT_TYPE= "REAL";
    /**
     * In the training columns, the integer ones and both REAL rates default to -1, so a row
     * inserted without them reads -1 rather than NULL, while the TEXT trainingName has no default
     * and stays NULL.
     */
    public static final String TRAINING_ITEM_ID = "trainingItemID";
    public static final String TRAINING_NAME = "trainingName";
    public static final String TRAINING_MAX_HR = "trainingMaxHeart";
    public static final String TRAINING_THRESHOLD_HR = "trainingThresholdHR";
    public static final String TRAINING_THRESHOLD_SPEED = "trainingThresholdSpeed";
    public static final String TRAINING_COMPLETION_RATE = "trainingCompletionRate";
    /**
     * An omitted value reads as -1; the same clause is repeated literally in ADD_COLUMN_USER_FTP
     * and ADD_COLUMN_USER_MAX_HR, so a change here must be made there too.
     */
    public static final String USER_DATA_FTP_TYPE = "INTEGER DEFAULT -1";
    public static final String USER_DATA_MAX_HR_TYPE = "INTEGER DEFAULT -1";
    public static final String TRAINING_FTP_TYPE = "INTEGER DEFAULT -1";
    public static final String TRAINING_ID_TYPE = "INTEGER DEFAULT -1";
    public static final String TRAINING_NAME_TYPE = "TEXT";
    public static final String TRAINING_MAX_HR_TYPE = "INTEGER DEFAULT -1";
    public static final String TRAINING_THRESHOLD_HR_TYPE = "INTEGER DEFAULT -1";
    /**
     * REAL DEFAULT -1 stores -1.0 when an insert leaves the value out.
     */
    public static final String TRAINING_THRESHOLD_SPEED_TYPE = "REAL DEFAULT -1";
    public static final String TRAINING_COMPLETION_RATE_TYPE = "REAL DEFAULT -1";
    /**
     * TEXT with no default, so rows that omit it, and rows that already existed when
     * ADD_COLUMN_ROUTE_ID ran, hold NULL.
     */
    public static final String ROUTE_ID = "routeID";
    public static final String ROUTE_ID_TYPE = "TEXT";
    public static final String ROUTE_COMPLETION_RATE      = "routeCompletionRate";
    public static final String ROUTE_COMPLETION_RATE_TYPE = "REAL DEFAULT -1";
    /**
     * fitPath is plain nullable TEXT; the other three fit columns carry defaults.
     */
    public static final String FIT_PATH = "fitPath";
    public static final String FIT_SERIAL_NUMBER = "fitSerialNumber";
    public static final String FIT_PRODUCT_NAME = "fitProductName";
    public static final String FIT_PRODUCT_ID = "fitProductID";
    public static final String FIT_PATH_TYPE = "TEXT";
    public static final String FIT_SERIALNUMBER_TYPE = "INTEGER DEFAULT -1";
    /**
     * The default is a quoted SQL string literal; the single quotes must stay inside this Java
     * string or the clause will not parse.
     */
    public static final String FIT_PRODUCT_NAME_TYPE = "TEXT DEFAULT 'NOZA N1'";
    /**
     * A numeric literal default on a TEXT column; TEXT affinity makes SQLite store it as the text
     * '20017', so reads should use getString.
     */
    public static final String FIT_PRODUCT_ID_TYPE = "TEXT DEFAULT 20017";
    /**
     * Each ALTER string must match the constants above, e.g. this one equals "ALTER TABLE " +
     * TABLE + " ADD COLUMN " + USER_DATA_FTP + " " + USER_DATA_FTP_TYPE + ";". SQLite appends an
     * added column at the end of the table and fails with a duplicate column error if it already
     * exists, so each statement may run only once, and only on a table built without that column.
     */
    public static final String ADD_COLUMN_USER_FTP = "ALTER TABLE tracks ADD COLUMN userDataFTP INTEGER DEFAULT -1;";
    public static final String ADD_COLUMN_USER_MAX_HR = "ALTER TABLE tracks ADD COLUMN userDataMaxHR INTEGER DEFAULT -1;";
    /**
     * When a column is added this way, rows already in the table get the DEFAULT, here -1.
     */
    public static final String ADD_COLUMN_TRAINING_COMPLETION_RATE = "ALTER TABLE tracks ADD COLUMN trainingCompletionRate REAL DEFAULT -1;";
    /**
     * The constant's name says challenge, but the column it adds is routeCompletionRate, the same
     * one as ROUTE_COMPLETION_RATE.
     */
    public static final String ADD_COLUMN_ROUTE_CHALLENGE_RATE = "ALTER TABLE tracks ADD COLUMN routeCompletionRate REAL DEFAULT -1;";
    public static final String ADD_COLUMN_PRODUCT_ID = "ALTER TABLE tracks ADD COLUMN fitProductID TEXT DEFAULT 20017;";
    /**
     * Adds fitProductName with the same quoted default as FIT_PRODUCT_NAME_TYPE, so rows already
     * present get that text.
     */
    public static final String ADD_COLUMN_PROUUCT_NAME = "ALTER TABLE tracks ADD COLUMN fitProductName TEXT DEFAULT 'NOZA N1';";
    public static final String ADD_COLUMN_ROUTE_ID = "ALTER TABLE tracks ADD COLUMN routeID TEXT;";

    /**
     * Protected, unlike ActivityLap's public statement, so only this package and subclasses can
     * read it. The order here sets the layout of a newly created table, while a table grown by the
     * ALTER statements has those seven columns at the end in the order the statements were run, so
     * reads should look columns up by name, not position. The result begins "CREATE TABLE tracks(
     * _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, creationtime INTEGER NOT NULL," and ends
     * "routeID TEXT, routeCompletionRate REAL DEFAULT -1);".
     */
    protected static final String CREATE_STATEMENT =
            "CREATE TABLE " + TABLE + "( "
                    + _ID + " " + _ID_TYPE + ", "
                    + NAME + " " + NAME_TYPE + ", "
                    + CREATION_TIME + " " + CREATION_TIME_TYPE + ", "
                    + PAUSE_TIME + " " + PAUSE_TIME_TYPE + ", "
                    + END_TIME + " " + END_TIME_TYPE + ", "
                    + RISE_HEIGHT + " " + RISE_HEIGHT_TYPE + ", "
                    + DROP_HEIGHT + " " + DROP_HEIGHT_TYPE + ", "
                    + DISTANCE + " " + DISTANCE_TYPE + ", "
                    + CALORIES + " " + CALORIES_TYPE + ", "
                    + CALIBRATION_ALT_DIFF + " " + CALIBRATION_ALT_DIFF_TYPE + ", "

                    + LAPNUM+ " "+ LAPNUM_TYPE+", "
                    + LAPTIME+ " "+ LAPTIME_TYPE+", "
                    + LAPPRETIME+ " "+ LAPPRETIME_TYPE+", "
                    + LAPAVGTIME+ " "+ LAPAVGTIME_TYPE+", "
                    + LAPTOTALSPEED+ " "+ LAPTOTALSPEED_TYPE+", "
                    + LAPAVGPRESPEED+ " "+ LAPAVGPRESPEED_TYPE+", "
                    + LAPMAXSPEED+ " "+ LAPMAXSPEED_TYPE+", "
                    + LAPPREMAXSPEED+ " "+ LAPPREMAXSPEED_TYPE+", "
                    + LAPTOTALHR+ " "+ LAPTOTALHR_TYPE+", "
                    + LAPPREAVGHR+ " "+ LAPPREAVGHR_TYPE+", "
                    + LAPMAXHR+ " "+ LAPMAXHR_TYPE+", "
                    + LAPPREMAXHR+ " "+ LAPPREMAXHR_TYPE+", "
                    + LAPTOTALCADENCE+ " "+ LAPTOTALCADENCE_TYPE+", "
                    + LAPAPRECADENCE+ " "+ LAPAPRECADENCE_TYPE+", "
                    + LAPDISTANCE+ " "+ LAPDISTANCE_TYPE+", "
                    + LAPPREDISTANCE+ " "+ LAPPREDISTANCE_TYPE+", "
                    + LAPCOUNT+ " "+ LAPCOUNT_TYPE+", "
                    + LAPCADENCECOUNT+ " "+ LAPCADENCECOUNT_TYPE+", "


                    + AVG_SPEED + " " + AVG_SPEED_TYPE + ", "
                    + MAX_SPEED + " " + MAX_SPEED_TYPE + ", "
                    + AVG_CADENCE + " " + AVG_CADENCE_TYPE + ", "
                    + MAX_CADENCE + " " + MAX_CADENCE_TYPE + ", "
                    + AVG_POWER + " " + AVG_POWER_TYPE + ", "
                    + MAX_POWER + " " + MAX_POWER_TYPE + ", "
                    + AVG_HEARTRATE + " " + AVG_HEARTRATE_TYPE + ", "
                    + MAX_HEARTRATE + " " + MAX_HEARTRATE_TYPE + ", "
                    + MAX_ALTITUDE + " " + MAX_ALTITUDE_TYPE + ", "
                    + MIN_ALTITUDE + " " + MIN_ALTITUDE_TYPE + ", "
                    + NORMALIZED_POWER + " " + NORMALIZED_POWER_TYPE + ", "
                    + TRAINING_STRESS_SCORE + " " + TRAINING_STRESS_SCORE_TYPE + ", "
                    + INTENSITY_FACTOR + " " + INTENSITY_FACTOR_TYPE + ", "
                    + AVG_RIGHT_PEDAL_POWER_PERCENTAGE + " " + AVG_RIGHTPEDAL_POWER_PERCENTAGE_TYPE + ", "
                    + MAX_POWER20MIN + " " + MAX_POWER20MIN_TYPE + ", "
                    + MAX_TEMPERATURE + " " + MAX_TEMPERATURE_TYPE + ", "
                    + AVG_TEMPERATURE + " " + AVG_TEMPERATURE_TYPE + ", "
                    + TRAINING_ITEM_ID + " " + TRAINING_ID_TYPE + ", "
                    + TRAINING_NAME + " " + TRAINING_NAME_TYPE + ", "
                    + TRAINING_MAX_HR + " " + TRAINING_MAX_HR_TYPE + ", "
                    + TRAINING_THRESHOLD_HR + " " + TRAINING_THRESHOLD_HR_TYPE + ", "
                    + TRAINING_THRESHOLD_SPEED + " " + TRAINING_THRESHOLD_SPEED_TYPE + ", "
                    + TRAINING_COMPLETION_RATE + " " + TRAINING_COMPLETION_RATE_TYPE + ", "
                    + USER_DATA_MAX_HR + " " + USER_DATA_MAX_HR_TYPE+ ", "
                    + USER_DATA_FTP + " " + USER_DATA_FTP_TYPE + ", "
                    + TRAINING_FTP + " " + TRAINING_FTP_TYPE+ ", "
                    + FIT_PATH + " " + FIT_PATH_TYPE + ", "
                    + FIT_SERIAL_NUMBER + " " + FIT_SERIALNUMBER_TYPE + ", "
                    + FIT_PRODUCT_NAME + " " + FIT_PRODUCT_NAME_TYPE + ", "
                    + FIT_PRODUCT_ID + " " + FIT_PRODUCT_ID_TYPE + ", "
                    + ROUTE_ID + " " + ROUTE_ID_TYPE + ", "
                    + ROUTE_COMPLETION_RATE + " " + ROUTE_COMPLETION_RATE_TYPE
                    + ");";


}
