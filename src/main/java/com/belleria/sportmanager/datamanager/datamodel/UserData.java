/*
 * Holds a rider's thresholds from several sources and picks which ones to use for calculations.
 * For heart rate, a threshold value wins over a maximum value, which wins over the user value. For
 * FTP, a manually adjusted value set by addFTP or reduceFTP wins over all the others.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public class UserData {
    public static int ADJUST_FTP_VALUE = 5;
    public static int MAX_FTP_VALUE = 999;
    public static int MIN_FTP_VALUE = 0;

    public int thresholdPower;
	public int thresholdHR;
	public int maxHR;
	public double thresholdSpeedMS;
    public int userMaxHR;
    public int userFTP;
    public int adjustFTP;
	
	public UserData() {
        thresholdPower = -1;
		thresholdHR = -1;
		maxHR = -1;
		thresholdSpeedMS = -1;
        userMaxHR = -1;
        userFTP = -1;
        adjustFTP = -1;
	}
	
	/**
	 * Falls back in order, and returns -1 when all three are unset.
	 */
	public int getCalculatorHR() {
		if (thresholdHR > -1) {
			return thresholdHR;
		} else if (maxHR > -1) {
			return maxHR;
		}
		return userMaxHR;
	}

	/**
	 * Once addFTP or reduceFTP has run, adjustFTP is at least 0 and overrides every other source.
	 */
	public int getCalculatorFTP() {
        if (adjustFTP >= 0)
            return adjustFTP;
        return (thresholdPower > -1) ? thresholdPower : userFTP;
	}

    public int addFTP(){
        if (adjustFTP == MAX_FTP_VALUE)
            return adjustFTP;

        // Builds on the value in effect: threshold 250 with no adjustment gives 255, and the next
        // call gives 260, capped at 999.
        adjustFTP = getCalculatorFTP() + ADJUST_FTP_VALUE;
        adjustFTP = (adjustFTP > MAX_FTP_VALUE)?MAX_FTP_VALUE:adjustFTP;

        return  adjustFTP;
    }

    public int reduceFTP(){
        if (adjustFTP == MIN_FTP_VALUE)
            return adjustFTP;

        // Steps down by 5 from the value in effect, never below 0.
        adjustFTP = getCalculatorFTP() - ADJUST_FTP_VALUE;
        adjustFTP = (adjustFTP < MIN_FTP_VALUE)?MIN_FTP_VALUE:adjustFTP;

        return  adjustFTP;
    }
}
