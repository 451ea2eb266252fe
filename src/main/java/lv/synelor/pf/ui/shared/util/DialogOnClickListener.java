/*
 * Callback that receives the DialogFragment in which a click occurred.
 */
package lv.synelor.pf.ui.shared.util;

import android.support.v4.app.DialogFragment;

public interface DialogOnClickListener {
    public void onClick(DialogFragment fragment);
}
