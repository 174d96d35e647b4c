/*
 * Implements every Animation.AnimationListener method as an empty body, so subclasses override
 * only the events they need.
 */
package co.dorvevio.tingkeling.anim;

import android.view.animation.Animation;

/**
 * Animation listener with empty methods, so callers override only the ones they need.
 */
public class ModAnimListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
