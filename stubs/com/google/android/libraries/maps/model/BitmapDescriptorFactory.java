// Stand-in for the map SDK's model (not served by any registry): only what the app calls.
package com.google.android.libraries.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
