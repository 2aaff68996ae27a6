// Stand-in for the YouTube Android Player API: the view whose player (the YouTube app's) plays nothing here but keeps its state.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands a new player to the listener once the (stand-in) service is bound, as the real view does. */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Initialization always succeeds here, with a new player and wasRestored false; the real
        // view can report onInitializationFailure, for instance when the YouTube app's service is
        // missing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private static final class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;
        private long positionMs;
        private long playingSince;
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackListener;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            positionMs = 0;
            playingSince = SystemClock.elapsedRealtime();
        }

        @Override
        public void play() {
            checkNotReleased();
            if (videoId != null && !playing) {
                playing = true;
                playingSince = SystemClock.elapsedRealtime();
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (playing) {
                positionMs = getCurrentTimeMillis();
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        /** The video's length is known only to YouTube's service, which is not here: 0, as before loading. */
        @Override
        public int getDurationMillis() {
            checkNotReleased();
            return 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            // With no video behind it, this time keeps growing from the clock while playing; the
            // real player stops at the video's end.
            return (int) (positionMs + (playing ? SystemClock.elapsedRealtime() - playingSince : 0));
        }
    }
}
