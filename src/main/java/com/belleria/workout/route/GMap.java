/*
 * Puts a Google Maps GoogleMap and its MapView behind the Map interface and draws routes on that
 * map. setMap and setMapView must be called first, because most methods return early while either
 * one is null, and the lifecycle methods forward only to the MapView. Three AsyncTasks draw
 * routes. GetRouteTask (for a RouteDetailFragment) and GoRouteTask (for a GoActivity) read a route
 * JSON file in the background, fill the host's route with places and turn-by-turn steps, then on
 * the UI thread add markers and a blue polyline and fit the camera. RecordRouteTask draws a
 * recorded location list. The current-position marker and the route camera update that GoRouteTask
 * saves are state shared with the zoom and tilt setters.
 */
package com.belleria.workout.route;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Loog;
import com.belleria.workout.common.MyRouteJSONParser;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyPlace;
import com.belleria.workout.data.TurnByTurn;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.record.RecordRouteActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles marker clicks itself. Each of the three task fields holds only the most recently started
 * task of its kind, which is the one its cancel method reaches.
 */
public class GMap implements Map, 
								GoogleMap.OnMarkerClickListener
                     {
	public static final String TAG = "GMap";
	
	/**
	 * Only mbMarkerClickEnable is read in this class, by initListener, so it has to be set before
	 * initListener runs.
	 */
	private boolean mbMarkerClickEnable, mbMarkerDragEnable, mbMapClickEnable;
	
	/**
	 * Null until setMap receives a GoogleMap; while it is null, most methods do nothing.
	 */
	private GoogleMap mMap;
	
	/**
	 * Camera update that frames the whole route. Only GoRouteTask sets it, and only when it drew
	 * at least one vertex; setZoomAndTilt replays it for zoom 0.
	 */
	private CameraUpdate mrouteCameraUpdate;
	
	/**
	 * Stays null unless setMapView was given a MapView, in which case every lifecycle forwarder is
	 * a no-op.
	 */
	private MapView mMapView;
	
	/**
	 * Current-position pin, created by the first setNowMarker call and moved by later calls.
	 * setZoom, setTilt and setZoomAndTilt centre on it and do nothing while it is null.
	 */
	private Marker mNowMarker;
	
	private GoRouteTask mGoRouteTask;
	
	private GetRouteTask mGetRouteTask;
	
	private RecordRouteTask mRecordRouteTask;
	
	/**
	 * Returns the interface type so callers depend only on Map.
	 */
	public static Map newInstance(){
		return new GMap();
	}
	
	public GMap(){
	}
	@Override
	public void setMap(Object map){
		// A null or non-GoogleMap argument is ignored, and any map set earlier stays in place.
		if (map == null || !(map instanceof GoogleMap)){
			return;
		}
		mMap= (GoogleMap)map;
		// Caps how far the camera can zoom in at level 18; this also applies when bounds are
		// fitted around a very short route.
		mMap.setMaxZoomPreference(18);
	}
	
	@Override
	public boolean isNull(){
		// Stays true until setMap has been given a GoogleMap.
		return mMap == null;
	}

	@Override
	public void setMarkerClickEnable(boolean _markerClickEnable){
		mbMarkerClickEnable = _markerClickEnable;
	}
	@Override
	public void setMapClickEnable(boolean _mapClickEnable){
		mbMapClickEnable = _mapClickEnable;
	}
	@Override
	public void setMarkerDragEnable(boolean _markerDragEnable){
		mbMarkerDragEnable = _markerDragEnable;
	}
	
	@Override
	public void removeMarker(Object marker){
		// Objects that are not Maps markers are silently ignored, so callers can pass whatever
		// Object they stored.
		if (marker == null || !(marker instanceof Marker)){
			return;
		}
		((Marker)marker).remove();
	}

	@Override
	public void removePolyline(Object polyline){
		if (polyline == null || !(polyline instanceof Polyline)){
			return;
		}
		((Polyline)polyline).remove();
	}
	
	@Override
	public void showMarkerInfoAndChangeCamera(Object marker){
		if (marker == null || !(marker instanceof Marker)){
			return;
		}
		// Shows the info window first, then pans so the marker is centred. newLatLng keeps the
		// current zoom, tilt and bearing.
		Marker m = (Marker)marker;
		m.showInfoWindow();
		CameraUpdate cu = CameraUpdateFactory.newLatLng(m.getPosition());
		changeCamera(cu, null);
	}
	
	
	@Override
	public void doGetRouteTask(RouteDetailFragment fragment){
		Loog.d(TAG, "do GetRouteTask");
		// Each call starts a new task and replaces the field, so cancelGetRouteTask reaches only
		// the newest one.
		mGetRouteTask = new GetRouteTask(fragment);
		mGetRouteTask.execute();	
	}
	@Override
	public void cancelGetRouteTask(){
		// cancel(true) interrupts doInBackground if it is running. AsyncTask then skips
		// onPostExecute, so nothing is drawn and the progress indicator is not hidden by this
		// task.
		if (mGetRouteTask != null && ! mGetRouteTask.isCancelled()){
			Loog.d(TAG, "cancel GetRouteTask");
			mGetRouteTask.cancel(true);
		}
	}
	@Override
	public void doGoRouteTask(GoActivity activity){
		Loog.d(TAG, "do doGoRouteTask");
		mGoRouteTask = new GoRouteTask(activity);
		mGoRouteTask.execute();
	}
	@Override
	public void cancelGoRouteTask(){
		if (mGoRouteTask != null && ! mGoRouteTask.isCancelled()){
			Loog.d(TAG, "cancel doGoRouteTask");
			mGoRouteTask.cancel(true);
		}
	}
	@Override
	public void doRecordRouteTask(RecordRouteActivity activity){
		Loog.d(TAG, "do RecordRouteTask");
		mRecordRouteTask = new RecordRouteTask(activity);
		mRecordRouteTask.execute();
	}
	@Override
	public void cancelRecordRouteTask(){
		if (mRecordRouteTask != null && ! mRecordRouteTask.isCancelled()){
			Loog.d(TAG, "cancel RecordRouteTask");
			mRecordRouteTask.cancel(true);
		}
	}
	@Override
	public float getZoom(){
		if (mMap != null){
			// Returns 0 when no map is set.
			return mMap.getCameraPosition().zoom;
		}
		return 0f;
	}
	
	@Override
	public float getTilt(){
		if (mMap != null){
			return mMap.getCameraPosition().tilt;
		}
		return 0f;
	}
	
	@Override
	public void setZoom(float zoom){
		if (mMap != null && mNowMarker != null){
			CameraPosition c = mMap.getCameraPosition();
			// Recentres on the current-position marker and keeps bearing and tilt. Does nothing
			// until setNowMarker has been called.
			CameraPosition newC = new CameraPosition.Builder().target(mNowMarker.getPosition())
					.zoom(zoom).bearing(c.bearing).tilt(c.tilt).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newC));
		}
	}

	@Override
	public void setTilt(float tilt){
		// Same preconditions as setZoom. Zoom and bearing are kept and only the tilt changes,
		// centred on the current-position pin.
		if (mMap == null || mNowMarker == null){
			return;
		}
		CameraPosition c = mMap.getCameraPosition();
		CameraPosition newC = new CameraPosition.Builder().target(mNowMarker.getPosition())
				.zoom(c.zoom).bearing(c.bearing).tilt(tilt).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newC));
	}
	
	@Override
	public void setZoomAndTilt(float singleZoomSel, float singleTiltSel){
		if (mMap != null && mNowMarker != null){
			if (singleZoomSel == 0F){
				// zoom 0 restores the whole-route view
				if (mrouteCameraUpdate != null){
					// Jumps without animation and ignores singleTiltSel. If GoRouteTask has not
					// drawn a route, zoom 0 leaves the camera as it is. For example, (0, 45) goes
					// back to the route view, while (16, 45) animates to the pin at zoom 16 and
					// tilt 45 with the bearing kept.
					mMap.moveCamera(mrouteCameraUpdate);
				}
			}else {
				CameraPosition c = mMap.getCameraPosition();
				CameraPosition newC = new CameraPosition.Builder().target(mNowMarker.getPosition())
						.zoom(singleZoomSel).bearing(c.bearing).tilt(singleTiltSel).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newC));
			}
			
		}
	}
	
	/**
	 * Animates instead of jumping; the callback may be null. Without a map the update is only
	 * logged.
	 */
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        if (mMap != null) {
			mMap.animateCamera(update, callback);
        } else {
        	Log.d(TAG, "changeCamera mMap = null");
        }
    }
	@Override
	@SuppressLint("MissingPermission")
	public void initMap(){
		if (mMap == null)
			return;
		
		// Hides the map toolbar that would otherwise appear on marker taps.
		mMap.getUiSettings().setMapToolbarEnabled(false);
		// Turns on the my-location layer. Because the permission lint is suppressed, the caller
		// must already hold location permission, or the Maps SDK throws a SecurityException.
		mMap.setMyLocationEnabled(true);
	}
	
	@Override
	public void initListener(){
		if (mMap == null)
			return;
		
		// The listener is attached only when enabled. Setting the flag to false later does not
		// detach a listener that is already attached.
		if (mbMarkerClickEnable){
			mMap.setOnMarkerClickListener(this);
		}
	}
	
	@Override
	public void setMapView(FrameLayout frameLayout){
		// A plain FrameLayout leaves mMapView null.
		if (frameLayout instanceof MapView)
			mMapView = (MapView)frameLayout;
	}
	@Override
	public void onCreate(Bundle mapViewSaveState){
		// The host should forward its own lifecycle callbacks to these methods in order, starting
		// with onCreate, as the MapView requires.
		if (mMapView != null){
			mMapView.onCreate(mapViewSaveState);
		}
	}
	@Override
	public void onStart() {
		Loog.d("mapdebug", "onSart");
		if (mMapView != null){
			mMapView.onStart();
		}
	}
	@Override
	public void onResume(){
		if (mMapView != null){
			mMapView.onResume();
		}
	}

	@Override
	public void onPause(){
		if (mMapView != null){
			mMapView.onPause();
		}
	}
	
	@Override
	public void onStop(){
		Loog.d("mapdebug", "onStop");
		if (mMapView != null){
			mMapView.onStop();
		}
	}
	
	@Override
	public void onLowMemory(){
		if (mMapView != null){
			mMapView.onLowMemory();
		}
	}
	
	@Override
	public void onDestroy(){
		if (mMapView != null){
			mMapView.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mMapView != null){
			mMapView.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom){
		if (mMap == null)
			return;
		// The padding moves the controls and the camera's centre, and later newLatLngBounds fits
		// are made inside it.
		mMap.setPadding(left, top, right, bottom);
	}
	
	@Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning true consumes the click, so the SDK's default of centring the camera on the
        // marker does not run; the info window is shown here by hand instead.
        marker.showInfoWindow();
        return true;
    }
	
	@Override
	public void setNowMarker(double latitude, double longitude){
		LatLng latlng = new LatLng(latitude, longitude);
		// Only one current-position marker ever exists: the first call creates it, and later calls
		// move it.
		if (mNowMarker == null){
			MarkerOptions markerOptions = new MarkerOptions()
			    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin))
			    .position(latlng);
			mNowMarker = mMap.addMarker(markerOptions);
		}else{
			mNowMarker.setPosition(latlng);
		}
	}
	
	/**
	 * Does no work off the UI thread. onPreExecute fills the distance and ascent text, and
	 * onPostExecute draws the recorded track from the activity's location list.
	 */
	private class RecordRouteTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Weak reference so a finished activity can be collected; each callback returns early once
		 * it is gone.
		 */
		private WeakReference<RecordRouteActivity> weakActivity;
		
		RecordRouteTask(RecordRouteActivity activity){
			weakActivity = new WeakReference<RecordRouteActivity>(activity);
		}
		
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            RecordRouteActivity activity = weakActivity.get();
			if (activity == null)
				return;
			
            TextView tvCxt1 = (TextView)activity.findViewById(R.id.tv_context1);
            tvCxt1.setText(Utils.getDistance(activity.myData.distance));
            
            // An ascent of 0 or less is shown as N/A.
            if (activity.myData.totalAscent > 0){
            	TextView tvCxt2 = (TextView)activity.findViewById(R.id.tv_context2);
            	tvCxt2.setText(Utils.getDistance_m(activity.myData.totalAscent));
            }
            else{
            	TextView tvCxt2 = (TextView)activity.findViewById(R.id.tv_context2);
            	tvCxt2.setText("N/A");
            }
            
            // The progress indicator is hidden again at the end of onPostExecute.
            activity.showProgress(true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			RecordRouteActivity activity = weakActivity.get();
			if (activity == null)
				return;
			
			// Create a new LatLngBounds.Builder object
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			List<LatLng> listLatLng = new ArrayList<LatLng>();	
			
			//show Polyline
			PolylineOptions mPolylineOptions = new PolylineOptions();
			
			int startIdx = 0;			
			int total = activity.myData.mLocationList.size();

			int cnt = 0;
			// Every location joins the polyline and the bounds, but only the first and last get
			// markers. With 5 locations there are markers at index 0 (start icon) and index 4 (end
			// icon), and a polyline through all 5 points.
			for (int i = startIdx; i < total; i++) {
				LatLong pLL = activity.myData.mLocationList.get(i);
				
				Log.d(TAG, pLL.latitude + "," + pLL.longitude);
				
				LatLng latlng = new LatLng(pLL.latitude, pLL.longitude);
				listLatLng.add(latlng);
				builder.include(latlng);
				cnt++;
				if (i == startIdx || i == total -1) {
					BitmapDescriptor icon = BitmapDescriptorFactory
					         .fromResource(R.drawable.icn_mappin);
					// With a single location, index 0 is both first and last, and the start icon
					// wins because it is tested first.
					if (i == startIdx){
						icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
					}else if (i == total -1){
						icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
					}
					MarkerOptions markerOptions = new MarkerOptions()
				    .icon(icon)
				    .position(latlng)
				    .snippet(latlng.latitude+","+latlng.longitude);
					
					mMap.addMarker(markerOptions);
				}
			}
			
			// The polyline is added even when the list is empty.
			mPolylineOptions.addAll(listLatLng);
			mPolylineOptions.width(8);   //set the width of Polyline(pixel)
	        mPolylineOptions.color(Color.BLUE);   //set color of Polyline;
	        
	        mMap.addPolyline(mPolylineOptions);  //add polyline to map;
	        
	        // LatLngBounds.Builder.build throws IllegalStateException when it has no points, so
	        // the camera is fitted only if at least one location was included.
	        if (cnt > 0){
	        	int padding = 20; // offset from edges of the map in pixels
		        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		        mMap.moveCamera(cu);
	        }
			
			activity.showProgress(false);
		}
	}
	
	/**
	 *  Params, Progress, Result
	 */
	private class GoRouteTask extends AsyncTask<Void, Void, Void>{
		private WeakReference<GoActivity> weakActivity;
		
		/**
		 * bShowNewRoute is true when the file's place list is not empty. startLatLng is set only
		 * when start and end places are built from vertices. bLoaded becomes true only when
		 * parsing finishes without an exception.
		 */
		boolean bShowNewRoute = false;
		List<HashMap<String, String>> vertices = null;
		
		LatLng startLatLng = null;
		boolean bLoaded = false;
		
		GoRouteTask(GoActivity activity){
			weakActivity = new WeakReference<GoActivity>(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			GoActivity activity = weakActivity.get();
			if (activity == null)
				return;
			// Dragging can no longer pan the map; from here on the camera is moved by code.
			mMap.getUiSettings().setScrollGesturesEnabled(false);	
			
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			GoActivity activity = weakActivity.get();
			if (activity == null)
				return null;
			
			
			try {
				// File reading and JSON parsing run on the background thread. Any exception (a
				// missing file, bad JSON, an unparsable number) is caught and leaves bLoaded
				// false, so onPostExecute draws nothing.
				String jSonString = Utils.readTextFile(activity.mRoute.getFilePath());
				JSONObject jSonObject = new JSONObject(jSonString);
				MyRouteJSONParser parser = new MyRouteJSONParser();				
				final List<MyPlace> listMyPlace = parser.parseListMyPlace(jSonObject);
				List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(jSonObject);
				// Both formats carry the top-level vertices that the elevation profile is built from.
				vertices = parser.parseVertices(jSonObject);
				// The top-level vertices go to the activity before the place list is chosen.
				activity.setRouteVertices(vertices);
				
				// Chooses places in order: the parsed place list, else the parsed points, else
				// start and end places built from the first and last top-level vertex when there
				// are at least two. With fewer than two vertices, the route's place list is left
				// as it was.
				if (!listMyPlace.isEmpty()){
					bShowNewRoute = true;
					activity.mRoute.setListMyPlace(listMyPlace);
				}else{
					List<MyPlace> listPoints = parser.parseListPoints(jSonObject);
					
					
					
					if (!listPoints.isEmpty()){
						activity.mRoute.setListMyPlace(listPoints);
					}else if (vertices.size() >= 2){
					
						//start
						String name;
						double dLatitude;
						double dLongitude;
						
						HashMap<String, String> startVertice = vertices.get(0);
						dLatitude = Double.parseDouble(startVertice.get("lat"));
						dLongitude = Double.parseDouble(startVertice.get("lng"));
						double startLatitude = dLatitude;
						double startLongitude = dLongitude;
						name = activity.getString(R.string.record_map_start);
						MyPlace start = new MyPlace(dLatitude, dLongitude, "");
						start.setName(name);
						// Appends to the route's current place list instead of replacing it.
						activity.mRoute.getListMyPlace().add(start);
						
						//end point
						HashMap<String, String> endVertice = vertices.get(vertices.size()-1);
						dLatitude = Double.parseDouble(endVertice.get("lat"));
						dLongitude = Double.parseDouble(endVertice.get("lng"));
						name = activity.getString(R.string.record_map_end);
						MyPlace end = new MyPlace(dLatitude, dLongitude, "");
						end.setName(name);
						activity.mRoute.getListMyPlace().add(end);
						// The pin is placed at the route start only in this fallback case, through
						// onPostExecute.
						startLatLng = new LatLng(startLatitude, startLongitude);
					}
				}
			
				// Turn-by-turn steps are stored on every successful path, even when the list is
				// empty.
				activity.mRoute.setListTurnByTurn(listTurnByTurn);
				bLoaded = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			GoActivity activity = weakActivity.get();
			// A failed or cancelled load draws nothing.
			if (activity == null || !bLoaded)
				return;
			if (startLatLng != null){
				setNowMarker(startLatLng.latitude, startLatLng.longitude);
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			List<LatLng> listLatLng = new ArrayList<LatLng>();	
			//show Polyline
			PolylineOptions mPolylineOptions = new PolylineOptions();
			
			int total = activity.mRoute.getListMyPlace().size();

			int cnt = 0;
			
			
			// Each place gets a marker titled with its name when the name is not null, otherwise
			// with its address. The place's own vertices are appended in order. For example, 3
			// places with 4, 0 and 5 vertices give a 9-point polyline and cnt 9.
			for (int i = 0; i < total; i++) {
				MyPlace dstPlace = activity.mRoute.getListMyPlace().get(i);
				
				String item_address = dstPlace.getAddress();
				dstPlace.getId();
				String item_source = dstPlace.getName();
				
		    	double dLatitude = dstPlace.getLatitude();
		    	double dLongitude = dstPlace.getLongitude();
		    	LatLng dstLatLng = new LatLng(dLatitude, dLongitude);
	    		
		    	if (item_source != null)
				    item_address = item_source;

			    BitmapDescriptor icon = BitmapDescriptorFactory
				         .fromResource(R.drawable.icn_mappin);
				if (i == 0){
					icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
				}else if (i == total -1){
					icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
				}
			    
			    MarkerOptions mMarkerOpt = new MarkerOptions()
			    .position(dstLatLng)
			    .icon(icon)
			    .snippet(dstLatLng.latitude+","+dstLatLng.longitude)
			    .title(item_address);
			    Marker stationMarker = mMap.addMarker(mMarkerOpt);
				// Stores the marker on the place so code holding the place can reach its map
				// marker.
				dstPlace.setMarker(stationMarker);
				
				// This local list shadows the task's vertices field only inside the loop; the
				// check after the loop reads the field again.
				List<HashMap<String, String>> vertices = dstPlace.getVertices();
				if (vertices != null){
					for (int rateIdx = 0; rateIdx < vertices.size(); rateIdx++) {
						HashMap<String,String> vertice = vertices.get(rateIdx);
						double lat = Double.parseDouble(vertice.get("lat"));
						double lng = Double.parseDouble(vertice.get("lng"));
						LatLng latlng = new LatLng(lat, lng);
						listLatLng.add(latlng);
						
						builder.include(latlng);
						cnt++;
					}//for
				}//if vertices != null
			}
			
			// Top-level vertices are added after the per-place vertices, so in the older format
			// the polyline runs through them in that order. The newer format draws only the
			// per-place vertices.
			if (!bShowNewRoute && vertices != null){
				for (int rateIdx = 0; rateIdx < vertices.size(); rateIdx++) {
					HashMap<String,String> vertice = vertices.get(rateIdx);
					double lat = Double.parseDouble(vertice.get("lat"));
					double lng = Double.parseDouble(vertice.get("lng"));
					LatLng latlng = new LatLng(lat, lng);
					listLatLng.add(latlng);
					
					builder.include(latlng);
					cnt++;
				}
			}
			
			// All collected points form one polyline, 8 pixels wide and blue, added even when
			// empty.
			Log.i(TAG,"listLatLng size:"+listLatLng.size());
			mPolylineOptions.addAll(listLatLng);
			mPolylineOptions.width(8);   //set the width of Polyline(pixel)
	        mPolylineOptions.color(Color.BLUE);   //set color of Polyline;
	        
	        mMap.addPolyline(mPolylineOptions);  //add polyline to map;
	        
	        
	        //turn-by-turn
	        for (TurnByTurn tbt : activity.mRoute.getListTurnByTurn()){
		    	String turnInstruction = tbt.getText();
		    	// Strips HTML tags from the instruction, so "<b>Turn left</b> onto Main" becomes
		    	// "Turn left onto Main" as the marker title.
		    	turnInstruction = turnInstruction.replaceAll("\\<[^>]+>", "");
		    	
		    	double dLatitude = tbt.getLatitude();
		    	double dLongitude = tbt.getLongitude();
		    	LatLng latlng = new LatLng(dLatitude, dLongitude);
		    	
			    MarkerOptions markerOptions = new MarkerOptions()
			    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin))
			    .position(latlng)
			    .snippet(latlng.latitude+","+latlng.longitude)
			    .title(turnInstruction);
			    Marker marker = mMap.addMarker(markerOptions);
			    // Each turn marker is stored on its step so that step can reach it later.
			    tbt.setMarker(marker);
		    }
	        
	        // Fits the camera only when at least one vertex was included, because build throws on
	        // empty bounds. The update is kept in mrouteCameraUpdate so setZoomAndTilt(0, …) can
	        // return to this 20-pixel-padded route view.
	        if (cnt > 0){
		    	//new routeCamera
	        	mrouteCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
	        	mMap.moveCamera(mrouteCameraUpdate);
	        }
		}
	}

	/**
	 * Parses and draws a route for a RouteDetailFragment the same way GoRouteTask does, except it
	 * places no current-position pin and keeps no route camera update. It fills the distance,
	 * ascent and difficulty text first. Each stage checks isAdded because the fragment can be
	 * detached while the file loads.
	 */
	private class GetRouteTask extends AsyncTask<Void, Void, Void>{
		private WeakReference<RouteDetailFragment> weakFragment;
		
		boolean bShowNewRoute = false;
		List<HashMap<String, String>> vertices = null;
		
		boolean bLoaded = false;
		
		GetRouteTask(RouteDetailFragment fragment){
			weakFragment  = new WeakReference<RouteDetailFragment>(fragment);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RouteDetailFragment fragment = weakFragment.get();
			// Skips all UI setup when the fragment is gone or no longer attached.
			if (fragment == null || !fragment.isAdded())
				return;
			
            TextView tvCxt1 = (TextView)fragment.getView().findViewById(R.id.tv_context1);
            tvCxt1.setText(Utils.getDistance(fragment.mRoute.getDistance()));
            // An ascent above 0 shows both the ascent and the difficulty; otherwise both read N/A.
            if (fragment.mRoute.getAscent() > 0){
            	TextView tvCxt2 = (TextView)fragment.getView().findViewById(R.id.tv_context2);
            	tvCxt2.setText(Utils.getDistance_m(fragment.mRoute.getAscent()));
            	TextView tvCxt3 = (TextView)fragment.getView().findViewById(R.id.tv_context3);
            	tvCxt3.setText(fragment.mRoute.getDifficulty()+ "");
            }
            else{
            	TextView tvCxt2 = (TextView)fragment.getView().findViewById(R.id.tv_context2);
            	tvCxt2.setText("N/A");
            	TextView tvCxt3 = (TextView)fragment.getView().findViewById(R.id.tv_context3);
            	tvCxt3.setText("N/A");
            }
            
            // The progress indicator is hidden in onPostExecute on both the failure path and the
            // success path.
            fragment.showProgress(true);

		}
		@Override
		protected Void doInBackground(Void... arg0) {
			RouteDetailFragment fragment = weakFragment.get();
			if (fragment == null || !fragment.isAdded())
				return null;
			
			try {
				String jSonString = Utils.readTextFile(fragment.mRoute.getFilePath());
				JSONObject jSonObject = new JSONObject(jSonString);
				MyRouteJSONParser parser = new MyRouteJSONParser();				
				final List<MyPlace> listMyPlace = parser.parseListMyPlace(jSonObject);
				List<TurnByTurn> listTurnByTurn = parser.parseListTurnByTurn(jSonObject);
				// Both formats carry the top-level vertices that the elevation profile is built from.
				vertices = parser.parseVertices(jSonObject);
				fragment.setRouteVertices(vertices);
				
				// Same three-way choice of places as GoRouteTask: the place list, then the points,
				// then start and end places built from at least two vertices. The result is
				// appended to or set on the fragment's route.
				if (!listMyPlace.isEmpty()){
					bShowNewRoute = true;
					fragment.mRoute.setListMyPlace(listMyPlace);
				}else{
					List<MyPlace> listPoints = parser.parseListPoints(jSonObject);
					
					
					
					if (!listPoints.isEmpty()){
						fragment.mRoute.setListMyPlace(listPoints);
					}else if (vertices.size() >= 2){
					
						//start
						String name;
						double dLatitude;
						double dLongitude;
						
						HashMap<String, String> startVertice = vertices.get(0);
						dLatitude = Double.parseDouble(startVertice.get("lat"));
						dLongitude = Double.parseDouble(startVertice.get("lng"));
						name = fragment.getString(R.string.record_map_start);
						MyPlace start = new MyPlace(dLatitude, dLongitude, "");
						start.setName(name);
						fragment.mRoute.getListMyPlace().add(start);
						
						//end point
						HashMap<String, String> endVertice = vertices.get(vertices.size()-1);
						dLatitude = Double.parseDouble(endVertice.get("lat"));
						dLongitude = Double.parseDouble(endVertice.get("lng"));
						name = fragment.getString(R.string.record_map_end);
						MyPlace end = new MyPlace(dLatitude, dLongitude, "");
						end.setName(name);
						fragment.mRoute.getListMyPlace().add(end);
						
					}
					
				}
				
				fragment.mRoute.setListTurnByTurn(listTurnByTurn);
				bLoaded = true;
			

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			RouteDetailFragment fragment = weakFragment.get();
			if (fragment == null || !fragment.isAdded())
				return;
			// On a failed load, only the progress indicator is hidden.
			if (!bLoaded){
				fragment.showProgress(false);
				return;
			}
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			List<LatLng> listLatLng = new ArrayList<LatLng>();	
			
			//show Polyline
			PolylineOptions mPolylineOptions = new PolylineOptions();
			
			int total = fragment.mRoute.getListMyPlace().size();

			int cnt = 0;
			// Each place gets a marker and contributes its own vertices. The first place uses the
			// start icon, the last uses the end icon, and any others use the plain pin.
			for (int i = 0; i < total; i++) {
				MyPlace dstPlace = fragment.mRoute.getListMyPlace().get(i);
				String item_address = dstPlace.getAddress();
				dstPlace.getId();
				String item_source = dstPlace.getName();
				
		    	double dLatitude = dstPlace.getLatitude();
		    	double dLongitude = dstPlace.getLongitude();
		    	LatLng dstLatLng = new LatLng(dLatitude, dLongitude);
	    		
		    	if (item_source != null)
				    item_address = item_source;

			    BitmapDescriptor icon = BitmapDescriptorFactory
				         .fromResource(R.drawable.icn_mappin);
				if (i == 0){
					icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_start);
				}else if (i == total -1){
					icon = BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin_end);
				}
			    
			    MarkerOptions mOption = new MarkerOptions()
			    	.position(dstLatLng)
			    	.icon(icon)
			    	.snippet(dstLatLng.latitude+","+dstLatLng.longitude)
			    	.title(item_address);
			    Marker stationMarker = mMap.addMarker(mOption);
				dstPlace.setMarker(stationMarker);
				
				List<HashMap<String, String>> vertices = dstPlace.getVertices();
				if (vertices != null){
					for (int rateIdx = 0; rateIdx < vertices.size(); rateIdx++) {
						HashMap<String,String> vertice = vertices.get(rateIdx);
						double lat = Double.parseDouble(vertice.get("lat"));
						double lng = Double.parseDouble(vertice.get("lng"));
						LatLng latlng = new LatLng(lat, lng);
						listLatLng.add(latlng);
						
						builder.include(latlng);
						cnt++;
					}//for
				}//if vertices != null
			}
			
			// When the place list came from points or vertices, the top-level vertices follow the
			// per-place ones in the polyline and bounds.
			if (!bShowNewRoute && vertices != null){
				for (int rateIdx = 0; rateIdx < vertices.size(); rateIdx++) {
					HashMap<String,String> vertice = vertices.get(rateIdx);
					double lat = Double.parseDouble(vertice.get("lat"));
					double lng = Double.parseDouble(vertice.get("lng"));
					LatLng latlng = new LatLng(lat, lng);
					listLatLng.add(latlng);
					
					builder.include(latlng);
					cnt++;
				}
			}
			
			Log.i(TAG,"listLatLng size:"+listLatLng.size());
			mPolylineOptions.addAll(listLatLng);
			mPolylineOptions.width(8);   //set the width of Polyline(pixel)
	        mPolylineOptions.color(Color.BLUE);   //set color of Polyline;
	        
	        mMap.addPolyline(mPolylineOptions);  //add polyline to map;
	        
	        
	        //turn-by-turn
	        for (TurnByTurn tbt : fragment.mRoute.getListTurnByTurn()){
		    	String turnInstruction = tbt.getText();
		    	// Removes HTML tags so the marker title is plain text.
		    	turnInstruction = turnInstruction.replaceAll("\\<[^>]+>", "");
		    	
		    	double dLatitude = tbt.getLatitude();
		    	double dLongitude = tbt.getLongitude();
		    	LatLng latlng = new LatLng(dLatitude, dLongitude);
		    	
			    MarkerOptions markerOptions = new MarkerOptions()
			    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_mappin))
			    	.position(latlng).snippet(latlng.latitude+","+latlng.longitude)
			    	.title(turnInstruction);
			    Marker marker = mMap.addMarker(markerOptions);
			    tbt.setMarker(marker);
		    }
	        
	        // The bounds are not saved in mrouteCameraUpdate here, so after this task
	        // setZoomAndTilt(0, …) has no route view to return to.
	        if (cnt > 0){
	        	int padding = 20; // offset from edges of the map in pixels
		        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		        mMap.moveCamera(cu);
	        }

			// Hides the progress indicator only while the fragment is still attached.
			if (fragment.isAdded()){
				fragment.showProgress(false);
			}
		}
		
	}
	
	private static final String STATIC_MAP_URL = "http://maps.googleapis.com/maps/api/staticmap?";
	/**
	 * Builds a Static Maps request for a 400x400 image that draws the encoded polyline 8 wide in
	 * blue; %7C is the URL-encoded pipe separating the path style fields. enc_path is URL-encoded
	 * so that characters of the encoded-polyline format survive in the query. The result looks
	 * like base + "sensor=false&size=400x400&path=weight:8%7Ccolor:blue%7Cenc:…&key=…".
	 */
	public static String getStaticMapUrl(String enc_path){
		Log.d(TAG, "getStaticMapUrl");
		
		String sUrl = "sensor=false";  
		sUrl += "&size="+400+"x"+400;
		sUrl += "&path=weight:8%7Ccolor:blue%7Cenc:"+ URLEncoder.encode(enc_path);

		// The key comes from a string resource through MainApplication.mContext, which must
		// already be set.
		String sKey = "key="+MainApplication.mContext.getString(R.string.google_web_key);
		
		String url = STATIC_MAP_URL + sUrl+"&"+sKey;
		
		// the key is left out of the log
		Log.d(TAG, "  url="+ STATIC_MAP_URL + sUrl);
		
		return url;
	}
}
