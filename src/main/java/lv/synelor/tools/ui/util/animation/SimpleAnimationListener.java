package lv.synelor.tools.ui.util.animation;

import android.view.animation.Animation;

/**
 * Empty Animation listener: subclasses override only the callbacks they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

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
