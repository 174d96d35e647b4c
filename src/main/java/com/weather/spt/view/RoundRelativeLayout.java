/*
 * Draws a RelativeLayout inside a clip set up by a RoundClipHelper. Each layout pass hands the new
 * size to the helper, and each draw clips the canvas through it, draws the layout and children,
 * then restores the canvas.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {
    private RoundClipHelper clipHelper;
    public RoundRelativeLayout(Context context) {
        super(context);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (clipHelper == null) {
            clipHelper = new RoundClipHelper(this, getContext());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas.restore() after super.draw undoes one saved state, so clip must leave exactly
        // one save on the canvas for the two calls to balance.
        clipHelper.clip(canvas);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the children are placed, so the helper always has the current width and
        // height before the next draw.
        clipHelper.setSize(getWidth(), getHeight());
    }
}
