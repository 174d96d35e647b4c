/*
 * Stand-in for the AMap 3D map SDK (not served here): the map view. No tiles are drawn (no map
 * service here): it shows a plain background and the ground overlays' images stretched over it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.GroundOverlay;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing in this stub, while AMap's MapView needs onCreate to build its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect all = new Rect(0, 0, getWidth(), getHeight());
        for (GroundOverlay overlay : map.overlays) {
            if (overlay.getImage() != null && overlay.getImage().getBitmap() != null) {
                paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
                canvas.drawBitmap(overlay.getImage().getBitmap(), null, all, paint);
            }
        }
    }
}
