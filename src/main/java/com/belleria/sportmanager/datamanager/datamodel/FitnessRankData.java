/*
 * A serializable min/max range in which a negative bound counts as absent.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import java.io.Serializable;

public class FitnessRankData  implements Serializable{
	
	/**
	 * Both bounds are always set here, so the -1 defaults never remain.
	 */
	public FitnessRankData(int minValue, int maxValue){
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	public int maxValue = -1;
	public int minValue = -1;
	
	public boolean hasMinValue(){
		return minValue >= 0;
	}
	
	public boolean hasMaxValue(){
		return maxValue >= 0;
	}
}
