/*
 * Exercises GPX route import end to end under Robolectric. A picked or shared file is shown on
 * ImportActivity, confirmed with OK, stored as a row in workout.db's Table_Route and listed by
 * WorkoutListActivity. The static helpers file, confirm, openWorkout and routes are also used by
 * RouteDetailTest. confirm only taps OK, so callers wait for ImportActivity to finish before
 * reading the database. Each started activity's result is handed back to MainActivity with
 * receiveResult, using the intent it was started with.
 */
package com.belleria.workout;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.db.DataBase;
import com.belleria.workout.workout.ImportActivity;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** GPX import: the Workout menu's Import and a VIEW intent, the route list, long-press hides; refused files. */
@RunWith(RobolectricTestRunner.class)
public class RouteImportTest {

    /** 4 points going north, 80 m up and 20 m down. */
    static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Hill Loop</name><trkseg>"
            + "<trkpt lat=\"25.0000\" lon=\"121.5000\"><ele>10</ele></trkpt>"
            + "<trkpt lat=\"25.0050\" lon=\"121.5000\"><ele>40</ele></trkpt>"
            + "<trkpt lat=\"25.0100\" lon=\"121.5000\"><ele>90</ele></trkpt>"
            + "<trkpt lat=\"25.0150\" lon=\"121.5000\"><ele>70</ele></trkpt>"
            + "</trkseg></trk></gpx>";

    /** A file the user picks, as a file:// Uri. */
    static Uri file(String name, String text) throws Exception {
        // A new temp directory for each call lets the same file name be written again in one run,
        // as nonGpxFilesAreRefused does with fake.gpx.
        File f = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    /** Shows ImportActivity for the intent, waits for the file's name on its page and taps OK. */
    static ImportActivity confirm(Intent intent, String name) throws Exception {
        // setup() takes the activity through create, start and resume. The file name appears
        // asynchronously, hence the wait before OK.
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        TextView text = imp.findViewById(R.id.tvText);
        idleUntil(() -> name.equals(text.getText().toString()));
        assertEquals(name, text.getText().toString());
        imp.findViewById(R.id.btnOK).performClick();
        return imp;
    }

    static void openWorkout(MainActivity main) {
        // Selecting the drawer item directly plays a tap on Workout; idle lets the fragment change
        // complete.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_workout));
        idle();
    }

    static Cursor routes(String columns) {
        // columns is spliced into the SQL exactly as given, so callers pass a comma-separated
        // column list. Each call opens a new DataBase helper.
        return new DataBase(RuntimeEnvironment.getApplication()).getSQLiteDatabase().rawQuery("SELECT " + columns + " FROM Table_Route", null);
    }

    @Test
    public void importFromMenuListsRouteAndLongPressHidesIt() throws Exception {
        MainActivity main = AppStart.home().get();
        openWorkout(main);
        shadowOf(main).clickMenuItem(R.id.action_import);
        // The chooser's result is later played back against this same intent, so it is kept.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(123, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the file chooser (another app) answers with the picked file
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file("hill.gpx", GPX)));
        // Given the picked file, MainActivity starts ImportActivity for result; that intent is
        // kept so IMPORT_ROUTE can be returned against it later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ImportActivity imp = confirm(started.intent, "hill.gpx");
        idleUntil(imp::isFinishing);
        assertEquals(ImportActivity.IMPORT_ROUTE, shadowOf(imp).getResultCode());

        Cursor c = routes("_type, _filePath, _createtime");
        assertTrue(c.moveToFirst());
        assertEquals("EXT", c.getString(0));
        // The stored path must point at an existing file; the message shows the path when it does
        // not.
        assertTrue(c.getString(1), new File(c.getString(1)).isFile());
        String date = c.getString(2);

