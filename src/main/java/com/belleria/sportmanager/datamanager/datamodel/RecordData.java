/*
 * Collects one recorded activity. Summary values are set directly on the public fields, and the
 * add* methods append per-sample lists in time order. A negative value marks a missing metric,
 * which the has* checks test. Heart-rate and power samples are also counted into zone buckets from
 * FitnessMath, so setZonesTargetMaxHR and setZonesTargetFTP must run before the first addHeartRate
 * or addPower, or the null rank list throws. After the last sample, calculateZoneTargetPercent
 * turns those counts into the public percentage arrays.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import com.belleria.sportmanager.datamanager.math.FitnessMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordData implements Serializable{
	
	public long trackID;
	
	public Date startTime;
	public long totalTime;
	public long movingTime;
	public float distance;
	public int totalAscent;
	public int totalDescent;
	
	//Speed, m/s
	public float maxSpeed;
	public float avgSpeed;
	
	//Cadence
	public int maxCadence;
	public int avgCadence;
	
	//HeartRate
	public int maxHeartRate;
	public int avgHeartRate;

	public float maxAltitude;
	public float avgAltitude;
	
	public float maxTemperature;
	public float avgTemperature;
	
	//Power
	public int maxPower;
	public int avgPower;

	// Left right balance
	public int left_right_balance;

	// Pedalling Dynamics (left/ right pedal smoothness and torque effectiveness)
	public float avg_left_pedal_smoothness;
	public float avg_right_pedal_smoothness;
	public float avg_left_torque_effectiveness;
	public float avg_right_torque_effectiveness;

	// Intensity Factor (IF)
	public float intensity_factor;

	// Normalized Power (NP)
	public int normalized_power;

	// Training Stress Score (TSS)
	public float training_stress_score;

	/**
	 * avgSpeed starts at 0, so a lap counts as having a speed sensor unless a negative value is
	 * stored.
	 */
	public static class LapData implements Serializable {
		public long duration;
		public float distance;
		public float avgSpeed;
		
		public boolean hasSpeedSensor() {
			return avgSpeed >= 0;
		}
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * -1 until setType runs; nothing limits the values stored.
	 */
	public int type = -1;
	
	public String routeID;
	public long trainingItemID;
	/**
	 * -1 marks a rate that was never computed.
	 */
	public float routeCompletionRate = -1;
	public float trainingCompletionRate = -1;
	
	public String deviceSeries = "";
	
	/**
	 * Both targets start at 0, not -1, so hasZonesTargetFTP and hasZonesTargetMaxHeartRate report
	 * true until a negative value is set.
	 */
	public int zonesTarget_FTP;
	public int zonesTarget_MaxHeartRate;
	
	/**
	 * -1 marks a missing value; hasPowerNP, hasPowerTSS, hasPowerIF and hasMaxPower20Min accept
	 * anything of 0 or more.
	 */
	public double power_NP = -1;
	public double power_TSS = -1;
	public double power_IF = -1;
	public int maxPower20Min = -1;
	/**
	 * Sum of every value passed to addPower, negatives included, because the sum is taken before
	 * the negative check.
	 */
	public int totalPower;
	public double totalKilocalorie = 0.0;
	
	public boolean hasZonesTargetFTP() {
		return zonesTarget_FTP >= 0;
	}
	
	public boolean hasZonesTargetMaxHeartRate() {
		return zonesTarget_MaxHeartRate >= 0;
	}
	
	public boolean hasMaxPower20Min() {
		return maxPower20Min >= 0;
	}
	
	public boolean hasPowerTSS() {
		return power_TSS >= 0;
	}
	
	public boolean hasPowerNP() {
		return power_NP >= 0;
	}
	
	public boolean hasPowerIF() {
		return power_IF >= 0;
	}
	
	/**
	 * Both the max and the average must be non-negative; either one below 0 marks the sensor
	 * absent. The three checks below follow the same rule.
	 */
	public boolean hasHeartRateSeneor() {
		return maxHeartRate >= 0 && avgHeartRate >= 0;
	}
	
	public boolean hasSpeedSensor() {
		return maxSpeed >= 0 && avgSpeed >= 0;
	}
	
	public boolean hasCadenceSensor() {
		return maxCadence >= 0 && avgCadence >= 0;
	}
	
	public boolean hasPowerSensor() {
		return maxPower >= 0 && avgPower >= 0;
	}
	
	/**
	 * Plain division by 1000: a totalPower of 900000 gives 900.0.
	 */
	public double getKilojoules() {
		return totalPower / 1000.0;
	}
	
	
	public String fitPath = "";
	public long fitSerialNumber = -1;
	public String fitProductName = null;
	public int fitProductID = -1;
	
	// all these data lists are ordered by their time sequence
	public List<LapData> mLapDataList = new ArrayList<LapData>();	// lap data list
	public List<Long> mTimeMSList = new ArrayList<Long>();			// time stamps
	
	public List<Float> mDistanceList = new ArrayList<Float>();
	public List<Float> mSpeedList = new ArrayList<Float>();  		// unit: m/s
	public List<Integer> mHeartRateList = new ArrayList<Integer>();	
	public List<Integer> mCadenceList = new ArrayList<Integer>();
	public List<Integer> mPowerList = new ArrayList<Integer>();		// unit: watt
	public List<Float> mAltitudeList = new ArrayList<Float>();
	public List<Float> mTemperatureList = new ArrayList<Float>();
	public List<LatLong> mLocationList = new ArrayList<LatLong>();
	
	/**
	 * Five heart-rate and seven power percentages, filled by calculateZoneTargetPercent; each
	 * index matches the position in the rank list from FitnessMath.
	 */
	public int[] mZonesHRPercentArray = new int[] {
		0, 0, 0, 0, 0
	};
	public int[] mZonesPowerPercentArray = new int[] {
		0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Raw sample counts per zone. A rank list with more entries than its count array makes
	 * addPower or addHeartRate index past the end.
	 */
	private int[] m_PowerRankCount = new int[] {
		0, 0, 0, 0, 0, 0, 0
	};
	private int[] m_HRRankCount = new int[] {
		0, 0, 0, 0, 0
	};
	
	/**
	 * Denominators for the percentages. Heart rate also counts samples that fall in no zone, but
	 * power does not, so power shares cover only in-zone samples.
	 */
	private int totalPowerRankCount = 0;
	private int totalHRRankCount = 0;
	
	private ArrayList<FitnessRankData> m_FitnessRankDataPower = null;
	private ArrayList<FitnessRankData> m_FitnessRankDataHR = null;
	
	public void addTimeMS(long timeMS) {
		mTimeMSList.add(timeMS);
	}
	
	public void addDistance(float distM) {
		mDistanceList.add(distM);
	}
	
	public void addSpeed(float speed) {
		// Input is taken as km/h and stored as m/s: 36 becomes 10.0.
		mSpeedList.add(speed / 3.6f);
	}
	
	public void addHeartRate(int heartRate) {
		mHeartRateList.add(heartRate);
		// A negative sample stays in the list but counts toward no zone and not toward the total.
		if (heartRate < 0) {
			return;
		}
		boolean isInRank = false;
		// A zone with only a max matches values below it, and a zone with only a min matches
		// values above it, both exclusive. A zone with both bounds matches inclusively, so 140
		// counts in 120-140. A sample matching two zones counts in both and adds twice to the
		// total.
		for(int idx = 0; idx < m_FitnessRankDataHR.size(); idx++) {
			FitnessRankData rankData = m_FitnessRankDataHR.get(idx);
			if (!rankData.hasMinValue() && rankData.hasMaxValue() && heartRate < rankData.maxValue) {
				m_HRRankCount[idx] = m_HRRankCount[idx] + 1;
				totalHRRankCount++;
				isInRank = true;
			} else if (rankData.hasMinValue() && !rankData.hasMaxValue() && heartRate > rankData.minValue) {
				m_HRRankCount[idx] = m_HRRankCount[idx] + 1;
				totalHRRankCount++;
				isInRank = true;
			} else if (rankData.hasMinValue() && rankData.hasMaxValue() && heartRate >= rankData.minValue && heartRate <=rankData.maxValue) {
				m_HRRankCount[idx] = m_HRRankCount[idx] + 1;
				totalHRRankCount++;
				isInRank = true;
			}
		}
		// An out-of-zone sample still adds to the total, which lowers every zone's share.
		if (!isInRank) {
			totalHRRankCount++;
		}
	}
	
	public void addCadence(int cadence) {
		mCadenceList.add(cadence);
	}
	
	public void addPower(int power) {
		totalPower = totalPower + power;
		mPowerList.add(power);
		if (power < 0) {
			return;
		}
		// Same bucket rules as addHeartRate, except a sample outside every zone is left out of the
		// total.
		for(int idx = 0; idx < m_FitnessRankDataPower.size(); idx++) {
			FitnessRankData rankData = m_FitnessRankDataPower.get(idx);
			if (!rankData.hasMinValue() && rankData.hasMaxValue() && power < rankData.maxValue) {
				m_PowerRankCount[idx] = m_PowerRankCount[idx] + 1;
				totalPowerRankCount++;
			} else if (rankData.hasMinValue() && !rankData.hasMaxValue() && power > rankData.minValue) {
				m_PowerRankCount[idx] = m_PowerRankCount[idx] + 1;
				totalPowerRankCount++;
			} else if (rankData.hasMinValue() && rankData.hasMaxValue() && power >= rankData.minValue && power <=rankData.maxValue) {
				m_PowerRankCount[idx] = m_PowerRankCount[idx] + 1;
				totalPowerRankCount++;
			}
		}
	}

	public void addAltitude(float altM) {
		mAltitudeList.add(altM);
	}
	
	public void addTemperature(float temperature) {
		mTemperatureList.add(temperature);
	}
	
	public void addLocation(LatLong location) {
		mLocationList.add(location);
	}
	
	public void addLap(LapData lap) {
		mLapDataList.add(lap);
	}
	
	public void calculateZoneTargetPercent() {

		// A zero total leaves the arrays at their earlier values and avoids dividing by zero.
		if (totalHRRankCount > 0) {	
			for(int idx = 0; idx < m_HRRankCount.length; idx++) {
				// Each share is rounded on its own: 3 of 8 samples gives 37.5, which rounds to 38.
				// The shares therefore need not add up to 100.
				mZonesHRPercentArray[idx] = Math.round(((float)m_HRRankCount[idx] / totalHRRankCount) * 100);
			}
		}
		
		if (totalPowerRankCount > 0) {
			for(int idx = 0; idx < m_PowerRankCount.length; idx++) {
				mZonesPowerPercentArray[idx] = Math.round(((float)m_PowerRankCount[idx] / totalPowerRankCount) * 100);
			}
		}
	}
	
	public void setZonesTargetFTP(int ftp) {
		zonesTarget_FTP = ftp;
		// Replaces the power rank list but keeps counts from earlier samples.
		m_FitnessRankDataPower = FitnessMath.getPowerRank(zonesTarget_FTP);
	}
	
	public void setZonesTargetMaxHR(int maxHR) {
		zonesTarget_MaxHeartRate = maxHR;
		// Replaces the heart-rate rank list; earlier counts stay.
		m_FitnessRankDataHR = FitnessMath.getHRRank(zonesTarget_MaxHeartRate);
	}
}
