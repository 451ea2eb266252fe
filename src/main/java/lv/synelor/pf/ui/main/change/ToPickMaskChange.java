/*
 * Brings the pick-mask fragment up from the bottom inside top_container. At the same time, a black
 * drawable on the top container fades from transparent to opaque over the normal duration. This is
 * the reverse of the hide change, using the same shared-drawable technique. endRunnable, if given,
 * runs when the fade ends. The black drawable stays on the container afterwards; the hide change
 * installs its own drawable and then clears the background.
 */
package lv.synelor.pf.ui.main.change;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

public final class ToPickMaskChange {

    /**
     * When isNew is true, the fragment replaces whatever is in top_container under the tag
     * "pick_mask"; when false, an already added fragment is shown again.
     */
    public static final void execute(final FragmentManager fragmentManager,
                                     final BaseFragment fragment,
                                     final boolean isNew,
                                     final UIHelper uiHelper,
                                     final Runnable endRunnable) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Only an enter animation is given; the exit value 0 means a replaced fragment disappears
        // without animation.
        ft.setCustomAnimations(R.anim.slide_from_bottom, 0);
        if (isNew) {
            ft.replace(R.id.top_container, fragment, "pick_mask");
        } else {
            ft.show(fragment);
        }
        ft.commit();

        final ColorDrawable darkDrawable = new ColorDrawable(0xff000000);

        // Alpha runs from 0 up to 255. The drawable starts at full alpha but is installed only at
        // animation start, after the first value has been applied.
        ValueAnimator darkenAnimator = ValueAnimator.ofInt(0x00, 0xff);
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
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
        darkenAnimator.setDuration(uiHelper.getTopContainerView().getContext().getResources().getInteger(R.integer.animation_duration_normal));
        darkenAnimator.start();
    }
}
