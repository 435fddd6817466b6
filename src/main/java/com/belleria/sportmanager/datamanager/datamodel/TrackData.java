/*
 * Accumulates the statistics of one recorded workout: running totals with their sample counts,
 * maxima, per-lap totals, training thresholds and derived power scores, plus the log entries and
 * position list. Other code updates the public fields directly, and the getters only combine them,
 * turning each total into an average by dividing by its own count. Where that count is zero, a
 * getter returns -1, or 0 in a few cases, so no division by zero happens. Timing is built from
 * mStartTime, mEndTime and mPauseTime; mEndTime of -1 means the track is still running, so the
 * current clock is used. Lap values cover only the stretch since the current lap began, and lap
 * timer time is derived from the whole-track timer time.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import android.util.Log;

import java.util.ArrayList;

public class TrackData {
    public long mStartTime;
    /**
     * Stays -1 while the track runs; the time getters then read the current clock instead.
     */
    public long mEndTime;
    /**
     * Total paused time, subtracted from elapsed time to give timer time.
     */
    public long mPauseTime;
    public double mTripDist;
    public double mCalories;
    public double mCaloriesBurnRate;
    public double mRiseHeight;
    public double mDropHeight;
    public double mMaxAltitude;
    public double mMinAltitude;
    public double mCalibrationAltDiff;

	/**
	 * Each total below is divided by its matching count in an average getter, so a total and its
	 * count must be updated together.
	 */
	public int mLogCount;
	public int mLogSpeedCount;
    public int mLogCandenceCount;
    public int mLogHeartRateCount;
    public int mLogPowerCount;
    public int mLogLeftPSCount;
    public int mLogRightPSCount;
    public int mLogLeftTECount;
    public int mLogRightTECount;
    public double mTotalSpeed;
    public double mTotalHeartRate;
    public double mTotalCandence;
    public double mTotalPower;
    public double mTotalTemperature;
    public double mTotalLeftPS;
    public double mTotalRightPS;
    public double mTotalLeftTE;
    public double mTotalRightTE;
    /**
     * The constructor starts these maxima at -1 to mean no value yet, except mMaxTemperature,
     * which starts at 0.
     */
    public double mMaxSpeed;
    public double mMaxCandence;
    public double mMaxPower;
    public double mMaxHeartRate;
    public double mMaxTemperature;

    public int mLapCount;
    public int mLapCandenceCount;
    public int mLapNum;
    public long mLapStartTime;
    public long mLapEndTime;
    public long mLapElapsedTime;
    /**
     * The lap "Pre" fields are only initialised here; no getter reads them.
     */
    public long mLapPreTime;
    public long mLapAvgTime;
    public double mLapTotalSpeed;
    public double mLapAvgPreSpeed;
    public double mLapTotalHeartRate;
    public int mLapHeartRateCount;
    public double mLapAvgPreHeartRate;
    public double mLapTotalCandence;
    public double mLapAvgPreCandence;
    public double mLapTotalPower;
    public int mLapPowerCount;
    public double mLapAvgPrePower;
    public double mLapDistance;
    public double mLapPreDistance;
    public double mLapMaxSpeed;
    public double mLapPreMaxSpeed;
    public double mLapMaxHeartRate;
    public double mLapPreMaxHeartRate;
    public double mLapMaxCadence;
    public double mLapMaxPower;
    public int mLapSpeedCount;
    public long mLapTimerTime;
    /**
     * Track timer time at which the current lap began; getLapTimerTime subtracts it from the total
     * timer time.
     */
    public long mLapStartTimerTime;

    public int mSpeedTimeCount;
    public double mVerticalAltitude;
    
    public int elementCount;
    public long theFourthPowerSum;
    
    public int lapElementCount;
    public long lapTheFourthPowerSum;
    
    public long mRecordDistance;
    
    public long mTrainingItemID;
    public String mTrainingName;
    public int mTrainingMaxHR;
    public int mTrainingThresholdHR;
    public float mTrainingThresholdSpeed;
    public int mTrainingFTP;
    
    public double mTSS;
    public double mNP;
    public double mIF;
    /**
     * Window of the most recent power values, kept to at most 1200 entries by addPower20Min.
     */
    public ArrayList<Integer> m_ListPower20Min;
    public int mAvgRightPedalPowerPercentage;
    public double mTotalRightPedal;
    public double mMaxPower20Min;

    public long fitSerialNumber;
    public String fitProductName;
    public String fitProductID;

    public ArrayList<LogData> mLogData;
	public ArrayList<LatLong> mLatLongArray;
    public int mLogRightPedalPowerPercentCount;

    public int mId;
    
    public TrackData() {
        mId = 0;
        // The track and the first lap share the construction time as their start, and lap
        // numbering starts at 1.
        mStartTime = System.currentTimeMillis();
        mEndTime = -1;
        mPauseTime = 0;
        mTripDist = 0;
        mCalories = 0;
        mCaloriesBurnRate = 0;
        mRiseHeight = 0;
        mDropHeight = 0;
        
        mLogCount = 0;
        mLogSpeedCount = 0;
        mLogCandenceCount = 0;
        mLogHeartRateCount = 0;
        mLogPowerCount = 0;
        mLogLeftPSCount = 0;
        mLogRightPSCount = 0;
        mLogLeftTECount = 0;
        mLogRightTECount = 0;
        mLogRightPedalPowerPercentCount = 0;
        mMaxSpeed = -1;
        mMaxCandence = -1;
        mMaxPower = -1;
        mMaxHeartRate = -1;
        
        mLapCount = 0;
        mLapCandenceCount = 0;
        mLapNum = 1;
        mLapStartTime = System.currentTimeMillis();
        mLapEndTime = 0;
        mLapElapsedTime = 0;
        mLapPreTime = 0;
        mLapAvgTime = 0;
        mLapStartTimerTime = 0;
        
        mTotalSpeed = 0;
        mTotalHeartRate = 0;
        mTotalCandence = 0;
        mTotalPower = 0;
        mTotalTemperature = 0;
        mTotalLeftPS = 0;
        mTotalRightPS = 0;
        mTotalLeftTE = 0;
        mTotalRightTE = 0;
        mLapTotalSpeed = 0;
        mLapAvgPreSpeed = 0;
        mLapTotalHeartRate = 0;
        mLapAvgPreHeartRate = 0;
        mLapTotalCandence = 0;
        mLapAvgPreCandence = 0;
        mLapTotalPower = 0;
        mLapAvgPrePower = 0;
        mLapDistance = 0;
        mLapPreDistance = 0;
        mLapMaxSpeed = 0;
        mLapPreMaxSpeed = 0;
        mLapMaxHeartRate = 0;
        mLapPreMaxHeartRate = 0;
        mSpeedTimeCount = 0;
        mVerticalAltitude = 0;
        
        elementCount = 0;
        theFourthPowerSum = 0;
        
        lapElementCount = 0;
        lapTheFourthPowerSum = 0;
        
        mRecordDistance = 0;
        
        // Training settings and derived scores use -1 for not set.
        mTrainingItemID = -1;
        mTrainingName = "";
        mTrainingMaxHR = -1;
        mTrainingThresholdHR = -1;
        mTrainingThresholdSpeed = -1;
        mTrainingFTP = -1;
        mTSS = -1;
        mNP = -1;
        mIF = -1;
        m_ListPower20Min = new ArrayList<>();
        mAvgRightPedalPowerPercentage = 0;
        mMaxPower20Min = -1;
        mMaxTemperature = 0;
        fitSerialNumber = -1;
        
        mLogData = new ArrayList<>();
		mLatLongArray = new ArrayList<>();
    }

    /**
     * Appends, then drops the oldest value once the list exceeds 60*20 = 1200 entries, so it holds
     * only the latest 1200 values.
     */
    public void addPower20Min(int power) {
        m_ListPower20Min.add(power);

        if (m_ListPower20Min.size()>60*20)
            m_ListPower20Min.remove(0);
    }
    
    /**
     * Timer time excludes pauses: start 0, now 600000 ms and 60000 ms paused give 540000 ms.
     */
    public long getTotalTimerTime() {
        long endTimeMS = (mEndTime == -1) ? System.currentTimeMillis(): mEndTime;
        
        return endTimeMS - mStartTime - mPauseTime;
    }
    
    /**
     * Returns -1 when no speed sample was logged and 0 when no timer time has passed.
     */
    public double getAvgSpeed() {
        if (mLogSpeedCount == 0) {
            return -1;
        }
        
        long totalTimerTime = getTotalTimerTime();
        double avgSpeed;
        if (totalTimerTime == 0) {
            avgSpeed = 0;
        } else {
            // Metres over seconds, times 3.6 for km/h: 1000 m in 200000 ms gives 1000 * 3.6 / 200
            // = 18.
            avgSpeed = mTripDist * 3.6 / (totalTimerTime / 1000.0);
        }
        return avgSpeed;
    }
    
    /**
     * Up to 500 logs the mean of the logged speeds is used; beyond that, distance over timer time.
     * With no logs it returns 0, not -1.
     */
    public double getAvgSpeed_V2() {
        if (mLogCount == 0) {
            return 0;
        } else {
            if (mLogCount > 500) {
                return getAvgSpeed();
            } else {
                return mTotalSpeed / mLogCount;
            }
        }
    }
    
    /**
     * This and the following average getters return -1 when their sample count is zero.
     */
    public double getAvgHeartRate() {
        if (mLogHeartRateCount == 0) {
            return -1;
        } else {
            return mTotalHeartRate / mLogHeartRateCount;
        }
    }

    public double getAvgCandence() {
        if (mLogCandenceCount == 0) {
            return -1;
        } else {
            return mTotalCandence / mLogCandenceCount;
        }
    }

    public double getAvgPower() {
        if (mLogPowerCount == 0) {
            return -1;
        } else {
            return mTotalPower / mLogPowerCount;
        }
    }

    public double getAvgLeftPS() {
        if (mLogLeftPSCount == 0) {
            return -1;
        } else {
            return mTotalLeftPS / mLogLeftPSCount;
        }
    }

    public double getAvgRightPS() {
        if (mLogRightPSCount == 0) {
            return -1;
        } else {
            return mTotalRightPS / mLogRightPSCount;
        }
    }

    public double getAvgLeftTE() {
        if (mLogLeftTECount == 0) {
            return -1;
        } else {
            return mTotalLeftTE / mLogLeftTECount;
        }
    }

    public double getAvgRightTE() {
        if (mLogRightTECount == 0) {
            return -1;
        } else {
            return mTotalRightTE / mLogRightTECount;
        }
    }

    /**
     * Unlike getTotalTimerTime, elapsed time includes paused time.
     */
    public long getTotalElapsedTime() {
        long endTimeMS = (mEndTime == -1) ? System.currentTimeMillis(): mEndTime;
        
        return endTimeMS - mStartTime;
    }
    
    /**
     * Averages over mLapCount, not mLapSpeedCount, and returns 0 rather than -1 for an empty lap.
     */
    public double getLapAvgSpeed() {
        if (mLapCount == 0) {
            return 0;
        } else {
            return mLapTotalSpeed / mLapCount;
        }
    }

    /**
     * Returns -1 if the lap logged no speed sample and 0 if no lap timer time has passed.
     */
    public double getLapAvgSpeedByLapDistanceTime() {
        if (mLapSpeedCount == 0) {
            return -1;
        }

        long lapTimerTime = getLapTimerTime();
        Log.i("lapp", "lapTimerTime=" + lapTimerTime);
        if (lapTimerTime != 0){
            Log.i("lapp", "mLapDistance=" + mLapDistance  + "lag avg = "+ mLapDistance * 3600 / lapTimerTime);
            // Metres per millisecond times 3600 gives km/h: 500 m over 100000 ms gives 500 * 3600
            // / 100000 = 18.
            return mLapDistance * 3600 / lapTimerTime;
        } else {
            return 0;
        }
    }

    public double getLapAvgHeartRate() {
        if (mLapHeartRateCount == 0) {
            return -1;
        } else {
            return mLapTotalHeartRate / mLapHeartRateCount;
        }
    }

    public double getLapAvgCandence() {
        if (mLapCandenceCount == 0) {
            return -1;
        } else {
            return mLapTotalCandence / mLapCandenceCount;
        }
    }

    public double getLapAvgPower() {
        if (mLapPowerCount == 0) {
            return -1;
        } else {
            return mLapTotalPower / mLapPowerCount;
        }
    }

    /**
     * mLapEndTime starts at 0, so this is meaningful only once other code has set the lap end.
     */
    public long getLapTotalElapsedTime() {
        return mLapEndTime - mLapStartTime;
    }
    
    /**
     * Also stores the result in mLapTimerTime, so each call refreshes that field.
     */
    public long getLapTimerTime() {
        long totalTimerTime = getTotalTimerTime();
        mLapTimerTime = totalTimerTime - mLapStartTimerTime;
        return mLapTimerTime;
    }
    
    /**
     * Divides the speed total by mSpeedTimeCount rather than by mLogCount as getAvgSpeed_V2 does.
     */
    public double getRideAvgSpeed() {
        if (mSpeedTimeCount == 0) {
            return 0;
        } else {
            return mTotalSpeed / mSpeedTimeCount;
        }
    }

    /**
     * Temperature is averaged over every log entry, and 0 is returned when there are none.
     */
    public double getAvgTemperature() {
        if (mLogCount == 0) {
            return 0;
        } else {
            return mTotalTemperature / mLogCount;
        }
    }
}
