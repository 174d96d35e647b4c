/*
 * Stand-in for the AMap 3D map SDK (not served here): how an image lies over an area (only its
 * transparency is drawn).
 */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    float transparency;

    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    /**
     * The bounds are dropped here, while AMap places the image over them.
     */
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }
}
