/*
 * Hides the pick-mask fragment and lifts the black backdrop behind it. A transaction slides the
 * fragment to the bottom while a value animator fades a black drawable on the top container from
 * opaque to transparent over the short duration. When the fade ends, the fragment is hidden again
 * in a second transaction and the container background is cleared. endRunnable runs last, if one
 * was given.
 */
package lv.synelor.pf.ui.main.change;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

public final class HidePickMaskChange {

    public static final void execute(final FragmentManager fragmentManager, final BaseFragment fragment, final UIHelper uiHelper, final Runnable endRunnable) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same slide resource serves enter, exit, pop-enter and pop-exit, so the slide looks
        // the same in every direction.
        ft.setCustomAnimations(R.anim.slide_to_bottom, R.anim.slide_to_bottom, R.anim.slide_to_bottom, R.anim.slide_to_bottom);
        ft.hide(fragment);
        ft.commit();

        // One drawable is shared: the start listener installs it as the background and each update
        // lowers its alpha, so every frame shows through directly.
        final Drawable darkDrawable = new ColorDrawable(0xff000000);

        // Alpha runs from 255 down to 0.
        ValueAnimator darkenAnimator = ValueAnimator.ofInt(0xff, 0x00);
        darkenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                darkDrawable.setAlpha(value);
            }
        });
        darkenAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                uiHelper.getTopContainerView().setBackgroundDrawable(darkDrawable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(fragment);
                ft.commit();

                // The fully transparent drawable is removed rather than left attached.
                uiHelper.getTopContainerView().setBackgroundDrawable(null);

                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
        darkenAnimator.setDuration(uiHelper.getTopContainerView().getContext().getResources().getInteger(R.integer.animation_duration_short));
        darkenAnimator.start();
    }
}
