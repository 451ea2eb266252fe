package com.facebook;

/**
 * Part of the Facebook stand-in: the answer to a request.
 */
public class Response {

    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
