/*
 * An empty subclass of the support-library DialogFragment.
 */
package lv.synelor.pf.ui.shared;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
