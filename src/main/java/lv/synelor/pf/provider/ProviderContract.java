package lv.synelor.pf.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {

    public static final String CONTENT_AUTHORITY = "lv.synelor.pf";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_MASK_PACKS = "mask_packs";
    private static final String PATH_IMAGES = "images";

    interface MaskPacksTable {
        String TABLE_NAME = PATH_MASK_PACKS;
        String COLUMN_COUNT = "count";
        String COLUMN_IMAGE = "image";
        String COLUMN_PACK_ID = "pack_id";
        String COLUMN_SHARE = "share";
        String COLUMN_URL = "url";
        String COLUMN_MARKET_ID = "market_id";
        String COLUMN_WATCH_AD = "ad";
        String COLUMN_NAME = "name";
    }

    interface ImagesTable {
        String TABLE_NAME = PATH_IMAGES;
        String COLUMN_URL_SMALL = "url_small";
        String COLUMN_URL_MEDIUM = "url_medium";
        String COLUMN_URL_BIG = "url_big";
    }

    public static class MaskPacks implements MaskPacksTable, BaseColumns {
        /**
         * URI of the whole table; item URIs are built from it by appending an id.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MASK_PACKS).build();

        /**
         * The dir type describes a set of rows and the item type describes a single row addressed
         * by its id.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.pfun.mpack";

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.pfun.mpack";

        public static Uri getMaskPackUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Segment 0 is the table path and segment 1 is the id, so for .../mask_packs/abc this
         * returns "abc"; a URI without an id segment makes get(1) throw IndexOutOfBoundsException.
         */
        public static String getMaskPackId(Uri packUri) {
            return packUri.getPathSegments().get(1);
        }
    }

    public static class Images implements ImagesTable, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.pfun.image";

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.pfun.image";

        /**
         * Builds an item URI the same way as getMaskPackUri, under the images path.
         */
        public static Uri getImageUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Reads the id from segment 1, after the images path segment, as getMaskPackId does.
         */
        public static String getImageId(Uri imageUri) {
            return imageUri.getPathSegments().get(1);
        }
    }


}
