/*
 * Stand-in for the AMap 3D map SDK (not served here): a point.
 */
package com.amap.api.maps.model;

public final class LatLng {
    /**
     * The coordinates are not kept, unlike AMap's LatLng, which holds them as fields.
     */
    public LatLng(double latitude, double longitude) {
    }
}
