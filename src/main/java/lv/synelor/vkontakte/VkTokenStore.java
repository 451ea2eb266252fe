/*
 * Persists a single access token string in the app's private shared preferences, with store, read
 * and remove helpers that all open the same preferences file.
 */
package lv.synelor.vkontakte;

import android.content.Context;
import android.content.SharedPreferences;

public final class VkTokenStore {
    private static final String PREF_ACCESS_TOKEN = "acctkn";
    static final String PREFERENCES_FILE = "vksdkprefs";

    public static final void storeAccessToken(Context context, String accessToken) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_ACCESS_TOKEN, accessToken);
        // commit writes synchronously, blocking the calling thread until the file is saved.
        editor.commit();
    }

    public static final void removeStoredAccessToken(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_ACCESS_TOKEN);
        editor.commit();
    }

    public static final String getStoredAccessToken(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Null when no token was stored or it was removed.
        return prefs.getString(PREF_ACCESS_TOKEN, null);
    }

    public static final SharedPreferences getPreferences(Context context) {
        // Private mode keeps the file readable by this app only.
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
