/*
 * Plays one YouTube video named by the "video_url" extra in an embedded player and reports
 * playback to analytics. onCreate takes the video id from the URL and starts player
 * initialisation. When that succeeds, the player is kept, this activity is registered as its
 * fullscreen and playback listener, and the video is cued and played. Each play, pause, stop and
 * fullscreen change is logged through trackEvent, which tags the event with the program id and
 * name from the intent.
 */
package com.bralalia.android.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.OnFullscreenListener {

    YouTubePlayer player;
    YouTubePlayerView playerView;
    Context context;
    String videoId;
    String videoUrl;
    ApiCentralTT apiCentral;
    String programId;
    String programName;
    boolean fullscreenEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_you_tube_player);
        context = this;
        apiCentral = ApiCentralTT.getInstance(context);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        programId = intent.getStringExtra("program_id");
        programName = intent.getStringExtra("program_name");
        // A watch link carries the id in its "v" parameter, a short youtu.be link as its path.
        Uri videoUri = Uri.parse(videoUrl);
        videoId = videoUri.getQueryParameter("v") != null ? videoUri.getQueryParameter("v") : videoUri.getLastPathSegment();
        // The key comes from string resources; the player reports back through
        // onInitializationSuccess or onInitializationFailure on this activity.
        playerView.initialize(getResources().getString(R.string.google_api_key), this);
    }

    /**
     * A stop is logged without timings, unlike a pause.
     */
    @Override
    public void onStopped() {
        HashMap<String, String> impParams = new HashMap<>();
        impParams.put("video_url",videoUrl);
        impParams.put("video_source","Youtube");
        trackEvent("CONTENT_PLAY_STOP", impParams);
    }

    @Override
    public void onBuffering(boolean buffering) {
    }

    @Override
    public void onSeekTo(int value) {

    }

    @Override
    public void onPaused() {
        HashMap<String, String> impParams = new HashMap<>();
        impParams.put("video_url",videoUrl);
        impParams.put("video_source","Youtube");
        // Both times are whole seconds by integer division, so 95,800 ms is sent as "95".
        impParams.put("total_video_time",String.valueOf(player.getDurationMillis() / 1000));
        impParams.put("drop_time",String.valueOf(player.getCurrentTimeMillis() / 1000));
        trackEvent("CONTENT_PLAY_PAUSE", impParams);
    }

    @Override
    public void onPlaying() {
        HashMap<String, String> impParams = new HashMap<>();
        impParams.put("video_url",videoUrl);
        impParams.put("video_source","Youtube");
        trackEvent("CONTENT_PLAY_RESUME", impParams);
    }

    @Override
    public void onBackPressed() {
        // The player exists only after a successful initialisation; release frees it before the
        // activity finishes.
        if (player !=null) {
            player.pause();
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        HashMap<String, String> impParams = new HashMap<>();
        impParams.put("video_url",videoUrl);
        impParams.put("video_source","Youtube");
        if (isFullscreen) {
            trackEvent("CONTENT_PLAY_FULLSCREEN", impParams);

        } else {
            trackEvent("CONTENT_PLAY_NORMALSCREEN", impParams);
        }
        // Playback resumes after every fullscreen change, whichever way it went.
        player.play();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // For a restored player, the field stays unset, no video is cued and the listeners are not
        // registered by this call.
        if (!wasRestored) {
            player = youTubePlayer;
            player.cueVideo(videoId);
            player.setOnFullscreenListener(this);
            player.setPlaybackEventListener(this);
            // cueVideo only loads the video; play starts it.
            player.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // There is no retry, so the screen stays without a working player.
        Toast.makeText(context, "INTIALIZE FAIL", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Landscape sets the fullscreen window flag and asks the player for fullscreen; portrait
        // only clears the flag, and any other orientation leaves the flags untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (player != null) {
                player.setFullscreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TeleTangoApplication application = (TeleTangoApplication) getApplication();
        application.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TeleTangoApplication application = (TeleTangoApplication) getApplication();
        application.onActivityResumed(this);
    }

    void trackEvent(String eventName, HashMap<String, String> attributes) {

        // A null map is replaced, so callers may pass none; program_id and program_name overwrite
        // any keys of the same name and are null when the intent lacked them.
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put("program_id", programId);
        attributes.put("program_name", programName);
        apiCentral.logEvent(eventName, attributes);
    }
}
