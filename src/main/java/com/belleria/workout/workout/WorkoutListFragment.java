/*
 * Shows one list of workout plans or saved routes, picked by the "title" argument, and lets the
 * user open, start or hide entries. After the views are found, the fragment binds to LocalService
 * and fills a list shared with the adapter from the database. When the service connects it
 * registers four download listeners, and each one refreshes the list and resets the swipe
 * indicator. A pull-to-refresh only asks the service to download plans, so new rows appear only
 * when one of those listener callbacks fires. Teardown in onDestroyView unregisters the listeners
 * and unbinds, but only if the connection was made.
 */
package com.belleria.workout.workout;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.workout.LocalService;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.WorkoutListAdapter;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.Topics;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.route.RouteDetailActivity;
import com.belleria.workout.training.ItemDetailActivity;
import com.belleria.workout.training.trainingpeaks.TPDownloadFinishedListener;
import com.belleria.workout.view.MyDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkoutListFragment extends Fragment implements View.OnClickListener, ListView.OnItemClickListener, WorkoutListAdapter.WorkoutListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = WorkoutListFragment.class.getSimpleName();
    private SwipeRefreshLayout mswipeRefreshLayout;
    private ListView mlistView;
    private WorkoutListAdapter mAdapter;
    /**
     * Same list object the adapter was built with; refreshData clears and refills it in place, so
     * the adapter sees changes after notifyDataSetChanged. It holds Plan or MyRoute objects,
     * depending on the title.
     */
    private ArrayList<Object> mlist;
    private LocalService mService;
    /**
     * Set true only in onServiceConnected, so uninit never calls into a null mService.
     */
    private boolean mbBindService = false;
    /**
     * Set to "power" or "hrm" in onResume and passed as the "Accessories" extra to the detail and
     * go screens; it stays null for any other title, such as route simulation.
     */
    private String mAccessories = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workoutlist, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        // View lookup happens here because getView() returns the inflated layout only after
        // onCreateView has returned.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across activity recreation, so the fields survive while the
        // views are rebuilt.
        setRetainInstance(true);
        // Needs mlistView and mswipeRefreshLayout from findContentView, and init then sets the
        // adapter on the same list view.
        setViewListener();
        init();
    }

    private void findContentView() {
        mlistView = (ListView) getView().findViewById(R.id.list);
        mswipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
    }

    private void setViewListener() {
        mlistView.setOnItemClickListener(this);
        mswipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a "title" argument. String.matches tests the whole title against the resource
        // string read as a regular expression.
        String title = getArguments().getString("title");
        if (title.matches(getString(R.string.workout_power))){
            mAccessories = "power";
        } else if (title.matches(getString(R.string.workout_hrm))){
            mAccessories = "hrm";
        }
        getActivity().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        uninit();
    }

    private void init(){
        Intent serviceIntent = new Intent(getActivity(), LocalService.class);
        // Binding completes asynchronously, so mService and the download listeners are not ready
        // when refreshData runs just below.
        getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        mlist = new ArrayList<>();
        mAdapter = new WorkoutListAdapter(getActivity(), mlist, this);
        mlistView.setAdapter(mAdapter);
        // Loads rows synchronously from the database on the calling thread, without waiting for
        // the service.
        refreshData();
    }

    private void refreshData() {
        // Example: if the title equals the workout_hrm string, plans whose _accessories contain
        // "hrm" in any case are shown, so "HRM,power" appears in both the power and hrm lists. Any
        // other title leaves the list unchanged.
        String title = getArguments().getString("title", "");

        if (title.matches(getString(R.string.workout_power))){
            List<Plan> tmplist = null;
            tmplist = DataBaseUtils.queryAllData(getActivity(), "_accessories LIKE '%power%' COLLATE NOCASE", null);
            mlist.clear();
            mlist.addAll(tmplist);
            mAdapter.notifyDataSetChanged();
        } else if (title.matches(getString(R.string.workout_hrm))){
            List<Plan> tmplist = null;
            tmplist = DataBaseUtils.queryAllData(getActivity(), "_accessories LIKE '%hrm%' COLLATE NOCASE", null);
            mlist.clear();
            mlist.addAll(tmplist);
            mAdapter.notifyDataSetChanged();
        } else if (title.matches(getString(R.string.workout_route_simulation))){
            List<MyRoute> routeList = null;
            routeList = DataBaseUtils.readMyRoute(getActivity());
            mlist.clear();
            mlist.addAll(routeList);
            mAdapter.notifyDataSetChanged();

            // Only the route list gets long-press hiding; plan lists have no long-click listener.
            // Each refresh sets it again.
            mlistView.setOnItemLongClickListener(mdeleteItem);
        }

    }

    private void uninit(){
        // Listeners are removed before unbinding so the service no longer calls refreshData or
        // touches the swipe layout of a destroyed view.
        if (mbBindService) {
            mService.unRegisterDownloadPlanFinishedListener();
            mService.unRegisterTPDownloadFinishedListener();
            mService.unRegisterDownloadStravaRouteListener();
            mService.unRegisterDownloadBelleriaRouteListener();
            getActivity().unbindService(mConnection);
            mbBindService = false;
            Log.d(TAG, "LocalService unbindService");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear();
    }

    /**
     * Long press asks for confirmation in a two-button dialog and, on OK, hides the route through
     * DataBaseUtils.hideRoute instead of keeping it in the list.
     */
    private AdapterView.OnItemLongClickListener  mdeleteItem = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            Log.d(TAG, "onItemLongClick "+position);
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {
                    // The item is looked up again by the captured position when OK is pressed, not
                    // when the press happened.
                    Object object = mAdapter.getItem(position);
                    if (object instanceof MyRoute){
                        MyRoute route = (MyRoute) object;
                        long ret = DataBaseUtils.hideRoute(getActivity(), route.getId(), route.getType());
                        // The row is removed from the list only when hideRoute returns something
                        // other than -1; otherwise the list stays as it was.
                        if (ret != -1){
                            mlist.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void clickNegativeButton() {

                }
            };
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            hashMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            hashMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
            hashMap.put("msg_text", MainApplication.mContext.getString(R.string.del)+"?");
            MyDialogFragment myDialogFragment = new MyDialogFragment(callback, hashMap);
            myDialogFragment.show(getFragmentManager(), "Delete");
            // Returning true consumes the long press, so onItemClick does not also run for it.
            return true;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        Log.d(TAG, "onItemClick "+position);
        Object object = mAdapter.getItem(position);
        if (object instanceof Plan){
            Plan plan = (Plan) object;
            // Reloads the full plan from the database because the list entry may lack its topics.
            plan = DataBaseUtils.queryData(getActivity(), plan);
            TopicItems topicItems = null;
            // Week -1 opens the first TopicItems of the first Topics, and an empty or null list at
            // either level returns without navigating. For any other week, topicItems stays null
            // and is put into the bundle as null.
            if (plan.getWeek() == -1) {
                List<Topics> topicList = plan.getTopicsList();
                if (topicList == null || topicList.isEmpty()) {
                    return;
                }
                List<TopicItems> topicItemsList = topicList.get(0).getTopicItemsList();
                if (topicItemsList == null || topicItemsList.isEmpty()) {
                    return;
                }
                topicItems = topicItemsList.get(0);
            }
            Bundle b = new Bundle();
            b.putSerializable("TopicItems", topicItems);
            b.putString("Accessories", mAccessories);
            Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        } else if (object instanceof MyRoute){
            MyRoute route = (MyRoute) object;
            Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
            // Routes are identified by id plus type, the same pair used by hideRoute and onGo.
            intent.putExtra("_id", route.getId());
            intent.putExtra("_type", route.getType());
            startActivity(intent);
        }
    }

    @Override
    public void onGo(int position){
        Log.d(TAG, "onGo "+position);
        Object object = mAdapter.getItem(position);
        if (object instanceof Plan){
            Plan plan = (Plan) object;
            Intent intent = new Intent(getActivity(), GoActivity.class);
            intent.putExtra("Plan_Id", plan.getId());
            intent.putExtra("Accessories", mAccessories);
            startActivity(intent);
        } else if (object instanceof MyRoute){
            MyRoute route = (MyRoute) object;
            Intent intent = new Intent(getActivity(), GoActivity.class);
            intent.putExtra("_id", route.getId());
            intent.putExtra("_type", route.getType());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(){
        // Shows the spinner and disables the gesture so a second pull cannot start another
        // download. Only the listeners set in onServiceConnected turn it back on, so it stays
        // locked until one of them fires.
        mswipeRefreshLayout.setRefreshing(true);
        mswipeRefreshLayout.setEnabled(false);
        Intent intent = new Intent(getActivity(),LocalService.class);
        // Action string the service reads to download all plans; results come back through the
        // registered listeners, not as a return value.
        intent.setAction("DOWNLOAD_ALL_PLAN");
        getActivity().startService(intent);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast requires LocalService to return its LocalBinder, i.e. a service running in
            // this same process.
            LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "LocalService onServiceConnected");

            // Every listener ends by stopping the spinner and enabling the swipe again, on success
            // and on failure.
            mService.setDownloadPlanFinishedListener(new LocalService.DownloadPlanFinishedListener() {
                @Override
                public void onUpdateSuccess() {
                    refreshData();
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }

                @Override
                public void onUpdateFailed() {
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
            });

            mService.setTPDownloadFinishedListener(new TPDownloadFinishedListener() {
                @Override
                public void onUpdateSuccess(boolean new_route) {
                    // This listener reloads only when new_route is true; otherwise it just resets
                    // the indicator.
                    if (new_route){
                        refreshData();
                    }
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
                @Override
                public void onUpdateFailed() {
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
            });

            mService.setDownloadStravaRouteListener(new LocalService.DownloadStravaRouteListener() {
                @Override
                public void onUpdateSuccess() {
                    refreshData();
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
                @Override
                public void onUpdateFailed() {
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
            });

            mService.setDownloadBelleriaRouteListener(new LocalService.DownloadBelleriaRouteListener() {
                @Override
                public void onUpdateSuccess() {
                    refreshData();
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }

                @Override
                public void onUpdateFailed() {
                    mswipeRefreshLayout.setRefreshing(false);
                    mswipeRefreshLayout.setEnabled(true);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes uninit skip unregistering and unbinding after the connection
            // is lost.
            mbBindService = false;
        }
    };
}
