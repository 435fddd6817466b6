/*
 * Declares a map abstraction whose map object, markers and polylines pass as plain Object, so
 * callers never name a map library's types. RouteDetailFragment forwards its own lifecycle calls
 * to it and hands the GoogleMap to setMap from onMapReady. It checks isNull before calling
 * initMap, initListener and doGetRouteTask, and it pairs doGetRouteTask with cancelGetRouteTask
 * when its view is torn down.
 */
package com.belleria.workout.route;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belleria.workout.go.GoActivity;
import com.belleria.workout.record.RecordRouteActivity;

public interface Map {
    
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onLowMemory();

    void onDestroy();

    void onSaveInstanceState(Bundle bundle);

    void setMapView(FrameLayout mapView);

    void setMap(Object object);

    boolean isNull();

    void initMap();

    void initListener();

    void removeMarker(Object marker);

    void removePolyline(Object polyline);

    float getZoom();

    void setZoom(float zoom);

    float getTilt();

    void setTilt(float tilt);

    void setZoomAndTilt(float zoom, float tilt);

    void setMapClickEnable(boolean flag);

    void setMarkerClickEnable(boolean flag);

    void setMarkerDragEnable(boolean flag);

    void showMarkerInfoAndChangeCamera(Object object);

    void setNowMarker(double lat, double lng);

    /**
     * RouteDetailFragment calls this only after the route has been read from the database, passing
     * itself.
     */
    void doGetRouteTask(RouteDetailFragment fragment);

    void doRecordRouteTask(RecordRouteActivity activity);

    void doGoRouteTask(GoActivity activity);

    /**
     * RouteDetailFragment calls this from its uninit, after forwarding onDestroy.
     */
    void cancelGetRouteTask();

    void cancelRecordRouteTask();

    void cancelGoRouteTask();

    void setPadding(int left, int top, int right, int bottom );
}
