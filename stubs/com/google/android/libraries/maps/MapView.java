// Stand-in for the map SDK (a renderer, not served by any registry): a plain filled area that
// hands its GoogleMap to getMapAsync callbacks on the main thread. Only what the app calls.
package com.google.android.libraries.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    static final int MAP_COLOR = Color.rgb(0xAA, 0xD3, 0xDF);

    private final GoogleMap mMap;

    public MapView(Context context) {
        this(context, new GoogleMap());
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mMap.mView = this;
        setBackgroundColor(MAP_COLOR);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        postReady(mMap, callback);
    }

    static void postReady(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // Nothing is rendered, so the lifecycle has nothing to start, stop or save.
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onLowMemory() {}
    public void onSaveInstanceState(Bundle outState) {}
}
