/*
 * Stand-in for the AMap 3D map SDK (not served here): the camera's zoom.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
