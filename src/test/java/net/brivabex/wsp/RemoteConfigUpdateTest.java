/*
 * Robolectric tests of the remote config fetch and the update check, run against a local AppServer
 * that serves JSON files copied into a temp directory. serve clears the RemoteConfig and
 * DeviceInfo singletons and starts a new server on the configured port, and renew repeats this
 * after every test. Each test therefore begins with the default files and a new server's request
 * counts. Tests rewrite served files with write, make the stored config older with age and
 * simulate a new process with restart. await waits on the server's request counter and then drains
 * the main looper before any assertion.
 */
package net.brivabex.wsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.brivabex.ads.AdPrefs;
import net.brivabex.config.RemoteConfig;
import net.brivabex.crypto.PbeCipher;
import net.brivabex.device.DeviceInfo;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.resource.ServerUrls;
import net.brivabex.stubs.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Remote config and the update check against the stand-in server, which each test gets fresh. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigUpdateTest {
    static final String CONFIG = AppServer.REMOTE_CONFIG_PATH, UPDATE = AppServer.UPDATE_PATH;
    static AppServer server;
    static File data;

    /** Statics start anew, so the application of the next test fetches from a new server with default data. */
    @BeforeClass
    public static void serve() throws Exception {
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        // Serving a copy lets tests overwrite files without changing the default data directory.
        data = Files.createTempDirectory("appserver").toFile();
        for (String name : new String[]{"remote-config.json", "releases.json"}) {
            Files.copy(new File(AppServer.defaultDataDir(), name).toPath(), new File(data, name).toPath());
        }
        // Every call binds the same app_server_lib_port port, so the previous server must be
        // stopped first, as renew and the server-down test do before calling serve.
        server = new AppServer(Integer.parseInt(AppServer.setting("app_server_lib_port")), data);
        server.start();
    }

    @After
    public void renew() throws Exception {
        // Stopping first frees the port and discards any file a test rewrote, since serve copies
        // the defaults into a new directory.
        server.stop();
        serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Waits for count requests on path, then lets the answers reach the main looper. */
    static void await(String path, int count) throws Exception {
        // At most 100 polls of 50 ms, about 5 s. If fewer than count requests arrive it falls
        // through without failing and leaves the check to the caller's assertions. With count 0
        // the loop does not run at all.
        for (int i = 0; i < 100 && server.getRequestCount(path) < count; i++) {
            Thread.sleep(50);
        }
        // Ten rounds of a 100 ms sleep plus an idle give posted results about 1 s more to arrive,
        // even when count is 0.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A later start of the app: a new process, with the preferences kept. */
    static MainApplication restart() {
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        MainApplication app = new MainApplication();
        // attach is called reflectively with the existing application's base context, so the new
        // instance shares its SharedPreferences and files, as a restarted process would.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate then runs the startup that either restores the stored config or fetches a new
        // one.
        app.onCreate();
        return app;
    }

    /** Moves the stored config's fetch time back by ms, as if that time had passed. */
    static void age(Context context, long ms) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key and format match what the first test reads back: Base64 text of PbeCipher output
        // that holds JSON with fetchTimeMillis and config fields.
        String key = "remote_config" + context.getPackageName();
        PbeCipher cipher = new PbeCipher(context);
        JSONObject stored = new JSONObject(cipher.decrypt(Base64.decode(preferences.getString(key, ""), Base64.DEFAULT)));
        // Subtracting ms makes the config look ms older. For example, a fetch at time T aged by
        // 3600000 reads as fetched at T minus one hour.
        stored.put("fetchTimeMillis", stored.getLong("fetchTimeMillis") - ms);
        // commit rather than apply, so the change is written before restart reads it.
        preferences.edit().putString(key, Base64.encodeToString(cipher.encrypt(stored.toString()), Base64.DEFAULT)).commit();
    }

    static void write(String name, String json) throws Exception {
        // The server's next request for this file returns the new content, which the later tests
        // rely on.
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startFetchesConfigStoresItEncryptedAndUsesIt() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The application Robolectric created for this test starts its fetch on its own, so await
        // only waits for that single request.
        await(CONFIG, 1);
        assertTrue(ServerUrls.getRemoteConfigUrl(app).startsWith("https://"));
        assertEquals(5, AdPrefs.getCappingAdsFullTime(app));
        assertTrue(app.getRemoteConfig().getBoolean("native_contact_list", false));
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("remote_config" + app.getPackageName(), "");
        // Decoding and then decrypting with a new PbeCipher on the same context recovers the JSON.
        // This shows the value is stored encrypted and that the fetched data was kept.
        JSONObject restored = new JSONObject(new PbeCipher(app).decrypt(Base64.decode(stored, Base64.DEFAULT)));
        assertEquals(5, restored.getJSONObject("config").getInt("freq_capping_fullads"));
    }

    @Test
    public void laterStartRestoresConfigAndFetchesOnlyAfterExpiry() throws Exception {
        await(CONFIG, 1);
        // The served content changes, but a restart inside the expiry window must reuse the stored
        // config. The count therefore stays at 1 and the old true value is still read.
        write("remote-config.json", "{\"native_contact_list\": false}");
        MainApplication app = restart();
        // The count is already 1, so this only drains the looper.
        await(CONFIG, 1);
        assertEquals(1, server.getRequestCount(CONFIG));
        assertTrue(app.getRemoteConfig().getBoolean("native_contact_list", false));

        // Ages the config by rf_config_constant minutes times 60000 ms per minute. For example, 30
        // minutes becomes 1800000 ms, enough to make the next restart fetch again.
        age(app, app.getResources().getInteger(R.integer.rf_config_constant) * 60000L);
        app = restart();
        await(CONFIG, 2);
        // Passing true as the default means this only passes if the fetched false really replaced
        // the stored value.
        assertFalse(app.getRemoteConfig().getBoolean("native_contact_list", true));
    }

    @Test
    public void unreadableOrMissingValuesFallBackToDefaults() throws Exception {
        await(CONFIG, 1);
        // The string "maybe" is not a boolean, so it must fall back to the caller's default, while
        // fullads_hangup is a valid false.
        write("remote-config.json", "{\"native_contact_list\": \"maybe\", \"fullads_hangup\": false}");
        // One hour is expected to pass the expiry, so the restart below makes a second request.
        age(RuntimeEnvironment.getApplication(), 3600000L);
        MainApplication app = restart();
        await(CONFIG, 2);
        RemoteConfig config = app.getRemoteConfig();
        assertFalse(config.getBoolean("fullads_hangup", true));
        assertTrue(config.getBoolean("native_contact_list", true));
        assertFalse(config.getBoolean("banner_makecall_timer", false));
        // The rewritten file has no freq_capping_fullads, so the capping reads 3 instead of the 5
        // the default file gave.
        assertEquals(3, AdPrefs.getCappingAdsFullTime(app));
    }

    @Test
    public void serverDownFailsQuietlyAndNextStartFetchesAgain() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        await(CONFIG, 1);
        server.stop();
        // Clearing preferences removes the stored config, so the restart has nothing to restore
        // and its fetch fails against the stopped server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app = restart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Count 0 skips the polling and only drains the looper. The failed update check then
        // leaves no dialog and a check period of 0.
        await(UPDATE, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, FakeCallDatabase.getCheckUpdatePeriod(activity));
        assertEquals(3, AdPrefs.getCappingAdsFullTime(app));
        assertFalse(app.getRemoteConfig().getBoolean("native_contact_list", false));

        // serve reopens the port. The restart fetches again because the failed start stored no
        // config.
        serve();
        app = restart();
        await(CONFIG, 1);
        assertEquals(5, AdPrefs.getCappingAdsFullTime(app));
    }

    @Test
    public void newerReleaseShowsDialogAndDownloadOpensAppPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(UPDATE, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scheduled calls and bug fixes.", shadowOf(dialog).getMessage().toString());
        assertEquals("Next time", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button is the Download button, as the critical-release test checks by its
        // text.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is started through the application, so its shadow, not the activity's, holds
        // the intent.
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.brivabex.wsp", page.getDataString());

        // This launch falls inside the check period and must not ask again.
        Robolectric.buildActivity(MainActivity.class).setup();
        long days = activity.getResources().getInteger(R.integer.checkForUpdate$day);
        // Moves the last check back by checkForUpdate$day days plus 1 ms. For example, 1 day gives
        // 86400001 ms, just past the period, so the next launch checks again.
        FakeCallDatabase.setCheckUpdatePeriod(activity, FakeCallDatabase.getCheckUpdatePeriod(activity) - days * 86400000L - 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(UPDATE, 2);
        // Exactly two requests show that the launch inside the period made none.
        assertEquals(2, server.getRequestCount(UPDATE));
    }

    @Test
    public void criticalReleaseOffersNoNextTime() throws Exception {
        // A critical release must hide the Next time button and leave only Download.
        write("releases.json", "[{\"packageName\": \"net.brivabex.wsp\", \"versionCode\": 3, \"updateType\": \"critical\"}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(UPDATE, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void noNewerReleaseShowsNoDialogAndStaysDue() throws Exception {
        // With versionCode 1 no dialog appears. The second launch requests again, so no check
        // period was started.
        write("releases.json", "[{\"packageName\": \"net.brivabex.wsp\", \"versionCode\": 1, \"updateType\": \"general\"}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(UPDATE, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(UPDATE, 2);
        assertEquals(2, server.getRequestCount(UPDATE));
    }
}
