// Stand-in for the map SDK (a renderer, not served by any registry): a camera move, applied by
// GoogleMap. Exactly one of position, target or bounds is set.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition mPosition;
    final LatLng mTarget;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int padding) {
        mPosition = position;
        mTarget = target;
        mBounds = bounds;
        mPadding = padding;
    }
}
