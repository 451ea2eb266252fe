/*
 * Signs and sends REST calls to the Odnoklassniki API and swaps refresh tokens for access tokens,
 * both through one static HTTP helper. request builds a sorted parameter map, adds the fixed keys,
 * computes the signature from that map, then hands it to send. send form-encodes the map and
 * returns the response body as a string. The access token is shared state: setAccessToken must run
 * before request, since both the signature and the sent parameters read it.
 */
package lv.synelor.odnoklassniki;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Calls Odnoklassniki REST API methods, signed with the access token and the application secret.
 */
public class Odnoklassniki {
    /**
     * Every signed method call goes to this one endpoint; the method name travels as a parameter,
     * not in the path.
     */
    static final String API_URL = "https://api.ok.ru/fb.do";
    /**
     * OkAuthDialogFragment also posts here to trade an authorization code for tokens.
     */
    static final String TOKEN_URL = "https://api.ok.ru/oauth/token.do";

    /**
     * appId and appSecret go to the token endpoint; appKey and appSecret go into signed API calls.
     */
    private final String mAppId;
    private final String mAppSecret;
    private final String mAppKey;
    private String mAccessToken;

    public Odnoklassniki(String appId, String appSecret, String appKey) {
        mAppId = appId;
        mAppSecret = appSecret;
        mAppKey = appKey;
    }

    public final void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public final String request(String apiMethod, String httpMethod) throws IOException {
        return request(apiMethod, null, httpMethod);
    }

    /**
     * The signature is the MD5 of the sorted "name=value" pairs followed by the MD5 of the access
     * token and the secret; the token itself is sent beside it.
     */
    public final String request(String apiMethod, Map<String, String> params, String httpMethod)
            throws IOException {
        // TreeMap keeps keys in natural String order, which the signature string depends on;
        // caller entries named like the fixed keys below are overwritten.
        Map<String, String> signed = new TreeMap<String, String>();
        if (params != null) {
            signed.putAll(params);
        }
        signed.put("application_key", mAppKey);
        signed.put("method", apiMethod);
        signed.put("format", "json");
        // Example: params {a=1} with method m and key K give
        // "a=1application_key=Kformat=jsonmethod=m" followed by md5(token + secret); sig and
        // access_token are added only after this string is built, so neither is part of it.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : signed.entrySet()) {
            sb.append(param.getKey()).append('=').append(param.getValue());
        }
        sb.append(md5(mAccessToken + mAppSecret));
        signed.put("sig", md5(sb.toString()));
        // A null token reaches URLEncoder.encode in send and throws there.
        signed.put("access_token", mAccessToken);
        return send(API_URL, signed, httpMethod);
    }

    /**
     * Trades the refresh token for a new access token.
     *
     * @return the token type, then the new access token
     */
    public final String[] refreshToken(Context context, String refreshToken) throws IOException, JSONException {
        // The token endpoint takes credentials as plain form fields, with no signature.
        Map<String, String> params = new HashMap<String, String>();
        params.put("refresh_token", refreshToken);
        params.put("client_id", mAppId);
        params.put("client_secret", mAppSecret);
        params.put("grant_type", "refresh_token");
        JSONObject json = new JSONObject(send(TOKEN_URL, params, "post"));
        // optString gives empty strings for missing fields rather than throwing.
        return new String[]{json.optString("token_type"), json.optString("access_token")};
    }

    /**
     * Any method other than "post" in any case uses GET.
     */
    static String send(String url, Map<String, String> params, String httpMethod) throws IOException {
        // Keys are appended as they are and only values are URL-encoded; any null value makes
        // URLEncoder.encode throw.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection;
        if ("post".equalsIgnoreCase(httpMethod)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        } else {
            connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        }
        // Integer division keeps only the status class: 204 / 100 = 2 passes, while 302 / 100 = 3
        // or 400 / 100 = 4 throws with the code in the message.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes it throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the digest as positive, and %032x pads with zeros, so a digest whose
            // first byte is 0x0f still yields 32 hex digits starting with "0f".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java platforms must provide both MD5 and UTF-8, so either failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
