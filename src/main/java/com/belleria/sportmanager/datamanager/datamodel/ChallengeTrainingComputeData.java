package com.belleria.sportmanager.datamanager.datamodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Same sampling and gap handling as the route data, but without altitude and position lists.
 */
public class ChallengeTrainingComputeData  {
	
    public List<Long> m_SecondList;
    public List<Float> m_DistanceList;
    public List<Float> m_SpeedList;
    public List<Integer> m_PowerList;
    public List<Integer> m_HeartRateList;

    public float completionRate = -1;
    
    public Date startTime;
    public long totalTime;
    public long movingTime;

    private int m_NowIndex = 0;

   
    
    public ChallengeTrainingComputeData(){
    	m_SecondList = new ArrayList<Long>();
    	m_DistanceList = new ArrayList<Float>();
    	m_SpeedList = new ArrayList<Float>();
    	m_PowerList = new ArrayList<Integer>();
    	m_HeartRateList = new ArrayList<Integer>();
    }
    
    
    /**
     * Only moves m_NowIndex forward from its current value. On an empty list it stays 0.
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
    	// Copied as is from the record. The default of -1 remains only until setData runs.
    	completionRate = dataList.trainingCompletionRate;
    	
    	Long timeIntervel = 0L;
    	Long lastTimeMS = 0L;
    	   	
    	for(int i = 0;i < dataList.mLocationList.size();i++){
    		
    		LatLong latLong = dataList.mLocationList.get(i);
    		long timeMS = dataList.mTimeMSList.get(i);

    		// 修正時間用
			if(i > 0){
				long timeDis = timeMS - lastTimeMS;
				// A gap longer than 5 s counts as 1 s and shifts this and later samples. A 10000 ms
				// gap adds 9000 to timeIntervel.
				if(timeDis > (1000 * 5)){
					timeIntervel += (timeDis - (1 * 1000));
				}
			}
    		
    		if(latLong == null){
    			// no location for this sample
    		}
    		else{
    			// speed, power, heart, dis

    			m_DistanceList.add(dataList.mDistanceList.get(i));
    			m_SpeedList.add(dataList.mSpeedList.get(i));
    			m_PowerList.add(dataList.mPowerList.get(i));
    			m_HeartRateList.add(dataList.mHeartRateList.get(i));
    			
    			// Milliseconds since startTime, minus the gap time accumulated up to this sample.
    			long  sec = (timeMS - dataList.startTime.getTime()) - timeIntervel;

    			m_SecondList.add(sec);
    		}

    		
    		lastTimeMS = timeMS;
    	}
    }
    
	
	public int getNowIndex(){
		return m_NowIndex;
	}
    
}
