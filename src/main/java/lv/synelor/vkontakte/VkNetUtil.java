/*
 * Sends form-encoded requests through a caller-supplied Apache HttpClient and returns each
 * response body as UTF-8 text. Both public methods build name-value pairs with toPairs and hand
 * the request to execute.
 */
package lv.synelor.vkontakte;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends API requests with the given client and returns the response body.
 */
public final class VkNetUtil {

    public static String performGetRequest(HttpClient client, String url, Map<String, String> params)
            throws IOException {
        // Parameters go in the query string, form-encoded: a=1 and b=x y give url?a=1&b=x+y, in
        // the map's iteration order.
        return execute(client, new HttpGet(url + "?" + URLEncodedUtils.format(toPairs(params), "UTF-8")));
    }

    public static String performPostRequest(HttpClient client, String url, Map<String, String> params)
            throws IOException {
        HttpPost post = new HttpPost(url);
        // The same pairs go in the request body instead of the url.
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
        return execute(client, post);
    }

    private static String execute(HttpClient client, HttpUriRequest request) throws IOException {
        // There is no status check, so an error response's body comes back as text like any other.
        return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
    }

    private static List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return pairs;
    }
}
