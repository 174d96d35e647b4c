/*
 * Stand-in for the AMap 3D map SDK (not served here): gesture and control switches.
 */
package com.amap.api.maps;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
