/*
 * Robolectric tests that drive MainActivity from a cold launch. The privacy gate's answer decides
 * whether the activity finishes, and an agreement is remembered so later launches skip the gate. A
 * version 1 database is upgraded before Home appears. The drawer swaps fragments in the container,
 * while Back first returns to Home and then needs two presses within two seconds to exit. Each
 * step flushes pending work with idle() before fragments are looked up by tag, so the assertions
 * only see committed transactions.
 */
package com.belleria.workout;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.belleria.workout.db.DataBaseHelper;
import com.belleria.workout.record.RecordFragment;
import com.belleria.workout.setting.SettingFragment;
import com.belleria.workout.training.TrainingFragment;
import com.belleria.workout.workout.WorkoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The start (README): the privacy gate, then each drawer item and Back, with a picture of each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void declineClosesAndAgreeIsRemembered() {
        // Declining leaves the activity finishing as soon as launch returns, with no idling
        // needed.
        ActivityController<MainActivity> declined = AppStart.launch(false);
        assertTrue(declined.get().isFinishing());

        // This agreement is what lets the third launch below skip the gate, so the order of these
        // launches within the test matters.
        ActivityController<MainActivity> agreed = AppStart.launch(true);
        assertFalse(agreed.get().isFinishing());
        assertNotNull(agreed.get().getFragmentManager().findFragmentByTag(MainFragment.TAG));

        // a later launch goes straight to Home
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A null result means no gate screen was started for a result, so the stored agreement was
        // read.
        assertNull(shadowOf(again.get()).getNextStartedActivityForResult());
        assertNotNull(again.get().getFragmentManager().findFragmentByTag(MainFragment.TAG));
    }

    /** A workout.db left at version 1, which already holds Table_Usage, is brought up to date at the start. */
    @Test
    public void firstVersionDatabaseIsUpgradedAtTheStart() {
        // The helper opens the current schema first, then two columns are dropped and the version
        // is set to 1, so the file looks like an old database the app must upgrade.
        SQLiteDatabase old = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        old.execSQL("ALTER TABLE Table_Route DROP COLUMN _isShow");
        old.execSQL("ALTER TABLE Table_Party_syncLog DROP COLUMN _errMsg");
        old.setVersion(1);
        // Closing releases the file so the app's own helper reopens it and sees version 1.
        old.close();
        MainActivity main = AppStart.home().get();
        assertNotNull(main.getFragmentManager().findFragmentByTag(MainFragment.TAG));
        // Version 4 shows that every upgrade step from 1 ran during the start.
        assertEquals(4, new DataBaseHelper(main).getReadableDatabase().getVersion());
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHome() throws Exception {
        ActivityController<MainActivity> controller = AppStart.home();
        MainActivity main = controller.get();
        screen(main, "home");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The two arrays are parallel, so index i of items must match index i of tags; nav_main is
        // last so Home is showing for the title check after the loop.
        int[] items = {R.id.nav_workout, R.id.nav_trainingPlan, R.id.nav_activity, R.id.nav_settings, R.id.nav_main};
        String[] tags = {WorkoutFragment.TAG, TrainingFragment.TAG, RecordFragment.TAG, SettingFragment.TAG, MainFragment.TAG};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            idle();
            assertNotNull(tags[i], main.getFragmentManager().findFragmentByTag(tags[i]));
            // The drawer's checked item must follow the selection, not only the fragment.
            assertEquals(items[i], nav.getCheckedItem().getItemId());
            screen(main, tags[i]);
        }
        TextView title = main.findViewById(R.id.tvToolbarTitle);
        assertEquals(main.getString(R.string.home), title.getText().toString());

        // Settings is open when the activity is recreated, so the restored container should still
        // hold SettingFragment.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        idle();
        // turning the device keeps the screen
        controller.recreate();
        // recreate() replaces the activity instance, so main is fetched again from the controller.
        main = controller.get();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof SettingFragment);
        // Back from a drawer screen goes to Home instead of exiting.
        main.onBackPressed();
        idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag(MainFragment.TAG));

        // The first Back on Home does not exit; it only opens the two-second window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // 2.5 s passes, which is beyond the window, so the next Back counts as a first press again
        // and the one after it exits.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        idle();
        main.onBackPressed();
        assertFalse("a Back after 2 s starts over", main.isFinishing());
        main.onBackPressed();
        assertTrue("Back twice within 2 s exits", main.isFinishing());
    }
}
