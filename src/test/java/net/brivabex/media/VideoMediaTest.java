/*
 * Checks the path made for a new video and the values VideoMetadata reads. Metadata is registered
 * on Robolectric's MediaMetadataRetriever shadow for the file's URI before VideoMetadata reads it.
 */
package net.brivabex.media;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import net.brivabex.fakecalllib.media.MediaPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoMediaTest {
    @Test
    public void newVideoPathAndItsMetadata() {
        Context app = RuntimeEnvironment.getApplication();
        // The path must lie directly in the external storage directory.
        File video = new File(MediaPaths.newWhatsAppVideoPath());
        assertEquals(Environment.getExternalStorageDirectory(), video.getParentFile());
        // The file name is the fixed prefix followed by exactly twelve digits and .mp4.
        assertTrue(video.getName().matches("WhatsApp\\d{12}\\.mp4"));

        Uri uri = Uri.fromFile(video);
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "720");
        // This height is not a number, to show what VideoMetadata does with a value it cannot
        // parse.
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "n/a");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_ROTATION, "90");
        VideoMetadata metadata = new VideoMetadata(app, uri);
        // Width 720 and rotation 90 are read as given. The unparsable height becomes 0.
        assertEquals("720x0 90", metadata.getWidth() + "x" + metadata.getHeight() + " " + metadata.getRotation());
        // Nothing is registered for the emma720p raw resource, so its width reads 0.
        assertEquals(0, new VideoMetadata(app, net.brivabex.R.raw.emma720p).getWidth());
    }
}
