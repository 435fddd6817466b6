package com.belleria.sportmanager.datamanager.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;

import org.junit.Test;

public class FitnessMathTest {

    /** NP: fourth root of the mean fourth power of the 30 s rolling average. TSS = IF^2 x hours x 100. */
    @Test
    public void normalizedPowerAndTrainingStressScore() {
        TrackData track = new TrackData();
        for (int i = 0; i < 30; i++) track.addPower20Min(300);
        assertEquals(300, FitnessMath.calculateNormalPower(false, track), 1);
        for (int i = 0; i < 30; i++) track.addPower20Min(0);
        // rolling averages 300 and 0: NP = 300 / 2^(1/4), well above the 150 W average
        assertEquals(300 / Math.pow(2, 0.25), FitnessMath.calculateNormalPower(false, track), 1);

        track.mNP = 200;
        track.mLogPowerCount = 1800; // seconds with power
        assertEquals(0.8 * 0.8 * 0.5 * 100, FitnessMath.calculateTSS(250, track), 1e-9);
    }

    /**
     * Power zones start at 56/76/91/106/121/151% of FTP (FTP 200: 112, 152, 182, 212, 242, 302);
     * heart-rate zones at 68/73/80/87/93% of max HR (190: 129, 138, 152, 165, 176).
     */
    @Test
    public void samplesFallIntoTheirZones() {
        RecordData record = new RecordData();
        record.setZonesTargetFTP(200);
        record.setZonesTargetMaxHR(190);
        for (int watts : new int[]{111, 112, 301, 302}) record.addPower(watts);
        for (int bpm : new int[]{129, 151, 152, 190}) record.addHeartRate(bpm);
        record.calculateZoneTargetPercent();

        assertArrayEquals(new int[]{25, 25, 0, 0, 0, 25, 25}, record.mZonesPowerPercentArray);
        assertArrayEquals(new int[]{25, 25, 25, 0, 25}, record.mZonesHRPercentArray);
    }
}
