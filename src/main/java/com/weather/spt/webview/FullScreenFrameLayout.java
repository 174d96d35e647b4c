/*
 * A black FrameLayout that holds a full-screen video view.
 */
package com.weather.spt.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The black container of a full-screen video; it takes every touch, so none reaches the page
 * below it.
 */
public class FullScreenFrameLayout extends FrameLayout {

    public FullScreenFrameLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that no child took, so none falls through to the
        // views behind it.
        return true;
    }
}
