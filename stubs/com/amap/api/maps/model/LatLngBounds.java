/*
 * Stand-in for the AMap 3D map SDK (not served here): the box around some points (the map view
 * stretches its overlays over the whole view, so no box is kept).
 */
package com.amap.api.maps.model;

public final class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
