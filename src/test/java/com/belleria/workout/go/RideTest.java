package com.belleria.workout.go;

import static com.belleria.workout.AppStart.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.BleDevices;
import com.belleria.sportmanager.ble.noza.NozaHelper;
import com.belleria.sportmanager.datamanager.ActivityRecordService;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.AppStart;
import com.belleria.workout.LocalService;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.data.Dashboard;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.Topics;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;
import com.belleria.workout.record.RecordDetailActivity;
import com.belleria.workout.view.MyDialogFragment;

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
import java.util.concurrent.Callable;

/** Rides on a Noza N1 trainer, a heart-rate monitor and a cadence sensor played by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    private static final String TRAINER = "00:11:22:33:66:01";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private BluetoothGatt mTrainer;
    private BluetoothGatt mHrm;
    private BluetoothGatt mCsc;
    private int mTurns;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        BLEGateway.close();
    }

    /** The paired devices connect: the trainer offers its command characteristic. */
    private void devices() {
        NozaHelper noza = BLEGateway.getNozaHelper(mApp);
        noza.connect(TRAINER);
        mTrainer = BleDevices.connect(TRAINER, noza.characteristic_write_UUID_Zwift);
        BLEGateway.getHrmHelper(mApp).connect("00:11:22:33:66:02");
        mHrm = BleDevices.connect("00:11:22:33:66:02", null);
        BLEGateway.getCscHelper(mApp).connect("00:11:22:33:66:03");
        mCsc = BleDevices.connect("00:11:22:33:66:03", null);
    }

    /**
     * One second of riding: the trainer's Cycling Power notification (watts; 3 wheel turns of
     * 2.096 m in 1 s), 72 bpm and 2 crank turns in 1.5 s (80 rpm); then the recording's tick.
     */
    private void ride(int watts) throws Exception {
        mTurns++;
        BleDevices.notify(mTrainer, "2a63", BleDevices.le(12).putShort((short) 0x14).putShort((short) watts)
                .putShort((short) 0).putInt(3 * mTurns).putShort((short) (2048 * mTurns)));
        BleDevices.notify(mHrm, "2a37", BleDevices.le(2).put((byte) 0).put((byte) 72));
        BleDevices.notify(mCsc, "2a5b", BleDevices.le(5).put((byte) 0x02).putShort((short) (2 * mTurns)).putShort((short) (1536 * mTurns)));
        Thread.sleep(1000);
        idle();
    }

    /** Runs the main looper until the recording thread's ticks make cond true. */
    private static void await(Callable<Boolean> cond) throws Exception {
        AppStart.idleUntil(cond);
        assertTrue(cond.call());
    }

    private void sent(int... expected) {
        assertArrayEquals(BleDevices.bytes(expected), shadowOf(mTrainer).getLatestWrittenBytes());
    }

    /** The countdown (5 s) ends in the ride. */
    private static GoActivity countdown(Activity from) {
        GoActivity go = AppStart.next(from, GoActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return go;
    }

    /** The value a dashboard tile shows. */
    private static String tile(GoActivity go, int list, int position) {
        return ((Dashboard) ((AdapterView<?>) go.findViewById(list)).getAdapter().getItem(position)).value;
    }

    /** Back (pause) opens the pause dialog; a tap on one of its buttons. */
    private static void pauseAnd(GoActivity go, int button) {
        go.onBackPressed();
        idle();
        MyDialogFragment dialog = (MyDialogFragment) go.getFragmentManager().findFragmentByTag("GoFunc");
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    /** The last service intent started with the action. */
    private Intent started(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static String mode(Activity activity) {
        return activity.getSharedPreferences("Dashboard_Setting", 0).getString("FreeRide_Mode", null);
    }

    @Test
    public void freeRideWithItsModesPauseSaveAndDiscard() throws Exception {
        ActivityController<MainActivity> home = AppStart.home();
        devices();
        home.get().findViewById(R.id.imgbtnGo).performClick();
        GoActivity go = countdown(home.get());
        sent(0x42, 80, 0x00); // ERG at 40% of the profile's FTP (200)
        ride(200);
        ride(200);
        // page 1: time, distance, cadence, speed; its charts: heart rate, power
        assertEquals(6.288 * 3.6, Float.parseFloat(tile(go, R.id.gridView2, 3)), 1e-4);
        assertEquals("80", tile(go, R.id.gridView2, 2));
        assertTrue(Float.parseFloat(tile(go, R.id.gridView2, 1)) >= 6.288);
        assertEquals("72", tile(go, R.id.listView2, 0));
        assertEquals("200", tile(go, R.id.listView2, 1));

        // ERG, Slope and Resistance panels, each with + and -
        ViewGroup panels = go.findViewById(R.id.container2);
        panels.getChildAt(0).findViewById(R.id.layoutInc).performClick();
        sent(0x42, 90, 0x00);
        go.findViewById(R.id.imgbtnSwitch).performClick();
        assertEquals("Slope", mode(go));
        sent(0x46, 0x00, 0x80); // 0%
        panels.getChildAt(1).findViewById(R.id.layoutInc).performClick();
        sent(0x46, 0x21, 0x80); // 0.1%
        go.findViewById(R.id.imgbtnSwitch).performClick();
        assertEquals("Resistance", mode(go));
        panels.getChildAt(2).findViewById(R.id.layoutInc).performClick();
        panels.getChildAt(2).findViewById(R.id.layoutInc).performClick();
        sent(0x46, 0xA5, 0x80); // level 2: 0.5%
        panels.getChildAt(2).findViewById(R.id.layoutDec).performClick();
        sent(0x46, 0x52, 0x80);

        pauseAnd(go, R.id.imgbtnResume);
        ride(200);
        ActivityRecordService service = AppStart.service(ActivityRecordService.class);
        long track = service.getTrackID();
        pauseAnd(go, R.id.imgbtnSave);
        sent(0x42, 30, 0x00);
        Intent fit = started("START_FIT_CREATER");
        assertEquals(LocalService.class.getName(), fit.getComponent().getClassName());
        assertEquals(track, fit.getLongExtra("trackID", -1));
        RecordData saved = new DatabaseHelper(mApp).readRecordDataForTrackID(track);
        assertTrue(saved.mLapDataList.size() >= 1);
        assertTrue(saved.mTimeMSList.size() >= 3);
        assertTrue(go.isFinishing());
        AppStart.next(go, RecordDetailActivity.class);

        // the mode is kept for the next ride, which is discarded
        home.get().findViewById(R.id.imgbtnGo).performClick();
        go = countdown(home.get());
        assertEquals("Resistance", mode(go));
        ride(150);
        long discarded = service.getTrackID();
        pauseAnd(go, R.id.imgbtnCancel);
        assertNull(new DatabaseHelper(mApp).readRecordDataForTrackID(discarded));
        assertTrue(go.isFinishing());
    }

    /** A plan as the download stores it: its row, topic and item in workout.db, its JSON file. */
    private void storePlan(String item) throws Exception {
        File json = new File(mApp.getFilesDir(), "plan7.json");
        Files.write(json.toPath(), ("{\"data\":{\"topics\":[{\"items\":[" + item + "]}]}}").getBytes("UTF-8"));
        Plan plan = new Plan();
        plan.setId(7);
        plan.setType("X");
        plan.setTitle("Two steps");
        plan.setWeek(-1);
        plan.setAccessories("power");
        DataBaseUtils.insertData(mApp, plan);
        DataBaseUtils.updateDatajsonFilePath(mApp, 7, json.getPath());
        Topics topics = new Topics();
        topics.setId(1);
        topics.setTitle("Day 1");
        topics.setDataId("7");
        DataBaseUtils.insertTopics(mApp, topics);
        TopicItems items = new TopicItems();
        items.setId(1);
        items.setTitle("Two steps");
        items.setTopicsId("7_1");
        DataBaseUtils.insertItems(mApp, items);
    }

    /** J6: Workout, the power plans, Go on the stored plan: each step's ERG watts from FTP 200, the step panel, the end. */
    @Test
    public void planItemRunsItsStepsToTheEnd() throws Exception {
        String open = ",\"hrmMin\":-1,\"hrmMax\":-1,\"rpmMin\":-1,\"rpmMax\":-1}]}";
        storePlan("{\"id\":7,\"title\":\"Two steps\",\"steps\":["
                + "{\"loop\":1,\"step\":[{\"title\":\"Spin\",\"distance\":12,\"ftpMin\":50,\"ftpMax\":90" + open + ","
                + "{\"loop\":1,\"step\":[{\"title\":\"Push\",\"duration\":2,\"ftpMin\":70,\"ftpMax\":90" + open + "]}");
        ActivityController<MainActivity> home = AppStart.home();
        devices();
        MainActivity main = home.get();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_workout));
        idle();
        ListView lists = main.getFragmentManager().findFragmentByTag(WorkoutFragment.TAG).getView().findViewById(R.id.list);
        lists.performItemClick(null, 0, 0);
        WorkoutListActivity plans = AppStart.next(main, WorkoutListActivity.class).get();
        ListView list = plans.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgbtnGo).performClick();
        final GoActivity go = countdown(plans);
        final TextView title = ((ViewGroup) go.findViewById(R.id.container2)).getChildAt(1).findViewById(R.id.tv_context2);
        sent(0x42, 100, 0x00);
        assertEquals("Spin", title.getText().toString());
        ride(160);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("GoAlert") != null; // 100 m before the step's end
            }
        });
        ride(160);
        ride(160);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Push");
            }
        });
        sent(0x42, 140, 0x00);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return go.getFragmentManager().findFragmentByTag("CompleteRate") != null;
            }
        });
        MyDialogFragment done = (MyDialogFragment) go.getFragmentManager().findFragmentByTag("CompleteRate");
        assertEquals(go.getString(R.string.completerate) + "100.0%", ((TextView) done.getDialog().findViewById(R.id.tvText)).getText());
        done.getDialog().findViewById(R.id.imgbtnStop).performClick();
        assertTrue(go.isFinishing());
        AppStart.next(go, RecordDetailActivity.class);
    }
}
