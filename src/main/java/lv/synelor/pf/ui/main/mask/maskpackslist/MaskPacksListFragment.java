/*
 * Shows a fixed list of mask packs in a two-column grid, without any loading step. createInstance
 * passes the list in through fragment arguments. The adapter is built once in onCreate and
 * attached to each new RecyclerView in onCreateView. Pack taps are logged and forwarded to a
 * parent OnMaskPackPickListener.
 */
package lv.synelor.pf.ui.main.mask.maskpackslist;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;

public class MaskPacksListFragment extends BaseFragment implements MaskPacksAdapter.MaskPacksAdapterListener {

    private static final String KEY_MASK_PACKS = "mask_packs";

    protected RecyclerView mListView;
    protected MaskPacksAdapter mListAdapter;


    public static MaskPacksListFragment createInstance(ArrayList<MaskPack> packs) {
        MaskPacksListFragment fragment = new MaskPacksListFragment();

        Bundle args = new Bundle();
        // Stored in the arguments, which the framework keeps across fragment recreation, so no
        // separate state saving is needed.
        args.putParcelableArrayList(KEY_MASK_PACKS, packs);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView so that a rebuilt view reuses the same adapter
        // and list.
        if (mListAdapter == null) {
            ArrayList<MaskPack> packs = getMaskPacks();
            mListAdapter = new MaskPacksAdapter(packs, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_remote_mask_packs, container, false);
        mListView = (RecyclerView) rootView.findViewById(R.id.packs);


        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.setAdapter(mListAdapter);


        return rootView;
    }


    @Override
    public void onMaskPackClicked(MaskPack pack) {
        // analytics
        AnalyticsAdapter.logMaskPackOpen(pack.getPackId());

        // Without a parent listener the tap is only logged.
        OnMaskPackPickListener listener = getParentListener(OnMaskPackPickListener.class);

        if (listener != null) {
            listener.onMaskPackPicked(pack);
        }
    }

    private ArrayList<MaskPack> getMaskPacks() {
        // Relies on createInstance having set the arguments.
        return getArguments().getParcelableArrayList(KEY_MASK_PACKS);
    }

}
