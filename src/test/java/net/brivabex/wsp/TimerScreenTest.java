/*
 * Robolectric tests of the contact list and the timer screen that a list click opens. open builds
 * MainActivity once per test, finds a list item by name and clicks it; the tests then use the
 * schedule, edit, delete and call-now controls. stored looks a contact up by uid in a
 * FakeCallDatabase on the same application, so it sees what the activity saved. The field a is
 * shared by these helpers and is set by the first open or directly by a test.
 */
package net.brivabex.wsp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import net.brivabex.config.RemoteConfig;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.incoming.IncomingCallActivity;
import net.brivabex.fakecalllib.model.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TimerScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the app's own database name and version resources, so it opens the database the
     * activity writes.
     */
    FakeCallDatabase db = new FakeCallDatabase(app, R.string.app_db_name, R.string.app_db_version);
    MainActivity a;

    /** Starts the app if needed and clicks the list row of the named contact. */
    Contact open(String name) {
        // Only the first call builds the activity. Later calls reuse it, so a test can delete one
        // contact and then open another on the same screen.
        if (a == null) a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = a.findViewById(R.id.listView);
        // The loop ends only on a match, so the name must be one of the list's items.
        for (int i = 0; ; i++) {
            Contact c = (Contact) list.getItemAtPosition(i);
            if (c != null && c.getName().equals(name)) {
                // getChildAt counts visible rows, so the child passed here matches item i while
                // the list shows position 0 at the top.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return c;
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject stored(Contact c) {
        // Matching by uid rather than name. null when absent lets tests assert that a contact was
        // deleted.
        for (Contact s : db.getContactsOrderedBy(null)) if (s.getUid().equals(c.getUid())) return s.toJson();
        return null;
    }

    void delete() {
        a.findViewById(R.id.idViewDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
    }

    @Test
    public void choosingContactOpensTimerAndBackReturns() {
        Contact c = open("Helen");
        assertEquals("Schedule fake call", a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, a.fab.getVisibility());
        assertEquals("Helen", ((TextView) a.findViewById(R.id.idViewCallerName)).getText());
        // Opening a contact is expected to have marked it finished in the database.
        assertTrue(stored(c).optBoolean("finished"));
        a.onBackPressed();
        idle();
        assertEquals("WSP Fake Call", a.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, a.fab.getVisibility());
    }

    @Test
    public void scheduledCallOpensIncomingScreen() {
        open("Grace");
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        ((Spinner) a.findViewById(R.id.spinnerDelay)).setSelection(1);
        long now = System.currentTimeMillis();
        a.findViewById(R.id.idViewScheduleVideoCall).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The trigger must be 10000 ms after the time read before the click, within 500 ms, for
        // spinner position 1.
        assertEquals(10000, alarm.triggerAtTime - now, 500);
        // The intent is unwrapped from the alarm's PendingIntent and used to launch
        // IncomingCallActivity, as the alarm would.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("video", fired.getStringExtra("callType"));
        Activity in = Robolectric.buildActivity(IncomingCallActivity.class, fired).setup().get();
        idle();
        assertEquals("Grace", ((TextView) in.findViewById(R.id.idViewCallerName)).getText());
    }

    @Test
    public void bannerFollowsConfig() throws Exception {
        // Replaces the private config with a JSON object whose only key is banner_makecall_timer,
        // set to false. The finally block puts the old object back even if the assertion fails.
        Field f = RemoteConfig.class.getDeclaredField("config");
        f.setAccessible(true);
        RemoteConfig config = ((MainApplication) app).getRemoteConfig();
        Object old = f.get(config);
        f.set(config, new JSONObject().put("banner_makecall_timer", false));
        try {
            open("Grace");
            assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        } finally {
            f.set(config, old);
        }
    }

    @Test
    public void editOpensEditorWithChosenContact() {
        open("Liling");
        a.findViewById(R.id.idViewEdit).performClick();
        idle();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertTrue(edit.getComponent().getClassName().endsWith("ContactCRUDActivity"));
        assertEquals("Liling", ((Contact) edit.getSerializableExtra("contact")).getName());
    }

    @Test
    public void deleteRemovesUserContactAndItsFileKeepsBundled() throws Exception {
        Field dir = FakeCallDatabase.class.getDeclaredField("videoDirectory");
        dir.setAccessible(true);
        // Clearing the cached static directory makes getVideoDirectory resolve it again for this
        // test's application.
        dir.set(null, null);
        File photo = new File(FakeCallDatabase.getVideoDirectory(app), "zed.jpg");
        photo.createNewFile();
        Contact user = new Contact();
        user.setSource(ContactSource.user);
        user.setName("Zed");
        user.addPhoto(new ContactPhoto());
        user.getPhoto().setPath(photo.getPath());
        db.saveContact(user, ContactSource.user);
        open("Zed");
        delete();
        assertNull(stored(user));
        // After the delete the timer screen is gone, so its delete view is no longer found.
        assertNull(a.findViewById(R.id.idViewDelete));
        // Polls up to 50 times at 20 ms, about 1 s, in case the file is removed after delete
        // returns.
        for (int i = 0; i < 50 && photo.exists(); i++) Thread.sleep(20);
        assertFalse(photo.exists());
        // A bundled asset contact goes through the same delete and must still be stored.
        Contact asset = open("Ginna");
        delete();
        assertNotNull(stored(asset));
    }

    @Test
    public void callNowOpensOutgoingAfterHome() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = a.findViewById(R.id.listView);
        Contact c = (Contact) list.getItemAtPosition(0);
        // Clicks the video-call control inside the first visible row, not the row itself.
        list.getChildAt(0).findViewById(R.id.idViewMakeVideoCall).performClick();
        // The first started intent goes to the home screen. The call activity follows later, which
        // the 500 ms idleFor lets happen.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(stored(c).optBoolean("callRequested"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertTrue(call.getComponent().getClassName().endsWith("OutgoingCallActivity"));
        assertEquals("video", call.getStringExtra("callType"));
        assertEquals(c.getName(), ((Contact) call.getSerializableExtra("contact")).getName());
    }
}
