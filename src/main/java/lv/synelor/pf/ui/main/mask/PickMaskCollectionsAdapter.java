/*
 * Supplies the two pages of the mask collection pager, creating each page's fragment when it is
 * first needed.
 */
package lv.synelor.pf.ui.main.mask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lv.synelor.pf.ui.main.mask.maskpackslist.LocalMaskPacksFragment;
import lv.synelor.pf.ui.main.mask.maskpackslist.RemoteMaskPacksFragment;

/**
 * Page 0 lists the store's collections, page 1 the user's own packs.
 */
public class PickMaskCollectionsAdapter extends FragmentPagerAdapter {

    public PickMaskCollectionsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is held yet;
        // every position except 0 gets the local list.
        if (position == 0) {
            return RemoteMaskPacksFragment.newInstance();
        }
        return LocalMaskPacksFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Must stay in step with the positions getItem handles.
        return 2;
    }
}
