/*
 * Wraps one ExoPlayer SimpleExoPlayer behind a process-wide singleton. It picks an HLS or
 * extractor media source from the URI and forwards player state changes and errors to a single
 * PlayerListener. initialize must run first because createPlayer reads the stored context; after
 * release, play rebuilds the player with that same context. getAudioLanguages fills the
 * audioLanguages field that selectAudioLanguage later indexes, so languages must be listed before
 * one is selected. Seek, pause, resume, stop and release do nothing while no player exists.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class ExoVideoPlayer implements Player.EventListener, PlaybackControlView.VisibilityListener {

    private static ExoVideoPlayer instance = null;
    /**
     * Languages found by the last getAudioLanguages call, kept in the same order as the format ids
     * that call returned. selectAudioLanguage maps a list position to an entry here.
     */
    ArrayList<String> audioLanguages;

    PlayerListener listener;
    SimpleExoPlayer player;
    DefaultTrackSelector trackSelector;
    /**
     * Index of the audio renderer found by the last getAudioLanguages call.
     */
    int audioRendererIndex = 0;
    DataSource.Factory dataSourceFactory;
    Context context;

    public static ExoVideoPlayer getInstance() {
        if (instance == null)
            instance = new ExoVideoPlayer();

        return instance;
    }

    /**
     * Sets the preferred audio language on the track selector, which then reselects tracks.
     * position must fall within the list from the last getAudioLanguages call. An out-of-range
     * position throws IndexOutOfBoundsException, and calling this before that list exists, or
     * after release clears trackSelector, throws NullPointerException.
     */
    public void selectAudioLanguage(int position) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        DefaultTrackSelector.Parameters languageParameters = parameters.withPreferredAudioLanguage(audioLanguages.get(position));
        trackSelector.setParameters(languageParameters);
    }

    public void seekTo(long value) {
        if (player != null) {
            player.seekTo(value);
        }
    }

    /**
     * Stores the context before createPlayer, which needs it for the user agent and the data
     * source factory.
     */
    public void initialize(Context context, PlayerListener playerListener) {
        this.context = context;
        createPlayer();
        listener = playerListener;
    }

    /**
     * Stops any current media, then builds a source for sourceUri and prepares it. prepare leaves
     * playWhenReady unchanged, so playback starts only if it is already true, or once resume or
     * seekAndPlay sets it. If release ran earlier, a new player is created first.
     */
    public void play(String sourceUri) {
        if (player == null) {
            createPlayer();
        }
        player.stop();
        DefaultExtractorsFactory factory;
        MediaSource mediaSource;
        String extension = sourceUri.substring(sourceUri.length() - 5);
        if (extension.equals(".m3u8")) {
            mediaSource = new HlsMediaSource(Uri.parse(sourceUri),
                    dataSourceFactory, null, null);
        } else {
            factory = new DefaultExtractorsFactory();
            mediaSource = new ExtractorMediaSource(Uri.parse(sourceUri),
                    dataSourceFactory,
                    factory, null, null);
        }
        player.prepare(mediaSource);
    }

    void createPlayer(){
        // The final true argument allows redirects between http and https. One bandwidth meter
        // feeds both the data source factory and the adaptive track selection, so measured
        // throughput drives which track variant is chosen.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ShowCaster"),
                null /* listener */, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                factory);
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context,
                trackSelector);
        // Registering this object routes state changes and errors to onPlayerStateChanged and
        // onPlayerError.
        player.addListener(this);
    }

    /**
     * Sets playWhenReady to true if it was false and then seeks, so a paused player resumes at the
     * new position.
     */
    public void seekAndPlay(long value) {
        if (player != null) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
            player.seekTo(value);
        }
    }

    public SimpleExoPlayer getPlayer(){
        return player;
    }

    /**
     * Reports the play-when-ready flag rather than the playback state. It is therefore true while
     * buffering, as long as playback was requested.
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        } else {
            return player.getPlayWhenReady();
        }
    }

    /**
     * Returns 0 when there is no player; getDuration below does the same.
     */
    public long getPosition() {
        if(player != null)
        return player.getCurrentPosition();
        return 0;
    }

    public long getDuration() {
        if(player != null)
        return player.getDuration();
        return 0;
    }

    /**
     * Lists audio format ids, one for each distinct non-null language, from the first renderer
     * that has track groups and is an audio renderer. It returns right after that renderer, so
     * later audio renderers are not read. It also resets audioLanguages to the matching languages,
     * index-aligned with the returned ids. Before tracks are mapped, both lists come back empty.
     * Example: formats in en, en, th and null give the ids of the first en and of th, and
     * audioLanguages becomes [en, th].
     */
    public ArrayList<String> getAudioLanguages() {
        ArrayList<String> list = new ArrayList<>();
        audioLanguages = new ArrayList<>();
        if (player == null) return list;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null || mappedTrackInfo.length <= 0)
            return list;
        for (int renderedPosition = 0; renderedPosition < mappedTrackInfo.length; renderedPosition++) {
            TrackGroupArray groupsTrack = mappedTrackInfo.getTrackGroups(renderedPosition);
            if (groupsTrack.length == 0) {
                continue;
            }
            if (player.getRendererType(renderedPosition) == C.TRACK_TYPE_AUDIO) {
                audioRendererIndex = renderedPosition;
                for (int position = 0; position < groupsTrack.length; position++) {
                    TrackGroup grp = groupsTrack.get(position);
                    for (int pSize = 0; pSize < grp.length; pSize++) {
                        Format frmt = grp.getFormat(pSize);
                            if (!audioLanguages.contains(frmt.language) && frmt.language != null) {
                                audioLanguages.add(frmt.language);
                                list.add(frmt.id);
                            }
                        }
                    }
                    return list;
            }
        }
        return list;
    }

    public void pause() {
        if(player != null){
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if(player != null){
            player.setPlayWhenReady(true);
        }
    }

    public void stop() {
        if(player != null){
            player.stop();
        }
    }

    /**
     * Frees the player and clears player and trackSelector. context, listener and audioLanguages
     * are kept, so a later play can create a new player.
     */
    public void release() {
        if(player != null){
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                if (listener != null)
                    listener.onReady();
            } else {
                if (listener != null)
                    listener.onPaused();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            if (listener != null)
                listener.onBuffering();
        } else if (playbackState == Player.STATE_ENDED) {
            if (listener != null)
                listener.onEnded();
        }

    }

    /**
     * These callbacks are required by the listener interfaces and have empty bodies, as do the
     * others without a listener call.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null)
            listener.onError(error);
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Receives the events forwarded from onPlayerStateChanged and onPlayerError.
     */
    public interface PlayerListener {
        void onError(ExoPlaybackException error);

        void onBuffering();

        void onReady();

        void onPaused();

        void onEnded();
    }
}
