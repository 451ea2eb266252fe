/*
 * Calls VK API methods over one shared Apache HTTP client, adding the access token to each
 * request's parameters. setAccessToken must be called before request, and the method string picks
 * which helper performs the call; its string result is returned unchanged.
 */
package lv.synelor.vkontakte;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class Vkontakte {
	// =============================================================================================================
	protected HttpClient mHttpClient;
	private String mAccessToken;
	
	// =============================================================================================================
	public Vkontakte() {
		HttpParams connectionParams = new BasicHttpParams();
		SchemeRegistry schemeReg = new SchemeRegistry();
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe connection manager lets one client serve requests from several threads at
		// once.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(connectionParams,
				schemeReg);
		mHttpClient = new DefaultHttpClient(cm, connectionParams);
	}
	
	// =============================================================================================================
	
	public final String request(String apiMethod, String method) throws IOException {
		// Null params means the token is the only parameter sent.
		return request(apiMethod, null, method);
	}
	
	public final String request(String apiMethod, Map<String, String> params, String method)
			throws IOException {
		// Fails fast when no token was set, before any network work.
		if (apiMethod == null || mAccessToken == null) {
			throw new IllegalArgumentException();
		}

        // A fresh map, so the caller's params are not modified; a caller-supplied access_token
        // entry is overwritten by the token below.
        Map<String, String> requestparams = new HashMap<String, String>();
		if (params != null && !params.isEmpty()) {
            requestparams.putAll(params);
		}

        requestparams.put(VkConst.PARAM_ACCESS_TOKEN, mAccessToken);

		// For example, apiMethod "users.get" gives API_URL_BASE followed by users.get.
		final String requestUrl = VkConst.API_URL_BASE + apiMethod;

		String response;
		// Case-insensitive: "POST" or "post" send a POST; null or any other value falls back to
		// GET.
		if ("post".equalsIgnoreCase(method)) {
			response = VkNetUtil.performPostRequest(mHttpClient, requestUrl, requestparams);
		} else {
			response = VkNetUtil.performGetRequest(mHttpClient, requestUrl, requestparams);
		}

		return response;
	}
	
	/**
	 * Setting null makes later requests throw IllegalArgumentException.
	 */
	public final void setAccessToken(String token) {
		mAccessToken = token;
	}
}
