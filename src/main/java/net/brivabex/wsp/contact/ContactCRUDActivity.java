/*
 * Runs the screen for creating or editing one fake-call contact: a name, a number, a photo and one
 * primary video that is either a local file, an app asset or a YouTube clip. Media is chosen
 * through picker activities, and their results come back to onActivityResult under request codes
 * 42, 45, 47 and 49. There, import tasks or direct edits update the shared contact object, and
 * then onResume and showVideoSource redraw the screen from it. validateAndSave writes the contact
 * to the database that onCreate opens and onDestroy closes. A running debug log is built up along
 * the way and can be emailed when local playback fails.
 */
package net.brivabex.wsp.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.wooplr.spotlight.SpotlightView;

import java.io.Serializable;

import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.model.VideoRecord.AttachmentType;
import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.resource.ServerUrls;
import net.brivabex.fakecalllib.task.ImageImportTask;
import net.brivabex.fakecalllib.task.VideoImportTask;
import net.brivabex.fakecalllib.youtube.YoutubeListActivity;
import net.brivabex.fakecalllib.youtube.YoutubePlayerFragment;
import net.brivabex.file.FileUtil;
import net.brivabex.util.AlertHelper;
import net.brivabex.util.Logger;
import net.brivabex.util.TimeFormat;
import net.brivabex.wsp.MainApplication;
import net.brivabex.wsp.R;

import org.json.JSONObject;

/**
 * Acts as the click handler for every button and as the completion listener for the local
 * VideoView, so onClick and onCompletion serve all of those views.
 */
public class ContactCRUDActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener{

    /**
     * Playback position in milliseconds, recorded when a touch or the play/pause button pauses the
     * video; the touch handler seeks back to it before resuming.
     */
    int seekPosition;

    /**
     * contact is the working copy that every handler edits; originalContact is a snapshot taken in
     * onCreate and used by onBackPressed to detect unsaved changes.
     */
    Contact contact, originalContact;
    FakeCallDatabase database;

    EditText nameField, numberField;
    VideoView videoView;
    View playPauseButton;
    View deleteButton;
    View addVideoView;
    View photoContainer;
    ImageView photoView;
    /**
     * Diagnostic text collected over the whole session and sent as the body of the problem report
     * in loadLocalVideo's error dialog.
     */
    StringBuilder debugLog;
    TextView seekTimeView;
    /**
     * Set before each video picker is opened and only written into the debug log when a video
     * fails to load.
     */
    private boolean pendingVideoRequest;
    //create mode if false, if true will show as edit title
    boolean editMode;

    /**
     * 60 * 15 = 900, passed as MediaStore.EXTRA_DURATION_LIMIT, which the camera app reads as
     * seconds, so recordings are capped at 15 minutes.
     */
    final int maxVideoDuration = 60 * 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugLog = new StringBuilder();

        database = new FakeCallDatabase(getApplication(), R.string.app_db_name, R.string.app_db_version);

        // Only the add-contact request code selects create mode; any other value, including a
        // missing extra read as 0, gives edit mode.
        editMode = getIntent().getIntExtra("requestCode", 0) != MainApplication.addContactRequestCode;

        setTitle(getString(editMode ? R.string.title_contact_crud_edit : R.string.title_contact_crud_add));

        // On a fresh start the contact comes from the intent; on recreation it comes from the
        // bundle that onSaveInstanceState filled, and the intent extra is ignored.
        if (savedInstanceState == null) {
            Serializable contactExtra = getIntent().getSerializableExtra("contact");

            if (contactExtra != null) {
                contact = (Contact) contactExtra;

                // A name that is exactly "+" is cleared so that the name field starts empty.
                if ("+".equals(contact.getName())) {
                    contact.setName("");
                }
            }

            // No contact was passed, so a new user-sourced contact is built, with the current time
            // in milliseconds as both its string id and its timestamps.
            if (contact == null) {
                contact = new Contact();
                contact.setSource(ContactSource.user);
                contact.setId("" + System.currentTimeMillis());
                contact.setName("");
                contact.setNumber("");

                contact.setCreatedTime(System.currentTimeMillis());
                contact.setUpdatedTime(System.currentTimeMillis());
            }
        }
        else {
            contact = (Contact) savedInstanceState.getSerializable("contact");
        }

