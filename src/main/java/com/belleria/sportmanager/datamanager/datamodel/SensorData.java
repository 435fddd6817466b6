/*
 * Holds the latest live sensor readings, with -1 marking a reading not yet received, and tracks
 * the highest speed, cadence, power and heart rate since the last resetValue. Distance is a
 * running sum of positive increments.
 */
package com.belleria.sportmanager.datamanager.datamodel;

public class SensorData {
	
	private float m_SpeedMS = -1;
	private float m_MaxSpeedMS = -1;
	private int m_Cadence = -1;
	private int m_MaxCadence = -1;
	private int m_Power = -1;
	private int m_MaxPower = -1;
	private int m_HeartRate = -1;
	private int m_MaxHeartRate = -1;
	private float m_TotalDistM = 0;
	
	public void resetValue() {
		m_SpeedMS = -1;
		m_MaxSpeedMS = -1;
		m_Cadence = -1;
		m_MaxCadence = -1;
		m_Power = -1;
		m_MaxPower = -1;
		m_HeartRate = -1;
		m_MaxHeartRate = -1;
		m_TotalDistM = 0;
	}
	
	public void setSpeedMS(float speedMS) {
		m_SpeedMS = speedMS;
		// Maxima start at -1, so the first non-negative reading becomes the max. A negative
		// reading marks the current value absent but never lowers the max.
		if(speedMS > m_MaxSpeedMS) {
			m_MaxSpeedMS = speedMS;
		}
	}
	
	public void setCadence(int cadence) {
		m_Cadence = cadence;
		if(cadence > m_MaxCadence) {
			m_MaxCadence = cadence;
		}
	}
	
	public void setPower(int power) {
		m_Power = power;
		if(power > m_MaxPower) {
			m_MaxPower = power;
		}
	}
	
	public void setHeartRate(int hr) {
		m_HeartRate = hr;
		if(hr > m_MaxHeartRate) {
			m_MaxHeartRate = hr;
		}
	}
	
	public void setDistM(float distM) {
		// Adds an increment rather than setting a total, and ignores zero or negative increments.
		if(distM > 0) {
			m_TotalDistM += distM;
		}
	}
	
	public boolean hasHeartRate() {
		return m_HeartRate >= 0;
	}
	
	public boolean hasSpeed() {
		return m_SpeedMS >= 0;
	}
	
	public boolean hasCadence() {
		return m_Cadence >= 0;
	}
	
	public boolean hasPower() {
		return m_Power >= 0;
	}
	
	public int getHeartRate() {
		return m_HeartRate;
	}
	
	public float getSpeedMS() {
		return m_SpeedMS;
	}
	
	public int getPower() {
		return m_Power;
	}
	
	public int getCadence() {
		return m_Cadence;
	}
	
	public float getTotalDistM() {
		return m_TotalDistM;
	}
	
}
