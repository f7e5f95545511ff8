/*
 * Checks, under Robolectric, IncomingCallActivity showing the app's IncomingCallFragment, and the
 * ringtone player it starts. open() builds the screen for a call type and keeps the shadow of the
 * newest MediaPlayer in ring. Tests then check that accepting, hanging up, the timeout or leaving
 * the screen brings that player to END. Each open() overwrites the fields, so later checks see
 * only the newest screen.
 */
package net.brivabex.wsp.incoming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.lang.reflect.Constructor;
import java.util.*;

import net.brivabex.ads.AdPrefs;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.incoming.IncomingCallActivity;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.wsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    ShadowMediaPlayer ring;
    ActivityController<IncomingCallActivity> screen;
    IncomingCallActivity a;
    Contact c;

    /** Opens the screen as the scheduled alarm does, with a ringtone that can play. */
    void open(String type) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the default ringtone with ShadowMediaPlayer as a 1000 ms clip that prepares
        // without delay, so a player for it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // ring ends up holding the shadow of the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = shadow);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The caller is the contact at index 2 in the database's list.
        c = new FakeCallDatabase(app, R.string.app_db_name, R.string.app_db_version).getContactsOrderedBy(null).get(2);
        Intent i = new Intent().putExtra("contact", c).putExtra("callType", type)
                .putExtra("fragment", IncomingCallFragment.class.getName());
        screen = Robolectric.buildActivity(IncomingCallActivity.class, i).setup();
        a = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> label = new ArrayList<>();
        // findViewsWithText matches text containing the label, ignoring case; exactly one view
        // must show it.
        a.findViewById(R.id.frameIncomingCall).findViewsWithText(label, "Incoming " + type, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, label.size());
        assertEquals(State.STARTED, ring.getState());
    }

    @Test
    public void showsCallerRingsAndAccepts() {
        open("voice");
        assertEquals(c.getName() + c.getNumber(), ((TextView) a.findViewById(R.id.idViewCallerName)).getText().toString()
                + ((TextView) a.findViewById(R.id.idViewCallerNumber)).getText());
        assertEquals(c.getPhoto().getResourceId(),
                shadowOf(((ImageView) a.findViewById(R.id.imageViewProfileLarge)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.idViewAcceptCall).performClick();
        // Accepting starts AppOnCallActivity with the same call type and contact, ends the
        // ringtone and finishes the screen.
        Intent onCall = shadowOf(a).getNextStartedActivity();
        assertTrue(onCall.getComponent().getClassName().endsWith("AppOnCallActivity"));
        assertEquals("voice", onCall.getStringExtra("callType"));
        assertEquals(c.getName(), ((Contact) onCall.getSerializableExtra("contact")).getName());
        assertEquals(State.END, ring.getState());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hangUpOrTimeoutEndsCall() throws Exception {
        open("video");
        a.findViewById(R.id.idViewHangupCall).performClick();
        assertEquals(State.END, ring.getState());
        // Hanging up ends the ringtone at once, but the screen finishes only after work posted to
        // the main looper has run.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdPrefs.getAdsFullTime(a) > 0);
        assertTrue(a.isFinishing());

        open("voice");
        // The timeout task the fragment schedules for 3 minutes, run now.
        Constructor<?> task = Class.forName("net.brivabex.fakecalllib.incoming.IncomingCallFragment$1").getDeclaredConstructors()[0];
        task.setAccessible(true);
        ((TimerTask) task.newInstance(a.getSupportFragmentManager().findFragmentById(R.id.frameIncomingCall))).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, ring.getState());
        assertTrue(a.isFinishing());

        // Leaving the screen otherwise stops the ringing too.
        open("video");
        screen.pause().stop().destroy();
        assertEquals(State.END, ring.getState());
    }
}
