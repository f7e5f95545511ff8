// Stand-in for the YouTube Android Player API (YouTubePlayer), written for this project.
package com.google.android.youtube.player;

/**
 * Only some of the real interface's methods are declared, so calls such as cueVideo or
 * getCurrentTimeMillis are not available.
 */
public interface YouTubePlayer {

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    void loadVideo(String videoId);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void seekToMillis(int millis);

    void play();

    void pause();

    void release();
}
