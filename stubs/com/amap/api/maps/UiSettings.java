/*
 * Stand-in for the AMap 3D map SDK (not served here): gesture and control switches.
 */
package com.amap.api.maps;

public class UiSettings {
    boolean rotateGestures = true;
    boolean zoomControls = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
