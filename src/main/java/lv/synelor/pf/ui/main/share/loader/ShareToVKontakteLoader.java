/*
 * Posts the loader's image with its hashtagged comment to a VKontakte wall in four API steps. It
 * fetches an upload URL with the stored access token, uploads the image there as a JPEG, saves the
 * uploaded photo using the returned server, photo and hash values, and then posts a wall entry
 * with the saved photo's id as the attachment. share() returns RESULT_NEED_AUTH when no token is
 * stored or the first call reports one of four listed error codes. It returns RESULT_SUCCESS when
 * the final reply contains post_id, and RESULT_FAILED at every other checked step.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import lv.synelor.pf.util.ConnectionUtil;
import lv.synelor.pf.util.ShareUtil;
import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.JsonObjectNullSafe;
import lv.synelor.vkontakte.VkTokenStore;
import lv.synelor.vkontakte.Vkontakte;

public class ShareToVKontakteLoader extends BaseShareLoader {

    public ShareToVKontakteLoader(Context context, Bitmap image, CharSequence comment) {
        // The base constructor receives the comment after ShareUtil.hashTagComment has transformed
        // it, not the raw text.
        super(context, image, ShareUtil.hashTagComment(context, comment));
    }

    @Override
    public Integer share() throws Exception {
        // With no stored token the method returns before any network call.
        String accessToken = VkTokenStore.getStoredAccessToken(getContext());
        if (TextUtils.isEmpty(accessToken)) {
            return RESULT_NEED_AUTH;
        }

        Vkontakte vkontakte = new Vkontakte();
        vkontakte.setAccessToken(accessToken);
        String response = vkontakte.request("photos.getWallUploadServer", "get");
        if (TextUtils.isEmpty(response)) {
            return RESULT_FAILED;
        }
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
        if (jsonObject.has("error")) {
            // For any error code not listed below, the "response" check further down runs against
            // this error object rather than the top-level reply.
            jsonObject = jsonObject.get("error").getAsJsonObject();
            int errorCode = jsonObject.get("error_code").getAsInt();
            if (errorCode == 4 || errorCode == 5 || errorCode == 7 || errorCode == 200) {
                return RESULT_NEED_AUTH;
            }
        }

        if (!jsonObject.has("response")) {
            return RESULT_FAILED;
        }

        jsonObject = jsonObject.get("response").getAsJsonObject();

        if (!jsonObject.has("upload_url")) {
            return RESULT_FAILED;
        }
        String url = jsonObject.get("upload_url").getAsString();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed at JPEG quality 75 into memory, then wrapped in a stream because uploadFile
        // takes an input stream.
        mImage.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        byte[] bitmapdata = bos.toByteArray();
        IOUtil.closeSilently(bos);
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
        response = ConnectionUtil.uploadFile(url, "photo", "upload.jpg", bs);
        jsonObject = parser.parse(response).getAsJsonObject();

        // The upload reply must carry a hash; server and photo are read null-safely after this
        // check.
        if (!jsonObject.has("hash")) {
            return RESULT_FAILED;
        }

        JsonObjectNullSafe safe = new JsonObjectNullSafe(jsonObject);
        String server = safe.getString("server");
        String photo = safe.getString("photo");
        String hash = safe.getString("hash");
        HashMap<String, String> params = new HashMap<>();
        params.put("server", server);
        params.put("photo", photo);
        params.put("hash", hash);

        response = vkontakte.request("photos.saveWallPhoto", params, "get");
        jsonObject = parser.parse(response).getAsJsonObject();

        if (!jsonObject.has("response")) {
            return RESULT_FAILED;
        }

        JsonArray jsonArray = jsonObject.get("response").getAsJsonArray();
        jsonObject = jsonArray.get(0).getAsJsonObject();
        // The map is reused, so it is cleared here so that server, photo and hash are not sent
        // with wall.post.
        params.clear();
        params.put("message", mComment.toString());

        // Only the first saved photo's id is attached.
        params.put("attachments", jsonObject.get("id").getAsString());
        response = vkontakte.request("wall.post", params, "get");

        // Success is judged by a substring of the raw reply, without parsing it.
        if (response.contains("post_id")) {
            return RESULT_SUCCESS;
        }
        return RESULT_FAILED;
    }
}
