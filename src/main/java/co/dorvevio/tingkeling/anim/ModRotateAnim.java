/*
 * Wraps RotateAnimation so that every rotation turns about the view's own centre, with an optional
 * delay, duration, listener or fill-after. Unlike its sibling wrappers it sets no interpolator, so
 * the Animation default applies.
 */
package co.dorvevio.tingkeling.anim;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ModRotateAnim extends RotateAnimation {

    /**
     * Pivot coordinates are read as fractions of the view's own size, so 0.5 on both axes is the
     * centre; a 100x40 view turns about (50, 20).
     */
    private static final int RTS = Animation.RELATIVE_TO_SELF;
    private static final float PIVOT = 0.5f;

    public ModRotateAnim(float fromDegrees, float toDegrees) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset,
                         int duration) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
        setParams(startOffset, duration);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset,
                         int duration, ModAnimListener l) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
        setAnimationListener(l);
        setParams(startOffset, duration);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset,
                         int duration, boolean fillAfter) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
        setParams(startOffset, duration);
        setFillAfter(fillAfter);
    }

    private void setParams(int startOffset, int duration) {
        setStartOffset(startOffset);
        setDuration(duration);
    }

}
