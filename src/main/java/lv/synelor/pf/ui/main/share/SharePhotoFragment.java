/*
 * Shares the user's decorated photo to Odnoklassniki, Facebook, VKontakte or Instagram, or saves
 * it to the device. A click records the chosen target in mPendingShare. For the three social
 * targets it first flips a ViewAnimator to a comment page whose Send action starts the work.
 * prepareFinalImage renders the image once through a loader and caches it. continueWithImage then
 * starts the loader for the pending target, and onLoadFinished routes each result to a handler. A
 * result asking for authorization starts a login, and the token callbacks rerun prepareFinalImage
 * with the cached bitmap. Depending on the remote config, an ad is tried either one second after
 * creation or after each finished share.
 */
package lv.synelor.pf.ui.main.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;

import lv.synelor.odnoklassniki.OdnoklassnikiAuthorizationHelper;
import lv.synelor.odnoklassniki.OkTokenStore;
import lv.synelor.pf.R;
import lv.synelor.pf.ad.Ads;
import lv.synelor.pf.app.App;
import lv.synelor.pf.app.ParseManager;
import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.main.share.loader.BaseShareLoader;
import lv.synelor.pf.ui.main.share.loader.FinalImageLoader;
import lv.synelor.pf.ui.main.share.loader.SaveToDeviceLoader;
import lv.synelor.pf.ui.main.share.loader.ShareToFacebookLoader;
import lv.synelor.pf.ui.main.share.loader.ShareToInstagramLoader;
import lv.synelor.pf.ui.main.share.loader.ShareToOdnoklassnikiLoader;
import lv.synelor.pf.ui.main.share.loader.ShareToVKontakteLoader;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.graphics.IVDarkenStateDrawable;
import lv.synelor.pf.ui.shared.graphics.ResDarkenStateDrawable;
import lv.synelor.pf.ui.shared.util.PlaceholderRectProvider;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.util.ShareUtil;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.tools.ui.util.UIThreadUtil;
import lv.synelor.tools.ui.util.animation.SimpleAnimationListener;
import lv.synelor.vkontakte.VkAuthDialogFragment;
import lv.synelor.vkontakte.VkTokenStore;

/**
 * Acts as its own click listener, loader callbacks, Facebook session status callback and
 * Odnoklassniki/VKontakte auth listener, so all flow control stays inside this class.
 */
