/*
 * Shows contact photos in ImageViews and answers whether contacts differ or have media. setPhoto
 * shows asset photos by resource id and user or drm photos from an existing thumbnail at once;
 * otherwise it starts a PhotoLoadTask. That task decodes the thumbnail in the background, or
 * scales the full photo, writes it as a new thumbnail file and saves the contact through the
 * database, then on the main thread sets the bitmap only if the view's tag is still the same
 * contact object. showPhoto works synchronously instead, with no tag and no task, while differs,
 * hasPhoto and hasAttachment check fields and file existence.
 */
package net.brivabex.fakecalllib.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.brivabex.bitmap.BitmapUtil;
import net.brivabex.file.FileUtil;
import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.util.Logger;

public class ContactPhotos {

    /**
     * Passes -1, which means no placeholder: a failed background load then leaves the view's image
     * as it was.
     */
    public static void setPhoto(Context context,
                                FakeCallDatabase storage,
                                ImageView imageView,
                                Contact contact)
    {
        setPhoto(context, storage, imageView, -1, contact);
    }

    public static void setPhoto(Context context,
                                FakeCallDatabase storage,
                                ImageView imageView,
                                int placeHolderResId,
                                Contact contact)
    {
        // PhotoLoadTask is an inner class, so tasks need an enclosing instance; one shared
        // instance is made on the first call.
        if (instance == null) instance = new ContactPhotos();
        // Null or GONE views are skipped entirely, without setting the tag or starting a load.
        if (imageView != null && imageView.getVisibility() != View.GONE) {
            // The view remembers the contact it shows last, so an earlier load for a reused view
            // does not overwrite it.
            imageView.setTag(contact);
            boolean loaded = true;
            ContactPhoto contactPhoto = contact.getPhoto();
            switch (contact.getSource()) {
                case asset:
                    imageView.setImageResource(contact.getPhoto().getResourceId());
                    break;
                case drm:
                case user:
                    // Only the thumbnail is shown here, if its file exists; without one, the
                    // background load makes it from the full photo.
                    String path = contactPhoto == null ? null : contactPhoto.getThumbnailPath();
                    if (path != null && new File(path).exists()) {
                        imageView.setImageURI(Uri.parse(path));
                    } else {
                        loaded = false;
                    }
                    break;
                default:
                    loaded = false;
                    break;
            }
            // Not loaded means a user or drm contact without an existing thumbnail file, which
            // goes to the background load.
            if (!loaded) {
                instance.loadPhotoAsync(context, storage, imageView, placeHolderResId, contact);
            }
        }
    }

