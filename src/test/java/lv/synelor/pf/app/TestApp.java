package lv.synelor.pf.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.facebook.Session;
import com.parse.ParseReset;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import lv.synelor.pf.Wait;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;

import stubs.server.StubServers;

/**
 * The app as Robolectric runs it in the tests (it picks "Test" + the application's name), on a
 * device like a phone: it has an ANDROID_ID, a network connection, free storage and the
 * permissions the manifest asks for, and the stand-in servers run before the app calls them.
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
        ShadowStatFs.registerStats(getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        resetSingletons();
        Wait.render(null);
        super.onCreate();
    }

    /**
     * Each test starts a new app in the same JVM: the process-wide singletons of the previous
     * test's app are dropped first, as a new process would start without them.
     */
    private static void resetSingletons() {
        try {
            for (Class<?> type : new Class<?>[]{DecorationManager.class, BitmapLruDoubleCache.class}) {
                Field instance = type.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ParseReset.reset();
        Session.setActiveSession(null);
    }
}