public class SharePhotoFragment extends BaseFragment implements PlaceholderRectProvider, ShadowedBackgroundViewProvider,
				OdnoklassnikiAuthorizationHelper.OkAuthHelperCallback, VkAuthDialogFragment.VkAuthDialogListener,
				Session.StatusCallback, LoaderManager.LoaderCallbacks, View.OnClickListener{

	/**
	 * The hosting activity must implement this; the "New" action bar item casts getActivity() to
	 * it, so any other activity would throw ClassCastException on that tap.
	 */
	public interface ShareFragmentListener {
		void onNewPhotoRequested();
	}

	/**
	 * Loader ids used by onCreateLoader and onLoadFinished; LOADER_FINAL_IMAGE is the rendering
	 * step that runs before any share loader.
	 */
	private static final int LOADER_FINAL_IMAGE = 0;
	private static final int LOADER_SHARE_ODNOKLASSNIKI = 1;
	private static final int LOADER_SHARE_FACEBOOK = 2;
	private static final int LOADER_SHARE_VKONTAKTE = 3;
	private static final int LOADER_SHARE_INSTAGRAM = 4;
	private static final int LOADER_SAVE_DEVICE = 5;

	/**
	 * Values of mPendingShare, offset by one from the loader ids; continueWithImage maps them,
	 * e.g. SHARE_FACEBOOK (1) starts LOADER_SHARE_FACEBOOK (2). SHARE_UNKNOWN matches no case
	 * there, so nothing starts.
	 */
	protected static final int SHARE_UNKNOWN = -1;
	protected static final int SHARE_ODNOKLASSNIKI = 0;
	protected static final int SHARE_FACEBOOK = 1;
	protected static final int SHARE_VKONTAKTE = 2;
	protected static final int SHARE_INSTAGRAM = 3;
	protected static final int SHARE_DEVICE = 4;

	/**
	 * Reused by getPlaceholderRect, so every caller receives this same instance and sees it
	 * overwritten on the next call.
	 */
	protected final Rect mPlaceholderRect = new Rect();

	/**
	 * Set by onFinalImagePrepared and reused by later shares so rendering runs only once; recycled
	 * in onDestroy.
	 */
	protected Bitmap mFinalImage;

	/**
	 * Reset to SHARE_UNKNOWN on Cancel, Back, token errors and Facebook cancellation; call() only
	 * reacts while this equals SHARE_FACEBOOK.
	 */
	protected int mPendingShare = SHARE_UNKNOWN;
	protected int mPendingShareTarget;

	// UI references.

	protected View mRootView;
	protected View mImagePlaceholderView;
	/**
	 * Child 0 is the target selection page and child 1 the comment page, as switched by
	 * prepareUIToShare, returnToSelection and onBackPressed.
	 */
	protected ViewAnimator mAnimatorView;

	protected ImageView mShareOdnoklassnikiView;
	protected ImageView mShareFacebookView;
	protected ImageView mShareVKontakteView;
	protected ImageView mShareInstagramView;
	protected View mSavePhoneView;
	protected View mProgressView;
	protected EditText mCommentView;

	/**
	 * Created in onCreate with this fragment as callback; it gets activity results through
	 * onActivityResult and reports tokens to onOkTokenReceived or errors to onTokenError.
	 */
	private OdnoklassnikiAuthorizationHelper odklAuthHelper;
	private Animation mSlideFromTopAnim;
	private Animation mSlideToTopAnim;
	private Animation mSlideFromBottomAnim;
	private Animation mSlideToBottomAnim;

	public static SharePhotoFragment createInstance() {
		return new SharePhotoFragment();
	}

	/**
	 * Facebook session setup reuses the active session; otherwise it restores one from saved state
	 * or builds a new one, and makes it active. A session whose token loaded from cache is
	 * reopened for publishing if it already has publish_stream, else publish_stream is requested.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		odklAuthHelper = new OdnoklassnikiAuthorizationHelper("YOUR_OK_APP_ID", "YOUR_OK_PUBLIC_KEY", "YOUR_OK_SECRET_KEY", ShareData.Odnoklassniki.APP_SCOPES, this);

		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(getActivity(), null, this, savedInstanceState);
			}
			if (session == null) {
				session = new Session.Builder(getActivity())
						.setApplicationId("YOUR_FACEBOOK_APP_ID")
						.build();
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				if (session.getPermissions().contains("publish_stream")) {
					session.openForPublish(new Session.OpenRequest(this).setCallback(this).setPermissions("publish_stream"));
				} else {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_stream"));
				}
			}
		}

		//parse manager config might help us later for showing ads
		ParseManager.Config parseConfig = App.get(getActivity()).getParseManager().getConfig();
		// A null config means it has not been fetched, so no ad is tried here or after a share.
		boolean parseConfigFetched = parseConfig != null;
		if (parseConfigFetched && !parseConfig.isShowAdAfterShare()) {
			//show after 1 sec
			UIThreadUtil.queueOnMain(new Runnable() {
				@Override public void run() {
					// The delayed task can run after the fragment is detached, and tryShowAd needs
					// the activity.
					if(getActivity() != null) {
						tryShowAd();
					}
				}
			}, 1000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loaded before the layout because prepareUIToShare and returnToSelection set these on the
		// animator.
		prepareAnimations();

		mRootView = inflater.inflate(R.layout.fragment_share_photo, container, false);

		mImagePlaceholderView = mRootView.findViewById(R.id.image_placeholder);
		mAnimatorView = (ViewAnimator) mRootView.findViewById(R.id.animator);
		mShareOdnoklassnikiView = (ImageView) mRootView.findViewById(R.id.share_odnoklassniki);
		mShareOdnoklassnikiView.setOnClickListener(this);
		mShareOdnoklassnikiView.setBackgroundDrawable(new IVDarkenStateDrawable(mShareOdnoklassnikiView));

		mShareFacebookView = (ImageView) mRootView.findViewById(R.id.share_facebook);
		mShareFacebookView.setOnClickListener(this);
		mShareFacebookView.setBackgroundDrawable(new IVDarkenStateDrawable(mShareFacebookView));

		mShareVKontakteView = (ImageView) mRootView.findViewById(R.id.share_vkontakte);
		mShareVKontakteView.setOnClickListener(this);
		mShareVKontakteView.setBackgroundDrawable(new IVDarkenStateDrawable(mShareVKontakteView));

		mShareInstagramView = (ImageView) mRootView.findViewById(R.id.share_instagram);
		mShareInstagramView.setOnClickListener(this);
		mShareInstagramView.setBackgroundDrawable(new IVDarkenStateDrawable(mShareInstagramView));

		mSavePhoneView = mRootView.findViewById(R.id.save_phone);
		mSavePhoneView.setOnClickListener(this);
		// The callback forwards drawable invalidations to the save button so it redraws when the
		// drawable's state changes; scheduling requests are ignored.
		ResDarkenStateDrawable saveBgDrawable = new ResDarkenStateDrawable(container.getContext(), R.drawable.bg_btn_purple_long_stich);
		saveBgDrawable.setCallback(new Drawable.Callback() {
			@Override public void unscheduleDrawable(Drawable who, Runnable what) {}
			@Override public void scheduleDrawable(Drawable who, Runnable what, long when) {}
			@Override public void invalidateDrawable(Drawable who) {
				SharePhotoFragment.this.mSavePhoneView.invalidate();
			}
		});
		mSavePhoneView.setBackgroundDrawable(saveBgDrawable);

		mProgressView = mRootView.findViewById(R.id.progress);

		mCommentView = (EditText) mRootView.findViewById(R.id.comment);
		mCommentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Send key does the same as the action bar's Send item.
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					prepareFinalImage();
					return true;
				}
				return false;
			}
		});

		return mRootView;
	}

	/**
	 * Odnoklassniki, VKontakte and Facebook open the comment page first; Instagram and saving skip
	 * it and start right away. If Instagram is missing, only a toast is shown and mPendingShare
	 * keeps its previous value.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.share_odnoklassniki: {
				AnalyticsAdapter.logStartShare("Odnoklassniki");
				mPendingShare = SHARE_ODNOKLASSNIKI;
				prepareUIToShare();
			} break;
			case R.id.share_vkontakte: {
				AnalyticsAdapter.logStartShare("Vkontakte");
				mPendingShare = SHARE_VKONTAKTE;
				prepareUIToShare();
			} break;
			case R.id.share_facebook: {
				AnalyticsAdapter.logStartShare("Facebook");
				mPendingShare = SHARE_FACEBOOK;
				prepareUIToShare();
			} break;
			case R.id.share_instagram: {
				if(ShareUtil.hasInstagramApp(view.getContext())) {
					AnalyticsAdapter.logStartShare("Instagram");
					mPendingShare = SHARE_INSTAGRAM;
					prepareFinalImage();
				} else {
					Toast.makeText(getActivity(), R.string.No_instagram, Toast.LENGTH_LONG).show();
				}
			} break;
			case R.id.save_phone: {
				mPendingShare = SHARE_DEVICE;
				prepareFinalImage();
			} break;
			default: break;
		}
	}

	/**
	 * Clears the comment so text from an earlier share is not reused, slides in the comment page
	 * and replaces the action bar with Cancel/Send, moving left.
	 */
	protected final void prepareUIToShare() {
		//clear comment text
		mCommentView.setText(null);

		//prepare ui
		mAnimatorView.setInAnimation(mSlideFromTopAnim);
		mAnimatorView.setOutAnimation(mSlideToBottomAnim);
		mAnimatorView.setDisplayedChild(1);

		ActionBarController.ActionBarItems newItems = new ActionBarController.ActionBarItems();
		onPrepareShareActionbarItems(newItems);
		getActionBarController().update(newItems, UIHelper.DIRECTION_TO_LEFT);
	}

	/**
	 * Stores the Facebook session so onCreate can restore it when the fragment is recreated.
	 */
	@Override public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * Rechecks the config because the activity may fetch it after onCreate; the ad also needs
	 * Ads.Timeouts to allow it for the configured timeout.
	 */
	private void tryShowAd() {
		ParseManager.Config parseConfig = App.get(getActivity()).getParseManager().getConfig();
		if(parseConfig == null) {
			return;
		}
		boolean showAd = Ads.Timeouts.canShowRegularAd(getActivity(), parseConfig.getAdTimeout());
		if(showAd) {
			Ads.get(getActivity()).show(getActivity(), parseConfig.getAdsProviders(), null);
		}
	}

	private void prepareAnimations() {
		mSlideFromTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_top_alpha);
		mSlideToTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_top_alpha);
		mSlideFromBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_bottom_alpha);
		mSlideFromBottomAnim.setAnimationListener(new SimpleAnimationListener() {
			// Hides the keyboard only after the selection page has slid back in, since the comment
			// field may still hold focus.
			@Override public void onAnimationEnd(Animation animation) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommentView.getWindowToken(), 0);
			}
		});
		mSlideToBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom_alpha);
	}

	/** enable/disable buttons and show progress */
	protected final void setInProgress(boolean inProgress) {
		final float alpha = inProgress ? 0.5f : 1;

		mSavePhoneView.setEnabled(!inProgress);
		mSavePhoneView.setAlpha(alpha);

		mShareOdnoklassnikiView.setEnabled(!inProgress);
		mShareOdnoklassnikiView.setAlpha(alpha);

		mShareFacebookView.setEnabled(!inProgress);
		mShareFacebookView.setAlpha(alpha);

		mShareInstagramView.setEnabled(!inProgress);
		mShareInstagramView.setAlpha(alpha);

		mShareVKontakteView.setEnabled(!inProgress);
		mShareVKontakteView.setAlpha(alpha);

		mProgressView.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Cancel leaves the comment page and clears the pending target; Send starts rendering and
	 * sharing.
	 */
	protected final void onPrepareShareActionbarItems(ActionBarController.ActionBarItems items) {
		items.setLeftItem(new ActionBarController.ActionBarItem().setTextRes(R.string.Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToSelection();
				mPendingShare = SHARE_UNKNOWN;
			}
		}));
		items.setRightItem(new ActionBarController.ActionBarItem().setTextRes(R.string.Send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareFinalImage();
			}
		}));
	}

	/**
	 * Reverses the comment page animation and rebuilds the default Back/New action bar through
	 * onPrepareActionBarItems, moving right.
	 */
	protected final void returnToSelection() {
		mAnimatorView.setInAnimation(mSlideFromBottomAnim);
		mAnimatorView.setOutAnimation(mSlideToTopAnim);
		mAnimatorView.setDisplayedChild(0);

		ActionBarController.ActionBarItems selectionItems = new ActionBarController.ActionBarItems();
		onPrepareActionBarItems(selectionItems);
		getActionBarController().update(selectionItems, UIHelper.DIRECTION_TO_RIGHT);
	}

	@Override public void onPrepareActionBarItems(ActionBarController.ActionBarItems items) {
		super.onPrepareActionBarItems(items);
		items.setLeftItem(new ActionBarController.ActionBarItem().setTextRes(R.string.Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		}));
		items.setRightItem(new ActionBarController.ActionBarItem().setTextRes(R.string.New).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShareFragmentListener)getActivity()).onNewPhotoRequested();
			}
		}));
	}

	/**
	 * Disables the UI first; it is re-enabled only when a share finishes, rendering fails or an
	 * auth step fails. restartLoader discards any earlier loader with this id, and forceLoad
	 * starts the work immediately.
	 */
	protected void prepareFinalImage() {
		//disable UI
		setInProgress(true);

		final LoaderManager lm = getLoaderManager();
		if(mFinalImage == null) {
			lm.restartLoader(LOADER_FINAL_IMAGE, null, this).forceLoad();
		} else {
			continueWithImage();
		}
	}

	/**
	 * Each share loader captures mFinalImage and the comment text when it is created, i.e. on each
	 * restartLoader. The render loader reads the current decorations from the activity's
	 * DecoratableView, so the activity must implement UIHelperProvider. Unknown ids yield null.
	 */
	@Override public Loader onCreateLoader(int id, Bundle args) {
		Loader res = null;
		switch (id) {
			case LOADER_FINAL_IMAGE: {
				DecoratableView dv = ((UIHelperProvider) getActivity()).getUIHelper().getDecoratableView();
				res = new FinalImageLoader(getActivity(), dv.getMaskEntities(), dv.getFilter(), dv.getEffect(), dv.getFrame(), dv.getMaskAreaRect());
			} break;
			case LOADER_SHARE_ODNOKLASSNIKI: {
				res = new ShareToOdnoklassnikiLoader(getActivity(), "YOUR_OK_APP_ID", "YOUR_OK_SECRET_KEY", "YOUR_OK_PUBLIC_KEY", mFinalImage, mCommentView.getText());
			} break;
			case LOADER_SHARE_FACEBOOK: {
				res = new ShareToFacebookLoader(getActivity(), mFinalImage, mCommentView.getText());
			} break;
			case LOADER_SHARE_VKONTAKTE: {
				res = new ShareToVKontakteLoader(getActivity(), mFinalImage, mCommentView.getText());
			} break;
			case LOADER_SHARE_INSTAGRAM: {
				res = new ShareToInstagramLoader(getActivity(), mFinalImage, mCommentView.getText());
			} break;
			case LOADER_SAVE_DEVICE: {
				res = new SaveToDeviceLoader(getActivity(), mFinalImage);
			} break;
		}
		return res;
	}

	/**
	 * The render result goes straight to onFinalImagePrepared. Share results are posted to the
	 * progress view so handling runs on the UI thread: re-enable buttons, dispatch by id, then try
	 * an ad if the config asks for ads after sharing. Share loaders deliver Integer codes; the
	 * save loader delivers a File or null.
	 */
	@Override public void onLoadFinished(final Loader loader, final Object result) {
		if(loader.getId() == LOADER_FINAL_IMAGE) {
			onFinalImagePrepared(result);
		} else {
			mProgressView.post(new Runnable() {
				@Override public void run() {
					//back from disabled state
					setInProgress(false);

					switch (loader.getId()) {
						case LOADER_SHARE_ODNOKLASSNIKI: onSharedToOdnoklassniki((Integer)result); break;
						case LOADER_SHARE_FACEBOOK: onSharedToFacebook((Integer)result); break;
						case LOADER_SHARE_VKONTAKTE: onSharedToVKontakte((Integer)result); break;
						case LOADER_SHARE_INSTAGRAM: onSharedToInstagram((Integer)result); break;
						case LOADER_SAVE_DEVICE: onSavedToDevice(result); break;
					}

					ParseManager.Config parseConfig = App.get(getActivity()).getParseManager().getConfig();
					boolean parseConfigFetched = parseConfig != null;
					if (parseConfigFetched && parseConfig.isShowAdAfterShare()) {
						tryShowAd();
					}
				}
			});
		}
	}

	@Override public void onLoaderReset(Loader loader) {}

	/**
	 * Null means rendering failed: show an error and re-enable the UI. On success the UI stays
	 * disabled, because continueWithImage immediately starts the share loader.
	 */
	protected final void onFinalImagePrepared(Object result) {
		if(result == null) {
			mProgressView.post(new Runnable() {
				@Override public void run() {
					Toast.makeText(getActivity(), R.string.error_final_image, Toast.LENGTH_LONG).show();
					setInProgress(false);
				}
			});
		} else {
			mFinalImage = (Bitmap) result;
			continueWithImage();
		}
	}

	protected final void onSavedToDevice(Object result) {
		if(result == null) {
			Toast.makeText(getActivity(), R.string.error_save_device, Toast.LENGTH_LONG).show();
		} else {
			AnalyticsAdapter.logSaveToDevice();

			// The toast names the path of the saved file.
			String msg = mProgressView.getResources().getString(R.string.Saved_to, ((File)result).getPath());
			Toast.makeText(mProgressView.getContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * RESULT_NEED_AUTH starts the Odnoklassniki login; onOkTokenReceived then reruns the pipeline
	 * with the same pending target.
	 */
	protected final void onSharedToOdnoklassniki(Integer result) {
		//handle result
		if(result == BaseShareLoader.RESULT_SUCCESS) {
			AnalyticsAdapter.logSuccessShare("Odnoklassniki");
			Toast.makeText(mProgressView.getContext(), R.string.Shared_ok, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_FAILED) {
			Toast.makeText(mProgressView.getContext(), R.string.error_share, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_NEED_AUTH) {
			//auth
			odklAuthHelper.authorize();
		}
	}

	/**
	 * On RESULT_NEED_AUTH the active session is replaced by a new unopened one, so
	 * continueWithImage takes its openForRead branch and call() resumes the share once publishing
	 * is allowed.
	 */
	protected final void onSharedToFacebook(Integer result) {
		//handle result
		if(result == BaseShareLoader.RESULT_SUCCESS) {
			AnalyticsAdapter.logSuccessShare("Facebook");
			Toast.makeText(mProgressView.getContext(), R.string.Shared_fb, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_FAILED) {
			Toast.makeText(mProgressView.getContext(), R.string.error_share, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_NEED_AUTH) {
			//auth
			setNewFacebookSession();
			continueWithImage();
		}
	}

	/**
	 * Drops the current session's state by making a freshly built, unopened session the active
	 * one.
	 */
	protected final void setNewFacebookSession() {
		Session session = new Session.Builder(getActivity())
				.setApplicationId("YOUR_FACEBOOK_APP_ID")
				.build();
		Session.setActiveSession(session);
	}

	/**
	 * On RESULT_NEED_AUTH the login dialog is shown in the child fragment manager;
	 * onVkTokenReceived then reruns the pipeline.
	 */
	protected final void onSharedToVKontakte(Integer result) {
		if(result == BaseShareLoader.RESULT_SUCCESS) {
			AnalyticsAdapter.logSuccessShare("VKontakte");
			Toast.makeText(mProgressView.getContext(), R.string.Shared_vk, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_FAILED) {
			Toast.makeText(mProgressView.getContext(), R.string.error_share, Toast.LENGTH_LONG).show();
		} else if(result == BaseShareLoader.RESULT_NEED_AUTH) {
			//auth with dialog
			VkAuthDialogFragment f = VkAuthDialogFragment.newInstance("YOUR_VK_APP_ID", ShareData.VKontakte.APP_SCOPES);
			f.show(getChildFragmentManager(), null);
		}
	}

	/**
	 * Success shows no toast and RESULT_NEED_AUTH is not handled here.
	 */
	protected final void onSharedToInstagram(Integer result) {
		if(result == BaseShareLoader.RESULT_SUCCESS) {
			AnalyticsAdapter.logSuccessShare("Instagram");
		} else if(result == BaseShareLoader.RESULT_FAILED) {
			Toast.makeText(mProgressView.getContext(), R.string.error_share, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The social targets return to the selection page right away while their loader runs, with
	 * buttons still disabled. Instagram and device saves never left that page. For Facebook, an
	 * unopened session is opened for reading instead of sharing, and call() restarts the pipeline
	 * once the session is ready.
	 */
	protected final void continueWithImage() {
		switch (mPendingShare) {
			case SHARE_ODNOKLASSNIKI: {
				getLoaderManager().restartLoader(LOADER_SHARE_ODNOKLASSNIKI, null, this).forceLoad();
				returnToSelection();
			} break;
			case SHARE_FACEBOOK: {
				Session session = Session.getActiveSession();
				if (!session.isOpened()) {
					Session.getActiveSession().openForRead(new Session.OpenRequest(this).setCallback(this));
				} else {
					getLoaderManager().restartLoader(LOADER_SHARE_FACEBOOK, null, this).forceLoad();
				}
				returnToSelection();
			} break;
			case SHARE_VKONTAKTE: {
				getLoaderManager().restartLoader(LOADER_SHARE_VKONTAKTE, null, this).forceLoad();
				returnToSelection();
			} break;
			case SHARE_INSTAGRAM: {
				getLoaderManager().restartLoader(LOADER_SHARE_INSTAGRAM, null, this).forceLoad();
			} break;
			case SHARE_DEVICE: {
				getLoaderManager().restartLoader(LOADER_SAVE_DEVICE, null, this).forceLoad();
			} break;
		}
	}

	/**
	 * Returns the hosting activity, which is null while detached.
	 */
	@Override public Context getContext() { return getActivity(); }
	/**
	 * Dialogs from the auth helpers are shown in this fragment's child fragment manager.
	 */
	@Override public final FragmentManager getDialogFragmentManager() {
		return getChildFragmentManager();
	}

	/**
	 * The status callback is attached only while started; onStop removes it from whichever session
	 * is active at that time.
	 */
	@Override public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(this);
	}

	@Override public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(this);
	}

	/**
	 * Auth flows start activities through the fragment so their results return to onActivityResult
	 * here.
	 */
	@Override public void onStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Every result goes to both the Odnoklassniki helper and the active Facebook session.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		odklAuthHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * Also used for Facebook errors from call(). The toast and re-enabling are posted to the UI
	 * thread, while mPendingShare is cleared at once.
	 */
	@Override public void onTokenError() {
		mProgressView.post(new Runnable() {
			@Override public void run() {
				Toast.makeText(getActivity(), R.string.unable_auth, Toast.LENGTH_LONG).show();
				setInProgress(false);
			}
		});
		mPendingShare = SHARE_UNKNOWN;
	}

	/**
	 * Stores the tokens, then reruns prepareFinalImage; mPendingShare is still SHARE_ODNOKLASSNIKI
	 * and the cached bitmap skips rendering.
	 */
	@Override public void onOkTokenReceived(String tokenType, String accessToken, String refreshToken) {
		OkTokenStore.storeTokens(mProgressView.getContext(), accessToken, refreshToken);
		mProgressView.post(new Runnable() {
			@Override public void run() {
				prepareFinalImage();
			}
		});
	}

	/**
	 * Stores the token and reruns the pipeline for the still-pending VKontakte share.
	 */
	@Override public void onVkTokenReceived(String token) {
		VkTokenStore.storeAccessToken(mProgressView.getContext(), token);
		mProgressView.post(new Runnable() {
			@Override public void run() {
				prepareFinalImage();
			}
		});
	}

	/**
	 * Acts only for a pending Facebook share. OPENED with publish_stream reruns the pipeline.
	 * Without it, publish permission is requested, which leads to OPENED_TOKEN_UPDATED and then
	 * the rerun. A cancellation re-enables the UI, resets the session and clears the target. Any
	 * other exception resets the session and reports a token error.
	 */
	@Override public void call(final Session session, final SessionState state, Exception exception) {
		if (mPendingShare == SHARE_FACEBOOK) {
			if (state == SessionState.OPENED) {
				if (session.getPermissions().contains("publish_stream")) {
					mProgressView.post(new Runnable() {
						@Override public void run() {
							prepareFinalImage();
						}
					});
				} else {
					Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_stream"));
				}
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				mProgressView.post(new Runnable() {
					@Override public void run() {
						prepareFinalImage();
					}
				});
			}
			if (exception instanceof FacebookOperationCanceledException) {
				mProgressView.post(new Runnable() {
					@Override public void run() {
						setInProgress(false);
					}
				});
				setNewFacebookSession();
				mPendingShare = SHARE_UNKNOWN;
			} else if (exception != null) {
				setNewFacebookSession();
				onTokenError();
			}
		}
	}

	/**
	 * Recycling frees the cached bitmap's pixels; nulling it keeps later code from using the
	 * recycled bitmap.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if(mFinalImage != null) {
			mFinalImage.recycle();
			mFinalImage = null;
		}
	}

	/**
	 * Copies the placeholder view's bounds, relative to its parent, into the shared rect.
	 */
	@Override public Rect getPlaceholderRect() {
		mPlaceholderRect.left = mImagePlaceholderView.getLeft();
		mPlaceholderRect.top = mImagePlaceholderView.getTop();
		mPlaceholderRect.right = mImagePlaceholderView.getRight();
		mPlaceholderRect.bottom = mImagePlaceholderView.getBottom();
		return mPlaceholderRect;
	}

	/**
	 * On the comment page, Back returns to selection, cancels the pending target and consumes the
	 * event; otherwise the base class decides.
	 */
	@Override public boolean onBackPressed() {
		boolean res;
		if (mAnimatorView.getDisplayedChild() == 1) {
			returnToSelection();
			mPendingShare = SHARE_UNKNOWN;
			res = true;
		} else {
			res = super.onBackPressed();
		}
		return res;
	}

	/**
	 * The whole root view is used as the view behind the shadowed background.
	 */
	@Override public View getShadowedView() {
		return mRootView;
	}
}