    /**
     * Unlike setPhoto, this falls back to the full photo path when there is no thumbnail path, and
     * shows a placeholder instead of loading in the background.
     */
    public static void showPhoto(Context context,
                                 ImageView imageView,
                                 int placeHolderResId,
                                 Contact contact)
    {
        if (imageView != null && imageView.getVisibility() != View.GONE) {
            ContactPhoto contactPhoto = contact.getPhoto();
            try {
                switch (contact.getSource()) {
                    case asset:
                        imageView.setImageResource(contact.getPhoto().getResourceId());
                        break;
                    case drm:
                    case user:
                        String path = contactPhoto == null ? null :
                                contactPhoto.getThumbnailPath() != null ? contactPhoto.getThumbnailPath() : contactPhoto.getPath();
                        if (path != null && new File(path).exists()) {
                            imageView.setImageURI(Uri.parse(path));
                        } else {
                            // -1 selects the default userprofile drawable.
                            imageView.setImageResource(placeHolderResId != -1 ? placeHolderResId : R.drawable.userprofile);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception is shown to the user as a toast and logged rather than thrown.
                Toast.makeText(context, "Ohhh " + e.getMessage(), Toast.LENGTH_LONG).show();
                Logger.error(TAG, "setPhoto", e);
            }
        }
    }

    public static void showPhoto(Context context,
                                 ImageView imageView,
                                 Contact contact)
    {
        showPhoto(context, imageView, -1, contact);
    }


    /**
     * Called from setPhoto on the shared instance.
     */
    void loadPhotoAsync(Context context,
                        FakeCallDatabase storage,
                        ImageView imageView,
                        int placeHolderResId,
                        Contact contact)
    {
        // Each call runs a new task, so repeated calls for one view can finish in any order; only
        // a task for the view's current contact shows its result.
        PhotoLoadTask task = new PhotoLoadTask(context, storage, imageView, placeHolderResId);
        task.execute(contact);
    }


    /**
     * The view is held weakly so a pending load does not keep it alive; contact is set in the
     * background step and read again on the main thread.
     */
    class PhotoLoadTask extends AsyncTask<Contact, Void, Bitmap> {
        private Contact contact;
        private FakeCallDatabase storage;
        private final WeakReference<ImageView> imageViewRef;
        private Context context;
        /**
         * -1 means no placeholder is set when the load gives no bitmap.
         */
        private int placeHolderResId = -1;

        public PhotoLoadTask(Context context, FakeCallDatabase storage, ImageView imageView, int placeHolderResId) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
            this.storage = storage;
            this.context = context;
            this.placeHolderResId = placeHolderResId;
        }
        protected Bitmap loadBitmap(Contact... contacts) {
            Bitmap bmp = null;
            // Only the first contact passed to execute is used.
            contact = contacts[0];
            try {
                switch (contact.getSource()) {
                    case drm:
                    case user:
                        // try to load thumbnail first
                        ContactPhoto contactPhoto = contact.getPhoto();
                        // Only a stored thumbnail whose file exists counts here; the full path is
                        // handled below.
                        String path = contactPhoto ==null ? null :
                                contactPhoto.getThumbnailPath() != null && new File(contactPhoto.getThumbnailPath()).exists() ? contactPhoto.getThumbnailPath() : null;
                        //original photo
                        if (contactPhoto != null && path == null && contactPhoto.getPath() != null) {
                            // The full photo is loaded and scaled with 400 passed as the size,
                            // then stored in the video directory as the photo's file name plus
                            // "tmb.jpg"; its path is recorded and the contact saved, so the next
                            // setPhoto finds the thumbnail and shows it synchronously.
                            Uri uri = Uri.parse(contactPhoto.getPath());
                            bmp = BitmapUtil.loadScaledBitmap(context, uri, 400);
                            File thumbnailFile = new File(FakeCallDatabase.getVideoDirectory(context) + File.separator
                                    + contactPhoto.getFileName() + "tmb.jpg");
                            FileUtil.saveBitmap(bmp, thumbnailFile);
                            contactPhoto.setThumbnailPath(thumbnailFile.getAbsolutePath());
                            storage.saveContact(contact, contact.getSource());
                        }
                        // thumbnail photo
                        if (bmp == null && path != null && new File(path).exists()) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // A file whose path lacks "tmb" is decoded at half width and height,
                            // e.g. 800x600 becomes 400x300; thumbnails written above contain "tmb"
                            // and decode at full size.
                            if (path.indexOf("tmb") == -1) opt.inSampleSize = 2;
                            bmp = BitmapFactory.decodeFile(path, opt);
                        }
                        break;
                    default:
                        break;
                }
            } catch (final Exception e) {
                // This runs in the background, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Ohhh " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                // The error is logged from the background thread right away; only the toast waits
                // for the main thread.
                Logger.error(TAG, "setPhoto", e);
            }
            // Null when the source has no file photo, nothing could be loaded, or an exception was
            // caught.
            return bmp;
        }

        @Override
        protected Bitmap doInBackground(Contact... contacts) {
            // Runs on a worker thread; the result reaches showBitmap through onPostExecute on the
            // main thread.
            return loadBitmap(contacts);
        }

        protected void showBitmap(Bitmap bmp) {
            // Once complete, see if ImageView is still around and set bitmap.
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                try {
                    // Identity comparison with the tag set in setPhoto: if the view was given
                    // another contact since this task started, the result is dropped.
                    if (imageView != null && imageView.getTag() == contact) {
                        // Runs after the load finishes; the view may already have been collected,
                        // or show another contact by now.
                        switch (contact.getSource()) {
                            case asset:
                                imageView.setImageResource(contact.getPhoto().getResourceId());
                                break;
                            case drm:
                            case user:
                                if (bmp != null)
                                    imageView.setImageBitmap(bmp);
                                else {
                                    // Without a placeholder a null bitmap leaves whatever the view
                                    // already shows.
                                    if (placeHolderResId != -1) imageView.setImageResource(placeHolderResId);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Ohhh " + e.getMessage(), Toast.LENGTH_LONG).show();
                    Logger.error(TAG, "setPhoto", e);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            showBitmap(bmp);
        }

    }

    /**
     * Returns true when the two contacts differ in name, number, photos in list order, or videos
     * in list order. Photos compare by path for user and drm sources and by resource id for asset;
     * videos also compare duration. Contacts of different sources throw IllegalArgumentException
     * instead of returning. For example, equal names and numbers with 2 photos against 1 set same
     * to false, skip both loops and return true.
     */
    public static boolean differs(Context context, Contact newContact, Contact oldContact) {
        if (!newContact.getSource().equals(oldContact.getSource()))
            throw new IllegalArgumentException("ContactSource difference!" + newContact.getSource());
        boolean same = true;
        same &= newContact.getName().equals(oldContact.getName());
        same &= newContact.getNumber().equals(oldContact.getNumber());

        // Photos
        List<ContactPhoto> newPhotos = newContact.getPhotos();
        List<ContactPhoto> oldPhotos = oldContact.getPhotos();
        same &= newPhotos.size() == oldPhotos.size();
        // Comparing elements runs only while everything so far matched, and stops at the first
        // mismatch.
        if (same) {
            for (int i = 0; i < newPhotos.size(); i ++) {
                ContactPhoto newPhoto = newPhotos.get(i);
                ContactPhoto oldPhoto = oldPhotos.get(i);
                switch (newContact.getSource()) {
                    case drm:
                    case user:
                        same &= newPhoto.getPath().equals(oldPhoto.getPath());
                        break;
                    case asset:
                        same &= newPhoto.getResourceId() == oldPhoto.getResourceId();
                        break;
                    default:
                        break;
                }
                if (!same) break;
            }
        }

        // Videos
        List<VideoRecord> newVideos = newContact.getVideos();
        List<VideoRecord> oldVideos = oldContact.getVideos();
        same &= newVideos.size() == oldVideos.size();
        if (same) {
            for (int i = 0; i < newVideos.size(); i ++) {
                VideoRecord newVideo = newVideos.get(i);
                VideoRecord oldVideo = oldVideos.get(i);
                switch (newContact.getSource()) {
                    case drm:
                    case user:
                        String newPath = newVideo.getPath();
                        // Null and blank paths both become "", so a null path and "  " count as
                        // equal.
                        newPath = newPath == null ? "" : newPath.trim();
                        String oldPath = oldVideo.getPath();
                        oldPath = oldPath == null ? "" : oldPath.trim();
                        same &= newPath.equals(oldPath);
                        same &= newVideo.getDuration() == oldVideo.getDuration();
                        break;
                    case asset:
                        same &= newVideo.getResourceId() == oldVideo.getResourceId();
                        break;
                    default:
                        break;
                }
                if (!same) break;
            }
        }

        return !same;
    }

    /**
     * Asset contacts count as having a photo whenever a photo object exists; user and drm ones
     * need the full photo file on disk, and the thumbnail is not considered.
     */
    public static boolean hasPhoto(Contact contact) {
        boolean has = false;
        ContactPhoto contactPhoto = contact.getPhoto();
        if (contactPhoto != null) {
            switch (contact.getSource()) {
                case asset: return true;
                case drm:
                case user: {
                    String path = contactPhoto.getPath();
                    if (path !=null && new File(path).exists()) {
                        has = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return has;
    }

    /**
     * Checks only the primary video: an asset one always counts, a file one (or one with no type)
     * needs its file on disk, and a youtube one needs a non-null title.
     */
    public static boolean hasAttachment(Contact contact) {
        boolean has = false;
        VideoRecord video = contact.getPrimaryVideo();
        if (video != null) {
            switch (contact.getSource()) {
                case asset:
                    has = true;
                    break;
                case drm:
                case user: {
                    String path = video.getPath();
                    if (video.getType() == null || VideoRecord.AttachmentType.file.equals(video.getType())){
                        if (path !=null && new File(path).exists()) {
                            has = true;
                        }
                    } else if (video.getType() != null && VideoRecord.AttachmentType.youtube.equals(video.getType())) {
                        if (video.getTitle() != null) {
                            has = true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return has;
    }

    /**
     * Created lazily by setPhoto and shared by all later calls.
     */
    static ContactPhotos instance;
    static final private String TAG = "ContactUtil";
}
