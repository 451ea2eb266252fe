package lv.synelor.pf.ad;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;

/**
 * Shows ads through the registered providers, in the order the Parse config lists them.
 */
public class Ads {

    private final Map<String, AdProvider> mProviders = new HashMap<>();

    public Ads(Context context) {
    }

    public static Ads get(Context context) {
        return App.get(context).getAds();
    }

    /**
     * A provider registered again under the same name replaces the earlier one.
     */
    public void registerProvider(AdProvider provider) {
        mProviders.put(provider.getName(), provider);
    }

    /**
     * With a pack, shows a video ad that unlocks the pack; without one, a regular ad. The first
     * provider that shows an ad wins, and the time is kept for {@link Timeouts}.
     */
    public void show(Activity activity, List<String> providerNames, MaskPack pack) {
        boolean video = pack != null;
        if (video) {
            AnalyticsAdapter.logPackAdRequested();
        } else {
            AnalyticsAdapter.logRegularAdRequested();
        }
        for (String name : providerNames) {
            AdProvider provider = mProviders.get(name);
            if (provider != null && provider.show(activity, video)) {
                if (video) {
                    AnalyticsAdapter.logVideoAdServed(name);
                    Timeouts.setShown(activity, Timeouts.KEY_PACK_AD + pack.getPackId());
                } else {
                    AnalyticsAdapter.logRegularAdServed(name);
                    Timeouts.setShown(activity, Timeouts.KEY_REGULAR_AD);
                }
                return;
            }
        }
        AnalyticsAdapter.logNoAdServed();
    }

    /**
     * A pack's ad waits for its own timeout after it was shown, a regular ad for the regular one.
     */
    public static class Timeouts {

        private static final String KEY_REGULAR_AD = "ad.shown.regular";
        private static final String KEY_PACK_AD = "ad.shown.pack.";

        public static boolean canShowPackAd(Context context, MaskPack pack, long timeoutMs) {
            return canShow(context, KEY_PACK_AD + pack.getPackId(), timeoutMs);
        }

        public static boolean canShowRegularAd(Context context, long timeoutMs) {
            return canShow(context, KEY_REGULAR_AD, timeoutMs);
        }

        private static boolean canShow(Context context, String key, long timeoutMs) {
            long shownAt = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
            return System.currentTimeMillis() - shownAt >= timeoutMs;
        }

        private static void setShown(Context context, String key) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(key, System.currentTimeMillis()).commit();
        }
    }
}
