// Stand-in for the map SDK (a renderer, not served by any registry): only what the app calls.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
