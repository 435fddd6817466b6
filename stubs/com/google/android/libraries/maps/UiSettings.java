// Stand-in for the map SDK (a renderer, not served by any registry): keeps the settings it is given.
package com.google.android.libraries.maps;

public final class UiSettings {
    boolean mMapToolbarEnabled = true;
    boolean mScrollGesturesEnabled = true;

    UiSettings() {}

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }
}
