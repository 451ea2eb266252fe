/*
 * Drives the mask-editing screen. A pick-mask bar and a mask-actions panel slide in and out
 * depending on whether a mask is selected on the shared decoratable view. The fragment takes that
 * view from the hosting activity's UI helper, registers as its mask-selection listener and
 * forwards each panel action (send to back, remove, flip, copy) to it. Picking another mask and
 * moving forward are handed to the activity, which must implement both MaskPhotoFragmentListener
 * and UIHelperProvider. It also reports the image placeholder bounds and the root view to be
 * shadowed.
 */
package lv.synelor.pf.ui.main.mask;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.graphics.IVDarkenStateDrawable;
import lv.synelor.pf.ui.shared.util.PlaceholderRectProvider;
import lv.synelor.pf.ui.shared.util.UIUtil;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.ui.shared.view.mask.MaskActionsView;
import lv.synelor.pf.ui.shared.view.mask.MaskImageView;

public class MaskPhotoFragment extends BaseFragment implements PlaceholderRectProvider, ShadowedBackgroundViewProvider, MaskImageView.OnMaskSelectionListener, MaskActionsView.OnMaskActionListener, View.OnClickListener {

    /**
     * The hosting activity implements this; the casts in onClick and in the Forward item throw
     * ClassCastException if it does not.
     */
    public interface MaskPhotoFragmentListener {
        void onPickMaskRequested();
        void onPhotoMaskSuccess();
    }

    protected View mRootView;
    protected View mPickMaskContainerView;
    protected ImageView mPickMaskView;
    protected MaskActionsView mMaskActionsView;
    protected DecoratableView mDecoratableView;
    protected View mImagePlaceholderView;

    private final Rect mPlaceholderRect = new Rect();
    private int mAnimShortDur;

    public static MaskPhotoFragment createInstance() {
        MaskPhotoFragment fragment = new MaskPhotoFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity must implement UIHelperProvider or this cast throws; the decoratable view
        // is not created here but shared through the activity.
        mDecoratableView = ((UIHelperProvider) getActivity()).getUIHelper().getDecoratableView();
        mDecoratableView.setOnMaskSelectionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mask_photo, container, false);

        mMaskActionsView = (MaskActionsView) mRootView.findViewById(R.id.mask_actions);

        mPickMaskContainerView = mRootView.findViewById(R.id.pick_mask_container);
        mPickMaskView = (ImageView) mRootView.findViewById(R.id.pick_mask);
        mPickMaskView.setOnClickListener(this);
        mPickMaskView.setBackgroundDrawable(new IVDarkenStateDrawable(mPickMaskView));

        mImagePlaceholderView = mRootView.findViewById(R.id.image_placeholder);

        mMaskActionsView.setOnMaskActionListener(this);
        // The panel's height is known only after the first layout, so this listener removes itself
        // to run once, then parks the panel just below its resting place before making it visible;
        // for a 120 px tall panel, translationY starts at 120.
        mMaskActionsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UIUtil.removeOnGlobalLayoutListener(mMaskActionsView, this);

                mMaskActionsView.setTranslationY(mMaskActionsView.getMeasuredHeight());
                mMaskActionsView.setVisibility(View.VISIBLE);
            }
        });

        mAnimShortDur = getActivity().getResources().getInteger(R.integer.animation_duration_short);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        ((MaskPhotoFragmentListener) getActivity()).onPickMaskRequested();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the shared view stops calling back into this fragment once it is
        // destroyed.
        mDecoratableView.setOnMaskSelectionListener(null);
    }

    @Override
    public void onMaskSelected(Mask mask) {
        // The bars swap only when the one that should hide is currently shown, so selecting one
        // mask after another, or deselecting twice, does not restart the animations.
        if (mask == null && mMaskActionsView.isShown()) {
            animateViewShow(mPickMaskContainerView);
            animateViewHide(mMaskActionsView);
        } else if (mask != null && mPickMaskContainerView.isShown()) {
            animateViewShow(mMaskActionsView);
            animateViewHide(mPickMaskContainerView);
        }
    }

    private final void animateViewShow(View view) {
        animateTranslateView(view, view.getTranslationY(), 0);
    }

    private final void animateViewHide(View view) {
        // Sliding down by the view's own measured height moves it fully below its shown position,
        // which is translationY 0.
        final int height = view.getMeasuredHeight();
        animateTranslateView(view, view.getTranslationY(), height);
    }

    private final void animateTranslateView(View view, float fromY, float toY) {
        // Cancel previous animation if it's running
        Animator animator = (Animator) view.getTag();
        if (animator != null) {
            animator.cancel();
        }

        animator = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        animator.setDuration(mAnimShortDur);
        animator.start();
        view.setTag(animator);
    }

    @Override
    public void onSendToBack() {
        mDecoratableView.sendToBackSelectedMask();
    }

    @Override
    public void onRemove() {
        mDecoratableView.removeSelectedMask();
    }

    @Override
    public void onFlip() {
        mDecoratableView.flipSelectedMask();
    }

    @Override
    public void onCopy() {
        mDecoratableView.copySelectedMask();
    }

    @Override
    public void onPrepareActionBarItems(ActionBarController.ActionBarItems actionBarItems) {
        super.onPrepareActionBarItems(actionBarItems);

        actionBarItems.setLeftItem(new ActionBarController.ActionBarItem()
                .setTextRes(R.string.Cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }));

        actionBarItems.setRightItem(new ActionBarController.ActionBarItem()
                .setTextRes(R.string.Forward)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MaskPhotoFragmentListener) getActivity()).onPhotoMaskSuccess();
                    }
                }));
    }

    @Override
    public final Rect getPlaceholderRect() {
        // One Rect is reused for every call, so callers receive the same object each time and must
        // copy it to keep it; the bounds are relative to the placeholder's parent.
        mPlaceholderRect.left = mImagePlaceholderView.getLeft();
        mPlaceholderRect.top = mImagePlaceholderView.getTop();
        mPlaceholderRect.right = mImagePlaceholderView.getRight();
        mPlaceholderRect.bottom = mImagePlaceholderView.getBottom();

        return mPlaceholderRect;
    }

    @Override
    public View getShadowedView() {
        return mRootView;
    }
}
