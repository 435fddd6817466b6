/*
 * Values for a training challenge; every field starts at -1 until it is assigned.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public class ChallengeTrainingData {
	
	 public float speedMS = -1;
	 public float speedKMH = -1;
	 public float distM = -1;
	 public int heartRate = -1;
	 public int power = -1;
	 
	 public float completionRate = -1;
	
}
