/*
 * Singleton that replaces the process-wide default uncaught-exception handler with an fe bound to
 * itself, keeping the previous handler in da. access$4700 and access$5500 forward an exception to
 * db or da, skipping null, and dc holds an enabled flag.
 */
package com.flurry.android;

final class ay {
    private static ay cZ;

    static void access$4700(ay manager, Thread thread, Throwable e) {
        if (manager.db != null) {
            manager.db.uncaughtException(thread, e);
        }
    }

    static void access$5500(ay manager, Thread thread, Throwable e) {
        if (manager.da != null) {
            manager.da.uncaughtException(thread, e);
        }
    }

    private ay() {
        // Field initializers run before this constructor body, so da has already captured the
        // earlier default handler when fe replaces it here.
        Thread.setDefaultUncaughtExceptionHandler(new fe(this));
    }

    public static synchronized ay Y() {
        if (cZ == null) {
            cZ = new ay();
        }
        return cZ;
    }

    Thread.UncaughtExceptionHandler db = new dm();
    private boolean dc = true;
    // Handler that was installed before this one replaced it
    final Thread.UncaughtExceptionHandler da = Thread
        .getDefaultUncaughtExceptionHandler();

    public final void setEnabled(boolean enabled) {
        this.dc = enabled;
    }

    public final boolean isEnabled() {
        return this.dc;
    }
}
