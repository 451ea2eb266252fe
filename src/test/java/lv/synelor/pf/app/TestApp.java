package lv.synelor.pf.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.parse.ParseReset;

import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServers;

/**
 * The app as Robolectric runs it in the tests (it picks "Test" + the application's name), on a
 * device like a phone: it has an ANDROID_ID, a network connection and the permissions the manifest
 * asks for, and the stand-in servers run before the app calls them.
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
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ParseReset.reset();
        super.onCreate();
    }
}
