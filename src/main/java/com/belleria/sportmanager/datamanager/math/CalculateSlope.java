/*
 * Estimates gradient in percent from a stream of distance and altitude samples, using one
 * long-lived regression that is updated incrementally. Each calculateSlope call appends the sample
 * to a queue and to the regression, but only every third call recomputes. A recompute walks back
 * from the newest sample until the window spans more than 200 m with at least 12 points, removes
 * older points from the regression and reports its slope. State lives on the shared instance from
 * getInstance; a gap of more than ten minutes between samples, or a call to resetValue, starts
 * over.
 */
package com.belleria.sportmanager.datamanager.math;

import com.belleria.sportmanager.datamanager.datamodel.SlopeData;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class CalculateSlope {
    private static final String TAG = "Chk";
    private static double NULL_VALUE = -99999.0;
    private static CalculateSlope INSTANCE;
    private double m_Slope = 0;
    /**
     * Holds SlopeData in arrival order; entries stay here after leaving the regression, marked by
     * isAddToRegression, until the 120-entry cap drops them.
     */
    private LinkedList mSlopeQueue = new LinkedList();
    /**
     * Kept across calls, so each addData is matched by one removeData, guarded by
     * isAddToRegression.
     */
    SimpleRegression mSimpleRegression = new SimpleRegression();
    int mSlopeDisplayTimeCounter = 0;
    double mSlopeTotalDistance = 0;
    public static CalculateSlope getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CalculateSlope();
        }

        return INSTANCE;
    }

    public double calculateSlope(double speed, double mLocationDataDiffDistance, double alt) {
        SlopeData slopetemptail = new SlopeData();
        slopetemptail.alt = alt;
        mSlopeTotalDistance += mLocationDataDiffDistance;
        slopetemptail.distance = mSlopeTotalDistance;
        slopetemptail.timestamp = System.currentTimeMillis();
        slopetemptail.avgslope = 0;

        // An out-of-range altitude leaves the queue, the regression and the counter untouched.
        if ((alt > 10000) || (alt < -5000)) {
            return m_Slope = m_Slope;
        }

        // 最後一筆資料超過10分鐘則重新開始
        if (mSlopeQueue.size() > 0) {
            // 600000 ms is ten minutes; the stale queue is discarded before the new sample goes
            // in, so that sample starts the fresh window.
            if (slopetemptail.timestamp - ((SlopeData)mSlopeQueue.getLast()).timestamp > 600000) {
                resetValue();
            }
        }

        if (speed != 0) {
            slopetemptail.isAddToRegression = true;
            mSlopeQueue.add(slopetemptail);
            mSimpleRegression.addData(slopetemptail.distance, slopetemptail.alt);
        } else if (mSlopeQueue.size() > 0 && ((SlopeData)mSlopeQueue.getLast()).distance != 0) {
            slopetemptail.isAddToRegression = true;
            mSlopeQueue.add(slopetemptail);
            mSimpleRegression.addData(slopetemptail.distance, slopetemptail.alt);
        }

        // 每三次才重新計算一次
        if (mSlopeDisplayTimeCounter % 3 != 0) {
            mSlopeDisplayTimeCounter++;
            return m_Slope;
        }
        mSlopeDisplayTimeCounter++;

        double lastdistancecount = 0;
        int valuecount = 0;

        // Newest first; lastdistancecount ends as the span from the newest sample to the last one
        // visited.
        Iterator itr = mSlopeQueue.descendingIterator();

        while (itr.hasNext()) {
            SlopeData slopedistance = (SlopeData)itr.next();

            lastdistancecount = slopetemptail.distance - slopedistance.distance;

            valuecount++;

            // With samples 20 m apart, the walk stops at the 12th point, 220 m back.
            if ((lastdistancecount > 200) && (valuecount >= 12)) {
                break;
            }
        }

        // 較舊的資料從回歸中移除
        while (itr.hasNext()) {
            SlopeData slopedistance = (SlopeData)itr.next();
            if (slopedistance.isAddToRegression) {
                mSimpleRegression.removeData(slopedistance.distance, slopedistance.alt);
                slopedistance.isAddToRegression = false;
            }
        }

        // Zero speed forces 0; without a full window the previous slope is kept.
        double slope;
        if (speed == 0) {
            slope = 0;
        } else if (alt == NULL_VALUE) {
            slope = m_Slope;
        } else if (!(lastdistancecount <= 200) && (valuecount >= 12)) {
            slope = mSimpleRegression.getSlope() * 100;
        } else {
            slope = m_Slope;
        }

        // Below speed 5, or under 2.1 percent, the slope rounds to a whole number; otherwise it
        // floors to one decimal, so -3.47 gives -3.5.
        if (speed < 5 || Math.abs(slope) < 2.1) {
            slope = Math.round(slope);
        } else {
            slope = Math.floor((slope * 10)) / 10.0f;
        }

        // Caps memory at 120 samples, dropping the oldest and taking it out of the fit if it is
        // still there.
        while (mSlopeQueue.size() > 120) {
            SlopeData slopetemphead = (SlopeData)mSlopeQueue.poll();
            if (slopetemphead.isAddToRegression) {
                mSimpleRegression.removeData(slopetemphead.distance, slopetemphead.alt);
            }
        }

        m_Slope = slope;
        return slope;
    }

    /**
     * Prints to standard output the distances and altitudes of samples still in the regression,
     * then their count.
     */
    public void testCode() {
        SimpleRegression simpleRegression = new SimpleRegression();
        int count = 0;

        String distanceRawData = "testCode let disList: [Double] = [";
        String altRawData = "testCode let altList: [Double] = [";
        Iterator itr = mSlopeQueue.iterator();
        while (itr.hasNext()) {
            SlopeData slopedata = (SlopeData)itr.next();
            if (slopedata.isAddToRegression) {
                count++;
                distanceRawData = distanceRawData + (slopedata.distance);
                altRawData = altRawData + ((float)slopedata.alt);
                if (itr.hasNext()) {
                    distanceRawData += ",";
                    altRawData += ",";
                }
                simpleRegression.addData(slopedata.distance, slopedata.alt);
            }
        }
        String szDebug = distanceRawData + "]";
        System.out.println(szDebug);

        szDebug = altRawData + "]";
        System.out.println(szDebug);

        szDebug = "" + count;
        System.out.println(szDebug);
    }

    /**
     * Leaves the every-third counter and m_Slope as they are.
     */
    public void resetValue() {
        mSlopeQueue.clear();

        mSimpleRegression.clear();
        mSlopeTotalDistance = 0;
    }
}
