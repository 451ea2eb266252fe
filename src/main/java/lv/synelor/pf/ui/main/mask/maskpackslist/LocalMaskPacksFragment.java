/*
 * Shows the locally stored mask packs in a two-column grid and reports the pack the user taps.
 * onCreate restores the list from saved state or sends a GetLocalPacksHandler request through
 * HandlerService. onLocalIntent routes the success, failure and pack-added broadcasts to handlers
 * that fill or extend mPacks in place and then notify the adapter, which reads that same list
 * object. Taps are logged and passed up to a parent OnMaskPackPickListener.
 */
package lv.synelor.pf.ui.main.mask.maskpackslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.service.AddLocalPackHandler;
import lv.synelor.pf.service.GetLocalPacksHandler;
import lv.synelor.pf.service.HandlerService;
import lv.synelor.pf.ui.shared.CommonLoadFragment;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;

public class LocalMaskPacksFragment extends CommonLoadFragment implements MaskPacksAdapter.MaskPacksAdapterListener {

    private static final String KEY_PACKS = "packs";

    public static LocalMaskPacksFragment newInstance() {
        LocalMaskPacksFragment fragment = new LocalMaskPacksFragment();
        return fragment;
    }


    /**
     * Null until the first successful load or restore; once created the same list object is kept,
     * because the adapter reads from it directly.
     */
    private ArrayList<MaskPack> mPacks;
    private MaskPacksAdapter mPacksAdapter;

    private RecyclerView mPacksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These three actions are exactly the ones onLocalIntent switches on.
        registerForBroadcasts(
                "lv.synelor.pf.handler.local.packs.get.success",
                "lv.synelor.pf.handler.local.pack.add.success",
                "lv.synelor.pf.handler.local.packs.get.failed"
        );

        if (savedInstanceState != null) {
            mPacks = savedInstanceState.getParcelableArrayList(KEY_PACKS);
        }

        // A saved list can itself be null when no load had succeeded before the save, so that case
        // also triggers a fresh request.
        if (mPacks == null) {
            setState(STATE_LOADING);
            HandlerService.sendRequestToHandler(getActivity(), GetLocalPacksHandler.class);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_local_mask_packs, container, false);

        mPacksView = (RecyclerView) view.findViewById(R.id.packs);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundResource(R.drawable.bg_blue_shadowed);


        // The adapter is attached afterwards by updatePacksAdapter, which does nothing until packs
        // are loaded.
        mPacksView.setLayoutManager(new GridLayoutManager(mPacksView.getContext(), 2));
        mPacksView.setItemAnimator(new DefaultItemAnimator());

        updatePacksAdapter();

    }

    private void updatePacksAdapter() {
        // The adapter is created once per view, and only after both the view and the data exist.
        // Whichever of onViewCreated or onPacksLoaded runs second creates it. Later loads reuse it.
        if (mPacksView != null && mPacks != null && mPacksView.getAdapter() == null) {

            mPacksAdapter = new MaskPacksAdapter(mPacks, this);
            mPacksView.setAdapter(mPacksAdapter);

        }
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // Retry repeats the same request as onCreate; its outcome arrives again through
        // onLocalIntent.
        setState(STATE_LOADING);
        HandlerService.sendRequestToHandler(this.getActivity(), GetLocalPacksHandler.class);
    }

    @Override
    protected void onLocalIntent(Intent intent) {
        super.onLocalIntent(intent);

        // Actions other than the three registered ones fall through the switch and are ignored.
        switch (intent.getAction()) {

            case "lv.synelor.pf.handler.local.packs.get.success":
                onPacksLoaded(intent);
                break;

            case "lv.synelor.pf.handler.local.packs.get.failed":
                onPacksLoadError(intent);
                break;

            case "lv.synelor.pf.handler.local.pack.add.success":
                onPacksAdded(intent);
                break;

        }


    }

    private void onPacksLoadError(Intent intent) {
        showError(R.string.error_getting_remote);
    }


    private void onPacksLoaded(Intent intent) {
        ArrayList<MaskPack> packs = GetLocalPacksHandler.Contract.getMaskPacks(intent.getExtras());

        // A null or empty result is treated as a load failure rather than shown as an empty grid.
        if (packs != null && !packs.isEmpty()) {
            if (mPacks == null) {
                mPacks = new ArrayList<>(packs);
            } else {
                mPacks.clear();
                mPacks.addAll(packs);
            }

            updatePacksAdapter();

            // Null while the view has not been created yet; onViewCreated then builds the adapter
            // from the filled list.
            if (mPacksAdapter != null) {
                mPacksAdapter.notifyDataSetChanged();
            }
            setState(STATE_CONTENT);
        } else {
            showError(R.string.error_getting_remote);
        }

    }

    private void onPacksAdded(Intent intent) {
        MaskPack pack = AddLocalPackHandler.Contract.getMaskPack(intent.getExtras());

        // add only if there is no this pack yet
        if (mPacks != null && !mPacks.contains(pack)) {
            mPacks.add(pack);
            // The new pack is appended, so its position is the last index: a list of 4 grows to 5
            // and index 4 is announced.
            mPacksAdapter.notifyItemInserted(mPacks.size() - 1);
        }

    }


    @Override
    public void onMaskPackClicked(MaskPack pack) {

        // analytics
        AnalyticsAdapter.logMaskPackOpen(pack.getPackId());

        // When no parent listener is found, the tap is only logged.
        OnMaskPackPickListener listener = getParentListener(OnMaskPackPickListener.class);

        if (listener != null) {
            listener.onMaskPackPicked(pack);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mPacks, possibly null, under KEY_PACKS for onCreate to read back.
        outState.putParcelableArrayList(KEY_PACKS, mPacks);
    }
}
