/*
 * Obtains Odnoklassniki access tokens. authorize() first tries single sign-on by launching the
 * installed ru.ok.android login activity for a result, after checking its signing certificate. It
 * falls back to an OkAuthDialogFragment when that launch does not happen. The host supplies the
 * context, the fragment manager and the activity launching through OkAuthHelperCallback. It must
 * pass its activity results to onActivityResult so the single sign-on outcome reaches the
 * callback's token or error methods.
 */
package lv.synelor.odnoklassniki;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.support.v4.app.FragmentManager;

public final class OdnoklassnikiAuthorizationHelper {
    public interface OkAuthHelperCallback extends OkAuthDialogFragment.OkAuthDialogListener {
        FragmentManager getDialogFragmentManager();

        void onStartActivityForResult(Intent intent, int requestCode);

        Context getContext();
    }

    /**
     * Expected certificate of the login app, held in the same character form that
     * Signature.toCharsString() returns so the two can be compared as strings.
     */
    private final static String ODKL_APP_SIGNATURE = "3082025b308201c4a00302010202044f6760f9300d06092a864886f70d01010505003071310c300a06035504061303727573310c300a06035504081303737062310c300a0603550407130373706231163014060355040a130d4f646e6f6b6c6173736e696b6931143012060355040b130b6d6f62696c65207465616d311730150603550403130e416e647265792041736c616d6f763020170d3132303331393136333831375a180f32303636313232313136333831375a3071310c300a06035504061303727573310c300a06035504081303737062310c300a0603550407130373706231163014060355040a130d4f646e6f6b6c6173736e696b6931143012060355040b130b6d6f62696c65207465616d311730150603550403130e416e647265792041736c616d6f7630819f300d06092a864886f70d010101050003818d003081890281810080bea15bf578b898805dfd26346b2fbb662889cd6aba3f8e53b5b27c43a984eeec9a5d21f6f11667d987b77653f4a9651e20b94ff10594f76a93a6a36e6a42f4d851847cf1da8d61825ce020b7020cd1bc2eb435b0d416908be9393516ca1976ff736733c1d48ff17cd57f21ad49e05fc99384273efc5546e4e53c5e9f391c430203010001300d06092a864886f70d0101050500038181007d884df69a9748eabbdcfe55f07360433b23606d3b9d4bca03109c3ffb80fccb7809dfcbfd5a466347f1daf036fbbf1521754c2d1d999f9cbc66b884561e8201459aa414677e411e66360c3840ca4727da77f6f042f2c011464e99f34ba7df8b4bceb4fa8231f1d346f4063f7ba0e887918775879e619786728a8078c76647ed";

    private final String mAppId;
    private final String mAppKey;
    private final String mAppSecret;
    private final String[] mAppScopes;
    private final OkAuthHelperCallback mCallback;

    /**
     * Tags the single sign-on launch so that onActivityResult can tell its result apart from the
     * host's other requests, so the host should not use this code for anything else.
     */
    private static final int SSO_ACTIVITY_REQUEST_CODE = 31337;

    public OdnoklassnikiAuthorizationHelper(String appId, String appKey,
	    String appSecret, String[] appScopes, OkAuthHelperCallback callback) {
	mAppId = appId;
	mAppKey = appKey;
	mAppSecret = appSecret;
	mAppScopes = appScopes;
	mCallback = callback;
    }

    public final void authorize() {
	// The dialog is shown only when single sign-on did not start, and it receives the id, secret
	// and scopes but not mAppKey.
	boolean ssoStarted = trySsoAuthorization();
	if (!ssoStarted) {
	    OkAuthDialogFragment dialog = OkAuthDialogFragment.newInstance(
		    mAppId, mAppSecret, mAppScopes);
	    dialog.show(mCallback.getDialogFragmentManager(), null);
	}
    }

    private boolean trySsoAuthorization() {
	boolean valid = false;
	Intent intent = new Intent();
	intent.setClassName("ru.ok.android", "ru.ok.android.external.LoginExternal");

	// Returns null when no app provides that activity; valid then stays false and authorize falls
	// back to the dialog.
	ResolveInfo info = mCallback.getContext().getPackageManager().resolveActivity(intent, 0);
	if (info != null) {
	    try {
		PackageInfo packageInfo = mCallback.getContext().getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES);
		// A match on any one of the package's signatures is enough. If the package disappears
		// between the two lookups, NameNotFoundException leaves valid false.
		for (Signature signature : packageInfo.signatures) {
		    if (signature.toCharsString().equals(ODKL_APP_SIGNATURE)) {
			valid = true;
		    }
		}
	    } catch (PackageManager.NameNotFoundException e) {
	    }

	    if (valid) {
		intent.putExtra("client_id", mAppId);
		intent.putExtra("client_secret", mAppSecret);
		// The scopes extra is left out for a null or empty array.
		if (mAppScopes != null && mAppScopes.length > 0) {
		    intent.putExtra("scopes", mAppScopes);
		}
		try {
		    mCallback.onStartActivityForResult(intent, SSO_ACTIVITY_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
		    // Resetting valid here makes authorize show the dialog even though a matching app was
		    // found.
		    valid = false;
		}
	    }
	}
	return valid;
    }

    /**
     * Returns true for the single sign-on request code whatever the outcome, meaning the result
     * was handled here; any other code returns false for the host to process.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == SSO_ACTIVITY_REQUEST_CODE) {
	    // result from SSO auth attemp
	    boolean error = true;
	    // RESULT_OK without an access_token extra counts as an error, RESULT_CANCELED ends quietly
	    // with no callback, and any other result code calls onTokenError.
	    if (resultCode == Activity.RESULT_OK) {
		String accessToken = data.getStringExtra("access_token");
		// The refresh token may be null; only the access token's presence decides success.
		String refreshToken = data.getStringExtra("refresh_token");
		if (accessToken != null) {
		    error = false;
		    mCallback.onOkTokenReceived(null, accessToken, refreshToken);
		}
	    } else if (resultCode == Activity.RESULT_CANCELED) {
		error = false;
	    }

	    if (error) {
		mCallback.onTokenError();
	    }
	    return true;
	} else {
	    return false;
	}
    }
}
