/*
 * Runs a photo editing flow through pick, crop, mask, effect and share screens, plus a pick-mask
 * screen that opens over the mask screen. Fragment listener callbacks fire when a screen is done.
 * Most of them call a navigation method, which passes the new and current fragments to a change
 * helper and then stores the new one in mCurrentFragment. That field is the shared state: back
 * handling, the pick-mask return path and onDestroy all branch on its type. The UIHelper built in
 * onCreate supplies the shared DecoratableView, whose draw state and blocked flag are set around
 * each move between the mask and effect screens.
 */
package lv.synelor.pf.ui.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.main.change.BackToPickPhotoChange;
import lv.synelor.pf.ui.main.change.HidePickMaskChange;
import lv.synelor.pf.ui.main.change.NavigateFragmentChange;
import lv.synelor.pf.ui.main.change.OnPhotoCroppedChange;
import lv.synelor.pf.ui.main.change.ShowFragmentChange;
import lv.synelor.pf.ui.main.change.ToPickMaskChange;
import lv.synelor.pf.ui.main.crop.CropPhotoFragment;
import lv.synelor.pf.ui.main.effect.EffectPhotoFragment;
import lv.synelor.pf.ui.main.mask.MaskPhotoFragment;
import lv.synelor.pf.ui.main.mask.PickMaskFragment;
import lv.synelor.pf.ui.main.pick.FeedPickPhotoFragment;
import lv.synelor.pf.ui.main.pick.PickPhotoFragment;
import lv.synelor.pf.ui.main.share.SharePhotoFragment;
import lv.synelor.pf.ui.shared.BaseActivity;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.util.DialogOnClickListener;
import lv.synelor.pf.ui.shared.util.EasterEggController;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.tools.ui.util.UIThreadUtil;

