package com.flurry.android;

import android.util.Log;

/**
 * Part of the Flurry stand-in: the session count of the agent.
 */
final class v {
    int sessions;

    static boolean access$4700(v agent) {
        return agent.sessions > 0;
    }

    static void access$5600(v agent) {
        agent.sessions--;
        Log.i(FlurryAgent.TAG, "session end");
    }
}
