package lv.synelor.tools.ui.util.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Empty Animator listener: subclasses override only the callbacks they need.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
