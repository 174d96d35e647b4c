/*
 * Adds tap detection to a ViewPager. A GestureDetector sees every touch through an
 * OnTouchListener, and a confirmed single tap reports the current page to an OnItemClickListener.
 */
package com.weather.spt.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ClickableViewPager extends ViewPager {

    /**
     * Null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnItemClickListener itemClickListener;

    public ClickableViewPager(Context context) {
        super(context);
        initGestureDetector();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private void initGestureDetector() {
        final GestureDetector detector = new GestureDetector(getContext(), new TapListener());
        final View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the ViewPager still handles
                // swipes itself.
                return false;
            }
        };
        // A view holds one touch listener, so setting another from outside stops tap reporting.
        this.setOnTouchListener(gestureListener);
    }

    /**
     * Callback invoked when the current page of this ViewPager is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // This fires only after the double-tap timeout passes without a second tap. A double
            // tap reports nothing, and a single tap is reported after a short delay.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }
}
