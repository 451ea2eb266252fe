package lv.synelor.pf.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lv.synelor.pf.R;

public final class ShareUtil {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * The comment followed by the app's hashtag; the hashtag alone for an empty comment.
     */
    public static CharSequence hashTagComment(Context context, CharSequence comment) {
        String hashTag = context.getString(R.string.hashtag);
        return TextUtils.isEmpty(comment) ? hashTag : comment + " " + hashTag;
    }

    public static boolean hasInstagramApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A JPEG share aimed at the Instagram app; the caller adds the image and the text.
     */
    public static Intent getInstagramShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.setPackage(INSTAGRAM_PACKAGE);
        return intent;
    }
}
