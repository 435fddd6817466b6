/*
 * Looks up, once per cursor, the position of each summary column a query may return, so rows can
 * then be read by index instead of by name. The constructor asks the Cursor for every column name
 * and stores each result in a package-private int field, which code in the same package reads.
 * Cursor.getColumnIndex returns -1 for a column the query did not select, so a field holding -1
 * means that value is not in this cursor.
 */
package com.belleria.sportmanager.datamanager.database;

import android.database.Cursor;

public class SummaryColIndex {
	
	/**
	 * The indexes depend only on the cursor's set of columns, not on its current row, so one
	 * instance can serve every row of that cursor. A cursor built from a different projection
	 * needs a new instance.
	 */
	public SummaryColIndex(Cursor cursor) {
		colIndexID = cursor.getColumnIndex(ActivityTrack._ID);
		colIndexCreationTime = cursor.getColumnIndex("creationtime");
		colIndexEndTime = cursor.getColumnIndex("endtime");
		colIndexDistance = cursor.getColumnIndex("distance");
		colIndexPauseTime = cursor.getColumnIndex("pausetime");
		colIndexAvgSpeed = cursor.getColumnIndex("avgspeed");
		colIndexMaxSpeed = cursor.getColumnIndex("maxspeed");
		colIndexAvgHeartRate = cursor.getColumnIndex("avgheartrate");
		colIndexMaxHeartRate = cursor.getColumnIndex("maxheartrate");
		colIndexAvgCadence = cursor.getColumnIndex("avgcadence");
		colIndexMaxCadence = cursor.getColumnIndex("maxcadence");
		colIndexAvgPower = cursor.getColumnIndex("avgpower");
		colIndexMaxPower = cursor.getColumnIndex("maxpower");
		colIndexFitPath = cursor.getColumnIndex("fitPath");
		colIndexTrainingItemID = cursor.getColumnIndex("trainingItemID");
		colIndexRouteID = cursor.getColumnIndex("routeID");
		colIndexNP = cursor.getColumnIndex("normalized_power");
		// This name must keep matching the column name the query produces, or this index stays -1.
		colIndexIF = cursor.getColumnIndex("intensity_facor");
		colIndexTSS = cursor.getColumnIndex("training_stress_score");
		colIndexTrainingMaxHR = cursor.getColumnIndex("trainingMaxHeart");
		colIndexTrainingThresholdHR = cursor.getColumnIndex("trainingThresholdHR");
		colIndexTrainingFTP = cursor.getColumnIndex("trainingFTP");
		colIndexTrainingSpeed = cursor.getColumnIndex("trainingThresholdSpeed");
		colIndexUserFTP = cursor.getColumnIndex("userDataFTP");
		colIndexUserMaxHR = cursor.getColumnIndex("userDataMaxHR");
		colIndexMaxPower20Min = cursor.getColumnIndex("max_power20min");
		colIndexRiseHeight = cursor.getColumnIndex("riseheight");
		colIndexDropHeight = cursor.getColumnIndex("dropheight");
		colIndexTotalKilocalorie = cursor.getColumnIndex("calories");
		colIndexRouteCompletionRate = cursor.getColumnIndex("routeCompletionRate");
		colIndexTrainingCompletionRate = cursor.getColumnIndex("trainingCompletionRate");
		colIndexFitProductID = cursor.getColumnIndex("fitProductID");
		colIndexFitProductName = cursor.getColumnIndex("fitProductName");
		colIndexFitSerialNumber = cursor.getColumnIndex("fitSerialNumber");
	}
	
	/**
	 * The constructor assigns every field, so each -1 here is always replaced by the result of
	 * getColumnIndex.
	 */
	int colIndexID = -1;
	int colIndexCreationTime = -1;
	int colIndexEndTime = -1;
	int colIndexDistance = -1;
	int colIndexPauseTime = -1;
	int colIndexAvgSpeed = -1;
	int colIndexMaxSpeed = -1;
	int colIndexAvgHeartRate = -1;
	int colIndexMaxHeartRate = -1;
	int colIndexAvgCadence = -1;
	int colIndexMaxCadence = -1;
	int colIndexAvgPower = -1;
	int colIndexMaxPower = -1;
	int colIndexFitPath = -1;
	int colIndexTrainingItemID = -1;
	int colIndexRouteID = -1;
	int colIndexNP = -1;
	int colIndexIF = -1;
	int colIndexTSS = -1;
	int colIndexTrainingMaxHR = -1;
	int colIndexTrainingThresholdHR = -1;
	int colIndexTrainingFTP = -1;
	int colIndexTrainingSpeed = -1;
	int colIndexUserFTP = -1;
	int colIndexUserMaxHR = -1;
	int colIndexMaxPower20Min = -1;
	int colIndexRiseHeight = -1;
	int colIndexDropHeight = -1;
	int colIndexTotalKilocalorie = -1;
	// fit file info
	int colIndexFitProductID = -1;
	int colIndexFitProductName = -1;
	int colIndexFitSerialNumber = -1;
	
	/**
	 * These two are declared after the fit file fields but looked up before them, and field order
	 * does not affect the indexes.
	 */
	int colIndexRouteCompletionRate = -1; 
	int colIndexTrainingCompletionRate = -1; 
	
}
