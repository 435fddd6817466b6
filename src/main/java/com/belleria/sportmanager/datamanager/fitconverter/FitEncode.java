/*
 * Writes the messages of a FIT activity file through a Garmin FileEncoder over a file on external
 * storage. OpenFileEncoder must succeed before any write method runs, since they all use mEncoder,
 * and CloseFileEncoder ends the file and asks the media scanner to index it. The write methods
 * turn TrackData and LogData values into FIT messages, each with a fixed local message number,
 * converting units on the way: km/h to m/s, milliseconds to seconds, degrees to semicircles.
 * Optional fields are set only when the source value is non-negative or has samples.
 * FitCreaterData supplies fallbacks for the product, FTP and maximum heart rate and the software
 * version.
 */
package com.belleria.sportmanager.datamanager.fitconverter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityType;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionTrigger;
import com.garmin.fit.Sport;
import com.garmin.fit.TimerTrigger;
import com.garmin.fit.ZonesTargetMesg;
import com.belleria.sportmanager.datamanager.MyLog;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class FitEncode
{
    private static final double DEGREES_FACTOR = 8.381903171539307e-08; //  180 / 2^31
    public static final int DEFAULT_PRODUCT_ID = 55555;
    /**
     * Null until OpenFileEncoder succeeds; every write method dereferences it.
     */
    public FileEncoder mEncoder;
    private File mFile;
    private String mFilePath;
    private Context mContext;
    private FitCreaterData m_FitCreaterData;

    protected FitEncode(Context context, FitCreaterData fitCreaterData)
    {
        MyLog.v(String.format("FIT Encode - Protocol %d.%d Profile %.2f %s\n",
                Fit.PROTOCOL_VERSION_MAJOR, Fit.PROTOCOL_VERSION_MINOR, 20.76, "Release"));
        m_FitCreaterData = fitCreaterData;
        mContext =context;
    }

    /**
     * Returns false without an encoder when external storage is not mounted, when creating folders
     * or the file throws, or when FileEncoder cannot be built on it.
     */
    public boolean OpenFileEncoder(String fileName)
    {
        mFilePath   = fileName;

        try
        {
            if ("mounted".equals(Environment.getExternalStorageState()) == false)
            {
                return false;
            }

            mFile = new File(mFilePath);

            if (mFile.getParentFile().exists() == false)
            {
                mFile.getParentFile().mkdirs();
            }
            // Any previous file at the same path is deleted first, so an export always starts from
            // an empty file.
            if (mFile.exists())
            {
                mFile.delete();
                MyLog.v("Temp FIT " + mFile.getPath() + " Exists. Delete!!");
            }
            mFile.createNewFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        try
        {
            mEncoder = new FileEncoder(mFile, Fit.ProtocolVersion.V2_0);
        }
        catch (FitRuntimeException e)
        {
            MyLog.v("Error opening file " + mFile.getPath());
            return false;
        }

        MyLog.v("openFileEncoder " + mFile.getPath());
        return true;
    }

    /**
     * Finishes the FIT file through the encoder, then asks MediaScannerConnection to index it so
     * other apps can see it; the scan is skipped when close throws.
     */
    public boolean CloseFileEncoder()
    {
        try
        {
            mEncoder.close();
        }
        catch (FitRuntimeException e)
        {
            MyLog.v("Error closing encode");
            return false;
        }

        MyLog.v("Encoded FIT file " + mFile.getPath());
        MediaScannerConnection.scanFile(mContext, new String[]{mFile.getAbsolutePath()}, null, null);


        return true;
    }

    public String GetFilePath()
    {
        if (mFile != null)
        {
            return mFile.getPath();
        }
        else
        {
            return null;
        }
    }

    /**
     * Moves the current file to name inside the same folder, replacing any file already there;
     * mFile changes only when renameTo succeeds, and false is returned with no file open.
     */
    public boolean RenameTo(String name)
    {
        if (mFile != null)
        {
            File newFile = mFile.getParentFile();
            if (newFile.exists() == false)
            {
                newFile.mkdirs();
            }
            newFile = new File(newFile, name);
            if (newFile.exists())
            {
                newFile.delete();
            }
            if(mFile.renameTo(newFile))
            {
                mFile = newFile;
                MyLog.v("Encoded RenameTo file " + mFile.getPath());
                MediaScannerConnection.scanFile(mContext, new String[]{mFile.getAbsolutePath()}, null, null);
                return true;
            }
            else
            {
                MyLog.v("Encoded RenameTo file Error");
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Must be the first write after opening, as FIT readers expect the file id message at the
     * start of the file.
     */
    public void writeActivityFileId(TrackData trackData)
    {

        // Fallbacks used when the track carries no usable product, serial number or product id.
        int productID = DEFAULT_PRODUCT_ID;
        long serialNumber = 99999L;
        String productName = "99999";

        if (TextUtils.isEmpty(trackData.fitProductName) == false) {
            productName = trackData.fitProductName;
        }
        // Only a negative serial number falls back; zero is written as is.
        if (trackData.fitSerialNumber >= 0) {
            serialNumber = trackData.fitSerialNumber;
        }
        // A null or non-numeric fitProductID makes parseInt throw, which is swallowed so
        // DEFAULT_PRODUCT_ID stays.
        try {
            productID = Integer.parseInt(trackData.fitProductID);
        } catch (Exception e) { }

        // File ID
        FileIdMesg fileIdMesg = new FileIdMesg();
        fileIdMesg.setLocalNum(0);
        fileIdMesg.setType(com.garmin.fit.File.ACTIVITY);
        fileIdMesg.setManufacturer(45);
        fileIdMesg.setProduct(productID);
        fileIdMesg.setSerialNumber(serialNumber);
        fileIdMesg.setTimeCreated(new DateTime(new Date(trackData.mStartTime)));
        fileIdMesg.setProductName(productName);

        mEncoder.write(fileIdMesg);

        // Zones Target
        ZonesTargetMesg zonesTargetMesg = new ZonesTargetMesg();
        zonesTargetMesg.setLocalNum(8);

        // A track value of -1 or below falls back to FitCreaterData, whose defaults are -1
        // themselves, so -1 is written when neither side has a value.
        zonesTargetMesg.setFunctionalThresholdPower(trackData.mTrainingFTP > -1 ? trackData.mTrainingFTP : m_FitCreaterData.userFTP);
        zonesTargetMesg.setMaxHeartRate((short) (trackData.mTrainingMaxHR > -1 ? trackData.mTrainingMaxHR : m_FitCreaterData.userMaxHR));

        // Threshold heart rate is left unset unless it is strictly positive.
        if(trackData.mTrainingThresholdHR > 0) {
            zonesTargetMesg.setThresholdHeartRate((short)(trackData.mTrainingThresholdHR));
        }

        mEncoder.write(zonesTargetMesg);
    }

    public void writeFileCreatorMesg()
    {
        FileCreatorMesg fileCreatorMesg = new FileCreatorMesg();
        fileCreatorMesg.setLocalNum(1);
        fileCreatorMesg.setSoftwareVersion(m_FitCreaterData.softwareVersion);

        mEncoder.write(fileCreatorMesg);
    }

    /**
     * Start and stop timer events share local number 2 and event group 0; the start uses
     * mStartTime and the stop uses mEndTime.
     */
    public void writeStartMesg(TrackData trackData)
    {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimerTrigger(TimerTrigger.MANUAL);
        eventMesg.setLocalNum(2);

        eventMesg.setTimestamp(new DateTime(new Date(trackData.mStartTime)));
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(EventType.START);
        eventMesg.setEventGroup((short) 0);
        mEncoder.write(eventMesg);
    }

    public void writeRecord(LogData logData)
    {
        RecordMesg recordMesg = new RecordMesg();


        recordMesg.setTimestamp(new DateTime(new Date(logData.mTime)));

        // Records with and without a position use different local numbers, 3 and 4, keeping the
        // two field layouts separate.
        if(logData.mLatLong != null) {
            recordMesg.setLocalNum(3);
            recordMesg.setPositionLat(deg2semi(logData.mLatLong.getLatitude()));
            recordMesg.setPositionLong(deg2semi(logData.mLatLong.getLongitude()));
        }
        else{
            recordMesg.setLocalNum(4);
        }

        if (logData.mAltitude != LogData.NULL_VALUE) {
            recordMesg.setAltitude((float)logData.mAltitude);
        }

        // A negative value marks a missing sample, so heart rate, cadence, speed, power and the
        // pedal metrics are skipped when below zero; zero is still written.
        if (logData.mHeartRate >= 0.0) {
            recordMesg.setHeartRate((short) (logData.mHeartRate));
        }
        if (logData.mCadence >= 0.0) {
            recordMesg.setCadence((short) (logData.mCadence));
        }

        // Distance, temperature and grade are written for every record without a missing-value
        // test.
        recordMesg.setDistance((float)(logData.mDistance));

        if (logData.mSpeed >= 0.0) {
            // Dividing by 3.6 turns km/h into m/s, e.g. 36 becomes 10.
            recordMesg.setSpeed((float)(logData.mSpeed/3.6));
        }
        if (logData.mPower >= 0.0) {
            recordMesg.setPower((int) (logData.mPower));
        }

        // The byte cast wraps values outside -128..127, e.g. 200 becomes -56.
        recordMesg.setTemperature((byte)logData.mTemperature);
        recordMesg.setGrade((float) logData.mSlope);
        recordMesg.setActivityType(ActivityType.CYCLING);

        if (logData.mLeftPS >= 0.0) {
            recordMesg.setLeftPedalSmoothness((float)logData.mLeftPS);
        }
        if (logData.mRightPS >= 0.0) {
            recordMesg.setRightPedalSmoothness((float)logData.mRightPS);
        }
        if (logData.mLeftTE >= 0.0) {
            recordMesg.setLeftTorqueEffectiveness((float)logData.mLeftTE);
        }
        if (logData.mRightTE >= 0.0) {
            recordMesg.setRightTorqueEffectiveness((float)logData.mRightTE);
        }

        mEncoder.write(recordMesg);
    }

    public void writeEndMesg(TrackData trackData)
    {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimerTrigger(TimerTrigger.MANUAL);
        eventMesg.setLocalNum(2);
        eventMesg.setTimestamp(new DateTime(new Date(trackData.mEndTime)));
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(EventType.STOP_ALL);
        eventMesg.setEventGroup((short) 0);
        mEncoder.write(eventMesg);
    }

    /**
     * Closes the session with a separate event in group 1, written after the session message.
     */
    public void writeSessionEndMesg(TrackData trackData)
    {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setLocalNum(2);
        eventMesg.setTimestamp(new DateTime(new Date(trackData.mEndTime)));
        eventMesg.setEvent(Event.SESSION);
        eventMesg.setEventType(EventType.STOP_DISABLE_ALL);
        eventMesg.setEventGroup((short) 1);
        mEncoder.write(eventMesg);
    }

    public void writeLap(LapMesg mesg)
    {
        mEncoder.write(mesg);
    }

    /**
     * Summarises the whole track as one cycling session from mStartTime to mEndTime.
     */
    public void writeSession(TrackData trackData)
    {
        SessionMesg sessionMesg = new SessionMesg();
        sessionMesg.setLocalNum(6);

        sessionMesg.setTimestamp(new DateTime(new Date(trackData.mEndTime)));
        sessionMesg.setEvent(Event.SESSION);

        sessionMesg.setEventType(EventType.STOP);

        sessionMesg.setStartTime(new DateTime(new Date(trackData.mStartTime)));

        sessionMesg.setSport(Sport.CYCLING);

        // Integer division drops the fraction before the float cast, e.g. 90500 ms becomes 90.0
        // seconds.
        sessionMesg.setTotalElapsedTime((float)(trackData.getTotalElapsedTime()/ 1000L));
        sessionMesg.setTotalTimerTime((float)(trackData.getTotalTimerTime()/ 1000L));
        sessionMesg.setTotalDistance((float)(trackData.mTripDist));

        sessionMesg.setTotalCalories((int)(trackData.mCalories));

        sessionMesg.setTrigger(SessionTrigger.ACTIVITY_END);
        // The recording counts the next lap on after saving the last one, so the laps written are one fewer.
        sessionMesg.setNumLaps(trackData.mLapNum - 1);

        trackData.getAvgSpeed();
        // Averages and maxima for each metric are written only when that metric has at least one
        // sample, so a track without power leaves the power fields unset.
        if (trackData.mLogSpeedCount > 0) {
            sessionMesg.setAvgSpeed((float) (trackData.getAvgSpeed() / 3.6));
            sessionMesg.setMaxSpeed((float) (trackData.mMaxSpeed / 3.6));
        }
        if (trackData.mLogHeartRateCount > 0) {
            sessionMesg.setAvgHeartRate((short) (trackData.getAvgHeartRate()));
            sessionMesg.setMaxHeartRate((short) (trackData.mMaxHeartRate));
        }
        if (trackData.mLogCandenceCount > 0) {
            sessionMesg.setAvgCadence((short) (trackData.getAvgCandence()));
            sessionMesg.setMaxCadence((short) (trackData.mMaxCandence));
        }
        if (trackData.mLogPowerCount != 0) {
            sessionMesg.setAvgPower((int) (trackData.getAvgPower()));
            sessionMesg.setMaxPower((int) (trackData.mMaxPower));
            if (trackData.mNP >= 0.0) {
                sessionMesg.setNormalizedPower((int) (trackData.mNP));
            }
            if (trackData.mTSS >= 0.0) {
                sessionMesg.setTrainingStressScore((float) trackData.mTSS);
            }
            if (trackData.mIF >= 0.0) {
                sessionMesg.setIntensityFactor((float) trackData.mIF);
            }
        }

        // Ascent and descent are truncated to whole units by the int casts.
        sessionMesg.setTotalAscent((int) trackData.mRiseHeight);
        sessionMesg.setTotalDescent((int) trackData.mDropHeight);
        sessionMesg.setMaxAltitude((float) trackData.mMaxAltitude);
        sessionMesg.setMinAltitude((float) trackData.mMinAltitude);

        if (trackData.mLogLeftPSCount != 0)
        {
            sessionMesg.setAvgLeftPedalSmoothness((float) trackData.getAvgLeftPS());
        }
        if (trackData.mLogRightPSCount != 0)
        {
            sessionMesg.setAvgRightPedalSmoothness((float) trackData.getAvgRightPS());
        }
        if(trackData.mLogLeftTECount != 0)
        {
            sessionMesg.setAvgLeftTorqueEffectiveness((float) trackData.getAvgLeftTE());
        }
        if(trackData.mLogRightTECount != 0)
        {
            sessionMesg.setAvgRightTorqueEffectiveness((float) trackData.getAvgRightTE());
        }
        if(trackData.mLogRightPedalPowerPercentCount!= 0)
        {
            // Stores the right-pedal percentage scaled by 100 with bit 0x8000 set, e.g. 52 gives
            // 0x8000 + 5200 = 37968.
            sessionMesg.setLeftRightBalance(0x8000+trackData.mAvgRightPedalPowerPercentage * 100);
        }

        sessionMesg.setMaxTemperature((byte)trackData.mMaxTemperature);
        sessionMesg.setAvgTemperature((byte)trackData.getAvgTemperature());

        mEncoder.write(sessionMesg);
    }

    /**
     * Reports exactly one session, matching the single writeSession call, with the timer total
     * truncated to whole seconds.
     */
    public void writeActivity(TrackData trackData)
    {
        ActivityMesg activityMesg = new ActivityMesg();
        activityMesg.setLocalNum(7);
        activityMesg.setTimestamp(new DateTime(new Date(trackData.mEndTime)));

        activityMesg.setTotalTimerTime((float)(trackData.getTotalTimerTime()/ 1000L));
        activityMesg.setNumSessions(1);
        activityMesg.setType(Activity.MANUAL);
        activityMesg.setEvent(Event.ACTIVITY);
        activityMesg.setEventType(EventType.STOP);

        mEncoder.write(activityMesg);

    }

    public static DateTime GetCurrentTimestamp()
    {
        return new DateTime(Calendar.getInstance().getTime());
    }

    /**
     * Adds the zone and daylight offsets in seconds to the FIT timestamp, e.g. 3600000 ms zone
     * plus 3600000 ms DST adds 7200.
     */
    public static Long GetLocalTimestamp()
    {
        Calendar cal = Calendar.getInstance();
        int gmtOffset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET))/1000;
        Date date = cal.getTime();

        return new DateTime(date).getTimestamp() + gmtOffset;
    }
    private Long getTotalElapsedTime(TrackData trackData)
    {
        return trackData.getTotalTimerTime();
    }

    /**
     * Divides by DEGREES_FACTOR and truncates toward zero, e.g. 90 degrees gives 1073741824 and
     * -45 gives -536870912.
     */
    public int deg2semi(double degree) {
        return (int) (degree / DEGREES_FACTOR);
    }
}
