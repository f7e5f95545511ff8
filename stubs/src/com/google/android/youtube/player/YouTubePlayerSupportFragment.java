// Stand-in for the YouTube Android Player API (YouTubePlayerSupportFragment), written for this project.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A black area with a stand-in player: no network and no real playback. The player reports
 * its events to its PlaybackEventListener as if playback happened.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pendingListener;
    private StandInPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingListener != null) {
            YouTubePlayer.OnInitializedListener listener = pendingListener;
            pendingListener = null;
            initialize(null, listener);
        }
    }

    /**
     * The key is not checked. Succeeds at once if the view exists, otherwise once it is made.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (getView() == null) {
            pendingListener = listener;
            return;
        }
        player = new StandInPlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    /**
     * The player last handed to a listener, or null.
     */
    public StandInPlayer getPlayer() {
        return player;
    }

    /**
     * Keeps the video id and turns each call into the matching playback event.
     */
    public static class StandInPlayer implements YouTubePlayer {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private PlaybackEventListener listener;
        private String videoId;

        public String getVideoId() {
            return videoId;
        }

        /**
         * Playing starts on a later main-thread turn, so a listener set right after this call
         * still hears onPlaying.
         */
        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            });
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void seekToMillis(int millis) {
            if (listener != null) {
                listener.onSeekTo(millis);
            }
        }

        @Override
        public void play() {
            if (listener != null) {
                listener.onPlaying();
            }
        }

        @Override
        public void pause() {
            if (listener != null) {
                listener.onPaused();
            }
        }

        @Override
        public void release() {
            if (listener != null) {
                listener.onStopped();
            }
        }
    }
}
