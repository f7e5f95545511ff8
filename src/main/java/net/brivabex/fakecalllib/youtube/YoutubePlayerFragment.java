package net.brivabex.fakecalllib.youtube;

import android.os.Bundle;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import net.brivabex.fakecalllib.AppResources;

/**
 * 유튜브 동영상 재생 프래그먼트
 */
public class YoutubePlayerFragment
        extends m
        implements com.google.android.youtube.player.c.b {

    protected View fragmentView;
    protected String videoId;
    protected String developerKey;
    private com.google.android.youtube.player.c.c_2 playbackListener;
    protected long skipTimeMillis;
    protected int layoutType;

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        this.videoId = g().getString("videoId");
        this.developerKey = g().getString("developerKey");
        this.skipTimeMillis = g().getLong("skipTime");
        this.layoutType = g().getInt("layout");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = inflater.inflate(AppResources.layout.fragment_youtube_video, container, false);

        ((YouTubePlayerSupportFragment) k().a(AppResources.id.youtube_fragment)).a(this.developerKey, this);
        return fragmentView;
    }

    public void setPlaybackListener(com.google.android.youtube.player.c.c_2 playbackListener)
    {
        this.playbackListener = playbackListener;
    }

    @Override
    public void a(com.google.android.youtube.player.c.f provider, final com.google.android.youtube.player.c player,
                                        boolean wasRestored)
    {
        if (!wasRestored)
        {
            //동영상 지정
            player.a(this.videoId);

            player.a(playbackListener);

            player.a(com.google.android.youtube.player.c.e.DEFAULT);
            player.a(false);

            fragmentView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (skipTimeMillis > 0)
                        {
                            player.a((int) skipTimeMillis);
                        }
                    }
                    catch (Exception e) { /* 시작시간 정의를 실패하더라도 가만 두기 */ }
                }
            }, 1500);

        }
    }

    @Override
    public void a(com.google.android.youtube.player.c.f provider, com.google.android.youtube.player.b erroReason)
    {
    }
}
