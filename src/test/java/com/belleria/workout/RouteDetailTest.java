/*
 * Drives the app from the home screen through a GPX import with the unit set to miles. It then
 * opens the imported route from Workout's route list and checks its detail screen. The route's
 * distance, climb, map overlays and altitude chart are read back, partly from private fields
 * through reflection. Finally the Go button's intent is used to start the ride screen.
 */
package com.belleria.workout;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.common.Utils;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.route.MyPregressFragment;
import com.belleria.workout.route.RouteDetailActivity;
import com.belleria.workout.view.MyLineChart;
import com.belleria.workout.workout.ImportActivity;
import com.belleria.workout.workout.WorkoutListActivity;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Route detail: the map, altitude chart (in the chosen unit) and figures of a route in the list; Go opens its ride. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    @Test
    public void routeDetailShowsMapChartFiguresAndGoOpensTheRide() throws Exception {
        MainActivity main = AppStart.home().get();
        // The unit is switched before the import and before the detail screen is built, so every
        // figure below comes out in miles and feet.
        Utils.setUnitSwitchType(main, "Miles");
        ImportActivity imp = RouteImportTest.confirm(new Intent().setData(RouteImportTest.file("hill.gpx", RouteImportTest.GPX)), "hill.gpx");
        // confirm only taps OK and the import finishes asynchronously, so the route is in the
        // database only once ImportActivity is finishing.
        idleUntil(imp::isFinishing);

        // Workout -> Route Simulation -> the route
        RouteImportTest.openWorkout(main);
        ListView categories = main.findViewById(R.id.list);
        assertEquals(main.getString(R.string.workout_route_simulation), categories.getItemAtPosition(2));
        // Position 2 is checked first so the click lands on the route simulation category;
        // performItemClick takes the row view, the position and the id.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        WorkoutListActivity routes = AppStart.next(main, WorkoutListActivity.class).get();
        // Lets the route list load its rows before row 0 is clicked.
        idle();
        ListView list = routes.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RouteDetailActivity detail = AppStart.next(routes, RouteDetailActivity.class).get();
        MyLineChart chart = detail.findViewById(R.id.chart);
        // The chart is filled asynchronously; until its data are set, the figures and the profile
        // below are not ready.
        idleUntil(() -> chart.getData() != null);

        assertEquals("Hill Loop", ((TextView) detail.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // Three 0.005° steps north are about 556.6 m each, 1669.8 m in all, and 1669.8 / 1609.344
        // ≈ 1.04 mi.
        assertEquals("1.04mi", ((TextView) detail.findViewById(R.id.tv_context1)).getText().toString());
        // Only the rises count: 10→40→90 m is 80 m, and 80 × 3.2808 ≈ 262 ft. The final 20 m drop
        // is not subtracted.
        assertEquals("262ft", ((TextView) detail.findViewById(R.id.tv_context2)).getText().toString());

        // the map stand-in: the route's polyline through its 4 points, the start and end pins
        GoogleMap map = ReflectionHelpers.getField(detail.getFragmentManager().findFragmentByTag("RouteDetail_Map"), "mMap");
        // These field names must match the map class's private fields, because getField looks them
        // up by name.
        List<Object> lines = ReflectionHelpers.getField(map, "mPolylines");
        assertEquals(1, lines.size());
        List<LatLng> points = ReflectionHelpers.getField(lines.get(0), "mPoints");
        assertEquals(4, points.size());
        List<Marker> pins = ReflectionHelpers.getField(map, "mMarkers");
        assertEquals(2, pins.size());
        // The pins sit on the first and last track points, at latitudes 25.0000 and 25.0150.
        assertEquals(25.0, pins.get(0).getPosition().latitude, 1e-9);
        assertEquals(25.015, pins.get(1).getPosition().latitude, 1e-9);
        assertEquals(null, detail.getFragmentManager().findFragmentByTag(MyPregressFragment.TAG));

        // the altitude profile: x in metres along the route (the axis shows miles), y in feet
        ILineDataSet profile = chart.getData().getDataSetByIndex(0);
        assertEquals(4, profile.getEntryCount());
        // Entries 0 and 2 are the track's 10 m and 90 m elevations, converted to feet with the
        // same factor the app uses.
        assertEquals(10 * Utils.CONVERT_VALUE_M_FT, profile.getEntryForIndex(0).getY(), 0.01);
        assertEquals(90 * Utils.CONVERT_VALUE_M_FT, profile.getEntryForIndex(2).getY(), 0.01);
        assertEquals(1669.8, profile.getEntryForIndex(3).getX(), 1);
        assertEquals("mi", ((TextView) detail.findViewById(R.id.tvUnitX)).getText().toString());
        assertEquals("ft", ((TextView) detail.findViewById(R.id.tvUnitY)).getText().toString());

        // Go opens the ride of this route
        detail.findViewById(R.id.imgbtnGo).performClick();
        Intent go = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoActivity.class.getName(), go.getComponent().getClassName());
        // The route's _id is read from workout.db so the Go intent can be matched to the stored
        // row.
        Cursor row = RouteImportTest.routes("_id");
        assertTrue(row.moveToFirst());
        assertEquals(row.getString(0), go.getStringExtra("_id"));
        assertEquals("EXT", go.getStringExtra("_type"));
        // Building GoActivity from the captured intent and idling checks that the ride screen
        // accepts this route's id and type without finishing at once.
        ActivityController<GoActivity> ride = Robolectric.buildActivity(GoActivity.class, go).setup();
        idle();
        assertFalse(ride.get().isFinishing());
    }
}
