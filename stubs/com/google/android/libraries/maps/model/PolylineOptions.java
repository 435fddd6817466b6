// Stand-in for the map SDK's model (not served by any registry): a polyline's settings.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<>();
    float mWidth = 10;
    int mColor = 0xff000000;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            mPoints.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width) { mWidth = width; return this; }
    public PolylineOptions color(int color) { mColor = color; return this; }
}
