/*
 * Runs the OAuth authorization-code flow inside a dialog. newInstance stores the app id, secret
 * and scopes as arguments; onCreate reads them back and clears WebView cookies, and onCreateDialog
 * loads the authorize URL in a WebView. When the page redirects to the redirect URL,
 * AuthWebViewClient reads the code or error from the query and dismisses the dialog. With a code,
 * it starts a background thread that posts the code to the token endpoint through
 * Odnoklassniki.send. The listener is looked up at redirect time, parent fragment first.
 */
package lv.synelor.odnoklassniki;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the Odnoklassniki OAuth login in a WebView, then trades the code it gives for the tokens.
 * The result goes to the parent fragment or activity implementing OkAuthDialogListener.
 */
public class OkAuthDialogFragment extends DialogFragment {
    private final static String APP_ID = "appid";
    private final static String APP_SECRET = "appscrt";
    private final static String APP_SCOPES = "appscps";
    /**
     * Filled by buildOAuthUrl: client id in the first slot, URL-encoded redirect URI in the
     * second.
     */
    static final String OAUTH_URL = "https://connect.ok.ru/oauth/authorize?client_id=%s&redirect_uri=%s&response_type=code&layout=m";
    /**
     * Never shown: the WebView client intercepts any URL starting with it. requestTokens sends it
     * again as redirect_uri, which OAuth requires to equal the one in the authorize URL.
     */
    static final String OAUTH_REDIRECT_URL = "https://api.ok.ru/blank.html";

    private String mAppId;
    private String mAppSecret;
    private String[] mAppScopes;

    public static OkAuthDialogFragment newInstance(String appId, String appSecret, String[] appScopes) {
        OkAuthDialogFragment fragment = new OkAuthDialogFragment();

        // Arguments survive the fragment being recreated by the system, unlike fields set
        // directly.
        Bundle args = new Bundle();
        args.putString(APP_ID, appId);
        args.putString(APP_SECRET, appSecret);
        args.putStringArray(APP_SCOPES, appScopes);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on newInstance: if the fragment is created any other way, getArguments() returns
        // null and this throws.
        mAppId = getArguments().getString(APP_ID);
        mAppSecret = getArguments().getString(APP_SECRET);
        mAppScopes = getArguments().getStringArray(APP_SCOPES);

        // The login page never reuses a previous session.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebView webView = new WebView(getActivity());
        // Keeps the WebView from storing what is typed into the login form.
        webView.getSettings().setSaveFormData(false);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl(buildOAuthUrl());
        dialog.setContentView(webView);

        return dialog;
    }

    private final String buildOAuthUrl() {
        String url = String.format(OAUTH_URL, mAppId, URLEncoder.encode(OAUTH_REDIRECT_URL));
        if (mAppScopes != null && mAppScopes.length > 0) {
            // Scopes are joined with ";" before encoding, so {"a", "b"} becomes "a%3Bb"; a null or
            // empty array leaves the parameter out.
            url += "&scope=" + URLEncoder.encode(TextUtils.join(";", mAppScopes));
        }
        return url;
    }

    /**
     * Runs off the main thread; the listener hears of the tokens or of the error from there.
     */
    private void requestTokens(final OkAuthDialogListener listener, final String code) {
        // Android forbids network I/O on the main thread, so listener callbacks from here arrive
        // on this worker thread and must switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("code", code);
                    params.put("client_id", mAppId);
                    params.put("client_secret", mAppSecret);
                    params.put("redirect_uri", OAUTH_REDIRECT_URL);
                    params.put("grant_type", "authorization_code");
                    JSONObject json = new JSONObject(Odnoklassniki.send(Odnoklassniki.TOKEN_URL, params, "post"));
                    // getString throws when access_token is missing, and the catch turns that into
                    // onTokenError; token_type becomes "" and refresh_token null when absent.
                    listener.onOkTokenReceived(json.optString("token_type"), json.getString("access_token"),
                            json.optString("refresh_token", null));
                } catch (Exception e) {
                    listener.onTokenError();
                }
            }
        }).start();
    }

    private final class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the login pages itself.
            if (!url.startsWith(OAUTH_REDIRECT_URL)) {
                return false;
            }
            // With no listener the dialog is still dismissed, nothing is reported and any code is
            // dropped.
            OkAuthDialogListener listener = getListener();
            if (listener != null) {
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                if (!TextUtils.isEmpty(code)) {
                    requestTokens(listener, code);
                } else if (!TextUtils.equals(uri.getQueryParameter("error"), "access_denied")) {
                    // A user cancel closes the dialog without a callback.
                    listener.onTokenError();
                }
            }
            // Dismisses on every redirect outcome, even while the token request is still running
            // on its thread.
            dismiss();
            return true;
        }

        private OkAuthDialogListener getListener() {
            // A parent fragment takes precedence over the activity when both implement the
            // listener.
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof OkAuthDialogListener) {
                return (OkAuthDialogListener) parentFragment;
            } else if (getActivity() instanceof OkAuthDialogListener) {
                return (OkAuthDialogListener) getActivity();
            }
            return null;
        }
    }

    /**
     * After a code exchange both methods run on the worker thread; onTokenError can also come from
     * the WebView client on the main thread.
     */
    public interface OkAuthDialogListener {
        void onOkTokenReceived(String tokenType, String accessToken, String refreshToken);

        void onTokenError();
    }
}
