/*
 * Holds the main layout's shared views and builds the animations that the screen changes use. The
 * constructor looks the views up in the activity, so it must run after setContentView. It also
 * reads a shadow alpha and a normal animation duration from integer resources. It maps the five
 * screen positions to view ids and can scale the decoratable view up around its parent's centre or
 * into a given rectangle. It also builds horizontal slide animations with an optional fade and
 * sets the alpha of the shadow layer in a provider's background.
 */
package lv.synelor.pf.ui.main;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.shared.view.ActionBarView;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;

@SuppressWarnings("nls")
public final class UIHelper {

  /**
   * Screen positions in flow order, which getIdForPosition turns into view ids.
   */
  public static final int POSITION_PICK_PHOTO = 0;
  public static final int POSITION_CROP_PHOTO = 1;
  public static final int POSITION_MASK_PHOTO = 2;
  public static final int POSITION_EFFECT_PHOTO = 3;
  public static final int POSITION_SHARE_PHOTO = 4;

  /**
   * MainActivity passes DIRECTION_TO_LEFT when moving forward and DIRECTION_TO_RIGHT when moving
   * back.
   */
  public static final int DIRECTION_TO_RIGHT = 0;
  public static final int DIRECTION_TO_LEFT = 1;

  /**
   * Fade modes for getTranslateScreenAnimation: none, transparent to opaque, or opaque to
   * transparent.
   */
  public static final int ALPHA_NONE = 0;
  public static final int ALPHA_IN = 1;
  public static final int ALPHA_OUT = 2;

  /**
   * Capacity 4 is only a sizing hint, and the array grows to hold all five entries.
   */
  private static final SparseIntArray POS_IDS_MAP = new SparseIntArray(4) {
    {
      put(POSITION_PICK_PHOTO, R.id.pick_photo);
      put(POSITION_CROP_PHOTO, R.id.crop_photo);
      put(POSITION_MASK_PHOTO, R.id.mask_photo);
      put(POSITION_EFFECT_PHOTO, R.id.effect_photo);
      put(POSITION_SHARE_PHOTO, R.id.share_photo);
    }
  };

  protected ViewAnimator mAnimatorView;
  protected ActionBarView mActionbarView;
  protected DecoratableView mDecoratableView;
  protected View mTopContainerView;
  /**
   * Scale-up target is 10 percent wider than the parent, before shadow padding.
   */
  protected final float mScaleUpFraction = 1.1f;
  protected final int mShadowedBcgAlpha;
  protected final int mAnimationDurNormal;
  private final Context mContext;
  private final ActionBarController mActionBarController;

  public UIHelper(MainActivity mainActivity) {
    mContext = mainActivity;
    mTopContainerView = mainActivity.findViewById(R.id.top_container);
    mActionbarView =
        (ActionBarView) mainActivity.findViewById(R.id.ab_top);
    mAnimatorView = (ViewAnimator) mainActivity.findViewById(R.id.animator);
    mDecoratableView =
        (DecoratableView) mainActivity.findViewById(R.id.image);
    mActionBarController =
        new ActionBarController(mActionbarView, this);
    // Returned by getShadowedBcgLowestAlpha.
    mShadowedBcgAlpha =
        mainActivity.getResources().getInteger(R.integer.shadowed_bcg_alpha);
    mAnimationDurNormal =
        mContext.getResources().getInteger(R.integer.animation_duration_normal);
  }

  public ViewAnimator getAnimatorView() {
    return mAnimatorView;
  }

  public DecoratableView getDecoratableView() {
    return mDecoratableView;
  }

  public View getTopContainerView() {
    return mTopContainerView;
  }

  public ActionBarController getActionBarController() {
    return mActionBarController;
  }

  /**
   * The target is a square centred in the parent, with side 1.1 times the parent width plus shadow
   * padding on both sides. Example: a 1000 by 1200 parent with 10 px padding gives side 1120, left
   * -60 and top 40. The parent must be a RelativeLayout that has been measured, because measured
   * sizes read 0 before the first measure.
   */
  public final Animator getImageViewScaleUpAnimator() {
    RelativeLayout parentRL = (RelativeLayout)mDecoratableView.getParent();
    int imageShadowPadding =
        mDecoratableView.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_shadow_padding);

    int offset =
        ((int) (parentRL.getMeasuredWidth() * mScaleUpFraction)) + imageShadowPadding * 2;

    int left = (int) ((parentRL.getMeasuredWidth() - offset) * 0.5f);
    int top = (int) ((parentRL.getMeasuredHeight() - offset) * 0.5f);
    return mDecoratableView.transform()
        .x(left)
        .y(top)
        .width(offset)
        .height(offset)
        .withInterpolator(new DecelerateInterpolator())
        .withDuration(mAnimationDurNormal)
        .prepare();
  }

  /**
   * Moves straight to rect with the same interpolator and duration as the scale-up.
   */
  public final Animator getImageViewScaleToRectAnimator(Rect rect) {
    return mDecoratableView.transform()
        .toRect(rect)
        .withInterpolator(new DecelerateInterpolator())
        .withDuration(mAnimationDurNormal)
        .prepare();
  }

  /**
   * The deltas are horizontal pixel offsets, and the true flag makes the set's interpolator apply
   * to both children. Fill-after is set only with a fade, so a faded screen keeps its final alpha,
   * while a plain slide does not keep its end offset.
   */
  public final Animation getTranslateScreenAnimation(int fromXDelta,
      int toXDelta, int alphaType) {
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.setInterpolator(new DecelerateInterpolator());
    animationSet.setDuration(mAnimationDurNormal);
    TranslateAnimation translateAnimation =
        new TranslateAnimation(fromXDelta, toXDelta, 0f, 0f);
    animationSet.addAnimation(translateAnimation);
    if (alphaType != ALPHA_NONE) {
      float fromAlpha = alphaType == ALPHA_IN ? 0f : 1f;
      float toAlpha = alphaType == ALPHA_IN ? 1f : 0f;
      AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
      animationSet.setFillAfter(true);
      animationSet.addAnimation(alphaAnimation);
    }
    return animationSet;
  }

  public final void setBackgroundAlpha(ShadowedBackgroundViewProvider provider, int alpha) {
    LayerDrawable layerDrawable =
        (LayerDrawable) provider.getShadowedView().getBackground();
    // The background must be a LayerDrawable whose layer at index 1 is the shadow. alpha uses the
    // Drawable range 0 to 255. The invalidations then redraw the layer, the view and the whole
    // drawable.
    Drawable shadowDrawable = layerDrawable.getDrawable(1);
    shadowDrawable.setAlpha(alpha);
    shadowDrawable.invalidateSelf();
    provider.getShadowedView().invalidate();
    layerDrawable.invalidateSelf();
  }

  public final int getShadowedBcgLowestAlpha() {
    return mShadowedBcgAlpha;
  }
  
  /**
   * SparseIntArray returns 0 for a position it does not contain.
   */
  public static final int getIdForPosition(int pos) {
    return POS_IDS_MAP.get(pos);
  }
  
  public final Context getContext() {
    return mContext;
  }
}
