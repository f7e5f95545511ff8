/*
 * Reads the contact and the call type from the intent. A YouTube video call is handed over whole
 * to a fragment built from a Bundle. On every other path the activity fills the container itself,
 * shows the caller's name and number, and starts a call timer. Hanging up stops the timer and the
 * video and then goes through onDone, which finishes the activity. onDestroy cancels the timer
 * again when one was created.
 */
package net.brivabex.wsp.oncall;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

import net.brivabex.camera.CustomVideoView;
import net.brivabex.fakecalllib.CallTimerTask;
import net.brivabex.fakecalllib.CallType;
import net.brivabex.fakecalllib.DemoVideoCameraFragment;
import net.brivabex.fakecalllib.OnDoneListener;
import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.fakecalllib.contacts.ContactSource;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.fakecalllib.oncall.YoutubeCallFragment;
import net.brivabex.fakecalllib.resource.ServerUrls;
import net.brivabex.wsp.R;

/**
 * On-call screen, after an outgoing call is answered or an incoming one accepted. A video call
 * with a YouTube video runs in YoutubeCallFragment; any other call shows activity_oncall: the
 * looping caller video with the self view, or for a voice call the photo, name and number.
 */
public class AppOnCallActivity extends AppCompatActivity implements OnDoneListener {

    /**
     * Counts the call time; null while YoutubeCallFragment counts it.
     */
    private Timer timer;
    /**
     * Caller video view. It stays null on the YouTube path, which returns before it is looked up.
     */
    private CustomVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oncall);

        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        // This compares the extra with the enum's name, so a missing or unknown callType counts as
        // a voice call.
        boolean videoCall = CallType.video.toString().equals(getIntent().getStringExtra("callType"));
        VideoRecord video = contact.getPrimaryVideo();

        // videoCall is tested first, so a voice call never reaches video.getType().
        if (videoCall && video.getType() == VideoRecord.AttachmentType.youtube) {
            Bundle args = new Bundle();
            // The player's developer key is the youtube string resource, run through
            // ServerUrls.getDecryptedResource.
            args.putString("developerKey", ServerUrls.getDecryptedResource(this, R.string.youtube));
            args.putString("videoId", video.getId());
            args.putLong("skipTime", video.getSkipTime());
            args.putInt("layout", R.layout.fragment_oncall_youtube_overlay_wsp);
            args.putSerializable("contact", contact);
            // replace, not add: after a restart it drops the fragment the manager restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentOnCall, Fragment.instantiate(this, YoutubeCallFragment.class.getName(), args))
                    .commit();
            // On this path timer and videoView stay null. The timer's null check in onDestroy
            // covers this.
            return;
        }

        // Inflating with fragmentOnCall as the root attaches the layout there, so the findViewById
        // calls below find its views.
        getLayoutInflater().inflate(R.layout.activity_oncall, (ViewGroup) findViewById(R.id.fragmentOnCall));
        videoView = findViewById(R.id.videoViewCaller);

        if (videoCall) {
            // Asset contacts play a raw resource; drm and user contacts a file.
            videoView.setVideoURI(contact.getSource() == ContactSource.asset
                    ? Uri.parse("android.resource://" + getPackageName() + "/" + video.getResourceId())
                    : Uri.parse(video.getUri()));
            // Looping is turned on once the player is prepared, so the caller video repeats for as
            // long as the call lasts.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.start();
            // Puts the camera self view into fragmentSelfView. Using replace keeps one copy when
            // the fragment manager restores one after a restart.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentSelfView, new DemoVideoCameraFragment())
                    .commit();
        } else {
            // For a voice call the caller video and the self view are hidden and the profile photo
            // takes their place.
            videoView.setVisibility(View.GONE);
            findViewById(R.id.fragmentSelfView).setVisibility(View.GONE);
            ContactPhotos.showPhoto(this, (ImageView) findViewById(R.id.imageViewProfile), contact);
        }
        ((TextView) findViewById(R.id.idViewCallerName)).setText(contact.getName());
        ((TextView) findViewById(R.id.idViewCallerNumber)).setText(contact.getNumber());

        // The first tick comes after one second and then one comes every second. Each tick runs
        // CallTimerTask with the call time TextView.
        timer = new Timer();
        timer.schedule(new CallTimerTask((TextView) findViewById(R.id.textViewCallTime)), 1000, 1000);

        findViewById(R.id.idViewHangupCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cancelled before finishing. onDestroy cancels it again, and
                // Timer.cancel allows a second call.
                timer.cancel();
                videoView.stopPlayback();
                onDone();
            }
        });
    }

    @Override
    public void onDone() {
        // Implements OnDoneListener: ending the call means finishing this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        // timer is null when the YouTube fragment runs the call.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
