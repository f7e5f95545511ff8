/*
 * Builds a path in the external storage root for a new video named "WhatsApp" plus a timestamp and
 * ".mp4", creating the root directory if needed but not the file itself.
 */
package net.brivabex.fakecalllib.media;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public class MediaPaths {

    public static final File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static final String newWhatsAppVideoPath() {
        File basePath = getExternalStorageDir();
        if ( !basePath.exists() ) {
            basePath.mkdirs();
        }
        // The pattern gives twelve digits with one-second resolution, so two calls within the same
        // second return the same path.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String timestamp = dateFormat.format(System.currentTimeMillis());
        File f = new File( basePath.getAbsolutePath()+ File.separator +"WhatsApp" + timestamp + ".mp4" );
        return f.getAbsolutePath();
    }

}
