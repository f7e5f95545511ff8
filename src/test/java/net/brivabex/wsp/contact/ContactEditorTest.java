/*
 * Robolectric tests of ContactCRUDActivity, the contact editor. Each test opens it with an intent
 * or a contact extra, edits fields and answers its started activities through answer. It then
 * checks the stored contact, the editor's in-memory contact, dialogs and toasts. gallery registers
 * a content provider and an input stream so an imported Uri reports the type held in mime and the
 * size held in size; tests set both before each import. user saves a user contact whose video is a
 * real file, and stored reads a contact back by uid.
 */
package net.brivabex.wsp.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.youtube.YoutubeListActivity;
import net.brivabex.telephony.DeviceIds;
import net.brivabex.wsp.MainActivity;
import net.brivabex.wsp.MainApplication;
import net.brivabex.wsp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ContactEditorTest {
    Application app = RuntimeEnvironment.getApplication();
    FakeCallDatabase db = new FakeCallDatabase(app, R.string.app_db_name, R.string.app_db_version);
    ContactCRUDActivity editor;
    /**
     * Read by the gallery provider on each call, so changing it between imports changes what the
     * next import sees.
     */
    String mime;
    /**
     * Returned in the single OpenableColumns.SIZE row of every query, whatever the actual stream
     * length.
     */
    long size;

    @Before
    public void freshVideoDirectory() throws Exception {
        Field dir = FakeCallDatabase.class.getDeclaredField("videoDirectory");
        dir.setAccessible(true);
        dir.set(null, null);
    }

    void open(Intent i) { editor = Robolectric.buildActivity(ContactCRUDActivity.class, i).setup().get(); }

    void open(Contact c) { open(new Intent().putExtra("contact", c)); }

    View view(int id) { return editor.findViewById(id); }

    void type(int id, String text) { ((EditText) view(id)).setText(text); }

    void click(int id) { view(id).performClick(); idle(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Clicks the button that asks for a result, answers it with data and waits for any import task. */
    Intent answer(int id, Intent data) throws Exception {
        click(id);
        Intent request = shadowOf(editor).getNextStartedActivity();
        // -1 is Activity.RESULT_OK, so the editor handles data as a successful pick.
        shadowOf(editor).receiveResult(request, -1, data);
        // Waits up to 200 times 25 ms, about 5 s, while a ProgressDialog is the latest dialog and
        // still showing. It stops at once if the import showed none or has dismissed it.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
        // Returns the request so a test can check which activity was asked for.
        return request;
    }

    void press(int button) { ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick(); idle(); }

    String alertTitle() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString(); }

    File file(String name) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        // Writes 10 zero bytes so the file exists with a nonzero length.
        Files.write(f.toPath(), new byte[10]);
        return f;
    }

    Contact user(String name) throws Exception {
        Contact c = new Contact();
        c.setSource(ContactSource.user);
        c.setName(name);
        c.setNumber("555");
        VideoRecord v = new VideoRecord();
        // old.mp4 stays the primary video in the failing-import test, which checks the path
        // suffix.
        v.setPath(file("old.mp4").getAbsolutePath());
        c.setVideo(v);
        db.saveContact(c, c.getSource());
        return c;
    }

    Contact stored(String uid) {
        // get(0) throws if no row matches, so callers pass only uids known to be stored.
        return db.queryContacts(new String[]{"uid"}, new String[]{uid}, null).get(0);
    }

    /** Gallery content: a provider answers type and size; the stream is registered per Uri. */
    Uri gallery(String name, byte[] content) {
        // The provider ignores the Uri. getType returns mime, and every query returns one row
        // holding size.
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return mime; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.SIZE});
                c.addRow(new Object[]{size});
                return c;
            }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Uri uri = Uri.parse("content://gallery/" + name);
        // The content comes from this registered stream, while type and size come from the
        // provider.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    @Test
    public void addSavesNewUserContactThatTheListShows() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.fab).performClick();
        // Opens the editor with the very intent the floating button started, so it begins as an
        // add.
        open(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("Add contact", editor.getTitle().toString());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Registers an activity for ACTION_VIDEO_CAPTURE so the capture intent resolves. answer
        // then returns cam.mp4 as its result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        answer(R.id.imageViewAddVideo, new Intent().setData(Uri.fromFile(file("cam.mp4"))));
        type(R.id.editTextName, "Zoe");
        type(R.id.editTextNumber, "+1 222");
        click(R.id.textViewSave);
        assertTrue(editor.isFinishing());

        // Pausing and resuming the main activity is the path the test uses to get the saved
        // contact into the list.
        main.pause().resume();
        idle();
        ListView list = main.get().findViewById(R.id.listView);
        String shown = "";
        // Rows are built through the adapter rather than read from children, so off-screen rows
        // count too. Rows without a name view add nothing, and the trailing comma stops a longer
        // name from matching.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.idViewContactName);
            shown += row == null ? "" : ((TextView) row).getText() + ",";
        }
        assertTrue(shown, shown.contains("Zoe,"));
    }

    @Test
    public void saveAsksForNameThenVideo() {
        open(new Intent());
        // The count is taken first so the last assertion proves nothing was saved along the way.
        int before = db.getContactsOrderedBy(null).size();
        click(R.id.textViewSave);
        assertTrue(alertTitle().startsWith("Please give this contact a name"));

        type(R.id.editTextName, "Zoe");
        click(R.id.textViewSave);
        assertEquals("No video", alertTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("video/*", shadowOf(editor).getNextStartedActivity().getType());
        assertEquals(before, db.getContactsOrderedBy(null).size());
    }

    @Test
    public void galleryPhotoIsCopiedScaledAndShown() throws Exception {
        open(user("Ann"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2400 by 1000 PNG. The stored photo is expected at width 1200 (2400 / 2) and the
        // thumbnail at width 400 (2400 / 6).
        Bitmap.createBitmap(2400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        answer(R.id.imageViewPhoto, new Intent().setData(gallery("photo", png.toByteArray())));

        ContactPhoto photo = editor.contact.getPhoto();
        assertTrue(photo.getPath().startsWith(FakeCallDatabase.getVideoDirectory(app)));
        assertEquals(1200, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals(400, BitmapFactory.decodeFile(photo.getThumbnailPath()).getWidth());
        assertNotNull(((ImageView) view(R.id.imageViewPhoto)).getDrawable());
        // The photo frame's background is expected to be removed once a photo is shown.
        assertNull(view(R.id.llImaveViewPhoto).getBackground());
    }

    @Test
    public void galleryVideoIsCopiedWithThumbnailFrame() throws Exception {
        open(user("Ann"));
        size = 200 * 1024;
        // The copy is named after the import time: frames are set for the next 10 s of names.
        String name = FakeCallDatabase.getVideoDirectory(app) + File.separator + DeviceIds.get(app, DeviceIds.DeviceIdType.IMEI) + "v";
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The frame is taken at 10 s, or at the end of a shorter clip.
        String[][] clips = {{"video/mp4", "mp4", "30000", "10000000"}, {"video/3gpp", "3gpp", "4000", "4000000"}};
        for (String[] clip : clips) {
            mime = clip[0];
            Uri uri = gallery(clip[1], new byte[4096]);
            // This registers 10000 paths per clip, one for each millisecond.
            for (long t = System.currentTimeMillis(), end = t + 10000; t < end; t++) {
                ShadowMediaMetadataRetriever.addMetadata(name + t + "." + clip[1], MediaMetadataRetriever.METADATA_KEY_DURATION, clip[2]);
                // Frame times are microseconds. 10000000 is 10 s into the 30000 ms clip, and
                // 4000000 is the end of the 4000 ms clip.
                ShadowMediaMetadataRetriever.addFrame(name + t + "." + clip[1], Long.parseLong(clip[3]), frame);
            }
            answer(R.id.imageViewAddGallery, new Intent().setData(uri));

            VideoRecord video = editor.contact.getPrimaryVideo();
            assertTrue(video.getPath().startsWith(name) && video.getPath().endsWith(clip[1]));
            // The 4096 registered bytes must be copied unchanged.
            assertEquals(4096, new File(video.getPath()).length());
            assertTrue(new File(video.getThumbnail().getPath()).exists());
        }
        // Once a video is set, the add-video panel is hidden rather than gone.
        assertEquals(View.INVISIBLE, view(R.id.viewAddVideo).getVisibility());
    }

    @Test
    public void galleryVideoThatFailsKeepsTheOldOne() throws Exception {
        open(user("Ann"));
        // Each row holds the reported type, the reported size in bytes and the expected alert
        // title.
        String[][] cases = {{"video/x-msvideo", "200000", "Video not supported"},
                {"video/mp4", "50000", "Video too large"}, {"video/3gpp", "157286401", "Video too large"},
                {"video/x-matroska", "102400", "Something went wrong"}};
        for (String[] c : cases) {
            mime = c[0];
            size = Long.parseLong(c[1]);
            answer(R.id.imageViewAddGallery, new Intent().setData(gallery(c[1], new byte[10])));
            assertEquals(c[2], alertTitle());
        }
        // After all four failed imports, the primary video is still the one user() stored.
        assertTrue(editor.contact.getPrimaryVideo().getPath().endsWith("old.mp4"));
    }

    @Test
    public void youtubeResultBecomesThePrimaryVideo() throws Exception {
        open(user("Ann"));
        // The request goes to the list activity. A videoId result makes a video of type youtube
        // the primary one.
        Intent list = answer(R.id.imageViewAddYouTube, new Intent().putExtra("videoId", "abc"));
        assertEquals(YoutubeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("abc", editor.contact.getPrimaryVideo().getId());
        assertEquals(VideoRecord.AttachmentType.youtube, editor.contact.getPrimaryVideo().getType());
        // 800 ms lets the delayed switch from the video view to the embedded player happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, view(R.id.youtubeView).getVisibility());
        assertEquals(View.GONE, view(R.id.videoView).getVisibility());

        Contact picked = user("YT");
        picked.getPrimaryVideo().setId("xyz");
        picked.setPhoto(new ContactPhoto());
        // A picked contact in the result supplies the video id, and the photo list still holds
        // exactly one photo.
        answer(R.id.imageViewAddYouTube, new Intent().putExtra("contact", picked));
        assertEquals("xyz", editor.contact.getPrimaryVideo().getId());
        assertEquals(1, editor.contact.getPhotos().size());
    }

    @Test
    public void backWithChangesAsksCancelOrSave() throws Exception {
        Contact c = user("Ann");
        open(c);
        type(R.id.editTextName, "Bea");
        click(R.id.textViewCancel);
        assertEquals("Contact changed", alertTitle());
        // Neutral discards the change, so the stored name stays the old one.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(editor.isFinishing());
        assertEquals("Ann", stored(c.getUid()).getName());

        open(c);
        type(R.id.editTextName, "Bea");
        click(R.id.textViewCancel);
        // Positive saves the edited name before finishing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals("Bea", stored(c.getUid()).getName());

        open(c);
        // With nothing changed, cancel finishes without asking.
        click(R.id.textViewCancel);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteClearsUserVideoAndBundledContactRefuses() throws Exception {
        open(user("Ann"));
        click(R.id.idViewDelete);
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertNull(editor.contact.getPrimaryVideo());
        assertEquals(View.VISIBLE, view(R.id.viewAddVideo).getVisibility());

        // A bundled contact read from the database by its uid. Its photo and video must refuse
        // deletion.
        open(stored("uid-emma"));
        click(R.id.imageViewPhoto);
        assertEquals(app.getString(R.string.alert_not_allow_delete_asset_photo), ShadowToast.getTextOfLatestToast());
        // No picker is started for a bundled photo.
        assertNull(shadowOf(editor).getNextStartedActivity());
        click(R.id.idViewDelete);
        assertEquals(app.getString(R.string.alert_not_allow_delete_asset_video), ShadowToast.getTextOfLatestToast());
        assertNotNull(editor.contact.getPrimaryVideo());
    }

    @Test
    public void unloadableVideoOffersAReportMail() {
        Contact c = stored("uid-emma");
        // With its videos cleared, the contact's video cannot be loaded, which is expected to
        // bring up the Error alert.
        c.clearVideos();
        open(c);
        assertEquals("Error", alertTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        String mail = shadowOf(editor).getNextStartedActivity().getDataString();
        assertTrue(mail.startsWith("mailto:"));
        // The report mail must include the text returned by describeStorage.
        assertTrue(mail.contains(((MainApplication) app).describeStorage()));
    }
}
