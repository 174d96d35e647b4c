/*
 * Lets a listener decide whether this layout takes a touch gesture from its children. It
 * intercepts only when the listener allows it and the listener's top offset is past its maximum
 * offset, notifying the listener first.
 */
package com.weather.spt.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapViewLayout extends RelativeLayout {
    InterceptListener interceptListener;

    public MapViewLayout(Context context) {
        super(context);
    }

    public MapViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Available only on API 21 and later, like the matching RelativeLayout constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MapViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener must be set before the first touch, or this throws NullPointerException.
        // Once this returns true, the rest of the gesture goes to this layout's own onTouchEvent
        // instead of its children.
        if (interceptListener.canIntercept() && interceptListener.getTopOffset() > interceptListener.getMaxOffset()) {
            interceptListener.onIntercept();
            return true;
        } else {
            return false;
        }

    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface InterceptListener {
        boolean canIntercept();

        float getTopOffset();

        void onIntercept();

        float getMaxOffset();
    }
}
