/*
 * Lets the user pick which metric one dashboard slot shows, and stores the pick in the
 * "Dashboard_Setting" shared preferences. The arguments give the dashboard kind (Value or Chart),
 * the page, the slot position and the type now shown. init builds the list of metrics for that
 * kind and highlights the current one. Taps only change the in-memory selection, and
 * onBackPressed, called by the host activity, writes it out. Each page and kind is stored as one
 * comma-separated string of type ids under a key such as "0_Value_list", filled from
 * getDefaultSetting on first read.
 */
package com.belleria.workout.go;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.workout.R;
import com.belleria.workout.adapter.DashboardSettingAdapter;
import com.belleria.workout.data.Dashboard;

import java.util.ArrayList;
import java.util.List;

public class DashboardSettingFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = DashboardSettingFragment.class.getSimpleName();
    /**
     * Defaults stay in effect when the arguments lack either the DashboardType or the page key.
     */
    private DashboardType mType  = DashboardType.Value;
    private int mPage = 0;
    /**
     * mposition is the index of the edited slot within the page's comma-separated list.
     */
    private int mdashboard_type, mposition;
    /**
     * Starts equal to mdashboard_type, so backing out without a tap finds no change and writes
     * nothing.
     */
    private int mselected_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the page, position and selection fields across
        // configuration changes.
        setRetainInstance(true);

        setViewListener();
        init();
    }

    @Override
    public void onResume() {

        super.onResume();
        getActivity().setTitle(R.string.setting);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        uninit();
    }

    @Override
    public void onClick(View v) {}

    private void init() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            final boolean containsDashboardType = bundle.containsKey("DashboardType");
            final boolean containsPage = bundle.containsKey("page");
            // Both keys must be present; otherwise every field keeps its initial value, including
            // a selected type of 0.
            if (containsDashboardType && containsPage) {
                // Any value other than Value, including a missing one, selects Chart.
                if ((DashboardType) bundle.getSerializable("DashboardType") == DashboardType.Value )
                    mType = DashboardType.Value;
                else
                    mType = DashboardType.Chart;
                mPage = bundle.getInt("page", 0);
                // The type and position fall back to the timer type and slot 0 when their keys are
                // absent.
                mdashboard_type = bundle.getInt("dashboard_type", Dashboard.TYPE_timerTimeMS);
                mposition = bundle.getInt("position", 0);
                mselected_type = mdashboard_type;

            }
        }

        final List<Dashboard> list = new ArrayList<>();
        {
            // Chart dashboards offer the same metrics as Value ones except timer and total
            // distance.
            if(mType == DashboardType.Value) {
                list.add(new Dashboard(Dashboard.TYPE_timerTimeMS, ""));
                list.add(new Dashboard(Dashboard.TYPE_totalDistM, ""));
                list.add(new Dashboard(Dashboard.TYPE_cadence, ""));
                list.add(new Dashboard(Dashboard.TYPE_speedKMH, ""));
                list.add(new Dashboard(Dashboard.TYPE_kilocalorie, ""));
                list.add(new Dashboard(Dashboard.TYPE_heartRate, ""));
                list.add(new Dashboard(Dashboard.TYPE_power, ""));
                list.add(new Dashboard(Dashboard.TYPE_3sPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_30sPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_3MinsPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_20MinsPower, ""));
            } else if(mType == DashboardType.Chart) {
                list.add(new Dashboard(Dashboard.TYPE_cadence, ""));
                list.add(new Dashboard(Dashboard.TYPE_speedKMH, ""));
                list.add(new Dashboard(Dashboard.TYPE_kilocalorie, ""));
                list.add(new Dashboard(Dashboard.TYPE_heartRate, ""));
                list.add(new Dashboard(Dashboard.TYPE_power, ""));
                list.add(new Dashboard(Dashboard.TYPE_3sPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_30sPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_3MinsPower, ""));
                list.add(new Dashboard(Dashboard.TYPE_20MinsPower, ""));
            }
        }

        final ListView listView = (ListView) getView().findViewById(R.id.list);
        final DashboardSettingAdapter adapter = new DashboardSettingAdapter(getActivity(), list);
        // Highlights the type the slot already shows before any tap.
        adapter.setSelectedType(mdashboard_type);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dashboard item = adapter.getItem(position);
                // Only the field and the highlight change here; storing waits until back is
                // pressed.
                mselected_type = item.type;
                adapter.setSelectedType(item.type);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu so that no option items show while this fragment is in front.
        menu.clear();
    }

    public boolean onBackPressed() {
        // Returns false so the activity goes on to its default back handling.
        setDashboardSetting(getActivity(), mPage, mType, mposition, mselected_type);
        return false;
    }

    /**
     * Reads the slot's stored type and rewrites only when it differs. The whole list is split, one
     * entry is replaced, and the result is joined again; for example "5,7" with position 1 set to
     * 9 becomes "5,9". Returns true only when something was written. Position must be within the
     * stored list, or the array write fails.
     */
    private boolean setDashboardSetting(Context context, int page, DashboardType type, int position, int selected_type) {
        int lastSelected = getDashboardSetting(context, page, type, position);
        if ( lastSelected != selected_type ) {
            String settingList = getDashboardSetting(context, page, type);
            // Null when the page and kind have no stored or default list, for example Chart page
            // 0; in that case nothing is saved.
            if ( settingList != null ) {
                String[] newlist = settingList.split(",");
                newlist[position] = "" + selected_type;

                String result = "";
                for (String str : newlist) {
                    result += str;
                    result += ",";
                }
                // Drops the trailing comma left by the join loop.
                result = result.substring(0, result.length()-1);

                SharedPreferences preferences = context.getSharedPreferences("Dashboard_Setting", Context.MODE_PRIVATE);

                String key = null;
                if(type == DashboardType.Value)
                    key = String.format("%d_Value_list", page);
                else if(type == DashboardType.Chart)
                    key = String.format("%d_Chart_list", page);
                // commit() writes synchronously before the activity finishes.
                preferences.edit().putString(key, result).commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored list for a page and kind, seeding the default on first access. With no
     * default, putString receives null, which SharedPreferences treats as a removal, so the key
     * stays absent and null is returned.
     */
    public static String getDashboardSetting(Context context, int page, DashboardType type) {

        SharedPreferences preferences = context.getSharedPreferences("Dashboard_Setting", Context.MODE_PRIVATE);

        String key = null;
        if(type == DashboardType.Value)
            key = String.format("%d_Value_list", page);
        else if(type == DashboardType.Chart)
            key = String.format("%d_Chart_list", page);

        if(!preferences.contains(key)) {
            preferences.edit().putString(key, getDefaultSetting(page, type)).commit();
        }

        String list = preferences.getString(key, null);
        Log.d(TAG, key + " / " + list);

        return list;
    }

    /**
     * Returns the type id at one slot, or 0 when there is no list, the position is out of range or
     * the entry is not a number.
     */
    private int getDashboardSetting(Context context, int page, DashboardType type, int position ) {
        String settingList = getDashboardSetting(context, page, type);
        if ( settingList == null )
            return 0;
        String[] newlist = settingList.split(",");
        try {
            return Integer.parseInt(newlist[position]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Defaults are two Value slots on page 0, four Value slots on page 1 and two Chart slots on
     * page 1; every other page and kind has none.
     */
    private static String getDefaultSetting(int page, DashboardType type) {
        StringBuilder setting_list = new StringBuilder();
        if(type == DashboardType.Value) {
            if(page == 0) {
                setting_list.append(String.format("%d,%d", Dashboard.TYPE_timerTimeMS, Dashboard.TYPE_totalDistM));
            }else if(page == 1) {
                setting_list.append(String.format("%d,%d,%d,%d", Dashboard.TYPE_timerTimeMS, Dashboard.TYPE_totalDistM, Dashboard.TYPE_cadence, Dashboard.TYPE_speedKMH));
            }

        } else if(type == DashboardType.Chart) {
            if(page == 1) {
                setting_list.append(String.format("%d,%d", Dashboard.TYPE_heartRate, Dashboard.TYPE_power));
            }

        }
        // An empty builder means no default, which callers see as null.
        return setting_list.length() > 0 ? setting_list.toString() : null;
    }

    private void findContentView() {
        //something find in here if create more view.
    }

    private void setViewListener() {
        //something listener in here if create more listener.
    }

    private void uninit() {
        //something un-initial in here if initial more data or thread.

    }
}