        try {
            // The baseline for change detection is copied here, after any restore, so after a
            // rotation it matches the restored and possibly already edited contact.
            originalContact = contact.copy();

            debugLog.append(editMode ? "Mode.Edit" + "\n" : "Mode.Create" + "\n");
            debugLog.append("contact info>>" + "\n");

            JSONObject jsonObject = contact.toJson();
            // The uid is overwritten with "masked" in the JSON copy only, so the logged text never
            // carries it.
            jsonObject.put("uid", "masked");
            debugLog.append(jsonObject.toString());
        }
        catch (Exception e) {
            Logger.error(ContactCRUDActivity.class.getSimpleName(), "Clone contact error", e);
        }


        setContentView(R.layout.activity_contact_crud);

        findViewById(R.id.textViewCancel).setOnClickListener(this);
        findViewById(R.id.textViewSave).setOnClickListener(this);
        photoView = findViewById(R.id.imageViewPhoto);
        photoView.setOnClickListener(this);
        photoContainer = findViewById(R.id.llImaveViewPhoto);
        addVideoView = findViewById(R.id.viewAddVideo);
        findViewById(R.id.imageViewAddVideo).setOnClickListener(this);
        findViewById(R.id.imageViewAddGallery).setOnClickListener(this);
        findViewById(R.id.imageViewAddYouTube).setOnClickListener(this);

        deleteButton = findViewById(R.id.idViewDelete);
        // Asset contacts hide the delete button from the start; updateControls later sets it again
        // on every onResume.
        deleteButton.setVisibility(contact.getSource() == ContactSource.asset ? View.INVISIBLE : View.VISIBLE);

        deleteButton.setOnClickListener(this);

        playPauseButton = findViewById(R.id.buttonVideoPlayPause);
        playPauseButton.setSelected(true);
        playPauseButton.setOnClickListener(this);

        nameField = findViewById(R.id.editTextName);
        numberField = findViewById(R.id.editTextNumber);

        videoView = findViewById(R.id.videoView);
        seekTimeView = findViewById(R.id.textViewSeekTime);

