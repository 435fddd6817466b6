/*
 * Drives the app's record screens under Robolectric, starting from the home activity. Each test
 * records a ride with Recording.ride, then opens the Activity list, the ride's detail tabs or a
 * summary row's chart, and checks the text, counts and chart data against what the database holds.
 * The private helpers at the end do the navigation (activityList, openRide, tab, chart) and the
 * view reading (text, assertZones, field), so each test reads as a user's path. The stored helper
 * checks the recorded distance before a test builds expected strings from it.
 */
package com.belleria.workout.record;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.workout.AppStart;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.Recording;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Records: the Activity list, a ride's detail tabs and a metric chart, on rides the app records itself. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the gateway is closed
        // before the next test starts.
        BLEGateway.close();
    }

    @Test
    public void listShowsTheRideAndTotalAfterTheFitBroadcastAndDeletes() throws Exception {
        ActivityController<MainActivity> home = AppStart.home();
        MainActivity main = home.get();
        ListView list = activityList(main);
        // The list starts empty, so a count of 1 later shows that the recorded ride reached the
        // list.
        assertEquals(0, list.getCount());

        long track = Recording.ride(null, true, 4);
        // The expected row text is built from the distance the database actually holds, which
        // stored has already checked.
        float distance = stored(track).distance;
        // LocalService, after a FIT export: the stored total (metres) and the broadcast
        main.getSharedPreferences("FIT_DATAUP_SIGN", Context.MODE_PRIVATE).edit().putString("DB_TOTAL_DISTANCE", "80150000.0").commit();
        main.sendBroadcast(new Intent("com.eten.connect.action.FITSERVICE"));
        // idle lets the receiver and anything it posts run before the title is read.
        idle();

        TextView title = main.findViewById(R.id.title_text);
        assertEquals("You have ridden 80150.0 km, 2 times around the Earth", title.getText().toString());
        assertEquals(CalendarDay.today(), ((MaterialCalendarView) main.findViewById(R.id.calendarView)).getSelectedDate());
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row must show the stored distance rounded to whole metres. For example, 12.6 gives
        // "13 m".
        assertEquals(String.format("%.0f m", distance), text(row, R.id.distanceTV));
        // Only the form of the duration is checked: two digits, a colon, then two digits.
        assertTrue(text(row, R.id.durationTV).matches("\\d\\d:\\d\\d"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        idle();
        // turning the device drops the question, whose answer would reach no one; from Home the
        // Activity screen lists the ride again, and a long-press asks again
        home.recreate();
        // recreate replaces the activity, so main must be fetched again. The old reference belongs
        // to the destroyed instance.
        main = home.get();
        idle();
        // No fragment tagged Delete survives the recreate, so the question is not shown again on
        // its own.
        assertNull(main.getFragmentManager().findFragmentByTag("Delete"));
        main.onBackPressed();
        idle();
        // The list is fetched again because the earlier reference belongs to the activity that was
        // recreated.
        list = activityList(main);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("Delete");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        // The ride is gone from the database as well as from the list.
        assertNull(new DatabaseHelper(main).readSummaryRecordDataForTrackID(track));
    }

    @Test
    public void detailShowsSummaryRouteAndLapsInTheChosenUnit() throws Exception {
        MainActivity main = AppStart.home().get();
        // the route as the ride screen hands it to the service: vertices about 22 m apart
        RouteData route = new RouteData();
        route.id = "route-1";
        for (int i = 0; i < 3; i++) {
            // The latitude grows by 0.0002 degrees per vertex, and the altitude runs 10, 14, 18.
            route.addVertexPos(25.0330 + 0.0002 * i, 121.5654);
            route.addVertexAltM(10 + 4 * i);
        }
        long track = Recording.ride(route, true, 4);
        float distance = stored(track).distance;
        float laps = 0;
        // The lap distances are summed so the test can check that they add up to the stored total
        // within 1e-3.
        for (RecordData.LapData lap : new DatabaseHelper(main).readRecordDataForTrackID(track).mLapDataList) {
            laps += lap.distance;
        }
        assertEquals(distance, laps, 1e-3);
        // Metres become km rounded to two decimals. For example, 1234.5 m gives 1.2345,
        // round(123.45) = 123, so 1.23, printed as "1.23 km".
        float lapsKm = (float) (Math.round(laps / 1000 * 100) / 100.0);

        RecordDetailActivity detail = openRide(main);
        ListView summary = tab(detail, "t1").findViewById(R.id.summary_list);
        assertEquals(String.format("Distance: %.0f m", distance), text(summary, 1, R.id.summary_text1));
        // The average speed's value is not fixed here, only its form and its km/h unit.
        assertTrue(text(summary, 2, R.id.summary_text1).matches("Avg speed: \\d+\\.\\d+ km/h"));

        Activity routeTab = tab(detail, "t2");
        // The map is the first child of maplayout. Its polylines are read by reflection through
        // field.
        final View map = ((ViewGroup) routeTab.findViewById(R.id.maplayout)).getChildAt(0);
        // Polylines appear only after the map has been set up, so the test waits until the list is
        // non-empty.
        idleUntil(() -> !((List<?>) field(field(map, "mMap"), "mPolylines")).isEmpty());
        Object polyline = ((List<?>) field(field(map, "mMap"), "mPolylines")).get(0);
        // The first polyline has one point per stored location.
        assertEquals(detail.data_.mLocationList.size(), ((List<?>) field(polyline, "mPoints")).size());
        // This guards against the equality above passing with an empty or tiny location list.
        assertTrue(detail.data_.mLocationList.size() >= 4);
        // This label shows the distance with no space before "m", unlike the list row.
        assertEquals(String.format("%.0fm", distance), text(routeTab.getWindow().getDecorView(), R.id.tv_context1));

        Activity lapsTab = tab(detail, "t3");
        assertEquals(2, ((ListView) lapsTab.findViewById(R.id.number_of_turns_list)).getCount());
        assertEquals(lapsKm + " km", text(lapsTab.getWindow().getDecorView(), R.id.distance_total));

        // Settings > Units: miles
        main.getSharedPreferences("UnitSwitch", Context.MODE_PRIVATE).edit().putString("Unit", "Miles").commit();
        detail = openRide(main);
        summary = tab(detail, "t1").findViewById(R.id.summary_list);
        // Metres times 3.28083 give feet. For example, 100 m gives "Distance: 328 ft".
        assertEquals(String.format("Distance: %.0f ft", distance * 3.28083), text(summary, 1, R.id.summary_text1));
        assertTrue(text(summary, 2, R.id.summary_text1).endsWith(" mi/h"));
        // km times 0.62137 rounded to two decimals gives miles. For example, 1.23 km gives 0.7643,
        // round(76.43) = 76, so "0.76 mi".
        assertEquals((float) (Math.round(lapsKm * 0.62137 * 100.0) / 100.0) + " mi", text(tab(detail, "t3").getWindow().getDecorView(), R.id.distance_total));
    }

    @Test
    public void summaryRowsOpenTheirChartsWithZonesAndThePowerFooter() throws Exception {
        MainActivity main = AppStart.home().get();
        Recording.ride(null, true, 4);
        RecordDetailActivity detail = openRide(main);
        ListView summary = tab(detail, "t1").findViewById(R.id.summary_list);

        // Summary row 3 opens the heart-rate chart.
        ListView chart = chart(detail, summary, 3);
        // The chart list holds a single row. The power chart below adds a footer after it.
        assertEquals(1, chart.getAdapter().getCount());
        View row = chart.getAdapter().getView(0, null, chart);
        assertEquals("Heart rate", text(row, R.id.titleTV));
        assertEquals("Avg 145.0", text(row, R.id.avg_value));
        // every sample is plotted, the last one too
        List<Integer> beats = detail.data_.mHeartRateList;
        ILineDataSet line = ((LineChart) row.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(beats.size(), line.getEntryCount());
        // The last sample's value must match the last plotted entry, so the plot drops no final
        // point.
        assertEquals(beats.get(beats.size() - 1), line.getEntryForIndex(beats.size() - 1).getY(), 0);
        assertEquals("Heart rate zones", text(row, R.id.level_title));
        assertEquals("Max heart rate : 190", text(row, R.id.level_text));
        // Five zones for heart rate. All of the ride's time falls in the second one.
        assertZones(new float[]{0, 100, 0, 0, 0}, row);
        detail.onBackPressed();
        idle();
        // Back removes the chart fragment, so the next chart call opens a fresh one.
        assertNull(detail.getFragmentManager().findFragmentByTag(RecordChartTimeFragment.TAG));

        // Summary row 5 opens the power chart in the same fragment slot.
        chart = chart(detail, summary, 5);
        row = chart.getAdapter().getView(0, null, chart);
        assertEquals("Power zones", text(row, R.id.level_title));
        assertEquals("FTP : 200", text(row, R.id.level_text));
        // 160 W is 80 % of FTP 200: the third zone
        assertZones(new float[]{0, 0, 100, 0, 0, 0, 0}, row);
        assertEquals(1, chart.getFooterViewsCount());
        // Adapter position 1 is the footer, which is itself a ListView of summary rows.
        ListView footer = (ListView) chart.getAdapter().getView(1, null, chart);
        // Energy is 0.16 kJ per power sample, printed to one decimal. For example, 50 samples give
        // "8.0kj".
        String[] expected = {"160w", "N/A", "N/A", String.format("%.1fkj", 0.16 * detail.data_.mPowerList.size()), "N/A", "N/A"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(footer, i, R.id.summary_text1));
        }
    }

    /** A ride without a speed source keeps speed as "no data" in the summary and the laps. */
    @Test
    public void rideWithoutSpeedShowsNoSpeed() throws Exception {
        MainActivity main = AppStart.home().get();
        // The boolean is false here, against true in the rides that do show a speed.
        Recording.ride(null, false, 2);
        RecordDetailActivity detail = openRide(main);
        // tab returns null when the TabHost has no spec with that tag.
        assertNull("no route tab without a route", tab(detail, "t2"));
        ListView summary = tab(detail, "t1").findViewById(R.id.summary_list);
        assertEquals("Avg speed: N/A", text(summary, 2, R.id.summary_text1));
        assertEquals("Max speed: N/A", text(summary, 2, R.id.summary_text2));
        // The speed row's More button is hidden when there is no speed to show.
        assertEquals(View.INVISIBLE, summary.getAdapter().getView(2, null, summary).findViewById(R.id.btnMore).getVisibility());
        ListView laps = tab(detail, "t3").findViewById(R.id.number_of_turns_list);
        assertEquals("N/A", text(laps, 0, R.id.average_speed_item));
    }

    private static ListView activityList(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selecting the drawer item through the activity's own handler does what a tap on the menu
        // would. idle lets the fragment change finish.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_activity));
        idle();
        return main.findViewById(R.id.recordListView);
    }

    /** Opens the Activity screen, taps the last ride and waits for the detail's tabs. */
    private static RecordDetailActivity openRide(MainActivity main) throws Exception {
        ListView list = activityList(main);
        // Position 0 is the ride tapped. In these tests only one ride exists.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // AppStart.next builds the activity that the tap started.
        final RecordDetailActivity detail = AppStart.next(main, RecordDetailActivity.class).get();
        // Tab specs are added after the detail starts, so the test waits until tab t1 exists
        // before using any tab.
        idleUntil(() -> shadowOf((TabHost) detail.findViewById(R.id.tabHost)).getSpecByTag("t1") != null);
        return detail;
    }

    /**
     * The activity a tab of the detail shows (null without that tab). Robolectric's TabHost keeps the
     * tabs' specs and starts no activity in them, so this plays Android's part: it starts the tab's
     * intent with the detail as its parent.
     */
    private static Activity tab(RecordDetailActivity detail, String tag) throws Exception {
        TabHost.TabSpec spec = shadowOf((TabHost) detail.findViewById(R.id.tabHost)).getSpecByTag(tag);
        if (spec == null) {
            return null;
        }
        Intent intent = shadowOf(spec).getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The parent is set before setup, so it is already in place while the tab's lifecycle
        // runs.
        shadowOf(tab.get()).setParent(detail);
        return tab.setup().get();
    }

    /** Taps a summary row and returns the list of the chart it opens. */
    private static ListView chart(RecordDetailActivity detail, ListView summary, int position) {
        // The position also serves as the item id.
        summary.performItemClick(summary.getAdapter().getView(position, null, summary), position, position);
        idle();
        Fragment chart = detail.getFragmentManager().findFragmentByTag(RecordChartTimeFragment.TAG);
        return chart.getView().findViewById(R.id.chartList_km);
    }

    private static void assertZones(float[] percents, View row) {
        IBarDataSet zones = ((HorizontalBarChart) row.findViewById(R.id.chartLevel)).getData().getDataSetByIndex(0);
        assertEquals(percents.length, zones.getEntryCount());
        for (int i = 0; i < percents.length; i++) {
            // The zone percentages are compared with a tolerance of 0.01.
            assertEquals(percents[i], zones.getEntryForIndex(i).getY(), 0.01);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int position, int id) {
        // The row view is built through the adapter, so a row is found whether or not it is laid
        // out on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The map stand-in keeps its polylines to itself: read them as a test. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones. setAccessible opens private fields.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The ride as stored. Each trainer reading after the first adds 4 turns of the wheel, and every
     * reading was taken by a tick: the screens show this distance.
     */
    private static RecordData stored(long track) {
        RecordData ride = new DatabaseHelper(RuntimeEnvironment.getApplication()).readSummaryRecordDataForTrackID(track);
        // The distance must be exactly 4 × METRES_A_SECOND, within 1e-3, or no test built on it
        // proceeds.
        assertEquals(4 * Recording.METRES_A_SECOND, ride.distance, 1e-3);
        return ride;
    }
}
