/*
 * Estimates road gradient in percent from a running distance total and altitude samples, and looks
 * ahead along a planned route. Each calculateSlope call adds the step distance to a shared total.
 * It keeps its own recent samples that lie within SLOPE_DISTANCE_M_RANGE metres in a
 * distance-keyed queue, and gathers route vertices up to that range ahead. It then fits a fresh
 * least-squares line of altitude against distance over both sets. The queue, route cursor and
 * total persist between calls on the single instance from getInstance, so calls must come in
 * travel order; resetValue clears them.
 */
package com.belleria.sportmanager.datamanager.math;

import com.belleria.sportmanager.datamanager.MyLog;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.sportmanager.datamanager.datamodel.SlopeData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class CalculateNewSlope {
    private static final String TAG = "Chk";
    /**
     * Lazily created by getInstance; every caller shares this one object's state.
     */
    private static CalculateNewSlope INSTANCE;
    /**
     * Half-width of the window in metres: own samples farther than this from the current total are
     * dropped, and route points are taken up to this far ahead.
     */
    public static int SLOPE_DISTANCE_M_RANGE = 50;
    private static double NULL_VALUE = -99999.0;
    /**
     * Index of the first route vertex still worth reading; 0 also means the route's first vertex
     * has not yet been put into the queue.
     */
    private int mockRouteSlopeIndex = 0;
    /**
     * Last slope returned, reused when the altitude is out of range.
     */
    private double m_Slope = 0;
    /**
     * Keyed by cumulative distance, and insertion order is travel order.
     */
    private LinkedHashMap<Double, SlopeData> mSlopeQueue = new LinkedHashMap<Double, SlopeData>();
    int mSlopeDisplayTimeCounter = 0;
    double mSlopeTotalDistance = 0;
    public static CalculateNewSlope getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CalculateNewSlope();
        }

        return INSTANCE;
    }

    public double calculateSlope(double speed, double mLocationDataDiffDistance, double alt,
                                 RouteData route) {
        MyLog.v("Slope", "===============Start=================");
        SlopeData slopetemptail = new SlopeData();
        slopetemptail.alt = alt;
        // The total grows even when the altitude check below rejects the sample, so distance keeps
        // tracking motion.
        mSlopeTotalDistance += mLocationDataDiffDistance;
        slopetemptail.distance = mSlopeTotalDistance;
        slopetemptail.timestamp = System.currentTimeMillis();
        slopetemptail.avgslope = 0;
        // Altitudes above 10000 m or below -5000 m leave the previous slope unchanged.
        if (alt > 10000 || alt < -5000)
            return m_Slope = m_Slope;

        // A new regression each call, so the fit uses only the points gathered below.
        SimpleRegression simpleRegression = new SimpleRegression();
        ArrayList<SlopeData> temp = new ArrayList<SlopeData>();

        // 取得第一個slopeData
        if (mockRouteSlopeIndex == 0 &&
                route.getVertexDistM().size() > 0 &&
                !mSlopeQueue.containsKey(route.getVertexDistM().get(0))) {

            // Puts the route's first vertex in the queue once; setting mockRouteSlopeIndex to 1
            // keeps this block from running again until resetValue.
            SlopeData a = new SlopeData();
            a.distance = route.getVertexDistM().get(0);
            a.alt = route.getVertexAltMList().get(0);
            a.isAddToRegression = true;
            mSlopeQueue.put(a.distance, a);
            mockRouteSlopeIndex = 1;
        }

        // 加入目前位置
        if (!(speed == 0 || mSlopeQueue.get(mSlopeTotalDistance) != null)) {
            mSlopeQueue.put(mSlopeTotalDistance, slopetemptail);
            MyLog.v("Slope", "addData " + "slopetemptail.distance=" + slopetemptail.distance
                     + "," + slopetemptail.alt);
        }

        // 從mSlopeQueue中去除超過SLOPE_DISTANCE_M_RANGE的SlopeData
        ArrayList<SlopeData> slopeList = new ArrayList<SlopeData>(mSlopeQueue.values());

        // Example with range 50 at total 120: entries at 60 and 175 are removed, and one at 70
        // stays.
        for (SlopeData slopedata : slopeList) {
            if (Math.abs(slopedata.distance - mSlopeTotalDistance) <= SLOPE_DISTANCE_M_RANGE)
                continue;
            mSlopeQueue.remove(slopedata.distance);
        }

        // 取出routeData上從mockRouteSlopeIndex到+SLOPE_DISTANCE_M_RANGE的SlopeData
        ArrayList<SlopeData> routeList = new ArrayList<SlopeData>();
        if (mockRouteSlopeIndex < route.getVertexDistM().size()) {
            boolean findStart = false;
            // Vertices behind the current total are skipped; the first vertex ahead becomes the
            // new cursor, so later calls start there.
            for (int i = mockRouteSlopeIndex; i < route.getVertexDistM().size(); i++) {
                double diffDistance = route.getVertexDistM().get(i) - mSlopeTotalDistance;
                if (diffDistance > 0 && !findStart) {
                    mockRouteSlopeIndex = i;
                    findStart = true;
                } else if (diffDistance < 0) {
                    MyLog.v("Slope", "diffDistance<0");
                    continue;
                }
                // The first vertex beyond the window is not used directly. An altitude is
                // interpolated between it and the previous vertex at exactly total + range, and
                // the scan stops; with total 100 and vertices at 120 and 180 this gives a point at
                // 150.
                if (diffDistance > SLOPE_DISTANCE_M_RANGE) {
                    SlopeData del = new SlopeData();
                    double startDist = mSlopeTotalDistance + SLOPE_DISTANCE_M_RANGE;
                    del.distance = startDist;
                    del.alt = route.getAltByDistRatio(route.getVertexAltMList().get(i - 1),
                            route.getVertexAltMList().get(i),
                            (startDist - route.getVertexDistM().get(i - 1)),
                            route.getVertexPosList().get(i - 1),
                            route.getVertexPosList().get(i)).floatValue();
                    del.isAddToRegression = true;
                    routeList.add(del);
                    break;
                }

                // A vertex exactly at the current total ends the scan without adding anything
                // further ahead.
                if (route.getVertexDistM().get(i) == mSlopeTotalDistance) {
                    mockRouteSlopeIndex = i;
                    break;
                }
                SlopeData slopetemp = new SlopeData();
                slopetemp.distance = route.getVertexDistM().get(i);
                slopetemp.alt = route.getVertexAltMList().get(i);
                slopetemp.isAddToRegression = true;
                routeList.add(slopetemp);
            }
        }
        // Own samples and route points go into one fit, with distance as x and altitude as y.
        temp.addAll(mSlopeQueue.values());
        temp.addAll(routeList);
        for (SlopeData t : temp) {
            MyLog.v("Slope", "add regress " + "distance = " + t.distance + " ," + "alt = " + t.alt);
            simpleRegression.addData(t.distance, t.alt);

        }
        // The regression slope is metres of rise per metre, so times 100 gives percent; 3 m over
        // 60 m gives 5.
        double slope = (alt == NULL_VALUE) ? m_Slope : (simpleRegression.getSlope() * 100);

        // Below speed 5, or under 2.1 percent, the slope is rounded to a whole number; otherwise
        // it is floored to one decimal, so 3.47 becomes 3.4 and -3.47 becomes -3.5.
        if (speed < 5 || Math.abs(slope) < 2.1)
            slope = Math.round(slope);
        else
            slope = Math.floor((slope * 10)) / 10.0f;
        m_Slope = slope;
        MyLog.v("Slope", "m_slope=" + m_Slope);
        MyLog.v("Slope", "m_slope=" + m_Slope);
        MyLog.v("Slope", "===============End=================");
        return m_Slope;
    }

    /**
     * Clears the queue, the route cursor and the distance total, but keeps m_Slope.
     */
    public void resetValue() {
        mockRouteSlopeIndex = 0;
        mSlopeQueue.clear();
        mSlopeTotalDistance = 0;
    }
}
