/*
 * Drives the decoration screen. The filters, frames and effects tabs ask PreviewsListFactory to
 * build a previews list, which comes back through onPreviewsListReady and is swapped into the
 * container with out and in animations. Clicking a pack opens a list of its contents. Clicking a
 * decoration applies it through EffectDecorationController if it is free or its pack is owned, and
 * otherwise opens BuyEffectDialogFragment. Ownership is kept in mPurchased, seeded from stored
 * preference flags and an in-app billing inventory query, and extended after a successful purchase
 * flow; mDetails keeps SKU details so the dialog can show a price. The host activity is cast to
 * BillingActivity, UIHelperProvider and EffectPhotoFragmentListener, so it must implement all
 * three.
 */
package lv.synelor.pf.ui.main.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Decoration;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.BillingActivity;
import lv.synelor.pf.ui.shared.util.PlaceholderRectProvider;
import lv.synelor.pf.ui.shared.util.TextUtils;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.ui.shared.view.decoration.DecorationsPreviewsListView;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.pf.util.billing.IabHelper;
import lv.synelor.pf.util.billing.IabResult;
import lv.synelor.pf.util.billing.Inventory;
import lv.synelor.pf.util.billing.Purchase;
import lv.synelor.pf.util.billing.SkuDetails;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.tools.ui.util.UIThreadUtil;
import lv.synelor.tools.util.Logger;

