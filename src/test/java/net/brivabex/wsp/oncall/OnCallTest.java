/*
 * Checks, under Robolectric, OutgoingCallActivity leading into AppOnCallActivity, and the caller
 * videos AppOnCallActivity plays. Each call is an intent with the contact and callType extras,
 * built by call(). start() builds the on-call activity from such an intent, stores it in field a
 * and drains the main looper. Stored contacts come from asset(), which opens the app database each
 * time and picks one by index.
 */
package net.brivabex.wsp.oncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.time.Duration;

import net.brivabex.fakecalllib.DemoVideoCameraFragment;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.*;
import net.brivabex.wsp.R;
import net.brivabex.wsp.outgoing.OutgoingCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OnCallTest {
    AppOnCallActivity a;

    static Intent call(Contact c, String type) {
        return new Intent().putExtra("contact", c).putExtra("callType", type);
    }

    void start(Intent call) {
        a = Robolectric.buildActivity(AppOnCallActivity.class, call).setup().get();
        idle();
    }

    static Contact asset(int i) {
        return new FakeCallDatabase(RuntimeEnvironment.getApplication(), R.string.app_db_name, R.string.app_db_version)
                .getContactsOrderedBy(null).get(i);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity x, int id) {
        return ((TextView) x.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingVoiceCallIsAnsweredOrHungUp() {
        Contact c = asset(1);
        OutgoingCallActivity out = Robolectric.buildActivity(OutgoingCallActivity.class, call(c, "voice")).setup().get();
        // The name and the Calling... (voice call) status are compared joined.
        assertEquals(c.getName() + "Calling... (voice call)", text(out, R.id.idViewCallerName) + text(out, R.id.textViewCallStatus));
        // Within 5 s of looper time the outgoing screen finishes and starts the on-call activity,
        // whose intent start() then uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(out.isFinishing());
        start(shadowOf(out).getNextStartedActivity());
        // A voice call hides the caller video with GONE and shows the contact's photo resource.
        assertEquals(View.GONE, a.findViewById(R.id.videoViewCaller).getVisibility());
        assertEquals(c.getName(), text(a, R.id.idViewCallerName));
        assertEquals(c.getPhoto().getResourceId(),
                shadowOf(((ImageView) a.findViewById(R.id.imageViewProfile)).getDrawable()).getCreatedFromResId());

        out = Robolectric.buildActivity(OutgoingCallActivity.class, call(c, "voice")).setup().get();
        // Hanging up finishes the outgoing screen at once, and no on-call activity starts after
        // the 5 s have passed.
        out.findViewById(R.id.idViewHangupCall).performClick();
        assertTrue(out.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(out).getNextStartedActivity());
    }

    @Test
    public void videoCallPlaysClipWithSelfViewAndCountsTime() throws Exception {
        Contact c = asset(3);
        start(call(c, "video"));
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoViewCaller));
        // The caller video is the contact's video resource, given as an android.resource URI of
        // the app package.
        assertEquals("android.resource://net.brivabex.wsp/" + c.getPrimaryVideo().getResourceId(), video.getVideoURIString());
        Fragment self = a.getSupportFragmentManager().findFragmentById(R.id.fragmentSelfView);
        assertTrue(self instanceof DemoVideoCameraFragment);
        // The self view plays a raw resource of the app.
        String selfClip = shadowOf((VideoView) self.getView().findViewById(R.id.simpleVideoView)).getVideoURIString();
        // The URI's last segment is a resource id; opening it throws if the app has no such raw
        // resource.
        a.getResources().openRawResource(Integer.parseInt(Uri.parse(selfClip).getLastPathSegment())).close();
        // The timer is checked after 1.3 s of real time and an idle, not after a looper clock
        // advance; it must read 00:01.
        Thread.sleep(1300);
        idle();
        assertEquals("00:01", text(a, R.id.textViewCallTime));
        a.findViewById(R.id.idViewHangupCall).performClick();
        assertTrue(a.isFinishing());
        // Another 1.2 s after hang-up still leaves 00:01, so counting stops with the call.
        Thread.sleep(1200);
        idle();
        assertEquals("00:01", text(a, R.id.textViewCallTime));
    }

    @Test
    public void fileAndYoutubeVideosPlay() {
        Contact c = new Contact();
        c.setSource(ContactSource.user);
        c.setName("Zed");
        VideoRecord v = new VideoRecord();
        // A file path video is handed to the VideoView unchanged.
        v.setPath("/sdcard/zed.mp4");
        c.setVideo(v);
        start(call(c, "video"));
        assertEquals("/sdcard/zed.mp4", shadowOf((VideoView) a.findViewById(R.id.videoViewCaller)).getVideoURIString());

        // call() builds a new intent, so this second start carries the same VideoRecord, now
        // changed to a YouTube id.
        v.setType(VideoRecord.AttachmentType.youtube);
        v.setId("vidCall0001");
        start(call(c, "video"));
        // For YouTube, a fragment in fragmentOnCall holds the player under youtube_fragment and
        // the self view among its child fragments.
        Fragment yt = a.getSupportFragmentManager().findFragmentById(R.id.fragmentOnCall);
        assertEquals("vidCall0001", ((YouTubePlayerSupportFragment) yt.getChildFragmentManager()
                .findFragmentById(R.id.youtube_fragment)).getPlayer().getVideoId());
        assertEquals("Zed", text(a, R.id.idViewCallerName));
        assertTrue(yt.getChildFragmentManager().findFragmentById(R.id.fragmentSelfView) instanceof DemoVideoCameraFragment);
        a.findViewById(R.id.idViewHangupCall).performClick();
        assertTrue(a.isFinishing());
    }
}
