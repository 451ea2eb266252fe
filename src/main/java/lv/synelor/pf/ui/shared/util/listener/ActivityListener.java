package lv.synelor.pf.ui.shared.util.listener;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callback interface for {@link Activity} life events.
 *
 */
public interface ActivityListener {
    /**
     * @see Activity#onCreate(Bundle)
     */
    public void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * @see Activity#onDestroy()
     */
    public void onDestroy(Activity activity);

    /**
     * @see Activity#onPause()
     */
    public void onPause(Activity activity);

    /**
     * @see Activity#onResume()
     */
    public void onResume(Activity activity);

    /**
     * @see Activity#onStart()
     */
    public void onStart(Activity activity);

    /**
     * @see Activity#onStop()
     */
    public void onStop(Activity activity);

    /**
     * @return <code>true</code> to prevent any other listeners or {@link Activity} from being notified about this event, <code>false</code> - otherwise
     * @see Activity#onBackPressed()
     */
    public boolean onBackPressed(Activity activity);
}
