/*
 * Robolectric tests for LocalService's background work as it is triggered from the app's start:
 * catalogue plan downloads, TrainingPeaks workouts, Strava and Belleria routes, and the FIT export
 * of a recorded ride with its uploads. Each test starts a fresh process and writes response bodies
 * under the directory returned by AppStart.webServer(), where put() maps a host and path to a
 * file. It then links parties where needed and launches Home. runStartedServices() runs the
 * services the UI started, and idleUntil() waits for their results before the database, the views
 * or the saved upload files are checked. Helper methods build the JSON bodies for the catalogue
 * and TrainingPeaks.
 */
package com.belleria.workout;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.idleUntil;
import static com.belleria.workout.AppStart.runStartedServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.training.TrainingPreference;
import com.belleria.workout.common.Constant;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.Step;
import com.belleria.workout.data.SyncLog;
import com.belleria.workout.data.TrainingStep;
import com.belleria.workout.data.TrainingTitle;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.training.ItemDetailActivity;
import com.belleria.workout.training.ItemDetailFragment;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;
import com.belleria.workout.workout.WorkoutListFragment;
import com.garmin.fit.Decode;
import com.garmin.fit.LapMesg;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/** LocalService's downloads and FIT export from the app's start, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    /**
     * Catalogue path under the data directory: index.json lists each plan id with its version, and
     * a file named by the id holds that plan.
     */
    private static final String PLANS = "training.vendor.example/training/api/v1/plans";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Each test is a new process; some store links and plans before the app's start. */
    @Before
    public void newProcess() {
        // This must come first, because link() and put() store state that the app reads at its
        // start.
        AppStart.newProcess();
    }

    @Test
    public void workoutListsShowPlansFromTheServerAndTheirNewerVersions() throws Exception {
        File data = AppStart.webServer();
        put(data, PLANS + "/index.json", "[{\"id\":7,\"version\":1},{\"id\":8,\"version\":1}]");
        put(data, PLANS + "/7", plan(7, 1, "Sweet spot", "power", ""));
        // Plan 8's week changes from -1 to 4, which makes it a multi-week plan whose detail opens
        // with no item selected.
        put(data, PLANS + "/8", plan(8, 1, "Endurance", "hrm", "").replaceFirst("\"week\":-1", "\"week\":4"));
        MainActivity main = AppStart.home().get();
        select(main, R.id.nav_workout);
        // Opening the Workout screen starts the download service; it only runs here, and the wait
        // ends once both plans are stored.
        runStartedServices();
        idleUntil(() -> DataBaseUtils.queryAllData(mApp).size() == 2);

        ListView categories = main.getFragmentManager().findFragmentByTag(WorkoutFragment.TAG).getView().findViewById(R.id.list);
        // The first category row opens a list that holds only plan 7.
        categories.performItemClick(null, 0, 0);
        WorkoutListActivity screen = AppStart.next(main, WorkoutListActivity.class).get();
        idle();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sweet spot", ((Plan) list.getAdapter().getItem(0)).getTitle());

        // a newer version in the catalogue replaces the stored plan on pull-to-refresh
        put(data, PLANS + "/index.json", "[{\"id\":7,\"version\":2},{\"id\":8,\"version\":1}]");
        put(data, PLANS + "/7", plan(7, 2, "Sweet spot II", "power", ""));
        WorkoutListFragment fragment = (WorkoutListFragment) screen.getFragmentManager().findFragmentByTag(WorkoutListFragment.TAG);
        fragment.onRefresh();
        runStartedServices();
        idleUntil(() -> "Sweet spot II".equals(((Plan) list.getAdapter().getItem(0)).getTitle()));
        assertEquals("Sweet spot II", ((Plan) list.getAdapter().getItem(0)).getTitle());
        assertEquals(1, list.getAdapter().getCount());
        // The spinner must stop once the refreshed list is shown.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(2, DataBaseUtils.queryAllData(mApp).size());
        // Go on a row hands the plan and the list's accessory to the ride screen
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgbtnGo).performClick();
        Intent go = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoActivity.class.getName(), go.getComponent().getClassName());
        assertEquals(7, go.getLongExtra("Plan_Id", 0));
        assertEquals("power", go.getStringExtra("Accessories"));

        // a multi-week plan opens its detail with no item: Go there starts nothing
        categories.performItemClick(null, 1, 1);
        WorkoutListActivity hrm = AppStart.next(main, WorkoutListActivity.class).get();
        idle();
        ListView hrmList = hrm.findViewById(R.id.list);
        assertEquals("Endurance", ((Plan) hrmList.getAdapter().getItem(0)).getTitle());
        hrmList.performItemClick(null, 0, 0);
        ItemDetailActivity detail = AppStart.next(hrm, ItemDetailActivity.class).get();
        detail.findViewById(R.id.imgbtnGo).performClick();
        // A null intent shows that Go on a detail opened without an item starts no ride.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void homeShowsTodaysPlannedItemDoneAndItsDetailListsTheSteps() throws Exception {
        File data = AppStart.webServer();
        put(data, PLANS + "/index.json", "[{\"id\":9,\"version\":1}]");
        // today() puts the plan's only topic on today's date.
        put(data, PLANS + "/9", plan(9, 1, "Threshold", "power", today()));
        // plan() gives the item the id plan id times 10, so 9 × 10 = 90 marks this item as
        // completed.
        TrainingPreference.getInstance(mApp).saveCompleteTrainingItem("90");
        MainActivity main = AppStart.home().get();
        select(main, R.id.nav_workout);
        runStartedServices();
        idleUntil(() -> DataBaseUtils.queryAllData(mApp).size() == 1);
        // The test returns to Home only after the plan is stored, so the calendar has something to
        // show.
        select(main, R.id.nav_main);

        View home = main.getFragmentManager().findFragmentByTag(MainFragment.TAG).getView();
        GridView days = home.findViewById(R.id.gridDate);
        // Positions are zero-based, so today's cell is at getToDay() - 1.
        days.performItemClick(null, Utils.getToDay() - 1, 0);
        ListView items = home.findViewById(R.id.list);
        // Header and footer rows are subtracted so that only item rows are counted; getView(1)
        // below relies on a single header at position 0.
        assertEquals(1, items.getAdapter().getCount() - items.getHeaderViewsCount() - items.getFooterViewsCount());
        View row = items.getAdapter().getView(1, null, items);
        assertEquals("Threshold item", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The done icon follows from the completed id 90 saved before the start.
        assertEquals(R.drawable.icn_done, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        items.performItemClick(row, 1, 0);
        ItemDetailActivity detail = AppStart.next(main, ItemDetailActivity.class).get();
        ListView steps = detail.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Header and footer rows are skipped. TrainingTitle section heads and TrainingStep rows
        // are flattened into one title list in display order.
        for (int i = steps.getHeaderViewsCount(); i < steps.getAdapter().getCount() - steps.getFooterViewsCount(); i++) {
            Object item = steps.getAdapter().getItem(i);
            titles.add(item instanceof TrainingTitle ? ((TrainingTitle) item).getTitle().toString() : ((TrainingStep) item).getStep().getTitle());
        }
        // The expected order is Warm up, then its single step Easy, then Main and the four On/Off
        // pairs built by plan().
        assertEquals("[Warm up, Easy, Main, On 1, Off 1, On 2, Off 2, On 3, Off 3, On 4, Off 4]", titles.toString());

        // the step the ride is on is scrolled to, below the list's header row
        ((ItemDetailFragment) detail.getFragmentManager().findFragmentByTag(ItemDetailFragment.TAG)).changeStepAction(1, 5);
        // Idling 200 ms lets the scroll posted on the main looper run before the first visible row
        // is read.
        shadowOf(detail.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Off 3", ((TrainingStep) steps.getItemAtPosition(steps.getFirstVisiblePosition())).getStep().getTitle());
    }

    @Test
    public void trainingPeaksWorkoutsWithAStructureShowOnHome() throws Exception {
        File data = AppStart.webServer();
        // Only getCourse is on, so the start fetches workouts but no routes and uploads nothing.
        link(Constant.PartyName_TrainingPeaks, Constant.TrainingPeaks_access_token, token("oauth.trainingpeaks.com"), false, false, true);
        // Workout days are given as today's date at midnight in this format.
        String day = Utils.getDateTime("yyyy-MM-dd'T'00:00:00", System.currentTimeMillis());
        // There are three workouts today: 41 is a bike workout with a Structure, 42 is a run, and
        // 43 is a bike workout whose detail has no Structure. Only 41 is expected to be stored.
        String list = "[" + tpWorkout(41, "Bike", "Over-unders", day) + "," + tpWorkout(42, "Run", "Jog", day) + ","
                + tpWorkout(43, "Bike", "Free ride", day) + "]";
        String api = "api.trainingpeaks.com/v1/workouts/";
        // The week's list is requested for this week's Monday-to-Sunday range, so the file path
        // must use those two dates.
        put(data, api + Utils.getDateTime("yyyy-MM-dd", Utils.getMondayOfThisWeek().getTimeInMillis()) + "/"
                + Utils.getDateTime("yyyy-MM-dd", Utils.getSundayOfThisWeek().getTimeInMillis()), list);
        // Workout 41 has a 600 s warm-up at 55% of FTP and three repeats of 120 s at 100–110%.
        put(data, api + "wod/41", "{\"Id\":\"41\",\"Title\":\"Over-unders\",\"Type\":\"Bike\",\"Ftp\":250,\"MaxHr\":0,\"ThresholdHr\":0,"
                + "\"ThresholdSpeed\":0,\"Structure\":[{\"Type\":\"Step\",\"IntensityClass\":\"WarmUp\",\"Name\":\"Warm up\","
                + "\"Length\":{\"Unit\":\"Second\",\"Value\":600},\"IntensityTarget\":{\"Unit\":\"PercentOfFtp\",\"Value\":55}},"
                + "{\"Type\":\"Repetition\",\"Length\":{\"Unit\":\"Repetition\",\"Value\":3},\"Steps\":[{\"IntensityClass\":\"Active\","
                + "\"Name\":\"Over\",\"Length\":{\"Unit\":\"Second\",\"Value\":120},\"IntensityTarget\":{\"Unit\":\"PercentOfFtp\","
                + "\"Value\":105,\"MinValue\":100,\"MaxValue\":110}}]}]}");
        // Workout 43's detail lacks Structure, so it is not stored as a plan.
        put(data, api + "wod/43", "{\"Id\":\"43\",\"Title\":\"Free ride\",\"Type\":\"Bike\",\"Ftp\":250,\"MaxHr\":0,\"ThresholdHr\":0,\"ThresholdSpeed\":0}");

        MainActivity main = AppStart.home().get();
        runStartedServices();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        // Home's start triggers the fetch; the spinner going off marks the end of the download.
        idleUntil(() -> !refresh.isRefreshing());
        List<Plan> plans = DataBaseUtils.queryAllData(mApp);
        assertEquals(1, plans.size());
        // The stored id is the TrainingPeaks serial code plus the workout id 41, so ids cannot
        // clash with catalogue plans.
        assertEquals(Constant.TrainingPeaks_Db_Serial_Code + 41, plans.get(0).getId());
        assertEquals("TP", plans.get(0).getType());
        assertTrue(new File(plans.get(0).getJsonFilePath()).isFile());
        // A sync log row under TP records the stored workout's title.
        assertEquals("Over-unders", DataBaseUtils.querySyncLog(mApp, "TP", "-1").get(0).content);

        GridView days = main.findViewById(R.id.gridDate);
        days.performItemClick(null, Utils.getToDay() - 1, 0);
        ListView items = main.findViewById(R.id.list);
        View row = items.getAdapter().getView(1, null, items);
        assertEquals("Over-unders", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // Nothing was marked completed, so the row shows the undone icon.
        assertEquals(R.drawable.icn_undone, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stravaAndBelleriaRoutesAreFetchedIntoTheRouteList() throws Exception {
        File data = AppStart.webServer();
        // Both parties are linked with only getRoute on, so routes are fetched and nothing is
        // uploaded.
        link(Constant.PartyName_Strava, Constant.Strava_Token, token("www.strava.com"), false, true, false);
        link(Constant.PartyName_Belleria, Constant.Belleria_Token, "belleria-token", false, true, false);
        String strava = "www.strava.com/api/v3/";
        // The athlete id 5 returned here forms the path of the routes request.
        put(data, strava + "athlete", "{\"id\":5,\"firstname\":\"Ann\",\"lastname\":\"Lee\"}");
        put(data, strava + "athletes/5/routes", "[{\"id\":301,\"name\":\"River loop\",\"distance\":1520.5,\"elevation_gain\":12.0,"
                + "\"created_at\":\"2026-03-01T08:00:00Z\"}]");
        // Streams give two points, their distances and their altitudes; these are merged into the
        // stored route file.
        put(data, strava + "routes/301/streams", "[{\"type\":\"latlng\",\"data\":[[25.03,121.56],[25.04,121.57]]},"
                + "{\"type\":\"distance\",\"data\":[0,1520.5]},{\"type\":\"altitude\",\"data\":[10.0,22.0]}]");
        put(data, "webapi.vendor.example/moment/api/route", "{\"error_code\":0,\"result\":[{\"GUID\":\"1700000000000\",\"name\":\"Hill climb\","
                + "\"distance\":\"5000.0\",\"ascent\":\"300.0\",\"descent\":\"0.0\",\"difficulty\":\"3\",\"updateDatetime\":\"2026-03-02T09:00:00+0000\","
                + "\"vertices\":[{\"lat\":25.1,\"lng\":121.5,\"alt\":\"5\"},{\"lat\":25.12,\"lng\":121.52,\"alt\":\"305\"}],"
                + "\"points\":[],\"polylines\":[],\"instructions\":[],\"signs\":[]}]}");

        MainActivity main = AppStart.home().get();
        // This Home control opens a WorkoutListActivity whose list is filled with routes.
        main.findViewById(R.id.layoutGetPlan).performClick();
        WorkoutListActivity screen = AppStart.next(main, WorkoutListActivity.class).get();
        runStartedServices();
        ListView list = screen.findViewById(R.id.list);
        // Both parties' routes must arrive before the rows are checked.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MyRoute route = (MyRoute) list.getAdapter().getItem(i);
            names.add(route.getType() + ":" + route.getName());
            assertTrue(new File(route.getFilePath()).isFile());
            assertTrue(route.getThumbnail() != null && !route.getThumbnail().isEmpty());
        }
        // Sorting makes the check independent of the order in which the two fetches finish.
        names.sort(null);
        assertEquals("[S:River loop, X:Hill climb]", names.toString());
        // The Strava route is saved in the same result/vertices shape as the Belleria one. The
        // second vertex's alt "22.0" comes from the altitude stream [10.0, 22.0].
        JSONObject file = new JSONObject(Utils.readTextFile(DataBaseUtils.readMyRoute(mApp, "301", "S").getFilePath()));
        assertEquals(2, file.getJSONObject("result").getJSONArray("vertices").length());
        assertEquals("22.0", file.getJSONObject("result").getJSONArray("vertices").getJSONObject(1).getString("alt"));
        // Each party gets exactly one sync log row for its fetch.
        assertEquals(1, DataBaseUtils.querySyncLog(mApp, "S", "-1").size());
        assertEquals(1, DataBaseUtils.querySyncLog(mApp, "X", "-1").size());
    }

    @Test
    public void aSavedRideIsWrittenAsFitAndUploadedToLinkedAccounts() throws Exception {
        AppStart.webServer();
        // External storage is reported as mounted for the export.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both parties are linked with autoUpload only, so the finished FIT goes to each of them.
        link(Constant.PartyName_Strava, Constant.Strava_Token, token("www.strava.com"), true, false, false);
        link(Constant.PartyName_TrainingPeaks, Constant.TrainingPeaks_access_token, token("oauth.trainingpeaks.com"), true, false, false);
        AppStart.home();
        // a ride through the recording service, as GoActivity drives it: start, a lap, stop and save
        long trackID = Recording.ride(null, true, 2);
        // The export is started explicitly with the recorded track's id, and the test waits until
        // both parties have logged an upload.
        mApp.startService(new Intent(mApp, LocalService.class).setAction("START_FIT_CREATER").putExtra("trackID", trackID));
        runStartedServices();
        idleUntil(() -> DataBaseUtils.querySyncLog(mApp, "S", "-1").size() + DataBaseUtils.querySyncLog(mApp, "TP", "-1").size() == 2);

        String fitPath = new DatabaseHelper(mApp).readFitPath(trackID);
        byte[] fit = Files.readAllBytes(new File(fitPath).toPath());
        final List<RecordMesg> records = new ArrayList<>();
        final List<LapMesg> laps = new ArrayList<>();
        final List<SessionMesg> sessions = new ArrayList<>();
        // Decode passes every message to the broadcaster, which routes record, lap and session
        // messages into the three lists; read returns true only on a complete decode.
        Decode decode = new Decode();
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
        broadcaster.addListener((com.garmin.fit.RecordMesgListener) records::add);
        broadcaster.addListener((com.garmin.fit.LapMesgListener) laps::add);
        broadcaster.addListener((com.garmin.fit.SessionMesgListener) sessions::add);
        try (InputStream in = new FileInputStream(fitPath)) {
            assertTrue(decode.read(in, broadcaster, broadcaster));
        }
        assertTrue(records.size() >= 3);
        assertEquals(2, laps.size());
        assertEquals(1, sessions.size());
        SessionMesg session = sessions.get(0);
        // The session's lap count must equal the laps actually written, which is 2 here.
        assertEquals(laps.size(), (int) session.getNumLaps());
        // the trainer's 8.384 m a second: the session's speeds, and the laps hold the whole distance
        assertEquals(Recording.METRES_A_SECOND, session.getMaxSpeed(), 0.01);
        assertTrue(session.getAvgSpeed() > 0 && session.getAvgSpeed() <= session.getMaxSpeed());
        // The two lap distances must add up to the session total within 0.01 m.
        assertEquals(session.getTotalDistance(), laps.get(0).getTotalDistance() + laps.get(1).getTotalDistance(), 0.01);

        // Export completion is announced through LocalService.FIT_BROADCAST_ACTION.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> LocalService.FIT_BROADCAST_ACTION.equals(i.getAction())));
        assertTrue(mApp.getSharedPreferences("FIT_DATAUP_SIGN", Context.MODE_PRIVATE).contains("DB_TOTAL_DISTANCE"));
        SyncLog strava = DataBaseUtils.querySyncLog(mApp, "S", "-1").get(0);
        // The Strava log row carries the track id and status 0; its externalId names the saved
        // upload file.
        assertEquals(String.valueOf(trackID), strava.id);
        assertEquals(0, strava.status);
        // The system property names the directory where received upload bodies are saved by host,
        // path and external id.
        File uploads = new File(System.getProperty("stub.uploads"));
        byte[] sent = Files.readAllBytes(new File(uploads, "www.strava.com/api/v3/uploads/" + strava.externalId).toPath());
        // ISO-8859-1 maps each byte to one char, so string containment checks that the exact FIT
        // bytes appear inside the sent body.
        assertTrue(new String(sent, "ISO-8859-1").contains(new String(fit, "ISO-8859-1")));
        SyncLog tp = DataBaseUtils.querySyncLog(mApp, "TP", "-1").get(0);
        JSONObject body = new JSONObject(new String(Files.readAllBytes(new File(uploads, "api.trainingpeaks.com/v1/file/" + tp.externalId).toPath()), "UTF-8"));
        // TrainingPeaks receives the FIT as Base64 in the JSON field Data; flag 0 is
        // Base64.DEFAULT.
        assertArrayEquals(fit, android.util.Base64.decode(body.getString("Data"), 0));
    }

    /** Error paths and rules the downloads rest on. */
    @Test
    public void failuresStopTheSpinnerAndStoredStepsKeepTheirSpeedTargets() throws Exception {
        // a TrainingPeaks token the server does not know: Home's refresh spinner stops on the failure
        AppStart.webServer();
        // The server does not know the "expired" token, so the workout fetch fails.
        link(Constant.PartyName_TrainingPeaks, Constant.TrainingPeaks_access_token, "expired", false, false, true);
        MainActivity main = AppStart.home().get();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        // The spinner is already on right after launch, before the service has run.
        assertTrue(refresh.isRefreshing());
        runStartedServices();
        idleUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        // After the failure the spinner stops and stays enabled, so the user can pull to refresh
        // again.
        assertTrue(refresh.isEnabled());
        assertTrue(DataBaseUtils.queryAllData(mApp).isEmpty());

        // a step's speed range survives an update
        Step step = new Step();
        step.setTitle("Tempo");
        step.setStepsId("5_1_50_0");
        DataBaseUtils.insertStep(mApp, step);
        // The speed limits are set after the insert, so only the update can store them.
        step.setSpdMin(28);
        step.setSpdMax(32);
        DataBaseUtils.updateStep(mApp, step);
        Step stored = DataBaseUtils.queryAllStep(mApp, "5_1_50_0").get(0);
        assertEquals(28, stored.getSpdMin());
        assertEquals(32, stored.getSpdMax());
    }

    private static String tpWorkout(long id, String type, String title, String day) {
        // Id is written here as a number, while the detail bodies above give it as a string.
        return "{\"Id\":" + id + ",\"AthleteId\":5,\"Title\":\"" + title + "\",\"WorkoutType\":\"" + type + "\",\"Completed\":false,"
                + "\"WorkoutDay\":\"" + day + "\",\"WorkoutFileFormats\":[],\"TotalTimePlanned\":0.5}";
    }

    /**
     * Links a party as its login does: the parties seeded as ThirdPartyActivity seeds them, the
     * token stored under the party's Constant key, its row switched on with DataBaseUtils.
     */
    private void link(String party, String tokenKey, String token, boolean autoUpload, boolean getRoute, boolean getCourse) {
        // Parties are seeded only when the table is empty, so a second link() call reuses the rows
        // from the first.
        if (DataBaseUtils.queryAllParty(mApp).isEmpty()) {
            for (String name : new String[]{"Belleria", "Strava", "TrainingPeaks"}) {
                PartyData partyData = new PartyData();
                partyData.setPartyName(name);
                DataBaseUtils.insertParty(mApp, partyData);
            }
        }
        // commit() writes synchronously, so the token is stored before the app starts and reads
        // it.
        mApp.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).edit().putString(tokenKey, token).commit();
        PartyData data = DataBaseUtils.queryParty_name(mApp, party);
        data.setLoginStatus(true);
        data.setAutoUpload(autoUpload);
        data.setGetRoute(getRoute);
        data.setGetCourse(getCourse);
        DataBaseUtils.updateParty(mApp, data);
    }

    /** A real token from the stand-in: its sign-in page's code exchanged at its token address. */
    private static String token(String host) throws Exception {
        // Redirects are not followed so the Location header of the authorize response can be read
        // for its code parameter.
        HttpURLConnection page = (HttpURLConnection) new URL("https://" + host + "/oauth/authorize?redirect_uri=app%3A%2F%2Fcb").openConnection();
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        HttpURLConnection exchange = (HttpURLConnection) new URL("https://" + host + "/oauth/token").openConnection();
        // The code is posted to the token endpoint; the "\\A" delimiter reads the whole response
        // as one string, and access_token is taken from it.
        exchange.setDoOutput(true);
        exchange.getOutputStream().write(("grant_type=authorization_code&code=" + code).getBytes("UTF-8"));
        return new JSONObject(new Scanner(exchange.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("access_token");
    }

    /** Builds a plan's JSON as the catalogue serves it: one topic, one item, a warm-up and a looped main set. */
    private static String plan(long id, int version, String title, String accessories, String workoutDatetime) throws Exception {
        StringBuilder main = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Each pass appends an On step (300 s at 90) and an Off step (120 s at 50), with a
            // comma only before pairs after the first.
            main.append(i > 1 ? "," : "").append(step("On " + i, 300, 90)).append(",").append(step("Off " + i, 120, 50));
        }
        // week -1 marks a single-session plan, and the item id is id × 10, the value a test saves
        // to mark it done.
        return "{\"version\":" + version + ",\"data\":{\"id\":" + id + ",\"title\":\"" + title + "\",\"sport\":\"cycling\","
                + "\"accessories\":[\"" + accessories + "\"],\"week\":-1,\"level\":2,\"totalDistance\":-1,\"totalTime\":{\"week\":-1,\"sec\":2640},"
                + "\"description\":\"\",\"image\":\"\",\"coach\":\"\",\"updateDatetime\":\"\",\"topics\":[{\"id\":1,\"workoutDatetime\":\""
                + workoutDatetime + "\",\"week\":-1,\"day\":-1,\"title\":\"" + title + "\",\"level\":2,\"items\":[{\"id\":" + (id * 10)
                + ",\"title\":\"" + title + " item\",\"description\":\"\",\"steps\":[{\"title\":\"Warm up\",\"loop\":1,\"step\":["
                + step("Easy", 600, 55) + "]},{\"title\":\"Main\",\"loop\":1,\"step\":[" + main + "]}]}]}]}}";
    }

    private static String step(String title, int seconds, int ftp) {
        // ftpMax is ftpMin + 5, so a step at 90 gives 90–95; heart rate and cadence limits are -1.
        return "{\"title\":\"" + title + "\",\"duration\":" + seconds + ",\"ftpMin\":" + ftp + ",\"ftpMax\":" + (ftp + 5)
                + ",\"hrmMin\":-1,\"hrmMax\":-1,\"rpmMin\":-1,\"rpmMax\":-1}";
    }

    /** Today's midnight as plans and TrainingPeaks workouts give a workout's day. */
    private static String today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The Z pattern adds the local zone offset to midnight.
        return Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ", day.getTimeInMillis());
    }

    private static void select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Idling commits the fragment transaction, and any service start it triggers, before the
        // caller continues.
        idle();
    }

    static void put(File data, String path, String text) throws Exception {
        File file = new File(data, path);
        // Directories named by host and path segments are created before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
