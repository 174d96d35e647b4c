/*
 * Stand-in for the AMap 3D map SDK (not served here): an image over an area of the map; a new
 * image redraws the map view.
 */
package com.amap.api.maps.model;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private final Runnable onChange;
    private BitmapDescriptor image;

    public GroundOverlay(GroundOverlayOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
        onChange.run();
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getTransparency() {
        return options.transparency;
    }
}
