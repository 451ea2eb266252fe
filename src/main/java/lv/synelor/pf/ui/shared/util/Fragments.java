package lv.synelor.pf.ui.shared.util;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class Fragments {

    /**
     * Return parent fragment listener or activity. In case {@link Fragment}
     * does not have parent, or parent does not implement interface, the
     * activity listener is returned. In case both listeners are not
     * implemented <code>null</code> is returned.
     */
    @SuppressLint("NewApi")
    public static <L> L getParentListener(@NonNull Fragment fragment, @NonNull Class<L> listener) {
        L result = null;

        // A parent fragment that implements the listener wins over the activity. The result is
        // null when neither matches or the fragment has no activity.
        if (fragment.getParentFragment() != null
                && listener.isAssignableFrom(fragment.getParentFragment().getClass())) {
            result = (L) fragment.getParentFragment();
        } else if (fragment.getActivity() != null
                && listener.isAssignableFrom(fragment.getActivity().getClass())) {
            result = (L) fragment.getActivity();
        }
        return result;
    }
}
