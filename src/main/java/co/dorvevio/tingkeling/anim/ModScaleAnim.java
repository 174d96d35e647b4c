/*
 * Wraps ScaleAnimation for uniform scaling: fromX and toX are passed for both axes, so width and
 * height always change by the same factor. The timed constructors go through setParams, which adds
 * the easing interpolator. The two-argument and pivot constructors set neither timing nor
 * interpolator.
 */
package co.dorvevio.tingkeling.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ModScaleAnim extends ScaleAnimation {

    private static final int RTS = Animation.RELATIVE_TO_SELF;
    private static final float PIVOT = 0.5f;

    public ModScaleAnim(float fromX, float toX) {
        super(fromX, toX, fromX, toX, RTS, PIVOT, RTS, PIVOT);
    }

    public ModScaleAnim(float fromX, float toX, int startOffset, int duration) {
        super(fromX, toX, fromX, toX, RTS, PIVOT, RTS, PIVOT);
        setParams(startOffset, duration, null);
    }

    /**
     * Pivot values are fractions of the view's size. With 0 and 0 the view scales toward its
     * top-left corner, while 0.5 and 0.5 give the same centred pivot as the other constructors.
     */
    public ModScaleAnim(float fromX, float toX, float pivotXValue,
                        float pivotYValue) {
        super(fromX, toX, fromX, toX, RTS, pivotXValue, RTS, pivotYValue);
    }

    public ModScaleAnim(float fromX, float toX, int startOffset, int duration,
                        ModAnimListener listener) {
        super(fromX, toX, fromX, toX, RTS, PIVOT, RTS, PIVOT);
        setParams(startOffset, duration, listener);
    }

    public ModScaleAnim(float fromX, float toX, int startOffset, int duration,
                        boolean fillAfter) {
        super(fromX, toX, fromX, toX, RTS, PIVOT, RTS, PIVOT);
        setParams(startOffset, duration, null);
        setFillAfter(fillAfter);
    }

    private void setParams(int startOffset, int duration,
                           ModAnimListener listener) {
        setStartOffset(startOffset);
        setDuration(duration);
        setAnimationListener(listener);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

}
