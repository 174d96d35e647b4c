/*
 * A tappable panel that lists fortune rows inflated from fortune_day_view and slides and fades in
 * and out. isShow holds the current state, and isAnimating blocks new toggles until the running
 * animation ends. close lets a caller collapse the panel and learn whether it was open.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.anim.ModAlphaAnim;
import co.dorvevio.tingkeling.anim.ModAnimListener;
import co.dorvevio.tingkeling.anim.ModTranslateAnim;
import co.dorvevio.tingkeling.data.FortuneData;

public class FortuneView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private int transY;
    private final int ANIM_DURATION = 200;
    private boolean isAnimating = false, isShow = false;

    public FortuneView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
        // The slide distance is the dp30 dimension converted to pixels.
        this.transY = getResources().getDimensionPixelSize(R.dimen.dp30);
        this.setOnClickListener(this);
    }

    public void addData(FortuneData[] fortuneData) {

        // With no data at all the panel is set to GONE and no rows are added.
        if (fortuneData == null || fortuneData.length == 0) {
            setVisibility(GONE);
            return;
        }

        FortuneDayView fortuneDayView = null;
        FortuneData data;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < fortuneData.length; i++) {

            data = fortuneData[i];
            if (data == null) continue;

            // The row is inflated with this panel as parent but not attached, so it gets this
            // layout's params, and then it is added explicitly.
            fortuneDayView = (FortuneDayView) inflater.inflate(
                    R.layout.fortune_day_view, this, false);
            if (fortuneDayView == null) continue;

            fortuneDayView.setData(data);

            addView(fortuneDayView);
        }

        // 最後一行不要分隔線: the row added last, whatever null entries follow it.
        if (fortuneDayView != null)
            fortuneDayView.hideLine();

    }

    public void showHide() {

        // Taps during an animation are ignored, so the start and end states can't overlap.
        if (isAnimating) return;
        isAnimating = true;

        // Showing fades from 0 to 1 while sliding up from transY to 0. Hiding runs the same values
        // in reverse.
        int
                fmAlpha = (isShow) ? 1 : 0,
                toAlpha = (isShow) ? 0 : 1,
                fmY = (isShow) ? 0 : transY,
                toY = (isShow) ? transY : 0;

        // Made visible first so the show animation can be seen; a hide also starts from a visible
        // view.
        setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ModAlphaAnim(fmAlpha, toAlpha, 0, ANIM_DURATION));
        set.addAnimation(new ModTranslateAnim(0, 0,
                fmY, toY, 0, ANIM_DURATION));
        set.setAnimationListener(new ModAnimListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // After a hide finishes the panel becomes GONE, and only then are the flags
                // flipped and new taps accepted.
                if (isShow) setVisibility(View.GONE);

                isShow = !isShow;
                isAnimating = false;
            }

        });

        startAnimation(set);

    }

    @Override
    public void onClick(View v) {
        showHide();
    }

    /**
     * Returns true when the panel was showing and a hide was started, so the caller can tell if
     * the press was used.
     */
    public boolean close() {
        if (isShow) {
            showHide();
            return true;
        }
        return false;
    }

    /**
     * Counts the added rows, so a panel that was given only null entries is empty.
     */
    public boolean isEmpty() {
        return (getChildCount() <= 0);
    }

}
