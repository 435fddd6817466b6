/*
 * Defines the SQLite schema of the Laps table as string constants: one column-name constant and
 * one type constant per column, joined into CREATE_STATEMENT. Every column except the
 * auto-increment primary key is NOT NULL with no default, so an insert must supply all nineteen of
 * them or SQLite rejects the row.
 */
package com.belleria.sportmanager.datamanager.database;

public class ActivityLap {

    public static final String TABLE = "Laps";
    /**
     * Stored as a NOT NULL integer; no FOREIGN KEY clause is declared, so SQLite does not check
     * this value against any other table.
     */
    public static final String SEGMENT = "tracksegment";
    /**
     * Unlike the other names this field is not final, so CREATE_STATEMENT is built when the class
     * initializes rather than at compile time; this line must stay above CREATE_STATEMENT, or _ID
     * would still be null then and the statement would name the key column "null", and reassigning
     * _ID later does not change the statement already built.
     */
    public static String _ID = "_id"; // PK
    public static final String ENDTIME = "endtime"; // 結束時間
    public static final String TIMERTIME = "timertime";
    public static final String ELAPSEDTIME = "elapsedtime";
    public static final String DISTANCE = "distance";
    public static final String CALORIES = "calories";
    public static final String AVGSPEED = "avgspeed";
    public static final String MAXSPEED = "maxspeed";
    public static final String AVGHEARTRATE = "avgheartrate";
    public static final String MAXHEARTRATE = "maxheartrate";
    public static final String AVGCADENCE = "avgcadence";
    public static final String MAXCADENCE = "maxcadence";
    public static final String AVGPOWER = "avgpower";
    public static final String MAXPOWER = "maxpower";
    public static final String TOTALASCENT = "totalascent";
    public static final String TOTALDESCENT = "totaldescent";
    public static final String MAXALTITUDE = "maxaltitude";
    public static final String MINALTITUDE = "minaltitude";
    public static final String STARTTIME = "starttime";

    /**
     * AUTOINCREMENT makes SQLite issue ids larger than any used before, so ids of deleted laps are
     * not handed out again.
     */
    public static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String SEGMENT_TYPE = "INTEGER NOT NULL";
    public static final String ENDTIME_TYPE = "INTEGER NOT NULL";
    public static final String CALORIES_TYPE = "REAL NOT NULL";
    public static final String ELAPSEDTIME_TYPE = "INTEGER NOT NULL";
    public static final String DISTANCE_TYPE = "REAL NOT NULL";
    public static final String STARTTIME_TYPE = "INTEGER NOT NULL";
    public static final String TIMERTIME_TYPE = "INTEGER NOT NULL";
    public static final String AVGSPEED_TYPE = "REAL NOT NULL";
    public static final String MAXSPEED_TYPE = "REAL NOT NULL";
    public static final String AVGHEARTRATE_TYPE = "REAL NOT NULL";
    public static final String MAXHEARTRATE_TYPE = "REAL NOT NULL";
    public static final String AVGCADENCE_TYPE = "REAL NOT NULL";
    public static final String MAXCADENCE_TYPE = "REAL NOT NULL";
    public static final String AVGPOWER_TYPE = "REAL NOT NULL";
    public static final String MAXPOWER_TYPE = "REAL NOT NULL";
    public static final String TOTALASCENT_TYPE = "REAL NOT NULL";
    public static final String TOTALDESCENT_TYPE = "REAL NOT NULL";
    public static final String MAXALTITUDE_TYPE = "REAL NOT NULL";
    public static final String MINALTITUDE_TYPE = "REAL NOT NULL";

    /**
     * The order here, not the declaration order, sets the table layout: starttime and timertime
     * come last, so a SELECT * cursor returns them at the end; the statement starts "CREATE TABLE
     * Laps( _id INTEGER PRIMARY KEY AUTOINCREMENT, tracksegment INTEGER NOT NULL," and ends
     * "timertime INTEGER NOT NULL);".
     */
    public static final String CREATE_STATEMENT =
            "CREATE TABLE " + TABLE + "( "
                    + _ID + " " + _ID_TYPE + ", "
                    + SEGMENT + " " + SEGMENT_TYPE + ", "
                    + ENDTIME + " " + ENDTIME_TYPE + ", "
                    + ELAPSEDTIME + " " + ELAPSEDTIME_TYPE + ", "
                    + DISTANCE + " " + DISTANCE_TYPE + ", "
                    + CALORIES + " " + CALORIES_TYPE + ", "
                    + AVGSPEED + " " + AVGSPEED_TYPE + ", "
                    + MAXSPEED + " " + MAXSPEED_TYPE + ", "
                    + AVGHEARTRATE + " " + AVGHEARTRATE_TYPE + ", "
                    + MAXHEARTRATE + " " + MAXHEARTRATE_TYPE + ", "
                    + AVGCADENCE + " " + AVGCADENCE_TYPE + ", "
                    + MAXCADENCE + " " + MAXCADENCE_TYPE + ", "
                    + AVGPOWER + " " + AVGPOWER_TYPE + ", "
                    + MAXPOWER + " " + MAXPOWER_TYPE + ", "
                    + TOTALASCENT + " " + TOTALASCENT_TYPE + ", "
                    + TOTALDESCENT + " " + TOTALDESCENT_TYPE + ", "
                    + MAXALTITUDE + " " + MAXALTITUDE_TYPE + ", "
                    + MINALTITUDE + " " + MINALTITUDE_TYPE + ", "
                    + STARTTIME + " " + STARTTIME_TYPE + ", "
                    + TIMERTIME + " " + TIMERTIME_TYPE
                    + ");";
}
