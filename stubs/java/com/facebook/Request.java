package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Part of the Facebook stand-in: a photo upload writes the photo and its message under the app's
 * files, in facebook/, and answers without error. A session that is not open answers with a
 * permission error.
 */
public class Request {

    private final Session mSession;
    private final Bitmap mImage;
    private final Bundle mParameters = new Bundle();

    private Request(Session session, Bitmap image) {
        mSession = session;
        mImage = image;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image);
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public Response executeAndWait() {
        if (!mSession.isOpened()) {
            return new Response(new FacebookRequestError(FacebookRequestError.Category.PERMISSION));
        }
        File dir = new File(mSession.getContext().getFilesDir(), "facebook");
        dir.mkdirs();
        String name = "photo" + System.currentTimeMillis();
        try (OutputStream photo = new FileOutputStream(new File(dir, name + ".jpg"));
             OutputStream message = new FileOutputStream(new File(dir, name + ".txt"))) {
            mImage.compress(Bitmap.CompressFormat.JPEG, 90, photo);
            message.write(String.valueOf(mParameters.getString("message")).getBytes("UTF-8"));
        } catch (IOException exc) {
            return new Response(new FacebookRequestError(FacebookRequestError.Category.OTHER));
        }
        return new Response(null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
