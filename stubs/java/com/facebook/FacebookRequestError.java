package com.facebook;

/**
 * Part of the Facebook stand-in: why a request failed.
 */
public class FacebookRequestError {

    public enum Category {
        PERMISSION, AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, OTHER
    }

    private final Category mCategory;

    FacebookRequestError(Category category) {
        mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }
}
