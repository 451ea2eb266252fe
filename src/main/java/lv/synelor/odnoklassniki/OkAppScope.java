/*
 * Scope name constants meant for the appScopes array passed to the authorization helper.
 */
package lv.synelor.odnoklassniki;

public final class OkAppScope {
    public static final String PHOTO_CONTENT = "PHOTO CONTENT";

    public static final String SET_STATUS = "SET STATUS";


    public static final String VALUABLE_ACCESS = "VALUABLE ACCESS";
}
