/*
 * Shows one stored route: a map fills the screen and a sliding-up panel holds an altitude chart, a
 * route-source icon and a Go button. onCreateView adds a Google map fragment unless the map
 * preference is "OSM", and onMapReady hands the GoogleMap to a Map wrapper. initMap then reads the
 * route named by the "_id" and "_type" arguments and starts the wrapper's route task.
 * setRouteVertices, public for outside callers, builds RouteData on a background thread and then
 * draws the chart on the main thread. While a MyPregressFragment is attached, the Go button is
 * refused with a toast.
 */
package com.belleria.workout.route;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Loog;
import com.belleria.workout.common.PermissionUtil;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.view.AltChartUtils;
import com.belleria.workout.view.MyDialogFragment;
import com.belleria.workout.view.MyLineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteDetailFragment extends Fragment implements OnMapReadyCallback, AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = RouteDetailFragment.class.getSimpleName();
	/**
	 * The map fragment is added under this tag so that a later onCreateView can find it again and
	 * onDestroyView can remove it.
	 */
	private static final String TAG_Fragment_Map = "RouteDetail_Map";
	/**
	 * Set in onCreateView when the Google map fragment is added or found. The lifecycle overrides
	 * below forward to it when it is set.
	 */
	private Map map;

    private SlidingUpPanelLayout mSlidingLayout;
    private MyLineChart mChartAlt;
    private ImageButton mbtnSourceType;
    private ImageButton mbtnMoreState;
    private ImageButton mimgbtnGo;
    private TextView mtvUnitX;
    private TextView mtvUnitY;

    /**
     * Holds only the latest task started by setRouteVertices.
     */
    private SetRouteDataTask mSetRouteDataTask;

    //========================================資料===================================================
    public MyRoute mRoute;
    /**
     * Written by SetRouteDataTask on its worker thread and read by setAltChart after
     * onPostExecute; it stays null until the first task finishes, so setAltChart returns early
     * before then.
     */
    private RouteData mRouteData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routedetail, container, false);

        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_Fragment_Map);

        // With "OSM" selected nothing is added, map stays null, onMapReady never runs, and every
        // map != null guard below skips.
        if (fragment == null) {
        	if (!Utils.getMapSwitchType(getActivity()).contentEquals("OSM")) {
    			map = GMap.newInstance();
    			Fragment mMapFragment = MapFragment.newInstance();
                getFragmentManager().beginTransaction().add(R.id.maplayout, mMapFragment, TAG_Fragment_Map).commit();
                ((MapFragment) mMapFragment).getMapAsync(this);
    		}
        } else if (fragment instanceof MapFragment) {
            map = GMap.newInstance();
            ((MapFragment) fragment).getMapAsync(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps mRoute and mRouteData across configuration changes, while
        // onCreateView and onDestroyView still run for each new view; setViewListener runs after
        // findContentView because onActivityCreated follows onViewCreated.
        this.setRetainInstance(true);
        setViewListener();
        init();
    }

    private void findContentView() {
        mSlidingLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.slidingLayout);
        mbtnSourceType = (ImageButton) getView().findViewById(R.id.btnSourceType);
        mbtnMoreState = (ImageButton) getView().findViewById(R.id.btnMoreState);
        mimgbtnGo = (ImageButton) getView().findViewById(R.id.imgbtnGo);
        mChartAlt = (MyLineChart) getView().findViewById(R.id.layoutChart).findViewById(R.id.chart);
        mtvUnitX = (TextView) getView().findViewById(R.id.tvUnitX);
        mtvUnitY = (TextView) getView().findViewById(R.id.tvUnitY);

        AltChartUtils.initChart(mChartAlt, null);
    }

    private void setViewListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgressing()) {
                    Toast.makeText(getActivity(), R.string.hint_route_detail_progressing, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        };

        // Only EXPANDED and COLLAPSED swap the more-button art, to close and open respectively;
        // ANCHORED and other states leave the current icon.
        mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("SlidingLayout", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("SlidingLayout", "onPanelStateChanged " + newState);
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mbtnMoreState.setImageResource(R.drawable.btn_ymoreclos_seletor);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mbtnMoreState.setImageResource(R.drawable.btn_ymoreopen_seletor);
                }
            }
        });
        // Tapping the faded area over the map collapses the panel.
        mSlidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        mbtnMoreState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button toggles only between COLLAPSED and fully EXPANDED; from ANCHORED
                // it collapses.
                if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        mimgbtnGo.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle call reaches the wrapper only when one exists, which is never the case
        // with "OSM" selected.
        if (map != null) map.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null) map.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map != null) map.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map != null) map.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The map's onDestroy is forwarded from onDestroyView instead, tying it to the view that
        // holds the map.
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) map.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Order: the wrapper is destroyed, its route task is cancelled in uninit, and then the map
        // fragment is removed.
        if (map != null) map.onDestroy();
        uninit();
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_Fragment_Map);
        // While the activity stays alive, the map fragment is removed. The next onCreateView then
        // adds a fresh one, or reuses one restored from saved state, with its own getMapAsync.
        if (!getActivity().isFinishing()) {
            if (fragment != null) {
                // onDestroyView can run after state has been saved, where commit() would throw
                // IllegalStateException.
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    private void uninit() {
        if (map != null) map.cancelGetRouteTask();
    }

    @Override
	public void onMapReady(GoogleMap mMap) {
		map.setMap(mMap);
		initMap();
	}

    private void initMap() {
        if (map.isNull()) return;

        // When checkPermission returns false, map.initMap is skipped but the rest of this method
        // still runs; request code 1 matches onRequestPermissionsResult, which calls this whole
        // method again on a grant.
        if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)) {
        	// Exceptions from map.initMap are printed and dropped so that listener setup and route
        	// loading still happen.
        	try{
    			map.initMap();
    		}catch (Exception e){
    			e.printStackTrace();
    		}
        }
        map.setMarkerClickEnable(true);
        map.initListener();
        Bundle extras = getArguments();
        if (extras != null) {
            // Both keys must be present; they come from RouteDetailActivity's intent extras.
            if (extras.containsKey("_id") && extras.containsKey("_type")) {
                String id = extras.getString("_id");
                String type = extras.getString("_type");

                mRoute = DataBaseUtils.readMyRoute(getActivity(), id,type);
                // For a missing route, a non-cancelable dialog opens whose OK button finishes the
                // activity; the return skips the route task, the icon and the title.
                if (mRoute == null) {
                    MyDialogFragment.TwoBtnDialogCallback pCallback = new MyDialogFragment.TwoBtnDialogCallback() {
                        @Override
                        public void clickPositiveButton() {
                            getActivity().finish();
                        }

                        @Override
                        public void clickNegativeButton() {

                        }
                    };
                    HashMap<String, String> myMap = new HashMap<String, String>();
                    myMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
                    myMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
                    myMap.put("msg_text", MainApplication.mContext.getString(R.string.hint_route_detail_error));
                    MyDialogFragment mDialogFragment = new MyDialogFragment(pCallback, myMap);
                    mDialogFragment.setCancelable(false);
                    mDialogFragment.show(getFragmentManager(), "Error");
                    return;
                }

                map.doGetRouteTask(this);
                // show the icon of the route's source
                mbtnSourceType.setVisibility(View.GONE);
                if(mRoute.getType().equals("X")){
                	mbtnSourceType.setVisibility(View.VISIBLE);
                    mbtnSourceType.setImageResource(R.drawable.img_path_xplogo);
                }else if(mRoute.getType().equals("XCN")){
                	mbtnSourceType.setVisibility(View.VISIBLE);
                    mbtnSourceType.setImageResource(R.drawable.img_path_xplogo);
                }else if(mRoute.getType().equals("S")){
                	mbtnSourceType.setVisibility(View.VISIBLE);
                    mbtnSourceType.setImageResource(R.drawable.img_path_stvlogo);
                }else if(mRoute.getType().equals("EXT")){
                	mbtnSourceType.setVisibility(View.VISIBLE);
                    mbtnSourceType.setImageResource(R.drawable.img_path_phone);
                }
                // In RouteDetailActivity this lands in setTitle(CharSequence), which writes the
                // toolbar marquee.
                getActivity().setTitle(mRoute.getName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: // If request is cancelled, the result arrays are empty.
                // Request code 1 asks for a single permission, so only the first result is
                // checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // While the progress fragment is attached, the Go button does nothing but show a toast.
        if (isProgressing()) {
            Toast.makeText(getActivity(), R.string.hint_route_detail_progressing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (v == mimgbtnGo) {
            Intent intentMain;
            // The empty catch swallows any exception, so a tap before mRoute is loaded, when
            // mRoute is still null, does nothing.
            try {
                intentMain = new Intent(getActivity(), GoActivity.class);
                intentMain.putExtra("_id", mRoute.getId());
                intentMain.putExtra("_type", mRoute.getType());
                startActivity(intentMain);
            }catch(Exception e){
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returns true only when it collapsed an EXPANDED or ANCHORED panel; a null layout, before the
     * view exists, yields false so the activity handles back.
     */
    public boolean onBackPressed() {
        boolean flag = false;

        if (mSlidingLayout != null) {
            if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Adds MyPregressFragment only when none is found and isShow is true, and removes it only when
     * one is found and isShow is false; isAdded keeps both branches from using the fragment
     * manager after detach.
     */
    public void showProgress(boolean isShow) {
        Loog.d(TAG, "showProgress~" + String.valueOf(isShow));

        Fragment pregressFragment = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        if (pregressFragment == null) {
            if (isShow && isAdded()) {
                pregressFragment = new MyPregressFragment();
                getFragmentManager().beginTransaction().add(R.id.layoutContainer, pregressFragment, MyPregressFragment.TAG).commit();
            }
        } else {
            if (!isShow && isAdded()) {
                // Removal tolerates state loss so hiding still works after the activity has saved
                // its state; the add path uses plain commit.
                getFragmentManager().beginTransaction().remove(pregressFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Progress counts as shown whenever a fragment with MyPregressFragment.TAG is found; the Go
     * button's onClick checks this before acting.
     */
    private boolean isProgressing() {
        boolean flag = false;
        Fragment pregressFragment = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        if (pregressFragment != null) {
            flag = true;
        }
        Loog.d(TAG, "isProgressing~" + String.valueOf(flag));
        return flag;
    }

    public void setRouteVertices(List<HashMap<String, String>> vertices) {
		Log.d(TAG, "setRouteVertices");
		mSetRouteDataTask = new SetRouteDataTask();
		// mRoute must already be loaded, since its id becomes the RouteData id.
		mSetRouteDataTask.setData(mRoute.getId(), vertices);
		mSetRouteDataTask.execute();
	}

    private void init() {
    }

    private class SetRouteDataTask extends AsyncTask<Void, Void, Void> {
    	String routeId;
    	List<HashMap<String, String>> vertices;

    	public void setData(String routeId, List<HashMap<String, String>> vertices) {
			this.routeId = routeId;
			this.vertices = vertices;
		}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

        @Override
        protected Void doInBackground(Void... params) {
        	Log.d(TAG, "SetRouteDataTask start!");
        	RouteData mRouteData = new RouteData();
        	mRouteData.id = routeId;
        	// Each vertex map needs "lat", "lng" and "alt" number strings;
        	// {"lat":"25.03","lng":"121.56","alt":"84"} adds position (25.03, 121.56) and altitude
        	// 84f. A missing key throws NullPointerException and a non-number throws
        	// NumberFormatException, both on the worker thread.
        	for (HashMap<String, String> map : vertices) {
                double lat = Double.parseDouble(map.get("lat"));
                double lng = Double.parseDouble(map.get("lng"));
                double alt = Double.parseDouble(map.get("alt"));

                mRouteData.addVertexPos(lat, lng);
                mRouteData.addVertexAltM((float) alt);
            }
        	// The field is assigned only after every vertex is added, and onPostExecute then reads
        	// it on the main thread.
        	RouteDetailFragment.this.mRouteData = mRouteData;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "SetRouteDataTask end notify!");

            // The fragment may have been detached while the vertices were parsing, and its chart
            // views would then be unusable.
            if (isAdded()) {
            	setAltChart();
            }
        }
    }

    /**
     * Plots one entry per vertex, with distance as x and altitude as y; a vertex at 1520 m and 84
     * m gives Entry(1520, 84). The altitude list must be at least as long as the distance list.
     * With miles the altitudes become feet, as the y label says; the x-axis formatter converts
     * the distance itself.
     */
    private void setAltChart() {
        if (mRouteData == null) return;

        List<Entry> entryList = new ArrayList<Entry>();

        ArrayList<Float> vertexDistM = mRouteData.getVertexDistM();
        ArrayList<Float> vertexAltMList = mRouteData.getVertexAltMList();
        // The loop length comes from the distance list, so any extra altitudes beyond it are
        // ignored.
        int size = vertexDistM.size();
        // Any unit setting other than "Kilometers" scales altitudes by CONVERT_VALUE_M_FT.
        float altFactor = Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers") ? 1f : (float) Utils.CONVERT_VALUE_M_FT;

        for (int i = 0; i < size; i++) {
            float x = vertexDistM.get(i);
            float y = vertexAltMList.get(i) * altFactor;
            entryList.add(new Entry(x, y));
        }
        AltChartUtils.notifyDataSetChanged(mChartAlt, entryList);

        try {
            String unit = Utils.getUnitSwitchType(MainApplication.mContext);
            // The labels read the same setting again, so anything but "Kilometers" shows mi and
            // ft, matching altFactor above.
            if (unit.contentEquals("Kilometers")) {
                mtvUnitX.setText("km");
                mtvUnitY.setText("m");
            } else {
                mtvUnitX.setText("mi");
                mtvUnitY.setText("ft");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
