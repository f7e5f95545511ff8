/*
 * Drives MainActivity's contact list under Robolectric and checks it through the ListView's
 * adapter. start() builds and resumes the activity and drains the main looper; row() and name()
 * then ask the adapter for a fresh row by position. The photo tests first store a user contact
 * with saveUser through the db field. They then poll with waitFor while that contact's photo is
 * loaded off the main thread.
 */
package net.brivabex.wsp.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.wsp.MainActivity;
import net.brivabex.wsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    FakeCallApplication app = (FakeCallApplication) RuntimeEnvironment.getApplication();
    FakeCallDatabase db = new FakeCallDatabase(app, R.string.app_db_name, R.string.app_db_version);
    MainActivity activity;
    ListView list;

    ListAdapter start() {
        // Idling runs work posted to the main thread during setup, so the list and its adapter are
        // read only after that work.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.listView);
        return list.getAdapter();
    }

    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    String name(int position) {
        return ((TextView) row(position).findViewById(R.id.idViewContactName)).getText().toString();
    }

    @Test
    public void showsContactRowsAdRowAtFourAndTrailingEmptyRow() {
        ListAdapter adapter = start();
        // Eight rows: six contacts, an ad row at position 4 and a last row at 7.
        assertEquals(8, adapter.getCount());
        // Null marks the ad row, which has no contact name view, so name(4) would throw.
        String[] names = {"Ava", "Ginna", "Helen", "Liling", null, "Grace", "Violet"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) assertEquals(names[i], name(i));
        }
        assertNotNull(row(4).findViewById(R.id.adView));
        assertEquals(4, adapter.getItemViewType(7));
        View helen = row(2);
        assertEquals("+1-999-9999-00", ((TextView) helen.findViewById(R.id.idViewContactNumber)).getText().toString());
        // Drawables from one resource share a ConstantState, so assertSame checks for the
        // contact_helen image without comparing pixels.
        assertSame(activity.getDrawable(R.drawable.contact_helen).getConstantState(),
                ((ImageView) helen.findViewById(R.id.imageViewPhoto)).getDrawable().getConstantState());

        View grace = row(5);
        assertEquals("Grace", ((Contact) grace.findViewById(R.id.idViewMakeVideoCall).getTag()).getName());
        // Drops intents started during setup, so the next one read comes from the click.
        shadowOf(activity).clearNextStartedActivities();
        grace.findViewById(R.id.idViewMakeVoiceCall).performClick();
        // Advances the looper clock 500 ms so that work the click posts with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("Grace", ((Contact) call.getSerializableExtra("contact")).getName());
        assertEquals("voice", call.getStringExtra("callType"));
    }

    @Test
    public void withAdsRemovedRowsHoldOnlyContactsAndTheEmptyRow() throws Exception {
        // Sets the application's private debugEnabled flag before the activity starts; the list
        // then has no ad row, so Grace and Violet move up to 4 and 5 and the type-4 last row moves
        // to 6.
        Field debug = FakeCallApplication.class.getDeclaredField("debugEnabled");
        debug.setAccessible(true);
        debug.setBoolean(app, true);
        ListAdapter adapter = start();
        assertEquals(7, adapter.getCount());
        assertEquals("Liling", name(3));
        assertEquals("Grace", name(4));
        assertEquals("Violet", name(5));
        assertEquals(4, adapter.getItemViewType(6));
    }

    /** Saves a user contact whose photo is at path, with a thumbnail path whose file is gone. */
    void saveUser(String name, File photoFile) throws Exception {
        // Clears the static videoDirectory by reflection so that a path from an earlier test is
        // not reused.
        Field dir = FakeCallDatabase.class.getDeclaredField("videoDirectory");
        dir.setAccessible(true);
        dir.set(null, null);
        Contact user = new Contact();
        user.setSource(ContactSource.user);
        user.setName(name);
        ContactPhoto photo = new ContactPhoto();
        photo.setPath(photoFile.getAbsolutePath());
        // gone-tmb.jpg is never created, so any thumbnail shown must be made from the photo.
        photo.setThumbnailPath(new File(app.getFilesDir(), "gone-tmb.jpg").getAbsolutePath());
        user.addPhoto(photo);
        db.saveContact(user, ContactSource.user);
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds, about 5 s; each round sleeps 50 ms for background threads, then
        // runs what they posted to the main looper. It returns quietly if the condition stays
        // false, leaving the asserts after it to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void userRowShowsThumbnailMadeInBackgroundFromItsPhoto() throws Exception {
        File photoFile = new File(app.getFilesDir(), "zoe.png");
        Files.copy(app.getResources().openRawResource(R.drawable.userprofile), photoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        saveUser("Zoe", photoFile);

        start();
        View zoeRow = row(7);
        assertEquals("Zoe", ((TextView) zoeRow.findViewById(R.id.idViewContactName)).getText().toString());
        ImageView photoView = zoeRow.findViewById(R.id.imageViewPhoto);
        waitFor(() -> photoView.getDrawable() != null);
        // Zoe is index 6 among the database's contacts; her stored thumbnail path must now name a
        // file made from her photo.
        File thumbnail = new File(db.getContactsOrderedBy(null).get(6).getThumbnail());
        assertTrue(thumbnail.exists());
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);

        // A row reused for another contact before Zoe's photo is loaded keeps that contact's photo.
        assertTrue(thumbnail.delete());
        // Her thumbnail is gone again, so binding row 7 starts a new job; the same view is rebound
        // to position 0 before that job ends.
        View reused = row(7);
        list.getAdapter().getView(0, reused, list);
        // The job is done once the file exists; the 200 ms and the idle let its result reach the
        // main thread, where it must not replace position 0's image.
        waitFor(thumbnail::exists);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.getDrawable(R.drawable.contact_emma).getConstantState(),
                ((ImageView) reused.findViewById(R.id.imageViewPhoto)).getDrawable().getConstantState());
    }

    @Test
    public void userRowWithMissingPhotoShowsPlaceholderAndError() throws Exception {
        saveUser("Yan", new File(app.getFilesDir(), "gone.png"));
        start();
        ImageView photoView = row(7).findViewById(R.id.imageViewPhoto);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && photoView.getDrawable() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ohhh"));
        assertEquals(R.drawable.userprofile, shadowOf(photoView.getDrawable()).getCreatedFromResId());
    }
}
