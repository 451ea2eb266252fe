/*
 * Loads mask packs through GetRemoteMasksHandler and shows them in a two-column grid, like the
 * local pack list but without the pack-added action. onCreate restores the list from saved state
 * or starts a request. onLocalIntent routes the success and failure broadcasts. Successful results
 * are copied into the single mPacks list that the adapter reads, followed by a notify. Taps are
 * logged and forwarded to a parent OnMaskPackPickListener.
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
import lv.synelor.pf.service.GetRemoteMasksHandler;
import lv.synelor.pf.service.HandlerService;
import lv.synelor.pf.ui.shared.CommonLoadFragment;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;

public class RemoteMaskPacksFragment extends CommonLoadFragment implements MaskPacksAdapter.MaskPacksAdapterListener {

    private static final String KEY_PACKS = "packs";

    public static RemoteMaskPacksFragment newInstance() {
        RemoteMaskPacksFragment fragment = new RemoteMaskPacksFragment();
        return fragment;
    }


    /**
     * Null until a non-empty result arrives or is restored; it stays the same object afterwards
     * because the adapter holds it.
     */
    private ArrayList<MaskPack> mPacks;
    private MaskPacksAdapter mPacksAdapter;

    private RecyclerView mPacksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerForBroadcasts(
                "lv.synelor.pf.handler.remote.packs.get.success",
                "lv.synelor.pf.handler.remote.packs.get.failed"
        );


        if (savedInstanceState != null) {
            mPacks = savedInstanceState.getParcelableArrayList(KEY_PACKS);
        }

        // Also reached when the saved list was null, that is, when no load had succeeded before
        // the fragment was recreated.
        if (mPacks == null) {
            setState(STATE_LOADING);
            HandlerService.sendRequestToHandler(getActivity(), GetRemoteMasksHandler.class);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_remote_mask_packs, container, false);

        mPacksView = (RecyclerView) view.findViewById(R.id.packs);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundResource(R.drawable.bg_blue_shadowed);


        mPacksView.setLayoutManager(new GridLayoutManager(mPacksView.getContext(), 2));
        mPacksView.setItemAnimator(new DefaultItemAnimator());

        // Attaches the adapter now only if packs were loaded or restored before the view existed.
        updatePacksAdapter();

    }

    private void updatePacksAdapter() {
        // The adapter is created once per view, and only after both the view and the packs exist.
        // onViewCreated and onPacksLoaded each try, and whichever runs second succeeds.
        if (mPacksView != null && mPacks != null && mPacksView.getAdapter() == null) {

            mPacksAdapter = new MaskPacksAdapter(mPacks, this);
            mPacksView.setAdapter(mPacksAdapter);

        }
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        setState(STATE_LOADING);
        // Same request as in onCreate; the result comes back through onLocalIntent.
        HandlerService.sendRequestToHandler(this.getActivity(), GetRemoteMasksHandler.class);
    }

    @Override
    protected void onLocalIntent(Intent intent) {
        super.onLocalIntent(intent);

        // Only the two registered actions are handled; any other action falls through.
        switch (intent.getAction()) {

            case "lv.synelor.pf.handler.remote.packs.get.success":
                onPacksLoaded(intent);
                break;

            case "lv.synelor.pf.handler.remote.packs.get.failed":
                onPacksLoadError(intent);
                break;

        }


    }

    private void onPacksLoadError(Intent intent) {
        showError(R.string.error_getting_remote);
    }


    private void onPacksLoaded(Intent intent) {
        ArrayList<MaskPack> packs = GetRemoteMasksHandler.Contract.getMaskPacks(intent.getExtras());

        // An empty or missing result shows the error instead of an empty grid.
        if (packs != null && !packs.isEmpty()) {
            if (mPacks == null) {
                mPacks = new ArrayList<>(packs);
            } else {
                // Refilled in place so that the adapter, which keeps this list reference, sees the
                // new items.
                mPacks.clear();
                mPacks.addAll(packs);
            }

            updatePacksAdapter();

            // Still null if the view has not been created; onViewCreated then builds the adapter
            // from the filled list.
            if (mPacksAdapter != null) {
                mPacksAdapter.notifyDataSetChanged();
            }
            setState(STATE_CONTENT);
        } else {
            showError(R.string.error_getting_remote);
        }

    }


    @Override
    public void onMaskPackClicked(MaskPack pack) {

        // analytics
        AnalyticsAdapter.logMaskPackOpen(pack.getPackId());

        OnMaskPackPickListener listener = getParentListener(OnMaskPackPickListener.class);

        // When no parent listener is found, the tap is only logged.
        if (listener != null) {
            listener.onMaskPackPicked(pack);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when nothing was loaded yet, which makes onCreate request the packs
        // again.
        outState.putParcelableArrayList(KEY_PACKS, mPacks);
    }
}
