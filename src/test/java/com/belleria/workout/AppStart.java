package com.belleria.workout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.datamanager.ActivityRecordService;
import com.belleria.sportmanager.datamanager.math.CalculateNewSlope;
import com.belleria.sportmanager.training.TrainingPreference;
import com.belleria.workout.data.Cache;
import com.belleria.workout.db.DataBase;
import com.belleria.workout.device.TrainerFirmwareHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import webstub.WebServer;

/** Test helpers: the app's start as a user makes it, the web-service stand-in, pictures of screens. */
public final class AppStart {
    private AppStart() {
    }

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    /**
     * A new process: Robolectric keeps the app's static singletons from one test to the next, so
     * they start over here, and the phone's Bluetooth is on. For tests that use the database or
     * preferences before the app's start.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DataBase.class, "mDatabaseHelper", null);
        ReflectionHelpers.setStaticField(DataBase.class, "mDB", null);
        ReflectionHelpers.setStaticField(TrainingPreference.class, "TRAINING_PREFERENCE", null);
        Cache.resetCache();
        CalculateNewSlope.SLOPE_DISTANCE_M_RANGE = 50;
        // no helper, listener, connection or reading yet; the trainer has not turned
        BLEGateway.close();
        for (Field field : BLEGateway.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == double.class) {
                ReflectionHelpers.setStaticField(BLEGateway.class, field.getName(), BLEGateway.NO_READING);
            }
        }
        ReflectionHelpers.setStaticField(BLEGateway.class, "sTrainerLastTimestamp", 0L);
        ReflectionHelpers.setStaticField(BLEGateway.class, "sbTrainerConnected", false);
        ReflectionHelpers.setStaticField(BLEGateway.class, "sbHRMConnected", false);
        ReflectionHelpers.setStaticField(BLEGateway.class, "sbCSCConnected", false);
        ReflectionHelpers.setStaticField(BLEGateway.class, "sTrainerType", 0);
        BLEGateway.setTrainerWheelSize(2096);
        // no firmware version asked or downloaded yet
        TrainerFirmwareHelper.clearVersionInfo();
        ReflectionHelpers.setStaticField(TrainerFirmwareHelper.class, "sChecker", null);
        ReflectionHelpers.setStaticField(TrainerFirmwareHelper.class, "sDownloader", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Plays Android's part for the app's services in a new process: creates LocalService and
     * ActivityRecordService and hands their binders to bindService callers (Robolectric itself
     * hands a null binder).
     */
    public static void hostServices() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        sServices.clear();
        for (Class<? extends Service> type : Arrays.asList(LocalService.class, ActivityRecordService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), controller.get().onBind(intent));
            sServices.put(type.getName(), controller);
        }
    }

    /** Delivers the startService intents sent so far to the hosted services' onStartCommand. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = sServices.get(intent.getComponent().getClassName());
            if (controller != null) {
                controller.get().onStartCommand(intent, 0, id++);
            }
        }
    }

    /** The hosted instance of a service. */
    public static <T extends Service> T service(Class<T> type) {
        return type.cast(sServices.get(type.getName()).get());
    }

    /**
     * Starts MainActivity; on a first launch the policy screen comes up in front of it and the user
     * taps Agree or Decline. The app then asks for its permissions and the user allows them.
     */
    public static ActivityController<MainActivity> launch(boolean agree) {
        hostServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult policy = shadowOf(main.get()).peekNextStartedActivityForResult();
        if (policy != null && policy.intent.getComponent() != null
                && policy.intent.getComponent().getClassName().equals(PrivacyPolicyActivity.class.getName())) {
            shadowOf(main.get()).getNextStartedActivityForResult();
            shadowOf(main.get()).getNextStartedActivity();
            main.pause();
            ActivityController<PrivacyPolicyActivity> screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy.intent).setup();
            main.stop();
            screen.get().findViewById(agree ? R.id.agree : R.id.not_agree).performClick();
            // the policy screen finishes: Home comes back (restart() is onRestart and onStart), its result first
            screen.pause();
            main.restart();
            shadowOf(main.get()).receiveResult(policy.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            if (!main.get().isFinishing()) {
                main.resume();
            }
            screen.stop().destroy();
            if (main.get().isFinishing()) {
                main.stop().destroy();
            }
        }
        allowPermissions(main);
        idle();
        return main;
    }

    /** The permission request, a dialog in front of Home: the user taps Allow. */
    private static void allowPermissions(ActivityController<MainActivity> main) {
        ShadowActivity.IntentForResult request = shadowOf(main.get()).peekNextStartedActivityForResult();
        Intent started = shadowOf(main.get()).peekNextStartedActivity();
        if (request == null || started == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())
                || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            return;
        }
        shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).getNextStartedActivity();
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        main.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        main.resume();
    }

    /** The home screen behind an agreed policy. */
    public static ActivityController<MainActivity> home() {
        return launch(true);
    }

    /** Starts the web-service stand-in on a new, empty data folder, which is returned. */
    public static File webServer() throws Exception {
        File data = Files.createTempDirectory("webstub").toFile();
        System.setProperty("stub.data", data.getPath());
        WebServer.start();
        return data;
    }

    /** Waits (at most 10 s) for background work to post its result, running the main looper meanwhile. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started next by the given one, built and shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
