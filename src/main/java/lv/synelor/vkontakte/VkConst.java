/*
 * Endpoints and parameter names for VK authorization and API calls.
 */
package lv.synelor.vkontakte;

public final class VkConst {
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String OAUTH_REDIRECT_URL = "https://oauth.vk.com/blank.html";
	public static final String OAUTH_REDIRECT_PATH = "blank.html";
	/**
	 * Format arguments are the client id, then the URL-encoded redirect; response_type=token
	 * returns the token in the redirect URL fragment.
	 */
	public static final String OAUTH_URL = "https://oauth.vk.com/authorize?client_id=%s&redirect_uri=%s&display=touch&response_type=token";
	public static final String API_URL_BASE = "https://api.vk.com/method/";
}