public class EffectPhotoFragment extends BaseFragment implements PlaceholderRectProvider
		, PreviewsListFactory.PreviewsFactoryListener, DecorationsPreviewsListView.OnDecorationClickListener, ShadowedBackgroundViewProvider, View.OnClickListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener, BuyEffectDialogFragment.OnBuyClickListener {

	/**
	 * Request code passed to launchPurchaseFlow; the result comes back in onIabPurchaseFinished.
	 */
	private static final int REQUEST_PURCHASE = 731;

	private EffectDecorationController mEffectDecorationController;

	public interface EffectPhotoFragmentListener {
		void onPhotoEffectSuccess();
	}

	protected View mRootView;
	protected View mPreviewsProgressView;
	protected View mImagePlaceholderView;
	protected ViewGroup mPreviewsContainerView;

	protected View mFiltersView;
	protected View mEffectsView;
	protected View mFramesView;

	protected DecorationsPreviewsListView mPreviewsListView;

	/**
	 * Packs known to be owned. Every newly shown list and every purchase update passes this set to
	 * the list through onPurchasesUpdate.
	 */
	private Set<DecorationsPack> mPurchased = new HashSet<DecorationsPack>();
	/**
	 * Keyed by pack id, not market id, and filled from the inventory query for packs it reports as
	 * not owned; onDecorationClick reads it to find a price.
	 */
	private Map<String , SkuDetails> mDetails = new HashMap<String, SkuDetails>();
	
	private PreviewsListFactory mPreviewsListFactory;
	
	/**
	 * View id of the active tab. It is 0 before any selection, so the first tab click always
	 * passes the check in onClick.
	 */
	private int mSelectedTab;
	
	/**
	 * Reused instance that getPlaceholderRect refills and returns, so callers receive the same
	 * object on every call.
	 */
	private final Rect mPlaceholderRect = new Rect();

	public static EffectPhotoFragment createInstance() {
		EffectPhotoFragment fragment = new EffectPhotoFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restorePurchases();

		mPreviewsListFactory = new PreviewsListFactory();
		mPreviewsListFactory.setPreviewsFactoryListener(this);
	}

	/**
	 * A pack whose stored "purchased_" plus market id flag is true counts as owned at once. The
	 * other packs' market ids are collected and checked asynchronously, and
	 * onQueryInventoryFinished handles the answer. No query is made when billing is unavailable or
	 * every pack is already flagged.
	 */
	private void restorePurchases() {
		final List<String> skus = new ArrayList<String>();
		for (Object decoration : DecorationManager.getInstance().getEffects()) {
			if (decoration instanceof DecorationsPack) {
				DecorationsPack pack = (DecorationsPack) decoration;
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (spref.getBoolean("purchased_" + pack.getMarketId(), false)) {
					mPurchased.add(pack);
				} else {
					skus.add(pack.getMarketId());
				}
			}
		}

		BillingActivity bactivity = (BillingActivity) getActivity();
		if (bactivity.isBillingAvailable() && !skus.isEmpty()) {
			try {
				// query the inventory for packs not yet marked as purchased
				bactivity.getBillingHelper().queryInventoryAsync(true, skus, this);
			} catch (Exception exc) {
				// A failed query is only logged, so unflagged packs stay locked until they are
				// bought in this fragment.
				Log.e("EffectPhotoFragment", "Unable to validate pack purchaes, exc");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_effect_photo, container, false);
		mImagePlaceholderView = mRootView.findViewById(R.id.image_placeholder);
		mPreviewsContainerView = (ViewGroup) mRootView.findViewById(R.id.previews_container);

		mFiltersView = mRootView.findViewById(R.id.filters);
		mFiltersView.setOnClickListener(this);

		// Queued instead of called directly because onClick touches mEffectsView and mFramesView,
		// which are assigned only further down. The click then selects the filters tab through the
		// normal onClick path.
		UIThreadUtil.queueOnMain(new Runnable() {
			@Override
			public void run() {
				mFiltersView.performClick();
			}
		}, 0L);

		mFramesView = mRootView.findViewById(R.id.frames);
		mFramesView.setOnClickListener(this);

		mEffectsView = mRootView.findViewById(R.id.effects);
		mEffectsView.setOnClickListener(this);

		mPreviewsProgressView = mRootView.findViewById(R.id.previews_progress);

		// The controller works on the activity's shared DecoratableView, the same one
		// updateDecorationSelection reads back.
		mEffectDecorationController = new EffectDecorationController(((UIHelperProvider) getActivity()).getUIHelper().getDecoratableView());

		return mRootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicking the active tab again does nothing. onBackPressed calls selectTab directly to
		// get past this check.
		if (mSelectedTab != id) {
			mFiltersView.setSelected(false);
			mEffectsView.setSelected(false);
			mFramesView.setSelected(false);

			v.setSelected(true);

			selectTab(v.getContext(), id);
		}
	}

	/**
	 * Called from the buy dialog, possibly after the fragment has detached, hence the activity
	 * check. The analytics event is logged only when the purchase flow actually starts.
	 */
	@Override
	public void onBuy(DecorationsPack pack) {
		if (getActivity() != null) {
			BillingActivity bactivity = (BillingActivity) getActivity();
			if (bactivity.isBillingAvailable()) {
				IabHelper helper = bactivity.getBillingHelper();
				helper.launchPurchaseFlow(getActivity(), pack.getMarketId(), REQUEST_PURCHASE, this);
				AnalyticsAdapter.logEffectPackBuyClicked(pack.getId());
			} else {
				Toast.makeText(getActivity(), R.string.billing_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The factory builds the list asynchronously and delivers it to onPreviewsListReady. Meanwhile
	 * the current list animates out, or the progress view is shown on the first selection, when no
	 * list exists yet.
	 */
	private void selectTab(Context context, int id) {
		switch (id) {
			case R.id.filters:
				mPreviewsListFactory.createFiltersPreviewView(context);
				break;

			case R.id.frames:
				mPreviewsListFactory.createFramesPreviewView(context);
				break;

			case R.id.effects:
				mPreviewsListFactory.createEffectsPreviewView(context);
				break;
		}
		
		if (mPreviewsListView != null) {
			animateViewOut(mPreviewsListView);
			
		} else {
			mPreviewsProgressView.setVisibility(View.VISIBLE);
		}
		
		mSelectedTab = id;
	}

	@Override
	public void onPrepareActionBarItems(ActionBarController.ActionBarItems actionBarItems) {
		super.onPrepareActionBarItems(actionBarItems);
		actionBarItems.setLeftItem(new ActionBarController.ActionBarItem()
				.setTextRes(R.string.Masks)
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
						((EffectPhotoFragmentListener) getActivity()).onPhotoEffectSuccess();
					}
				}));
	}

	/**
	 * The work is posted to the container so that the view changes run on its UI thread. The old
	 * list is animated out, and the new one is added invisible, given the owned packs, and
	 * animated in on its next frame only if it is idle. The highlighted item is then taken from
	 * the decoration currently applied for the list's type.
	 */
	@Override
	public void onPreviewsListReady(final DecorationsPreviewsListView view, final String type) {
		mPreviewsContainerView.post(new Runnable() {
			@Override
			public void run() {
				if (mPreviewsListView != null) {
					animateViewOut(mPreviewsListView);
				}

				mPreviewsListView = view;
				mPreviewsListView.setOnDecorationClickListener(EffectPhotoFragment.this);

				mPreviewsProgressView.setVisibility(View.INVISIBLE);
				mPreviewsContainerView.addView(mPreviewsListView);

				mPreviewsListView.setVisibility(View.INVISIBLE);
				mPreviewsListView.onPurchasesUpdate(mPurchased);
				mPreviewsListView.post(new Runnable() {
					@Override
					public void run() {
						if (mPreviewsListView.getAnimationState() == DecorationsPreviewsListView.ANIMATION_STATE_IDLE) {
							mPreviewsListView.animateIn(null);
						}
					}
				});

				updateDecorationSelection(type);
			}
		});
	}

	/**
	 * Acts only when a Purchase came back and the fragment is still attached. The SKU is matched
	 * against each pack's market id, and the flag is saved with commit so it is written before
	 * returning. When no pack matches, nothing is recorded, but the views are still refreshed.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (info != null && getActivity() != null) {
			if (result.isSuccess()) {
				// find the purchased pack by its market id
				for (Object pack: DecorationManager.getInstance().getEffects()) {
					if (!(pack instanceof DecorationsPack)) {
						continue;
					}

					if (TextUtils.equals(((DecorationsPack) pack).getMarketId(), info.getSku())) {
						AnalyticsAdapter.logEffectPackBuySuccess(info.getSku());

						// keep purchase result
						SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
						spref.edit().putBoolean("purchased_" + info.getSku(), true).commit();
						mPurchased.add((DecorationsPack) pack);
						break;
					}
				}

				// update views
				updatePurchasedViews();

			} else {
				AnalyticsAdapter.logEffectPackBuyFail(info.getSku());
			}
		}
	}

	/**
	 * Every pack in the effects list is checked against the inventory. An owned pack has its flag
	 * persisted and joins mPurchased; otherwise its SKU details are cached under the pack id for
	 * the buy dialog. A failed query only shows a toast.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (getActivity() != null) {
			if (result.isSuccess()) {
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());

				for (Object decoration : DecorationManager.getInstance().getEffects()) {
					if (decoration instanceof DecorationsPack) {
						DecorationsPack pack = (DecorationsPack) decoration;

						if (inv.hasPurchase(pack.getMarketId())) {
							spref.edit().putBoolean("purchased_" + pack.getMarketId(), true).commit();
							mPurchased.add(pack);
							AnalyticsAdapter.logEffectPackPurchaseRestored(pack.getPackId());

						} else {
							// keep details to show the price
							mDetails.put(pack.getPackId(), inv.getSkuDetails(pack.getMarketId()));
						}
					}
				}

				updatePurchasedViews();

			} else {
				Toast.makeText(getActivity(), R.string.billing_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * While the list shows the contents of a pack, back reloads the current tab's pack list
	 * instead of leaving the screen.
	 */
	@Override
	public boolean onBackPressed() {
		if (mPreviewsListView != null && mPreviewsListView.getDecorationPack() != null) {
			selectTab(getActivity(), mSelectedTab);
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaching the listener keeps late factory callbacks away from the destroyed fragment.
		// Shutting down the executor stops new tasks, while tasks already submitted still run.
		mPreviewsListFactory.setPreviewsFactoryListener(null);
		mEffectDecorationController.mExecutorService.shutdown();
	}

	/**
	 * Does nothing if the view is already animating out. The random id only tags the log lines so
	 * the start, end and removal of one animation can be paired.
	 */
	protected final void animateViewOut(final DecorationsPreviewsListView view) {
		if (view.getAnimationState() == DecorationsPreviewsListView.ANIMATION_STATE_OUT) {
			return;
		}

		final int id = new Random().nextInt(5000);

		Logger.d(Logger.makeLogTag(getClass()), "WILL ANIMATE OUT WITH ID: " + id);
		view.animateOut(new Runnable() {
			@Override
			public void run() {
				Logger.d(Logger.makeLogTag(getClass()), "ON ANIMATION FINISHED FOR ID: " + id);
				// Removal is posted to the container after the animation ends. The progress view
				// is shown again while the container holds few children, which covers the gap
				// before the next list arrives.
				mPreviewsContainerView.post(new Runnable() {
					@Override
					public void run() {
						Logger.d(Logger.makeLogTag(getClass()), "REMOVING VIEW AFTER ANIMATION WITH ID: " + id);
						if (mPreviewsContainerView.getChildCount() < 3) {
							mPreviewsProgressView.setVisibility(View.VISIBLE);
						}
						mPreviewsContainerView.removeView(view);
					}
				});
			}
		});
	}

	/**
	 * A pack click builds a list of its decorations keyed by type and id and animates the current
	 * list out; the new list arrives through onPreviewsListReady. A decoration click applies and
	 * highlights the decoration when it is free or its pack is owned. Otherwise it opens the buy
	 * dialog with the cached price, or with null when no details are cached, in which case the
	 * dialog keeps its default label.
	 */
	@Override
	public void onDecorationClick(Object object) {
		if (object instanceof DecorationsPack) {
			DecorationsPack pack = ((DecorationsPack) object);

			AnalyticsAdapter.logEffectPackOpen(pack.getPackId());
			mPreviewsListFactory.createPreviewsView(getActivity(), pack, pack.getDecorations(), pack.getType() + "_" + pack.getId(), pack.isLocal());
			animateViewOut(mPreviewsListView);

		} else if (object instanceof Decoration) {
			Decoration decoration = ((Decoration) object);
			if (decoration.isFree() || hasPurchased(decoration.getPackId())) {
				mEffectDecorationController.setDecoration(mPreviewsListView.getDecorationPack(), decoration);
				updateDecorationSelection(decoration);

			} else {
				SkuDetails details = mDetails.get(decoration.getPackId());
				String price = details == null ? null : details.getPrice();

				// The pack offered for sale is the one whose contents the current list shows.
				BuyEffectDialogFragment.newInstance(mPreviewsListView.getDecorationPack(), price).show(getChildFragmentManager(), null);
			}
		}
	}

	/**
	 * Linear scan comparing pack ids, because mPurchased holds packs while a decoration carries
	 * only its pack id.
	 */
	private boolean hasPurchased(String packId) {
		for (DecorationsPack pack: mPurchased) {
			if (TextUtils.equals(pack.getPackId(), packId)) {
				return true;
			}
		}

		return false;
	}

	protected final void updateDecorationSelection(Decoration decoration) {
		mPreviewsListView.setSelectedDecoration(decoration);
	}

	/**
	 * Reads the decoration currently applied for the given type from the DecoratableView, so a
	 * freshly shown list highlights what is already on the photo. An unmatched type passes null.
	 */
	protected final void updateDecorationSelection(String type) {
		// we need to update selection, but we need current state so lets ask DecoratableView
		DecoratableView decoratableView = ((UIHelperProvider) getActivity()).getUIHelper().getDecoratableView();
		Decoration decoration = null;

		if (type == Filter.TYPE) {
			decoration = decoratableView.getFilter();

		} else if (type == Effect.TYPE) {
			decoration = decoratableView.getEffect();

		} else if (type == Frame.TYPE) {
			decoration = decoratableView.getFrame();
		}

		updateDecorationSelection(decoration);
	}

	/**
	 * Refilled from the placeholder's current bounds, relative to its parent, on every call.
	 */
	@Override
	public final Rect getPlaceholderRect() {
		mPlaceholderRect.left = mImagePlaceholderView.getLeft();
		mPlaceholderRect.top = mImagePlaceholderView.getTop();
		mPlaceholderRect.right = mImagePlaceholderView.getRight();
		mPlaceholderRect.bottom = mImagePlaceholderView.getBottom();

		return mPlaceholderRect;
	}

	/**
	 * When no list exists yet, nothing happens here; the next list receives mPurchased in
	 * onPreviewsListReady.
	 */
	private void updatePurchasedViews() {
		if (mPreviewsListView != null) {
			mPreviewsListView.onPurchasesUpdate(mPurchased);
		}
	}

	@Override
	public View getShadowedView() {
		return mRootView;
	}
}
