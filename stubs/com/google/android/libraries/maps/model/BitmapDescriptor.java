// Stand-in for the map SDK's model (not served by any registry): names a marker icon's image.
package com.google.android.libraries.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