        // Returning IMPORT_ROUTE to MainActivity is what opens the route list.
        shadowOf(main).receiveResult(started.intent, ImportActivity.IMPORT_ROUTE, null);
        ListView list = AppStart.next(main, WorkoutListActivity.class).get().findViewById(R.id.list);
        idle();
        View row = list.getChildAt(0);
        assertEquals("Hill Loop", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Three 0.005° steps north total about 1669.8 m, shown as 1.67 km. The climb is 30 + 50 m
        // of rises; the 20 m drop is not counted.
        assertEquals("1.67km", ((TextView) row.findViewById(R.id.tv_context1)).getText().toString());
        assertEquals("80m", ((TextView) row.findViewById(R.id.tv_context2)).getText().toString());
        // The stored creation time has yyyy-MM-dd HH:mm:ss form, and the row shows it unchanged.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(date, ((TextView) row.findViewById(R.id.tv_context3)).getText().toString());

        // a long-press asks, and OK hides the route: gone from the list, kept in workout.db with _isShow 0
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // Idle lets the confirmation dialog appear before its OK button is taken.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        c = routes("_isShow");
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
    }

    @Test
    public void viewIntentImportsThroughMainActivity() throws Exception {
        AppStart.home();
        // as a file manager opens a .gpx: Android picks ImportActivity by its intent filter
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file("shared.gpx", GPX), "application/gpx+xml");
        // Resolving through the package manager checks that the manifest's intent filter for this
        // data and MIME type picks ImportActivity.
        assertEquals(ImportActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ImportActivity first = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        // Opened by VIEW, ImportActivity does not show the file itself. It finishes at once and
        // forwards to MainActivity with import_uri set.
        assertTrue(first.isFinishing());
        Intent forwarded = shadowOf(first).getNextStartedActivity();
        assertTrue(forwarded.getBooleanExtra("import_uri", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        idle();
        // MainActivity switches to the Workout fragment before starting ImportActivity for result,
        // here with request code 456 rather than the menu's 123.
        assertTrue(main.getFragmentManager().findFragmentByTag(WorkoutFragment.TAG).isResumed());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(456, started.requestCode);
        ImportActivity imp = confirm(started.intent, "shared.gpx");
        idleUntil(imp::isFinishing);
        assertEquals(ImportActivity.IMPORT_ROUTE, shadowOf(imp).getResultCode());

        shadowOf(main).receiveResult(started.intent, ImportActivity.IMPORT_ROUTE, null);
        // After IMPORT_ROUTE, MainActivity starts the route list directly, titled with the route
        // simulation string.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkoutListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(main.getString(R.string.workout_route_simulation), list.getStringExtra("title"));
    }

    @Test
    public void nonGpxFilesAreRefused() throws Exception {
        AppStart.home();
        String refused = RuntimeEnvironment.getApplication().getString(R.string.import_incompatible_file);
        // by its name: the refusal shows at once
        ImportActivity byName = Robolectric.buildActivity(ImportActivity.class, new Intent().setData(file("notes.txt", GPX))).setup().get();
        TextView text = byName.findViewById(R.id.tvText);
        idleUntil(() -> refused.contentEquals(text.getText()));
        assertEquals(refused, text.getText().toString());
        // Only OK is shown; tapping it finishes with RESULT_CANCELED, and nothing is imported.
        assertEquals(View.GONE, byName.findViewById(R.id.btnCancel).getVisibility());
        byName.findViewById(R.id.btnOK).performClick();
        assertTrue(byName.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(byName).getResultCode());

        // by its content: named .gpx, but the parser refuses it after OK (not XML; empty; XML without <gpx>)
        for (String content : new String[]{"just some notes", "", "<html><body>Not found</body></html>"}) {
            // Each fake.gpx passes the name check, so confirm sees the name and taps OK; the
            // parser then replaces the text with the refusal.
            ImportActivity byContent = confirm(new Intent().setData(file("fake.gpx", content)), "fake.gpx");
            TextView text2 = byContent.findViewById(R.id.tvText);
            idleUntil(() -> refused.contentEquals(text2.getText()));
            assertEquals(content, refused, text2.getText().toString());
            // After a refusal based on content, ImportActivity stays open instead of finishing.
            assertFalse(byContent.isFinishing());
        }
        // None of the refused files left a route row.
        assertFalse(routes("_id").moveToFirst());
    }
}
