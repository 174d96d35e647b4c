/*
 * Wraps AlphaAnimation so a fade can be built in one call, with the start delay, duration,
 * listener or fill-after chosen by which constructor is used. Every constructor installs an
 * AccelerateDecelerateInterpolator, either directly or through setParams, so each fade eases in
 * and out.
 */
package co.dorvevio.tingkeling.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

public class ModAlphaAnim extends AlphaAnimation {

    public ModAlphaAnim(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public ModAlphaAnim(float fromAlpha, float toAlpha,
                        int startOffset, int duration) {
        super(fromAlpha, toAlpha);
        setParams(startOffset, duration, null);
    }

    public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset,
                        int duration, ModAnimListener listener) {
        super(fromAlpha, toAlpha);
        setParams(startOffset, duration, listener);
    }

    public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset,
                        int duration, boolean fillAfter) {
        super(fromAlpha, toAlpha);
        setParams(startOffset, duration, null);
        setFillAfter(fillAfter);
    }

    /**
     * Shared setup for the timed constructors. A null listener leaves the animation with no
     * callback, and setParams also replaces any interpolator set earlier.
     */
    private void setParams(int startOffset, int duration,
                           ModAnimListener listener) {
        setStartOffset(startOffset);
        setDuration(duration);
        setAnimationListener(listener);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

}
