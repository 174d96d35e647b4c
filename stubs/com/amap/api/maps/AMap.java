/*
 * Stand-in for the AMap 3D map SDK (not served here): the map behind a MapView. It keeps the
 * camera and the overlays (MapView draws the overlay images); turning "my location" on activates
 * the LocationSource and off deactivates it.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final MapView view;
    final List<GroundOverlay> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(10);
    private LocationSource locationSource;
    private boolean myLocationEnabled;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || locationSource == null) {
            myLocationEnabled = enabled;
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // No position marker is drawn here; the fix is accepted and dropped.
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
    }

    /**
     * Only the zoom is kept here, while AMap's map also moves the camera to the update's target.
     */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.zoom);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void destroy() {
        setMyLocationEnabled(false);
        overlays.clear();
    }
}
