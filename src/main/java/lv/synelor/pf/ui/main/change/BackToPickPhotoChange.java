/*
 * Takes the screen back to the pick-photo page. It first trims the decoratable view and asks the
 * action bar controller to hide with animation, passing it a Runnable that does the rest. That
 * Runnable adds newFragment to the pick_photo container and slides the animator view to the
 * pick-photo child: the incoming page enters from the left while the current page leaves to the
 * right. The old fragment, if any, is removed only when the out slide ends. A photo that is still
 * on screen slides out with the page and is then hidden and recycled.
 */
package lv.synelor.pf.ui.main.change;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.tools.ui.util.animation.SimpleAnimationListener;

public final class BackToPickPhotoChange {
    public static final void execute(final UIHelper uiHelper, final FragmentManager fragmentManager, final Fragment newFragment, final Fragment oldFragment) {

        uiHelper.getDecoratableView().trim();
        // animating the action bar to disappear
        uiHelper.getActionBarController().hide(true, new Runnable() {
            @Override
            public void run() {
                // adding the pick photo fragment
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.pick_photo, newFragment);
                ft.commit();

                // sliding back animation
                int width = uiHelper.getAnimatorView().getMeasuredWidth();
                // With a measured width of 720, "in" moves from -720 to 0 and "out" from 0 to 720.
                Animation in = uiHelper.getTranslateScreenAnimation(-width, 0, UIHelper.ALPHA_NONE);
                Animation out = uiHelper.getTranslateScreenAnimation(0, width, UIHelper.ALPHA_NONE);

                uiHelper.getAnimatorView().setInAnimation(in);
                uiHelper.getAnimatorView().setOutAnimation(out);
                // The drawing cache is on only for the slide; the in listener turns it off again
                // when the incoming page has arrived.
                uiHelper.getAnimatorView().setAnimationCacheEnabled(true);
                in.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        uiHelper.getAnimatorView().setAnimationCacheEnabled(false);
                    }
                });


                // if we have the photo on the screen we should slide it out as well
                if (uiHelper.getDecoratableView().isShown()) {
                    // fillAfter keeps the photo at its slid-out offset until the end listener
                    // clears the animation and makes the view invisible, so it does not jump back
                    // for a frame.
                    out.setFillAfter(true);
                    out.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The old fragment is removed once the pages have slid.
                            if (oldFragment != null) {
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.remove(oldFragment);
                                ft.commit();
                            }

                            // and hiding and recycling the image view
                            uiHelper.getDecoratableView().clearAnimation();
                            uiHelper.getDecoratableView().setVisibility(View.INVISIBLE);
                            uiHelper.getDecoratableView().recycle();
                        }
                    });
                    // The photo view gets the same out animation, so it leaves in step with the
                    // outgoing page.
                    uiHelper.getDecoratableView().setAnimation(out);
                } else if (oldFragment != null) {
                    out.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fragmentManager.beginTransaction().remove(oldFragment).commit();
                        }
                    });
                }
                // Changing the displayed child is what plays the in and out animations set above,
                // so it must come after them.
                uiHelper.getAnimatorView().setDisplayedChild(UIHelper.POSITION_PICK_PHOTO);
            }
        });

    }
}
