package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which can't be had here: sessions and events go to
 * the log under the tag "Flurry".
 */
public final class FlurryAgent {

    static final String TAG = "Flurry";

    private static final v sAgent = new v();

    public static void setCaptureUncaughtExceptions(boolean capture) {
        ay.Y().setEnabled(capture);
    }

    /**
     * Sessions here end when asked to, so the continuation time is not needed.
     */
    public static void setContinueSessionMillis(long millis) {
    }

    public static void onStartSession(Context context, String apiKey) {
        sAgent.sessions++;
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        new dh(sAgent).c();
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
