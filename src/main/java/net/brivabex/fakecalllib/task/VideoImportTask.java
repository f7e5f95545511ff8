/*
 * Imports a picked video off the UI thread behind a non-cancelable progress dialog. importVideo
 * opens the content URI and names the file from a DeviceIds value, "v" and the current time, with
 * an extension taken from the MIME type. It then hands the stream to MediaWriter, which writes the
 * video and its thumbnail. On success the contact's videos are cleared and replaced by the new
 * record. isVideoFormatSupported and isSizeInRange check the same Intent separately, and the size
 * read by getVideoSize is cached in the task.
 */
package net.brivabex.fakecalllib.task;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.media.MediaWriter;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.telephony.DeviceIds;
import net.brivabex.util.Logger;

public class VideoImportTask extends AsyncTask {

    static final String logTag = VideoImportTask.class.getSimpleName();
    /**
     * -1 marks the size as not yet read; getVideoSize queries again whenever the value is zero or
     * less.
     */
    private long videoSize = -1;
    ProgressDialog progressDialog;
    Context context;
    Contact contact;

    public VideoImportTask(Context context, Contact contact) {
        this.context = context;
        this.contact = contact;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first Intent is read by importVideo.
        return importVideo((Intent[]) params);
    }

    protected void onPreExecute() {
        progressDialog =
                new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(context.getString(R.string.video_processing));
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected String importVideo(Intent... intents) {
        String message = null;
        InputStream is = null;
        try {
            VideoRecord video = new VideoRecord();
            Uri uri = intents[0].getData();
            is = context.getContentResolver().openInputStream(uri);
            video.setTime( System.currentTimeMillis() );
            video.setId( DeviceIds.get(context.getApplicationContext(), DeviceIds.DeviceIdType.IMEI) + "v" + System.currentTimeMillis() );

            ContentResolver contentResolver = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension follows the MIME type the resolver reports, e.g. video/mp4 gives mp4,
            // and it becomes the file suffix.
            String extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
            video.setExtension( extension );
            File file = new File(FakeCallDatabase.getVideoDirectory(context)+File.separator+video.getId()+"."+video.getExtension() );

            MediaWriter mediaWriter = new MediaWriter();
            // writeVideo reads the stream to its end but leaves closing it to the finally block
            // here.
            ContactPhoto thumbnail = mediaWriter.writeVideo( context, is, file, video );
            video.setThumbnail( thumbnail );

            video.setPath( file.getAbsolutePath() );

            // Clearing happens only after the video and thumbnail are written, so a failure leaves
            // the contact's previous videos untouched.
            contact.clearVideos();
            contact.setVideo(video);

        } catch (Exception e) {
            // The returned message carries the full stack trace as well as the exception message.
            message = "Video processing failed:" + e.getMessage()+"\n"+Log.getStackTraceString(e)+"\n";
            Logger.error(logTag, message, e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return message;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissProgress( (String) result );
    }

    /**
     * Accepts 3gpp, 3gp, mp4 and mkv regardless of case. Any exception, such as toLowerCase on a
     * null extension, is logged and gives false.
     */
    public boolean isVideoFormatSupported( Intent data ) {
        try {
            Uri uri = data.getData();
            ContentResolver contentResolver = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
            switch ( extension.toLowerCase() ) {
                case "3gpp" :
                case "3gp" :
                case "mp4" :
                case "mkv" :
                    return true;
            }
            return false;
        } catch ( Exception e ) {
            Logger.error(logTag, "get mime error "+e.getMessage(), e);
        }
        return false;
    }

    // accepts videos between 100 KB and 150 MB
    public boolean isSizeInRange(Intent data) {
        videoSize = getVideoSize( data );
        Logger.debug( logTag, "selected video size "+videoSize );
        // Limits are 102400 and 157286400 bytes; e.g. a 50 KB file of 51200 bytes is rejected, as
        // is a 200 MB one.
        return videoSize <= 150*1024*1024 & videoSize >= 100*1024;
    }

    // the size is queried once and cached afterwards
    public long getVideoSize( Intent data ) {
        // The cache is per task, so once a positive size is stored, later calls return it even for
        // a different Intent.
        if ( videoSize <= 0 ) {
            Uri uri = data.getData();
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            // OpenableColumns.SIZE holds the byte count the provider reports for the URI.
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row of the query result is read.
            returnCursor.moveToFirst();
            videoSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
        }
        return videoSize;
    }

    /**
     * The message argument is ignored; only the dialog is dismissed and released.
     */
    protected void dismissProgress(String message) {
        progressDialog.dismiss();
        progressDialog = null;
    }
}
