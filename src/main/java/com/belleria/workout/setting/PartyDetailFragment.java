/*
 * Shows one linked service's account and switches, and handles linking and unlinking it.
 * onActivityCreated reads the PartyData argument, then init fills the views through refreshUI
 * before setViewListener attaches the listeners. Login opens LoginActivity, and a worker thread
 * turns its result into stored account values through saveLogin. For Strava and TrainingPeaks,
 * saveLogin first exchanges the code for a token and reads the profile over HTTP, and the UI is
 * then refreshed on the main thread. Logout removes the party's stored values, its sync log and
 * the web data. The shared PartyData is changed by the switches and the login result, and each
 * change is written back with updateParty.
 */
package com.belleria.workout.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.workout.LocalService;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.SyncLogAdapter;
import com.belleria.workout.common.Constant;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.db.DataBaseParameter;
import com.belleria.workout.db.DataBaseUtils;

import org.json.JSONObject;






import java.net.URLEncoder;

/**
 * One linked service's detail, added by ThirdPartyActivity with the argument "PartyData". The
 * signed-in account's values are kept in the "PartyDetail" preferences under the keys of
 * Constant; the login state and the switches in Table_Party (updateParty).
 */
public class PartyDetailFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "PartyDetailFragment";

    /**
     * This must match the check in onActivityResult, which ignores any other request code.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * The app's registration with Strava and TrainingPeaks is not part of these sources. Their
     * sign-in pages redirect to REDIRECT_URL with a code, which LoginActivity catches.
     */
    private static final String CLIENT_ID = "belleria-workout", CLIENT_SECRET = "";
    /**
     * The same value goes into both the authorize URL and the token request, because OAuth servers
     * compare the two and reject a mismatch.
     */
    private static final String REDIRECT_URL = "https://www.vendor.example/oauth/callback";

    /**
     * The authorize pages open in LoginActivity, the token URLs take the form POST from
     * requestToken, and the athlete and profile URLs are read with the new access token.
     */
    private static final String STRAVA_AUTHORIZE_URL = "https://www.strava.com/oauth/authorize";
    private static final String STRAVA_TOKEN_URL = "https://www.strava.com/oauth/token";
    private static final String STRAVA_ATHLETE_URL = "https://www.strava.com/api/v3/athlete";
    private static final String TP_AUTHORIZE_URL = "https://oauth.trainingpeaks.com/OAuth/Authorize";
    private static final String TP_TOKEN_URL = "https://oauth.trainingpeaks.com/oauth/token";
    private static final String TP_PROFILE_URL = "https://api.trainingpeaks.com/v1/athlete/profile";

    /**
     * Set in onActivityCreated. Every handler below reads or changes it and writes it back with
     * updateParty.
     */
    private PartyData mParty;

    private TextView mtvUser;
    private Button mbtnLogin;
    private Switch mswAutoUpload, mswGetRoute, mswGetCourse;
    private ListView mlvSyncLog;

    /**
     * The user name shown for the party's signed-in account, or null for an unknown party. It is
     * empty while nobody is signed in.
     */
    public static String GetUserName(Context context, String partyName) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        if (Constant.PartyName_Belleria.equals(partyName)) {
            return sp.getString(Constant.Belleria_NickName, "");
        } else if (Constant.PartyName_BelleriaCN.equals(partyName)) {
            return sp.getString(Constant.BelleriaCN_NickName, "");
        } else if (Constant.PartyName_Strava.equals(partyName)) {
            // trim drops the joining space when a part is missing: first name Ann with no last
            // name gives "Ann", and with neither part the result is an empty string.
            return (sp.getString(Constant.Strava_FirstName, "") + " " + sp.getString(Constant.Strava_LastName, "")).trim();
        } else if (Constant.PartyName_TrainingPeaks.equals(partyName)) {
            return (sp.getString(Constant.TrainingPeaks_FirstName, "") + " " + sp.getString(Constant.TrainingPeaks_LastName, "")).trim();
        } else if (Constant.PartyName_Xingzhe.equals(partyName)) {
            return sp.getString(Constant.Xingzhe_UserName, "");
        }
        // Any other party name, null included, ends here, because each check calls equals on the
        // constant.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partydetail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here because init needs it, and by this point onViewCreated has already found the
        // views.
        mParty = (PartyData) getArguments().getSerializable("PartyData");
        // init runs before setViewListener, so the setChecked calls in its first refreshUI reach
        // no listener and write nothing to the database.
        init();
        setViewListener();
    }

    private void findContentView(View view) {
        mtvUser = (TextView) view.findViewById(R.id.tv_user);
        mbtnLogin = (Button) view.findViewById(R.id.btn_login);
        mswAutoUpload = (Switch) view.findViewById(R.id.sw_auto_upload);
        mswGetRoute = (Switch) view.findViewById(R.id.sw_get_route);
        mswGetCourse = (Switch) view.findViewById(R.id.sw_get_course);
        mlvSyncLog = (ListView) view.findViewById(R.id.list_synclog);
    }

    private void setViewListener() {
        mbtnLogin.setOnClickListener(this);
        mswAutoUpload.setOnCheckedChangeListener(this);
        mswGetRoute.setOnCheckedChangeListener(this);
        mswGetCourse.setOnCheckedChangeListener(this);
    }

    private void init() {
        getActivity().setTitle(Utils.getPartyDataLocalName(getActivity(), mParty));
        // Routes come from Strava and Belleria, courses from TrainingPeaks.
        boolean tp = Constant.PartyName_TrainingPeaks.equals(mParty.getPartyName());
        mswGetRoute.setVisibility(tp ? View.GONE : View.VISIBLE);
        mswGetCourse.setVisibility(tp ? View.VISIBLE : View.GONE);
        refreshUI();
    }

    private void refreshUI() {
        // Signed out, the switches still show the stored values, but they are disabled so they
        // cannot be changed.
        boolean login = mParty.isLoginStatus();
        mtvUser.setText(login ? GetUserName(getActivity(), mParty.getPartyName()) : getString(R.string.party_not_linked));
        mbtnLogin.setText(login ? R.string.party_logout : R.string.party_login);
        mswAutoUpload.setChecked(mParty.isAutoUpload());
        mswGetRoute.setChecked(mParty.isGetRoute());
        mswGetCourse.setChecked(mParty.isGetCourse());
        mswAutoUpload.setEnabled(login);
        mswGetRoute.setEnabled(login);
        mswGetCourse.setEnabled(login);
        // A new adapter is built on each refresh, so a log deleted by logout disappears from the
        // list. The query picks the log by getSourceType.
        mlvSyncLog.setAdapter(new SyncLogAdapter(getActivity(), DataBaseUtils.querySyncLog(getActivity(), getSourceType(), "-1")));
    }

    @Override
    public void onClick(View v) {
        // One button does both jobs. The label set by refreshUI matches the login state checked
        // here, so it tells which action a click takes.
        if (v == mbtnLogin) {
            if (mParty.isLoginStatus()) {
                logout();
            } else {
                startActivityForResult(getLoginIntent(), REQUEST_LOGIN);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked notifies only when the state really changes, so refreshUI's calls with the
        // stored values do not land here.
        if (buttonView == mswAutoUpload) {
            mParty.setAutoUpload(isChecked);
        } else if (buttonView == mswGetRoute) {
            mParty.setGetRoute(isChecked);
        } else if (buttonView == mswGetCourse) {
            mParty.setGetCourse(isChecked);
        }
        // Writes the whole PartyData, login state included, on the main thread.
        DataBaseUtils.updateParty(getActivity(), mParty);
    }

    private Intent getLoginIntent() {
        String name = mParty.getPartyName();
        // Parties other than Strava and TrainingPeaks sign in through Constant.login_url
        // unchanged.
        String loginUrl = Constant.login_url;
        if (Constant.PartyName_Strava.equals(name)) {
            loginUrl = getAuthorizeUrl(STRAVA_AUTHORIZE_URL, "read_all,activity:write");
        } else if (Constant.PartyName_TrainingPeaks.equals(name)) {
            loginUrl = getAuthorizeUrl(TP_AUTHORIZE_URL, "athlete:profile workouts:read workouts:details file:write");
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_NAME, name);
        intent.putExtra(LoginActivity.EXTRA_LOGIN_URL, loginUrl);
        intent.putExtra(LoginActivity.EXTRA_REDIRECT_URL, REDIRECT_URL);
        return intent;
    }

    private static String getAuthorizeUrl(String url, String scope) {
        // Uri.Builder percent-encodes each value, so the spaces in the TrainingPeaks scope and the
        // colons and slashes in the redirect arrive escaped. The parameters keep this order.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URL)
                .appendQueryParameter("scope", scope)
                .build().toString();
    }

    /**
     * Belleria's page sends its token from script; Strava's and TrainingPeaks' pages redirect with
     * a code, exchanged here for a token before the user's profile is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the party and its stored values unchanged.
        if (requestCode != REQUEST_LOGIN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // saveLogin picks which of the two it uses by party name: the code for Strava and
        // TrainingPeaks, the token for PartyName_Belleria.
        final String code = data.getStringExtra(LoginActivity.RESULT_CODE);
        final String token = data.getStringExtra(LoginActivity.RESULT_TOKEN);
        // The application context and a Handler bound to the main thread are taken before the
        // thread starts, because getActivity may return null if the fragment detaches while the
        // network runs.
        final Context context = getActivity().getApplicationContext();
        final Handler handler = new Handler();
        // Android refuses network calls on the main thread, so the token exchange and profile read
        // run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = saveLogin(context, mParty.getPartyName(), code, token);
                if (success) {
                    // mParty and the database are changed on the worker thread; refreshUI reads
                    // them later on the main thread.
                    mParty.setLoginStatus(true);
                    DataBaseUtils.updateParty(context, mParty);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The Toast uses the application context, so it still shows if the
                        // fragment has gone.
                        if (!success) {
                            Toast.makeText(context, R.string.party_login_failed, Toast.LENGTH_SHORT).show();
                        }
                        // isAdded guards refreshUI, because its getActivity and getString calls
                        // need an attached fragment.
                        if (isAdded()) {
                            refreshUI();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * All values go into one editor, and commit is reached only after every request and parse has
     * succeeded. Any exception returns false before commit, so a failed sign-in leaves the stored
     * values as they were. Unsupported party names also return false. Otherwise the result is
     * whether commit succeeded.
     */
    private static boolean saveLogin(Context context, String partyName, String code, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).edit();
        try {
            if (Constant.PartyName_Belleria.equals(partyName)) {
                // The page sends the signed-in account as JSON.
                JSONObject account = new JSONObject(token);
                // getString throws when "token" is missing, which fails the login; the other
                // fields fall back to empty strings through optString.
                editor.putString(Constant.Belleria_Token, account.getString("token"));
                editor.putString(Constant.Belleria_UserId, account.optString("userId"));
                editor.putString(Constant.Belleria_Account, account.optString("account"));
                editor.putString(Constant.Belleria_NickName, account.optString("nickName"));
            } else if (Constant.PartyName_Strava.equals(partyName)) {
                // The code is exchanged first, and the access token from that exchange authorizes
                // the athlete request.
                String accessToken = requestToken(STRAVA_TOKEN_URL, code).getString("access_token");
                JSONObject athlete = request(STRAVA_ATHLETE_URL, null, accessToken);
                editor.putString(Constant.Strava_Code, code);
                editor.putString(Constant.Strava_Token, accessToken);
                // Both keys store the same athlete id.
                editor.putString(Constant.Strava_Id, athlete.optString("id"));
                editor.putString(Constant.Strava_AthleteId, athlete.optString("id"));
                editor.putString(Constant.Strava_Email, athlete.optString("email"));
                editor.putString(Constant.Strava_FirstName, athlete.optString("firstname"));
                editor.putString(Constant.Strava_LastName, athlete.optString("lastname"));
            } else if (Constant.PartyName_TrainingPeaks.equals(partyName)) {
                // The whole token reply is kept because its token type, refresh token, expiry and
                // scope are stored below.
                JSONObject tokens = requestToken(TP_TOKEN_URL, code);
                String accessToken = tokens.getString("access_token");
                JSONObject athlete = request(TP_PROFILE_URL, null, accessToken);
                editor.putString(Constant.TrainingPeaks_code, code);
                editor.putString(Constant.TrainingPeaks_access_token, accessToken);
                editor.putString(Constant.TrainingPeaks_token_type, tokens.optString("token_type"));
                editor.putString(Constant.TrainingPeaks_refresh_token, tokens.optString("refresh_token"));
                editor.putString(Constant.TrainingPeaks_expires_in, tokens.optString("expires_in"));
                editor.putString(Constant.TrainingPeaks_scope, tokens.optString("scope"));
                editor.putString(Constant.TrainingPeaks_Id, athlete.optString("Id"));
                editor.putString(Constant.TrainingPeaks_Email, athlete.optString("Email"));
                editor.putString(Constant.TrainingPeaks_FirstName, athlete.optString("FirstName"));
                editor.putString(Constant.TrainingPeaks_LastName, athlete.optString("LastName"));
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "login " + partyName + " failed: " + e);
            return false;
        }
        // commit writes synchronously, which is acceptable on this worker thread, and reports
        // whether the values reached storage.
        return editor.commit();
    }

    private static JSONObject requestToken(String url, String code) throws Exception {
        // Only code and redirect_uri are URL-encoded; the client id and secret go into the form as
        // they are.
        String form = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8")
                + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8");
        // No access token is sent; the client id and secret in the form identify the app to the
        // token server.
        return request(url, form, null);
    }

    /** POSTs the form when one is given, else GETs; the reply must be a JSON object. */
    private static JSONObject request(String url, String form, String accessToken) throws Exception {
        // A reply that is not a JSON object throws JSONException, and saveLogin turns that into a
        // failed login.
        return new JSONObject(form == null ? LocalService.httpGet(url, accessToken)
                : LocalService.httpPost(url, accessToken, "application/x-www-form-urlencoded", form.getBytes("UTF-8")));
    }

    /**
     * Clears the party's keys (each starts with its name and "_"), its login state and switches,
     * its sync log, and the web cookies and cache.
     */
    /** The sync log and the routes name a party by its source code. */
    private String getSourceType() {
        switch (mParty.getPartyName()) {
            case Constant.PartyName_Strava:
                return DataBaseParameter.SOURCE_TYPE_Strava;
            case Constant.PartyName_TrainingPeaks:
                return DataBaseParameter.SOURCE_TYPE_TrainingPeaks;
            // Every other party, PartyName_Belleria, PartyName_BelleriaCN and PartyName_Xingzhe
            // included, maps to the Belleria source type.
            default:
                return DataBaseParameter.SOURCE_TYPE_Belleria;
        }
    }

    private void logout() {
        Context context = getActivity();
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The removals go into the editor and take effect only at commit, after the loop ends.
        for (String key : sp.getAll().keySet()) {
            // Because of the "_", a party whose name merely begins with this one's matches only if
            // that name is followed by "_" at this point.
            if (key.startsWith(mParty.getPartyName() + "_")) {
                editor.remove(key);
            }
        }
        editor.commit();
        mParty.setLoginStatus(false);
        DataBaseUtils.updateParty(context, mParty);
        // The log is deleted by source type, so parties that map to the same type in getSourceType
        // lose their shared log together.
        DataBaseUtils.deleteSyncLog(context, getSourceType());
        ((MainApplication) context.getApplicationContext()).cleanCookieAndCache();
        // Redraws with login false: the user line shows not linked, the switches are disabled, and
        // the log list is rebuilt from the emptied log.
        refreshUI();
    }

    /**
     * Called by the activity first on Back; true when this fragment handled it.
     */
    public boolean onBackPressed() {
        // Nothing is intercepted here; false leaves Back to the activity.
        return false;
    }
}
