/*
 * Checks, under Robolectric, the YouTube video on the contact editor, ContactCRUDActivity, and the
 * YoutubeListActivity picker it opens. openPicker clicks the editor's button, checks for request
 * code 49 and builds the picker from the started intent after a parcel round trip. A pick is
 * handed back through the shadow's receiveResult. After that the editor holds a fragment tagged
 * youtube, which player() reaches.
 */
package net.brivabex.wsp.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.services.youtube.model.Video;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.youtube.YoutubeListActivity;
import net.brivabex.wsp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactYoutubeTest {

    /** The static path outlives the temp storage of an earlier test. */
    @Before
    public void freshVideoDirectory() {
        org.robolectric.util.ReflectionHelpers.setStaticField(FakeCallDatabase.class, "videoDirectory", null);
    }

    static void idle() {
        // Advances the looper clock 900 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** The editor's YouTube button: the picker it starts for request code 49, shown. */
    public static YoutubeListActivity openPicker(ContactCRUDActivity editor) {
        editor.findViewById(R.id.imageViewAddYouTube).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(49, started.requestCode);
        // Built from a parceled copy, the picker gets extras rebuilt from bytes, as another
        // activity would, rather than the editor's objects.
        YoutubeListActivity picker = Robolectric.buildActivity(YoutubeListActivity.class, parceled(started.intent)).setup().get();
        idle();
        return picker;
    }

    public static SearchView searchView(YoutubeListActivity picker) {
        // The SearchView is the action view of the search item in the picker's options menu.
        return (SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.search).getActionView();
    }

    /** An intent as another activity gets it, through a parcel. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Video ids of a list's rows. */
    public static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a YouTube Data API Video, read in row order.
            ids.add(((Video) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void youtubeButtonOpensPickerWithHighlightsAndSuggestions() {
        ContactCRUDActivity editor = Robolectric.buildActivity(ContactCRUDActivity.class).setup().get();
        YoutubeListActivity picker = openPicker(editor);
        assertEquals(Arrays.asList("vidCat00001", "vidCall0001", "vidMusic001"),
                ids((ListView) picker.findViewById(R.id.listHighlightVideoView)));
        SearchView search = searchView(picker);
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Each suggestion row is read as a TextView holding its title.
            titles.add(((TextView) suggestions.getView(i, null, search)).getText().toString());
        }
        assertEquals(Arrays.asList("Funny cats", "Video call", "Relaxing music"), titles);
    }

    @Test
    public void addedVideoBecomesPhotoAndPlayerAndSeekIsSaved() {
        ContactCRUDActivity editor = Robolectric.buildActivity(ContactCRUDActivity.class).setup().get();
        YoutubeListActivity picker = openPicker(editor);
        ((ListView) picker.findViewById(R.id.listHighlightVideoView)).getChildAt(0).findViewById(R.id.viewAddYt).performClick();
        assertTrue(picker.isFinishing());

        // The picker's intent equals the one started for result, so the shadow finds request code
        // 49 for it; the result intent is parceled, as the system would deliver it.
        shadowOf(editor).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), parceled(shadowOf(picker).getResultIntent()));
        idle();
        // The contact's photo path must name a file on disk once the result is handled.
        assertTrue(new File(editor.contact.getPhoto().getPath()).isFile());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.youtubeView).getVisibility());
        YouTubePlayerSupportFragment.StandInPlayer player = player(editor);
        assertEquals("vidCat00001", player.getVideoId());

        // 65000 ms is 65 s, shown as 01:05.
        player.seekToMillis(65000);
        assertEquals("01:05", ((TextView) editor.findViewById(R.id.textViewSeekTime)).getText().toString());
        ((TextView) editor.findViewById(R.id.editTextName)).setText("Tube");
        editor.findViewById(R.id.textViewSave).performClick();
        // A separate database object reads the stored contacts, and indexOf finds the editor's
        // contact among them by Contact.equals.
        List<Contact> saved = new FakeCallDatabase(RuntimeEnvironment.getApplication(), R.string.app_db_name, R.string.app_db_version).getContactsOrderedBy(null);
        assertEquals(65000, saved.get(saved.indexOf(editor.contact)).getPrimaryVideo().getSkipTime());
    }

    @Test
    public void storedYoutubeVideoShowsSkipTimeAndDeleteRemovesPlayer() {
        // A stored user contact whose video is YouTube id vidDog00001 with a skip time of 125000
        // ms.
        Contact contact = new Contact();
        contact.setSource(ContactSource.user);
        contact.setId("yt1");
        VideoRecord video = new VideoRecord();
        video.setId("vidDog00001");
        video.setType(VideoRecord.AttachmentType.youtube);
        video.setSkipTime(125000);
        contact.setVideo(video);
        ContactCRUDActivity editor = Robolectric.buildActivity(ContactCRUDActivity.class,
                new Intent().putExtra("contact", contact)).setup().get();
        idle();
        // 125000 ms is 125 s, shown as 02:05.
        assertEquals("02:05", ((TextView) editor.findViewById(R.id.textViewSeekTime)).getText().toString());
        assertEquals("vidDog00001", player(editor).getVideoId());
        // With a YouTube video the play/pause button is INVISIBLE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.buttonVideoPlayPause).getVisibility());

        // Deleting removes the youtube fragment, hides its container with GONE and shows the
        // add-video control again.
        editor.findViewById(R.id.idViewDelete).performClick();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("youtube"));
        assertEquals(View.GONE, editor.findViewById(R.id.youtubeView).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.viewAddVideo).getVisibility());
    }

    static YouTubePlayerSupportFragment.StandInPlayer player(ContactCRUDActivity editor) {
        // The youtube fragment holds the YouTubePlayerSupportFragment under youtube_fragment in
        // its child fragment manager; its player reports the video id and takes seeks.
        return ((YouTubePlayerSupportFragment) editor.getSupportFragmentManager().findFragmentByTag("youtube")
                .getChildFragmentManager().findFragmentById(R.id.youtube_fragment)).getPlayer();
    }
}
