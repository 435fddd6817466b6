// Stand-in for the map SDK (a renderer, not served by any registry): keeps the markers,
// polylines, camera and settings it is given; nothing is drawn. Only what the app calls.
package com.google.android.libraries.maps;

import android.view.View;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private static final int TILE_SIZE = 256;

    /** Set by the MapView showing this map; its size fits bounds to the view. */
    View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private float mMaxZoom = 21;
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mOnMarkerClickListener;
    private final int[] mPadding = new int[4];

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = mCamera;
        CameraPosition next;
        if (update.mPosition != null) {
            next = update.mPosition;
        } else if (update.mTarget != null) {
            next = new CameraPosition(update.mTarget, c.zoom, c.tilt, c.bearing);
        } else {
            next = new CameraPosition(update.mBounds.getCenter(), fitZoom(update.mBounds, update.mPadding), 0, 0);
        }
        mCamera = new CameraPosition(next.target, Math.max(0, Math.min(mMaxZoom, next.zoom)), next.tilt, next.bearing);
    }

    /** Nothing is drawn, so the move is made at once and then reported finished. */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private float fitZoom(LatLngBounds b, int padding) {
        // A view with no size yet falls back to one 256-pixel tile here, where the SDK throws for
        // bounds moved to before the map has been laid out.
        int w = mView != null && mView.getWidth() > 0 ? mView.getWidth() : TILE_SIZE;
        int h = mView != null && mView.getHeight() > 0 ? mView.getHeight() : TILE_SIZE;
        double lngSpan = b.northeast.longitude - b.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        // fractions of the world's width and (Mercator) height
        double xFrac = lngSpan / 360;
        double yFrac = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double zx = Math.log(Math.max(w - 2 * padding, 1) / (TILE_SIZE * xFrac)) / Math.log(2);
        double zy = Math.log(Math.max(h - 2 * padding, 1) / (TILE_SIZE * yFrac)) / Math.log(2);
        return (float) Math.min(zx, zy);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Only stored: nothing is shown and no permission is checked, while the SDK throws a
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * Stored but never called, since nothing is drawn or tapped here; the SDK calls it when a
     * marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Only stored: neither moveCamera nor fitZoom reads it, while the SDK shifts the map's centre
     * and the fitting of bounds by this padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }
}
