/*
 * Exercises the settings screen and the third-party accounts under Robolectric, each test starting
 * from the home activity. The helpers open a drawer item (open), tap list rows by their text
 * (tap), search a view tree for text (shows), and walk through the accounts screens to
 * LoginActivity and back (party, login, finish). The login tests stand in for the browser: they
 * fetch a URL and hand its redirect to the WebViewClient, or call the page's script interface
 * directly, then return LoginActivity's result to ThirdPartyActivity. Checks read the screens,
 * SharedPreferences and DataBaseUtils.
 */
package com.belleria.workout.setting;

import static com.belleria.workout.AppStart.idle;
import static com.belleria.workout.AppStart.idleUntil;
import static com.belleria.workout.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.AppStart;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.common.Constant;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.SyncLog;
import com.belleria.workout.db.DataBaseParameter;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.device.MyDeviceActivity;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

/** Settings and third-party accounts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static MainActivity open(int navItem, String tag) {
        MainActivity main = AppStart.home().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navItem));
        idle();
        // The test fails right here if the drawer item did not show the fragment with the expected
        // tag.
        assertNotNull(main.getFragmentManager().findFragmentByTag(tag));
        return main;
    }

    /** Taps the row of a list whose text (a String item or a map's title) is the given one. */
    private static void tap(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Map rows are matched by their "title_text" entry, and other items are compared
            // directly with equals.
            if (text.equals(item instanceof Map ? ((Map) item).get("title_text") : item)) {
                // No row view is passed; the click is identified only by its position and an id
                // equal to it.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row matched, naming the text that was looked for.
        throw new AssertionError("no row " + text);
    }

    private static ListView settings(MainActivity main) {
        return (ListView) main.getFragmentManager().findFragmentByTag(SettingFragment.TAG).getView().findViewById(R.id.list);
    }

    private static boolean shows(View view, String text) {
        // The match uses contains, so the text may be part of a longer label.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ListView) {
            // ListView rows are built through the adapter, not taken from its children, so rows
            // that are not laid out are searched too.
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (shows(adapter.getView(i, null, (ListView) view), text)) {
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void settingsProfileUnitsLinksAndVersion() {
        MainActivity main = open(R.id.nav_settings, SettingFragment.TAG);
        ListView list = settings(main);
        // The version label is the resource string filled with "1.0".
        assertTrue(shows(list, main.getString(R.string.version, "1.0")));

        tap(list, main.getString(R.string.setting_profile));
        ActivityController<ProfileActivity> profile = next(main, ProfileActivity.class);
        // A new profile starts with an FTP of 200.
        assertEquals("200", ((TextView) profile.get().findViewById(R.id.etFTP)).getText().toString());
        ((TextView) profile.get().findViewById(R.id.etFTP)).setText("250");
        profile.pause().stop().destroy();
        // The edited value is stored by the time the profile activity is destroyed, so getProfile
        // then reads 250.
        assertEquals(250, ProfileActivity.getProfile(main).ftp);

        tap(list, main.getString(R.string.setting_unit));
        ActivityController<UnitSwitchActivity> units = next(main, UnitSwitchActivity.class);
        idle();
        ListView unitList = units.get().findViewById(R.id.list);
        // Taps the second unit row. The later route check expects miles, so this row must be
        // miles.
        unitList.performItemClick(null, 1, 0);
        units.pause().stop().destroy();

        // a route's distance on the route list follows the unit
        MyRoute route = new MyRoute();
        route.setId("r1");
        route.setType("Local");
        route.setName("Ten miles");
        // 16093.44 m is 10 miles at 1609.344 m per mile, so the route list must show "10.00mi".
        route.setDistance(16093.44);
        DataBaseUtils.insertRoute(main, route);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_workout));
        idle();
        ListView workouts = main.getFragmentManager().findFragmentByTag(WorkoutFragment.TAG).getView().findViewById(R.id.list);
        tap(workouts, main.getString(R.string.workout_route_simulation));
        WorkoutListActivity routes = next(main, WorkoutListActivity.class).get();
        assertTrue(shows(routes.getWindow().getDecorView(), "10.00mi"));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        idle();
        list = settings(main);
        tap(list, main.getString(R.string.setting_devices));
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // next start.
        assertEquals(MyDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(list, main.getString(R.string.setting_thirdparty));
        assertEquals(ThirdPartyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The default locale is saved here and restored in finally, so later tests do not run
        // under the Taiwan locale.
        Locale locale = Locale.getDefault();
        try {
            tap(list, main.getString(R.string.setting_terms_of_service));
            Intent terms = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, terms.getAction());
            // Under the default locale, the terms link uses the "us" path.
            assertEquals("https://www.brand.example/us/terms", terms.getDataString());
            // the country TW comes before the language zh
            Locale.setDefault(Locale.TAIWAN);
            tap(list, main.getString(R.string.setting_privacy));
            assertEquals("https://www.brand.example/tw/policy", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Settings, Third-party, then the party's detail. */
    private static ThirdPartyActivity party(String name) {
        MainActivity main = open(R.id.nav_settings, SettingFragment.TAG);
        tap(settings(main), main.getString(R.string.setting_thirdparty));
        ThirdPartyActivity third = next(main, ThirdPartyActivity.class).get();
        // The party is tapped by name in the accounts list, which opens its detail fragment.
        tap((ListView) third.findViewById(R.id.extensions_list), name);
        return third;
    }

    private static View detail(Activity third) {
        return third.getFragmentManager().findFragmentByTag(PartyDetailFragment.TAG).getView();
    }

    /** Taps Log in; the sign-in page is shown in LoginActivity, which is returned. */
    private static LoginActivity login(ThirdPartyActivity third) {
        detail(third).findViewById(R.id.btn_login).performClick();
        // peek leaves the request in place, so finish can later take the same intent as the
        // request to answer.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(third).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands LoginActivity's result back to the party's detail. */
    private static void finish(ThirdPartyActivity third, LoginActivity login) {
        // LoginActivity must have finished itself, which is when its result is set.
        assertTrue(login.isFinishing());
        // receiveResult matches the request by its intent and delivers the login's result code and
        // data to the activity.
        shadowOf(third).receiveResult(shadowOf(third).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void stravaLoginShowsNameStoresSwitchAndLogsOut() throws Exception {
        File data = AppStart.webServer();
        File athlete = new File(data, "www.strava.com/api/v3/athlete");
        athlete.getParentFile().mkdirs();
        // The athlete response holds id 1234 and the first and last name the detail must show.
        Files.write(athlete.toPath(), "{\"id\":1234,\"firstname\":\"Ada\",\"lastname\":\"Rider\"}".getBytes("UTF-8"));

        ThirdPartyActivity third = party("Strava");
        LoginActivity login = login(third);
        // the browser's part: the stand-in's sign-in page redirects with a code
        WebView web = login.findViewById(R.id.web_view);
        // Redirects are not followed, so the Location header can be handed to the WebViewClient as
        // the browser would.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        finish(third, login);

        TextView user = detail(third).findViewById(R.id.tv_user);
        // The user name is filled in after a request, so the test waits for it.
        idleUntil(() -> user.getText().toString().equals("Ada Rider"));
        assertEquals("Ada Rider", user.getText().toString());
        assertTrue(DataBaseUtils.queryParty_name(third, "Strava").isLoginStatus());
        // The athlete id from the response is stored as the string "1234".
        assertEquals("1234", third.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).getString(Constant.Strava_AthleteId, ""));

        detail(third).findViewById(R.id.sw_get_route).performClick();
        assertTrue(DataBaseUtils.queryParty_name(third, "Strava").isGetRoute());

        // Back pops the detail (Robolectric's Activity.onBackPressed only finishes, so its part is played here)
        assertFalse(((PartyDetailFragment) third.getFragmentManager().findFragmentByTag(PartyDetailFragment.TAG)).onBackPressed());
        third.getFragmentManager().popBackStackImmediate();
        // After Back, the accounts list shows the linked user's name.
        assertTrue(shows(third.findViewById(R.id.extensions_list), "Ada Rider"));

        // the account's sync log (an upload's row), which logging out clears
        DataBaseUtils.insertSyncLog(third, new SyncLog("1", 0, DataBaseParameter.SOURCE_TYPE_Strava, 0, "", "Morning ride", 0, 1, ""));
        tap((ListView) third.findViewById(R.id.extensions_list), "Strava");
        ListView log = detail(third).findViewById(R.id.list_synclog);
        // A log row reads as its number, a dot, the activity label, a colon, then the title.
        assertTrue(shows(log, "1." + third.getString(R.string.activity) + ":Morning ride"));
        // While logged in, the same button logs out.
        detail(third).findViewById(R.id.btn_login).performClick();
        assertEquals(third.getString(R.string.party_not_linked), ((TextView) detail(third).findViewById(R.id.tv_user)).getText().toString());
        assertEquals(0, log.getAdapter().getCount());
        assertFalse(DataBaseUtils.queryParty_name(third, "Strava").isGetRoute());
        // After logout the stored user name is empty.
        assertEquals("", PartyDetailFragment.GetUserName(third, "Strava"));
    }

    @Test
    public void belleriaTokenFromScriptAndFailedProfileStaysUnlinked() throws Exception {
        // Only the server is needed here; no response file is written for this test.
        AppStart.webServer();
        // Home's "Get more plans" on a day without items opens the accounts
        MainActivity main = AppStart.home().get();
        main.findViewById(R.id.layoutGetPlan).performClick();
        ThirdPartyActivity third = next(main, ThirdPartyActivity.class).get();
        ListView parties = third.findViewById(R.id.extensions_list);
        tap(parties, "Belleria");
        LoginActivity login = login(third);
        // the WebView reports the login page started; no script runs here: the page's call of
        // the app's interface is made as the page makes it
        WebView web = login.findViewById(R.id.web_view);
        assertEquals(Constant.login_url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, Constant.login_url, null);
        // The interface is looked up by the name the page calls it by.
        Object page = shadowOf(web).getJavascriptInterface("javaScriptCallToApp");
        Method sendToken = page.getClass().getMethod("sendToken", String.class);
        // getMethod finds only public methods; setAccessible lets invoke reach the method even
        // when its class is not public.
        sendToken.setAccessible(true);
        // The token, user id, account and nick name arrive as one JSON string, as the page sends
        // them.
        sendToken.invoke(page, "{\"token\":\"t1\",\"userId\":\"7\",\"account\":\"ada@example.com\",\"nickName\":\"Ada\"}");
        finish(third, login);
        TextView user = detail(third).findViewById(R.id.tv_user);
        idleUntil(() -> user.getText().toString().equals("Ada"));
        assertEquals("Ada", user.getText().toString());
        assertEquals("t1", third.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).getString(Constant.Belleria_Token, ""));
        assertTrue(DataBaseUtils.queryParty_name(third, "Belleria").isLoginStatus());

        // TrainingPeaks signs in, but the server has no athlete profile: the account stays unlinked
        third.getFragmentManager().popBackStackImmediate();
        tap(parties, "TrainingPeaks");
        login = login(third);
        web = login.findViewById(R.id.web_view);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // Unlike the first login test, the status code is not checked; only the redirect target is
        // handed on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorize.getHeaderField("Location"));
        finish(third, login);
        // The failure is reported by a toast after the profile request, so the test waits for one.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(third.getString(R.string.party_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(DataBaseUtils.queryParty_name(third, "TrainingPeaks").isLoginStatus());
        assertEquals("", PartyDetailFragment.GetUserName(third, "TrainingPeaks"));
    }
}
