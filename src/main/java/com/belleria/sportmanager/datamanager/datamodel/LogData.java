/*
 * One logged sample of position and sensor values; several fields start at -1 or at NULL_VALUE to
 * mark no reading.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public class LogData {
	
	public static double NULL_VALUE = -99999;

	public double mDistance;

	public double mAltitude = 0;
	
	public double mSpeed = -1;
	
	public long mTime = 0;
	
	public double mHeartRate = -1;
	public double mCadence = -1;
	public double mPower = -1;
	public int mRightPedal = 0;
	
	public double mSlope = 0;
	
	public double mTemperature = 0;
	
	public double mOrientation = 0;
	
	public LatLong mLatLong;
	public float mAccuracy = 0;
	public float mBearing = 0;

	/**
	 * Field initializers run before this body, so mRightPedal ends at (int)NULL_VALUE, -99999, not
	 * 0.
	 */
	public LogData(){
		mRightPedal = (int)NULL_VALUE;
	}
	public double mLeftPS = NULL_VALUE;
	public double mRightPS = NULL_VALUE;
	public double mLeftTE = NULL_VALUE;
	public double mRightTE = NULL_VALUE;
	
}
