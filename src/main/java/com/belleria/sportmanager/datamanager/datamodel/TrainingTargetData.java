/*
 * Turns one training Action into absolute targets for a rider, using the UserData thresholds.
 * Targets given as percentages become heart rate and power from the calculated thresholds, and
 * speed from the threshold speed. Cadence keeps its raw value. Every bound uses -1 for absent, and
 * the has-methods test for that.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import com.belleria.sportmanager.training.Action;

public class TrainingTargetData {
	public String title;
	public long duration;
	public double distanceM;
	public long remainSec;
	public double remainDistanceM;
	public int curExpandActionIndex = -1;
	public int expandActionCount = -1;
	
	public int heartRateMin = -1;
	public int heartRateMax = -1;
	public int speedMSMin = -1;
	public int speedMSMax = -1;
	public double speedKMHMin = -1;
	public double speedKMHMax = -1;
	public int powerMin = -1;
	public int powerMax = -1;
	public int cadenceMin = -1;
	public int cadenceMax = -1;

	public int powerConStart = -1;
	public int powerConEnd = -1;
	
	/**
	 * The index and count are stored as given; only the Action and UserData values are converted.
	 */
	public TrainingTargetData(Action action, UserData userData, int curExpandActionIndex, int expandActionCount) {
	    int hr = userData.getCalculatorHR();
	    int ftp = userData.getCalculatorFTP();

		title = action.title;
		// Duration and distance become -1 when the action has none, so hasDuration and
		// hasDistanceM return false.
		duration = action.hasDuration() ? action.duration : -1;
		distanceM = action.hasDistance() ? action.distance : -1;
		this.curExpandActionIndex = curExpandActionIndex;
		this.expandActionCount = expandActionCount;

		heartRateMin = convertTargetValue(action.hrmMin, hr);
		heartRateMax = convertTargetValue(action.hrmMax, hr);
		speedMSMin = convertTargetValue(action.spdMin, userData.thresholdSpeedMS);
		speedMSMax = convertTargetValue(action.spdMax, userData.thresholdSpeedMS);
		// Km/h is derived only for a present bound; 5 m/s gives 18.0. Absent bounds stay at -1.
		if (speedMSMin >= 0) {
			speedKMHMin = (3.6*speedMSMin);
		}
		if (speedMSMax >= 0) {
			speedKMHMax = (3.6*speedMSMax);
		}
		powerMin = convertTargetValue(action.getCheckFTPValueMin(), ftp);
		powerMax = convertTargetValue(action.getCheckFTPValueMax(), ftp);
		// A threshold of -1 makes convertTargetValue return the cadence target unchanged.
		cadenceMin = convertTargetValue(action.rpmMin, -1);
		cadenceMax = convertTargetValue(action.rpmMax, -1);

		powerConStart = convertTargetValue(action.ftpConStart, ftp);
		powerConEnd = convertTargetValue(action.ftpConEnd, ftp);
	}
	
	/**
	 * Duration and distance require a value above 0, while the other bounds accept 0.
	 */
	public boolean hasDuration() {
		return (duration > 0);
	}
	
	public boolean hasDistanceM() {
		return (distanceM > 0);
	}

	public boolean hasHeartRateMin() {
		return (heartRateMin >= 0);
	}
	
	public boolean hasHeartRateMax() {
		return (heartRateMax >= 0);
	}

	public boolean hasSpeedMin() {
		return (speedMSMin >= 0);
	}
	
	public boolean hasSpeedMax() {
		return (speedMSMax >= 0);
	}

	public boolean hasPowerMin() {
		return (powerMin >= 0);
	}
	
	public boolean hasPowerMax() {
		return (powerMax >= 0);
	}

	public boolean hasCadenceMin() {
		return (cadenceMin >= 0);
	}
	
	public boolean hasCadenceMax() {
		return (cadenceMax >= 0);
	}

	public boolean hasPowerConStart() {
		return (powerConStart >= 0);
	}

	public boolean haspowerConEnd() {
		return (powerConEnd >= 0);
	}

	// A target given as a percentage is scaled by the threshold; without a threshold the raw target is kept.
	private int convertTargetValue(int target, double threshold) {
		int result = target;
		// For example, target 80 with threshold 150 gives round(150 * 0.8) = 120.
		if (target >= 0 && threshold >= 0) {
			result = Math.round((float)(threshold * (target / 100.0)));
		} else if (target < 0) {
			result = -1;
		}
		return result;
	}
}