        // Tapping the video toggles playback: a playing video is paused and its position kept, and
        // a paused one resumes from seekPosition with the play button removed from the layout.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoView.isPlaying()) {
                        seekPosition = videoView.getCurrentPosition();
                        videoView.pause();
                    }
                    else {
                        videoView.seekTo(seekPosition);
                        videoView.start();
                        playPauseButton.setVisibility(View.GONE);
                    }
                    // Returning false on ACTION_UP lets the release reach the VideoView's own
                    // handling as well.
                    return false;
                }

                // Down and move events are consumed so that this listener goes on to receive the
                // ACTION_UP of the same gesture.
                return true;
            }
        });

        debugLog.append("\ninit video @onCreate>");

        // savedInstanceState is passed on so that a local video can seek back to the position
        // stored under "seek".
        showVideoSource(savedInstanceState, contact);

        // One-time tour that highlights the add-video area; the usage id from a string resource
        // keys the tour in the library.
        new SpotlightView.Builder(this)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(400)
                .headingTvColor(getResources().getColor(R.color.colorFab))
                .headingTvSize(32)
                .headingTvText("Video")
                .subHeadingTvColor(Color.WHITE)
                .subHeadingTvSize(16)
                .subHeadingTvText("Your video\nor search YouTube")
                .maskColor(Color.parseColor("#dc000000"))
                .target(addVideoView)
                .lineAnimDuration(400)
                .lineAndArcColor(getResources().getColor(R.color.colorFab))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(getString(R.string.id_tour_video)) //UNIQUE ID
                .show();
    }

    @Override
    public void onBackPressed() {
        //check if there is any unsaved changes
        contact.setName(nameField.getText().toString().trim());
        contact.setNumber(numberField.getText().toString().trim());

        boolean contactChanged = ContactPhotos.differs(getApplicationContext(), originalContact, contact);

        // Nothing differs from the snapshot, so the screen closes straight away with the push-down
        // animation.
        if (!contactChanged) {
            finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(ContactCRUDActivity.this, R.style.Theme_AppCompat_Dialog_Alert)).create();
            alertDialog.setTitle("Contact changed");
            alertDialog.setMessage("Click Cancel to discard changes or SAVE.");

            // "Cancel" leaves the screen without saving, so pending edits are lost.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ContactCRUDActivity.this.finish();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The screen closes only when validation passes; a failed validation shows its
                    // own dialog and keeps this screen open.
                    if (validateAndSave()) {
                        // Cleanup runs only after a successful save.
                        database.deleteUnusedFiles();
                        ContactCRUDActivity.this.finish();
                    }
                }
            });

            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controls, photo, fields and time label are all redrawn from the contact, so every
        // media handler calls onResume directly after changing it.
        updateControls();

        // Without a photo the container shows the stroke outline around the add-photo placeholder;
        // with one the background is removed.
        if (!ContactPhotos.hasPhoto(contact)) {
            photoContainer.setBackgroundResource(R.drawable.stroke);
        }
        else {
            photoContainer.setBackgroundDrawable(null);
        }

        ContactPhotos.setPhoto(this, database, photoView, R.drawable.ic_addphoto, contact);

        nameField.setText(contact.getName());
        numberField.setText(contact.getNumber());

        // With no primary video the seek-time label shows a zero time; a YouTube video sets the
        // label in showVideoSource instead.
        if (contact.getPrimaryVideo() == null) {
            seekTimeView.setText(TimeFormat.format(0L));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is logged with its codes and intent before it is handled, so the report also
        // covers cancelled picks.
        debugLog.append("\n" + "onResult " + requestCode + " " + resultCode);
        debugLog.append("\n");
        debugLog.append(data);

        switch (requestCode) {
            // video picked from the gallery
            case 42:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        debugLog.append("\nonResult REQUEST_VIDEO_FROM_GALLERY");
                        // The import task runs in the background and reports through
                        // dismissProgress with a null string on success or an error message.
                        VideoImportTask t = new VideoImportTask(this, contact) {
                            @Override
                            protected void onPostExecute(Object result) {
                                dismissProgress((String) result);
                            }

                            @Override
                            protected void dismissProgress(String error) {
                                super.dismissProgress(error);
                                debugLog.append("\nVideo processed error " + (error == null ? "" : error));
                                if (error != null) {
                                    AlertHelper.show(ContactCRUDActivity.this, getString(R.string.alert_something_went_wrong), error);
                                }
                                else {
                                    debugLog.append("\ninit video success @onResult/Video[\n");
                                    debugLog.append(contact.toJson().toString());
                                    debugLog.append("\n]\n");
                                    // onResume runs first so the controls reflect the new
                                    // attachment, and then the player is rebuilt for it.
                                    onResume();
                                    showVideoSource(null, contact);
                                }
                            }
                        };

                        // Format and size are checked before the task starts; a rejected video
                        // opens the same dialog that offers to pick another one.
                        if (!t.isVideoFormatSupported(data)) {
                            showVideoRequiredDialog(
                                    getString(R.string.alert_not_support_video_title),
                                    getString(R.string.alert_not_support_video_message));
                        }
                        else if (!t.isSizeInRange(data)) {
                            showVideoRequiredDialog(
                                    getString(R.string.alert_video_too_large), "Please select a video size less than " + Formatter.formatShortFileSize(this, 157286400L));
                        }
                        else {
                            t.execute(new Intent[]{data});
                        }
                    }
                    catch (Exception e) {
                        Logger.error(ContactCRUDActivity.class.getSimpleName(), "on selected media error", e);
                    }
                }
                break;


            // photo picked from the gallery
            case 47:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        debugLog.append("\nonResult REQUEST_PHOTO_FROM_GALLERY");
                        ImageImportTask t = new ImageImportTask(this, contact) {
                            @Override
                            public void onPostExecute(Object result) {
                                dismissProgress((String) result);
                            }

                            @Override
                            public void dismissProgress(String error) {
                                super.dismissProgress(error);
                                debugLog.append("\nPhoto processed error " + (error == null ? "" : error));
                                if (error != null) {
                                    AlertHelper.show(ContactCRUDActivity.this, getString(R.string.alert_something_went_wrong), error);
                                }
                                else {
                                    debugLog.append("\ninit video @onResult/Photo");
                                    // The old drawable is cleared so that onResume's setPhoto
                                    // draws the imported photo fresh.
                                    photoView.setImageDrawable(null);
                                    showVideoSource(null, contact);
                                    onResume();
                                }
                            }
                        };

                        t.execute(new Intent[]{data});
                    }
                    catch (Exception e) {
                        Logger.error(ContactCRUDActivity.class.getSimpleName(), "on selected media error", e);
                    }
                }
                break;


            // video chosen from the YouTube search
            case 49:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        VideoRecord video = new VideoRecord();
                        video.setCreatedTime(System.currentTimeMillis());

                        // The YouTube list returns either a whole contact, whose primary video id
                        // and photos are adopted, or only a "videoId" extra.
                        Serializable contactExtra = data.getSerializableExtra("contact");
                        if (contactExtra != null) {
                            Contact pickedContact = (Contact) contactExtra;

                            video.setId(pickedContact.getPrimaryVideo().getId());

                            // Photos are replaced rather than merged, so the contact ends up with
                            // exactly the picked contact's photos.
                            contact.getPhotos().clear();
                            contact.getPhotos().addAll(pickedContact.getPhotos());
                        }
                        else {
                            video.setId(data.getStringExtra("videoId"));
                        }

                        video.setType(AttachmentType.youtube);
                        video.setPrimary(true);

                        // Any previous videos are dropped so the YouTube clip becomes the only,
                        // primary, video.
                        contact.clearVideos();
                        contact.addVideo(video);
                        onResume();

                        // The player is built 800 ms later on the video view's message queue
                        // instead of at once.
                        videoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showVideoSource(null, contact);
                            }
                        }, 800L);
                    }
                    catch (Exception e) {
                        Logger.error(ContactCRUDActivity.class.getSimpleName(), "on selected media error", e);
                    }
                }
                break;


            // video recorded with the camera
            case 45:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri uri = data.getData();

                        VideoRecord video = new VideoRecord();
                        // Camera clips get an id of "v" plus the current milliseconds and no
                        // attachment type; showVideoSource treats a null type like a local file.
                        video.setId("v" + System.currentTimeMillis());
                        video.setPrimary(true);
                        video.setCreatedTime(System.currentTimeMillis());
                        // The returned content URI is resolved to a file path through FileUtil.
                        video.setPath(FileUtil.getFilePath(this, uri));

                        contact.clearVideos();
                        contact.addVideo(video);
                        onResume();
                        showVideoSource(null, contact);
                    }
                    catch (Exception e) {
                        Logger.error(ContactCRUDActivity.class.getSimpleName(), "on selected media error", e);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened and that the save, photo and cleanup calls use.
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current playback position is saved for loadLocalVideo to seek to after recreation.
        outState.putInt("seek", videoView.getCurrentPosition());
        // Field text is copied into the contact before it is serialized, so typed edits survive
        // recreation.
        contact.setName(nameField.getText().toString().trim());
        contact.setNumber(numberField.getText().toString().trim());

        outState.putSerializable("contact", contact);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewCancel:
                onBackPressed();
                break;

            case R.id.textViewSave:
                // The screen closes only after a successful save; otherwise validateAndSave's
                // dialog stays on top.
                if (validateAndSave()) {
                    finish();
                }
                break;

            case R.id.imageViewPhoto:
                // Only user and DRM contacts may change their photo; asset contacts get a toast
                // instead.
                switch (contact.getSource()) {
                    case user:
                    case drm:
                        pickPhotoFromGallery();
                        break;

                    case asset:
                        Toast.makeText(this, R.string.alert_not_allow_delete_asset_photo, Toast.LENGTH_LONG).show();
                        break;
                }
                break;

            case R.id.imageViewAddVideo:
                pendingVideoRequest = true;

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoDuration);

                // The recorder is launched only when some app can handle video capture; otherwise
                // the tap has no visible effect.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 45);
                }
                break;

            case R.id.imageViewAddGallery:
                pendingVideoRequest = true;

                pickVideoFromGallery();
                break;

            case R.id.imageViewAddYouTube:
                pendingVideoRequest = true;

                Intent youtubeListIntent = new Intent(this, YoutubeListActivity.class);
                youtubeListIntent.putExtra("contact", contact);
                // The YouTube key comes from ServerUrls.getDecryptedResource and is handed to the
                // list screen together with the overlay layout.
                youtubeListIntent.putExtra("developerKey", ServerUrls.getDecryptedResource(getApplication(), R.string.youtube));
                youtubeListIntent.putExtra("layout", R.layout.fragment_oncall_youtube_overlay_wsp);

                Resources res = getResources();
                // Four parallel string arrays from resources supply suggested searches and
                // highlights to the list screen.
                String[] ids = res.getStringArray(R.array.youtube_suggest_ids);
                String[] titles = res.getStringArray(R.array.youtube_suggest_titles);
                String[] queries = res.getStringArray(R.array.youtube_suggest_queries);
                String[] highlights = res.getStringArray(R.array.youtube_highlight);

                youtubeListIntent.putExtra("ids", ids);
                youtubeListIntent.putExtra("titles", titles);
                youtubeListIntent.putExtra("queries", queries);
                youtubeListIntent.putExtra("youtubeHighlight", highlights);

                startActivityForResult(youtubeListIntent, 49);
                break;

            case R.id.buttonVideoPlayPause:
                // Selected state marks the button as showing "play"; pausing records the position,
                // while resuming hides the button but keeps it in the layout.
                if (videoView.isPlaying()) {
                    seekPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    playPauseButton.setSelected(true);
                }
                else {
                    // Resuming from the button continues from the current position and, unlike the
                    // touch handler, does not seek to seekPosition.
                    videoView.start();
                    playPauseButton.setSelected(false);
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.idViewDelete:
                switch (contact.getSource()) {
                    case user:
                    case drm:
                        // The clip is stopped and every video is removed from the contact, the
                        // YouTube fragment and container are dropped, and onResume brings back the
                        // add-video controls.
                        videoView.stopPlayback();
                        videoView.setVisibility(View.INVISIBLE);
                        contact.getVideos().clear();

                        Toast.makeText(this, "Video deleted", Toast.LENGTH_LONG).show();
                        // The local video view is left visible again, so after the delete the
                        // screen looks the same as for a contact with no video.
                        videoView.setVisibility(View.VISIBLE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment youtubeFragment = fragmentManager.findFragmentByTag("youtube");
                        if (youtubeFragment != null) {
                            fragmentManager.beginTransaction().remove(youtubeFragment).commit();
                        }
                        findViewById(R.id.youtubeView).setVisibility(View.GONE);

                        onResume();
                        break;

                    case asset:
                        Toast.makeText(this, R.string.alert_not_allow_delete_asset_video, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    /**
     * Returns true only after the contact has been written to the database; on false it has shown
     * a dialog whose CANCEL button closes the screen without saving.
     */
    boolean validateAndSave() {
        boolean valid;

        String n = nameField.getText().toString().trim();

        // An empty name never overwrites the stored name, while the number is always taken from
        // its field, even when empty.
        if (n.length() > 0) {
            contact.setName(n);
        }

        String number = numberField.getText().toString().trim();
        contact.setNumber(number);

        String alertTitle = null, alertMessage = null;
        String positiveTitle = "OK";
        boolean shouldRequireNewVideo = false;
        DialogInterface.OnClickListener onClickPositive = null;

        // The name check comes first. For example, an empty name with no video gives the title
        // "Please give this contact a name and video", and the positive button just closes the
        // dialog.
        if (n.length() == 0) {
            alertTitle = contact.getPrimaryVideo() == null ? ("Please give this contact a name" + " and video") : "Please give this contact a name";
            alertMessage = "\nPress OK to set \nor CANCEL to close.";

            nameField.requestFocus();
        }
        else if (contact.getPrimaryVideo() == null) {
            positiveTitle = "+Add video";

            alertTitle = "No video";
            alertMessage = "Please add a video.";

            shouldRequireNewVideo = true;
        }

        // Each failing branch sets both the title and the message, so the alert appears exactly
        // when one of the two checks failed.
        boolean showAlert = false;
        showAlert |= alertMessage != null;
        showAlert |= alertTitle != null;

        if (showAlert) {
            AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ContactCRUDActivity.this, R.style.Theme_AppCompat_Dialog_Alert)).create();
            alertDialog.setTitle(alertTitle);
            alertDialog.setMessage(alertMessage);

            String negativeTitle = "CANCEL";
            DialogInterface.OnClickListener onClickNegative = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ContactCRUDActivity.this.finish();
                }
            };

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, negativeTitle, onClickNegative);

            if (shouldRequireNewVideo) {
                onClickPositive = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        pendingVideoRequest = true;

                        pickVideoFromGallery();
                    }
                };
            } else {
                onClickPositive = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTitle, onClickPositive);

            alertDialog.show();
            valid = false;
        }
        else {
            // The contact's own source is passed along with it, so the save keeps user, DRM and
            // asset contacts apart.
            database.saveContact(contact, contact.getSource());
            valid = true;
        }

        return valid;
    }

    /**
     * Registered by loadLocalVideo: at the end of a clip it rewinds to the start and shows the
     * play button again in its paused state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.seekTo(0);
        playPauseButton.setSelected(true);
        playPauseButton.setVisibility(View.VISIBLE);
    }


    /**
     * Any existing fragment tagged "youtube" is removed first, so repeated calls never stack
     * players. A missing video, a missing type or a file type all go to the local VideoView; a
     * YouTube type goes to the YouTube container.
     */
    void showVideoSource(Bundle savedInstanceState, Contact contact) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment youtubeFragment = fragmentManager.findFragmentByTag("youtube");

        if (youtubeFragment != null) {
            fragmentManager.beginTransaction().remove(youtubeFragment).commit();
        }

        VideoRecord video = contact.getPrimaryVideo();
        if (video == null || video.getType() == null || AttachmentType.file.equals(video.getType())) {
            findViewById(R.id.videoView).setVisibility(View.VISIBLE);
            findViewById(R.id.youtubeView).setVisibility(View.GONE);

            loadLocalVideo(savedInstanceState, contact);
        }
        else if (AttachmentType.youtube.equals(video.getType())) {
            findViewById(R.id.videoView).setVisibility(View.GONE);
            findViewById(R.id.youtubeView).setVisibility(View.VISIBLE);

            loadYoutubePlayer(savedInstanceState, contact);

            // The label shows the saved skip time, the point from which the clip starts.
            seekTimeView.setText(TimeFormat.format(video.getSkipTime()));
        }
    }

    /**
     * Builds a YoutubePlayerFragment from the YouTube key, the video id and the skip time in its
     * arguments, and adds it to the YouTube container under the "youtube" tag that showVideoSource
     * and the delete handler look up.
     */
    void loadYoutubePlayer(Bundle savedInstanceState, final Contact contact) {
        Bundle arguments = new Bundle();
        arguments.putString("developerKey", ServerUrls.getDecryptedResource(this, R.string.youtube));
        arguments.putString("videoId", contact.getPrimaryVideo().getId());
        arguments.putLong("skipTime", contact.getPrimaryVideo().getSkipTime());

        Fragment fragment = Fragment.instantiate(this, YoutubePlayerFragment.class.getName());
        fragment.setArguments(arguments);
        YoutubePlayerFragment youtubeFragment = (YoutubePlayerFragment) fragment;
        youtubeFragment.setPlaybackListener(new com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onBuffering(boolean b) {

            }

            // Seeking is the only playback event acted on: the new time becomes the primary
            // video's skip time, which is saved with the contact, and it is shown in the label.
            @Override
            public void onSeekTo(int time) {
                contact.getPrimaryVideo().setSkipTime(time);
                seekTimeView.setText(TimeFormat.format((long) time));
            }
        });

        getSupportFragmentManager().beginTransaction().add(R.id.youtubeView, youtubeFragment, "youtube").commit();
    }

    /**
     * Works out a playable URI from the contact's source, attaches a media controller, and starts
     * and then pauses playback. Any failure ends in a dialog that can email the debug log.
     */
    void loadLocalVideo(Bundle savedInstanceState, Contact c) {
        StringBuilder moreMessage = new StringBuilder();
        String extraMessage = "";

        debugLog.append("\n...");

        try {
            moreMessage.append("Video type:");

            Uri uri = null;
            switch (c.getSource()) {
                //PLAY USER DEFINED VIDEO
                case drm:
                case user:
                    moreMessage.append("user");

                    extraMessage = "\n\n" + getString(R.string.error_guide_video_user);

                    VideoRecord v = c.getPrimaryVideo();

                    debugLog.append("\nvideo object>" + v);

                    // A user or DRM contact without a video or without a video URI returns
                    // quietly, leaving the empty view and no error dialog.
                    if (v != null) {
                        if (v.getUri() != null) {
                            debugLog.append("\nvideo json>" + v.toJson());
                            uri = Uri.parse(v.getUri());
                            debugLog.append("\nuri>" + uri);
                        }
                        else {
                            return;
                        }
                    }
                    else {
                        return;
                    }
                    break;

                case asset:
                    moreMessage.append("asset");

                    extraMessage = "\n\n" + getString(R.string.error_guide_video_asset);

                    // Asset videos are played from the app's raw resources by resource id, through
                    // an android.resource URI built on the package name.
                    uri = Uri.parse("android.resource://" + getPackageName() + "/" + c.getPrimaryVideo().getResourceId());
                    break;
            }

            moreMessage.append("\nVideo source:");
            moreMessage.append(uri == null ? "N/A" : uri.toString());

            debugLog.append(moreMessage);

            // A null URI, for example from a source the switch does not cover, is turned into an
            // exception so that it reaches the error dialog below.
            if (uri == null) {
                throw new IllegalArgumentException("can't create video uri");
            }

            MediaController mediaController = new MediaController(this);

            videoView.setVideoURI(uri);

            mediaController.setMediaPlayer(videoView);
            mediaController.setEnabled(true);
            // A timeout of 0 asks the controller to stay visible until it is hidden.
            mediaController.show(0);

            videoView.setMediaController(mediaController);
            videoView.setZOrderMediaOverlay(true);
            videoView.requestFocus();

            // Only restores from recreation carry a position; every other call starts the clip
            // from the beginning.
            if (savedInstanceState != null) {
                videoView.seekTo(savedInstanceState.getInt("seek", 0));
            }

            videoView.setOnCompletionListener(this);
            // Playback is started and then paused 500 ms later, so the clip is loaded and left
            // paused instead of playing on.
            videoView.start();

            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.pause();
                }
            }, 500L);
        }
        catch (Exception e) {
            debugLog.append("\n...");
            debugLog.append("\n" + "requestVideo " + pendingVideoRequest);
            debugLog.append("\n\n");

            AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                    ContactCRUDActivity.this, R.style.Theme_AppCompat_Dialog_Alert)).create();
            alertDialog.setTitle(R.string.alert_error);

            // The message joins the exception text, the source type and URI collected so far, and
            // a guide text chosen by source.
            String message = "Error:" +
                    e.getMessage() + "\n" +
                    moreMessage.toString() + "\n" +
                    extraMessage;
            alertDialog.setMessage(message);

            moreMessage.append("\n" + e.getMessage());
            debugLog.append("\nSTACK TRACE:" + e.getMessage() + "/" + Log.getStackTraceString(e));

            debugLog.append("\n\n");
            // A description of the device storage from the application is added to the report
            // only.
            debugLog.append(((MainApplication) getApplication()).describeStorage());
            debugLog.append("\n\n");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.send_report), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    sendReportEmail("Report video problem", debugLog.toString());
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Sets the visibility of the delete, play and add-video controls from the contact's source and
     * whether it has an attachment; onResume calls it on every redraw.
     */
    void updateControls() {
        boolean hasVideo = ContactPhotos.hasAttachment(contact);

        switch (contact.getSource()) {
            case user:
                deleteButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);

                VideoRecord v = contact.getPrimaryVideo();
                // For user contacts a YouTube video hides the play button because it has its own
                // player; a file video, or none, shows the button only when an attachment exists.
                if (v != null && !AttachmentType.file.equals(v.getType())) {
                    if (v != null && AttachmentType.youtube.equals(v.getType())) {
                        playPauseButton.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    playPauseButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
                }
                break;

            // DRM and asset contacts never show the delete button, but still get the play button
            // when they have a video.
            case drm:
            case asset:
                deleteButton.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
                break;
        }

        // The add-video area and an attachment exclude each other: the area is hidden whenever any
        // attachment exists.
        addVideoView.setVisibility(hasVideo ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Opens the system content picker for local, openable videos, and its result arrives under
     * code 42.
     */
    void pickVideoFromGallery() {
        debugLog.append("getContentVideo...");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        startActivityForResult(intent, 42);
    }

    /**
     * Opens the same kind of picker for images, wrapped in a chooser; the result arrives under
     * code 47.
     */
    void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select photo"), 47);
    }

    /**
     * Appends the app version, package name and device details to the report and hands a mailto
     * link to any app that views it. A failure, such as no matching app, is only logged.
     */
    public void sendReportEmail(String subject, String report) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            StringBuilder builder = new StringBuilder(report);
            builder.append("App version " + pInfo.versionName);
            builder.append("\r\nApp " + pInfo.packageName);
            builder.append("\r\nSend from " + Build.MANUFACTURER + "/" + Build.MODEL + " " + Build.DEVICE + " v" + Build.VERSION.RELEASE);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("mailto:" + "support@app.example" +
                    "?subject=" + subject +
                    "&body=" + builder.toString()));
            startActivity(i);
        }
        catch (Exception e) {
            Logger.error("WAPP", "open email", e);
        }
    }

    /**
     * Shown when a picked video is rejected: CANCEL closes the whole screen without saving, and
     * "+Add video" opens the gallery picker again.
     */
    void showVideoRequiredDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(ContactCRUDActivity.this, R.style.Theme_AppCompat_Dialog_Alert)).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ContactCRUDActivity.this.finish();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "+Add video", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pendingVideoRequest = true;
                pickVideoFromGallery();
            }
        });

        alertDialog.show();
    }
}
