/*
 * Drives whole rides through the app's screens against simulated Bluetooth peripherals: a trainer,
 * a heart-rate strap and a cadence sensor. Each test pairs the devices, starts a free ride, a plan
 * item or a route, and feeds one tick of readings at a time with ride(). After each tick it checks
 * the dashboards, the saved records and the bytes the app last wrote to the trainer. The recording
 * thread ticks on its own, so most checks first run the main looper through await() until a
 * condition holds. The readings() counters in mTurns and mMagene persist across the ticks of one
 * test.
 */
package com.belleria.workout.go;

import static com.belleria.workout.AppStart.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.Peripheral;
import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.ble.magene.MageneHelper;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.datamanager.ActivityRecordService;
import com.belleria.sportmanager.datamanager.FieldDataListener;
import com.belleria.sportmanager.datamanager.SettingSlopeDistanceActivity;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.FieldData;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.LogData;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;
import com.belleria.sportmanager.datamanager.gpxconverter.GPXFileRunnable;
import com.belleria.sportmanager.datamanager.gpxconverter.GPXListener;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.sportmanager.datamanager.math.CalculateNewSlope;
import com.belleria.workout.AppStart;
import com.belleria.workout.LocalService;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.Recording;
import com.belleria.workout.common.Constant;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Dashboard;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.Topics;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.device.DeviceSharedPreferences;
import com.belleria.workout.record.RecordDetailActivity;
import com.belleria.workout.route.RouteDetailActivity;
import com.belleria.workout.training.ItemDetailActivity;
import com.belleria.workout.view.MyDialogFragment;
import com.belleria.workout.view.MyLineChart;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;
import com.github.mikephil.charting.data.Entry;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Rides from the app's start on a paired trainer (a Noza N1, or a Magene), a heart-rate monitor and
 * a cadence sensor played by Robolectric's Bluetooth shadows. The recording ticks on a real timer.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * The default trainer's Bluetooth address, paired under the name the saved record's
     * fitProductName is checked against.
     */
    private static final String TRAINER = "00:11:22:33:66:01";
    private static final String MAGENE = "00:11:22:33:66:04";
    /**
     * The characteristic that FE-C data pages are sent on when mageneDevices() set mMagene.
     */
    private static final UUID FEC = UUID.fromString("6e40fec2-b5a3-f393-e0a9-e50e24dcca9e");
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records the app's latest write, which sent() and sentSlope() read back as the
     * app's commands.
     */
    private BluetoothGatt mTrainer;
    private BluetoothGatt mHrm;
    private BluetoothGatt mCsc;
    /**
     * The number of simulated seconds fed so far; readings() multiplies it into every cumulative
     * counter, so each tick advances them by exactly one second's worth.
     */
    private int mTurns;
    /**
     * Chooses between FE-C pages and the standard Cycling Power notification in readings().
     */
    private boolean mMagene;
    /**
     * Filled synchronously by the GPX converter's success callback in
     * routeRidesFollowTheRouteToItsEnd.
     */
    private GPXOutputData mGpx;
    /**
     * Set by the map fragment's async callback; rideRoute reads its camera after the countdown.
     */
    private GoogleMap mMap;

    /** Each test is a new process; some store plans and routes before the app's start. */
    @Before
    public void setUp() {
        AppStart.newProcess();
    }

    @After
    public void tearDown() {
        // Closes the gateway and its helpers so connections don't carry over into the next test.
        BLEGateway.close();
    }

    /** The paired devices (in the "Device" preferences) connect: the trainer offers its command characteristic. */
    private void devices() {
        // Pairing must come first: it stores the trainer that the app reads when a ride starts.
        pair(TRAINER, "NOZA N1", BLEGateway.DEVICE_TYPE_NOZA);
        NozaHelper noza = BLEGateway.getNozaHelper(mApp);
        noza.connect(TRAINER);
        // The service exposes the write characteristic, so the app's commands land on this GATT
        // and can be checked by sent().
        mTrainer = Peripheral.connect(TRAINER, Peripheral.service("fff0", noza.characteristic_write_UUID_Zwift.toString()));
        sensors();
    }

    /** A Magene trainer (ANT+ FE-C pages over BLE) instead of the Noza. */
    private void mageneDevices() {
        // The saved name is the one this trainer type advertises; the type constant selects the
        // FE-C helper.
        pair(MAGENE, "NOZA S 12345-67", BLEGateway.DEVICE_TYPE_MAGENE);
        BLEGateway.getMageneHelper(mApp).connect(MAGENE);
        mTrainer = Peripheral.connect(MAGENE, Peripheral.service("fff0", MageneHelper.CHARACTERISTIC_ID_COMMAND_CHANNEL_MAGENE.toString()));
        mMagene = true;
        sensors();
    }

    /**
     * Saves the device under its type in the device preferences.
     */
    private void pair(String address, String name, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        DeviceSharedPreferences.saveTrainer(mApp, new BLEDevice(device, type));
    }

    private void sensors() {
        // The helper connects first, then the peripheral is created on the same address so its
        // notifications reach that helper.
        BLEGateway.getHrmHelper(mApp).connect("00:11:22:33:66:02");
        mHrm = Peripheral.connect("00:11:22:33:66:02");
        BLEGateway.getCscHelper(mApp).connect("00:11:22:33:66:03");
        mCsc = Peripheral.connect("00:11:22:33:66:03");
    }

    /** One second of riding: the readings, then the recording's tick that takes them. */
    private void ride(int watts) throws Exception {
        readings(watts);
        // The notifications are delivered before the tick, so each tick sees exactly one new
        // reading.
        idle();
        Recording.tick();
    }

    /**
     * The trainer's data (watts; 6.288 m in 1 s: 3 wheel turns of 2.096 m in the Noza's Cycling
     * Power notification, or a Magene's FE-C pages 16 and 25 with 6 m and 6.288 m/s), 72 bpm and
     * 2 crank turns in 1.5 s (80 rpm).
     */
    private void readings(int watts) {
        mTurns++;
        if (mMagene) {
            // Page 16 fields in order: equipment type 0x19 (trainer), elapsed time 0, cumulative
            // distance 6 m per tick, speed 6288 in 0.001 m/s split into low and high bytes, heart
            // rate 0xFF (none), capabilities 0.
            fec(16, 0x19, 0, 6 * mTurns, 6288 & 0xFF, 6288 >> 8, 0xFF, 0);
            // Page 25 fields in order: event count, cadence 80, accumulated power 0, instantaneous
            // power low byte then high bits. For example, 200 W gives 0xC8 and 0.
            fec(25, mTurns, 80, 0, 0, watts & 0xFF, watts >> 8, 0);
        } else {
            // Flags 0x14 set accumulated torque and wheel revolution data. Then come the watts,
            // zero torque, cumulative wheel turns, and last wheel event time in 1/2048 s, so each
            // tick adds 3 turns in exactly 1 s.
            Peripheral.send(mTrainer, "2a63", Peripheral.le(12).putShort((short) 0x14).putShort((short) watts)
                    .putShort((short) 0).putInt(3 * mTurns).putShort((short) (2048 * mTurns)).array());
        }
        // Flags 0 means an 8-bit heart rate of 72 bpm follows.
        Peripheral.send(mHrm, "2a37", Peripheral.le(2).put((byte) 0).put((byte) 72).array());
        // Flags 0x02 mean crank data only. Cumulative crank turns rise by 2 per tick and event
        // time by 1536/1024 s = 1.5 s, giving 2 / 1.5 × 60 = 80 rpm.
        Peripheral.send(mCsc, "2a5b", Peripheral.le(5).put((byte) 0x02).putShort((short) (2 * mTurns)).putShort((short) (1536 * mTurns)).array());
    }

    /** An FE-C data page from the Magene trainer. */
    private void fec(int... page) {
        // Peripheral.fec wraps the page values into the frame the FE-C helper parses.
        Peripheral.send(mTrainer, FEC.toString(), Peripheral.fec(page));
    }

    /** Runs the main looper until the recording thread's ticks make cond true. */
    private static void await(Callable<Boolean> cond) throws Exception {
        // The trailing assertion turns a timeout of idleUntil into a test failure instead of a
        // silent pass.
        AppStart.idleUntil(cond);
        assertTrue(cond.call());
    }

    private void sent(int... expected) {
        // Compares only the most recent write, so a check must follow the action that caused it
        // before any other command is written.
        assertArrayEquals(Peripheral.bytes(expected), shadowOf(mTrainer).getLatestWrittenBytes());
    }

    /** The slope of the trainer's latest command (0x46: 0x8000 + 330 per %), or null when it was another command. */
    private Integer sentSlope() {
        byte[] b = shadowOf(mTrainer).getLatestWrittenBytes();
        // Reads a little-endian 16-bit value after the 0x46 opcode and removes the 0x8000 offset.
        // For example, 0x46 0xA5 0x80 gives 0x80A5 − 0x8000 = 165, which is 0.5%.
        return b[0] == 0x46 ? (b[1] & 0xFF) + ((b[2] & 0xFF) << 8) - 0x8000 : null;
    }

    /** The countdown (5 s) ends in the ride. */
    private static GoActivity countdown(Activity from) {
        // Seven seconds of main-looper time cover the 5 s countdown with room for the first tick.
        GoActivity go = AppStart.next(from, GoActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return go;
    }

    /** The value a dashboard tile shows. */
    private static String tile(GoActivity go, int list, int position) {
        // Reads the tile's Dashboard model from the adapter rather than the rendered view, so the
        // value is checked even before layout.
        return ((Dashboard) ((AdapterView<?>) go.findViewById(list)).getAdapter().getItem(position)).value;
    }

    private static void awaitTile(final GoActivity go, final int list, final int position, final String value) throws Exception {
        // Polled on the main looper until the recording's real-timer tick updates the tile.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(tile(go, list, position));
            }
        });
    }

    /** Back (pause) opens the pause dialog; a tap on one of its buttons. */
    private static void pauseAnd(GoActivity go, int button) {
        go.onBackPressed();
        idle();
        // "GoFunc" is the tag the pause dialog is shown under; the clicked button decides resume,
        // save or discard.
        MyDialogFragment dialog = (MyDialogFragment) go.getFragmentManager().findFragmentByTag("GoFunc");
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    /** The last service intent started with the action. */
    private Intent started(String action) {
        // Keeps overwriting found, so the last matching start wins; null when no service was
        // started with the action.
        Intent found = null;
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static String mode(Activity activity) {
        // The free-ride mode stored by the switch button, read back to show it survives into the
        // next ride.
        return activity.getSharedPreferences("Dashboard_Setting", 0).getString("FreeRide_Mode", null);
    }

    @Test
    public void freeRideWithItsModesPauseSaveAndDiscard() throws Exception {
        ActivityController<MainActivity> home = AppStart.home();
        devices();
        home.get().findViewById(R.id.imgbtnGo).performClick();
        GoActivity go = countdown(home.get());
        // 40% of FTP 200 is 80 W, written as a little-endian 16-bit value: 80 then 0.
        sent(0x42, 80, 0x00); // ERG at 40% of the profile's FTP (200)
        ride(200);
        ride(200);
        // Waits on cadence because ticks run on a real timer and the first readings may not be
        // recorded yet.
        awaitTile(go, R.id.gridView2, 2, "80");
        // page 1: time, distance, cadence, speed; its charts: heart rate, power
        assertEquals(6.288 * 3.6, Float.parseFloat(tile(go, R.id.gridView2, 3)), 1e-4);
        // At least one tick's distance; more ticks may already have run.
        assertTrue(Float.parseFloat(tile(go, R.id.gridView2, 1)) >= 6.288);
        assertEquals("72", tile(go, R.id.listView2, 0));
        assertEquals("200", tile(go, R.id.listView2, 1));

        // ERG, Slope and Resistance panels, each with + and - (the mode switch is brought to the front, after them)
        ViewGroup panels = go.findViewById(R.id.container2);
        // Each ERG tap moves the target by 10 W: 80 + 10 = 90, then 90 − 20 = 70.
        panels.getChildAt(0).findViewById(R.id.layoutInc).performClick();
        sent(0x42, 90, 0x00);
        panels.getChildAt(0).findViewById(R.id.layoutDec).performClick();
        panels.getChildAt(0).findViewById(R.id.layoutDec).performClick();
        sent(0x42, 70, 0x00);
        // The switch cycles the mode from ERG to Slope, which immediately sends a 0% slope.
        go.findViewById(R.id.imgbtnSwitch).performClick();
        assertEquals("Slope", mode(go));
        sent(0x46, 0x00, 0x80); // 0%
        panels.getChildAt(1).findViewById(R.id.layoutInc).performClick();
        // Slope steps are 0.1%, that is 33 = 0x21 above the 0x8000 offset.
        sent(0x46, 0x21, 0x80); // 0.1%
        panels.getChildAt(1).findViewById(R.id.layoutDec).performClick();
        sent(0x46, 0x00, 0x80);
        go.findViewById(R.id.imgbtnSwitch).performClick();
        assertEquals("Resistance", mode(go));
        // Resistance levels map to slopes: two taps give level 2 = 165 (0xA5); one tap back gives
        // level 1 = 82 (0x52).
        panels.getChildAt(2).findViewById(R.id.layoutInc).performClick();
        panels.getChildAt(2).findViewById(R.id.layoutInc).performClick();
        sent(0x46, 0xA5, 0x80); // level 2: 0.5%
        panels.getChildAt(2).findViewById(R.id.layoutDec).performClick();
        sent(0x46, 0x52, 0x80);

        pauseAnd(go, R.id.imgbtnResume);
        ride(200);
        ActivityRecordService service = AppStart.service(ActivityRecordService.class);
        // The track id is read while the ride is still recording, before saving ends it.
        long track = service.getTrackID();
        pauseAnd(go, R.id.imgbtnSave);
        // After saving, the trainer is left in ERG at 30 W.
        sent(0x42, 30, 0x00);
        // Saving hands the track id to LocalService to build the FIT file.
        Intent fit = started("START_FIT_CREATER");
        assertEquals(LocalService.class.getName(), fit.getComponent().getClassName());
        assertEquals(track, fit.getLongExtra("trackID", -1));
        RecordData saved = new DatabaseHelper(mApp).readRecordDataForTrackID(track);
        assertTrue(saved.mLapDataList.size() >= 1);
        // Three ticks were ridden (two, then one more after resuming), so at least three samples
        // exist.
        assertTrue(saved.mTimeMSList.size() >= 3);
        assertEquals("NOZA N1", saved.fitProductName);
        assertTrue(go.isFinishing());
        AppStart.next(go, RecordDetailActivity.class);

        // the mode is kept for the next ride, which is discarded
        home.get().findViewById(R.id.imgbtnGo).performClick();
        go = countdown(home.get());
        // A fresh GoActivity reads the same preference, so Resistance is still selected.
        assertEquals("Resistance", mode(go));
        ride(150);
        long discarded = service.getTrackID();
        pauseAnd(go, R.id.imgbtnCancel);
        // Discarding deletes the track, so no record can be read for its id.
        assertNull(new DatabaseHelper(mApp).readRecordDataForTrackID(discarded));
        assertTrue(go.isFinishing());
    }

    /** A plan as the download stores it: its row, topic and item in workout.db, its JSON file. */
    private void storePlan(String item) throws Exception {
        File json = new File(mApp.getFilesDir(), "plan7.json");
        // Wraps the item the way the plan file nests it: data, then topics, then items.
        Files.write(json.toPath(), ("{\"data\":{\"topics\":[{\"items\":[" + item + "]}]}}").getBytes("UTF-8"));
        Plan plan = new Plan();
        plan.setId(7);
        plan.setType("X");
        plan.setTitle("Two steps");
        plan.setWeek(-1);
        plan.setAccessories("power");
        DataBaseUtils.insertData(mApp, plan);
        // Links plan 7 to its JSON file so the detail screen can load the steps.
        DataBaseUtils.updateDatajsonFilePath(mApp, 7, json.getPath());
        Topics topics = new Topics();
        topics.setId(1);
        topics.setTitle("Day 1");
        topics.setDataId("7");
        // Dated on Monday of this week, so the first cell of Home's date grid lists it.
        topics.setWorkoutDatetime(Utils.getDateTime("yyyy-MM-dd'T'HH:mm:ssZ", Utils.getMondayOfThisWeek().getTimeInMillis()));
        DataBaseUtils.insertTopics(mApp, topics);
        TopicItems items = new TopicItems();
        items.setId(1);
        items.setTitle("Two steps");
        // "7_1" pairs plan 7 with topic 1.
        items.setTopicsId("7_1");
        DataBaseUtils.insertItems(mApp, items);
    }

    /**
     * A plan on a Magene trainer: Home's Monday, its item's detail, Go: each step's ERG watts from FTP 200, the step panel,
     * the end; every target counts (Spin's speed in m/s).
     */
    @Test
    public void planItemRunsItsStepsToTheEnd() throws Exception {
        // Closes each step with −1 heart-rate and cadence bounds, then closes its step array and
        // loop object.
        String open = ",\"hrmMin\":-1,\"hrmMax\":-1,\"rpmMin\":-1,\"rpmMax\":-1}]}";
        // Spin covers 12 m with ERG at ftpMin 50% (100 W); Push lasts 2 with ERG at 70% (140 W).
        storePlan("{\"id\":7,\"title\":\"Two steps\",\"steps\":["
                + "{\"loop\":1,\"step\":[{\"title\":\"Spin\",\"distance\":12,\"ftpMin\":50,\"ftpMax\":90,\"spdMin\":1,\"spdMax\":8" + open + ","
                + "{\"loop\":1,\"step\":[{\"title\":\"Push\",\"duration\":2,\"ftpMin\":70,\"ftpMax\":90" + open + "]}");
        ActivityController<MainActivity> home = AppStart.home();
        mageneDevices();
        MainActivity main = home.get();
        ((AdapterView<?>) main.findViewById(R.id.gridDate)).performItemClick(null, 0, 0);
        ListView items = main.findViewById(R.id.list);
        // The row's view is built first so the click carries the view the list's listener expects.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
        ItemDetailActivity detail = AppStart.next(main, ItemDetailActivity.class).get();
        detail.findViewById(R.id.imgbtnGo).performClick();
        final GoActivity go = countdown(detail);
        final TextView title = ((ViewGroup) go.findViewById(R.id.container2)).getChildAt(1).findViewById(R.id.tv_context2);
        // FE-C page 0x31, target power in 0.25 W: 100 W
        sent(0xA4, 0x09, 0x4F, 0x05, 0x31, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x90, 0x01, 0xB8);
        assertEquals("Spin", title.getText().toString());
        // One 6 m tick leaves less than 100 m of the 12 m step, so the early-end alert appears.
        ride(160);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("GoAlert") != null; // 100 m before the step's end
            }
        });
        ride(160);
        // Two more ticks pass the 12 m distance, moving the plan to the next step.
        ride(160);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Push");
            }
        });
        // 140 W / 0.25 = 560 = 0x0230, sent as 0x30, 0x02.
        sent(0xA4, 0x09, 0x4F, 0x05, 0x31, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x30, 0x02, 0x1B); // 140 W
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("CompleteRate") != null;
            }
        });
        MyDialogFragment done = (MyDialogFragment) go.getFragmentManager().findFragmentByTag("CompleteRate");
        // Both steps' targets were met, so the rate shows 100.0%.
        assertEquals(go.getString(R.string.completerate) + "100.0%", ((TextView) done.getDialog().findViewById(R.id.tvText)).getText());
        done.getDialog().findViewById(R.id.imgbtnStop).performClick();
        assertTrue(go.isFinishing());
        AppStart.next(go, RecordDetailActivity.class);
    }

    /** Drawer's Workout, then one of its lists: 0 power plans, 2 routes. */
    private static WorkoutListActivity workoutList(MainActivity main, int position) {
        // Drives the drawer through its handler directly with the Workout menu item.
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_workout));
        idle();
        ListView lists = main.getFragmentManager().findFragmentByTag(WorkoutFragment.TAG).getView().findViewById(R.id.list);
        // The position picks which list opens in WorkoutListActivity.
        lists.performItemClick(null, position, position);
        return AppStart.next(main, WorkoutListActivity.class).get();
    }

    /** Workout, the route list, Go on the route with the id (from its row, or from its detail screen). */
    private GoActivity goOnRoute(MainActivity main, String id, boolean detail) throws Exception {
        WorkoutListActivity routes = workoutList(main, 2);
        ListView list = routes.findViewById(R.id.list);
        // Scans every route row and acts on the one whose id matches; no match leaves no next
        // activity.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MyRoute) list.getAdapter().getItem(i)).getId().equals(id)) {
                if (detail) {
                    list.performItemClick(null, i, i);
                } else {
                    list.getAdapter().getView(i, null, list).findViewById(R.id.imgbtnGo).performClick();
                }
            }
        }
        Activity from = routes;
        if (detail) {
            from = AppStart.next(routes, RouteDetailActivity.class).get();
            // The chart is the sibling of the X-unit label's parent; four entries mean all four
            // route points have loaded.
            final MyLineChart chart = ((View) from.findViewById(R.id.tvUnitX).getParent()).findViewById(R.id.chart);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == 4;
                }
            });
            from.findViewById(R.id.imgbtnGo).performClick();
        }
        GoActivity go = AppStart.next(from, GoActivity.class).get();
        ((MapFragment) go.getFragmentManager().findFragmentByTag("GoActivity_Map")).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap map) {
                mMap = map;
            }
        });
        return go;
    }

    /** The route's profile, the rider's marker along it, its slope sent to the trainer, its end. */
    private void rideRoute(final GoActivity go, double heightUnit) throws Exception {
        final MyLineChart chart = ((View) go.findViewById(R.id.tvUnitX).getParent()).findViewById(R.id.chart);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getData() != null;
            }
        });
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Entry 3 is the route's top at 104 m, scaled by heightUnit (1 in meters, the feet factor
        // in miles).
        assertEquals(104 * heightUnit, chart.getData().getDataSetByIndex(0).getEntryForIndex(3).getY(), 0.01);
        readings(200); // the trainer's counters run before the ride starts
        // the countdown comes once a thread has seen the route ready, then runs its 5 s
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("Timer") != null;
            }
        });
        // Covers the 5 s countdown started after the "Timer" fragment appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // 0.00015 is halfway between the first point at 0 and the last at 0.0003, so the camera
        // centers on the route.
        assertEquals(0.00015, mMap.getCameraPosition().target.latitude, 0.00002);
        for (int i = 0; i < 3; i++) {
            // Three ticks put the rider 3 × 6.288 = 18.864 m along.
            ride(200);
        }
        // 3 x 6.288 m along, a third of the way up from 101 m to 102 m
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(chart.getData().getDataSetByIndex(1).getEntryForIndex(0).getX() - 18.864) < 0.001;
            }
        });
        Entry rider = chart.getData().getDataSetByIndex(1).getEntryForIndex(0);
        // 18.864 m lies between the 101 m and 102 m points; the profile interpolates about 101.7 m
        // there.
        assertEquals(101.7 * heightUnit, rider.getY(), 0.01 * heightUnit);
        // half the route's grade (4 m up in 33.4 m, about 12%)
        await(new Callable<Boolean>() {
            public Boolean call() {
                Integer slope = sentSlope();
                // Half of about 12% is about 6%; at 330 per %, the window 5.5%–6.5% is 1815–2145.
                return slope != null && slope > 330 * 5.5 && slope < 330 * 6.5;
            }
        });
        // Three more ticks bring 37.7 m, past the 33.4 m route end, which opens the finish alert.
        for (int i = 0; i < 3; i++) {
            ride(200);
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("GoAlert") != null;
            }
        });
        assertEquals(go.getString(R.string.alert_routeFinish), ((TextView) ((MyDialogFragment) go.getFragmentManager()
                .findFragmentByTag("GoAlert")).getDialog().findViewById(R.id.tvText)).getText().toString());
    }

    /** Route rides: an imported GPX route from its row, and a route as the vendor web API sends it (points and polylines) from its detail screen. */
    @Test
    public void routeRidesFollowTheRouteToItsEnd() throws Exception {
        GPXInputData input = new GPXInputData();
        // Four points, 0.0001° of latitude apart, climbing 100, 101, 102 and 104 m.
        input.gpxStr = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Ramp</name><trkseg>"
                + "<trkpt lat=\"0\" lon=\"0\"><ele>100</ele></trkpt><trkpt lat=\"0.0001\" lon=\"0\"><ele>101</ele></trkpt>"
                + "<trkpt lat=\"0.0002\" lon=\"0\"><ele>102</ele></trkpt><trkpt lat=\"0.0003\" lon=\"0\"><ele>104</ele></trkpt>"
                + "</trkseg></trk></gpx>";
        input.outputFolderPath = mApp.getFilesDir() + "/gpx";
        GPXFileRunnable runnable = new GPXFileRunnable(input);
        runnable.setListener(new GPXListener() {
            public void success(GPXOutputData output) { mGpx = output; }
            public void outofLimit(GPXInputData in) {}
            public void parserFail(GPXInputData in) {}
            public void writeFileFail(GPXInputData in) {}
        });
        // Run on the test thread, so mGpx is set before the next line when the conversion
        // succeeds.
        runnable.run();
        MyRoute gpx = new MyRoute();
        gpx.setId(mGpx.ID);
        // Its id, name, distance and file come from the converter's output, so the route row
        // matches the stored file.
        gpx.setType("EXT");
        gpx.setName(mGpx.name);
        gpx.setDistance(mGpx.distance);
        gpx.setFilePath(mGpx.filePath);
        DataBaseUtils.insertRoute(mApp, gpx);

        File json = new File(mApp.getFilesDir(), "route42.json");
        // The shared prefix of each vertex: longitude 0 and polyline 1; each use appends the
        // latitude and altitude.
        String v = "{\"lng\":\"0\",\"polyline_id\":\"1\",\"lat\":\"";
        Files.write(json.toPath(), ("{\"result\":{\"points\":[{\"lat\":\"0\",\"lng\":\"0\",\"address\":\"A\"},"
                + "{\"lat\":\"0.0003\",\"lng\":\"0\",\"address\":\"B\"}],"
                + "\"polylines\":[{\"id\":\"1\",\"distance\":\"33.4\",\"ascent\":\"4\",\"descent\":\"0\"}],"
                + "\"vertices\":[" + v + "0\",\"alt\":\"100\"}," + v + "0.0001\",\"alt\":\"101\"},"
                + v + "0.0002\",\"alt\":\"102\"}," + v + "0.0003\",\"alt\":\"104\"}],\"instructions\":[]}}").getBytes("UTF-8"));
        MyRoute api = new MyRoute();
        api.setId("42");
        api.setType("X");
        api.setName("Climb");
        api.setDistance(33.4);
        api.setFilePath(json.getPath());
        DataBaseUtils.insertRoute(mApp, api);

        ActivityController<MainActivity> home = AppStart.home();
        devices();
        GoActivity go = goOnRoute(home.get(), mGpx.ID, false);
        rideRoute(go, 1);
        pauseAnd(go, R.id.imgbtnSave);
        // The saved ride's summary carries the id of the route it followed.
        assertEquals(mGpx.ID, new DatabaseHelper(mApp).readSummaryRecordDataForTrackID(
                AppStart.service(ActivityRecordService.class).getTrackID()).routeID);

        // in miles the profile's heights are in feet
        Utils.setUnitSwitchType(mApp, Constant.Unit_Miles);
        go = goOnRoute(home.get(), "42", true);
        // In miles, every expected height is multiplied by the meters-to-feet factor.
        rideRoute(go, Utils.CONVERT_VALUE_M_FT);
        pauseAnd(go, R.id.imgbtnCancel);

        // the route now drops from 2 % to 1 % at 33.4 m; with a 5 m slope window the trainer gets half of each
        Files.write(json.toPath(), ("{\"result\":{\"points\":[],\"polylines\":[],\"vertices\":[" + v + "0\",\"alt\":\"100\"},"
                + v + "0.0003\",\"alt\":\"100.668\"}," + v + "0.0006\",\"alt\":\"101.002\"}],\"instructions\":[]}}").getBytes("UTF-8"));
        // A 5 m window averages only the local grade, so the trainer gets half of 2% = 330, then
        // half of 1% = 165.
        CalculateNewSlope.SLOPE_DISTANCE_M_RANGE = 5;
        final GoActivity ramp = goOnRoute(home.get(), "42", false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ramp.getFragmentManager().findFragmentByTag("Timer") != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        List<Integer> slopes = new ArrayList<>();
        // Stops at ten ticks or once 165 is sent, and records only changes, so repeated commands
        // don't add entries.
        for (int i = 0; i < 10 && !slopes.contains(165); i++) {
            ride(200);
            Integer slope = sentSlope();
            if (slope != null && (slopes.isEmpty() || !slopes.get(slopes.size() - 1).equals(slope))) {
                slopes.add(slope);
            }
        }
        // The last two changes must be 330 then 165, whatever came before.
        assertEquals(Arrays.asList(330, 165), slopes.subList(slopes.size() - 2, slopes.size()));
        pauseAnd(ramp, R.id.imgbtnCancel);
    }

    /** Dashboards: a long press on a tile or a chart picks what it shows, kept per page, shown on the next tick. */
    @Test
    public void dashboardTilesArePickedByALongPress() throws Exception {
        ActivityController<MainActivity> home = AppStart.home();
        devices();
        home.get().findViewById(R.id.imgbtnGo).performClick();
        GoActivity go = countdown(home.get());
        AdapterView<?> tiles = go.findViewById(R.id.gridView2);
        // Long-pressing tile 3 opens the tile picker.
        tiles.getOnItemLongClickListener().onItemLongClick(tiles, null, 3, 3);
        DashboardSettingActivity setting = AppStart.next(go, DashboardSettingActivity.class).get();
        ListView choices = setting.findViewById(R.id.list);
        // Choosing power stores 6 at index 3 of page 1's value list.
        choices.performItemClick(null, 6, 6); // power
        setting.onBackPressed();
        AdapterView<?> charts = go.findViewById(R.id.listView2);
        // Long-pressing chart 1 opens the same picker for the chart.
        charts.getOnItemLongClickListener().onItemLongClick(charts, null, 1, 1);
        setting = AppStart.next(go, DashboardSettingActivity.class).get();
        choices = setting.findViewById(R.id.list);
        choices.performItemClick(null, 0, 0); // cadence
        setting.onBackPressed();
        // The "1_" prefix keys the lists to dashboard page 1; the other tiles keep their stored
        // values.
        assertEquals("0,6,3,4", go.getSharedPreferences("Dashboard_Setting", 0).getString("1_Value_list", null));
        assertEquals("5,3", go.getSharedPreferences("Dashboard_Setting", 0).getString("1_Chart_list", null));
        ride(210);
        ride(210);
        awaitTile(go, R.id.listView2, 1, "80");
        // Tile 3 now shows the trainer's watts, and chart 1 the 80 rpm cadence.
        assertEquals("210", tile(go, R.id.gridView2, 3));
        pauseAnd(go, R.id.imgbtnCancel);
    }

    /** Three taps on the workout list's toolbar open the slope window setting. */
    @Test
    public void slopeWindowIsSetFromTheWorkoutListToolbar() {
        WorkoutListActivity list = workoutList(AppStart.home().get(), 2);
        View toolbar = list.findViewById(R.id.toolbar);
        // Two taps start nothing; the third opens the slope window setting.
        toolbar.performClick();
        toolbar.performClick();
        assertNull(shadowOf(list).peekNextStartedActivity());
        toolbar.performClick();
        SettingSlopeDistanceActivity setting = AppStart.next(list, SettingSlopeDistanceActivity.class).get();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.belleria.sportmanager.R.id.settings_slope)).setText("99999999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The range keeps 50 and the dialog stays open.
        assertEquals("digits too many for an int change nothing", 50, CalculateNewSlope.SLOPE_DISTANCE_M_RANGE);
        assertFalse(setting.isFinishing());
        ((EditText) dialog.findViewById(com.belleria.sportmanager.R.id.settings_slope)).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A valid number updates the range and closes the setting.
        assertEquals(20, CalculateNewSlope.SLOPE_DISTANCE_M_RANGE);
        assertTrue(setting.isFinishing());
    }

    /** A stored route ride given to setChallengeRouteRecord / setChallengeTrainingRecord: each tick carries its values at the same time. */
    @Test
    public void challengeRecordsFollowTheTimer() throws Exception {
        DatabaseHelper db = new DatabaseHelper(mApp);
        long stored = db.startNewTrack(null, -1, new ProductInfo("NOZA N1", 20017, 99999), "GPX_1", new UserData());
        // The stored ride began two minutes ago and ended 70 s later.
        long start = System.currentTimeMillis() - 120000;
        ContentValues values = new ContentValues();
        values.put("creationtime", start);
        values.put("endtime", start + 70000);
        db.updateTrack(stored, values);
        for (int i = 0; i < 10; i++) {
            LogData log = new LogData();
            // a minute's pause after the first sample, which the timer counts as one second
            log.mTime = start + 1000 * i + (i > 0 ? 60000 : 0);
            log.mLatLong = new LatLong(0.0001 * i, 0);
            log.mDistance = 5 * i;
            log.mPower = 100 + 10 * i;
            log.mHeartRate = 120 + i;
            db.storeLocation(stored, log);
        }
        // Read back as a RecordData so both challenge setters get the same stored ride.
        RecordData record = db.readRecordDataForTrackID(stored);

        ActivityController<MainActivity> home = AppStart.home();
        devices();
        ActivityRecordService service = AppStart.service(ActivityRecordService.class);
        service.setChallengeRouteRecord(record);
        service.setChallengeTrainingRecord(record);
        final FieldData[] last = new FieldData[1];
        // Keeps the latest field data from the service's ticks.
        service.registerFieldDataListener(new FieldDataListener() {
            public void onDataChange(FieldData data) {
                last[0] = data;
            }
        });
        home.get().findViewById(R.id.imgbtnGo).performClick();
        GoActivity go = countdown(home.get());
        ride(150);
        ride(150);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return last[0] != null && last[0].timerTimeMS >= 1000;
            }
        });
        // k whole timer seconds pick sample k. For k = 1: 110 W, 5 m, latitude 0.0001, 121 bpm.
        int k = (int) (last[0].timerTimeMS / 1000);
        assertEquals(100 + 10 * k, last[0].challengeRouteData.power);
        assertEquals(5 * k, last[0].challengeRouteData.distM, 0.01);
        assertEquals(0.0001 * k, last[0].challengeRouteData.latLong.latitude, 1e-9);
        assertEquals(120 + k, last[0].challengeTrainingData.heartRate);
        assertEquals(100 + 10 * k, last[0].challengeTrainingData.power);
        pauseAnd(go, R.id.imgbtnCancel);
    }
}
