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
    }
}
