/*
 * Plain holder for one distance, altitude, slope and time sample.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public class SlopeData {
	public double distance;
	public double alt;
	public double avgslope;
	public double timestamp;
	public boolean isAddToRegression = false;
}
