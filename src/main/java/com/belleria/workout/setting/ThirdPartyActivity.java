/*
 * Lists the third-party accounts stored through DataBaseUtils and opens a PartyDetailFragment over
 * the list for the tapped row. When the party table is empty on entry, three named rows are
 * inserted first. A back-stack listener reloads the list and resets the title once the detail
 * fragment is gone, so changes made there, such as a linked user name, show up. The launching
 * intent may name a party under "PartyName" to open its detail directly, but only on a fresh
 * start.
 */
package com.belleria.workout.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.adapter.MySimpleAdapter;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.db.DataBaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartyActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "ThirdPartyActivity";

    private ListView mlistView;

    /**
     * Holds the rows in the same order as the adapter data, so a click position indexes it
     * directly; refreshData reloads it from the database.
     */
    private List<PartyData> mlist;

    /**
     * After recreation the fragment manager restores a detail fragment that was open, so the
     * PartyName extra must not add a second one.
     */
    private boolean mRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();

        mRestored = savedInstanceState != null;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    private void findContentView() {
        mlistView = (ListView) findViewById(R.id.extensions_list);
    }

    private void setViewListener() {
        mlistView.setOnItemClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void init() {

        setTitle(R.string.setting_thirdparty);

        this.mlist = new ArrayList<>();

        // Seeding runs only against an empty table; rows are inserted in mlist order, and
        // refreshData then replaces mlist with what the database returns.
        if (DataBaseUtils.queryAllParty(this).isEmpty()) {
            PartyData belleria = new PartyData();
            PartyData strava = new PartyData();
            PartyData trainingPeaks = new PartyData();

            belleria.setPartyName("Belleria");
            strava.setPartyName("Strava");
            trainingPeaks.setPartyName("TrainingPeaks");

            mlist.add(strava); // put Strava first
            mlist.add(belleria);
            mlist.add(trainingPeaks);

            for (PartyData partyData : mlist) {
                DataBaseUtils.insertParty(this, partyData);
            }
        }

        refreshData();

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d(TAG, "onBackStackChanged");
                // The listener also fires when the detail fragment is added, so the reload happens
                // only once it has been popped.
                if (getFragmentManager().findFragmentByTag(PartyDetailFragment.TAG) == null) {
                    setTitle(R.string.setting_thirdparty);
                    refreshData();
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null && !mRestored) {
            Bundle extra = intent.getExtras();
            if (extra != null && extra.containsKey("PartyName")) {
                // Looked up in the list just loaded by refreshData; a name with no matching row is
                // ignored.
                PartyData partyData = getPartyData(extra.getString("PartyName"));
                if (partyData != null) {
                    gotoPartyDetail(partyData);
                }
            }
        }
    }

    private void gotoPartyDetail(PartyData data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PartyData", data);
        Fragment fragment = new PartyDetailFragment();
        fragment.setArguments(bundle);
        // add rather than replace keeps the list beneath it, and the back-stack entry lets Back
        // remove the fragment again.
        getFragmentManager().beginTransaction().add(R.id.container, fragment, PartyDetailFragment.TAG).addToBackStack(null).commit();
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");
        mlist.clear();
        mlist.addAll(DataBaseUtils.queryAllParty(this));
        List<Map<String, String>> data = getPartyInfoList(mlist);
        final MySimpleAdapter adapter = new MySimpleAdapter(this, data);
        mlistView.setAdapter(adapter);
    }

    /**
     * Exact, case-sensitive comparison with the stored name; null when nothing matches.
     */
    private PartyData getPartyData(String partyName) {
        for (PartyData party : mlist) {
            if (party.getPartyName().equals(partyName)) {
                return party;
            }
        }
        return null;
    }

    /**
     * A null list gives an empty result rather than an exception.
     */
    private List<Map<String, String>> getPartyInfoList(List<PartyData> list) {
        List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();

        if (list == null) {
            return datalist;
        }

        for (PartyData party : list) {
            // Each row gets the party's local name as title, and a subtitle only when a non-empty
            // user name is stored, so rows without one show the title alone.
            String partyName = Utils.getPartyDataLocalName(this, party);
            String userName = PartyDetailFragment.GetUserName(this, party.getPartyName());

            Map<String, String> data = new HashMap<String, String>();
            data.put("title_text", partyName);
            if (userName != null && !TextUtils.isEmpty(userName)) {
                data.put("msg_text", userName);
            }
            datalist.add(data);
        }

        return datalist;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The detail fragment gets the first chance to consume Back; otherwise the list title is
        // restored and the default Back pops the fragment or finishes the activity.
        PartyDetailFragment fragment = (PartyDetailFragment) getFragmentManager().findFragmentByTag(PartyDetailFragment.TAG);
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        setTitle(R.string.setting_thirdparty);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because mlist and the adapter data come from the same list in the same order.
        gotoPartyDetail(mlist.get(position));
    }

    private void uninit() {

    }
}
