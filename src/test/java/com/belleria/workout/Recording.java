package com.belleria.workout;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.Peripheral;
import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.datamanager.ActivityRecordService;
import com.belleria.sportmanager.datamanager.FieldDataListener;
import com.belleria.sportmanager.datamanager.datamodel.FieldData;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/**
 * Test helper: rides recorded through ActivityRecordService, which ticks once a second on a real
 * timer. Each step waits for the tick that took the readings sent before it, not for a fixed time.
 */
public final class Recording {
    private Recording() {
    }

    private static final String TRAINER = "00:11:22:33:44:10", HRM = "00:11:22:33:44:11";
    /** A trainer reading's distance: 4 turns of a 2096 mm wheel. */
    public static final double METRES_A_SECOND = 4 * 2.096;

    /**
     * Records a ride as the ride screen starts it (FTP 200, max heart rate 190). With sensors, a
     * trainer (160 W, 4 turns a second of a 2096 mm wheel) and a heart-rate monitor (145 bpm) send a
     * reading before each tick; a lap is taken halfway. It ends after seconds + 1 ticks.
     */
    public static long ride(RouteData route, boolean sensors, int seconds) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityRecordService service = AppStart.service(ActivityRecordService.class);
        UserData user = new UserData();
        user.userFTP = 200;
        user.userMaxHR = 190;
        service.setUserData(user);
        service.setRouteData(route);
        BluetoothGatt trainer = null, hrm = null;
        if (sensors) {
            BLEGateway.getNozaHelper(context).connect(TRAINER);
            trainer = Peripheral.connect(TRAINER);
            BLEGateway.getHrmHelper(context).connect(HRM);
            hrm = Peripheral.connect(HRM);
        }
        long track = service.start(new ProductInfo("NOZA N1", 20017, 12345));
        for (int s = 0; s <= seconds; s++) {
            final double distance = METRES_A_SECOND * s;
            if (sensors) {
                // cycling power measurement: flags, power, torque, wheel turns, wheel event time (1/2048 s)
                Peripheral.send(trainer, "2a63", Peripheral.le(12).putShort((short) 0x14)
                        .putShort((short) 160).putShort((short) 0).putInt(4 * s).putShort((short) (2048 * s)).array());
                Peripheral.send(hrm, "2a37", new byte[]{0, (byte) 145});
            }
            if (s == seconds / 2) {
                service.lap();
            }
            tick(data -> !sensors || (data.heartRate == 145 && data.power == 160 && Math.abs(data.totalDistM - distance) < 1e-3));
        }
        service.stopSaveActivity();
        return track;
    }

    /** Waits for the recording's next tick. */
    public static void tick() throws Exception {
        tick(data -> true);
    }

    /** Waits (at most 10 s, running the main looper) for a tick from now on whose field data pass the check. */
    private static void tick(Predicate<FieldData> check) throws Exception {
        ActivityRecordService service = AppStart.service(ActivityRecordService.class);
        AppStart.idle();
        final boolean[] seen = new boolean[1];
        FieldDataListener listener = data -> seen[0] |= check.test(data);
        service.registerFieldDataListener(listener);
        try {
            AppStart.idleUntil(() -> seen[0]);
        } finally {
            service.unregisterFieldDataListener(listener);
        }
        assertTrue("the recording ticked with the readings", seen[0]);
    }
}
