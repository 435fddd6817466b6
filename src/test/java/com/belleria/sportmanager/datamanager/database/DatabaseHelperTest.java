/*
 * Writes a ride through DatabaseHelper as a recording does and reads it back through its summary,
 * record, lap and track readers. rideAndClose opens a track with a user and product, stores three
 * waypoints and one lap, and checks the open track is absent from the summary list. It then closes
 * the track with updateTrack. The tests assert the derived times, unit conversions, averages,
 * lists and lap fields.
 */
package com.belleria.sportmanager.datamanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Epoch milliseconds; waypoint, lap and track times are offsets from it.
     */
    private static final long START = 1600000000000L;

    private final DatabaseHelper mDb = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** A one-hour ride with 10 min paused, three waypoints and one lap, written as the recording service does. */
    private long rideAndClose() {
        UserData user = new UserData();
        user.userFTP = 200;
        user.userMaxHR = 190;
        // The user's FTP and max heart rate and the product id and serial come back on the record
        // as zone targets and FIT fields.
        long id = mDb.startNewTrack(null, -1, new ProductInfo("N1", 20017, 1234), null, user);
        for (int i = 0; i < 3; i++) {
            LogData w = new LogData();
            w.mLatLong = new LatLong(0.001 * i, 0);
            w.mAltitude = 100 + 10 * i;
            w.mSpeed = 36;
            // Heart rates 140, 150, 160 and altitudes 100, 110, 120, one second apart.
            w.mHeartRate = 140 + 10 * i;
            w.mPower = 200;
            w.mTime = START + 1000 * i;
            mDb.storeLocation(id, w);
        }
        ContentValues lap = new ContentValues();
        lap.put("tracksegment", id);
        lap.put("starttime", START);
        lap.put("endtime", START + 90500);
        lap.put("elapsedtime", 90500);
        lap.put("timertime", 90500);
        lap.put("distance", 905.0);
        lap.put("avgspeed", 36.0);
        for (String c : new String[]{"calories", "maxspeed", "avgheartrate", "maxheartrate", "avgcadence",
                "maxcadence", "avgpower", "maxpower", "totalascent", "totaldescent", "maxaltitude", "minaltitude"}) {
            lap.put(c, 0);
        }
        mDb.insertLap(id, lap);
        // With no end time yet the summary list is empty; after updateTrack it holds one entry.
        assertTrue("an open track is listed", mDb.readSummaryRecordDataForNew(10).isEmpty());

        ContentValues track = new ContentValues();
        track.put("creationtime", START);
        track.put("pausetime", 600000);
        track.put("endtime", START + 3600000);
        track.put("distance", 30000.0);
        track.put("avgspeed", 36.0);
        track.put("avgpower", 200);
        track.put("maxpower", 300);
        track.put("lap_pre_avg_hr", 150.0);
        track.put("lap_pre_cadence", 88.0);
        mDb.updateTrack(id, track);
        return id;
    }

    @Test
    public void closedTrackReadsBackWithItsSummaryWaypointsAndLaps() {
        long id = rideAndClose();

        assertEquals(1, mDb.readSummaryRecordDataForNew(10).size());
        RecordData r = mDb.readRecordDataForTrackID(id);
        // (START + 3600000 - START) / 1000 = 3600 s in all, less the 600 s pause gives 3000 s
        // moving.
        assertEquals(3600, r.totalTime);
        assertEquals(3000, r.movingTime);
        assertEquals(30000, r.distance, 0);
        // Speeds go in as km/h and come out as m/s: 36 / 3.6 = 10.
        assertEquals(10, r.avgSpeed, 1e-6); // 36 km/h
        assertEquals(200, r.zonesTarget_FTP);
        assertEquals(190, r.zonesTarget_MaxHeartRate);
        assertEquals(20017, r.fitProductID);
        assertEquals(1234, r.fitSerialNumber);
        assertEquals(3, r.mHeartRateList.size());
        assertEquals(160, (int) r.mHeartRateList.get(2));
        // Mean of 100, 110 and 120.
        assertEquals(110, r.avgAltitude, 1e-6);
        assertEquals(1, r.mLapDataList.size());
        // The lap's 90500 ms is truncated to 90 whole seconds here, while the lap message keeps
        // 90.5 s.
        assertEquals(90, r.mLapDataList.get(0).duration);
        assertEquals(905, r.mLapDataList.get(0).distance, 0);
        assertEquals(10, r.mLapDataList.get(0).avgSpeed, 1e-6);
        assertEquals(90.5f, mDb.readLapMestForLap(id).get(0).getTotalTimerTime(), 0);
    }

    @Test
    public void trackDataKeepsEachLapColumnInItsOwnField() {
        TrackData t = mDb.readTrackDataForTrackID(rideAndClose());

        // Each lap_pre column lands in its own field: 150 in heart rate, 88 in cadence.
        assertEquals(150, t.mLapAvgPreHeartRate, 0);
        assertEquals(88, t.mLapAvgPreCandence, 0);
        assertEquals(3, t.mLogData.size());
        // 140 + 150 + 160, the waypoint heart rates summed.
        assertEquals(450, t.mTotalHeartRate, 0);
    }
}
