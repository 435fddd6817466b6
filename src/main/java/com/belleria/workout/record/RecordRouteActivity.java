/*
 * Shows the route of one recorded workout on a map. When the map-switch setting is anything other
 * than "OSM", onCreate puts a MapView in maplayout, hands it to the Map from GMap.newInstance()
 * and passes on the saved map state. The Map then receives every activity lifecycle event. Once
 * the Google map is ready, the route task starts for the RecordData read from the intent extra
 * "MyData_detail". showProgress lets callers show or hide a progress fragment.
 */
package com.belleria.workout.record;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.common.Loog;
import com.belleria.workout.common.Utils;
import com.belleria.workout.route.GMap;
import com.belleria.workout.route.Map;
import com.belleria.workout.route.MyPregressFragment;

public class RecordRouteActivity extends Activity implements OnMapReadyCallback {
	private final String TAG = RecordRouteActivity.class.getSimpleName();

	/**
	 * The MapView's state is stored as its own Bundle under this key inside the activity's saved
	 * state. onSaveInstanceState writes it and onCreate reads it back.
	 */
	private final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

	private Map map;

	public RecordData myData;

	public RecordRouteActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_route);

		// The MapView and Map are built only for settings other than "OSM".
		if (!Utils.getMapSwitchType(this).contentEquals("OSM")) {
			map = GMap.newInstance();

			MapView mapView = new MapView(this);
			FrameLayout mapLayout = (FrameLayout) findViewById(R.id.maplayout);
			mapLayout.addView(mapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// getMapAsync calls onMapReady later, so setMapView and map.onCreate below run before
			// the map is ready.
			mapView.getMapAsync(this);
			map.setMapView(mapView);
			Bundle mapViewBundle = null;
			if (savedInstanceState != null) {
				mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
			}

			// On a first launch mapViewBundle is still null.
			map.onCreate(mapViewBundle);
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map.setMap(googleMap);
		// The launching intent must carry extras. The route task starts only when a RecordData is
		// stored under "MyData_detail".
		Bundle b = getIntent().getExtras();
		myData = (RecordData) b.get("MyData_detail");

		if (myData != null) {
			map.doRecordRouteTask(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An existing nested bundle is reused. Otherwise a new one is attached first, so the map
		// always writes into a bundle that outState holds.
		Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
		if (mapViewBundle == null) {
			mapViewBundle = new Bundle();
			outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
		}

		map.onSaveInstanceState(mapViewBundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		map.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		map.onStop();
	}

	@Override
	protected void onPause() {
		// Pause and destroy go to the map before super, the reverse of start and resume.
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		map.onDestroy();
		// This stops the route task that onMapReady started for this activity.
		map.cancelRecordRouteTask();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		map.onLowMemory();
	}

	/**
	 * Adds the fragment tagged MyPregressFragment.TAG only when it is absent and show is true, and
	 * removes it only when it is present and show is false. Every other call does nothing. Removal
	 * uses commitAllowingStateLoss, so it does not throw after state has been saved.
	 */
	public void showProgress(boolean show) {
		Loog.d(TAG,"showProgress~"+String.valueOf(show));
		Fragment progress = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
		if (progress == null) {
			if (show) {
				progress = new MyPregressFragment();
				getFragmentManager().beginTransaction().add(R.id.layoutContainer, progress, MyPregressFragment.TAG).commit();
			}
		} else {
			if (!show) {
				getFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
			}
		}
	}
}
