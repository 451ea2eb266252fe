/*
 * Posts the image to the active Facebook session as a photo upload with a hashtagged caption. It
 * blocks on the Graph request inside the loader thread and maps the response onto the base
 * loader's result codes.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import lv.synelor.pf.util.ShareUtil;

public class ShareToFacebookLoader extends BaseShareLoader {

    public ShareToFacebookLoader(Context context, Bitmap image, CharSequence comment) {
        super(context, image, ShareUtil.hashTagComment(context, comment));
    }

    @Override
    public Integer share() throws Exception {
        // No callback is passed because executeAndWait returns the response directly.
        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mImage, null);
        Bundle params = request.getParameters();
        params.putString("message", mComment.toString());
        Response response = request.executeAndWait();
        Integer res = RESULT_SUCCESS;
        FacebookRequestError error = response.getError();
        if (error != null) {
            res = RESULT_FAILED;
            // Permission and authentication errors close the session, clear its token and report
            // RESULT_NEED_AUTH; any other error stays RESULT_FAILED.
            if (error.getCategory().equals(FacebookRequestError.Category.PERMISSION) ||
                    error.getCategory().equals(FacebookRequestError.Category.AUTHENTICATION_RETRY) ||
                    error.getCategory().equals(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                Session.getActiveSession().closeAndClearTokenInformation();
                res = RESULT_NEED_AUTH;
            }
        }
        return res;
    }
}
