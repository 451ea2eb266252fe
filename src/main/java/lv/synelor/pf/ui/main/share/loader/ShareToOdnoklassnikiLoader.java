/*
 * Uploads the image to a named album on Odnoklassniki through its REST API. share first checks the
 * stored access token with auth.touchSession and refreshes it once with the stored refresh token
 * when that check returns RESULT_NEED_AUTH. It then pages through the user's albums for a title
 * matching mAlbumName, creates the album if it is absent, and uploads the photo in the photosV2
 * upload and commit steps. Missing or unrenewable tokens give RESULT_NEED_AUTH, and other failures
 * give RESULT_FAILED.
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
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lv.synelor.odnoklassniki.Odnoklassniki;
import lv.synelor.odnoklassniki.OkTokenStore;
import lv.synelor.pf.R;
import lv.synelor.pf.util.ConnectionUtil;
import lv.synelor.tools.util.IOUtil;

import org.json.JSONObject;

public class ShareToOdnoklassnikiLoader extends BaseShareLoader {

    private final String mAppId;
    private final String mAppSecret;
    private final String mAppKey;

    /**
     * Read from resources once; used both for the case-insensitive title match and as the title of
     * a newly created album.
     */
    private String mAlbumName;

    public ShareToOdnoklassnikiLoader(Context context, String appId, String appSecret, String appKey, Bitmap image, CharSequence comment) {
        super(context, image, comment);
        mAppId = appId;
        mAppSecret = appSecret;
        mAppKey = appKey;
        mAlbumName = context.getString(R.string.odnoklassniki_album_name);
    }

    @Override
    public Integer share() throws Exception {
        String accessToken = OkTokenStore.getStoredAccessToken(getContext());
        String refreshToken;
        Integer res = RESULT_SUCCESS;

        if (TextUtils.isEmpty(accessToken)) {
            res = RESULT_NEED_AUTH;
        } else {
            Odnoklassniki odkl = new Odnoklassniki(mAppId, mAppSecret, mAppKey);
            odkl.setAccessToken(accessToken);
            int sessionTouch = touchSession(odkl);
            if (sessionTouch == RESULT_FAILED) {
                res = RESULT_FAILED;
            } else {
                // The access token is dropped first, so a failed refresh leaves no stale token
                // behind.
                if (sessionTouch == RESULT_NEED_AUTH) {
                    OkTokenStore.removeStoredAccessToken(getContext());

                    refreshToken = OkTokenStore.getStoredRefreshToken(getContext());
                    if (TextUtils.isEmpty(refreshToken)) {
                        return RESULT_NEED_AUTH;
                    }

                    try {
                        // Element 1 of the array returned by refreshToken is taken as the new
                        // access token. It is stored together with the old refresh token, which is
                        // kept unchanged.
                        String authToken = odkl.refreshToken(getContext(), refreshToken)[1];
                        if (TextUtils.isEmpty(authToken)) {
                            OkTokenStore.removeStoredTokens(getContext());
                            return RESULT_NEED_AUTH;
                        }

                        OkTokenStore.storeTokens(getContext(), authToken, refreshToken);
                        odkl.setAccessToken(authToken);
                    } catch (Exception e) {
                        OkTokenStore.removeStoredTokens(getContext());
                        return RESULT_NEED_AUTH;
                    }
                }

                String albumId = getPhotoFunAlbumId(odkl);

                if (albumId == null) {
                    albumId = createPhotoFunAlbum(odkl);
                }

                // A null album id, a failed upload or a commit without SUCCESS all give
                // RESULT_FAILED. Exceptions thrown from these steps propagate to loadInBackground,
                // which also reports RESULT_FAILED.
                if (albumId == null || !uploadPhoto(odkl, albumId)) {
                    res = RESULT_FAILED;
                }
            }
        }

        return res;
    }

    /**
     * Probes the token with auth.touchSession. A response without error_code is success, an error
     * code in the listed set gives RESULT_NEED_AUTH, and any other error code or any exception is
     * a failure.
     */
    private int touchSession(Odnoklassniki odkl) {
        int res;
        try {
            String touchResponse = odkl.request("auth.touchSession", "get");
            if (touchResponse.contains("error_code")) {
                res = RESULT_FAILED;
                JSONObject json = new JSONObject(touchResponse);
                // getString also accepts a numeric error_code, turning 102 into "102" for the
                // comparison.
                String errorCode = json.getString("error_code");
                if (lv.synelor.pf.ui.shared.util.TextUtils.equals(errorCode, "101", "102", "103", "104", "105", "401",
                        "402", "453", "10")) {
                    res = RESULT_NEED_AUTH;
                }
            } else {
                res = RESULT_SUCCESS;
            }
        } catch (Exception e) {
            res = RESULT_FAILED;
        }
        return res;
    }

    /**
     * Requests album pages until one holds a matching title or hasMore is false. The first page is
     * requested without an anchor and later ones with the server's pagingAnchor. Returns null when
     * no page matches; a response missing albums or hasMore throws, which ends the share as
     * RESULT_FAILED.
     */
    private String getPhotoFunAlbumId(Odnoklassniki odkl) throws IOException {

        JsonParser parser = new JsonParser();
        JsonObject albums;
        String pagingAnchor = null;
        String pffAid = null;

        do {

            String response = getAlbumsChunk(odkl, pagingAnchor);

            albums = parser.parse(response).getAsJsonObject();

            pffAid = findPhotoFunAlbumId(albums.get("albums").getAsJsonArray());

            if (pffAid != null) {
                break;
            }

            if (albums.get("hasMore").getAsBoolean()) {
                pagingAnchor = albums.get("pagingAnchor").getAsString();
            } else {
                break;
            }

        } while (true);

        return pffAid;
    }

    private final String getAlbumsChunk(Odnoklassniki odkl, String pagingAnchor) throws IOException {
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(pagingAnchor)) {
            params = new HashMap<String, String>();
            params.put("pagingAnchor", pagingAnchor);
        }
        return odkl.request("photos.getAlbums", params, "get");
    }

    private final String findPhotoFunAlbumId(JsonArray array) {
        String aid = null;
        int len = array.size();
        for (int i = 0; i < len; i++) {
            JsonObject album = array.get(i).getAsJsonObject();
            String title = album.get("title").getAsString();

            // Case-insensitive; the first matching album on the page wins.
            if (mAlbumName.equalsIgnoreCase(title)) {
                aid = album.get("aid").getAsString();
                break;
            }
        }
        return aid;
    }

    private final String createPhotoFunAlbum(Odnoklassniki odkl) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", new String(mAlbumName.getBytes(), "UTF-8"));
        params.put("type", "public");

        String response = odkl.request("photos.createAlbum", params, "get");
        // The response is taken to be a bare JSON string, so stripping the quotes leaves the id; a
        // body of 12345 in quotes becomes 12345.
        return response.replace("\"", "");
    }

    /**
     * Makes three round trips. It reserves an upload URL and photo id for the album, posts the
     * JPEG bytes to that URL as field pic1, then commits the photo with the token the upload
     * response gives for that id. Returns whether the first photo's commit status contains
     * SUCCESS.
     */
    private final boolean uploadPhoto(Odnoklassniki odkl, String albumId) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", albumId);

        String response = odkl.request("photosV2.getUploadUrl", params, "get");

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(response).getAsJsonObject();

        String uploadUrl = object.get("upload_url").getAsString();
        String pid = object.get("photo_ids").getAsJsonArray().get(0).getAsString();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        mImage.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        byte[] bitmapdata = bos.toByteArray();
        IOUtil.closeSilently(bos);

        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

        response = ConnectionUtil.uploadFile(uploadUrl, "pic1", "pic1", bs);

        String token = parser.parse(response)
                .getAsJsonObject().get("photos")
                .getAsJsonObject().get(pid)
                .getAsJsonObject().get("token")
                .getAsString();

        // Cleared so that the album id is not sent with the commit request.
        params.clear();
        params.put("token", token);
        params.put("photo_id", pid);

        if (!TextUtils.isEmpty(mComment)) {
            params.put("comment", mComment.toString());
        }

        response = odkl.request("photosV2.commit", params, "get");

        String status = parser.parse(response)
                .getAsJsonObject().get("photos")
                .getAsJsonArray().get(0)
                .getAsJsonObject().get("status")
                .getAsString();

        return status.contains("SUCCESS");
    }

}
