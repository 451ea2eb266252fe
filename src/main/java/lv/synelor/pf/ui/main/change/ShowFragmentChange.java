/*
 * Switches the animator view to a page with no animation. A single transaction adds newFragment to
 * the container for position and removes oldFragment when one is given. On the next main-thread
 * cycle, the action bar is filled from the new fragment and the view jumps straight to the child
 * at position. For fragments that provide a shadowed background, that background is then set to
 * its lowest alpha.
 */
package lv.synelor.pf.ui.main.change;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelper;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.tools.ui.util.UIThreadUtil;

public final class ShowFragmentChange {

    public static final void execute(final UIHelper uiHelper,
                                     final FragmentManager fragmentManager,
                                     final BaseFragment newFragment,
                                     final Fragment oldFragment,
                                     final int position) {

        // adding the fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(UIHelper.getIdForPosition(position), newFragment);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.commit();

        // showing the page during the next cycle
        UIThreadUtil.queueOnMain(new Runnable() {
            @Override
            public void run() {

                prepareActionBar(uiHelper, newFragment);

                // switching to the page without animation
                uiHelper.getAnimatorView().setInAnimation(null);
                uiHelper.getAnimatorView().setOutAnimation(null);
                uiHelper.getAnimatorView().setDisplayedChild(position);

                // dimming the background
                if (ShadowedBackgroundViewProvider.class.isAssignableFrom(newFragment.getClass())) {
                    uiHelper.setBackgroundAlpha((ShadowedBackgroundViewProvider) newFragment, uiHelper.getShadowedBcgLowestAlpha());
                }

            }
        }, 0);
    }

    private static void prepareActionBar(UIHelper uiHelper, BaseFragment fragment) {
        // preparing the action bar
        ActionBarController.ActionBarItems items = new ActionBarController.ActionBarItems();
        fragment.onPrepareActionBarItems(items);
        uiHelper.getActionBarController().update(items); //hiding the action bar if there are no items
        // With no items the action bar is hidden, otherwise shown; both happen without animation
        // and with no callback.
        if (items.isEmpty()) {
            uiHelper.getActionBarController().hide(false, null);
        } else {
            uiHelper.getActionBarController().show(false, null);
        }
    }
}
