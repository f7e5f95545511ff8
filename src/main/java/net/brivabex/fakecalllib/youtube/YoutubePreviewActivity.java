/*
 * Shows a chosen video by hosting YoutubeCallFragment with the video id, API key and layout type
 * taken from the launching intent, and finishes once it is told the preview is done.
 */
package net.brivabex.fakecalllib.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.OnDoneListener;
import net.brivabex.fakecalllib.oncall.YoutubeCallFragment;

/**
 * 유튜브 동영상 시청 화면
 */
public class YoutubePreviewActivity extends FragmentActivity implements OnDoneListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oncall);

        Bundle arg = new Bundle();
        // Stored with putSerializable, but the value is a String, so getString reads it back under
        // developerKey.
        arg.putSerializable("developerKey", this.getIntent().getStringExtra("developerKey"));
        arg.putString("videoId", this.getIntent().getStringExtra("videoId"));
        arg.putInt("layout", this.getIntent().getIntExtra("layout", 0));

        Fragment fragment = Fragment.instantiate(this, YoutubeCallFragment.class.getName());
        fragment.setArguments(arg);

        // A new fragment instance is built on every create, but on recreation it goes unused.
        if (savedInstanceState == null)
        {
            // A recreated activity gets its fragment back from the saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentOnCall, fragment, "fragmentOnCall").commit();

            //생성 시에만 화면 플래그를 설정
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }

    }

    /**
     * Finishing here returns to the video list that started the preview.
     */
    @Override
    public void onDone()
    {
        this.finish();
    }
}
