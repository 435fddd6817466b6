/*
 * Runs downloads and FIT creation as an Android service driven by intent actions. Each download
 * action is queued on one worker thread. There it fetches JSON over HttpURLConnection, writes
 * plans or routes into the database through DataBaseUtils and into files under the app's external
 * files folder, and then posts the outcome on the main thread to the one listener registered for
 * that action. START_FIT_CREATER instead hands a track to FitCreater. Its result refreshes the
 * stored total distance, broadcasts FIT_BROADCAST_ACTION and queues uploads on the same worker, so
 * uploads and downloads never overlap.
 */
package com.belleria.workout;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.fitconverter.FitCreater;
import com.belleria.sportmanager.datamanager.fitconverter.FitCreaterData;
import com.belleria.sportmanager.datamanager.fitconverter.FitCreaterListener;
import com.belleria.workout.common.Constant;
import com.belleria.workout.common.MyRouteJSONMaker;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.Step;
import com.belleria.workout.data.SyncLog;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.TopicSteps;
import com.belleria.workout.data.Topics;
import com.belleria.workout.data.TrainerFitCreater;
import com.belleria.workout.db.DataBaseParameter;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.route.GMap;
import com.belleria.workout.setting.ProfileActivity;
import com.belleria.workout.training.trainingpeaks.TPCourseCacheData;
import com.belleria.workout.training.trainingpeaks.TPDownloadFinishedListener;
import com.belleria.workout.training.trainingpeaks.TPWorkout;
import com.belleria.workout.training.trainingpeaks.TPWorkoutList;
import com.belleria.workout.training.trainingpeaks.TrainingPeakJsonParser;
import com.google.android.libraries.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background work started by action: plan catalogue, TrainingPeaks workouts and Strava / Belleria
 * routes are downloaded, and a finished ride's FIT file is created. Bound screens register a
 * listener to hear when a download ends.
 * <p>
 * Addresses: the catalogue Constant.TRAINING_API_V1 ([{"id", "version"}]) and each plan at
 * TRAINING_API_V1/{id}; TrainingPeaks v1/workouts/{monday}/{sunday}, v1/workouts/wod/{id} and
 * v1/file (upload); Strava api/v3/athlete, athletes/{id}/routes, routes/{id}/streams and uploads;
 * Belleria Constant.webapi_url + "route" and + "activity" (upload). Tokens go as "Bearer".
 */
public class LocalService extends Service {
    public static final String TAG = "LocalService";

    /**
     * Each of these four actions, sent as an intent's action, queues one download on the worker.
     * Any other non-null action is queued too, but it matches no case and reaches no listener.
     */
    public static final String DOWNLOAD_ALL_PLAN = "DOWNLOAD_ALL_PLAN";
    public static final String DOWNLOAD_TP_FILE = "DOWNLOAD_TP_FILE";
    public static final String DOWNLOAD_Route_strava = "DOWNLOAD_Route_strava";
    public static final String DOWNLOAD_Route_belleria = "DOWNLOAD_Route_belleria";
    /** Extra "trackID" (long): the recorded track to write as a FIT file. */
    public static final String START_FIT_CREATER = "START_FIT_CREATER";

    /** Sent when a ride's FIT file is written; RecordFragment then reloads its list. */
    public static final String FIT_BROADCAST_ACTION = "com.eten.connect.action.FITSERVICE";
    /**
     * Both base addresses end in a slash, so paths such as "athlete" or "workouts/wod/7" are
     * appended directly.
     */
    private static final String STRAVA_API = "https://www.strava.com/api/v3/";
    private static final String TP_API = "https://api.trainingpeaks.com/v1/";
    /**
     * Used for both the connect and the read timeout of every request, so a stalled server fails
     * the task instead of blocking the single worker.
     */
    private static final int TIMEOUT_MS = 10000; //10 seconds

    /**
     * Returned to every binding client, and LocalBinder hands out this very service object, so
     * binding only works within the same process.
     */
    private final IBinder mBinder = new LocalBinder();
    // Downloads and uploads run one at a time off the main thread; listeners hear on the main one.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so results posted through it run on the UI thread whichever thread
     * finished the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * There is one listener slot per download kind, and setting one replaces the previous one. The
     * slots are read only when a result is posted, so a screen that unregisters first hears
     * nothing.
     */
    private DownloadPlanFinishedListener mDownloadPlanFinishedListener;
    private TPDownloadFinishedListener mTPDownloadFinishedListener;
    private DownloadStravaRouteListener mDownloadStravaRouteListener;
    private DownloadBelleriaRouteListener mDownloadBelleriaRouteListener;

