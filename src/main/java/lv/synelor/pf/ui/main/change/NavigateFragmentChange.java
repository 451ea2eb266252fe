package lv.synelor.pf.ui.main.change;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.util.PlaceholderRectProvider;
import lv.synelor.tools.ui.util.UIThreadUtil;
import lv.synelor.tools.ui.util.animation.SimpleAnimationListener;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

/**
 * Animated page change: scale the image up, switch pages with a slide, then scale the image into
 * the new placeholder.
 */
public class NavigateFragmentChange {


    /**
     * DIRECTION_TO_RIGHT slides the pages to the right, and any other value slides them left.
     * position is both the container id index and the flipper child. The navigation items are
     * disabled here and are not re-enabled by this method. The main part runs after a queued delay
     * of 1.
     */
    public final static void execute(final UIHelper uiHelper,
                                     final FragmentManager fragmentManager,
                                     final BaseFragment newFragment,
                                     final BaseFragment oldFragment,
                                     final PlaceholderRectProvider placeholderRectProvider,
                                     final int position,
                                     final int direction,
                                     final Runnable endRunnable) {

        // blocking navigation buttons
        uiHelper.getActionBarController().setLeftItemEnabled(false);
        uiHelper.getActionBarController().setRightItemEnabled(false);


        // adding the following fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Tagged with the fragment's name.
        ft.add(UIHelper.getIdForPosition(position), newFragment, newFragment.getName());
        ft.commit();

        // it should initialize during the next cycle, otherwise the animation map can be empty
        UIThreadUtil.queueOnMain(new Runnable() {
            @Override
            public void run() {

                // little preparations for the slide animation
                int width = uiHelper.getAnimatorView().getMeasuredWidth();

                if (direction == UIHelper.DIRECTION_TO_RIGHT) {
                    // With a width of 720 and DIRECTION_TO_RIGHT, "in" goes from -720 to 0 and "out"
                    // from 0 to 720; any other direction mirrors this.
                    width = -width; // moving to the right
                }

                // setting the slide animation
                final Animation in = uiHelper.getTranslateScreenAnimation(width, 0, UIHelper.ALPHA_NONE);
                final Animation out = uiHelper.getTranslateScreenAnimation(0, -width, UIHelper.ALPHA_NONE);

                uiHelper.getAnimatorView().setInAnimation(in);
                uiHelper.getAnimatorView().setOutAnimation(out);

                // once slid out, scaling the image into the placeholder and removing the old fragment
                out.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // translating the hole-mask image view
                        Rect posRect = placeholderRectProvider.getPlaceholderRect();

                        final Animator posAnimator =
                                uiHelper.getImageViewScaleToRectAnimator(posRect);
                        posAnimator.addListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                if (oldFragment != null) {
                                    ft.remove(oldFragment);
                                }
                                // Runs from an animator callback that may fire after the state has
                                // been saved, where a plain commit would throw.
                                ft.commitAllowingStateLoss();

                                if (endRunnable != null) {
                                    endRunnable.run();
                                }
                            }
                        });

                        // bcg fade animator
                        ValueAnimator dimAnimator =
                                ValueAnimator.ofInt(0xff, uiHelper.getShadowedBcgLowestAlpha());
                        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                // newFragment must implement ShadowedBackgroundViewProvider, or
                                // this cast throws.
                                uiHelper.setBackgroundAlpha((ShadowedBackgroundViewProvider) newFragment, value);
                            }
                        });

                        // animator set to play both
                        final AnimatorSet aniSet = new AnimatorSet();
                        aniSet.playTogether(posAnimator, dimAnimator);
                        aniSet.setDuration(uiHelper.getContext().getResources().getInteger(R.integer.animation_duration_normal));
                        aniSet.start();
                    }
                });


                // if it was some Fragment that has its own view in the background
                // fading the bcg as well

                // scaling the image view up
                Animator holePosAnimator = uiHelper.getImageViewScaleUpAnimator();


                // Starting state: the old background is at the lowest alpha and the new one is
                // opaque, before the old one brightens back to 0xff.
                if (oldFragment != null) {
                    uiHelper.setBackgroundAlpha((ShadowedBackgroundViewProvider) oldFragment, uiHelper.getShadowedBcgLowestAlpha());
                }
                uiHelper.setBackgroundAlpha((ShadowedBackgroundViewProvider) newFragment, 0xff);

                // bcg fade animator
                ValueAnimator alphaPosAnimator = ValueAnimator.ofInt(uiHelper.getShadowedBcgLowestAlpha(), 0xff);
                alphaPosAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        uiHelper.setBackgroundAlpha((ShadowedBackgroundViewProvider) oldFragment, value);
                    }
                });

                final AnimatorSet aniSet = new AnimatorSet();
                // getImageViewScaleUpAnimator may return null, and then only the background fade
                // plays.
                if (holePosAnimator == null) {
                    aniSet.playTogether(alphaPosAnimator);
                } else {
                    aniSet.playTogether(holePosAnimator, alphaPosAnimator);
                }
                aniSet.setDuration(uiHelper.getContext().getResources().getInteger(R.integer.animation_duration_normal));

                aniSet.addListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // preparing the action bar with the proper direction
                        prepareActionBar(uiHelper, newFragment, direction);

                        // moving to the new page
                        uiHelper.getAnimatorView().setDisplayedChild(position);
                    }
                });
                aniSet.start();
            }
        }, 1);


    }

    /**
     * Fills the items from the fragment and passes the direction on to update, presumably for the
     * bar's own transition.
     */
    private static void prepareActionBar(UIHelper uiHelper, BaseFragment fragment, int direction) {
        // preparing the action bar
        ActionBarController.ActionBarItems items = new ActionBarController.ActionBarItems();
        fragment.onPrepareActionBarItems(items);
        uiHelper.getActionBarController().update(items, direction);
    }
}
