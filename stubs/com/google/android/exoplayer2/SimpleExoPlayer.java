// Stand-in for ExoPlayer 2 (r2.5): renders nothing; keeps the state of a player driven by the app (clock: SystemClock).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

    private final TrackSelector trackSelector;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int preparation;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionUpdatedAt;
    private float volume = 1;

    private final Runnable endOfSource = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            positionUpdatedAt = SystemClock.elapsedRealtime();
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Reads the source on a loader thread; the player buffers until it is read, then is ready (or fails). */
    public void prepare(final MediaSource mediaSource) {
        final int current = ++preparation;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        positionUpdatedAt = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        // Unlike ExoPlayer, which loads on its internal playback thread, each prepare starts a new
        // thread that reads the source once up front, and the preparation counter drops results
        // from a superseded prepare.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource.Info info = mediaSource.load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == preparation) {
                                onPrepared(info);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == preparation) {
                                onSourceError(e instanceof IOException ? (IOException) e : new IOException(e));
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerLoader").start();
    }

    private void onPrepared(MediaSource.Info info) {
        durationMs = info.durationMs;
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
        TrackSelectionArray selections = trackSelector.selectTracks(
                new TrackGroupArray[]{info.videoGroups, info.audioGroups});
        Timeline timeline = new Timeline() {
        };
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
            // Unlike ExoPlayer, which reports every track group of the source, only the audio
            // groups are passed here, with an empty selection.
            listener.onTracksChanged(info.audioGroups, selections);
            listener.onLoadingChanged(false);
        }
        positionUpdatedAt = SystemClock.elapsedRealtime();
        setState(STATE_READY);
    }

    private void onSourceError(IOException e) {
        preparation++;
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionUpdatedAt = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            scheduleEnd();
        }
    }

    /** Seeking a prepared source buffers briefly at the new position, as the real player does. */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        this.positionUpdatedAt = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            final int current = preparation;
            setState(STATE_BUFFERING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == preparation && playbackState == STATE_BUFFERING) {
                        positionUpdatedAt = SystemClock.elapsedRealtime();
                        setState(STATE_READY);
                    }
                }
            });
        }
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            // While ready and playing, position runs on SystemClock because nothing renders;
            // ExoPlayer takes it from its renderers' clock instead.
            position += SystemClock.elapsedRealtime() - positionUpdatedAt;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public int getRendererType(int index) {
        // Fixed to video then audio; ExoPlayer's default renderers also include text and metadata,
        // so index 2 throws here.
        return RENDERER_TYPES[index];
    }

    public void setVolume(float volume) {
        // Only stored; no audio is played, so unlike ExoPlayer the value changes nothing.
        this.volume = volume;
    }

    public void stop() {
        preparation++;
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        trackSelector.selectTracks(null);
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfSource);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfSource, Math.max(0, durationMs - getCurrentPosition()));
        }
    }
}
