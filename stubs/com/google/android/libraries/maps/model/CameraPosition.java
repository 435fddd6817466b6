// Stand-in for the map SDK's model (not served by any registry): where the camera looks.
package com.google.android.libraries.maps.model;

/**
 * Checks nothing, unlike the Maps SDK, which rejects a null target or a tilt outside 0–90.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom, mTilt, mBearing;

        public Builder target(LatLng target) { mTarget = target; return this; }
        public Builder zoom(float zoom) { mZoom = zoom; return this; }
        public Builder tilt(float tilt) { mTilt = tilt; return this; }
        public Builder bearing(float bearing) { mBearing = bearing; return this; }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
        }
    }
}
