/*
 * Static helpers for training metrics. They give heart-rate and power zone bounds scaled from a
 * maximum, a rolling average of recent power, and normalised power and training stress score built
 * from TrackData fields. They also choose between configured values and the FromBLE values.
 * calculateNormalPower reads the power list through getRecentAvgPower and changes TrackData
 * counters, so each call adds one element to the running mean. calculateTSS reads trackData.mNP
 * and mLogPowerCount rather than computing them.
 */
package com.belleria.sportmanager.datamanager.math;

import com.belleria.sportmanager.datamanager.datamodel.FitnessRankData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;

import java.util.ArrayList;

public class FitnessMath {

    /**
     * Heart rate zones at 68/73/80/87/93% of maxHR.
     * @param maxHR max HR
     */
    public static ArrayList<FitnessRankData> getHRRank(int maxHR) {
        // Example for maxHR 190: zones 129–137, 138–151, 152–164, 165–175 and 176–190. Each upper
        // bound is one below the next lower bound, so an integer rate falls in one zone, and rates
        // under 68% fall in none.
        ArrayList<FitnessRankData> arrayList = new ArrayList<FitnessRankData>();
        arrayList.add(new FitnessRankData((int)(maxHR * 0.68f), (int)(maxHR * 0.73f) - 1));
        arrayList.add(new FitnessRankData((int)(maxHR * 0.73f), (int)(maxHR * 0.80f) - 1));
        arrayList.add(new FitnessRankData((int)(maxHR * 0.80f), (int)(maxHR * 0.87f) - 1));
        arrayList.add(new FitnessRankData((int)(maxHR * 0.87f), (int)(maxHR * 0.93f) - 1));
        arrayList.add(new FitnessRankData((int)(maxHR * 0.93f), maxHR));
        return arrayList;
    }

    /**
     * Power zones at 56/76/91/106/121/151% of maxFTP.
     * @param maxFTP max FTP
     */
    public static ArrayList<FitnessRankData> getPowerRank(int maxFTP) {
        // Example for maxFTP 200: (-1,112), (112,151), (152,181), (182,211), (212,241), (242,301),
        // (301,-1).
        ArrayList<FitnessRankData> arrayList = new ArrayList<FitnessRankData>();
        double FTPRatio[] = new double[5];
        FTPRatio[0] = Math.round(maxFTP * 0.56);
        FTPRatio[1] = Math.round(maxFTP * 0.76f);
        FTPRatio[2] = Math.round(maxFTP * 0.91f);
        FTPRatio[3] = Math.round(maxFTP * 1.06f);
        FTPRatio[4] = Math.round(maxFTP * 1.21f);
        double FTPRank = Math.round(maxFTP * 1.51f);
        // -1 marks an open end: the first zone has no lower bound and the last has no upper bound.
        // RecordData compares an open zone's other bound strictly, so it sits on the neighbour's.
        arrayList.add(new FitnessRankData(-1, (int)FTPRatio[0]));
        arrayList.add(new FitnessRankData((int)FTPRatio[0], (int)FTPRatio[1] - 1));
        arrayList.add(new FitnessRankData((int)FTPRatio[1], (int)FTPRatio[2] - 1));
        arrayList.add(new FitnessRankData((int)FTPRatio[2], (int)FTPRatio[3] - 1));
        arrayList.add(new FitnessRankData((int)FTPRatio[3], (int)FTPRatio[4] - 1));
        arrayList.add(new FitnessRankData((int)FTPRatio[4], (int)FTPRank - 1));
        arrayList.add(new FitnessRankData((int)FTPRank - 1, -1));
        return arrayList;
    }

    /**
     * Averages the last windowSize entries of m_ListPower20Min, capped at the list size. An empty
     * list or a zero window returns 0, and integer division truncates, so [100, 200, 250] with
     * window 2 gives 225.
     */
    public static int getRecentAvgPower(int windowSize, TrackData trackData) {
        if (windowSize == 0) {
            return 0;
        }
        if (windowSize > trackData.m_ListPower20Min.size()) {
            windowSize = trackData.m_ListPower20Min.size();
        }

        int index  = trackData.m_ListPower20Min.size() - 1;
        int endIndex = trackData.m_ListPower20Min.size() - windowSize;
        int sum = 0;
        while (index >= endIndex) {
            sum += trackData.m_ListPower20Min.get(index);
            index--;
        }
        if (windowSize > 0) {
            return sum / windowSize;
        } else {
            return 0;
        }
    }

    /**
     * Raises the 30-sample average to the fourth power and adds it to the whole-ride or lap sum
     * and count. It then takes two integer square roots of the mean, which gives the fourth root;
     * a single sample averaging 200 gives 1.6e9, then 40000, then 200.
     */
    public static double calculateNormalPower(boolean isLap, TrackData trackData) {
        double rollPower;
        rollPower = getRecentAvgPower(30,trackData);
        if (rollPower <= 0) {
            rollPower = 0;
        }
        rollPower = Math.pow(rollPower, 4);
        // Truncated to long so the running sum uses integer arithmetic; 2000 to the fourth is
        // 1.6e13, well within long.
        long rollPowerSum = (long)rollPower;
        int squareRoot = 2;

        if(!isLap) {
            trackData.elementCount++;
            trackData.theFourthPowerSum += rollPowerSum;
            long tmpAverage = trackData.theFourthPowerSum / trackData.elementCount;
            long calculatedNP = tmpAverage;
            for (int i = 0; i < squareRoot; i++) {
                calculatedNP = (long) Math.sqrt(calculatedNP);
            }
            return calculatedNP;
        } else {
            trackData.lapElementCount++;
            trackData.lapTheFourthPowerSum += rollPowerSum;
            long tmpAverage = trackData.lapTheFourthPowerSum / trackData.lapElementCount;
            long calculatedNP = tmpAverage;
            for (int i = 0; i < squareRoot; i++) {
                calculatedNP = (long) Math.sqrt(calculatedNP);
            }
            return calculatedNP;
        }
    }

    /**
     * (NP/FTP)^2 times hours times 100, with mLogPowerCount taken as seconds; NP 200 and FTP 250
     * over 3600 counts gives 64.
     */
    public static double calculateTSS(double ftp, TrackData trackData) {
        double power = Math.pow(trackData.mNP/ftp, 2);
        double hourTime = (double) trackData.mLogPowerCount / 3600.0d;
        return power * hourTime * 100.00d;
    }

    /**
     * A negative currentFTP counts as unset, so the FromBLE value is used.
     */
    public static int getTargetFTP(int currentFTP, int currentFTPFromBLE) {
        if ( currentFTP < 0 ) {
            return currentFTPFromBLE;
        }
        return currentFTP;
    }

    /**
     * The first non-negative value of currentHR and then currentSportZoneHR wins; otherwise the
     * FromBLE value is returned as is.
     */
    public static int getTargetHR(int currentHR, int currentSportZoneHR, int currentSportZoneHRFromBLE) {
        if ( currentHR > -1 ) {
            return currentHR;
        } else if ( currentSportZoneHR > -1 ) {
            return currentSportZoneHR;
        } else  {
            return currentSportZoneHRFromBLE;
        }
    }
}
