/*
 * Carries one snapshot of live ride values, where -1 on a numeric field means no value has been
 * supplied. Each has* method tests its field against zero, so a reading of exactly 0 counts as
 * present.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import android.text.TextUtils;

import java.util.ArrayList;

public class FieldData {
	
	public String routeGUID;
	
	public long timerTimeMS = 0;
	
	public float speedMS = -1;
	public float speedKMH = -1;
	
	public int cadence = -1;
	
	public int power = -1;
	public double power_NP = -1;
	public double power_TSS = -1;
	public double power_IF = -1;
	
	public int heartRate = -1;
	
	/**
	 * The totals start at 0 rather than -1, so they cannot show an absent value and have no has*
	 * check.
	 */
	public float totalDistM = 0;
	public double totalKilocalorie = 0;
	
	/**
	 * This field is boxed, so a missing slope is null rather than a sentinel number; it starts as
	 * null.
	 */
	public Double slope;
	
	public ArrayList <LatLong> latLongList;
	
	public int recent3sPower = -1;
	public int recent30sPower = -1;
	public int recent3MinsPower = -1;
	public int recent20MinsPower = -1;
	
	public ChallengeRouteData challengeRouteData = null;
	public ChallengeTrainingData challengeTrainingData = null;
	
	/**
	 * TextUtils.isEmpty treats both null and an empty string as no route.
	 */
	public boolean hasRouteData(){
		return !TextUtils.isEmpty(routeGUID);
	}
	
	public boolean hasPowerTSS(){
		return power_TSS >= 0;
	}
	
	public boolean hasPowerNP(){
		return power_NP >= 0;
	}
	
	public boolean hasPowerIF(){
		return power_IF >= 0;
	}
	
	public boolean hasPowerSensor(){
		return power >= 0;
	}
	
	public boolean hasHeartRateSensor(){
		return heartRate >= 0;
	}
	
	public boolean hasCadenceSensor(){
		return cadence >= 0;
	}
	
	public boolean hasSpeedSensor(){
		return speedMS >= 0;
	}
	
	public boolean hasRecent3sPower(){
		return recent3sPower >= 0;
	}
	
	public boolean hasRecent30sPower(){
		return recent30sPower >= 0;
	}
	
	public boolean hasRecent3MinsPower(){
		return recent3MinsPower >= 0;
	}
	
	public boolean hasRecent20MinsPower(){
		return recent20MinsPower >= 0;
	}
	
	/**
	 * Returns the last element of latLongList as the current position, so the newest position is
	 * the one appended last. Returns null when the list is null or empty.
	 */
	public LatLong getNowLatLong(){
		
		if(latLongList == null || latLongList.size() <= 0)
			return null;
		
		return latLongList.get(latLongList.size() - 1);
	}
	
}
