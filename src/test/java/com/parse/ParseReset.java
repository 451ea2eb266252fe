package com.parse;

/**
 * Each test starts a new app in the same JVM, so the Parse SDK's process-wide state from the
 * previous test is dropped first, as a new process would start without it.
 */
public final class ParseReset {

    public static void reset() {
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
    }

    /** Failed requests are tried again after this many milliseconds, then twice as many, and so on. */
    public static void setRetryDelay(long millis) {
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }
}
