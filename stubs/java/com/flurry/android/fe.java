package com.flurry.android;

/**
 * Part of the Flurry stand-in: the default uncaught exception handler, which hands the exception
 * to the reporting handler while capture is on, then to the handler it replaced.
 */
final class fe implements Thread.UncaughtExceptionHandler {
    private final ay mManager;

    fe(ay manager) {
        mManager = manager;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (mManager.isEnabled()) {
            ay.access$4700(mManager, thread, e);
        }
        ay.access$5500(mManager, thread, e);
    }
}
