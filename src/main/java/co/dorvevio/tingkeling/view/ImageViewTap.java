/*
 * An ImageView that gives press feedback once a click listener is set. On press it either shrinks
 * to animScale or turns grey, and on release or cancel it reverts. onTouch returns false, so
 * normal click handling still delivers the click.
 */
package co.dorvevio.tingkeling.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.dorvevio.tingkeling.anim.ModScaleAnim;

@SuppressLint("ClickableViewAccessibility")
public class ImageViewTap extends ImageView implements View.OnTouchListener {

    /**
     * Pressed scale factor; 0.9 shrinks the image to 90% while held.
     */
    private float animScale = DEF_ANIM_SCALE;
    private static final float DEF_ANIM_SCALE = 0.9f;

    private ColorMatrixColorFilter filter = null;

    public ImageViewTap(Context context) {
        super(context);
    }

    public ImageViewTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Saturation 0 makes the image grey. Once set, presses switch from the scale animation to this
     * filter.
     */
    public void setColorFilterMode() {
        // 全灰
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }

    public void setAnimScale(float animScale) {
        this.animScale = animScale;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Touch feedback is attached only when there is a click listener, and removed when the
        // listener is cleared.
        setOnTouchListener((listener == null) ? null : this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (filter != null)
                setColorFilter(filter);
            else
                startAnimation(new ModScaleAnim(1f, animScale, 0, 100, true));
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (filter != null)
                clearColorFilter();
            else
                startAnimation(new ModScaleAnim(animScale, 1f, 0, 100, true));
            break;

        }
        // Not consuming the event lets the view's own click handling still fire.
        return false;
    }

}
