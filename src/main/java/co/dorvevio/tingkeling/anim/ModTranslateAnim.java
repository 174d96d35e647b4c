/*
 * Wraps TranslateAnimation, whose four-delta constructor treats the deltas as pixels from the
 * view's laid-out position. Every constructor routes through setParams, so each slide gets an
 * AccelerateDecelerateInterpolator.
 */
package co.dorvevio.tingkeling.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ModTranslateAnim extends TranslateAnimation {

    public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // With the offset and duration both 0, the move completes at once unless the caller sets a
        // duration afterwards.
        setParams(0, 0, null);
    }

    public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        setParams(startOffset, durationMillis, null);
    }

    public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis, ModAnimListener listener) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        setParams(startOffset, durationMillis, listener);
    }

    public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis, boolean fillAfter, ModAnimListener listener) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        setFillAfter(fillAfter);
        setParams(startOffset, durationMillis, listener);
    }

    private void setParams(int startOffset, int durationMillis, ModAnimListener listener) {
        setStartOffset(startOffset);
        setDuration(durationMillis);
        setAnimationListener(listener);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Slides horizontally only: it waits 150 ms, moves over 250 ms and keeps the end position.
     * With toXDelta -200 the view ends 200 px left of where it was laid out.
     */
    public ModTranslateAnim(final int toXDelta, ModAnimListener listener) {
        super(0, toXDelta, 0, 0);
        setParams(150, 250, listener);
        setFillAfter(true);
    }
}
