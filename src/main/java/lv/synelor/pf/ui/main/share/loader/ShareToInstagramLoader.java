/*
 * Hands the image to Instagram through an activity intent instead of uploading it. The JPEG is
 * written to a cache file, and the share intent carries that file and the hashtagged comment.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import lv.synelor.pf.util.ShareUtil;

public class ShareToInstagramLoader extends BaseShareLoader {

    public ShareToInstagramLoader(Context context, Bitmap image, CharSequence comment) {
        super(context, image, ShareUtil.hashTagComment(context, comment));
    }

    @Override
    public Integer share() throws Exception {

        // The external cache is preferred; the internal cache is the fallback when external
        // storage is unavailable.
        File dir = getContext().getExternalCacheDir();

        if (dir == null) {
            dir = getContext().getCacheDir();
        }

        if (dir != null) {
            // The fixed name means each share overwrites the previous file. createNewFile returns
            // false for an existing file, which is why existence is checked separately.
            File tempFile = new File(dir.getAbsolutePath() + File.separator + "instashare");
            tempFile.createNewFile();

            if (!tempFile.exists()) {
                return RESULT_FAILED;
            }

            FileOutputStream fout = new FileOutputStream(tempFile);
            mImage.compress(Bitmap.CompressFormat.JPEG, 75, fout);
            fout.close();

            Intent intent = ShareUtil.getInstagramShareIntent();

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            intent.putExtra(Intent.EXTRA_TEXT, mComment);
            // Required because the loader's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

            // Success means the intent was started, not that anything was posted.
            return RESULT_SUCCESS;
        }
        return RESULT_FAILED;
    }

}
