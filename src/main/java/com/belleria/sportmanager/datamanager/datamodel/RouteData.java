/*
 * Holds a route as index-aligned lists of vertex positions, altitudes and cumulative distances,
 * built one vertex at a time through addVertexPos and addVertexAltM. Given a distance travelled,
 * it finds the matching point by walking the cumulative distances and interpolating linearly
 * between the two vertices around that distance. calculateUserTripDist keeps a resume index per
 * user, while calculateMockPosOnRouteByTripDist keeps one shared index and returns every vertex it
 * passes. calculateCompletionRate compares a trip distance with the route's last cumulative
 * distance.
 */
package com.belleria.sportmanager.datamanager.datamodel;

import com.belleria.sportmanager.datamanager.math.GeographyMath;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteData {
	
	// Route ID
	public String id;
	
	// Mock Data
	private int mockRouteIndex=0;
	/**
	 * Maps a user number to the last vertex index reached, so that user's next search resumes
	 * there.
	 */
	private HashMap<Integer, Integer> mockRouteIndexUserMap = new HashMap<Integer, Integer>();

	private ArrayList<LatLong> listVertexPos; // Point Position Data
	private ArrayList<Float> listVertexAltM ;	// Point Altitude Data 
	private ArrayList<Float> listVertexDistM ; // Point Distance Data (cumulative meters)
	
	/**
	 * Running total that addVertexPos grows and copies into listVertexDistM.
	 */
	private float totalDistM = 0 ;
	
	private boolean m_IsRouteFinish = false ;
	
	private float m_CompletionRate = 0.0f;
	
	public RouteData() {
		listVertexPos = new ArrayList<LatLong>() ;
		listVertexAltM = new ArrayList<Float>();
		listVertexDistM = new ArrayList<Float>();
	}
	
	// Build routeData
	public void addVertexPos(double lat, double lng) {
		// The first vertex has no previous point, so its cumulative distance is the starting total
		// of 0.
		if(listVertexPos.size() > 0) {
			LatLong lastLatLng = listVertexPos.get(listVertexPos.size() -1) ;
			totalDistM += GeographyMath.getPosDist(lastLatLng.latitude, lastLatLng.longitude, lat, lng) ;
		}
		listVertexDistM.add(totalDistM) ;
		
		LatLong vertexPos = new LatLong(lat, lng) ;
		listVertexPos.add(vertexPos) ;
	}
	
	public void addVertexAltM(float alt) {
		listVertexAltM.add(alt) ;
	}
	
	/**
	 * Appends to the same list addVertexPos fills, so calling both for one vertex makes the
	 * distance list longer than the position list and breaks the index alignment the lookups need.
	 */
	public void addVertexDistM(float distM) {
		listVertexDistM.add(distM) ;
	}
	
	public float getTotalDisM() {
		// Throws on a route with no vertices, since size()-1 is then -1.
		return listVertexDistM.get(listVertexDistM.size()-1); 
	}
	
	public ArrayList<LatLong> getVertexPosList() {
		return listVertexPos ;
	}
	
	public ArrayList<Float> getVertexAltMList() {
		return listVertexAltM ;
	}
	
	public ArrayList<Float> getVertexDistM() {
		return listVertexDistM ;
	}
	
	public void setRouteStatus(boolean isRouteFinish) {
		m_IsRouteFinish = isRouteFinish ;
	}
	
	public boolean isRouteFinish() {
		return m_IsRouteFinish ;
	}
	
	public LatLong getLastLatLong() {
		if(listVertexPos.size() == 0) {
			return null ;
		}
		return listVertexPos.get(listVertexPos.size()-1) ;
	}
	
	public float getCompletionRate() {
		return m_CompletionRate;
	}
	
	public float calculateCompletionRate(float currentTripDistM) {
		// 2500 m of a 10000 m route gives 25. Results above 100 are capped, with no lower bound. A
		// total of 0 gives infinity, capped to 100, or NaN when the trip distance is also 0.
		float rate = (currentTripDistM / getTotalDisM()) * 100f;
		if(rate >= 100f) {
			rate = 100f;
		}
		m_CompletionRate = rate;
		return rate; 
	}
	
	// Mock User Position Calculation
	public LatLong calculateUserTripDist(int user, double currentTripDistM) {
		// Users not yet in the map start at vertex 0.
		int index = 0;
		if(mockRouteIndexUserMap.get(user) == null) {
			index = 0 ;
		}
		else {
			index = mockRouteIndexUserMap.get(user);
		}
		
		LatLong result = null;
		// Each vertex at or below the target becomes the result and the saved index. The first
		// vertex beyond the target ends the search with a point interpolated from the vertex
		// before it. With cumulative 0, 100 and 250 m and a target of 180, the point lies 80 m
		// from the second vertex toward the third. A target past the end returns the last vertex,
		// and an empty route returns null. The altitude list needs one entry per vertex.
		for(; index < listVertexDistM.size(); index++) {
			if(listVertexDistM.get(index) > currentTripDistM) {
				result = getPosByDistRatio(currentTripDistM - listVertexDistM.get(index - 1) , listVertexPos.get(index -1) , listVertexPos.get(index)) ;
				result.altitude = getAltByDistRatio(listVertexAltM.get(index - 1), listVertexAltM.get(index), currentTripDistM - listVertexDistM.get(index - 1), listVertexPos.get(index -1) , listVertexPos.get(index)) ;
				break;
			}
			else if(listVertexDistM.get(index) == currentTripDistM) {
				result = new LatLong(listVertexPos.get(index).latitude , listVertexPos.get(index).longitude) ;
				result.altitude = listVertexAltM.get(index);
				mockRouteIndexUserMap.put(user, index) ;
				break ;
			}
			else {
				result = new LatLong(listVertexPos.get(index).latitude , listVertexPos.get(index).longitude) ;
				result.altitude = listVertexAltM.get(index);
				mockRouteIndexUserMap.put(user, index) ;
			}
		}
		
		return result ;
	}
	
	// Mock User Position Calculation
	public ArrayList<LatLong> calculateMockPosOnRouteByTripDist(double currentTripDistM) {
		if(listVertexPos == null || listVertexDistM == null) {
			return null ;
		}
		ArrayList<LatLong> result = new ArrayList<LatLong>() ;
		
		// Starts at the index the previous call left on, so that vertex heads the next result
		// again unless the target has dropped below it.
		int index = mockRouteIndex;
		// The result lists each passed vertex and then the interpolated point. Past the route end
		// it holds only the remaining vertices.
		for(;index < listVertexDistM.size(); index++) {
			if(listVertexDistM.get(index) > currentTripDistM) {
				LatLong midPos = getPosByDistRatio(currentTripDistM - listVertexDistM.get(index - 1) , listVertexPos.get(index -1) , listVertexPos.get(index)) ;
				midPos.altitude = getAltByDistRatio(listVertexAltM.get(index - 1), listVertexAltM.get(index), currentTripDistM - listVertexDistM.get(index - 1), listVertexPos.get(index -1) , listVertexPos.get(index)) ;
				result.add(midPos) ;
				break;
			}
			else if(listVertexDistM.get(index) == currentTripDistM) {
				LatLong targetPos = new LatLong(listVertexPos.get(index).latitude , listVertexPos.get(index).longitude) ;
				targetPos.altitude = listVertexAltM.get(index);
				result.add(targetPos);
				mockRouteIndex = index;
				break ;
			}
			else {
				LatLong tmpPos = new LatLong(listVertexPos.get(index).latitude , listVertexPos.get(index).longitude) ;
				tmpPos.altitude = listVertexAltM.get(index);
				result.add(tmpPos);
				mockRouteIndex = index;
			}
		}
		return result ;
	}
	
	// Additional Functions
	// Scale Altitude according to dist ratio (0.0 ~ 1.0) where startAlt (ratio 0) and endAlt(ratio 1)
	public Float getAltByDistRatio(Float startAlt, Float endAlt, double disM, LatLong startCoord, LatLong endCoord) {
        double sourceLat = startCoord.latitude;
        double sourceLng = startCoord.longitude;
        double targetLat = endCoord.latitude;
        double targetLng = endCoord.longitude ;
        // Coinciding vertices would give a zero segment length to divide by, so the start altitude
        // is returned.
        if(sourceLat == targetLat && sourceLng == targetLng) {
            return startAlt ;
        }

        // 30 m along a 60 m segment that climbs from 100 to 120 gives 110. A null altitude throws
        // on unboxing.
        Double distRatio = disM / GeographyMath.getPosDist(sourceLat, sourceLng, targetLat, targetLng) ;
        
        Double result = startAlt + ((endAlt - startAlt) * distRatio) ;

		return result.floatValue() ;
	}
	
	/**
	 * Moves latitude and longitude linearly by the ratio of disM to the segment length. Altitude
	 * is left unset for the caller to fill.
	 */
	private LatLong getPosByDistRatio(double disM, LatLong startCoord, LatLong endCoord) {
        double sourceLat = startCoord.latitude ;
        double sourceLng = startCoord.longitude ;
        double targetLat = endCoord.latitude ;
        double targetLng = endCoord.longitude ;

        // Returns a copy of the end point when both points coincide, which avoids a zero divisor.
        if(sourceLat == targetLat && sourceLng == targetLng) {
        	return new LatLong(targetLat , targetLng) ;
        }

        Double distRatio = disM / GeographyMath.getPosDist(sourceLat, sourceLng, targetLat, targetLng) ;
        
        Double tmpLat = sourceLat + ((targetLat - sourceLat) * distRatio) ;
        Double tmpLon = sourceLng + ((targetLng - sourceLng) * distRatio) ;
        
        return new LatLong(tmpLat , tmpLon) ;
	}
	
}
