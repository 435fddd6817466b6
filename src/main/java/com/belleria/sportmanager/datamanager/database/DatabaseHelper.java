/*
 * Stores recorded rides in a local SQLite database and reads them back as summaries, full records,
 * raw track data or FIT lap messages. A ride is one row in tracks, created by startNewTrack and
 * finished by later updateTrack calls. Its samples go to waypoints and its laps to Laps, and both
 * are keyed by a tracksegment column that holds the track's _id. Readers select tracks rows, map
 * each one through SummaryColIndex and createSummaryRecordData, and then attach waypoint series
 * and laps per track if the caller asked for them. The date, count, route, training and challenge
 * queries and queryLastRecord return only tracks whose endtime is greater than 0, so a ride still
 * at endtime -1 stays out of them.
 */
package com.belleria.sportmanager.datamanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventType;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Sport;
import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;
import com.belleria.sportmanager.datamanager.math.FitnessMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens GpsLog.db through SQLiteOpenHelper, which calls onCreate on a fresh install and onUpgrade
 * when the stored version is below DATABASE_VERSION. Each method asks the helper for the database
 * on every call instead of keeping a reference.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "GpsLog.db";
    /**
     * Raising this runs onUpgrade with the device's stored version. Each new schema step needs its
     * own oldVersion < N block there, so that a device skipping several versions still gets every
     * column.
     */
    private static final int DATABASE_VERSION = 5;

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A fresh install never runs onUpgrade, so the columns that the upgrade steps add must
        // also come from these create statements for new and upgraded databases to match.
        db.execSQL(ActivityTrack.CREATE_STATEMENT);
        db.execSQL(ActivityLap.CREATE_STATEMENT);
        // Each waypoint row is one sample, and tracksegment holds the owning tracks _id. latitude
        // and longitude are NOT NULL, which is why storeLocation writes -1,-1 for a sample without
        // a position.
        db.execSQL("CREATE TABLE waypoints( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude REAL NOT NULL, "
                + "longitude REAL NOT NULL, "
                + "time INTEGER NOT NULL, "
                + "speed REAL NOT NULL, "
                + "tracksegment INTEGER NOT NULL, "
                + "accuracy REAL, "
                + "altitude REAL, "
                + "bearing REAL, "
                + "slope REAL, "
                + "heartrate REAL, " // 10
                + "cadence REAL, "
                + "power REAL, "
                + "temperature REAL, "
                + "distance REAL, "
                + "LeftPS REAL, "
                + "RightPS REAL, "
                + "LeftTE REAL, "
                + "RightTE REAL, "
                + "RightPEDAL REAL);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps add up: a device at version 2 skips this block but runs the blocks for 3, 4
        // and 5 in order. ALTER TABLE ADD COLUMN gives existing rows the DEFAULT value, so older
        // rides read back these defaults.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE tracks ADD COLUMN routeID TEXT;");
        }

        if (oldVersion < 3) {
            // Existing rows get -1 here. createSummaryRecordData reads these two columns as
            // mUserDataMaxHR and mUserDataFTP and passes them to FitnessMath.
            db.execSQL("ALTER TABLE tracks ADD COLUMN userDataMaxHR INTEGER DEFAULT -1;");
            db.execSQL("ALTER TABLE tracks ADD COLUMN userDataFTP INTEGER DEFAULT -1;");
        }

        if (oldVersion < 4) {
            // Existing rows receive a fixed product name and ID here. Rides created later through
            // startNewTrack without a product store empty strings in these columns instead.
            db.execSQL("ALTER TABLE tracks ADD COLUMN fitProductName TEXT DEFAULT 'NOZA N1';");
            db.execSQL("ALTER TABLE tracks ADD COLUMN fitProductID TEXT DEFAULT 20017;");
        }

        if (oldVersion < 5) {
            // Both rates default to -1 on existing rows. readSummaryChallengeRecordData tests
            // routeCompletionRate >= 100, and -1 never passes that test.
            db.execSQL("ALTER TABLE tracks ADD COLUMN trainingCompletionRate REAL DEFAULT -1;");
            db.execSQL("ALTER TABLE tracks ADD COLUMN routeCompletionRate REAL DEFAULT -1;");
        }
    }

    /**
     * Inserts the tracks row for a ride that is starting and returns its row id. Callers pass that
     * id as trackID to storeLocation, insertLap, updateTrack and the readers. insert returns -1 on
     * failure, and storeLocation and insertLap both reject negative IDs. userData is read without
     * a null check, so it must not be null.
     */
    public long startNewTrack(String name, long trainingItemID, ProductInfo productInfo, String routeID, UserData userData) {

        // creationtime is wall-clock epoch milliseconds. The date queries compare against it, and
        // createSummaryRecordData subtracts it from endtime.
        long creationTime = new Date().getTime();
        ContentValues trackData = new ContentValues();
        trackData.put("name", name);
        trackData.put("creationtime", creationTime);
        // createSummaryRecordData subtracts pausetime from endtime - creationtime to get
        // movingTime, so it starts at 0 for a new ride.
        trackData.put("pausetime", 0);
        // -1 means the ride has not ended. Every list query requires endtime>0, so the ride stays
        // hidden from them until updateTrack stores a real end time.
        trackData.put("endtime", -1);

        // Init
        trackData.put("riseheight", 0);
        trackData.put("dropheight", 0);
        trackData.put("distance", 0);
        trackData.put("calories", 0);
        trackData.put("calibration_alt_diff", 0);

        // Lap
        trackData.put("lap_num", 1);
        // readTrackDataForTrackID reads the lap_* columns back by fixed position, lap_num at 10
        // through lap_cadence_count at 27. A new ride starts on lap 1 with every running value at
        // zero.
        trackData.put("lap_time", 0);
        trackData.put("lap_pre_time", 0);
        trackData.put("lap_avg_time", 0);
        trackData.put("lap_avg_speed", 0);
        trackData.put("lap_avg_pre_speed", 0);
        trackData.put("lap_max_speed", 0);
        trackData.put("lap_pre_max_speed", 0);
        trackData.put("lap_avg_hr", 0);
        trackData.put("lap_pre_avg_hr", 0);
        trackData.put("lap_max_hr", 0);
        trackData.put("lap_pre_max_hr", 0);
        trackData.put("lap_cadence", 0);
        trackData.put("lap_pre_cadence", 0);
        trackData.put("lap_distance", 0);
        trackData.put("lap_pre_distance", 0);
        trackData.put("lap_count", 1);
        trackData.put("lap_cadence_count", 0);

        // Fit
        if (null == productInfo) {
            // With no connected product, the serial is -1 and the name and ID are empty.
            // createSummaryRecordData later maps the negative serial to 99999, the empty name to
            // "99999", and the unparsable empty ID to 55555.
            trackData.put("fitSerialNumber", -1);
            trackData.put("fitProductName", "");
            trackData.put("fitProductID", "");
        } else {
            trackData.put("fitSerialNumber", productInfo.sn);
            trackData.put("fitProductName", productInfo.name);
            trackData.put("fitProductID", productInfo.id);
        }

        // fromUserData
        trackData.put("userDataMaxHR", userData.userMaxHR);
        trackData.put("userDataFTP", userData.userFTP);

        // The training thresholds are written only when a training item is attached, meaning an ID
        // of 0 or more. Otherwise these columns are left to the tracks schema's defaults, and
        // readSummaryChallengeRecordData's trainingItemID >= 0 test relies on what is stored here.
        if (trainingItemID >= 0) {
            trackData.put("trainingItemID", trainingItemID);
            trackData.put("trainingMaxHeart", userData.maxHR);
            trackData.put("trainingThresholdHR", userData.thresholdHR);
            trackData.put("trainingThresholdSpeed", userData.thresholdSpeedMS);
            trackData.put("trainingFTP", userData.thresholdPower);
        }
        // routeID is written only when one is given. readSummaryRecordDataForRouteID can match
        // only tracks that carry it.
        if (null != routeID) {
            trackData.put("routeID", routeID);
        }
        return getWritableDatabase().insert("tracks", null, trackData);
    }

    /**
     * Applies the given values to the track whose _id equals trackID and returns the number of
     * rows changed, which is 0 when no such track exists. The keys in trackData must be tracks
     * column names. This is how a ride gets its end time and computed totals after startNewTrack.
     */
    public int updateTrack(long trackID, ContentValues trackData) {
        String where = ActivityTrack._ID + " = " + trackID;
        return getWritableDatabase().update("tracks", trackData, where, null);
    }

    /**
     * Removes the track row first, then its waypoints and laps, matching those by tracksegment =
     * trackID. These are three separate statements.
     */
    public void deleteTrack(long trackID) {
        getWritableDatabase().delete("tracks", ActivityTrack._ID + "= ?", new String[]{String.valueOf(trackID)});

        deleteWaypoints(trackID);
        deleteLaps(trackID);
    }

    /**
     * trackSegment is the owning track's _id, the same value storeLocation writes into
     * tracksegment.
     */
    private void deleteWaypoints(long trackSegment) {
        getWritableDatabase().delete("waypoints", "tracksegment= ?", new String[]{String.valueOf(trackSegment)});
    }

    private void deleteLaps(long trackSegment) {
        getWritableDatabase().delete("Laps", "tracksegment= ?", new String[]{String.valueOf(trackSegment)});
    }

    /**
     * Rejects a negative trackID, which is what insert returns on failure, and returns the new
     * Laps row id. trackID is only checked, not written. lapData must already contain
     * tracksegment, or loadLap, loadLapForTrackID, readLapMestForLap and deleteLaps will not find
     * the lap.
     */
    public long insertLap(long trackID, ContentValues lapData) {
        if (trackID < 0) {
            throw new IllegalArgumentException("Track and segments may not the less then 0.");
        }
        return getWritableDatabase().insert("Laps", null, lapData);
    }

    /**
     * Appends one sample to waypoints under trackID. A negative ID, such as the -1 from a failed
     * startNewTrack insert, makes it return without writing anything.
     */
    public void storeLocation(long trackID, LogData logData) {
        if (trackID < 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();

        // Because the columns are NOT NULL, a sample without a position is stored as -1,-1.
        // loadWayPointTrackData turns exactly that pair back into a null mLatLong, while
        // loadWaypointForTrackID and loadWaypointData keep it as LatLong(-1, -1).
        LatLong latLong = logData.mLatLong != null ? logData.mLatLong : new LatLong(-1, -1);

        contentValues.put("tracksegment", trackID);
        contentValues.put("latitude", latLong.latitude);
        contentValues.put("longitude", latLong.longitude);
        contentValues.put("speed", logData.mSpeed);
        contentValues.put("time", logData.mTime);
        contentValues.put("accuracy", logData.mAccuracy);
        contentValues.put("altitude", logData.mAltitude);
        contentValues.put("bearing", logData.mBearing);
        contentValues.put("slope", logData.mSlope);
        contentValues.put("heartrate", logData.mHeartRate);

        contentValues.put("cadence", logData.mCadence);
        contentValues.put("power", logData.mPower);
        contentValues.put("temperature", logData.mTemperature);
        contentValues.put("distance", logData.mDistance);
        contentValues.put("LeftPS", logData.mLeftPS);
        contentValues.put("RightPS", logData.mRightPS);
        contentValues.put("LeftTE", logData.mLeftTE);
        contentValues.put("RightTE", logData.mRightTE);
        // loadWayPointTrackData reads RightPEDAL back with getInt, so any fraction stored here is
        // truncated on that path.
        contentValues.put("RightPEDAL", logData.mRightPedal);

        getWritableDatabase();
        getWritableDatabase().insert("waypoints", null, contentValues);
    }

    /**
     * Returns the fitPath column of one track. The result is null when no row matches or when the
     * stored value is NULL.
     */
    public String readFitPath(long trackID) {
        String colName = ActivityTrack._ID + "=?";
        String[] columns = {"fitPath"};
        String[] selectionArgs = {String.valueOf(trackID)};
        String fitPath = null;
        Cursor cursor = getReadableDatabase().query("tracks",
                columns,
                colName,
                selectionArgs,
                null,
                null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    fitPath = cursor.getString(0);
                }
            }
        }
        cursor.close();
        return fitPath;
    }

    /**
     * Returns summaries of ended tracks whose creationtime lies in [startTimeMS, endTimeMS),
     * newest first, without waypoints or laps. For example, start 1000 and end 2000 include a ride
     * created at 1000 but not one created at 2000, so back-to-back windows never count a ride
     * twice.
     */
    public List<RecordData> readSummaryRecordDataForDate(long startTimeMS, long endTimeMS) {
        List<RecordData> recordDataList = new ArrayList<>();

        String selection = "creationtime>=? and "
                + "creationtime<? and "
                + "endtime>0";
        String[] selectionArgs = {String.valueOf(startTimeMS), String.valueOf(endTimeMS)};
        String orderBy = "creationtime desc";

        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        // Column indices are resolved once from this cursor and reused for every
                        // row passed to createSummaryRecordData.
                        SummaryColIndex colIndex = new SummaryColIndex(cursor);

                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);

                            recordDataList.add(recordData);

                        } while (cursor.moveToNext());

                    }
                }
            }
            cursor.close();
        }

        return recordDataList;

    }

    /**
     * Returns summaries of the count most recently created ended tracks. count is appended to the
     * ORDER BY text as a LIMIT clause: a count of 0 gives an empty list, and in SQLite a negative
     * limit means no limit.
     */
    public List<RecordData> readSummaryRecordDataForNew(int count) {
        List<RecordData> recordDataList = new ArrayList<>();

        String selection = "endtime>0";
        String orderBy = "creationtime desc LIMIT " + count;
        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, null, null, null, orderBy);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);


                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);
                            recordDataList.add(recordData);

                        } while (cursor.moveToNext());

                    }
                }
            }
            cursor.close();
        }

        return recordDataList;
    }

    /**
     * Uses the same selection and order as readSummaryRecordDataForDate. After the cursor is
     * closed, each summary also receives its waypoint series and laps, which costs two more
     * queries per track.
     */
    public List<RecordData> readRecordDataForDate(long startTimeMS, long endTimeMS) {
        List<RecordData> recordDataList = new ArrayList<>();

        String selection = "creationtime>=? and "
                + "creationtime<? and "
                + "endtime>0";
        String[] selectionArgs = {String.valueOf(startTimeMS), String.valueOf(endTimeMS)};
        String orderBy = "creationtime desc";

        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);


                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);
                            recordDataList.add(recordData);

                        } while (cursor.moveToNext());

                    }
                }
            }
            cursor.close();
        }

        // createSummaryRecordData has already set each record's zone targets at this point, before
        // loadWaypointData calls calculateZoneTargetPercent.
        loadWaypointData(recordDataList);
        loadLap(recordDataList);

        return recordDataList;

    }

    /**
     * Returns the most recently created ended track with its waypoints and laps. Returns null when
     * no track has endtime > 0, and in that case the two load queries are skipped.
     */
    public RecordData queryLastRecord() {
        RecordData lastRecord = null;

        String selection = "endtime>0";
        String orderBy = "creationtime desc LIMIT 1";
        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, null, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);

                        lastRecord = createSummaryRecordData(cursor, colIndex);
                    }
                }
            }
            cursor.close();
        }

        if (null == lastRecord) {
            return null;
        }

        loadWaypointForTrackID(lastRecord);
        loadLapForTrackID(lastRecord);

        return lastRecord;
    }

    /**
     * Returns summaries of ended tracks whose routeID matches, ordered by end time with the latest
     * first. LIKE without wildcards compares the whole value, ignoring ASCII case in SQLite, and a
     * % or _ inside routeID acts as a wildcard. A null argument is bound as the text "null"
     * through String.valueOf.
     */
    public List<RecordData> readSummaryRecordDataForRouteID(String routeID) {
        ArrayList<RecordData> result = new ArrayList<>();

        String selection = "routeID LIKE ? and endtime>0";
        String[] selectionArgs = {String.valueOf(routeID)};
        String orderBy = "endtime desc";
        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);

                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);
                            result.add(recordData);
                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns summaries of ended tracks recorded for one training item, latest end time first.
     * startNewTrack writes trainingItemID only when the ID is 0 or more.
     */
    public List<RecordData> readSummaryRecordDataForTrainID(long trainingItemID) {
        ArrayList<RecordData> result = new ArrayList<>();

        String selection = "trainingItemID = ? and endtime>0";
        String[] selectionArgs = {String.valueOf(trainingItemID)};
        String orderBy = "endtime desc";

        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);

                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);
                            result.add(recordData);
                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns up to count ended tracks that either belong to a training item or reached a route
     * completion of at least 100, latest end first. A row upgraded from before version 5 has
     * routeCompletionRate -1, so it can match only through trainingItemID.
     */
    public List<RecordData> readSummaryChallengeRecordData(int count) {
        ArrayList<RecordData> recordDataList = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        String whereClause = "endtime> 0 and ("
                + "trainingItemID >= 0 OR "
                + "routeCompletionRate >= 100 ) ";
        // As in readSummaryRecordDataForNew, count becomes a LIMIT appended to the ORDER BY text.
        String orderBy = "endtime desc" + " LIMIT " + count;
        if (null != database) {
            Cursor cursor = database.query("tracks", null, whereClause, null, null, null, orderBy);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);


                        do {
                            RecordData recordData = createSummaryRecordData(cursor, colIndex);
                            recordDataList.add(recordData);

                        } while (cursor.moveToNext());

                    }
                }
            }
            cursor.close();
        }

        return recordDataList;
    }

    /**
     * Returns the summary of one track whatever its endtime, or null when no row matches. An
     * unfinished ride at endtime -1 is returned too, and its totalTime and movingTime come out
     * negative. The _id is compared with LIKE against its decimal text.
     */
    public RecordData readSummaryRecordDataForTrackID(long trackID) {
        RecordData recordData = null;

        String selection = ActivityTrack._ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(trackID)};

        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);
                        recordData = createSummaryRecordData(cursor, colIndex);
                    }
                }
            }
            cursor.close();
        }

        if (null == recordData) {
            return recordData;
        }

        return recordData;
    }

    /**
     * Works like readSummaryRecordDataForTrackID, then attaches the waypoint series and laps. When
     * the track is not found it returns null without running the two extra queries.
     */
    public RecordData readRecordDataForTrackID(long trackID) {
        RecordData recordData = null;

        String selection = ActivityTrack._ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(trackID)};
        SQLiteDatabase database = getReadableDatabase();
        if (null != database) {
            Cursor cursor = database.query("tracks", null, selection, selectionArgs, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        SummaryColIndex colIndex = new SummaryColIndex(cursor);
                        recordData = createSummaryRecordData(cursor, colIndex);
                    }
                }
            }
            cursor.close();
        }

        if (null == recordData) {
            return recordData;
        }

        loadWaypointForTrackID(recordData);
        loadLapForTrackID(recordData);

        return recordData;
    }

    /**
     * Appends every waypoint of the record's track to its per-sample lists in the order the query
     * returns them, then computes zone percentages and the mean altitude. Unlike loadWaypointData,
     * it also appends each sample's time through addTimeMS.
     */
    private void loadWaypointForTrackID(RecordData recordData) {
        // Load all data points
        String whereClause = "tracksegment = ? ";
        String[] selectionArgs = {String.valueOf(recordData.trackID)};
        int dataSize = 0;
        Cursor cursor = getReadableDatabase().query("waypoints", null, whereClause, selectionArgs, null, null, null);
        double altitudeSum = 0;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {

                    // Indices are looked up once before the loop. Each name here is a column of
                    // the waypoints table created in onCreate.
                    int colIndexDistance = cursor.getColumnIndex("distance");
                    int colIndexSpeed = cursor.getColumnIndex("speed");
                    int colIndexHeart = cursor.getColumnIndex("heartrate");
                    int colIndexCandence = cursor.getColumnIndex("cadence");
                    int colIndexPower = cursor.getColumnIndex("power");
                    int colIndexAltitude = cursor.getColumnIndex("altitude");
                    int colIndexTemperature = cursor.getColumnIndex("temperature");
                    int colIndexLatitude = cursor.getColumnIndex("latitude");
                    int colIndexLongitude = cursor.getColumnIndex("longitude");
                    int colIndexTime = cursor.getColumnIndex("time");

                    double latitude, longitude, altitude;

                    dataSize = 0;
                    do {

                        latitude = cursor.getDouble(colIndexLatitude);
                        longitude = cursor.getDouble(colIndexLongitude);
                        altitude = cursor.getDouble(colIndexAltitude);

                        dataSize += 1;

                        // Altitude is summed for the mean computed after the loop, and is also
                        // appended to the series below.
                        altitudeSum += altitude;
                        LatLong latLong = new LatLong(latitude, longitude);

                        recordData.addDistance((float) cursor.getDouble(colIndexDistance));
                        recordData.addSpeed((float) cursor.getDouble(colIndexSpeed));

                        // Heart rate, cadence and power are stored as REAL and cast to int, which
                        // truncates toward zero; for example, 142.9 becomes 142.
                        recordData.addHeartRate((int) cursor.getDouble(colIndexHeart));
                        recordData.addCadence((int) cursor.getDouble(colIndexCandence));
                        recordData.addPower((int) cursor.getDouble(colIndexPower));
                        recordData.addAltitude((float) altitude);
                        recordData.addTemperature((float) cursor.getDouble(colIndexTemperature));

                        recordData.addLocation(latLong);

                        recordData.addTimeMS(cursor.getLong(colIndexTime));

                    }
                    while (cursor.moveToNext());

                }
            }
        }
        cursor.close();

        // This runs even when the track has no waypoints, using the zone targets
        // createSummaryRecordData set.
        recordData.calculateZoneTargetPercent();

        // Mean over all samples: altitudes 100, 110 and 126 give 336 / 3 = 112. With no samples
        // the mean is set to 0, because the double division 0 / 0 would give NaN.
        if (dataSize > 0) {
            recordData.avgAltitude = (float) (altitudeSum / dataSize);
        } else {
            recordData.avgAltitude = 0;
        }
    }

    /**
     * Appends one LapData for each Laps row of the record's track. timertime goes from ms to whole
     * seconds, and avgspeed goes from km/h to m/s through toMS.
     */
    private void loadLapForTrackID(RecordData recordData) {
        // Load all laps
        String whereClause = "tracksegment = ? ";
        String[] selectionArgs = {String.valueOf(recordData.trackID)};
        Cursor cursor = getReadableDatabase().query("Laps", null, whereClause, selectionArgs, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {

                        int colIndexDuration = cursor.getColumnIndex("timertime");
                        int colIndexDistance = cursor.getColumnIndex("distance");
                        int colIndexAvgSpeed = cursor.getColumnIndex("avgspeed");

                        RecordData.LapData lapData = new RecordData.LapData();

                        // Integer division drops the remainder: a timertime of 125500 ms gives 125
                        // s.
                        lapData.duration = cursor.getLong(colIndexDuration) / 1000;
                        lapData.distance = (float) cursor.getDouble(colIndexDistance);
                        // For example, 36 km/h becomes 10 m/s, and a stored -1 stays -1.
                        lapData.avgSpeed = toMS(cursor.getDouble(colIndexAvgSpeed));

                        recordData.addLap(lapData);

                    } while (cursor.moveToNext());

                }
            }

        }
        cursor.close();
    }

    /**
     * List form of loadWaypointForTrackID, with one waypoint query per record. It does not call
     * addTimeMS, so records loaded here get no per-sample times.
     */
    private void loadWaypointData(List<RecordData> recordDataList) {
        for (RecordData recordData : recordDataList) {
            // Load all data points
            String whereClause = "tracksegment = ? ";
            String[] selectionArgs = {String.valueOf(recordData.trackID)};
            int dataSize = 0;
            Cursor cursor = getReadableDatabase().query("waypoints", null, whereClause, selectionArgs, null, null, null);
            double altitudeSum = 0;
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        int colIndexDistance = cursor.getColumnIndex("distance");
                        int colIndexSpeed = cursor.getColumnIndex("speed");
                        int colIndexHeart = cursor.getColumnIndex("heartrate");
                        int colIndexCandence = cursor.getColumnIndex("cadence");
                        int colIndexPower = cursor.getColumnIndex("power");
                        int colIndexAltitude = cursor.getColumnIndex("altitude");
                        int colIndexTemperature = cursor.getColumnIndex("temperature");
                        int colIndexLatitude = cursor.getColumnIndex("latitude");
                        int colIndexLongitude = cursor.getColumnIndex("longitude");

                        double latitude, longitude, altitude;

                        // Reset for each record, so the mean altitude below uses only this
                        // record's samples.
                        dataSize = 0;
                        do {
                            latitude = cursor.getDouble(colIndexLatitude);
                            longitude = cursor.getDouble(colIndexLongitude);
                            altitude = cursor.getDouble(colIndexAltitude);

                            dataSize += 1;
                            LatLong latLong = new LatLong(latitude, longitude);

                            recordData.addDistance((float) cursor.getDouble(colIndexDistance));
                            recordData.addSpeed((float) cursor.getDouble(colIndexSpeed));

                            recordData.addHeartRate((int) cursor.getDouble(colIndexHeart));
                            recordData.addCadence((int) cursor.getDouble(colIndexCandence));
                            altitudeSum += altitude;
                            recordData.addPower((int) cursor.getDouble(colIndexPower));
                            recordData.addAltitude((float) altitude);
                            recordData.addTemperature((float) cursor.getDouble(colIndexTemperature));

                            recordData.addLocation(latLong);

                        }
                        while (cursor.moveToNext());

                    }
                }
            }
            cursor.close();

            // Called for every record, including one with no waypoints.
            recordData.calculateZoneTargetPercent();

            // Same mean as in loadWaypointForTrackID, set to 0 when the record has no samples.
            if (dataSize > 0) {
                recordData.avgAltitude = (float) (altitudeSum / dataSize);
            } else {
                recordData.avgAltitude = 0;
            }
        }

    }

    /**
     * Rebuilds the full TrackData for one track, including its lap state and every waypoint, by
     * reading columns at fixed positions of the projection below. Any exception, including the
     * RuntimeException loadWayPointTrackData throws, ends in a null return. When no row matches,
     * data keeps its initial values, and loadWayPointTrackData still runs with the mId TrackData
     * starts with.
     */
    public TrackData readTrackDataForTrackID(long trackID) {
        Cursor cursor = null;
        TrackData data;
        try {
            SQLiteDatabase readableSQL = getReadableDatabase();
            String selection = ActivityTrack._ID + " = ? ";
            String[] selectionArgs = {String.valueOf(trackID)};

            // The order of this array defines the indices used by the getX(index) calls below.
            // Inserting or removing a name shifts every later index.
            String[] columns = new String[]{
                    ActivityTrack._ID, // [Column Index 0]
                    "name",                 // 1
                    "creationtime",         // 2
                    "pausetime",            // 3
                    "endtime",              // 4
                    "riseheight",           // 5
                    "dropheight",           // 6
                    "distance",             // 7
                    "calories",             // 8
                    "calibration_alt_diff", // 9
                    "lap_num",
                    "lap_time",
                    "lap_pre_time",
                    "lap_avg_time",
                    "lap_avg_speed",
                    "lap_avg_pre_speed",
                    "lap_max_speed",
                    "lap_pre_max_speed",
                    "lap_avg_hr",
                    "lap_pre_avg_hr",
                    "lap_max_hr",
                    "lap_pre_max_hr",
                    "lap_cadence",
                    "lap_pre_cadence",
                    "lap_distance",
                    "lap_pre_distance",
                    "lap_count",
                    "lap_cadence_count",
                    "avgspeed",
                    "avgcadence",
                    "avgpower",
                    "avgheartrate",
                    "maxspeed",
                    "maxcadence",
                    "maxpower",
                    "maxheartrate",
                    "riseheight",
                    "dropheight",
                    "maxaltitude",
                    "minaltitude",
                    "normalized_power",
                    "training_stress_score",
                    "intensity_facor",
                    "avg_right_ppp",
                    "max_power20min",
                    "maxtemperature",
                    "avgtemperature",
                    "trainingItemID",
                    "trainingName",
                    "trainingMaxHeart",
                    "trainingThresholdHR",
                    "trainingThresholdSpeed",
                    "trainingFTP",
                    "fitSerialNumber",
                    "fitProductName",
                    "fitProductID"
            };
            // The cursor is assigned outside the projection setup so that the finally block can
            // close it whichever step throws.
            cursor = readableSQL.query("tracks", columns, selection, selectionArgs, null, null, null);
            data = new TrackData();
            // On a new cursor, moveToNext moves to the first row. With no match, every assignment
            // below is skipped.
            if (cursor.moveToNext()) {

                // Indices follow the projection: 10 is lap_num, 26 lap_count, 32 maxspeed, 40
                // normalized_power, 47 trainingItemID and 53 fitSerialNumber.
                data.mId = cursor.getInt(0);
                data.mStartTime = cursor.getLong(2);
                data.mPauseTime = cursor.getLong(3);
                data.mEndTime = cursor.getLong(4);
                data.mRiseHeight = cursor.getLong(5);
                data.mDropHeight = cursor.getLong(6);
                data.mTripDist = cursor.getDouble(7);
                data.mCalories = cursor.getLong(8);
                data.mCalibrationAltDiff = cursor.getDouble(9);
                data.mLapNum = cursor.getInt(10);
                data.mLapTimerTime = cursor.getLong(11);
                data.mLapPreTime = cursor.getLong(12);
                data.mLapAvgTime = cursor.getInt(13);
                data.mLapTotalSpeed = cursor.getDouble(14);
                data.mLapAvgPreSpeed = cursor.getDouble(15);
                data.mLapMaxSpeed = cursor.getDouble(16);
                data.mLapPreMaxSpeed = cursor.getDouble(17);
                data.mLapTotalHeartRate = cursor.getDouble(18);
                data.mLapAvgPreHeartRate = cursor.getDouble(19);
                data.mLapMaxHeartRate = cursor.getDouble(20);
                data.mLapPreMaxHeartRate = cursor.getDouble(21);
                data.mLapTotalCandence = cursor.getDouble(22);
                data.mLapAvgPreCandence = cursor.getDouble(23);
                data.mLapDistance = cursor.getDouble(24);
                data.mLapPreDistance = cursor.getDouble(25);
                data.mLapCount = cursor.getInt(26);
                data.mLapCandenceCount = cursor.getInt(27);

                data.mMaxSpeed = cursor.getDouble(32);
                data.mMaxCandence = cursor.getDouble(33);
                data.mMaxPower = cursor.getDouble(34);
                data.mMaxHeartRate = cursor.getDouble(35);
                data.mRiseHeight = cursor.getDouble(36);
                data.mDropHeight = cursor.getDouble(37);
                data.mMaxAltitude = cursor.getDouble(38);
                data.mMinAltitude = cursor.getDouble(39);
                data.mNP = cursor.getDouble(40);
                data.mTSS = cursor.getDouble(41);
                data.mIF = cursor.getDouble(42);
                data.mAvgRightPedalPowerPercentage = cursor.getInt(43);
                data.mMaxPower20Min = cursor.getDouble(44);
                data.mMaxTemperature = cursor.getDouble(45);

                // Positions 47 to 52 hold the training columns that startNewTrack writes only when
                // a training item is attached.
                data.mTrainingItemID = cursor.getLong(47);
                data.mTrainingName = cursor.getString(48);
                data.mTrainingMaxHR = cursor.getInt(49);
                data.mTrainingThresholdHR = cursor.getInt(50);
                data.mTrainingThresholdSpeed = cursor.getFloat(51);
                data.mTrainingFTP = cursor.getInt(52);

                data.fitSerialNumber = cursor.getLong(53);
                data.fitProductName = cursor.getString(54);
                data.fitProductID = cursor.getString(55);
            }

            // Waypoints are loaded even when no track row matched.
            loadWayPointTrackData(data);

        } catch (Exception e) {
            // Any failure while querying or loading waypoints returns null, and the cursor is
            // still closed in finally.
            data = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return data;
    }


    /**
     * Reads every waypoint of data.mId into LogData objects and appends them and their positions
     * to data's lists. It also keeps a total and a count for each channel, and treats a negative
     * value as absent, so that value adds to neither. Exceptions are printed and rethrown wrapped
     * in a RuntimeException, which readTrackDataForTrackID catches.
     */
    private void loadWayPointTrackData(TrackData data) {
        // Load all data points
        SQLiteDatabase readableSQL = getReadableDatabase();
        Cursor cursor = null;
        try {

            String selection = "tracksegment = ? ";
            String[] selectionArgs = {String.valueOf(data.mId)};

            // The loop reads positions 0 to 17 of this array by index, so this array and the get
            // calls must change together.
            String[] columns = new String[]{
                    "latitude", // 0
                    "longitude",
                    "speed",
                    "time",
                    "accuracy",
                    "altitude",
                    "bearing",
                    "slope",
                    "heartrate",
                    "cadence",
                    "power",
                    "temperature",
                    "distance",
                    "LeftPS",
                    "RightPS",
                    "LeftTE",
                    "RightTE",
                    "RightPEDAL"
            };

            cursor = readableSQL.query("waypoints", columns, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LogData logData = new LogData();
                    // -1,-1 is the placeholder storeLocation writes for a sample without a
                    // position, and it becomes a null mLatLong here. The null is still added to
                    // mLatLongArray, so that list keeps the same indices as mLogData.
                    if (cursor.getDouble(0) == -1 && cursor.getDouble(1) == -1) {
                        logData.mLatLong = null;
                    } else {
                        logData.mLatLong = new LatLong(cursor.getDouble(0), cursor.getDouble(1));
                    }


                    logData.mSpeed = cursor.getDouble(2);
                    logData.mTime = cursor.getLong(3);
                    logData.mAccuracy = (float) cursor.getDouble(4);
                    logData.mAltitude = cursor.getDouble(5);
                    logData.mBearing = (float) cursor.getDouble(6);
                    logData.mSlope = cursor.getDouble(7);
                    logData.mHeartRate = cursor.getDouble(8);
                    logData.mCadence = cursor.getDouble(9);
                    logData.mPower = cursor.getDouble(10);
                    logData.mTemperature = cursor.getDouble(11);
                    logData.mDistance = cursor.getDouble(12);
                    logData.mLeftPS = cursor.getDouble(13);
                    logData.mRightPS = cursor.getDouble(14);
                    logData.mLeftTE = cursor.getDouble(15);
                    logData.mRightTE = cursor.getDouble(16);
                    logData.mRightPedal = cursor.getInt(17);


                    // Example: heart rates 120, -1 and 130 give mTotalHeartRate 250 and
                    // mLogHeartRateCount 2, so dividing the total by the count gives 125.
                    if (logData.mHeartRate >= 0) {
                        data.mTotalHeartRate += logData.mHeartRate;
                    }
                    if (logData.mPower >= 0) {
                        data.mTotalPower += logData.mPower;
                    }
                    if (logData.mCadence >= 0) {
                        data.mTotalCandence += logData.mCadence;
                    }
                    if (logData.mSpeed >= 0) {
                        data.mTotalSpeed += logData.mSpeed;
                    }
                    if (logData.mTemperature >= 0) {
                        data.mTotalTemperature += logData.mTemperature;
                    }
                    // The pedal channels keep their own counts because each sensor value may be
                    // missing on a different set of samples.
                    if (logData.mLeftPS >= 0) {
                        data.mTotalLeftPS += logData.mLeftPS;
                        data.mLogLeftPSCount += 1;
                    }
                    if (logData.mRightPS >= 0) {
                        data.mTotalRightPS += logData.mRightPS;
                        data.mLogRightPSCount += 1;
                    }
                    if (logData.mLeftTE >= 0) {
                        data.mTotalLeftTE += logData.mLeftTE;
                        data.mLogLeftTECount += 1;
                    }
                    if (logData.mRightTE >= 0) {
                        data.mTotalRightTE += logData.mRightTE;
                        data.mLogRightTECount += 1;
                    }
                    if (logData.mRightPedal >= 0) {
                        data.mTotalRightPedal += logData.mRightPedal;
                        data.mLogRightPedalPowerPercentCount += 1;
                    }
                    // Speed, power, cadence and heart rate are counted here, in separate checks
                    // from their totals above, with the same >= 0 rule.
                    if (logData.mSpeed >= 0) {
                        data.mLogSpeedCount += 1;
                    }
                    if (logData.mPower >= 0) {
                        data.mLogPowerCount += 1;
                    }
                    if (logData.mCadence >= 0) {
                        data.mLogCandenceCount += 1;
                    }
                    if (logData.mHeartRate >= 0) {
                        data.mLogHeartRateCount += 1;
                    }

                    data.mLogData.add(logData);
                    data.mLatLongArray.add(logData.mLatLong);
                }
                // mLogCount counts every sample, including those with missing channels. It and
                // mLogCandenceCount are raised from 0 to 1, so dividing a total by them never
                // divides by zero. The other counts are not adjusted here.
                data.mLogCount = data.mLogData.size();
                if (data.mLogCount == 0) {
                    data.mLogCount = 1;
                }
                if (data.mLogCandenceCount == 0) {
                    data.mLogCandenceCount = 1;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * List form of loadLapForTrackID, with one Laps query per record; each lap is converted the
     * same way.
     */
    private void loadLap(List<RecordData> recordDataList) {
        for (RecordData recordData : recordDataList) {
            // Load all laps
            String whereClause = "tracksegment = ? ";
            String[] selectionArgs = {String.valueOf(recordData.trackID)};
            Cursor cursor = getReadableDatabase().query("Laps", null, whereClause, selectionArgs, null, null, null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        do {

                            int colIndexDuration = cursor.getColumnIndex("timertime");
                            int colIndexDistance = cursor.getColumnIndex("distance");
                            int colIndexAvgSpeed = cursor.getColumnIndex("avgspeed");

                            RecordData.LapData lapData = new RecordData.LapData();

                            lapData.duration = cursor.getLong(colIndexDuration) / 1000;
                            lapData.distance = (float) cursor.getDouble(colIndexDistance);
                            lapData.avgSpeed = toMS(cursor.getDouble(colIndexAvgSpeed));

                            recordData.addLap(lapData);

                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Converts each Laps row of one track into a FIT LapMesg. Times become FIT DateTime values
     * from epoch ms, elapsed and timer times go from ms to seconds, and speeds go from km/h to
     * m/s. Returns an empty list when the track has no laps, and the cursor is closed even if a
     * conversion throws.
     */
    public ArrayList<LapMesg> readLapMestForLap(long trackSegment) {
        ArrayList<LapMesg> lapMesgList = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        String whereClause = "tracksegment = ? ";
        String[] selectionArgs = {String.valueOf(trackSegment)};
        // The reads below use positions 0 to 18 of this array, so keep the order in step with
        // them.
        String[] columns = new String[]{
                ActivityLap._ID,
                "endtime",
                "elapsedtime",
                "distance",
                "calories",
                "avgspeed",
                "maxspeed",
                "avgheartrate",
                "maxheartrate",
                "avgcadence",
                "maxcadence",
                "avgpower",
                "maxpower",
                "totalascent",
                "totaldescent",
                "maxaltitude",
                "minaltitude",
                "starttime",
                "timertime",
        };
        Cursor cursor = null;

        try {
            cursor = database.query("Laps", columns, whereClause, selectionArgs, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        LapMesg lapMesg = new LapMesg();
                        // Every message gets the same local message number and is marked as a
                        // cycling lap STOP event.
                        lapMesg.setLocalNum(5);
                        lapMesg.setTimestamp(new DateTime(new Date(cursor.getLong(1))));
                        lapMesg.setEvent(Event.LAP);
                        lapMesg.setEventType(EventType.STOP);
                        lapMesg.setStartTime(new DateTime(new Date(cursor.getLong(17))));
                        // getFloat keeps the fraction: an elapsedtime of 3600000 ms becomes 3600.0
                        // s, and 1500 ms becomes 1.5 s.
                        lapMesg.setTotalElapsedTime(cursor.getFloat(2) / 1000);
                        lapMesg.setTotalTimerTime(cursor.getFloat(18) / 1000);
                        lapMesg.setTotalDistance((float) cursor.getDouble(3));
                        // Dividing by 3.6 turns km/h into m/s; for example, 27 km/h becomes 7.5
                        // m/s.
                        lapMesg.setAvgSpeed((float) (cursor.getDouble(5) / 3.6));
                        lapMesg.setMaxSpeed((float) (cursor.getDouble(6) / 3.6));
                        // Heart rate and cadence are cast to short, which truncates the fraction,
                        // so 151.8 becomes 151.
                        lapMesg.setAvgHeartRate((short) cursor.getDouble(7));
                        lapMesg.setMaxHeartRate((short) cursor.getDouble(8));
                        lapMesg.setAvgCadence((short) cursor.getDouble(9));
                        lapMesg.setMaxCadence((short) cursor.getDouble(10));
                        lapMesg.setAvgPower((int) cursor.getDouble(11));
                        lapMesg.setSport(Sport.CYCLING);

                        lapMesgList.add(lapMesg);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return lapMesgList;
    }

    /**
     * Builds a RecordData from the cursor's current row using indices resolved beforehand, reading
     * only tracks columns. It adds no waypoint series or laps; the load methods do that.
     * creationtime, endtime and pausetime are epoch or duration milliseconds, and the durations
     * come out in seconds.
     */
    @NonNull
    private RecordData createSummaryRecordData(Cursor cursor, SummaryColIndex colIndex) {
        int userMaxHR = cursor.getInt(colIndex.colIndexTrainingMaxHR);
        int userThresholdHR = cursor.getInt(colIndex.colIndexTrainingThresholdHR);
        int userFTP = cursor.getInt(colIndex.colIndexTrainingFTP);
        float userThresholdSpeed = cursor.getFloat(colIndex.colIndexTrainingSpeed);
        // These are the per-track user values that onUpgrade defaults to -1 on older rows.
        int mUserDataFTP = cursor.getInt(colIndex.colIndexUserFTP);
        int mUserDataMaxHR = cursor.getInt(colIndex.colIndexUserMaxHR);

        RecordData recordData = new RecordData();
        long creationTime = cursor.getLong(colIndex.colIndexCreationTime);
        long endTime = cursor.getLong(colIndex.colIndexEndTime);
        long pauseTime = cursor.getLong(colIndex.colIndexPauseTime);
        recordData.trackID = cursor.getLong(colIndex.colIndexID);

        recordData.fitPath = cursor.getString(colIndex.colIndexFitPath);
        recordData.startTime = new Date(creationTime);
        // Example: creation 1000000, end 4600000 and pause 600000 ms give a totalTime of 3600 s
        // and a movingTime of 3000 s.
        recordData.totalTime = (endTime - creationTime) / 1000;
        recordData.distance = cursor.getFloat(colIndex.colIndexDistance);

        recordData.movingTime = ((endTime - creationTime - pauseTime)) / 1000;
        // Speeds are stored in km/h and converted by toMS, which passes -1 through unchanged.
        recordData.avgSpeed = toMS(cursor.getDouble(colIndex.colIndexAvgSpeed));
        recordData.maxSpeed = toMS(cursor.getDouble(colIndex.colIndexMaxSpeed));

        recordData.avgHeartRate = (int) cursor.getDouble(colIndex.colIndexAvgHeartRate);
        recordData.maxHeartRate = (int) cursor.getDouble(colIndex.colIndexMaxHeartRate);
        recordData.avgCadence = (int) cursor.getDouble(colIndex.colIndexAvgCadence);
        recordData.maxCadence = (int) cursor.getDouble(colIndex.colIndexMaxCadence);

        recordData.avgPower = (int) cursor.getDouble(colIndex.colIndexAvgPower);
        recordData.maxPower = (int) cursor.getDouble(colIndex.colIndexMaxPower);

        // The derived power figures are read only when both average and maximum power are 0 or
        // more. Otherwise those fields keep RecordData's initial values.
        if (recordData.avgPower >= 0 && recordData.maxPower >= 0) {
            recordData.power_NP = cursor.getDouble(colIndex.colIndexNP);
            recordData.power_IF = cursor.getDouble(colIndex.colIndexIF);
            recordData.power_TSS = cursor.getDouble(colIndex.colIndexTSS);
            recordData.maxPower20Min = cursor.getInt(colIndex.colIndexMaxPower20Min);
        }

        // routeID is null for rides started without one. Both completion rates are -1 on rows
        // upgraded from before version 5.
        recordData.routeID = cursor.getString(colIndex.colIndexRouteID);
        recordData.routeCompletionRate = cursor.getFloat(colIndex.colIndexRouteCompletionRate);
        recordData.trainingItemID = cursor.getLong(colIndex.colIndexTrainingItemID);
        recordData.trainingCompletionRate = cursor.getFloat(colIndex.colIndexTrainingCompletionRate);

        // Altitude and temperature start at 0 here. The waypoint loaders later set avgAltitude
        // from the samples.
        recordData.avgAltitude = 0;
        recordData.maxAltitude = 0;

        recordData.avgTemperature = 0;
        recordData.maxTemperature = 0;

        // The ascent and descent columns are read with getInt, so any fraction is dropped.
        recordData.totalAscent = cursor.getInt(colIndex.colIndexRiseHeight);
        recordData.totalDescent = cursor.getInt(colIndex.colIndexDropHeight);
        recordData.totalKilocalorie = cursor.getDouble(colIndex.colIndexTotalKilocalorie);

        recordData.normalized_power = 0;
        recordData.training_stress_score = 0;
        recordData.intensity_factor = 0;

        recordData.avg_left_pedal_smoothness = 0;
        recordData.avg_right_pedal_smoothness = 0;
        recordData.avg_left_torque_effectiveness = 0;
        recordData.avg_right_torque_effectiveness = 0;
        recordData.left_right_balance = 0;

        // Zone targets are computed by FitnessMath from the training-time thresholds and the user
        // values stored on the track. They are set here, before the waypoint loaders call
        // calculateZoneTargetPercent.
        recordData.setZonesTargetFTP(FitnessMath.getTargetFTP(userFTP, mUserDataFTP));
        recordData.setZonesTargetMaxHR(FitnessMath.getTargetHR(userThresholdHR, userMaxHR, mUserDataMaxHR));

        String fitProductID = cursor.getString(colIndex.colIndexFitProductID);
        String fitProductName = cursor.getString(colIndex.colIndexFitProductName);
        long fitSerialNumber = cursor.getLong(colIndex.colIndexFitSerialNumber);
        // An ID that is NULL, empty or not a decimal integer, such as the "" stored when no
        // product was connected, makes parseInt throw, and the ID then falls back to 55555.
        try {
            recordData.fitProductID = Integer.parseInt(fitProductID);
        } catch (Exception ex) {
            recordData.fitProductID = 55555;
        }
        // A negative serial, such as the -1 stored without a product, becomes 99999. A null or
        // empty name becomes "99999".
        recordData.fitSerialNumber = fitSerialNumber < 0 ? 99999 : fitSerialNumber;
        recordData.fitProductName = TextUtils.isEmpty(fitProductName) ? "99999" : fitProductName;
        return recordData;
    }

    /**
     * km/h to m/s; -1, stored for a ride without a speed source, stays -1 so readers still see "no
     * data".
     */
    private static float toMS(double speedKMH) {
        // The double is cast to float before dividing by 3.6f, so the division is done in float
        // precision; 36 km/h gives 10.0 m/s.
        return speedKMH == -1 ? -1 : (float) speedKMH / 3.6f;
    }

}
