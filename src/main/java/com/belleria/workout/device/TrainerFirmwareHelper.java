/*
 * Looks up the latest firmware for the stored trainer type from a web API, then downloads that
 * firmware and checks its MD5. The version, date, URL and checksum live in static fields shared by
 * both steps, so downloadFirmware depends on a check having filled them first. Each request runs
 * on a new thread that the caller joins, which makes both public calls block until the request
 * ends. The static sChecker and sDownloader references stay set while a request is running, and a
 * second call made meanwhile from another thread returns null instead of starting a new request.
 */
package com.belleria.workout.device;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainerFirmwareHelper
{
    private static final String TAG = "Tool_TrainerFirmwareHelper";

    private static final String SERVER_URL = "https://webapi.vendor.example/connectServer/api/deviceLatestVersion";
    /**
     * Applied separately to the connect and read phases, 10 000 ms each.
     */
    private static final int TIMEOUT_MS = 10*1000;

    /**
     * Non-null while a request runs. The worker thread sets them back to null when it finishes.
     */
    private static VersionChecker sChecker = null;
    private static FirmwareDownloader sDownloader = null;

    /**
     * These are overwritten only when a matching list entry is found. Otherwise they keep their
     * previous values until clearVersionInfo runs.
     */
    private static String sVersion = null;
    private static String sReleaseDate = null;
    private static String sFirmwareUrl = null;
    private static String sMD5 = null;

    /**
     * Returns {version, releaseDate} once the check thread has ended. If this check failed or
     * found no matching entry, the result can still come from an earlier check.
     */
    public static String[] getVersionInfoFromServer(Context context)
    {
        if (sChecker != null)
        {
            Log.d(TAG, "[getVersionInfoFromServer]Another Checker is already running, skipping..");
            return null;
        }

        sChecker = new VersionChecker();
        sChecker.connect(context);

        if (sVersion != null && sReleaseDate != null)
            return (new String[] { sVersion, sReleaseDate });
        else
            return null;
    }

    /**
     * Reads the cached values without any network access.
     */
    public static String[] getVersionInfo()
    {
        if (sVersion != null && sReleaseDate != null)
            return (new String[] { sVersion, sReleaseDate });
        else
            return null;
    }

    /**
     * After this, downloadFirmware returns null until a new check succeeds.
     */
    public static void clearVersionInfo()
    {
        sVersion = null;
        sReleaseDate = null;
        sFirmwareUrl = null;
        sMD5 = null;
    }

    /**
     * Returns the path of a file whose MD5 matches the checked value, or null.
     */
    public static String downloadFirmware(String toDir)
    {
        if (sDownloader != null)
        {
            Log.d(TAG, "[downloadFirmware]Another Downloader is already running, skipping..");
            return null;
        }

        sDownloader = new FirmwareDownloader();
        return sDownloader.download(toDir);
    }

    private static class VersionChecker
    {
        private void connect(final Context context)
        {
            Log.d(TAG, "[connect@VersionChecker]");

            // The request runs on its own thread so that network I/O stays off the caller's
            // thread, while the join() below keeps connect synchronous.
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Log.d(TAG, "[run@connect@VersionChecker]Sending request");
                        URL url = new URL(SERVER_URL);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setDoInput(true);
                        conn.setRequestMethod("GET");
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.connect();

                        Log.d(TAG, "[run@connect@VersionChecker]Request sent, receiving response");
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));

                        String inputLine;
                        StringBuilder builder = new StringBuilder();
                        // readLine drops line breaks, so the JSON is rebuilt from concatenated
                        // lines.
                        while ((inputLine = br.readLine()) != null)
                        {
                            builder.append(inputLine);
                        }
                        Log.d(TAG, "[run@connect@VersionChecker]Response: " + builder.toString());
                        conn.disconnect();

                        // Response carries "success", "errorCode" and a "SoftwareList" of entries with
                        // "DeviceType", "Version", "ReleaseDate", "FirmwareUrl" and "MD5"
                        JSONObject data = new JSONObject(builder.toString());
                        // A missing "success" key throws and is caught below, leaving the static
                        // fields unchanged.
                        if (data.getBoolean("success"))
                        {
                            Log.i(TAG, "[run@connect@VersionChecker]Success!");

                            JSONArray softwareList = data.getJSONArray("SoftwareList");
                            for (int i=0; i<softwareList.length(); i++)
                            {
                                JSONObject item = (JSONObject) softwareList.get(i);

                                // "N1" entries match a stored NOZA trainer and "S" entries match a
                                // stored MAGENE trainer. The trainer is read again for each item.
                                if ((DeviceSharedPreferences.readTrainer(context).type == DeviceConstant.DEVICE_TYPE_NOZA && item.getString("DeviceType").equals("N1"))
                                        || (DeviceSharedPreferences.readTrainer(context).type == DeviceConstant.DEVICE_TYPE_MAGENE && item.getString("DeviceType").equals("S")))
                                {
                                    sVersion = item.getString("Version");
                                    sReleaseDate = item.getString("ReleaseDate");
                                    sFirmwareUrl = item.getString("FirmwareUrl");
                                    // Stored in upper case so it can be compared with the
                                    // downloaded file's MD5 string. The comparison is exact, so
                                    // both must use the same case.
                                    sMD5 = item.getString("MD5").toUpperCase();

                                    DeviceSharedPreferences.writeTrainerFirmwareLastCheck(context, System.currentTimeMillis());

                                    Log.d(TAG, "[run@connect@VersionChecker]Version: " + sVersion + ", FirmwareUrl: " + sFirmwareUrl + ", MD5: " + sMD5);
                                    // Only the first matching entry is used, and the last-check
                                    // time is written only when an entry matches.
                                    break;
                                }
                            }
                        }
                        else
                        {
                            Log.w(TAG, "[run@connect@VersionChecker]Failed! Error code: " + data.getInt("errorCode"));
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "[run@connect@VersionChecker]Exception: " + e.toString());
                    }

                    // Reached after both success and exception, because the catch does not
                    // rethrow.
                    sChecker = null;
                }
            });

            t.start();

            try
            {
                // Blocks the caller until the request and parsing have finished.
                t.join();
            }
            catch (Exception e)
            {
                Log.e(TAG, "[connect@VersionChecker]Exception while join(): " + e.toString());
            }
        }
    }

    private static class FirmwareDownloader
    {
        private String download(final String toDir)
        {
            Log.d(TAG, "[download@FirmwareDownloader]toDir: " + toDir);

            String zipPath = null;

            try
            {
                // This early return skips the worker thread, so sDownloader is cleared here
                // instead.
                if (sFirmwareUrl == null || sFirmwareUrl.isEmpty())
                {
                    Log.w(TAG, "[download@FirmwareDownloader]Nothing to download!");
                    sDownloader = null;
                    return zipPath;
                }

                // The file keeps the URL's last path segment as its name. For ".../fw/n1.zip" it
                // is saved as toDir/n1.zip.
                String[] str = sFirmwareUrl.split("/");
                zipPath = toDir + File.separator + str[str.length-1];
                final File zipFile = new File(zipPath);

                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Log.d(TAG, "[run@download@FirmwareDownloader]Sending request");
                            URL url = new URL(sFirmwareUrl);

                            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                            conn.setDoInput(true);
                            conn.setRequestMethod("GET");
                            conn.setReadTimeout(TIMEOUT_MS);
                            conn.setConnectTimeout(TIMEOUT_MS);
                            conn.connect();

                            Log.d(TAG, "[run@download@FirmwareDownloader]Request sent, downloading file");
                            BufferedInputStream input = new BufferedInputStream(conn.getInputStream());

                            byte[] buffer = new byte[4096];
                            FileOutputStream output = new FileOutputStream(zipFile);
                            int bytesRead = 0;

                            // read returns -1 at end of stream, which ends the loop.
                            while((bytesRead = input.read(buffer)) > 0)
                                output.write(buffer, 0, bytesRead);

                            conn.disconnect();
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "[run@download@FirmwareDownloader]Exception: " + e.toString());
                        }

                        // Cleared on both success and failure, before the join below returns.
                        sDownloader = null;
                    }
                });

                t.start();
                t.join();

                // The file is missing when the request failed before the output stream was opened.
                if (!zipFile.exists())
                {
                    Log.w(TAG, "[download@FirmwareDownloader]File does not exist: " + zipPath);
                    return null;
                }

                String md5 = DeviceUtility.getMD5(zipPath);
                Log.d(TAG, "[download@FirmwareDownloader]File downloaded. MD5: " + md5);

                // sMD5 comes from the last successful check. An exception here is caught below and
                // gives null.
                if (!sMD5.equals(md5))
                {
                    boolean ret = false;
                    if (zipFile.exists())
                        ret = zipFile.delete();

                    Log.w(TAG, "[download@FirmwareDownloader]MD5 mismatch! Corrupted file deleted: " + ret);
                    return null;
                }

                Log.d(TAG, "[download@FirmwareDownloader]Done! Zip path: " + zipPath);
                return zipPath;
            }
            catch (Exception e)
            {
                Log.e(TAG, "[download@FirmwareDownloader]Exception: " + e.toString());
                zipPath = null;
                // Also cleared here, because an exception thrown before the thread starts would
                // otherwise leave it set and block later downloads.
                sDownloader = null;
            }

            return zipPath;
        }
    }
}
