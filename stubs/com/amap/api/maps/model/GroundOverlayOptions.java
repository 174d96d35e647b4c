/*
 * Stand-in for the AMap 3D map SDK (not served here): how an image lies over an area.
 */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    float transparency;
    LatLngBounds bounds;

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
