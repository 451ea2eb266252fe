package lv.synelor.pf.ad;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Appodeal ad network, which can't be had here: every ad it is asked for is
 * "shown" as a line in the log under the tag "Appodeal".
 */
public class AppoDealProvider extends AdProvider {

    public AppoDealProvider(Activity activity) {
    }

    @Override
    public String getName() {
        return "appodeal";
    }

    @Override
    public boolean show(Activity activity, boolean video) {
        Log.i("Appodeal", (video ? "video" : "interstitial") + " ad shown on " + activity.getClass().getSimpleName());
        return true;
    }
}
