/*
 * Plays one YouTube video in a child YouTubePlayerSupportFragment. onCreate reads the video id,
 * API key, skip time and layout type from the arguments, and onCreateView starts player
 * initialization with this fragment as the listener. On a fresh initialization the player loads
 * the video, takes the playback listener and, after a delay, seeks to the skip time.
 */
package net.brivabex.fakecalllib.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import net.brivabex.fakecalllib.R;

/**
 * 유튜브 동영상 재생 프래그먼트
 */
public class YoutubePlayerFragment
        extends Fragment
        implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {

    protected View fragmentView;
    protected String videoId;
    protected String developerKey;
    /**
     * Must be set through setPlaybackListener before initialization succeeds; a later call does
     * not reach the player.
     */
    private com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener playbackListener;
    protected long skipTimeMillis;
    protected int layoutType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.videoId = getArguments().getString("videoId");
        this.developerKey = getArguments().getString("developerKey");
        // An absent skipTime reads as 0, which means no seek.
        this.skipTimeMillis = getArguments().getLong("skipTime");
        this.layoutType = getArguments().getInt("layout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = inflater.inflate(R.layout.fragment_youtube_video, container, false);

        ((YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_fragment)).initialize(this.developerKey, this);
        return fragmentView;
    }

    public void setPlaybackListener(com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener playbackListener)
    {
        this.playbackListener = playbackListener;
    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, final com.google.android.youtube.player.YouTubePlayer player,
                                        boolean wasRestored)
    {
        // When the player was restored, nothing is loaded or configured again.
        if (!wasRestored)
        {
            //동영상 지정
            player.loadVideo(this.videoId);

            player.setPlaybackEventListener(playbackListener);

            player.setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
            player.setShowFullscreenButton(false);

            // The seek runs 1500 ms after loadVideo: a skip time of 90000 ms starts playback at
            // 1:30, and a value above Integer.MAX_VALUE would wrap in the int cast. A failed seek
            // is ignored.
            fragmentView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (skipTimeMillis > 0)
                        {
                            player.seekToMillis((int) skipTimeMillis);
                        }
                    }
                    catch (Exception e) { /* 시작시간 정의를 실패하더라도 가만 두기 */ }
                }
            }, 1500);

        }
    }

    /**
     * Failure is ignored, so the player area stays without a video.
     */
    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult errorReason)
    {
    }
}
