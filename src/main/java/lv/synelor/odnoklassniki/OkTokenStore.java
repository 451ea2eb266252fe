/*
 * Persists the Odnoklassniki tokens across launches in one private preferences file, through
 * static methods that each open the file from the given context and commit synchronously.
 */
package lv.synelor.odnoklassniki;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the access and refresh tokens in a private SharedPreferences file. The getters return null
 * when none is stored.
 */
public final class OkTokenStore {
    private static final String PREF_ACCESS_TOKEN = "acctkn";
    private static final String PREF_REFRESH_TOKEN = "rfrshtkn";
    static final String PREFERENCES_FILE = "oksdkprefs";

    public static final void storeTokens(Context context, String accessToken, String refreshToken) {
        // SharedPreferences treats putString with null as removal, so a null refresh token clears
        // the stored one; commit writes before returning, so a getter called right after sees the
        // new values.
        getPreferences(context).edit()
                .putString(PREF_ACCESS_TOKEN, accessToken)
                .putString(PREF_REFRESH_TOKEN, refreshToken)
                .commit();
    }

    /**
     * Keeps the refresh token, so a new access token can still be requested.
     */
    public static final void removeStoredAccessToken(Context context) {
        getPreferences(context).edit().remove(PREF_ACCESS_TOKEN).commit();
    }

    public static final void removeStoredTokens(Context context) {
        getPreferences(context).edit().remove(PREF_ACCESS_TOKEN).remove(PREF_REFRESH_TOKEN).commit();
    }

    public static final String getStoredAccessToken(Context context) {
        return getPreferences(context).getString(PREF_ACCESS_TOKEN, null);
    }

    public static final String getStoredRefreshToken(Context context) {
        return getPreferences(context).getString(PREF_REFRESH_TOKEN, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
