/*
 * Lets the user pick a mask. A two-page ViewPager holds collections and user masks, and two tab
 * views are kept in step with the current page. When a pack is reported as picked, a
 * MaskPackFragment slides in over the list while the list shrinks and dims. Back removes it and
 * restores the list. A mask picked inside the pack is passed to the activity, which must implement
 * PickMaskFragmentListener.
 */
package lv.synelor.pf.ui.main.mask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.main.mask.maskpack.MaskPackFragment;
import lv.synelor.pf.ui.main.mask.maskpackslist.OnMaskPackPickListener;
import lv.synelor.pf.ui.shared.BaseFragment;

public class PickMaskFragment extends BaseFragment implements MaskPackFragment.OnMaskPickListener, OnMaskPackPickListener, View.OnClickListener {

    public interface PickMaskFragmentListener {
        void onMaskPicked(MaskPack pack, Mask mask);
    }

    /**
     * Used both to add the pack fragment and to find it again in onBackPressed.
     */
    private static final String TAG_MASK_PACK = "mask.pack";

    private View mPacksContainerView;
    private ViewPager mPagerView;
    private View mCollectionsView;
    private View mUserView;

    public static PickMaskFragment newInstance() {
        PickMaskFragment fragment = new PickMaskFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_mask, container, false);
        mPacksContainerView = view.findViewById(R.id.packs_container);
        mPagerView = (ViewPager) view.findViewById(R.id.pager);
        mCollectionsView = view.findViewById(R.id.collections);
        mUserView = view.findViewById(R.id.user);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPagerView.setAdapter(new PickMaskCollectionsAdapter(getChildFragmentManager()));
        // Keeps the tab highlight in step with swipes; page 0 is collections and any other page
        // maps to the user tab.
        mPagerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectTab(mCollectionsView);
                } else {
                    selectTab(mUserView);
                }
            }
        });

        mCollectionsView.setOnClickListener(this);
        mUserView.setOnClickListener(this);

        // Sets the initial highlight from the pager's current page, since the page-change listener
        // fires only on later changes.
        if (mPagerView.getCurrentItem() == 0) {
            selectTab(mCollectionsView);
        } else {
            selectTab(mUserView);
        }
    }

    private final void showMaskPackFragment(MaskPack maskPack, boolean animate) {
        MaskPackFragment fragment = MaskPackFragment.newInstance(maskPack);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (animate) {
            ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        // replace removes whatever fragment is already in the container before adding this one, so
        // picking another pack does not stack fragments.
        ft.replace(R.id.mask_pack_fragment_container, fragment, TAG_MASK_PACK);
        ft.commit();

        // The list behind the pack shrinks to 95% and half alpha over 200 ms; onBackPressed
        // animates these values back to 1.
        mPacksContainerView.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .alpha(0.5f)
                .setDuration(200)
                .start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collections:
                // Nothing happens when the tapped tab's page is already shown; otherwise the
                // highlight is set at once instead of waiting for the smooth scroll to finish.
                if (mPagerView.getCurrentItem() != 0) {
                    mPagerView.setCurrentItem(0, true);
                    selectTab(mCollectionsView);
                }
                break;
            case R.id.user:
                if (mPagerView.getCurrentItem() != 1) {
                    mPagerView.setCurrentItem(1, true);
                    selectTab(mUserView);
                }
                break;
        }
    }

    private void selectTab(View view) {
        mCollectionsView.setSelected(view == mCollectionsView);
        mUserView.setSelected(view == mUserView);
    }

    @Override
    public boolean onBackPressed() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_MASK_PACK);
        // Back first closes a visible pack, restores the list and returns true to consume the
        // event; only when no pack is visible does the base fragment handle it.
        if (fragment != null && fragment.isVisible()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_right);
            ft.remove(fragment);
            ft.commit();

            mPacksContainerView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .start();

            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onMaskPackPicked(MaskPack maskPack) {
        showMaskPackFragment(maskPack, true);
    }

    @Override
    public void onMaskPicked(MaskPack pack, Mask mask) {
        // The callback is skipped while the fragment is detached, because getActivity returns null
        // then.
        if (getActivity() != null) {
            ((PickMaskFragmentListener) getActivity()).onMaskPicked(pack, mask);
        }
    }
}
