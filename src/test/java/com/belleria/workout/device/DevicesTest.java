package com.belleria.workout.device;

import static com.belleria.sportmanager.ble.Peripheral.service;
import static com.belleria.workout.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.Peripheral;
import com.belleria.workout.AppStart;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.db.DataBaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Devices from the app's start (J18): Settings, My Devices, pairing, live values, trainer settings. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static final String NOZA = "00:11:22:33:66:01";

    private ActivityController<MainActivity> mMain;
    private ActivityController<MyDeviceActivity> mDevices;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        BLEGateway.close();
    }

    @Test
    public void nozaPairsShowsSerialAndFirmwareTakesWheelSizeAndIsDeleted() throws Exception {
        MyDeviceActivity devices = devices();
        ActivityController<ScanTrainerActivity> scan = open(devices, R.id.TrainerScan, ScanTrainerActivity.class);
        Peripheral.advertise(NOZA, "NOZA-N1 16100148");
        Peripheral.advertise("00:11:22:33:66:02", "Speaker 42");
        wait(1);
        ListView list = scan.get().findViewById(R.id.scanTrainerList);
        assertEquals("only the trainer is listed", 1, list.getAdapter().getCount());
        tap(list, 0);

        BluetoothGatt gatt = Peripheral.connect(NOZA, service("1818", "2a63"), service("180a", "2a28"));
        Peripheral.answer(gatt, "2a28", "REV BT204.2.1.02".getBytes());
        idle();
        assertTrue(scan.get().isFinishing());
        shadowOf(devices).receiveResult(scan.getIntent(), shadowOf(scan.get()).getResultCode(), null);
        scan.pause().stop().destroy();
        assertEquals("16100148", text(devices, R.id.TrainerSNText));
        assertEquals("BT204.2.1.02", text(devices, R.id.TrainerFirmwareText));
        assertTrue(DataBaseUtils.getLastUsageBySN(devices, "NOZA-N1-16100148") > 0);

        // a new trainer asks for its wheel size; speed follows it
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("2000");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2000", text(devices, R.id.TrainerWheelSizeText));
        final double[] last = new double[5];
        BLEGateway.registerListener(new BLEGateway.Listener() {
            public void onValueChanged(double[] data) { System.arraycopy(data, 0, last, 0, 5); }
        });
        Peripheral.send(gatt, "2a63", Peripheral.le(12).putShort((short) 0x14).putShort((short) 150).putShort((short) 0).putInt(10).putShort((short) 0).array());
        Peripheral.send(gatt, "2a63", Peripheral.le(12).putShort((short) 0x14).putShort((short) 150).putShort((short) 0).putInt(13).putShort((short) 2048).array());
        assertEquals(6.0, last[3], 1e-9);

        // a long press on the paired trainer deletes it
        scan = open(devices, R.id.TrainerScan, ScanTrainerActivity.class);
        list = scan.get().findViewById(R.id.scanTrainerList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(BLEGateway.IsTrainerConnected());
        scan.pause().stop().destroy();
        mDevices.pause().resume();
        assertEquals("", text(devices, R.id.TrainerSNText));
    }

    /** Home, Settings, My Devices, as a user taps them. */
    private MyDeviceActivity devices() throws Exception {
        mMain = AppStart.home();
        AppStart.idleUntil(DevicesTest::autoConnectDone);
        MainActivity main = mMain.get();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        idle();
        ListView settings = main.findViewById(R.id.list);
        tap(settings, 1);
        mDevices = AppStart.next(main, MyDeviceActivity.class);
        return mDevices.get();
    }

    /** DeviceUtility.init's auto-connect thread (started by the app's start) has run. */
    private static boolean autoConnectDone() throws Exception {
        java.lang.reflect.Field running = DeviceUtility.class.getDeclaredField("sbIsAutoConnecting");
        running.setAccessible(true);
        return !running.getBoolean(null);
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return AppStart.next(from, type);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The screens' refresh loops run once a second or two. */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
