/*
 * Builds and reads the intent that opens PhotoLayerActivity. The photo list travels as a
 * parcelable list extra and the start index as an int extra, under key values the activity also
 * uses for its saved state.
 */
package lv.synelor.pf.ui.photolayer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lv.synelor.pf.model.parse.ExternalPhotoPost;

public class PhotoLayerHelper {

    private static final String EXTRA_PHOTO_LIST = "phtlist";
    private static final String EXTRA_PHOTO_POSITION = "phtpos";

    public static final Intent getPhotoLayerIntent(Context context, ArrayList<ExternalPhotoPost> photoPosts, int position) {
        Intent intent = new Intent(context, PhotoLayerActivity.class);
        intent.putExtra(EXTRA_PHOTO_LIST, photoPosts);
        intent.putExtra(EXTRA_PHOTO_POSITION, position);
        return intent;
    }

    public static final ArrayList<ExternalPhotoPost> extractPhotoPosts(Intent intent) {
        // Reads through getExtras(), so the intent is expected to have been built by
        // getPhotoLayerIntent.
        return intent.getExtras().getParcelableArrayList(EXTRA_PHOTO_LIST);
    }

    public static final int extractPhotoPosition(Intent intent) {
        // If the extra is absent, Bundle.getInt returns 0, the first photo.
        return intent.getExtras().getInt(EXTRA_PHOTO_POSITION);
    }

}
