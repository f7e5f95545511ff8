/*
 * Tests photo import and the bitmap and file helpers under Robolectric. image writes a blank
 * bitmap of the given size through FileUtil.saveBitmap. size reads an image's dimensions back
 * through BitmapUtil.getBitmapSize, as text in the form "1200x900".
 */
package net.brivabex.bitmap;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.task.ImageImportTask;
import net.brivabex.file.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BitmapImportTest {
    final Context app = RuntimeEnvironment.getApplication();

    File image(String name, int w, int h) {
        File f = new File(app.getCacheDir(), name);
        // saveBitmap must report success, or the fixture stops the test here.
        assertTrue(FileUtil.saveBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565), f));
        return f;
    }

    String size(String path) {
        return BitmapUtil.getBitmapSize(app, Uri.parse(path)).toString();
    }

    @Test
    public void photoImportScalesImageAndMakesThumbnail() {
        Contact contact = new Contact();
        Uri picked = Uri.fromFile(image("big.jpg", 1600, 1200));
        // A null result goes with a successful import, since the contact's photo path is set
        // afterwards.
        assertNull(new ImageImportTask(app, contact).importImage(new Intent().setData(picked)));
        // The 4:3 shape is kept. The photo is 0.75 of 1600x1200, which is 1200x900, and the
        // thumbnail is 0.25, which is 400x300.
        assertEquals("1200x900", size(contact.getPhoto().getPath()));
        assertEquals("400x300", size(contact.getPhoto().getThumbnailPath()));
    }

    @Test
    public void exifRotationAndFileErrors() throws Exception {
        File photo = image("turned.jpg", 800, 600);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // setAttribute takes strings, so the orientation constant is written as its decimal text.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Asked for 400, an 800x600 image comes back as 300x400. That matches halving it to
        // 400x300 and then turning it a quarter turn for the EXIF tag.
        Bitmap b = BitmapUtil.loadScaledBitmap(app, Uri.fromFile(photo), 400);
        assertEquals("300x400", b.getWidth() + "x" + b.getHeight());

        assertEquals(photo.getAbsolutePath(), FileUtil.getFilePath(app, Uri.fromFile(photo)));
        // No provider is registered for the authority none, so no path is found.
        assertNull(FileUtil.getFilePath(app, Uri.parse("content://none/1")));
        // This provider's query returns a cursor with the requested columns but no rows, covering
        // a content URI that matches nothing.
        ShadowContentResolver.registerProviderInternal("empty", new ContentProvider() {
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // An empty cursor also gives no path.
        assertNull(FileUtil.getFilePath(app, Uri.parse("content://empty/1")));
        try {
            // A file that was never written makes loading throw IOException, and the test fails if
            // nothing is thrown.
            BitmapUtil.loadScaledBitmap(app, Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")), 400);
            fail();
        } catch (IOException expected) {
        }
        // The target's parent is a regular file, so the save cannot happen and returns false.
        assertFalse(FileUtil.saveBitmap(b, new File(photo, "x.jpg")));
    }
}
