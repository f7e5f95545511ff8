/*
 * Imports a picked image off the UI thread while a non-cancelable progress dialog is shown. The
 * first Intent's content URI is copied into the video directory under the contact's photo ID. If
 * the image's longest side exceeds 1200 it is rescaled, and a 400-size thumbnail is written beside
 * it. Both paths are then stored in the contact's ContactPhoto. The contact is changed in place,
 * and the task returns null on success or an error message, after which onPostExecute closes the
 * dialog.
 */
package net.brivabex.fakecalllib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;

import net.brivabex.bitmap.BitmapSize;
import net.brivabex.bitmap.BitmapUtil;
import net.brivabex.file.FileUtil;
import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.media.MediaWriter;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.telephony.DeviceIds;
import net.brivabex.util.Logger;

public class ImageImportTask extends AsyncTask {

    static final String logTag = ImageImportTask.class.getSimpleName();
    Contact contact;
    ProgressDialog progressDialog;
    Context context;

    public ImageImportTask(Context context, Contact contact) {
        this.context = context;
        this.contact = contact;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return importImage((Intent[]) params);
    }

    /**
     * Runs on the UI thread before doInBackground; the user cannot dismiss the dialog, so it stays
     * until onPostExecute.
     */
    protected void onPreExecute() {
        progressDialog =
                new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(context.getString(R.string.updating_contact));
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public String importImage(Intent... intents) {
        String message = null;
        InputStream is = null;
        try {
            ContactPhoto photo = contact.getPhoto();
            // An existing photo keeps its ID, so importing again overwrites the same image and
            // thumbnail files.
            if ( photo == null ) {
                photo = new ContactPhoto();
                photo.setTime( System.currentTimeMillis());
                // The ID is the DeviceIds value, "p" and the current millis; it names both the
                // image file and, with "tmb", the thumbnail.
                photo.setId( DeviceIds.get(context, DeviceIds.DeviceIdType.IMEI) + "p" + System.currentTimeMillis() );
                contact.setPhoto(photo);
            }
            Uri uri = intents[0].getData();
            File file = new File(FakeCallDatabase.getVideoDirectory(context)+File.separator+photo.getId()+".jpg");
            is = context.getContentResolver().openInputStream(uri);
            MediaWriter mediaWriter = new MediaWriter();
            mediaWriter.copyStreamToFile(is, file);

            // From here on BitmapUtil reads the copied file through its absolute path, not the
            // original content URI.
            Uri newUri = Uri.parse( file.getAbsolutePath() );
            BitmapSize bitmapSize = BitmapUtil.getBitmapSize(context, newUri);
            Logger.info(logTag, "Get selected image "+bitmapSize );
            // Example: a 3000x2000 image has a largest side over 1200, so it is reloaded through
            // loadScaledBitmap with 1200 and saved over the copy; an 800x600 image stays as
            // copied.
            if ( bitmapSize.getLargestSide() > 1200 ) {
                Bitmap resized = BitmapUtil.loadScaledBitmap(context, newUri, 1200);
                Logger.info(logTag, "new bitmap dimension "+resized.getWidth()+" "+resized.getHeight() );
                FileUtil.saveBitmap( resized, file );
            }
            File thumbnailFile = new File(FakeCallDatabase.getVideoDirectory(context)+File.separator+photo.getId()+"tmb.jpg");
            // The thumbnail is loaded from the same file after any resize, so it comes from the
            // saved version.
            Bitmap thumbnail = BitmapUtil.loadScaledBitmap(context, newUri, 400);
            FileUtil.saveBitmap(thumbnail, thumbnailFile);
            // Paths are set only after every write succeeded, so a failure leaves the photo's
            // earlier paths in place.
            photo.setPath( file.getAbsolutePath() );
            photo.setThumbnailPath( thumbnailFile.getAbsolutePath() );
        } catch (Exception e) {
            // Prefixing "" keeps the result non-null even when getMessage returns null, so a
            // failure is never mistaken for success.
            message = "" + e.getMessage();
            Logger.error(logTag, "Read image failed:" + e.getMessage(), e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        System.gc();
        return message;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissProgress((String) result);
    }

    /**
     * The message is not used; only the dialog is closed and released.
     */
    protected void dismissProgress(String message) {
        progressDialog.dismiss();
        progressDialog = null;
    }

}
