/*
 * Tests the YouTube picker and preview screens against YoutubeDataServer, a local stub that runs
 * for the whole class. picker resets the video directory and opens the picker from a freshly set
 * up contact editor. search runs an action, then sleeps and idles the main looper until the query
 * layout is no longer visible. The tests cover typed queries, a tapped suggestion, a query with no
 * results, the highlights shown for an empty query, the preview's call overlay across a recreate,
 * and adding a video from a list row that a later search reused.
 */
package net.brivabex.fakecalllib.youtube;

import static net.brivabex.wsp.contact.ContactYoutubeTest.ids;
import static net.brivabex.wsp.contact.ContactYoutubeTest.openPicker;
import static net.brivabex.wsp.contact.ContactYoutubeTest.searchView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.net.URI;
import java.util.Arrays;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.stubs.AppServer;
import net.brivabex.stubs.YoutubeDataServer;
import net.brivabex.wsp.contact.ContactCRUDActivity;
import net.brivabex.wsp.contact.ContactYoutubeTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchTest {
    static YoutubeDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from the youtube_api_root setting, so requests the app sends to that root
        // reach this stub.
        server = new YoutubeDataServer(URI.create(AppServer.setting("youtube_api_root")).getPort());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static YoutubeListActivity picker() throws Exception {
        // freshVideoDirectory is an instance method, so a new ContactYoutubeTest is made just to
        // run it.
        new ContactYoutubeTest().freshVideoDirectory();
        return openPicker(Robolectric.buildActivity(ContactCRUDActivity.class).setup().get());
    }

    /** Runs a search action and waits until its results are shown. */
    static void search(YoutubeListActivity picker, Runnable action) throws InterruptedException {
        action.run();
        View queryLayout = picker.findViewById(R.id.viewQueryLayout);
        // Polls up to 100 times at 100 ms each, about ten seconds in all, while the query layout
        // stays visible.
        for (int i = 0; i < 100 && queryLayout.getVisibility() == View.VISIBLE; i++) {
            // Sleeping gives the request thread time to finish. Idling then runs whatever it has
            // posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any callbacks posted by the last step of the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queriesAndSuggestionsFillListAndEmptyQueryShowsHighlights() throws Exception {
        YoutubeListActivity picker = picker();
        SearchView searchView = searchView(picker);
        ListView results = picker.findViewById(R.id.listVideoView);

        search(picker, () -> searchView.setQuery("cat", true));
        // The stub answers "cat" with these two ids in this order. While results show, the
        // highlights panel is hidden.
        assertEquals(Arrays.asList("vidCat00001", "vidCat00002"), ids(results));
        assertEquals(View.GONE, picker.findViewById(R.id.fragmentYoutubeHighLight).getVisibility());

        // "Relaxing music", as a tap on the suggestion list reports it
        AutoCompleteTextView box = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the suggestion list's click listener directly with position and id 2, instead of
        // performing a real tap.
        search(picker, () -> box.getOnItemClickListener().onItemClick(null, null, 2, 2));
        assertEquals(Arrays.asList("vidMusic001", "vidMusic002"), ids(results));

        search(picker, () -> searchView.setQuery("zebra", true));
        // A query the stub has no videos for leaves the list empty.
        assertTrue(ids(results).isEmpty());

        // Clearing the query without submitting it brings back the highlights panel, with three
        // rows from the stub.
        searchView.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fragmentYoutubeHighLight).getVisibility());
        assertEquals(3, ids((ListView) picker.findViewById(R.id.listHighlightVideoView)).size());
    }

    @Test
    public void previewPlaysVideoUnderCallOverlayUntilHangUp() throws Exception {
        YoutubeListActivity picker = picker();
        ((ListView) picker.findViewById(R.id.listHighlightVideoView)).getChildAt(1).findViewById(R.id.viewPreviewYt).performClick();
        // The preview screen is built from the intent that the preview button on the second
        // highlight row started.
        ActivityController<YoutubePreviewActivity> screen = Robolectric.buildActivity(YoutubePreviewActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        // Turning the screen keeps one player fragment.
        YoutubePreviewActivity call = screen.recreate().get();
        assertEquals(1, call.getSupportFragmentManager().getFragments().size());

        // The player is found in the child fragment manager of the fragment tagged fragmentOnCall.
        YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment) call.getSupportFragmentManager()
                .findFragmentByTag("fragmentOnCall").getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals("vidCall0001", player.getPlayer().getVideoId());
        View hangUp = call.findViewById(R.id.idViewHangupCall);
        ViewGroup root = call.findViewById(R.id.youtubeRoot);
        // The view holding the hang-up button must be the second child of youtubeRoot, so it is
        // drawn over the first child.
        assertEquals(1, root.indexOfChild((View) hangUp.getParent()));

        hangUp.performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void rowReusedByNextSearchAddsItsNewVideo() throws Exception {
        YoutubeListActivity picker = picker();
        SearchView searchView = searchView(picker);
        ListView results = picker.findViewById(R.id.listVideoView);
        search(picker, () -> searchView.setQuery("cat", true));
        // The second search refills the list, so the first row's view now shows a result from the
        // jazz search.
        search(picker, () -> searchView.setQuery("jazz", true));

        results.getChildAt(0).findViewById(R.id.viewAddYt).performClick();
        // The picker hands the contact back in its result intent. It must carry the added row's
        // video id and a photo.
        Contact picked = (Contact) shadowOf(picker).getResultIntent().getSerializableExtra("contact");
        assertEquals("vidMusic002", picked.getPrimaryVideo().getId());
        assertNotNull(picked.getPhoto());
    }
}
