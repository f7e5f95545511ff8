/*
 * Copies an input stream into a file; for videos it also grabs a frame and saves it as a JPEG
 * thumbnail in the FakeCallDatabase video directory, returning a ContactPhoto that describes it.
 * Any failure is logged and rethrown wrapped in an IOException. The output streams are closed and
 * the retriever is released in finally blocks. Neither method closes the input stream, so the
 * caller must do it.
 */
package net.brivabex.fakecalllib.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.util.Logger;

public class MediaWriter {

    /**
     * Copies in 1 KB chunks until read returns -1; FileOutputStream truncates any existing file at
     * this path.
     */
    public void copyStreamToFile( InputStream is, File file ) throws IOException {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
            }

            fos.flush();
        } catch ( Exception e ) {
            Logger.error(MediaWriter.class.getSimpleName(), "write image failed:" + e.getMessage(), e);
            // Because Exception is caught, runtime errors also reach the caller as IOException.
            throw new IOException(e);

        } finally {
            if ( fos != null ) {
                fos.close();
            }
        }
    }

    /**
     * The whole video is written before MediaMetadataRetriever opens it, because the retriever
     * reads from the file path rather than the stream.
     */
    public ContactPhoto writeVideo( Context context, InputStream is, File file, VideoRecord videoRecord ) throws IOException {
        FileOutputStream fos = null;
        FileOutputStream tos = null;
        MediaMetadataRetriever retriever = null;
        ContactPhoto thumbnail = null;
        try
        {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
                fos.flush();
            }

            fos.flush();

            thumbnail = new ContactPhoto();
            thumbnail.setTime( System.currentTimeMillis() );
            // The thumbnail ID is the video ID plus "tmb", and it also names the JPEG file.
            thumbnail.setId( videoRecord.getId()+"tmb" );
            Bitmap bitmap = null;
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // frame time is capped at 10 seconds
            int seconds = 10;
            // METADATA_KEY_DURATION is in milliseconds.
            int durationSeconds = Integer.parseInt(duration) / 1000;
            // Example: a 4.5 s video gives durationSeconds 4 by integer division, so the frame at
            // 4 s is taken; a 60 s video uses the 10 s frame.
            if ( durationSeconds <= 10 ) {
                seconds = durationSeconds;
            }
            // getFrameAtTime takes microseconds, hence the factor 1000000.
            bitmap=retriever.getFrameAtTime(seconds*1000000);
            File thumbnailFile = new File( FakeCallDatabase.getVideoDirectory(context)+ File.separator + thumbnail.getId() + ".jpg");
            tos = new FileOutputStream(thumbnailFile);
            // JPEG quality is 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, tos);
            tos.flush();
            thumbnail.setPath( thumbnailFile.getAbsolutePath() );

        } catch ( Exception e ) {
            Logger.error(MediaWriter.class.getSimpleName(), "write video:" + e.getMessage(), e);
            throw new IOException(e);

        } finally {
            if( fos != null ) {
                fos.close();
            }
            if ( tos != null ) {
                tos.close();
            }
            if ( retriever != null ) {
                retriever.release();
            }
        }
        // Only reached on success, by which point the thumbnail's path has been set.
        return thumbnail;
    }

}