    /**
     * Told once per DOWNLOAD_ALL_PLAN run, on the main thread. It gets success when the whole
     * catalogue was handled, and failure when any request, parse or database step threw.
     */
    public interface DownloadPlanFinishedListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    /**
     * Told on the main thread after a DOWNLOAD_Route_strava run. Failure also covers Strava not
     * being linked or route fetching being off, which linkedPartyToken reports by throwing.
     */
    public interface DownloadStravaRouteListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    /**
     * Same contract for DOWNLOAD_Route_belleria, with the Belleria party's link and route setting
     * checked first.
     */
    public interface DownloadBelleriaRouteListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    /**
     * getService gives the bound client this service itself, so the client can call the listener
     * setters directly.
     */
    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent.
        final String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand " + action);
        // FIT creation is not queued on the worker here; only its upload is, once FitCreater
        // reports a file. A missing "trackID" extra arrives as -1.
        if (START_FIT_CREATER.equals(action)) {
            createFit(intent.getLongExtra("trackID", -1));
        } else if (action != null) {
            // Tasks run in arrival order, so a second start of the same action waits for the first
            // one and then runs again in full.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    download(action);
                }
            });
        }
        // Asks the system to recreate the service after it is killed; the recreated call carries a
        // null intent, which does nothing above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Queued downloads and uploads still run, but no new task is accepted; shutdown neither
        // waits nor interrupts.
        mExecutor.shutdown();
        super.onDestroy();
    }

    /** Runs on the worker thread, then tells the action's listener on the main thread. */
    private void download(final String action) {
        // success turns true only if the chosen download returns without throwing. A failure part
        // way leaves whatever was already stored in place.
        boolean success = false;
        boolean anyNew = false;
        try {
            switch (action) {
                case DOWNLOAD_ALL_PLAN:
                    downloadAllPlan();
                    break;
                case DOWNLOAD_TP_FILE:
                    anyNew = downloadTPWorkouts();
                    break;
                case DOWNLOAD_Route_strava:
                    downloadStravaRoutes();
                    break;
                case DOWNLOAD_Route_belleria:
                    downloadBelleriaRoutes();
                    break;
            }
            success = true;
        } catch (Exception e) {
            Log.d(TAG, action + " failed: " + e);
        }
        // success and anyNew are reassigned above, so final copies are needed for the anonymous
        // Runnable to capture them.
        final boolean ok = success;
        final boolean isAnyNew = anyNew;
        // The listener is looked up when this runs on the main thread, not when the download
        // started.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DOWNLOAD_ALL_PLAN.equals(action) && mDownloadPlanFinishedListener != null) {
                    if (ok) mDownloadPlanFinishedListener.onUpdateSuccess();
                    else mDownloadPlanFinishedListener.onUpdateFailed();
                } else if (DOWNLOAD_TP_FILE.equals(action) && mTPDownloadFinishedListener != null) {
                    // isAnyNew tells the TrainingPeaks screen whether any workout was stored in
                    // this run. It is false when the run only found known or structureless
                    // workouts.
                    if (ok) mTPDownloadFinishedListener.onUpdateSuccess(isAnyNew);
                    else mTPDownloadFinishedListener.onUpdateFailed();
                } else if (DOWNLOAD_Route_strava.equals(action) && mDownloadStravaRouteListener != null) {
                    if (ok) mDownloadStravaRouteListener.onUpdateSuccess();
                    else mDownloadStravaRouteListener.onUpdateFailed();
                } else if (DOWNLOAD_Route_belleria.equals(action) && mDownloadBelleriaRouteListener != null) {
                    if (ok) mDownloadBelleriaRouteListener.onUpdateSuccess();
                    else mDownloadBelleriaRouteListener.onUpdateFailed();
                }
            }
        });
    }

    /**
     * The catalogue lists each plan's id and version; a plan that is new, or newer than the
     * stored _version, is fetched from the catalogue's address plus "/id" and stored again.
     */
    private void downloadAllPlan() throws Exception {
        // No token is sent for the catalogue or the plan files. Example: the entry {"id": 12,
        // "version": 3} is skipped when the stored plan 12 has a JSON version of 3 or more. With
        // version 2 stored, TRAINING_API_V1/12 is fetched and replaces it.
        JSONArray catalogue = new JSONArray(httpGet(Constant.TRAINING_API_V1, null));
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject entry = catalogue.getJSONObject(i);
            long id = entry.getLong("id");
            List<Plan> stored = DataBaseUtils.queryDataFromId(this, id);
            if (!stored.isEmpty() && stored.get(0).getJsonVersion() >= entry.getInt("version")) {
                continue;
            }
            // The plan is fetched before the old one is deleted, so a failed request leaves the
            // stored version untouched; a failure inside savePlan after the delete does not.
            JSONObject json = new JSONObject(httpGet(Constant.TRAINING_API_V1 + "/" + id, null));
            if (!stored.isEmpty()) {
                DataBaseUtils.deletePlan(this, DataBaseUtils.queryData(this, stored.get(0)));
            }
            // For id 12 the path is <external files>/FOLDER_Plan/12.json, the same path on every
            // update.
            File file = new File(new File(getExternalFilesDir(null), Constant.FOLDER_Plan), id + ".json");
            savePlan(json, DataBaseParameter.SOURCE_TYPE_Belleria, file.getAbsolutePath());
            Log.d(TAG, "plan stored " + id);
        }
    }

    /**
     * This week's TrainingPeaks workouts; each one not stored yet whose detail has a structure
     * becomes a plan of type "TP". Returns whether any was new.
     */
    private boolean downloadTPWorkouts() throws Exception {
        // The token comes straight from preferences, with no link check. An absent key gives "",
        // which is still sent as a "Bearer " header.
        String token = getSharedPreferences(Constant.SharedPreferences_PartyDetail, MODE_PRIVATE)
                .getString(Constant.TrainingPeaks_access_token, "");
        // Only the current week is requested, Monday to Sunday, both formatted as yyyy-MM-dd.
        String from = Utils.getDateTime("yyyy-MM-dd", Utils.getMondayOfThisWeek().getTimeInMillis());
        String to = Utils.getDateTime("yyyy-MM-dd", Utils.getSundayOfThisWeek().getTimeInMillis());
        List<TPWorkout> workouts = new TPWorkoutList(httpGet(TP_API + "workouts/" + from + "/" + to, token)).getWorkoutList();
        boolean anyNew = false;
        for (TPWorkout workout : workouts) {
            // Known workouts are skipped before their detail is fetched, which saves one request
            // for each of them.
            if (DataBaseUtils.isDataExist(this, workout.getDbId(), DataBaseParameter.SOURCE_TYPE_TrainingPeaks)) {
                continue;
            }
            TrainingPeakJsonParser.parserWorkoutDetail(workout, httpGet(TP_API + "workouts/wod/" + workout.getId(), token));
            // A workout without a structure gets no plan and no sync-log row, so it is fetched and
            // checked again on the next run.
            if (!workout.hasDetail()) {
                continue;
            }
            File file = new File(TPCourseCacheData.getFileCachePath(this), workout.getDbId() + ".json");
            savePlan(TrainingPeakJsonParser.WorkoutToJson(workout), DataBaseParameter.SOURCE_TYPE_TrainingPeaks, file.getAbsolutePath());
            // The sync-log row records the download with the TrainingPeaks id, the title and the
            // file name; the plan rows already exist at this point.
            DataBaseUtils.insertSyncLog(this, new SyncLog(String.valueOf(workout.getDbId()), 1, DataBaseParameter.SOURCE_TYPE_TrainingPeaks,
                    DataBaseParameter.TRANSMISSION_TYPE_Download, String.valueOf(workout.getId()), workout.getTitle(),
                    System.currentTimeMillis(), DataBaseParameter.STATUS_Success, file.getName()));
            anyNew = true;
        }
        return anyNew;
    }

    /** Stores a plan's JSON ({"version", "data": {..., "topics": [{..., "items": [...]}]}}) and its file. */
    private void savePlan(JSONObject json, String type, String filePath) throws Exception {
        // Required keys are read with getLong, getString and getJSONArray, which throw when the
        // key is missing. The rest use opt reads, which give 0, "" or the stated default, such as
        // -1 for totalDistance.
        JSONObject data = json.getJSONObject("data");
        Plan plan = new Plan();
        plan.setId(data.getLong("id"));
        plan.setType(type);
        plan.setTitle(data.getString("title"));
        plan.setWeek(data.optInt("week"));
        plan.setLevel(data.optInt("level"));
        plan.setSport(data.optString("sport"));
        // e.g. ["power"], which the lists match with LIKE '%power%'
        plan.setAccessories(data.optString("accessories"));
        plan.setDuration(data.optString("totalTime"));
        plan.setDistance(data.optInt("totalDistance", -1));
        plan.setDescription(data.optString("description"));
        plan.setImage(data.optString("image"));
        plan.setCoach(data.optString("coach"));
        plan.setUpdateDatetime(data.optString("updateDatetime"));
        plan.setJsonVersion(json.optInt("version"));
        // The plan row goes in first; topics refer to it through their dataId, which is the plan
        // id as text.
        DataBaseUtils.insertData(this, plan);

        JSONArray topics = data.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject js = topics.getJSONObject(i);
            Topics topic = new Topics();
            topic.setId(js.getLong("id"));
            topic.setDataId(String.valueOf(plan.getId()));
            topic.setWorkoutDatetime(js.optString("workoutDatetime"));
            topic.setWeek(js.optInt("week"));
            topic.setDay(js.optInt("day"));
            topic.setTitle(js.optString("title"));
            topic.setLevel(js.optInt("level"));
            // builds the items, their step groups and steps with the keys the queries read
            topic.setItems(js.getJSONArray("items").toString());
            // Each topic is inserted, then its items, each item's step groups and each group's
            // steps, depth first, so every parent is stored before its children.
            DataBaseUtils.insertTopics(this, topic);
            for (TopicItems item : topic.getTopicItemsList()) {
                DataBaseUtils.insertItems(this, item);
                for (TopicSteps steps : item.getTopicStepsList()) {
                    DataBaseUtils.insertSteps(this, steps);
                    for (Step step : steps.getTopicStepList()) {
                        DataBaseUtils.insertStep(this, step);
                    }
                }
            }
        }
        // The file is written and its path recorded only after all rows are in. If a row insert
        // throws, the file is never written and updateDatajsonFilePath is never called.
        Utils.saveJsonFile(json, filePath);
        DataBaseUtils.updateDatajsonFilePath(this, plan.getId(), filePath);
    }

    /** The athlete's Strava routes, each with its latlng and altitude streams. */
    private void downloadStravaRoutes() throws Exception {
        // Throws, failing the whole download, when Strava is not linked or route fetching is off.
        String token = linkedPartyToken(Constant.PartyName_Strava, Constant.Strava_Token, true);
        JSONObject athlete = new JSONObject(httpGet(STRAVA_API + "athlete", token));
        // The athlete id returned by the athlete request builds the routes address.
        JSONArray routes = new JSONArray(httpGet(STRAVA_API + "athletes/" + athlete.getLong("id") + "/routes", token));
        for (int i = 0; i < routes.length(); i++) {
            JSONObject js = routes.getJSONObject(i);
            MyRoute route = new MyRoute();
            route.setId(js.getString("id"));
            route.setType(DataBaseParameter.SOURCE_TYPE_Strava);
            // Routes already stored for this source are skipped before their streams are fetched.
            if (DataBaseUtils.isRouteExist(this, route.getId(), route.getType())) {
                continue;
            }
            route.setName(js.getString("name"));
            route.setDistance(js.optDouble("distance", 0));
            route.setAscent(js.optDouble("elevation_gain", 0));
            // Strava's "2018-02-27T14:59:28Z" as the route list's "yyyy-MM-dd HH:mm:ss"
            route.setDatetimeCreate(Utils.getDateTime(Constant.FORMAT_DATETIME1,
                    Utils.stringDateToTime(Constant.FORMAT_DATETIME11, js.optString("created_at"))));
            route.setDatetimeUpdate(route.getDatetimeCreate());
            List<Object> listLatlng = null;
            List<Object> listAlt = null;
            // Each stream's "data" becomes a list. A latlng entry [45.1, 7.6] becomes a
            // two-element List<Double>, and an altitude entry 230.5 stays a Double. A stream type
            // that never appears leaves its list null when it reaches makeStravaRouteJson.
            JSONArray streams = new JSONArray(httpGet(STRAVA_API + "routes/" + route.getId() + "/streams", token));
            for (int s = 0; s < streams.length(); s++) {
                JSONObject stream = streams.getJSONObject(s);
                JSONArray values = stream.getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int k = 0; k < values.length(); k++) {
                    if (values.get(k) instanceof JSONArray) {
                        List<Double> latlng = new ArrayList<>();
                        latlng.add(values.getJSONArray(k).getDouble(0));
                        latlng.add(values.getJSONArray(k).getDouble(1));
                        list.add(latlng);
                    } else {
                        list.add(values.getDouble(k));
                    }
                }
                // Streams of other types are parsed but dropped.
                if ("latlng".equals(stream.getString("type"))) listLatlng = list;
                else if ("altitude".equals(stream.getString("type"))) listAlt = list;
            }
            saveRoute(route, MyRouteJSONMaker.makeStravaRouteJson(route, listLatlng, listAlt));
        }
    }

    /** The Belleria account's routes, which come in the route JSON shape, a list in "result". */
    private void downloadBelleriaRoutes() throws Exception {
        // Same link check as for Strava, with the Belleria party and its token.
        String token = linkedPartyToken(Constant.PartyName_Belleria, Constant.Belleria_Token, true);
        JSONArray routes = new JSONObject(httpGet(Constant.webapi_url + "route", token)).getJSONArray("result");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject result = routes.getJSONObject(i);
            MyRoute route = new MyRoute();
            // Belleria routes are keyed by their "GUID".
            route.setId(result.getString("GUID"));
            route.setType(DataBaseParameter.SOURCE_TYPE_Belleria);
            if (DataBaseUtils.isRouteExist(this, route.getId(), route.getType())) {
                continue;
            }
            route.setName(result.getString("name"));
            route.setDistance(result.optDouble("distance", 0));
            route.setAscent(result.optDouble("ascent", 0));
            route.setDescent(result.optDouble("descent", 0));
            route.setDifficulty(result.optInt("difficulty"));
            // Creation and update times both come from the server's updateDatetime, reformatted
            // from FORMAT_DATETIME to FORMAT_DATETIME1.
            route.setDatetimeCreate(Utils.getDateTime(Constant.FORMAT_DATETIME1,
                    Utils.stringDateToTime(Constant.FORMAT_DATETIME, result.optString("updateDatetime"))));
            route.setDatetimeUpdate(route.getDatetimeCreate());
            // Wraps the route in the envelope that saveRoute reads, {"error_code": 0,
            // "description": "", "result": route}, so both sources share one file layout.
            JSONObject json = new JSONObject();
            json.put("error_code", 0);
            json.put("description", "");
            json.put("result", result);
            saveRoute(route, json);
        }
    }

    /** Writes the route file with a static-map thumbnail of its vertices, stores it and logs it. */
    private void saveRoute(MyRoute route, JSONObject json) throws Exception {
        // Both sources must put a "vertices" array of {"lat", "lng"} objects under "result"; a
        // missing key throws and fails the download.
        JSONArray vertices = json.getJSONObject("result").getJSONArray("vertices");
        List<LatLng> path = new ArrayList<>();
        for (int i = 0; i < vertices.length(); i++) {
            path.add(new LatLng(vertices.getJSONObject(i).getDouble("lat"), vertices.getJSONObject(i).getDouble("lng")));
        }
        // The thumbnail needs one more request, for the static map of the encoded path. When no
        // bitmap comes back, the route is still stored, just without a thumbnail.
        Bitmap bitmap = Utils.getBitmapFromURL(GMap.getStaticMapUrl(Utils.encodePoly(path)));
        if (bitmap != null) {
            route.setThumbnail(Utils.encodeTobase64(bitmap));
        }
        // Files go to <external files>/FOLDER_Route/<source type>/<id>.json, so a Strava route and
        // a Belleria route with the same id get different files.
        File file = new File(new File(getExternalFilesDir(null), Constant.FOLDER_Route + "/" + route.getType()), route.getId() + ".json");
        Utils.saveJsonFile(json, file.getAbsolutePath());
        route.setFilePath(file.getAbsolutePath());
        // The route row is inserted only after its file is written, so the stored path points at
        // an existing file.
        DataBaseUtils.insertRoute(this, route);
        DataBaseUtils.insertSyncLog(this, new SyncLog(route.getId(), 2, route.getType(), DataBaseParameter.TRANSMISSION_TYPE_Download,
                route.getId(), route.getName(), System.currentTimeMillis(), DataBaseParameter.STATUS_Success, file.getName()));
        Log.d(TAG, "route stored " + route.getType() + "/" + route.getId());
    }

    /**
     * The party's token from the "PartyDetail" preferences, or null when the party is not logged
     * in, or (for a download) has route fetching off.
     */
    private String linkedPartyToken(String partyName, String tokenKey, boolean getRoute) throws IOException {
        // Throws IOException when the party has no row, is logged out, or, with getRoute true, has
        // route fetching off. Uploads pass false, so for them only the login counts. The token
        // read is "" when the key is absent.
        PartyData party = DataBaseUtils.queryParty_name(this, partyName);
        if (party == null || !party.isLoginStatus() || (getRoute && !party.isGetRoute())) {
            throw new IOException(partyName + " is not linked");
        }
        return getSharedPreferences(Constant.SharedPreferences_PartyDetail, MODE_PRIVATE).getString(tokenKey, "");
    }

    /**
     * Writes the ride's FIT file, stores its path on the track (FitCreater), updates the total
     * distance RecordFragment shows, tells it to reload, and uploads the file.
     */
    private void createFit(long trackID) {
        FitCreater fitCreater = new FitCreater(this, new TrainerFitCreater(trackID, ProfileActivity.getProfile(this)));
        fitCreater.setFitCreaterListener(new FitCreaterListener() {
            @Override
            public void onResult(final FitCreaterData fitCreaterData, final String fitPath) {
                Log.d(TAG, "FIT written " + fitPath);
                float total = 0;
                // Sums the distance of every summary record (the date range 0 to Long.MAX_VALUE
                // takes them all) and stores the total as text.
                for (RecordData record : new DatabaseHelper(LocalService.this).readSummaryRecordDataForDate(0, Long.MAX_VALUE)) {
                    total += record.distance;
                }
                // commit writes synchronously, so the new total is saved before the broadcast goes
                // out.
                getSharedPreferences("FIT_DATAUP_SIGN", MODE_PRIVATE).edit()
                        .putString("DB_TOTAL_DISTANCE", String.valueOf(total)).commit();
                // Sent even when fitPath is null, so listeners reload after a failed write as
                // well.
                sendBroadcast(new Intent(FIT_BROADCAST_ACTION));
                // No file could be written, so there is nothing to upload.
                if (fitPath == null) {
                    return;
                }
                // The upload waits behind any download already on the worker. It takes trackID
                // from the creator's result, not from the intent.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadFit(fitCreaterData.trackID, new File(fitPath));
                    }
                });
            }
        });
        fitCreater.execute();
    }

    /** Uploads to each logged-in party with auto-upload on; a sync-log row each. */
    private void uploadFit(long trackID, File fit) {
        // Each row holds a party name, a token key and a sync-log source type, tried in this
        // order: Strava, TrainingPeaks, Belleria.
        String[][] parties = {
                {Constant.PartyName_Strava, Constant.Strava_Token, DataBaseParameter.SOURCE_TYPE_Strava},
                {Constant.PartyName_TrainingPeaks, Constant.TrainingPeaks_access_token, DataBaseParameter.SOURCE_TYPE_TrainingPeaks},
                {Constant.PartyName_Belleria, Constant.Belleria_Token, DataBaseParameter.SOURCE_TYPE_Belleria}};
        for (String[] party : parties) {
            PartyData data = DataBaseUtils.queryParty_name(this, party[0]);
            // Parties that are missing, logged out or without auto-upload are skipped and get no
            // sync-log row.
            if (data == null || !data.isLoginStatus() || !data.isAutoUpload()) {
                continue;
            }
            String externalId = "";
            String errMsg = "";
            int status = DataBaseParameter.STATUS_Success;
            try {
                // Route fetching does not matter for uploads. The file is read again for each
                // party.
                String token = linkedPartyToken(party[0], party[1], false);
                byte[] content = readFile(fit);
                String reply;
                if (party[0].equals(Constant.PartyName_TrainingPeaks)) {
                    JSONObject body = new JSONObject();
                    body.put("UploadClient", getPackageName());
                    body.put("Filename", fit.getName());
                    body.put("SetWorkoutPublic", false);
                    // TrainingPeaks takes the file as Base64 text inside a JSON body; NO_WRAP
                    // keeps that text free of line breaks.
                    body.put("Data", Base64.encodeToString(content, Base64.NO_WRAP));
                    reply = httpPost(TP_API + "file", token, "application/json", body.toString().getBytes("UTF-8"));
                } else {
                    String url = party[0].equals(Constant.PartyName_Strava) ? STRAVA_API + "uploads" : Constant.webapi_url + "activity";
                    // Strava and Belleria both take the same multipart form.
                    reply = httpPost(url, token, "multipart/form-data; boundary=" + BOUNDARY, multipart(fit.getName(), content));
                }
                // The external id is the reply's "id", or "" when the reply has none. A reply that
                // is not a JSON object throws and counts as a failure.
                externalId = new JSONObject(reply).optString("id");
            } catch (Exception e) {
                Log.d(TAG, "upload to " + party[0] + " failed: " + e);
                status = DataBaseParameter.STATUS_Fail;
                // A null exception message is stored as the text "null".
                errMsg = String.valueOf(e.getMessage());
            }
            // Every party that is tried gets exactly one row, with status success or fail, and
            // error text only on failure.
            DataBaseUtils.insertSyncLog(this, new SyncLog(String.valueOf(trackID), 0, party[2], DataBaseParameter.TRANSMISSION_TYPE_Upload,
                    externalId, "", System.currentTimeMillis(), status, fit.getName(), errMsg));
        }
    }

    /**
     * Marks the part edges in multipart and has to match the boundary named in the Content-Type
     * header of the upload.
     */
    private static final String BOUNDARY = "----LocalServiceBoundary";

    /** A form with data_type "fit" and the file, as the upload APIs take it. */
    private static byte[] multipart(String fileName, byte[] content) throws IOException {
        // The layout is a "data_type" part whose value is "fit", then a "file" part with the file
        // name and the raw bytes as application/octet-stream, then the closing boundary with its
        // trailing "--".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"data_type\"\r\n\r\nfit\r\n"
                + "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(content);
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /** A GET with the Bearer token (none when null); the reply's text. */
    public static String httpGet(String address, String token) throws IOException {
        // No request method is set, so HttpURLConnection sends GET, its default.
        HttpURLConnection conn = open(address, token);
        return reply(conn);
    }

    public static String httpPost(String address, String token, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = open(address, token);
        // setDoOutput and the method must be set before getOutputStream opens the request body.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        return reply(conn);
    }

    private static HttpURLConnection open(String address, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setConnectTimeout(TIMEOUT_MS);
        // A null token sends no Authorization header, but an empty one still sends "Bearer ".
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        return conn;
    }

    /** The reply's text; any status but 2xx is an IOException. */
    private static String reply(HttpURLConnection conn) throws IOException {
        // Example: 201 / 100 is 2, so it passes; 404 / 100 is 4, so it throws. getResponseCode
        // gives -1 for a reply that is not valid HTTP, and -1 / 100 is 0, so that throws too.
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + conn.getURL());
        }
        // The body is decoded as UTF-8, whatever charset the reply declares.
        InputStream in = conn.getInputStream();
        String text = new String(readAll(in), "UTF-8");
        conn.disconnect();
        return text;
    }

    private static byte[] readFile(File file) throws IOException {
        // readAll already closes the stream. The close here still runs if reading throws, and
        // closing an already closed stream has no effect.
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; it never returns 0 here, because the buffer is
        // not empty.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Replaces any earlier listener, so only one plan screen hears results at a time.
     */
    public void setDownloadPlanFinishedListener(DownloadPlanFinishedListener listener) {
        mDownloadPlanFinishedListener = listener;
    }

    /**
     * A download that is still running finishes and stores its data, but its result is dropped.
     */
    public void unRegisterDownloadPlanFinishedListener() {
        mDownloadPlanFinishedListener = null;
    }

    public void setTPDownloadFinishedListener(TPDownloadFinishedListener listener) {
        mTPDownloadFinishedListener = listener;
    }

    public void unRegisterTPDownloadFinishedListener() {
        mTPDownloadFinishedListener = null;
    }

    public void setDownloadStravaRouteListener(DownloadStravaRouteListener listener) {
        mDownloadStravaRouteListener = listener;
    }

    public void unRegisterDownloadStravaRouteListener() {
        mDownloadStravaRouteListener = null;
    }

    public void setDownloadBelleriaRouteListener(DownloadBelleriaRouteListener listener) {
        mDownloadBelleriaRouteListener = listener;
    }

    public void unRegisterDownloadBelleriaRouteListener() {
        mDownloadBelleriaRouteListener = null;
    }
}
