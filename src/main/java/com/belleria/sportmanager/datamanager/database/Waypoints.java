/*
 * Defines the SQLite schema for recorded track points: each column name is paired with its type
 * clause, and CREATE_STATEMENT is built from them. Callers that use these constants instead of
 * literal names follow any rename made here in both the schema and their queries. CREATE_STATEMENT
 * lists the columns in the same order as the constants.
 */
package com.belleria.sportmanager.datamanager.database;

public class Waypoints{
	public static final String TABLE = "waypoints";

	public static final String _ID = "_id";
	/**
	 * With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
	 */
	public static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";

	public static final String LATITUDE = "latitude";
	/**
	 * Latitude, longitude, time, speed and segment are the only NOT NULL columns, so every insert
	 * must supply them; the REAL columns declared after them may be left null.
	 */
	public static final String LATITUDE_TYPE = "REAL NOT NULL";

	public static final String LONGITUDE = "longitude";
	public static final String LONGITUDE_TYPE = "REAL NOT NULL";

	public static final String TIME = "time";
	public static final String TIME_TYPE = "INTEGER NOT NULL";
	
	public static final String SPEED = "speed";
	public static final String SPEED_TYPE = "REAL NOT NULL";

	/**
	 * SEGMENT maps to the column tracksegment, so code must use the constant rather than the word
	 * segment.
	 */
	public static final String SEGMENT = "tracksegment";
	public static final String SEGMENT_TYPE = "INTEGER NOT NULL";

	public static final String ACCURACY = "accuracy";
	public static final String ACCURACY_TYPE = "REAL";

	public static final String ALTITUDE = "altitude";
	public static final String ALTITUDE_TYPE = "REAL";

	public static final String BEARING = "bearing";
	public static final String BEARING_TYPE = "REAL";

	public static final String SLOPE = "slope";
	public static final String SLOPE_TYPE = "REAL";

	public static final String HEARTRATE = "heartrate";
	public static final String HEARTRATE_TYPE = "REAL";

	public static final String CADENCE = "cadence";
	public static final String CADENCE_TYPE = "REAL";

	public static final String POWER = "power";
	public static final String POWER_TYPE = "REAL";

	public static final String TEMPERATURE = "temperature";
	public static final String TEMPERATURE_TYPE = "REAL";

	public static final String DISTANCE = "distance";
	public static final String DISTANCE_TYPE = "REAL";
	
	/**
	 * These five column names use mixed case; SQLite matches column names without regard to case.
	 */
	public static final String LEFTPS = "LeftPS";
	public static final String LEFTPS_TYPE = "REAL";
	
	public static final String RIGHTPS = "RightPS";
	public static final String RIGHTPS_TYPE = "REAL";
	
	public static final String LEFTTE = "LeftTE";
	public static final String LEFTTE_TYPE = "REAL";
	
	public static final String RIGHTTE = "RightTE";
	public static final String RIGHTTE_TYPE = "REAL";
	
	public static final String RIGHTPEDAL = "RightPEDAL";
	public static final String RIGHTPEDAL_TYPE = "REAL";

	/**
	 * Each column is joined as name, space, type, with a comma between columns and none after the
	 * last before the closing parenthesis. A new column needs its own constant pair and an entry
	 * here before that final one.
	 */
	public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE + "( "
			+ _ID + " " + _ID_TYPE + ", "
			+ LATITUDE + " " + LATITUDE_TYPE + ", "
			+ LONGITUDE + " " + LONGITUDE_TYPE +", "
			+ TIME +" " + TIME_TYPE +", "
			+ SPEED +" " + SPEED_TYPE +", "
			+ SEGMENT +" " + SEGMENT_TYPE +", "
			+ ACCURACY + " " + ACCURACY_TYPE + ", "
			+ ALTITUDE + " " + ALTITUDE_TYPE + ", "
			+ BEARING + " " + BEARING_TYPE + ", "
			+ SLOPE + " " + SLOPE_TYPE + ", "
			+ HEARTRATE + " " + HEARTRATE_TYPE + ", "
			+ CADENCE + " " + CADENCE_TYPE + ", "
			+ POWER + " " + POWER_TYPE + ", "
			+ TEMPERATURE + " " + TEMPERATURE_TYPE + ", "
			+ DISTANCE + " " + DISTANCE_TYPE + ", "
			+ LEFTPS + " " + LEFTPS_TYPE + ", "
			+ RIGHTPS + " " + RIGHTPS_TYPE + ", "
			+ LEFTTE + " " + LEFTTE_TYPE + ", "
			+ RIGHTTE + " " + RIGHTTE_TYPE + ", "
			+ RIGHTPEDAL + " " + RIGHTPEDAL_TYPE + ");";
	
}
