package com.flurry.android;

import android.util.Log;

/**
 * Part of the Flurry stand-in: reports an uncaught exception to the log.
 */
final class dm implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(FlurryAgent.TAG, "uncaught exception in " + thread.getName(), e);
    }
}
