// Stand-in for the map SDK (a renderer, not served by any registry): a fragment showing a plain
// MapView that hands its GoogleMap to getMapAsync callbacks on the main thread.
package com.google.android.libraries.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), mMap);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        MapView.postReady(mMap, callback);
    }
}
