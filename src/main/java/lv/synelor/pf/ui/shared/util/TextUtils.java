/*
 * Tells whether a sequence equals any candidate, using Android's null-aware TextUtils.equals; with
 * no candidates the result is false.
 */
package lv.synelor.pf.ui.shared.util;

public class TextUtils {

    public static final boolean equals(CharSequence original, CharSequence... candidates) {
        boolean exists = false;
        for (CharSequence candidate : candidates) {
            if (android.text.TextUtils.equals(original, candidate)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
