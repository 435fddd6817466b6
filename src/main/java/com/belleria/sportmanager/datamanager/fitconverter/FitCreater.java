/*
 * Exports one stored track as a FIT activity file on a background thread and reports the resulting
 * path. doInBackground runs exportFit, which loads the track and its laps through DatabaseHelper
 * and names the file after the track's start time. It then drives the shared FitEncode through a
 * fixed sequence: file header, start event, one record per logged point, stop event, laps,
 * session, session-stop event and activity. On success the path is saved to the track's "fitPath"
 * column. The path, or null when the file could not be opened, goes to the listener in
 * onPostExecute on the main thread.
 */
package com.belleria.sportmanager.datamanager.fitconverter;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.garmin.fit.LapMesg;
import com.belleria.sportmanager.datamanager.MyLog;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.TrackData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Used for export FIT file
 */
public class FitCreater extends AsyncTask<Void, Integer, String> {

    private Context m_AppContext = null;
    private DatabaseHelper m_DatabaseHelper = null;

    /**
     * Created once per task and reused for every write, so a FitCreater instance exports a single
     * file.
     */
    protected FitEncode m_FitEncode;
    private FitCreaterData m_FitCreaterData = null;

    /**
     * Read only in onPostExecute, so it must be set before the task finishes or the result is
     * dropped.
     */
    private FitCreaterListener m_FitCreaterListener = null;

    /**
     * Used for export FIT file
     *
     * @param context         application context
     * @param fitCreaterData  FitCreaterData
     */
    public FitCreater(Context context, FitCreaterData fitCreaterData) {
        // The same FitCreaterData object is later handed back to the listener, including the
        // normalised exportFolderPath.
        m_FitCreaterData = fitCreaterData;
        m_AppContext = context.getApplicationContext();
        m_DatabaseHelper = new DatabaseHelper(m_AppContext.getApplicationContext());
        m_FitEncode = new FitEncode(context, m_FitCreaterData);
    }

    /**
     * Set FitCreaterListener
     *
     * @param fitCreaterListener FitCreaterListener
     */
    public void setFitCreaterListener(FitCreaterListener fitCreaterListener) {
        m_FitCreaterListener = fitCreaterListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return exportFit();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (m_FitCreaterListener != null) m_FitCreaterListener.onResult(m_FitCreaterData, result);
    }

    /**
     * export FIT file
     * @return The local file url
     */
    private String exportFit() {

        // Both reads use trackID; the lap messages are written to the file as loaded, in list
        // order.
        TrackData trackData = m_DatabaseHelper.readTrackDataForTrackID(m_FitCreaterData.trackID);
        ArrayList<LapMesg> lapMesgs = m_DatabaseHelper.readLapMestForLap(m_FitCreaterData.trackID);

        Calendar startC = Calendar.getInstance();
        startC.setTimeInMillis(trackData.mStartTime);
        // Builds year, month, day, hour, minute and second digits with no separators, so two
        // tracks starting in the same second get the same name and the later export replaces the
        // earlier file.
        String fitName = String.format("%1$tY%2$tm%3$td%4$tH%5$tM%6$tS", startC, startC, startC, startC, startC, startC, startC);

        // Appends a trailing slash only when missing, so "dir" and "dir/" both give
        // "dir/<name>.fit"; exportFolderPath must not be null here.
        m_FitCreaterData.exportFolderPath = m_FitCreaterData.exportFolderPath.endsWith("/") ? m_FitCreaterData.exportFolderPath : (m_FitCreaterData.exportFolderPath + "/");

        String filePath = m_FitCreaterData.exportFolderPath + fitName + ".fit";

        // Opening fails when external storage is not mounted or the file or encoder cannot be
        // created.
        if (m_FitEncode.OpenFileEncoder(filePath)){

            m_FitEncode.writeActivityFileId(trackData);
            m_FitEncode.writeFileCreatorMesg();

            m_FitEncode.writeStartMesg(trackData);
            writeRecordWaypoints(trackData);
            m_FitEncode.writeEndMesg(trackData);

            // Laps go after the stop event and before the session summary, matching the order the
            // encoder receives them.
            for (LapMesg mesg : lapMesgs) {
                m_FitEncode.writeLap(mesg);
            }

            m_FitEncode.writeSession(trackData);

            m_FitEncode.writeSessionEndMesg(trackData);

            m_FitEncode.writeActivity(trackData);

            // Its boolean result is not checked, so the path is stored and returned even if
            // closing reported an error.
            m_FitEncode.CloseFileEncoder();
        } else {
            return null;
        }

        // Reached only when the file was opened; otherwise null is returned and nothing is stored.
        ContentValues values = new ContentValues();
        values.put("fitPath", filePath);
        m_DatabaseHelper.updateTrack(trackData.mId, values);

        MyLog.v("filePath=" + filePath);
        return filePath;
    }

    /**
     * Writes one record per entry of mLogData in list order; an empty list yields a file with
     * events and summaries but no records.
     */
    private void writeRecordWaypoints(TrackData trackData) {
        for (LogData logData : trackData.mLogData) {
            m_FitEncode.writeRecord(logData);
        }
    }
}
