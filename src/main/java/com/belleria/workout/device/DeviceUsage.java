/*
 * Records at most one usage entry per device serial per local calendar day in the database and
 * posts the stored entries from earlier days as JSON to a remote activity endpoint. AddUsage first
 * starts an upload, then adds today's entry only if that serial has none yet today. uploadUsage
 * uses the static sUploader as a flag: GetUsageToUpload builds the payload on the calling thread,
 * and the HTTP exchange runs on a new thread. On a successful reply clearUsage passes the newest
 * uploaded timestamp to the database delete, and sUploader is reset to null when there is nothing
 * to send or when the thread ends.
 */
package com.belleria.workout.device;

import android.content.Context;
import android.util.Log;

import com.belleria.workout.db.DataBaseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUsage {

    private static final String TAG = "Tool_DeviceUsage";
    private static final String SERVER_URL = "https://webapi.vendor.example/connectServer/api/activity";
    /**
     * Applied to both connect and read, so a stalled server ends the request with an exception
     * after about ten seconds per phase.
     */
    private static final int TIMEOUT_MS = 10000; //10 seconds
    /**
     * Non-null while an upload is being prepared or its thread is running; a second call sees it
     * and skips.
     */
    private static DeviceUsageUploader sUploader;

    /**
     * The upload is started before the SN check, so pending usage is still sent when SN is null or
     * empty.
     */
    public static void AddUsage(Context context,String SN) {
        uploadUsage(context);
        if (SN == null || SN.isEmpty()) {
            Log.w(TAG,"[AddUsage]SN is null");
            return;
        }
        long nowTimeMillis = new Date().getTime();
        long lastUsage = DataBaseUtils.getLastUsageBySN(context,SN);

        // Compares by local calendar day, e.g. entries at 23:50 and at 00:10 the next day count as
        // different days, so the later one is stored.
        if (!isSameDay(lastUsage, nowTimeMillis)) {
            DataBaseUtils.insertUsage(context,SN,nowTimeMillis);
        }else{
            Log.d(TAG,"[AddUsage]Already got usage today, ignoring.");
        }
    }

    public static void uploadUsage(Context context){
        if (sUploader != null) {
            Log.d(TAG, "[uploadUsage]Another uploader is already running, skipping..");
            return;
        }
        sUploader = new DeviceUsageUploader();
        sUploader.upload(context);
    }

    private static class DeviceUsageUploader{
        public void upload(final Context context) {
            Log.d(TAG, "[upload@DeviceUsageUploader]");
            final UsageData data = GetUsageToUpload(context);
            // sUploader must be cleared on this early return, or no later call could ever start an
            // upload.
            if (data.stringToPost == null || data.stringToPost.isEmpty()) {
                sUploader = null;
                return;
            }
            // The payload is already built, so only the network I/O runs on this thread and the
            // caller returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        Log.d(TAG, "[run@upload@DeviceUsageUploader]Sending request");
                        URL url = new URL(SERVER_URL);
                        conn = (HttpURLConnection) url.openConnection();

                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.connect();

                        DataOutputStream out = new DataOutputStream(
                                conn.getOutputStream());
                        out.writeBytes(data.stringToPost);
                        out.flush();
                        out.close();
                        Log.d(TAG, "[run@upload@DeviceUsageUploader]Request sent, receiving response");

                        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // Lines are joined without separators, which is enough for the JSON parse
                        // below.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        Log.d(TAG, "[run@upload@DeviceUsageUploader]Response: " + sb.toString());

                        JSONObject responseJson = new JSONObject(sb.toString());
                        // getBoolean throws if "success" is missing, which lands in the catch;
                        // only a true value clears rows, so rows from a failed upload are sent
                        // again on a later call.
                        if(responseJson.getBoolean("success")){
                            Log.i(TAG, "[run@upload@DeviceUsageUploader]Success!");
                            clearUsage(context,data.latestUsageTimestamp);
                        }else{
                            Log.w(TAG, "[run@upload@DeviceUsageUploader]Failed! Error code: " + responseJson.getInt("errorCode"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"[run@upload@DeviceUsageUploader]Exception: " + e.toString());
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // Reached after the finally block whether the request succeeded, failed or
                    // threw, so the next call can start a new upload.
                    sUploader = null;
                }
            }).start();
        }
    }

    /**
     * An empty stringToPost tells upload there is nothing to send.
     */
    private static class UsageData{
        String stringToPost = "";
        long latestUsageTimestamp = 0L;
    }

    public static String LongToISO8601String(long timestamp){
        // Locale.US keeps the digits ASCII; the time is shown in the device's default zone with
        // its offset appended.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(new Date(timestamp));
    }

    /**
     * Groups every database row not from today by serial, tracks the newest such timestamp, and
     * builds {"connApp":{"lang","os"},"device":[{"sn","actTime":[...]}]}.
     */
    private static UsageData GetUsageToUpload(Context context){
        UsageData data = new UsageData();
        long nowTimeMillis = new Date().getTime();
        Map<String,ArrayList<String>> deviceTimeMap = new HashMap<>();
        long latestUsageTimestamp = 0L;

        try {
            List<Object[]> usageList = DataBaseUtils.queryAllUsage(context);

            for (Object[] usage : usageList) {
                // Each row is expected as [String serial, Long millis]; any other shape throws a
                // ClassCastException, which the catch below logs.
                String SN = (String) usage[0];
                long currentUsageTimestamp = (Long) usage[1];
                // Rows from today are skipped and not sent.
                if (!isSameDay(nowTimeMillis, currentUsageTimestamp)) {
                    if (deviceTimeMap.get(SN) != null){
                        ArrayList<String> timeList = deviceTimeMap.get(SN);
                        timeList.add(LongToISO8601String(currentUsageTimestamp));
                        Log.d(TAG,"[GetUsageToUpload]Appending: sn: " + SN + ", time: " + timeList.get(timeList.size()-1));
                    }else{
                        ArrayList<String> timeList = new ArrayList<>();
                        timeList.add(LongToISO8601String(currentUsageTimestamp));
                        deviceTimeMap.put(SN,timeList);
                        Log.d(TAG,"[GetUsageToUpload]Adding: sn: " + SN + ", time: " + timeList.get(0));
                    }
                    // Example: rows at 1000 and 3000 for different serials give
                    // latestUsageTimestamp 3000, which clearUsage later passes to the database.
                    if(currentUsageTimestamp > latestUsageTimestamp){
                        latestUsageTimestamp = currentUsageTimestamp;
                    }
                }
            }
            Log.d(TAG, "[GetUsageToUpload]Device-Time map size: " + deviceTimeMap.keySet().size() + ", latestUsageTimestamp: " + LongToISO8601String(latestUsageTimestamp));
        }catch (Exception e){
            Log.e(TAG,"[GetUsageToUpload]Failed to query DB, exception: " + e.toString());
        }

        // Also reached when the query threw before any row was grouped.
        if(deviceTimeMap.keySet().size() == 0){//nothing to upload, return empty data
            return data;
        }

        try {
            JSONObject json = new JSONObject();
            JSONObject connApp = new JSONObject().put("lang", getLocale()).put("os", "Android");
            JSONArray deviceArray = new JSONArray();
            // HashMap iteration gives no fixed device order in the payload.
            for (String deviceSN : deviceTimeMap.keySet()) {
                ArrayList<String> pendingApplyTimeList = deviceTimeMap.get(deviceSN);
                JSONArray applyTimeArray = new JSONArray();
                for(String timeToApply : pendingApplyTimeList){
                    applyTimeArray.put(timeToApply);
                }
                deviceArray.put(new JSONObject().put("sn" , deviceSN).put("actTime" , applyTimeArray));
            }

            json.put("connApp", connApp);
            json.put("device", deviceArray);
            data.stringToPost = json.toString();
            // Set only after the JSON is fully built; if building throws, stringToPost stays empty
            // and upload sends nothing.
            data.latestUsageTimestamp = latestUsageTimestamp;

            Log.d(TAG, "[GetUsageToUpload]String to POST: " + data.stringToPost);
        }catch (Exception e){
            Log.e(TAG,"[GetUsageToUpload]Unable to make JSON, exception: " + e.toString());
        }

        return data;
    }

    private static void clearUsage(Context context,long latestUsageTimestamp){
        DataBaseUtils.deleteUsage(context,latestUsageTimestamp);
    }

    private static boolean isSameDay(long milliSec_1, long milliSec_2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(milliSec_1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(milliSec_2);

        // Both calendars use the default time zone, so a day here means the device's local date.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    private static String getLocale(){
        Locale locale = Locale.getDefault();
        // Gives the default locale's string form, e.g. "en_US".
        return locale.toString();
    }
}
