/*
 * Tests how the app talks to the stub Parse server that TestApp starts: saving the installation,
 * handling an opened push, reading the config and sending analytics events. Checks that depend on
 * background network work poll with Wait.until, which runs the main looper between checks. The
 * push test needs only one idle of the main looper, because the broadcast's receivers run there.
 * The test without a provider list builds its ParseManager.Config from a hand-made ParseConfig and
 * never contacts a server.
 */
package lv.synelor.pf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.parse.ParseConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ParseManagerTest {

    /**
     * Returns the installation that the stub server stored for the device id, or null. It holds
     * the map's lock while iterating, so the walk never overlaps other code that synchronizes on
     * the same map.
     */
    private static JsonObject installationOf(String device) {
        synchronized (StubServers.parse().installations()) {
            for (JsonObject installation : StubServers.parse().installations().values()) {
                if (installation.has("androidID") && installation.get("androidID").getAsString().equals(device)) {
                    return installation;
                }
            }
        }
        return null;
    }

    /** Job 19: the start saves the installation with the device id and both channels. */
    @Test
    public void installationAndChannelsSaved() {
        // The condition requires both channels, not just the installation, so the assertions below
        // see a complete save.
        Wait.until("channels saved", () -> {
            JsonObject installation = installationOf("robolectric-device");
            return installation != null && installation.has("channels")
                    && installation.getAsJsonArray("channels").size() == 2;
        });
        JsonObject installation = installationOf("robolectric-device");
        assertEquals("robolectric-device", installation.get("UniqueId").getAsString());
        JsonArray channels = installation.getAsJsonArray("channels");
        // One of the two channels is the empty string and the other is "en".
        assertTrue(channels.contains(new JsonPrimitive("")));
        assertTrue(channels.contains(new JsonPrimitive("en")));
    }

    /** Job 19: opening a push starts the main screen in a fresh task. */
    @Test
    public void openedPushStartsMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"New masks\"}"));
        // Runs the main looper so the receiver of the open action handles the broadcast and starts
        // the activity.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flag is tested by masking, because other flags may be set alongside it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The config the server holds is what the app reads. */
    @Test
    public void configReadFromServer() {
        App app = (App) RuntimeEnvironment.getApplication();
        Wait.until("config", () -> app.getParseManager().getConfig() != null);
        ParseManager.Config config = app.getParseManager().getConfig();
        // These are the values the stub server holds: 43200000 ms is 12 hours, and 7200000 ms
        // below is 2 hours.
        assertEquals(43200000L, config.getAdTimeout());
        assertEquals(7200000L, config.getPackAdTimeout());
        assertTrue(config.isShowAdAfterShare());
        assertEquals(List.of("appodeal"), config.getAdsProviders());
        assertEquals(List.of("appodeal"), config.getVideoAdsProviders());
    }

    /** A config without the ad provider lists keeps its other values and has no providers. */
    @Test
    public void configWithoutProviderLists() throws Exception {
        // ParseConfig's map constructor isn't public, so reflection builds a config that holds
        // only androidAdsTimeout.
        Constructor<ParseConfig> create = ParseConfig.class.getDeclaredConstructor(Map.class);
        create.setAccessible(true);
        // With both provider lists missing, Config has to return empty lists rather than null,
        // while the timeout still reads through.
        ParseManager.Config config = new ParseManager.Config(create.newInstance(Map.of("androidAdsTimeout", 5000L)));
        assertEquals(5000L, config.getAdTimeout());
        assertTrue(config.getAdsProviders().isEmpty());
        assertTrue(config.getVideoAdsProviders().isEmpty());
    }

    /** Job 21: the app's open and its events reach Parse, and the Flurry stand-in logs them. */
    @Test
    public void analyticsReachParseAndFlurry() {
        // Setting up MainActivity produces the AppOpened event.
        Robolectric.buildActivity(MainActivity.class).setup();
        AnalyticsAdapter.logMaskPackBuyClicked("party");
        // Waits until the stub server has received both event names, since they are sent in the
        // background.
        Wait.until("events", () -> StubServers.parse().events().contains("AppOpened")
                && StubServers.parse().events().contains("MaskPackBuyClicked"));
        List<String> flurry = new ArrayList<>();
        // Collects the messages logged under the tag "Flurry" so they can be matched as text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) {
            flurry.add(item.msg);
        }
        assertTrue(flurry.toString(), flurry.contains("event MaskPackBuyClicked {section=party}"));
        // assertFalse of noneMatch means that at least one message starts with "session start".
        assertFalse(flurry.stream().noneMatch(m -> m.startsWith("session start")));
    }
}
