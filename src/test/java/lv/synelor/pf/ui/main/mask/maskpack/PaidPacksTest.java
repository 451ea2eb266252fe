/*
 * Drives the main screen through Robolectric to check that paid mask packs and paid effects stay
 * locked until bought, and that watching an ad unlocks a pack. Each test reaches the mask screen
 * through onMaskScreen, then acts on the views of the fragment that Flow opens. Purchases go
 * through Billing, whose owned-item set is static and outlives a single test, so tearDown empties
 * it after each one. After a buy tap, Services.runStarted runs the started service work so the
 * screen can be checked afterwards.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import lv.synelor.pf.R;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ad.Ads;
import lv.synelor.pf.app.App;
import lv.synelor.pf.service.Services;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.main.effect.BuyEffectDialogFragment;
import lv.synelor.pf.ui.main.effect.EffectPhotoFragment;
import lv.synelor.pf.ui.main.mask.maskpackslist.RemoteMaskPacksFragment;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.util.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class PaidPacksTest {

    @After
    public void tearDown() {
        // Without this, an item paid in one test would already be owned in the next, and the
        // locked-state checks would fail.
        Billing.reset();
    }

    /**
     * Starts the app, picks a generated 300 by 300 photo from the gallery and crops it; the
     * returned activity then shows the mask list.
     */
    private static MainActivity onMaskScreen() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        Flow.crop(activity);
        return activity;
    }

    /**
     * Clicks the first mask tile of the pack; tests use it to check that a locked pack adds no
     * mask to the image.
     */
    private static void tapMask(MaskPackFragment pack) {
        ((RecyclerView) pack.getView().findViewById(R.id.masks)).getChildAt(0).performClick();
    }

    /** Job 8: a paid pack stays locked while unpaid; once paid, the purchase adds it to my packs. */
    @Test
    public void paidMaskPack() throws Exception {
        MainActivity activity = onMaskScreen();
        DecoratableView image = activity.getUIHelper().getDecoratableView();
        // Opens the remote pack at position 1, whose purchase id and cache key below both end in
        // "party".
        MaskPackFragment party = Flow.openPack(activity, RemoteMaskPacksFragment.class, 1);
        View buy = party.getView().findViewById(R.id.buy_container);
        Wait.until("buy", buy::isShown);
        // Tapping a mask of the unpaid pack must not place it, as the zero count at the end of
        // this part checks.
        tapMask(party);
        party.getView().findViewById(R.id.buy).performClick();
        // Runs the services the buy tap started, so the checks below see their outcome.
        Services.runStarted(RuntimeEnvironment.getApplication());
        assertTrue(buy.isShown());
        assertEquals(0, image.getMaskEntities().size());

        // Marks the pack's item as owned; the second buy tap then hides the panel and stores the
        // pack locally under "party".
        Billing.pay("lv.synelor.pf.maskpack.party");
        party.getView().findViewById(R.id.buy).performClick();
        Services.runStarted(RuntimeEnvironment.getApplication());
        assertFalse(buy.isShown());
        assertNotNull(App.get(activity).getDecorationsCache().getLocalMaskPack("party"));
        // Placing a mask now succeeds where the locked pack refused it.
        Flow.pickMask(activity, party, 0);
    }

    /** Job 8: a paid effect asks to buy while unpaid; once paid it applies. */
    @Test
    public void paidEffectsPack() throws Exception {
        MainActivity activity = onMaskScreen();
        DecoratableView image = activity.getUIHelper().getDecoratableView();
        EffectPhotoFragment effects = Flow.toEffects(activity);
        // Opens the effects list and the Bokeh preview, then taps its item labelled 2, which is
        // paid, so a buy dialog appears.
        effects.getView().findViewById(R.id.effects).performClick();
        Flow.tapPreview(effects, "Bokeh");
        Flow.tapPreview(effects, "2");
        BuyEffectDialogFragment dialog = buyDialog(effects);
        // Buying while unpaid closes the dialog and applies nothing; a second tap on the item
        // brings the dialog back.
        dialog.getDialog().findViewById(R.id.buy).performClick();
        Wait.until("dialog closed", () -> buyDialogShown(effects) == null);
        Flow.tapPreview(effects, "2");
        assertNotNull(buyDialog(effects));
        assertEquals(null, image.getEffect());

        // After paying, the buy tap and a fresh tap on item 2 apply it; the wait ends when the
        // image's effect has index 2.
        Billing.pay("lv.synelor.pf.effects.bokeh");
        buyDialog(effects).getDialog().findViewById(R.id.buy).performClick();
        Flow.tapPreview(effects, "2");
        Wait.until("paid effect", () -> image.getEffect() != null && image.getEffect().getIndex() == 2);
    }

    /**
     * Searches the effects fragment's children for a buy dialog whose window is showing; it
     * returns null when there is none, so it also serves as the closed-dialog check.
     */
    private static BuyEffectDialogFragment buyDialogShown(EffectPhotoFragment effects) {
        for (Fragment fragment : effects.getChildFragmentManager().getFragments()) {
            if (fragment instanceof BuyEffectDialogFragment && ((BuyEffectDialogFragment) fragment).getDialog() != null
                    && ((BuyEffectDialogFragment) fragment).getDialog().isShowing()) {
                return (BuyEffectDialogFragment) fragment;
            }
        }
        return null;
    }

    private static BuyEffectDialogFragment buyDialog(EffectPhotoFragment effects) {
        // The dialog appears asynchronously, so this waits for it before looking it up again.
        Wait.until("buy dialog", () -> buyDialogShown(effects) != null);
        return buyDialogShown(effects);
    }

    /** Job 9: watching the ad unlocks the pack, and its timeout starts. */
    @Test
    public void watchAdUnlocksPack() throws Exception {
        MainActivity activity = onMaskScreen();
        Application app = RuntimeEnvironment.getApplication();
        // The pack ad timeout is read from the served config below, so the test waits for that
        // config first.
        Wait.until("config", () -> App.get(app).getParseManager().getConfig() != null);
        // The pack at position 2 offers an ad instead of a purchase.
        MaskPackFragment hats = Flow.openPack(activity, RemoteMaskPacksFragment.class, 2);
        View ad = hats.getView().findViewById(R.id.ad_container);
        Wait.until("ad offer", ad::isShown);
        assertEquals(0, activity.getUIHelper().getDecoratableView().getMaskEntities().size());
        tapMask(hats);
        // The count stays zero because a tap on a locked mask adds nothing.
        assertEquals(0, activity.getUIHelper().getDecoratableView().getMaskEntities().size());

        hats.getView().findViewById(R.id.ad_watch).performClick();
        assertFalse(ad.isShown());
        // Appodeal logs its calls under its own tag; a message starting with "video" shows that a
        // video ad was requested.
        assertTrue(ShadowLog.getLogsForTag("Appodeal").stream().anyMatch(item -> item.msg.startsWith("video")));
        // Watching starts the pack's timeout, so another ad for this pack can't be offered yet.
        assertFalse(Ads.Timeouts.canShowPackAd(app, hats.getMaskPack(), App.get(app).getParseManager().getConfig().getPackAdTimeout()));
        Flow.pickMask(activity, hats, 0);
    }
}
