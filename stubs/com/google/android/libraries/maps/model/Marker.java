// Stand-in for the map SDK's model (not served by any registry): a marker on a GoogleMap.
package com.google.android.libraries.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions mOptions;
    private final List<Marker> mOwner;
    private LatLng mPosition;
    private boolean mInfoWindowShown;

    /** owner is the map's marker list, which remove() takes this marker out of. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        mOptions = options;
        mOwner = owner;
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
