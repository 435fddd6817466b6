// Stand-in for the map SDK's model (not served by any registry): a polyline on a GoogleMap.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;
    private final List<Polyline> mOwner;

    /** owner is the map's polyline list, which remove() takes this polyline out of. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mPoints = new ArrayList<>(options.mPoints);
        mWidth = options.mWidth;
        mColor = options.mColor;
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
