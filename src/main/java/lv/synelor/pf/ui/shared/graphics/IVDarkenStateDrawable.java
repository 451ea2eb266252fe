package lv.synelor.pf.ui.shared.graphics;

import android.widget.ImageView;

/**
 * Background for an {@link ImageView} that darkens the view's image while the view is pressed.
 */
public class IVDarkenStateDrawable extends DarkenStateDrawable {

    private final ImageView mImageView;

    public IVDarkenStateDrawable(ImageView imageView) {
        super(imageView.getContext());
        mImageView = imageView;
    }

    @Override
    protected void onPressedStateChanged(boolean pressed) {
        mImageView.setColorFilter(pressed ? getDarkenColorFilter() : null);
    }
}
