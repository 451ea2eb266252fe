/*
 * An ImageView subclass that adds no behaviour. Each constructor calls an empty onCreate hook, and
 * both image setters only forward to ImageView.
 */
package lv.synelor.pf.ui.photolayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressWarnings("UnusedDeclaration")
public class ExternalPhotoView extends ImageView {

    public ExternalPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public ExternalPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public ExternalPhotoView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Runs after every constructor, so setup placed here applies whether the view is built in code
     * or inflated from XML.
     */
    private void onCreate() {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
