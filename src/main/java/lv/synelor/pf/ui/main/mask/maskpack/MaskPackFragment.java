/*
 * Shows one mask pack as a two-column grid and gates picking a mask behind download, an optional
 * ad panel and an optional purchase. onCreate starts MaskPackLoader, whose result moves the
 * fragment to the content or the error state. Each entry into the content state decides whether
 * the ad and buy panels are visible. For a paid pack with no purchase flag in the default
 * SharedPreferences, it queries billing inventory, which either stores the flag or shows the
 * price. Mask clicks reach the parent OnMaskPickListener only while neither panel is shown. The
 * pack lives in the fragment arguments and is read from there on each use.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.pf.R;
import lv.synelor.pf.ad.Ads;
import lv.synelor.pf.app.App;
import lv.synelor.pf.app.ParseManager;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.service.AddLocalPackHandler;
import lv.synelor.pf.service.HandlerService;
import lv.synelor.pf.ui.shared.BillingActivity;
import lv.synelor.pf.ui.shared.CommonLoadFragment;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.pf.util.billing.IabHelper;
import lv.synelor.pf.util.billing.IabResult;
import lv.synelor.pf.util.billing.Inventory;
import lv.synelor.pf.util.billing.Purchase;
import lv.synelor.pf.util.billing.SkuDetails;
import lv.synelor.pf.util.decoration.DecorationManager;

public class MaskPackFragment extends CommonLoadFragment implements
        LoaderManager.LoaderCallbacks<Boolean>, View.OnClickListener,
        MaskPackAdapter.OnMaskClickListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
    private static final String KEY_MASK_PACK = "pack";

    private static final int LOADER_LOAD_MASK_PACK = 0;
    /**
     * Request code handed to launchPurchaseFlow; the purchase result comes back in
     * onIabPurchaseFinished.
     */
    private static final int REQUEST_PURCHASE = 631;

    protected RecyclerView mMasksView;
    protected View mAddContainerView;
    protected View mAddView;
    protected View mAdContainerView, mAdWatchView;
    protected View mBuyContainerView;
    protected TextView mBuyTextView;
    protected View mBuyView;

    /**
     * Set when the inventory query finishes. onQueryInventoryFinished itself calls
     * setState(STATE_CONTENT), and without this flag that would start another query.
     */
    private boolean mPackValidated;

    /**
     * The pack travels as a parcelable argument so a recreated fragment gets the same pack back.
     */
    public static MaskPackFragment newInstance(MaskPack pack) {
        MaskPackFragment fragment = new MaskPackFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MASK_PACK, pack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // forceLoad is needed because an AsyncTaskLoader does not start its background work on
        // initLoader alone.
        getLoaderManager().initLoader(LOADER_LOAD_MASK_PACK, null, this).forceLoad();
        final boolean isDownloaded =
                DecorationManager.getInstance().hasDecorationsPackDownloaded(getActivity(),
                        getMaskPack());
        // An already downloaded pack is shown at once while the loader still checks its files;
        // otherwise the fragment waits in the loading state.
        setState(isDownloaded ? STATE_CONTENT : STATE_LOADING);
    }

    public interface OnMaskPickListener {
        void onMaskPicked(MaskPack pack, Mask mask);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_mask_pack, container, false);
        mMasksView = (RecyclerView) fragmentView.findViewById(R.id.masks);
        mAddContainerView = fragmentView.findViewById(R.id.add_container);
        mAddView = fragmentView.findViewById(R.id.add);
        mAdContainerView = fragmentView.findViewById(R.id.ad_container);
        mAdWatchView = fragmentView.findViewById(R.id.ad_watch);
        mBuyContainerView = fragmentView.findViewById(R.id.buy_container);
        mBuyView = fragmentView.findViewById(R.id.buy);
        mBuyTextView = (TextView) fragmentView.findViewById(R.id.buy_text);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundResource(R.drawable.bg_green_shadowed);

        mMasksView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mMasksView.setItemAnimator(new DefaultItemAnimator());
        mMasksView.setAdapter(new MaskPackAdapter(getActivity(), getMaskPack(), this));

        // The add panel is hidden when the decorations cache already holds a local copy of this
        // pack.
        boolean hasLocalPack =
                App.get(getActivity()).getDecorationsCache()
                        .getLocalMaskPack(getMaskPack().getPackId()) != null;
        mAddContainerView.setVisibility(hasLocalPack ? View.GONE : View.VISIBLE);
        mAddView.setOnClickListener(this);
        mAdWatchView.setOnClickListener(this);
        mBuyView.setOnClickListener(this);
    }

    @Override
    public void onRetryClicked() {
        setState(STATE_LOADING);
        // restartLoader drops the previous result, so a failed download is attempted again instead
        // of the old false being redelivered.
        getLoaderManager().restartLoader(LOADER_LOAD_MASK_PACK, null, this).forceLoad();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public Loader<Boolean> onCreateLoader(int loaderIndex, Bundle args) {
        // An unknown loader id yields a null loader.
        Loader<Boolean> loader = null;
        switch (loaderIndex) {
            case LOADER_LOAD_MASK_PACK:
                loader = new MaskPackLoader(getActivity(), getMaskPack());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, final Boolean result) {
        switch (loader.getId()) {
            case LOADER_LOAD_MASK_PACK:
                // The state change is deferred through the masks view's message queue rather than
                // applied inside the loader callback.
                mMasksView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result)
                            setState(STATE_CONTENT);
                        else {
                            showError(R.string.error_getting_masks);
                        }
                    }
                });
                break;

        }
    }

    @Override
    protected void onStateUpdate(int state) {
        super.onStateUpdate(state);

        // Nothing is updated while the fragment is detached or in any state other than content.
        if (getActivity() != null && state == STATE_CONTENT) {

            boolean showAd = false;
            ParseManager.Config config =
                    App.get(getActivity()).getParseManager().getConfig();
            if (config != null) {
                long timeout = config.getPackAdTimeout();
                // Non-short-circuit '&', so the timeout check runs even for packs that need no ad.
                // The ad is shown only when the pack asks for it and the timeout allows. With no
                // config the ad stays hidden.
                showAd = getMaskPack().isShowAdToDownload() &
                        Ads.Timeouts.canShowPackAd(getActivity(), getMaskPack(), timeout);
            }
            mAdContainerView.setVisibility(showAd ? View.VISIBLE : View.GONE);

            // An empty market id marks a free pack, so the buy panel is hidden.
            if (TextUtils.isEmpty(getMaskPack().getMarketId())) {
                mBuyContainerView.setVisibility(View.GONE);
            } else if (!mPackValidated) {
                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The flag key is "purchased_" plus the market id, the same key written by the
                // purchase and inventory callbacks.
                if (spref.getBoolean("purchased_" + getMaskPack().getMarketId(), false)) {
                    mBuyContainerView.setVisibility(View.GONE);
                } else {
                    // Assumes the host activity is a BillingActivity. If billing is unavailable,
                    // the buy panel stays visible with its layout text.
                    BillingActivity bactivity = (BillingActivity) getActivity();
                    if (bactivity.isBillingAvailable()) {
                        try {
                            // not ready yet
                            setState(STATE_LOADING);
                            // get details
                            List<String> skus = new ArrayList<>(1);
                            skus.add(getMaskPack().getMarketId());
                            // Asks for details of this single SKU. The answer arrives in
                            // onQueryInventoryFinished, which restores the content state.
                            bactivity.getBillingHelper().queryInventoryAsync(true, skus, this);
                        } catch (Exception exc) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // The result counts as a failure when there is no purchase info or the SKU is not this
        // pack's, whatever the result says.
        if (info == null ||
                !TextUtils.equals(info.getSku(), getMaskPack().getMarketId())) {
            // wrong purchase;
            AnalyticsAdapter.logMaskPackBuyFail(getMaskPack().getPackId());
        } else {
            if (result.isSuccess()) {
                AnalyticsAdapter.logMaskPackBuySuccess(getMaskPack().getPackId());
                SharedPreferences spref =
                        PreferenceManager.getDefaultSharedPreferences(mBuyContainerView.getContext());
                // commit writes synchronously, so the flag is stored before the pack is added to
                // the personal list.
                spref.edit().putBoolean("purchased_" + info.getSku(), true).commit();
                addToPersonal(mBuyContainerView.getContext());
                mBuyContainerView.setVisibility(View.GONE);
            } else {
                AnalyticsAdapter.logMaskPackBuyFail(getMaskPack().getPackId());
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // Must be set before setState, so the onStateUpdate it triggers skips the inventory query.
        mPackValidated = true;
        setState(STATE_CONTENT);
        if (result.isSuccess()) {
            // An already owned item hides the buy panel and stores the flag, so later visits skip
            // the query.
            if (inv.hasPurchase(getMaskPack().getMarketId())) {
                // own item
                mBuyContainerView.setVisibility(View.GONE);
                SharedPreferences spref =
                        PreferenceManager.getDefaultSharedPreferences(mBuyContainerView.getContext());
                spref.edit().putBoolean("purchased_" + getMaskPack().getMarketId(), true).commit();
                AnalyticsAdapter.logMaskPackPurchaseRestored(getMaskPack().getPackId());
            } else if (inv.hasDetails(getMaskPack().getMarketId())) {
                SkuDetails sku = inv.getSkuDetails(getMaskPack().getMarketId());
                mBuyTextView.setText(mBuyContainerView.getContext().getString(
                        R.string.pack_paid_unblock_text, sku.getPrice()));
            }
        } else {
            // On query failure only a toast appears; the buy panel stays visible.
            Toast.makeText(mBuyContainerView.getContext(), R.string.billing_not_available,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == R.id.add) {
            addToPersonal(view.getContext());
        } else if (view.getId() == R.id.ad_watch) {
            // The ad panel is hidden at once, which unblocks mask picks even when no config exists
            // and no ad is shown.
            mAdContainerView.setVisibility(View.GONE);
            ParseManager.Config config = App.get(getActivity()).getParseManager().getConfig();
            if (config != null)
                Ads.get(getActivity()).show(getActivity(), config.getVideoAdsProviders(), getMaskPack());
        } else if (view.getId() == R.id.buy && getActivity() != null) {
            BillingActivity bactivity = (BillingActivity) getActivity();
            if (bactivity.isBillingAvailable()) {
                // can buy
                IabHelper helper = bactivity.getBillingHelper();
                // Its outcome arrives in onIabPurchaseFinished via this fragment.
                helper.launchPurchaseFlow(getActivity(),
                        getMaskPack().getMarketId(), REQUEST_PURCHASE, this);
                AnalyticsAdapter.logMaskPackBuyClicked(getMaskPack().getPackId());
            } else {
                Toast.makeText(getActivity(), R.string.billing_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands the pack to AddLocalPackHandler through HandlerService and hides the add panel without
     * waiting for the handler's result.
     */
    private void addToPersonal(Context context) {
        Bundle data = new Bundle();
        AddLocalPackHandler.Contract.setMaskPack(data, getMaskPack());
        HandlerService.sendRequestToHandler(context, AddLocalPackHandler.class, data);
        mAddContainerView.setVisibility(View.GONE);
    }

    @Override
    public void onMaskClick(MaskPack pack, Mask mask) {
        // isShown is false when a panel or one of its ancestors is not visible, so picks are
        // blocked only while the ad or buy panel is on screen.
        if (!mAdContainerView.isShown() && !mBuyContainerView.isShown()) {
            AnalyticsAdapter.logMaskSelected(pack.getPackId(), mask.getIndex());
            OnMaskPickListener listener = getParentListener(OnMaskPickListener.class);
            // No parent implementing OnMaskPickListener means the pick is dropped after logging.
            if (listener != null)
                listener.onMaskPicked(pack, mask);
        }

    }

    protected MaskPack getMaskPack() {
        return getArguments().getParcelable(KEY_MASK_PACK);
    }
}
