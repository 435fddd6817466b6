package com.belleria.sportmanager.datamanager.datamodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one entry per recorded sample that has a location. All the lists share the same index.
 */
public class ChallengeRouteComputeData  {
	
    public List<Long> m_SecondList;
    public List<Float> m_DistanceList;
    public List<Float> m_SpeedList;
    public List<Integer> m_PowerList;
    public List<Integer> m_HeartRateList;
    public List<Float> m_AltitudeList;
    public List<LatLong> m_LatLongList;
    
    public Date startTime;
    public long totalTime;
    public long movingTime;

    private long m_TotalMillisecond = 0;
    
    private int m_NowIndex = 0;

   
    
    public ChallengeRouteComputeData(){
    	m_SecondList = new ArrayList<Long>();
    	m_DistanceList = new ArrayList<Float>();
    	m_SpeedList = new ArrayList<Float>();
    	m_PowerList = new ArrayList<Integer>();
    	m_HeartRateList = new ArrayList<Integer>();
    	m_AltitudeList = new ArrayList<Float>();
    	m_LatLongList = new ArrayList<LatLong>();
    }
    
    
    /**
     * Only moves m_NowIndex forward from its current value, so an earlier nowTime never moves it
     * back. On an empty list it stays 0.
     */
    public void setCurrentTargetTimerTime(Long nowTime){
    	
    	int start = m_NowIndex;
    	int max = m_SecondList.size() - 1;
    	int now = start;
    	
    	// keep the last index whose time is not after nowTime
		for(int i = start;i < m_SecondList.size();i++){

			if(m_SecondList.get(i) > nowTime){
				break;
			}

			now = i;
		}
		
		m_NowIndex = now;

    }

    public void setData(RecordData dataList){
    	startTime = dataList.startTime;
    	totalTime = dataList.totalTime;
    	movingTime = dataList.movingTime;
    	
    	Long timeIntervel = 0L;
    	Long lastTimeMS = 0L;
    	
    	// The distance, speed, power, heart rate, altitude and time lists of dataList must be at
    	// least as long as mLocationList.
    	for(int i = 0;i < dataList.mLocationList.size();i++){
    		
    		LatLong latLong = dataList.mLocationList.get(i);
    		long timeMS = dataList.mTimeMSList.get(i);

    		// 修正時間用
			if(i > 0){
				long timeDis = timeMS - lastTimeMS;
				// A gap longer than 5 s counts as 1 s, and the excess shifts this sample and every
				// later one. A 60000 ms gap adds 59000 to timeIntervel. Samples without a location
				// still set lastTimeMS, so gaps are measured across them too.
				if(timeDis > (1000 * 5)){
					timeIntervel += (timeDis - (1 * 1000));
				}
			}
    		
    		if(latLong == null){
    			// no location for this sample
    		}
    		else{
    			// lat,lon, speed, power, heart, alti, dis

    			m_DistanceList.add(dataList.mDistanceList.get(i));
    			m_SpeedList.add(dataList.mSpeedList.get(i));
    			m_PowerList.add(dataList.mPowerList.get(i));
    			m_HeartRateList.add(dataList.mHeartRateList.get(i));
    			m_AltitudeList.add(dataList.mAltitudeList.get(i));
    			m_LatLongList.add(latLong);

    			// The time of a sample is milliseconds since startTime, minus the gap time
    			// accumulated up to this sample.
    			long  sec = (timeMS - dataList.startTime.getTime()) - timeIntervel;

    			m_SecondList.add(sec);
    			// Ends as the adjusted time of the last sample with a location, or 0 if no sample
    			// had one.
    			m_TotalMillisecond = sec;
    		}
    		
    		lastTimeMS = timeMS;
    	}
    }
    
	public long getTotalTimerTimes(){
		return m_TotalMillisecond;
	}
	
	public int getNowIndex(){
		return m_NowIndex;
	}
    
}
