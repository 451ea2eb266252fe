/*
 * Covers the swap from crop views to the cropped photo with a white flash. The top container gets
 * a white background and fades from alpha 0 to 1 with an accelerating curve. At full white, the
 * crop views are hidden and the decoratable view is shown with the result bitmap over the crop
 * area. The container then fades back to 0 with a decelerating curve, so the swap itself is never
 * seen. At that point endRunnable runs and the container is reset.
 */
package lv.synelor.pf.ui.main.change;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.main.crop.CropPhotoFragment;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

public final class OnPhotoCroppedChange {

    public static final void execute(final CropPhotoFragment cropPhotoFragment,
                                     final UIHelper uiHelper,
                                     final Bitmap result,
                                     final Runnable endRunnable) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(uiHelper.getTopContainerView(), "alpha", 0.0f, 1.0f);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The white color is set only at start, so the alpha ramp reveals it from nothing.
                uiHelper.getTopContainerView().setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // hiding the crop views
                cropPhotoFragment.hideViews();

                // setting the bitmap image
                DecoratableView imageView = uiHelper.getDecoratableView();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(result);


                // and placing it over the crop area
                final int shadowSize = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.image_shadow_padding);
                Rect cropRect = cropPhotoFragment.getImageViewRect();
                // The view is moved up and left by the shadow padding so that the shadow surrounds
                // the crop area. With a crop rect at left 100, top 200, width 500 and padding 10,
                // the view sits at 90, 190.
                imageView.setX(cropRect.left - shadowSize);
                imageView.setY(cropRect.top - shadowSize);

                // Both sides come from the crop width, so the view is square; in the example above
                // the size is 500 + 2 * 10 = 520.
                int size = cropRect.width() + 2 * shadowSize;
                imageView.setWidth(size);
                imageView.setHeight(size);

                // flashing out

                ObjectAnimator animator = ObjectAnimator.ofFloat(uiHelper.getTopContainerView(), "alpha", 1.0f, 0.0f);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // endRunnable runs while the container is still white but at alpha 0.
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                        uiHelper.getTopContainerView().setBackgroundColor(Color.TRANSPARENT);
                        // The container ends transparent yet at alpha 1, ready for later
                        // backgrounds such as the pick-mask darkening.
                        uiHelper.getTopContainerView().setAlpha(1.0f);
                    }
                });
                animator.setDuration(uiHelper.getContext().getResources().getInteger(R.integer.flash_duration_out));
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

            }
        });
        animator.setDuration(uiHelper.getContext().getResources().getInteger(R.integer.flash_duration_in));
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();


    }
}