@SuppressWarnings("nls")
public class MainActivity extends BaseActivity implements PickPhotoFragment.PickPhotoFragmentListener,
    CropPhotoFragment.CropPhotoFragmentListener, MaskPhotoFragment.MaskPhotoFragmentListener,
    PickMaskFragment.PickMaskFragmentListener, UIHelperProvider,
    EffectPhotoFragment.EffectPhotoFragmentListener, SharePhotoFragment.ShareFragmentListener,
    FeedPickPhotoFragment.FeedPickPhotoFragmentListener {

  private UIHelper mUIHelper;
  private BaseFragment mCurrentFragment;
  private EasterEggController mEasterEggController;

  /**
   * UIHelper must be built before showPickPhotoFragment, which hands it to ShowFragmentChange, and
   * before the easter egg controller reads its top container view.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mUIHelper = new UIHelper(this);
    showPickPhotoFragment();
    mEasterEggController = new EasterEggController(mUIHelper.getTopContainerView());
  }

  /**
   * Every touch on the screen also goes to the easter egg, which waits for four fingers.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Called before the super dispatch and regardless of its result, so events that child views
    // consume still reach the controller.
    mEasterEggController.registerMotionEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  /*
   * FRAGMENT CALLBACKS
   */

  @Override
  public void onPhotoPickSuccess(Uri photoURI, int source) {
    // source is ignored here, so every picked photo goes straight to cropping.
    showCropPhotoFragment(photoURI);
  }

  @Override
  public void onPhotoCropSuccess(Bitmap croppedPhoto) {
    // The cast requires the current fragment to be the crop screen. OnPhotoCroppedChange decides
    // when the runnable runs, and the runnable then slides to the mask screen with no end action.
    OnPhotoCroppedChange.execute((CropPhotoFragment) mCurrentFragment, mUIHelper, croppedPhoto,
        new Runnable() {
          @Override
          public void run() {
            // The masks state is also what the back path from effects ends with, so the mask screen
            // always starts in it.
            mUIHelper.getDecoratableView().setDrawState(DecoratableView.DRAW_STATE_MASKS);
            navigateToMaskPhotoFragment(UIHelper.DIRECTION_TO_LEFT, null);
          }
        });
  }

  @Override
  public void onPickMaskRequested() {
    navigateToPickMaskFragment();
  }

  @Override
  public void onMaskPicked(MaskPack pack, Mask mask) {
    // Loading can throw IOException, so it runs on a background thread. A failure is only logged,
    // and the navigation below starts at once without waiting for the load.
    new Thread() {
      @Override
      public void run() {
        try {
          mUIHelper.getDecoratableView().addMask(pack, mask);
        } catch (IOException e) {
          Log.e("MainActivity", "Unable to load mask " + mask.getIndex(), e);
        }
      }
    }.start();

    // Until the end runnable runs, mCurrentFragment still points at the pick-mask fragment. The
    // tag lookup yields null if no fragment holds the class simple name as its tag.
    navigateFromPickMaskFragment(new Runnable() {

      @Override
      public void run() {
        mCurrentFragment =
            (MaskPhotoFragment) getSupportFragmentManager().findFragmentByTag(
                MaskPhotoFragment.class.getSimpleName());
      }
    });
  }

  @Override
  public void onPhotoMaskSuccess() {
    // The view is blocked for the move to effects, and navigateToMaskPhotoFragment is where it is
    // unblocked again.
    mUIHelper.getDecoratableView().setBlocked(true);
    mUIHelper.getDecoratableView().setDrawState(DecoratableView.DRAW_STATE_TRANSIT_TO_EFFECTS);
    navigateToEffectPhotoFragment(UIHelper.DIRECTION_TO_LEFT);
  }

  @Override
  public void onPhotoEffectSuccess() {
    navigateToSharePhotoFragment(UIHelper.DIRECTION_TO_LEFT);
  }

  @Override
  public void onNewPhotoRequested() {
    // Starting over discards the edit, so the user has to confirm. No has no listener, and Yes
    // goes back to the pick screen.
    new FunAlertDialogFragment.Builder(this)
        .setMessage(R.string.Alert_cancel_editing_message)
        .setNegativeButton(R.string.No, null)
        .setPositiveButton(R.string.Yes, new DialogOnClickListener() {

          @Override
          public void onClick(DialogFragment dialog) {
            navigateBackToPickPhotoFragment();
          }
        })
        .show(getSupportFragmentManager(), null);
  }

  /*
   * FRAGMENT NAVIGATION
   */

  protected final void showPickPhotoFragment() {
    PickPhotoFragment pickPhotoFragment = PickPhotoFragment.createInstance();
    // Called from onCreate when nothing is shown yet, so null is passed as the outgoing fragment.
    ShowFragmentChange.execute(mUIHelper, getSupportFragmentManager(), pickPhotoFragment, null,
        UIHelper.POSITION_PICK_PHOTO);
    mCurrentFragment = pickPhotoFragment;
  }

  protected final void navigateBackToPickPhotoFragment() {
    // A new pick fragment is created each time rather than reused. Whatever screen is current is
    // passed to BackToPickPhotoChange as the one to leave.
    PickPhotoFragment pickPhotoFragment = PickPhotoFragment.createInstance();
    BackToPickPhotoChange.execute(mUIHelper, getSupportFragmentManager(), pickPhotoFragment,
        mCurrentFragment);
    mCurrentFragment = pickPhotoFragment;
  }

  protected final void showCropPhotoFragment(Uri photoURI) {
    CropPhotoFragment cropPhotoFragment =
        CropPhotoFragment.createInstance(photoURI);
    ShowFragmentChange.execute(mUIHelper, getSupportFragmentManager(), cropPhotoFragment,
        mCurrentFragment, UIHelper.POSITION_CROP_PHOTO);
    mCurrentFragment = cropPhotoFragment;
  }

  protected final void navigateToMaskPhotoFragment(final int direction,
      final Runnable endRunnable) {
    // The new fragment goes to NavigateFragmentChange in two argument positions. direction is
    // DIRECTION_TO_LEFT when arriving from crop and DIRECTION_TO_RIGHT when coming back from
    // effects. The view is unblocked once execute returns, not in endRunnable.
    MaskPhotoFragment maskPhotoFragment = MaskPhotoFragment.createInstance();
    NavigateFragmentChange.execute( mUIHelper, getSupportFragmentManager(), maskPhotoFragment,
        mCurrentFragment, maskPhotoFragment, UIHelper.POSITION_MASK_PHOTO, direction, endRunnable);
    mCurrentFragment = maskPhotoFragment;
    mUIHelper.getDecoratableView().setBlocked(false);
  }

  protected final void navigateToPickMaskFragment() {
    PickMaskFragment pickMaskFragment = null;
    boolean isNew = false;
    // An existing fragment under the literal pick_mask tag is reused, and isNew tells
    // ToPickMaskChange whether this one was just created. navigateFromPickMaskFragment looks up
    // the same tag.
    pickMaskFragment =
        (PickMaskFragment) getSupportFragmentManager().findFragmentByTag(
            "pick_mask");
    if (pickMaskFragment == null) {
      pickMaskFragment = PickMaskFragment.newInstance();
      isNew = true;
    }

    ToPickMaskChange.execute(getSupportFragmentManager(), pickMaskFragment, isNew,
        mUIHelper, new Runnable() {

          @Override
          public void run() {
            // executeOnMain makes the visibility change run on the main thread, whichever thread
            // runs the end callback.
            UIThreadUtil.executeOnMain(new Runnable() {

              @Override
              public void run() {
                mUIHelper.getDecoratableView().setVisibility(View.INVISIBLE);
              }
            });
          }
        });
    mCurrentFragment = pickMaskFragment;
  }

  protected final void navigateFromPickMaskFragment(final Runnable endRunnable) {
    // Shown again at once, undoing the hide from navigateToPickMaskFragment. On the normal path
    // mCurrentFragment is still the pick-mask fragment set when it opened. Only if it is null is
    // that fragment looked up by tag for HidePickMaskChange.
    mUIHelper.getDecoratableView().setVisibility(View.VISIBLE);
    if (mCurrentFragment == null) {
      mCurrentFragment =
          (PickMaskFragment) getSupportFragmentManager().findFragmentByTag(
              "pick_mask");
    }

    HidePickMaskChange.execute(getSupportFragmentManager(), mCurrentFragment, mUIHelper,
        endRunnable);
  }

  /**
   * direction is DIRECTION_TO_LEFT coming from the mask screen and DIRECTION_TO_RIGHT coming back
   * from share.
   */
  protected final void navigateToEffectPhotoFragment(final int direction) {
    EffectPhotoFragment effectPhotoFragment = EffectPhotoFragment.createInstance();
    NavigateFragmentChange.execute( mUIHelper, getSupportFragmentManager(), effectPhotoFragment,
        mCurrentFragment, effectPhotoFragment, UIHelper.POSITION_EFFECT_PHOTO, direction,
        new Runnable() {

          @Override
          public void run() {
            // The filter state is applied only after the slide to the effect screen has finished.
            mUIHelper.getDecoratableView().setDrawState(DecoratableView.DRAW_STATE_FILTER);
          }
        });
    // mCurrentFragment points at the effect screen as soon as execute returns, which can be before
    // the filter state is set.
    mCurrentFragment = effectPhotoFragment;
  }

  protected final void navigateToSharePhotoFragment(final int direction) {
    SharePhotoFragment sharePhotoFragment = SharePhotoFragment.createInstance();
    // No end action is passed, so the draw state is left as it was on the effect screen.
    NavigateFragmentChange.execute( mUIHelper, getSupportFragmentManager(), sharePhotoFragment,
            mCurrentFragment, sharePhotoFragment, UIHelper.POSITION_SHARE_PHOTO, direction,
        null);
    mCurrentFragment = sharePhotoFragment;
  }

  @Override
  public void backPressed() {
    // The current fragment handles back first. navigateBack chooses the previous screen only if
    // there is no current fragment or onBackPressed returned false.
    boolean isConsumed = false;
    if (mCurrentFragment != null) {
      isConsumed = mCurrentFragment.onBackPressed();
    }
    if (!isConsumed) {
      navigateBack();
    }
  }

  private void navigateBack() {
    // Each screen maps to its predecessor. Pick finishes the activity, crop returns to pick, mask
    // asks before discarding, pick-mask closes back to mask, effect slides right to mask, and
    // share slides right to effect. Any other type, or null, does nothing.
    if (mCurrentFragment instanceof PickPhotoFragment) {
      finish();
    } else if (mCurrentFragment instanceof CropPhotoFragment) {
      navigateBackToPickPhotoFragment();
    } else if (mCurrentFragment instanceof MaskPhotoFragment) {
      new FunAlertDialogFragment.Builder(this)
          .setMessage(R.string.Alert_cancel_editing_message)
          .setNegativeButton(R.string.No, null)
          .setPositiveButton(R.string.Yes, new DialogOnClickListener() {

            @Override
            public void onClick(DialogFragment dialog) {
              navigateBackToPickPhotoFragment();
            }
          })
          .show(getSupportFragmentManager(), null);
    } else if (mCurrentFragment instanceof PickMaskFragment) {
      navigateFromPickMaskFragment(new Runnable() {

        @Override
        public void run() {
          mCurrentFragment =
              (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                  MaskPhotoFragment.class.getSimpleName());
        }
      });
    } else if (mCurrentFragment instanceof EffectPhotoFragment) {
      // The transit state is held during the slide back, and reset to the masks state when it ends.
      mUIHelper.getDecoratableView().setDrawState(DecoratableView.DRAW_STATE_TRANSIT_TO_MASKS);
      // navigateToMaskPhotoFragment also unblocks the view that onPhotoMaskSuccess blocked.
      navigateToMaskPhotoFragment(UIHelper.DIRECTION_TO_RIGHT, new Runnable() {

        @Override
        public void run() {
          mUIHelper.getDecoratableView()
              .setDrawState(DecoratableView.DRAW_STATE_MASKS);
        }
      });
    } else if (mCurrentFragment instanceof SharePhotoFragment) {
      navigateToEffectPhotoFragment(UIHelper.DIRECTION_TO_RIGHT);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // finish() is also called when the activity is destroyed on any fragment other than a
    // PickPhotoFragment, including when mCurrentFragment is null.
    if (!(mCurrentFragment instanceof PickPhotoFragment)) {
      finish();
    }
  }

  @Override
  public UIHelper getUIHelper() {
    return mUIHelper;
  }

}
