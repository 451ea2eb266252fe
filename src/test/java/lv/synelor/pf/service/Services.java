package lv.synelor.pf.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the HandlerService requests that were started, as the service's worker thread would, then
 * delivers their broadcasts.
 */
public final class Services {

    public static void runStarted(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            HandlerService service = Robolectric.buildService(HandlerService.class, intent).create().get();
            service.onHandleIntent(intent);
        }
        ShadowLooper.idleMainLooper();
    }
}
