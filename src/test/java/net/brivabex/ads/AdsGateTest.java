/*
 * Tests InterstitialHelper and AdViewHelper against the application's RemoteConfig. values reaches
 * the config's private JSONObject by reflection so a test can set keys directly. resetConfig
 * removes the two keys used here so later tests fall back to defaults. ask returns the action of
 * an intent that was started at once, or null when the gate showed an ad instead.
 */
package net.brivabex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.*;

import java.lang.reflect.Field;

import net.brivabex.R;
import net.brivabex.config.RemoteConfig;
import net.brivabex.fakecalllib.FakeCallApplication;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdsGateTest {
    final FakeCallApplication app = (FakeCallApplication) RuntimeEnvironment.getApplication();
    final RemoteConfig config = app.getRemoteConfig();

    JSONObject values() throws Exception {
        // RemoteConfig exposes no setter for these values, so the private field is opened by
        // reflection.
        Field f = RemoteConfig.class.getDeclaredField("config");
        f.setAccessible(true);
        return (JSONObject) f.get(config);
    }

    @After
    public void resetConfig() throws Exception {
        // Removing a key falls back to the bool resource default passed with it.
        values().remove("fullads_contact_edit_enter");
        values().remove("banner_makecall_timer");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the gate for the editor; the action of the intent started at once, or null. */
    String ask(InterstitialHelper gate, boolean shown) {
        // shown is the value showAdOrStartIntent must return for this call.
        assertEquals(shown, gate.showAdOrStartIntent(new Intent("edit"), R.string.fullads_contact_edit_enter, R.bool.fullads_contact_edit_defVal));
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void adsFollowLoadConfigAndCapping() throws Exception {
        InterstitialHelper gate = new InterstitialHelper(app, new InterstitialAd(app), config);
        // No ad has been loaded yet, so the editor starts at once.
        assertEquals("edit", ask(gate, false));
        gate.loadNewAd();
        idle();
        // With the key set to false the editor starts at once, even though an ad is loaded.
        values().put("fullads_contact_edit_enter", false);
        assertEquals("edit", ask(gate, false));
        values().remove("fullads_contact_edit_enter");
        // With the key removed, the loaded ad is shown and nothing starts yet.
        assertNull(ask(gate, true));
        idle();
        // The held-back editor intent starts only after the main looper runs.
        assertEquals("edit", shadowOf(app).getNextStartedActivity().getAction());
        gate.loadNewAd();
        idle();
        // After a fresh load the next ask still starts the editor directly, until
        // setForceShow(true) makes the gate show the ad again.
        assertEquals("edit", ask(gate, false));
        gate.setForceShow(true);
        assertNull(ask(gate, true));

        values().put("banner_makecall_timer", false);
        AdView banner = new AdView(app);
        new AdViewHelper(app, config).loadAdWithResource(banner, R.string.banner_makecall_timer, R.bool.banner_makecall_timer_defVal);
        idle();
        // With banner_makecall_timer set to false, the banner ends up hidden and is never loaded.
        assertTrue(banner.getVisibility() == View.GONE && !banner.isLoaded());
    }
}
