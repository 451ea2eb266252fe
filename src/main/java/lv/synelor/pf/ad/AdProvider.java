package lv.synelor.pf.ad;

import android.app.Activity;

/**
 * An ad network. Its name is the one the Parse config lists it by.
 */
public abstract class AdProvider {

    public abstract String getName();

    /**
     * Shows a video ad, or a regular interstitial when video is false.
     *
     * @return true if an ad was shown
     */
    public abstract boolean show(Activity activity, boolean video);
}
