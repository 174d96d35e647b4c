/*
 * Stand-in for the AMap 3D map SDK (not served here): a camera move (its zoom).
 */
package com.amap.api.maps;

public final class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
