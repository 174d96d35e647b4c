/*
 * Keeps a rounded-rectangle path with an 8 dp corner radius and clips a canvas to it. setSize
 * rebuilds the path, so it must run with the view's current size before clip.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to its bounds with rounded corners (8 dp).
 */
public class RoundClipHelper {
    private final Path path = new Path();
    private final float radius;

    public RoundClipHelper(View view, Context context) {
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setSize(int width, int height) {
        path.reset();
        // Replaces any earlier outline, so repeated size changes don't stack.
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }

    /** Saves the canvas once; the caller restores it after drawing. */
    public void clip(Canvas canvas) {
        canvas.save();
        // Until setSize has run, the path is empty.
        canvas.clipPath(path);
    }
}
