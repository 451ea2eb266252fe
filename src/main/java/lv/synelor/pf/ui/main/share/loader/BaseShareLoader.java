/*
 * Runs one share operation off the main thread as a support-library loader. Subclasses implement
 * share(), and loadInBackground calls it, logs any exception and reports RESULT_FAILED instead.
 * The Integer result is one of three codes that tell the caller whether the post worked, failed or
 * needs a new login.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import lv.synelor.tools.util.Logger;

public abstract class BaseShareLoader extends AsyncTaskLoader<Integer> {

    public static final Integer RESULT_NEED_AUTH = 0;

    public static final Integer RESULT_FAILED = 1;

    public static final Integer RESULT_SUCCESS = 2;

    protected final Bitmap mImage;

    protected final CharSequence mComment;

    public BaseShareLoader(Context context, Bitmap image, CharSequence comment) {
        super(context);
        mImage = image;
        mComment = comment;
    }

    @Override
    public final Integer loadInBackground() {
        Integer res = RESULT_FAILED;
        try {
            res = share();
        } catch (Exception e) {
            Logger.e(BaseShareLoader.class.getSimpleName(), e.getMessage(), e);
        }
        return res;
    }

    public abstract Integer share() throws Exception;

}
