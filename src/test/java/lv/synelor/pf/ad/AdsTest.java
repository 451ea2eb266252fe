/*
 * Checks the ad timeouts that Ads keeps after it shows an ad. A pack ad shown through a registered
 * provider blocks only that pack while the given timeout has not passed, and leaves other packs
 * and regular ads allowed. When no listed provider is registered, nothing is marked. Each test
 * builds its own Activity and packs.
 */
package lv.synelor.pf.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Builds a pack whose id and names are all packId, so packs "a" and "b" are distinct keys for
     * the timeout checks.
     */
    private static MaskPack pack(String packId) {
        return new MaskPack(packId, packId, packId, 0, null, Uri.parse("http://localhost/" + packId + ".zip"),
                new ArrayList<Mask>(), false, null, false, true);
    }

    /** Job 9's rule: a pack's ad blocks that pack alone, until its timeout passes. */
    @Test
    public void packAdBlocksOnlyThatPackUntilTimeout() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Ads ads = Ads.get(activity);
        ads.registerProvider(new AppoDealProvider(activity));
        MaskPack shown = pack("a");
        MaskPack other = pack("b");
        // Before any show, the pack is allowed within a 60000 ms timeout.
        assertTrue(Ads.Timeouts.canShowPackAd(activity, shown, 60000));

        ads.show(activity, Collections.singletonList("appodeal"), shown);

        // After the show, the same pack is blocked under the same 60000 ms timeout, while pack "b"
        // and regular ads stay allowed.
        assertFalse(Ads.Timeouts.canShowPackAd(activity, shown, 60000));
        assertTrue(Ads.Timeouts.canShowPackAd(activity, other, 60000));
        assertTrue(Ads.Timeouts.canShowRegularAd(activity, 60000));
        // The 5 ms sleep makes sure more than 1 ms has passed since the show, so the same pack
        // checked with a 1 ms timeout is allowed again.
        Thread.sleep(5);
        assertTrue(Ads.Timeouts.canShowPackAd(activity, shown, 1));
    }

    /** No listed provider registered: nothing is shown and no timeout starts. */
    @Test
    public void unknownProviderShowsNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaskPack pack = pack("c");
        // "nobody" matches no provider, because nothing was registered in this test.
        Ads.get(activity).show(activity, Collections.singletonList("nobody"), pack);
        assertTrue(Ads.Timeouts.canShowPackAd(activity, pack, 60000));
    }
}
