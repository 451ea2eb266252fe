/*
 * Shows a dialog with a web view that runs the VK OAuth login and hands the resulting access token
 * to a listener. newInstance stores the app id and scopes as arguments, onCreate reads them and
 * clears cookies, and onCreateDialog inflates the layout and starts loading the authorization URL.
 * The web view client watches for navigation to the redirect page, pulls the token or error out of
 * that URL, notifies the parent fragment or activity and dismisses the dialog.
 */
package lv.synelor.vkontakte;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URLEncoder;

public class VkAuthDialogFragment extends DialogFragment {
    /**
     * Argument bundle keys; arguments survive fragment recreation, unlike constructor parameters.
     */
    private final static String APP_ID = "appid";
    private final static String APP_SCOPES = "appscps";

    // ================================================================================================================
    private WebView mWebView;
    private ProgressBar mProgressView;
    private String mAppId;
    private String[] mAppScopes;

    // ================================================================================================================
    public static VkAuthDialogFragment newInstance(String appId, String[] appScopes) {
        VkAuthDialogFragment fragment = new VkAuthDialogFragment();

        Bundle args = new Bundle();
        args.putString(APP_ID, appId);
        args.putStringArray(APP_SCOPES, appScopes);
        fragment.setArguments(args);

        return fragment;
    }

    // ================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is only non-null when the fragment was built through newInstance.
        mAppId = getArguments().getString(APP_ID);
        mAppScopes = getArguments().getStringArray(APP_SCOPES);

        CookieSyncManager.createInstance(getActivity());
        // Removing all cookies makes the login page start without a session from an earlier login.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the layout's own views are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_vk_auth);
        mWebView = (WebView) dialog.findViewById(R.id.web);
        setupWebView();

        mProgressView = (ProgressBar) dialog.findViewById(R.id.progress);

        return dialog;
    }

    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        // Password and form data saving are off, so what is typed into the login form is not kept
        // by the web view.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.loadUrl(buildOAuthUrl());
    }

    private final String buildOAuthUrl() {
        // The colon and slashes of the redirect are percent-encoded before it goes into the
        // redirect_uri placeholder, after the app id in client_id.
        String encodedRedirect = URLEncoder.encode(VkConst.OAUTH_REDIRECT_URL);
        String apiAuthRequestURL = String.format(VkConst.OAUTH_URL, mAppId, encodedRedirect);
        // Null or empty scope arrays add no scope parameter; for example {WALL, PHOTOS} join to
        // "wall,photos" and are sent encoded as "wall%2Cphotos".
        if (mAppScopes != null && mAppScopes.length > 0) {
            String joinedScopes = TextUtils.join(",", mAppScopes);
            String encodedScopes = URLEncoder.encode(joinedScopes);
            apiAuthRequestURL += "&scope=" + encodedScopes;
        }
        return apiAuthRequestURL;
    }

    // ================================================================================================================
    private final class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the web view not to load the URL itself; only the redirect page
            // is intercepted.
            boolean proceedFarther = false;
            Uri uri = Uri.parse(url);
            // Matches on the last path segment only, so any URL whose path ends with the redirect
            // page name counts.
            if (uri != null && TextUtils.equals(uri.getLastPathSegment(), VkConst.OAUTH_REDIRECT_PATH)) {
                proceedFarther = true;
                VkAuthDialogListener listener = getListener();
                if (listener != null) {
                    // the token is passed in the URL fragment, so turn it into a query
                    url = url.replace("#", "?");
                    uri = Uri.parse(url);
                    String token = uri.getQueryParameter(VkConst.PARAM_ACCESS_TOKEN);
                    if (!TextUtils.isEmpty(token)) {
                        listener.onVkTokenReceived(token);
                    } else {
                        String error = uri.getQueryParameter("error");
                        // access_denied means the user declined, which is reported to no one; any
                        // other case without a token calls onTokenError.
                        if (!TextUtils.equals(error, "access_denied")) {
                            listener.onTokenError();
                        }
                    }
                }
                // Dismissed even when no listener is found, so the redirect page is never shown.
                dismiss();
            }

            return proceedFarther;
        }

        protected VkAuthDialogListener getListener() {
            VkAuthDialogListener listener = null;
            Fragment parentFragment = getParentFragment();
            // The parent fragment takes precedence over the activity; the result is null when
            // neither implements the interface.
            if (parentFragment != null && parentFragment instanceof VkAuthDialogListener) {
                listener = (VkAuthDialogListener) parentFragment;
            } else if (getActivity() != null && getActivity() instanceof VkAuthDialogListener) {
                listener = (VkAuthDialogListener) getActivity();
            }

            return listener;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load hides the web view and shows the progress bar until onPageFinished.
            mWebView.setVisibility(View.INVISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The redirect page is left hidden with the progress bar showing, because the dialog
            // is closing.
            if (!url.startsWith(VkConst.OAUTH_REDIRECT_URL)) {
                mWebView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // ================================================================================================================
    public interface VkAuthDialogListener {
        /**
         * Called with a non-empty token string.
         */
        void onVkTokenReceived(String token);

        /**
         * Called when the redirect carries neither a token nor an access_denied error.
         */
        void onTokenError();
    }
}
