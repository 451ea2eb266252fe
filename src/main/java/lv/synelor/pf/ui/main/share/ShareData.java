/*
 * Holds per-network sharing constants in static nested classes, one class per network, each
 * grouping that network's application identifiers, secrets and the permission scope names it
 * requests.
 */
package lv.synelor.pf.ui.main.share;

public final class ShareData {

    public static final class Facebook {

        public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

        public static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";

    }

    public static final class Instagram {

    }

    public static final class VKontakte {

        public static final String APP_ID = "YOUR_VK_APP_ID";

        /**
         * The array reference is final but its elements are not, so any code can overwrite a scope
         * name in place.
         */
        public static final String[] APP_SCOPES = new String[]{
                "photos",
                "wall",
        };

    }

    public static final class Odnoklassniki {

        public static final String APP_ID = "YOUR_OK_APP_ID";

        public static final String APP_SECRET = "YOUR_OK_APP_SECRET";

        public static final String APP_KEY = "YOUR_OK_APP_KEY";

        public static final String[] APP_SCOPES = new String[]{
                "VALUABLE ACCESS",
                "PHOTO CONTENT",
        };

    }

}
