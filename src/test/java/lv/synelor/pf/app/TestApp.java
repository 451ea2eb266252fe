package lv.synelor.pf.app;

import android.provider.Settings;

import stubs.server.StubServers;

/**
 * The app as Robolectric runs it in the tests (it picks "Test" + the application's name): the
 * device has an ANDROID_ID, and the stand-in servers run before the app calls them.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        super.onCreate();
    }
}
