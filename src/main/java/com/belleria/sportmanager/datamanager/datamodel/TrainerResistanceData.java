/*
 * Holds the last value requested for each trainer control mode (target power, slope, resistance
 * level) and sends it to the trainer through BLEGateway. Each setter marks its own mode as
 * current, so the most recent kind of change decides the mode. switchMode and resendResistance
 * send again the value already stored for a mode; neither one changes the stored values.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import android.util.Log;

import com.belleria.sportmanager.ble.BLEGateway;

public class TrainerResistanceData {

	public static final int MAX_RESISTANCE_VALUE = 100;
	public static final int MIN_RESISTANCE_VALUE = 0;
	public static final int ADJUST_RESISTANCE_VALUE = 1;
	public static final int FREE_RIDE_MAX_SLOPE = 99;	
	public static final int FREE_RIDE_MIN_SLOPE = 0;
	public static final int POWER_DEAFAULT_VALUE = 0;

    /**
     * Erg is the starting mode, with a target power of 0.
     */
    private TrainerMode m_TrainerMode = TrainerMode.erg;

	private int m_ResistanceByPower = POWER_DEAFAULT_VALUE;
	private int m_Resistance = MIN_RESISTANCE_VALUE;
	private float m_FreeRideSlope = FREE_RIDE_MIN_SLOPE;

    /**
     * Mode and stored power change with no range check on the power.
     */
    public void setResistanceByPower(int power) {
        m_TrainerMode = TrainerMode.erg;
        BLEGateway.setTrainerResistanceByPower(power);
        m_ResistanceByPower = power;
    }
    
    public int getResistanceByPower() {
        return m_ResistanceByPower;
    }
    
    /**
     * The mode becomes slope before the range check, so a slope outside 0..99 still switches the
     * mode but keeps and sends nothing new.
     */
    public void setFreeRideSlope(float slope) {
        m_TrainerMode = TrainerMode.slope;
        if (slope > FREE_RIDE_MAX_SLOPE) {
            return;
        }
        if (slope < FREE_RIDE_MIN_SLOPE) {
            return;
        }
        BLEGateway.setTrainerResistanceBySlope(slope);
        m_FreeRideSlope = slope;
    }
    
    public float getFreeRideSlope() {
        return m_FreeRideSlope;
    }
    
    /**
     * Steps by 1 within 0..100; at the limit it returns the current level and sends no command.
     */
    public int addResistance() {
        m_TrainerMode = TrainerMode.resistance;
        
        if (m_Resistance >= MAX_RESISTANCE_VALUE) {
            return m_Resistance;
        }
        
        m_Resistance += ADJUST_RESISTANCE_VALUE;
        BLEGateway.setTrainerResistance(m_Resistance);
        return m_Resistance;
    }
    
    /**
     * Mirror of addResistance, stopping at 0 without sending a command.
     */
    public int reduceResistance() {
        m_TrainerMode = TrainerMode.resistance;
        
        if (m_Resistance <= MIN_RESISTANCE_VALUE) {
            return m_Resistance;
        }
        
        m_Resistance -= ADJUST_RESISTANCE_VALUE;
        BLEGateway.setTrainerResistance(m_Resistance);
        return m_Resistance;
    }
    
    public int getResistance() {
        return m_Resistance;
    }

    /**
     * Sends the stored value for the requested mode, then records that mode.
     */
    public TrainerMode switchMode(TrainerMode mode) {
        switch (mode) {
            case erg:
                BLEGateway.setTrainerResistanceByPower(m_ResistanceByPower);
                break;
            case slope:
                BLEGateway.setTrainerResistanceBySlope(m_FreeRideSlope);
                break;
            case resistance:
                BLEGateway.setTrainerResistance(m_Resistance);
                break;
        }
        m_TrainerMode = mode;
        return m_TrainerMode;
    }

    /**
     * Repeats the command for the current mode with its stored value, logging what was sent.
     */
    public void resendResistance() {
        switch (m_TrainerMode) {
            case erg:
                BLEGateway.setTrainerResistanceByPower(m_ResistanceByPower);
                Log.v("TrainerMode", "erg = " + m_ResistanceByPower);
                break;
            case slope:
                BLEGateway.setTrainerResistanceBySlope(m_FreeRideSlope);
                Log.v("TrainerMode", "slope = " + m_FreeRideSlope);
                break;
            case resistance:
                BLEGateway.setTrainerResistance(m_Resistance);
                Log.v("TrainerMode", "resistance = " + m_Resistance);
                break;
        }
    }

    public TrainerMode getTrainerMode() {
        return m_TrainerMode;
    }
}
