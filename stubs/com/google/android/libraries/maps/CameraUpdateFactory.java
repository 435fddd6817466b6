// Stand-in for the map SDK (a renderer, not served by any registry): only what the app calls.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null, 0);
    }

    /** Moves the centre only; zoom, tilt and bearing stay. */
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(null, target, null, 0);
    }

    /** Centres on the bounds at the largest zoom that fits them inside the padded view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, bounds, padding);
    }
}
